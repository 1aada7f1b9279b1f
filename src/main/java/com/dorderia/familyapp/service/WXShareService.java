/*
 * Retrofit declarations for share and language endpoints; each method returns a Call that the
 * caller must execute or enqueue, with the body converted to WXShareData or WXShareResponse.
 */
package com.dorderia.familyapp.service;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface WXShareService {

    @Headers({"Content-Type: application/json","Accept: application/json"})//需要添加头
    @POST("/moment/createmomentshare")
    Call<WXShareData> createMomentShare(@Body RequestBody body);

    @FormUrlEncoded
    @POST("/api/user/language")
    Call<WXShareData> addLanguage(@FieldMap Map<String,String> params);

    /**
     * Multipart upload: five text parts under fixed part names and one file part whose name and
     * filename come from the MultipartBody.Part itself.
     */
    @Multipart
    @POST("/public/thirdpartShare")
    Call<WXShareResponse> shareMomentToWX(@Part("title")RequestBody title, @Part("langue")RequestBody langue,@Part("content")RequestBody content,
                                          @Part("costomer_id")RequestBody costomer_id, @Part("logo")RequestBody logo, @Part MultipartBody.Part file);

    @GET
    Call<WXShareData> getShareData(@Url String url);
}
