/*
 * Retrofit endpoints for commenting on and liking a moment. Each takes a ready-made RequestBody,
 * so the caller encodes the request as JSON. The comment call returns only the base response,
 * while the like call also returns like data.
 */
package com.dorderia.familyapp.net.service;

import com.dorderia.familyapp.net.CFBaseResponse;
import com.dorderia.familyapp.net.response.FamilyLikeResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IFamilyLikeService {

    @Headers("Content-Type: application/json")
    @POST("/moment/CreateFamilyComment")
    Call<CFBaseResponse> postFamilyComment(@Body RequestBody familyCommentRequest);


    @Headers("Content-Type: application/json")
    @POST("/moment/CreateFamilyLike")
    Call<FamilyLikeResponse> postFamilyLike(@Body RequestBody familyLikeRequest);


}
