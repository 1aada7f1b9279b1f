/*
 * Hosts the school chat screen: a MainView driven by a MainController, plus a right-hand drawer
 * that lists providers (schools) as logos in a vertical RecyclerView. onCreate wires the
 * controller, whose address-book callback opens or closes the drawer, reads the token and user id
 * from shared preferences, installs a slide effect on the drawer and requests all providers. The
 * provider answer builds one ChatClassFragment per provider in the same order as providerList, so
 * the index mChecked picks both the highlighted logo and the fragment shown in drawer_content_lt.
 * Tapping another logo moves the selection and replaces the fragment.
 */
package chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import chat.controller.MainController;
import chat.model.ChatClassResponse;
import chat.model.ProviderResponse;
import chat.request.BaseNewRequest;
import chat.service.IAddressBookService;
import chat.utils.SharePreferenceManager;
import chat.view.MainView;

import cn.jiguang.api.JCoreInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.BaseFragment;
import com.dorderia.familyapp.controllers.fragments.ChatClassFragment;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.views.adapter.BaseAdapter;
import com.dorderia.familyapp.views.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:学校聊天主页面
 */
public class MainActivity extends FragmentActivity {
    private MainView mMainView;
    private MainController mMainController;
    private DrawerLayout drawer_layout;
    private RecyclerView school_logo_rv;
    private LinearLayout right_drawer_lt;
    /**
     * Parallel to providerList: the fragment at index i belongs to the provider at index i.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Index of the highlighted logo and shown fragment; starts at 0, so the first provider is
     * shown as soon as data arrives.
     */
    private int mChecked = 0;
    /**
     * -1 means no fragment has been shown yet; otherwise the index selected before the latest
     * click.
     */
    private int mLastChecked = -1;
    private String mToken;
    private String mUserId;
    private List<ProviderResponse.DataBean> providerList = new ArrayList<>();
    private List<ChatClassResponse.DataBean> classList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_chat);
        mMainView = findViewById(R.id.main_view);
        drawer_layout = findViewById(R.id.drawer_layout);
        school_logo_rv = findViewById(R.id.school_logo_rv);
        right_drawer_lt = findViewById(R.id.right_drawer_lt);
        // The view's modules are set up before the controller is constructed, as the controller
        // receives this view.
        mMainView.initModule();
        mMainController = new MainController(mMainView, this);

        // Each address-book click flips the drawer: closes it when open, opens it otherwise.
        mMainController.setAddressBookClickListener(new MainController.AddressBookClickListener() {
            @Override
            public void bookClick() {
                if (drawer_layout.isDrawerOpen(right_drawer_lt)) {
                    drawer_layout.closeDrawer(right_drawer_lt);
                } else
                    drawer_layout.openDrawer(right_drawer_lt);
            }
        });

        // The controller serves as both the click listener and the page-change listener of the
        // main view.
        mMainView.setOnClickListener(mMainController);
        mMainView.setOnPageChangeListener(mMainController);

        // Read before getProvideData, which sends them with the provider request.
        mToken = SharePreferenceManager.getToken();
        mUserId = SharePreferenceManager.getUserId();

        setDrawerListener();
        getProvideData();

    }

    //设置侧拉滑动时的滑动效果
    private void setDrawerListener() {
        drawer_layout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Child 0 of the drawer layout is the main content. scale = 1 -
                        // slideOffset, so offset = width * slideOffset; for a 300px drawer at
                        // slideOffset 0.5, scale is 0.5 and the content moves 150px left, sliding
                        // along with the drawer until it is shifted by the full drawer width when
                        // open.
                        View content = drawer_layout.getChildAt(0);
                        float scale = 1 - slideOffset;
                        float offset = drawerView.getMeasuredWidth() * (1 - scale);
                        content.setTranslationX(-offset);
                    }

                    /**
                     * Called when a drawer has settled in a completely open state.
                     * The drawer is interactive at this point.
                     *
                     * @param drawerView Drawer view that is now open
                     */
                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    /**
                     * Called when a drawer has settled in a completely closed state.
                     *
                     * @param drawerView Drawer view that is now closed
                     */
                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    /**
                     * Called when the drawer motion state changes. The new state will
                     * be one of {@link DrawerLayout#STATE_IDLE}, {@link DrawerLayout#STATE_DRAGGING} or {@link DrawerLayout#STATE_SETTLING}.
                     *
                     * @param newState The new drawer motion state
                     */
                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                }
        );
    }

    /**
     * Plain wrapper returning the support fragment manager.
     */
    public FragmentManager getSupportFragmentManger() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onPause() {
        // JCoreInterface pause and resume calls are paired with the activity lifecycle.
        JCoreInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JCoreInterface.onResume(this);
        // The conversation list is re-sorted on every resume, before super.onResume runs.
        mMainController.sortConvList();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it does not close this screen; for any other key false is returned
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return false;
    }

    /********************************学校档列表****************************************/
    private void getProvideData() {
        // Same provider request as the address book page, with credentials in both arguments and
        // body.
        BaseNewRequest baseRequest = new BaseNewRequest(mToken, mUserId);
        RetrofitUtils
                .create(IAddressBookService.class, AppConfig.getLSHost())
                .getAllProvider(mToken, mUserId, baseRequest.getRequestBody())
                .enqueue(new Callback<ProviderResponse>() {
                    @Override
                    public void onResponse(Call<ProviderResponse> call, Response<ProviderResponse> response) {
                        ProviderResponse providerResponse = response.body();
                        if (providerResponse != null) {
                            // Items are appended, not replaced; getProvideData runs only from
                            // onCreate, so each provider is added once, and providerList and
                            // mFragments grow in step.
                            providerList.addAll(providerResponse.getData());
                            for (int i = 0; i < providerList.size(); i++) {
                                // One fragment per provider, added in list order to keep the two
                                // lists index-aligned.
                                mFragments.add(ChatClassFragment.newInstance(providerList.get(i)));
                            }
                            // Adapter setup waits for the data, because item count and logos are
                            // read from providerList.
                            initAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderResponse> call, Throwable t) {
                        // On failure only a toast appears; no adapter is set and the drawer stays
                        // empty.
                        Toast.makeText(MainActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    private void initAdapter() {
        // The first call builds the adapter and shows the first fragment; any later call only
        // refreshes the existing adapter.
        if (school_logo_rv.getAdapter() == null) {
            BaseAdapter baseAdapter = new BaseAdapter() {
                @Override
                public void onBindView(BaseViewHolder holder, int position) {
                    ImageView iv = (ImageView) holder.getView(R.id.chat_school_logo_iv);
                    RelativeLayout schoolLt = (RelativeLayout) holder.getView(R.id.chat_school_lt);
                    // Loads the provider logo, with a placeholder image while loading or when none
                    // is available.
                    Glide.with(MainActivity.this).load(providerList.get(position).getLogo()).apply(new RequestOptions().placeholder(R.mipmap.school_img)).into(iv);
                    // The selected row gets the highlight shape, every other row a flat background
                    // colour.
                    if (position == mChecked) {
                        schoolLt.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_item_chat_school));

                    } else {
                        schoolLt.setBackgroundColor(getResources().getColor(R.color._eceef5));
                    }
                }

                @Override
                public int getLayoutID(int position) {
                    return R.layout.item_chat_school;
                }

                @Override
                public boolean clickable() {
                    return true;
                }

                @Override
                public boolean longClickable() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return providerList.size();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Tapping the already selected logo does nothing; otherwise, e.g. with 0
                    // selected and row 2 tapped, mLastChecked becomes 0, mChecked 2, rows are
                    // redrawn and the fragment switches.
                    if (mChecked != position) {
                        mLastChecked = mChecked;
                        mChecked = position;
                        notifyDataSetChanged();
                        switchFragmentInIndex();
                    }
                }
            };
            school_logo_rv.setAdapter(baseAdapter);
            // Logos are stacked vertically in normal order.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            school_logo_rv.setLayoutManager(layoutManager);
            // Shows the fragment of provider 0 straight away, with no previous fragment since
            // mLastChecked is still -1.
            switchFragmentInIndex();
        } else {
            school_logo_rv.getAdapter().notifyDataSetChanged();
        }
    }

    private void switchFragmentInIndex() {
        // Guards an empty provider list: with no fragments, size 0 is not greater than mChecked 0,
        // so nothing is switched.
        if (mFragments.size() > mChecked) {
            // null when no fragment has been shown before (mLastChecked -1).
            BaseFragment from = mLastChecked >= 0 ? mFragments.get(mLastChecked) : null;
            BaseFragment toFragment = mFragments.get(mChecked);
            switchFragment(from, toFragment);
        }
    }

    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in drawer_content_lt and adds the new one.
        transaction.replace(R.id.drawer_content_lt, to);
        // The transaction runs later; it is allowed after the activity's state has been saved, as
        // the provider answer may come after the user has left the screen.
        transaction.commitAllowingStateLoss();
    }


}
