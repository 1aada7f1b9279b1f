/*
 * A vertical block for one class of the address book. initData sets the class name at once, then
 * fetches the class's parents with Retrofit and fills mParentLt with one text row per name when
 * the answer arrives. The caller supplies the class and the credentials for the request.
 */
package chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.model.ChatClassResponse;
import chat.model.ChatParentResponse;
import chat.service.IAddressBookService;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;

import java.util.HashMap;

import net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One class of the address book: its name, then the names of its parents, which it fetches
 * itself with the token and user id it is given.
 */
public class ChatAddressBookView extends LinearLayout {

    private TextView mClassTv;
    private LinearLayout mParentLt;

    public ChatAddressBookView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_chat_address_book, this, true);
        mClassTv = findViewById(R.id.address_book_class_tv);
        mParentLt = findViewById(R.id.address_book_parent_lt);
    }

    public void initData(ChatClassResponse.DataBean dataBean, String token, String userId) {
        mClassTv.setText(dataBean.getClassName());
        HashMap<String, String> map = new HashMap<>();
        // The class id is the only body parameter that chat/parents receives.
        map.put("classid", dataBean.getClassId());
        // enqueue runs the request in the background. On Android, Retrofit delivers the callback
        // on the main thread, which the view changes below rely on.
        RetrofitUtils.create(IAddressBookService.class, AppConfig.getLSHost())
                .getParentList(token, userId, map)
                .enqueue(new Callback<ChatParentResponse>() {
                    @Override
                    public void onResponse(Call<ChatParentResponse> call, Response<ChatParentResponse> response) {
                        ChatParentResponse chatParentResponse = response.body();
                        // Cleared before adding, so calling initData again replaces the names
                        // instead of appending to them. A response with no body, data or parent
                        // list leaves the block empty.
                        mParentLt.removeAllViews();
                        if (chatParentResponse != null && chatParentResponse.getData() != null
                                && chatParentResponse.getData().getResult2() != null) {
                            for (ChatParentResponse.DataBean.Result2Bean parent : chatParentResponse.getData().getResult2()) {
                                // The root of simple_list_item_1 is a TextView, so the cast holds.
                                // Inflating with the parent but without attaching gives the row
                                // layout params that suit mParentLt before addView.
                                TextView nameTv = (TextView) LayoutInflater.from(getContext())
                                        .inflate(android.R.layout.simple_list_item_1, mParentLt, false);
                                nameTv.setText(parent.getName());
                                mParentLt.addView(nameTv);
                            }
                        }
                    }

                    // A failed request leaves the parent list as it was and shows no message.
                    @Override
                    public void onFailure(Call<ChatParentResponse> call, Throwable t) {
                    }
                });
    }
}
