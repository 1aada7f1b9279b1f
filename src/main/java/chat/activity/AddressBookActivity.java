/*
 * Shows an address book of providers and their classes. After creation it reads the current user's
 * access code and id, requests every provider, and lists them in a ListView. Selecting a provider,
 * or automatically the first one, requests that provider's classes and rebuilds a LinearLayout
 * with one ChatAddressBookView per class. Both requests are asynchronous Retrofit calls whose
 * callbacks write into the views found in initView. initNetwork separately prepares the shared
 * Retrofit client and sets global environment flags from the configured host.
 */
package chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import chat.adapter.ProviderAdapter;
import chat.model.ChatClassResponse;
import chat.model.ProviderResponse;
import chat.request.BaseNewRequest;
import chat.service.IAddressBookService;
import chat.view.ChatAddressBookView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.BaseActivity;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.UserModel;
import com.utils.CFConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.NetConfig;
import net.RetrofitUtils;
import net.TokenInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:通讯录页面
 */
public class AddressBookActivity extends BaseActivity {

    /**
     * Receives its adapter only once the provider answer arrives, so it stays empty while loading
     * or after a failure.
     */
    ListView mListProvider;
    private ProviderAdapter providerAdapter;
    /**
     * Replaced by the list from each provider answer; the item click listener indexes it by
     * position, so it must come from the same response the adapter was built from.
     */
    private List<ProviderResponse.DataBean> mProviderList = new ArrayList<>();
    /**
     * Replaced by each class-list answer; cleared on every answer and on failure.
     */
    private List<ChatClassResponse.DataBean> mChatClassList = new ArrayList<>();
    ImageView mImgBack;
    LinearLayout mLinearClass;
    /**
     * Filled in initData and passed to both requests, so they must be set before getProviderList
     * runs.
     */
    String mToken;
    String mUserId;


    @Override
    public int onLayout() {
        return R.layout.activity_address_book;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before any request starts, because the callbacks write into
        // mListProvider and mLinearClass.
        initView();
        initData();
    }

    void initView() {
        mImgBack = findViewById(R.id.mImgBack);
        mListProvider = findViewById(R.id.mListProvider);
        mLinearClass = findViewById(R.id.mLinearClass);

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

    void initData() {
        // Access code and user id of the current user become the credentials for every request on
        // this page.
        UserModel userModel = UserModel.instance($).getCurrentUser();
        mToken = userModel.getAccessCode();
        mUserId = userModel.getUserId();


        getProviderList();

    }

    //获取providerID列表
    void getProviderList() {
        // The loading indicator is closed in both callbacks, so it goes away whether the call
        // succeeds or fails.
        $.openLoading();
        // Credentials go both as call arguments and inside the request body built here.
        BaseNewRequest baseRequest = new BaseNewRequest(mToken, mUserId);
        RetrofitUtils
                .create(IAddressBookService.class, AppConfig.getLSHost())
                .getAllProvider(mToken, mUserId, baseRequest.getRequestBody())
                .enqueue(new Callback<ProviderResponse>() {
                    @Override
                    public void onResponse(Call<ProviderResponse> call, Response<ProviderResponse> response) {
                        $.closeLoading();
                        ProviderResponse providerResponse = response.body();
                        if (providerResponse != null) {
                            // A response with a body but null data leaves the screen unchanged, as
                            // the null check below skips everything.
                            mProviderList = providerResponse.getData();
                            if (mProviderList != null) {
                                // The adapter gets the whole response, while the click listener
                                // reads mProviderList; both are taken from the same answer, so
                                // positions line up.
                                providerAdapter = new ProviderAdapter(AddressBookActivity.this, providerResponse);
                                mListProvider.setAdapter(providerAdapter);
                                mListProvider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        getClassList(mProviderList.get(position).getProviderId());
                                    }
                                });
                                // With an empty provider list the adapter is still set but no
                                // class request is made, so the class area stays as it was (empty
                                // on first load).
                                if (mProviderList.size() > 0) {
                                    //默认展示i==0的班级列表
                                    getClassList(mProviderList.get(0).getProviderId());

                                }


                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderResponse> call, Throwable t) {
                        $.closeLoading();
                        // On failure only a toast is shown; no adapter is set, so the list stays
                        // empty.
                        Toast.makeText(AddressBookActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    //获取班级列表
    private void getClassList(String id) {
        // The provider id is sent under the key "providerid".
        HashMap<String, String> map = new HashMap<>();
        map.put("providerid", id);
        RetrofitUtils
                .create(IAddressBookService.class, AppConfig.getLSHost())
                .getClassList(mToken, mUserId, map)
                .enqueue(new Callback<ChatClassResponse>() {
                    @Override
                    public void onResponse(Call<ChatClassResponse> call, Response<ChatClassResponse> response) {

                        ChatClassResponse chatClassResponse = response.body();
                        // Clearing happens before the body check, so an answer without a body
                        // still empties the class area; when answers overlap, whichever arrives
                        // last decides what is shown.
                        mChatClassList.clear();
                        mLinearClass.removeAllViews();
                        if (chatClassResponse != null) {
                            mChatClassList = chatClassResponse.getData();
                            for (ChatClassResponse.DataBean dataBean : mChatClassList) {
                                ChatAddressBookView chatAddressBookView = new ChatAddressBookView(AddressBookActivity.this);
                                chatAddressBookView.initData(dataBean, mToken, mUserId);
                                mLinearClass.addView(chatAddressBookView);
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<ChatClassResponse> call, Throwable t) {
                        // A failed class request also empties the area, so classes of a previously
                        // selected provider never stay on screen.
                        mChatClassList.clear();
                        mLinearClass.removeAllViews();
                        Toast.makeText(AddressBookActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Turns off network logging, adds a TokenInterceptor to the shared RetrofitUtils builder and
     * builds it, then sets environment flags; the interceptor has to be added before build.
     */
    public void initNetwork(Context pContext) {
        NetConfig.SHOW_NET_LOG = false;

        TokenInterceptor tokenInterceptor = new TokenInterceptor(pContext);

        RetrofitUtils.getInstance(pContext).addInterceptor(tokenInterceptor).build();

        initTestEnvironment();
    }

    private void initTestEnvironment() {
        // Chosen by substring of the config host: "large-" marks an internal, non-US, large
        // server; "pre-" an internal, non-US, non-large one; any other host only clears the
        // internal flag and leaves the other two flags as they were.
        if (AppConfig.getconfigHost().contains("large-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = false;
            CFConstant.isLargeServer = true;
        } else if (AppConfig.getconfigHost().contains("pre-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = false;
            CFConstant.isLargeServer = false;
        } else if (AppConfig.getconfigHost().contains("pre-")) {
            CFConstant.isInternalDevelopmentApp = true;
            CFConstant.isUSServer = true;
            CFConstant.isLargeServer = false;
        } else {
            CFConstant.isInternalDevelopmentApp = false;
        }
    }
}
