/*
 * Declares the server's REST routes for Retrofit 1, which turns each annotated method into an HTTP
 * call against the endpoint given to API.init(). A method whose last parameter is a Callback runs
 * asynchronously and hands the parsed body or the error to it; retryAuth has none, so it runs on
 * the calling thread and returns the body. Most methods take apikey and username query parameters,
 * which API fills with the session token and username, giving URLs like
 * /product?apikey=T&username=u.
 */
package com.ralrono.rest;

import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultTerms;
import com.ralrono.datasource.VaultUser;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * This Retrofit interface should not be called directly. Use the {@link API} class instead.
 */
public interface V4 {

    /**
     * The reply comes back through callback; the apikey here is the fixed value that API passes,
     * not a token.
     */
    @POST("/account/authenticate")
    public void authenticate(@Body VaultUser user, @Query("apikey") String apiKey, Callback<VaultUser> callback);

    /**
     * Same path as authenticate, but with no Callback Retrofit executes it synchronously,
     * returning the parsed VaultUser or throwing on failure.
     */
    @POST("/account/authenticate")
    public VaultUser retryAuth(@Body VaultUser user, @Query("apikey") String apiKey);

    /**
     * Sends raw file bytes: the TypedFile is the body with its own content type, the disposition
     * travels as a header, and {id} names the upload the file is added to.
     */
    @POST("/file/addtoupload/{id}")
    public void createFile(@Header("Content-Disposition") String disposition, @Body TypedFile file,
                           @Path("id") String uuid, @Query("apikey") String apiKey, @Query("username") String username, Callback<Response> callback);

    /**
     * The {id} path value is substituted into the URL, here and in every /{id} route below.
     */
    @GET("/file/{id}")
    public void getFile(@Path("id") String uuid, @Query("apikey") String apiKey,
                        @Query("username") String username, Callback<VaultEntryFile> callback);

    @DELETE("/file/{id}")
    public void deleteFile(@Path("id") String uuid, @Query("apikey") String apiKey,
                           @Query("username") String username, Callback<Response> callback);

    /**
     * The apikey is fixed inside the path string, so this call sends no token and takes only the
     * callback.
     */
    @GET("/termsofservice/html?apikey=android")
    public void getTermsHtml(Callback<VaultTerms> callback);

    @GET("/termsofservice/text")
    public void getTermsText(@Query("apikey") String apiKey, @Query("username") String username, Callback<VaultTerms> callback);

    /**
     * A bare int body is written by the converter as a single JSON number.
     */
    @POST("/termsofservice/accept")
    public void acceptTerms(@Body int termsId, @Query("apikey") String apiKey, @Query("username") String username, Callback<Response> callback);

    @GET("/product")
    public void listProducts(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    @GET("/product/favorite")
    public void favoriteProducts(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    /**
     * activationCode is sent as a third query parameter after apikey and username.
     */
    @POST("/product")
    public void createProduct(@Body VaultEntry product, @Query("apikey") String apiKey, @Query("username") String username, @Query("activationCode") String activationCode, Callback<VaultEntry> callback);

    /**
     * Returns one VaultEntry from the server, not a list.
     */
    @GET("/product/generic")
    public void emptyCustomProduct(@Query("apikey") String apiKey, @Query("username") String username, Callback<VaultEntry> callback);

    @GET("/product/{id}")
    public void getProduct(@Path("id") String uuid, @Query("apikey") String apiKey,
                           @Query("username") String username, Callback<VaultEntry> callback);

    /**
     * PUT sends the whole entry as the body and repeats its id in the path.
     */
    @PUT("/product/{id}")
    public void updateProduct(@Body VaultEntry product, @Path("id") String uuid,
                              @Query("apikey") String apiKey, @Query("username") String username,
                              Callback<VaultEntry> callback);

    @DELETE("/product/{id}")
    public void deleteProduct(@Path("id") String uuid, @Query("apikey") String apiKey,
                              @Query("username") String username, Callback<Response> callback);

    /**
     * The note and upload routes below follow the same pattern as the product ones, without the
     * generic route.
     */
    @GET("/note")
    public void listNotes(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    @GET("/note/favorite")
    public void favoriteNotes(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    @POST("/note")
    public void createNote(@Body VaultEntry note, @Query("apikey") String apiKey, @Query("username") String username, Callback<VaultEntry> callback);

    @GET("/note/{id}")
    public void getNote(@Path("id") String uuid, @Query("apikey") String apiKey,
                        @Query("username") String username, Callback<VaultEntry> callback);

    @PUT("/note/{id}")
    public void updateNote(@Body VaultEntry note, @Path("id") String uuid,
                           @Query("apikey") String apiKey, @Query("username") String username,
                           Callback<VaultEntry> callback);

    @DELETE("/note/{id}")
    public void deleteNote(@Path("id") String uuid, @Query("apikey") String apiKey,
                           @Query("username") String username, Callback<Response> callback);

    @GET("/upload")
    public void listUploads(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    @GET("/upload/favorite")
    public void favoriteUploads(@Query("apikey") String apiKey, @Query("username") String username, Callback<List<VaultEntry>> callback);

    @POST("/upload")
    public void createUpload(@Body VaultEntry upload, @Query("apikey") String apiKey, @Query("username") String username, Callback<VaultEntry> callback);

    @GET("/upload/{id}")
    public void getUpload(@Path("id") String uuid, @Query("apikey") String apiKey,
                          @Query("username") String username, Callback<VaultEntry> callback);

    @PUT("/upload/{id}")
    public void updateUpload(@Body VaultEntry upload, @Path("id") String uuid,
                             @Query("apikey") String apiKey, @Query("username") String username,
                             Callback<VaultEntry> callback);

    @DELETE("/upload/{id}")
    public void deleteUpload(@Path("id") String uuid, @Query("apikey") String apiKey,
                             @Query("username") String username, Callback<Response> callback);
}
