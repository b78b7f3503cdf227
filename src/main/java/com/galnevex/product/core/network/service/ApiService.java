/*
 * A Retrofit interface whose calls all take @Url, so the full URL passed in replaces the base URL
 * that RetrofitFactory sets. Through the scalars converter, every call returns the raw body as a
 * String. The calls differ only in how they encode what they send: a query map, a URL-encoded
 * form, multipart parts, a prebuilt body, or a body with device and token headers.
 */
package com.galnevex.product.core.network.service;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The HTTP calls behind ApiRequester; each takes the whole URL.
 */
public interface ApiService {
    @GET
    Call<String> get(@Url String url);

    @GET
    Call<String> requestParams(@Url String url, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url, @FieldMap Map<String, Object> fields);

    @Multipart
    @POST
    Call<String> requestForm(@Url String url, @PartMap Map<String, String> fields);

    @POST
    Call<String> postBody(@Url String url, @Body RequestBody body);

    @POST
    Call<String> postJson(@Url String url, @Body RequestBody body, @Header("device") String device, @Header("token") String token);

    /**
     * Each path string goes out as a text part named file, as
     * uploadFilesWithParamsSendsPathsAndFieldsAsParts expects, rather than as file contents.
     */
    @Multipart
    @POST
    Call<String> uploadFiles(@Url String url, @Part("file") List<String> files, @PartMap Map<String, String> fields);

    @Multipart
    @POST
    Call<String> uploadMultipart(@Url String url, @PartMap Map<String, RequestBody> params);
}
