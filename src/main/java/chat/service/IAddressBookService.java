/*
 * Retrofit interface for the chat address book endpoints, all of them POST: schools, a school's
 * classes, a class's parents, and chat registration. Every call sends the token and a user id as
 * headers. getAllProvider takes a ready-built RequestBody, such as the one from BaseNewRequest,
 * while the others take a parameter map as the body. In registerJChat the customerId parameter
 * travels in the header named userid.
 */
package chat.service;

import chat.model.ChatClassResponse;
import chat.model.ChatParentResponse;
import chat.model.ChatRegisterResponse;
import chat.model.ProviderResponse;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The school address book of the chat, on AppConfig.getLSHost(). The access code goes in the
 * "token" header; a null token leaves the header out, and TokenInterceptor then adds the signed-in
 * user's. Parameter maps are sent as JSON.
 */
public interface IAddressBookService {

    /**
     * A RequestBody parameter is sent as it is, so this body bypasses the converter that the
     * map-based calls go through.
     */
    @POST("chat/providers")
    Call<ProviderResponse> getAllProvider(@Header("token") String token, @Header("userid") String userId,
                                          @Body RequestBody body);

    /**
     * Parameters: providerid.
     */
    @POST("chat/classes")
    Call<ChatClassResponse> getClassList(@Header("token") String token, @Header("userid") String userId,
                                         @Body HashMap<String, String> params);

    /**
     * Parameters: classid.
     */
    @POST("chat/parents")
    Call<ChatParentResponse> getParentList(@Header("token") String token, @Header("userid") String userId,
                                           @Body HashMap<String, String> params);

    /**
     * Parameters: userid (the chat user name), appkey.
     */
    @POST("chat/register")
    Call<ChatRegisterResponse> registerJChat(@Header("token") String token, @Header("userid") String customerId,
                                             @Body HashMap<String, String> params);
}
