/*
 * Retrofit call that posts a notice that a parent joined. It sends the token and a lang header,
 * and the answer is only the BaseResponse envelope.
 */
package chat.service;

import chat.model.BaseResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Tells the child's teachers that a parent joined. Parameters, sent as JSON: classchildid,
 * parentuserid.
 */
public interface INotifyParentService {

    /**
     * This call's second header is lang, not the userid header that the address book calls send.
     */
    @POST("notify/parent")
    Call<BaseResponse> notifyParent(@Header("token") String token, @Header("lang") String lang,
                                    @Body HashMap<String, String> params);
}
