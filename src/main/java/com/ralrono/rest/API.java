/*
 * Wraps the Retrofit V4 interface so callers pass only entity data and a callback, while the
 * session token and username are read from VaultModel. Constructing an API registers it for
 * getInstance(); init(endpoint) must run next, because it builds the Gson converter, the OkHttp
 * client with TokenExpiredInterceptor and the V4 proxy that every request method uses. Each
 * request then passes through that interceptor, which can call retryAuth() on its own thread to
 * refresh the token before replaying the request.
 */
package com.ralrono.rest;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultModel;
import com.ralrono.datasource.VaultTerms;
import com.ralrono.datasource.VaultUser;
import com.ralrono.util.VaultHelper;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;
import java.util.List;

import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

@Singleton
public class API {

    /**
     * Holds whichever instance was constructed last; null until a constructor has run.
     */
    private static API sInstance;

    /**
     * Read on each call rather than copied, so the token and username sent are the ones the model
     * holds at that moment.
     */
    private VaultModel mModel;
    private RestAdapter mRestAdapter;
    /**
     * Null until init() runs; every request method dereferences it, so calling one before init()
     * throws NullPointerException.
     */
    private V4 mV4;

    /**
     * Returns the most recently constructed API instance.
     *
     * @return API
     */
    public static API getInstance() {
        return sInstance;
    }

    public API() {
        sInstance = this;
    }

    /**
     * The endpoint is the base URL that each V4 path, such as /product, is appended to.
     */
    public void init(String endpoint) {
        mModel = VaultModel.getInstance();

        // UPPER_CAMEL_CASE capitalises the first letter of each Java field name in JSON, so a
        // field named token is written and read as Token.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // Runs for every request, setting Accept-Language from VaultHelper.getLang() at send time.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept-Language", VaultHelper.getLang());
            }
        };

        // OkHttp binding to Retrofit
        OkHttpClient httpClient = new OkHttpClient();
        // The interceptor gets this instance so it can call retryAuth() when a response comes back
        // 401.
        httpClient.interceptors().add(new TokenExpiredInterceptor(this));

        // With LogLevel.NONE the AndroidLog is attached but nothing is written to it.
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Retrofit"))
                .setClient(new OkClient(httpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .build();
        mV4 = mRestAdapter.create(V4.class);
    }

    /**
     * The following methods call into the {@link V4} interface.
     */

    public void authenticate(VaultUser user, VaultCallback<VaultUser> cb) {
        // The literal android fills the apikey query parameter; the result arrives later through
        // cb.
        mV4.authenticate(user, "android", cb);
    }

    public VaultUser retryAuth(VaultUser user) {
        // Blocks the calling thread until the server answers and returns the parsed user, which
        // lets the interceptor use it in the middle of a request.
        return mV4.retryAuth(user, "android");

    }

    public void createFile(VaultEntryFile file, VaultCallback<Object> cb) {
        TypedFile typedFile = new TypedFile(file.getContentType(), file.getJavaFile());
        // The session token goes into the apikey query parameter and so into the URL;
        // TokenExpiredInterceptor relies on that when it swaps in a new token.
        mV4.createFile(file.getDisposition(), typedFile, file.getId(), mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getFile(String id, VaultCallback<VaultEntryFile> cb) {
        mV4.getFile(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void deleteFile(String id, VaultCallback<Object> cb) {
        mV4.deleteFile(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getTerms(VaultCallback<VaultTerms> cb) {
        // Needs no token or username, because the V4 path already fixes apikey.
        mV4.getTermsHtml(cb);
    }

    public void acceptTerms(int termsId, VaultCallback<Object> cb) {
        // termsId is the entire request body, sent by Gson as a bare JSON number.
        mV4.acceptTerms(termsId, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getProducts(VaultCallback<List<VaultEntry>> cb) {
        mV4.listProducts(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void favoriteProducts(VaultCallback<List<VaultEntry>> cb) {
        mV4.favoriteProducts(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void createProduct(VaultEntry entry, String activationCode, VaultCallback<VaultEntry> cb) {
        mV4.createProduct(entry, mModel.getToken(), mModel.getUsername(), activationCode, cb);
    }

    public void emptyCustomProduct(VaultCallback<VaultEntry> cb) {
        mV4.emptyCustomProduct(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getProduct(String id, VaultCallback<VaultEntry> cb) {
        mV4.getProduct(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void updateProduct(VaultEntry entry, VaultCallback<VaultEntry> cb) {
        // The entry's id becomes the {id} path segment; if getId() returns null, toString() throws
        // before any request is sent, and the same holds for notes and uploads.
        mV4.updateProduct(entry, entry.getId().toString(), mModel.getToken(), mModel.getUsername(), cb);
    }

    public void deleteProduct(String id, VaultCallback<Object> cb) {
        mV4.deleteProduct(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getNotes(VaultCallback<List<VaultEntry>> cb) {
        mV4.listNotes(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void favoriteNotes(VaultCallback<List<VaultEntry>> cb) {
        mV4.favoriteNotes(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void createNote(VaultEntry note, VaultCallback<VaultEntry> cb) {
        mV4.createNote(note, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getNote(String id, VaultCallback<VaultEntry> cb) {
        mV4.getNote(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void updateNote(VaultEntry note, VaultCallback<VaultEntry> cb) {
        mV4.updateNote(note, note.getId().toString(), mModel.getToken(), mModel.getUsername(), cb);
    }

    public void deleteNote(String id, VaultCallback<Object> cb) {
        mV4.deleteNote(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getUploads(VaultCallback<List<VaultEntry>> cb) {
        mV4.listUploads(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void favoriteUploads(VaultCallback<List<VaultEntry>> cb) {
        mV4.favoriteUploads(mModel.getToken(), mModel.getUsername(), cb);
    }

    public void createUpload(VaultEntry upload, VaultCallback<VaultEntry> cb) {
        mV4.createUpload(upload, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void getUpload(String id, VaultCallback<VaultEntry> cb) {
        mV4.getUpload(id, mModel.getToken(), mModel.getUsername(), cb);
    }

    public void updateUpload(VaultEntry upload, VaultCallback<VaultEntry> cb) {
        mV4.updateUpload(upload, upload.getId().toString(), mModel.getToken(), mModel.getUsername(), cb);
    }

    public void deleteUpload(String id, VaultCallback<Object> cb) {
        mV4.deleteUpload(id, mModel.getToken(), mModel.getUsername(), cb);
    }
}
