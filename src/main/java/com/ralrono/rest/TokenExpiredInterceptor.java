/*
 * Sits in the OkHttp chain built by API.init(), turning a 401 into a blocking re-authentication
 * with the stored username and passcode, saving the new token in VaultModel and replaying the
 * request with it.
 */
package com.ralrono.rest;

import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultUser;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TokenExpiredInterceptor implements Interceptor {

    protected API mAPI;

    public TokenExpiredInterceptor(API api) {
        mAPI = api;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Only a 401 triggers re-authentication, and the request is retried once. A 401 to the
        // authenticate call itself is returned as it is, or retryAuth would call it again.
        if (!response.isSuccessful() && response.code() == 401
                && !request.httpUrl().encodedPath().endsWith("/account/authenticate")) {
            // The failed body is closed before the retry so its connection is released.
            response.body().close();
            VaultModel vm = VaultModel.getInstance();
            VaultUser credentials = new VaultUser();

            String expiredToken = vm.getToken();
            credentials.setUsername(vm.getUsername());
            credentials.setPassword(vm.getPasscode());

            // Blocks this network thread until the new token arrives.
            VaultUser user = mAPI.retryAuth(credentials);
            String token = user.getToken();
            vm.setToken(token);

            request = chain.request();
            String url = request.urlString();
            // Works because the token is the apikey query value, so ...?apikey=OLD&username=u
            // becomes ...?apikey=NEW&username=u.
            url = url.replace(expiredToken, token);
            Request newRequest = request.newBuilder().url(url).build();

            response = chain.proceed(newRequest);
        }

        return response;
    }
}
