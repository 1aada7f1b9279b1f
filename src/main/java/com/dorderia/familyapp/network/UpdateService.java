/*
 * Retrofit endpoint that fetches the list of resource versions with GET public/appResource.
 */
package com.dorderia.familyapp.network;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UpdateService {

    @GET("public/appResource")
    Call<AppHtmlVersionResponse> getHtmlVersion();


}
