/*
 * Shared base for the app's screens. It gives each screen its own SNManager $ and keeps the
 * activity registered with ActivityManager while it lives. When onLayout names a layout, it wraps
 * that layout in a vertical root under a 48 dp NavTitleBar. It also collects helpers the screens
 * share: status bar tinting, animated screen starts, error toasts with a single timeout retry, the
 * soft keyboard, saving the login, local bitmaps, and avatar loading through Picasso and IOHelper.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.utils.SharePreferenceManager;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.ActivityManager;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.CreatorInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.push.PubNubService;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.main.SNElement;
import com.sn.main.SNManager;
import com.squareup.picasso.Picasso;
import com.utils.AppVersionUtils;
import com.utils.IOHelper;
import com.utils.MyInterface;
import com.utils.TimeOutUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the app's screens. onCreate creates $, sets the layout that onLayout() names below a
 * nav bar that stays hidden until showNavBar(), injects the @SNInjectElement fields and then calls
 * onInitNavBar().
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Transition types for setAnimateType, as for $.startActivity(cls, type): 0 slides with
     * R.anim.enter / R.anim.exit, any other type fades.
     */
    public static final int ANIMATE_SLIDE = 0;

    /**
     * This screen's own SNManager, created first in onCreate. It converts dp to px, injects
     * fields, and supplies the context for avatar loading.
     */
    public SNManager $;

    /**
     * Built in onCreate but placed in the layout only when onLayout is not 0. Otherwise its views
     * exist unattached, and showNavBar changes nothing visible.
     */
    public NavTitleBar navTitleBar;

    /**
     * Wraps this activity's window and is available from onCreate on.
     */
    TintManager tintManager;

    /**
     * Starts at ANIMATE_SLIDE, so screens that never call setAnimateType slide.
     */
    int animateType = ANIMATE_SLIDE;

    /**
     * Avatar edge length in dp for the show*Image helpers.
     */
    int _avatarPx = 100;

    /**
     * The layout set by onCreate, or 0 when the screen sets its own content view.
     */
    public int onLayout() {
        return 0;
    }

    /**
     * Called at the end of onCreate, when the nav bar exists; screens show and fill it here.
     */
    public void onInitNavBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so fragments it restores can already reach it.
        $ = new SNManager(this);
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so ActivityManager holds each screen from creation
        // to destruction.
        ActivityManager.getInstance().addActivity(this);

        tintManager = new TintManager(getWindow());
        navTitleBar = new NavTitleBar(this);

        // onLayout and onInitNavBar run inside super.onCreate. A subclass's overrides therefore
        // run before any of its own onCreate code that follows the super call, and cannot rely on
        // state set there.
        int layout = onLayout();
        if (layout != 0) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The bar gets a fixed 48 dp height. The content gets height 0 with weight 1, so it
            // fills whatever space is left below the bar.
            root.addView(navTitleBar.bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, $.px(48)));
            // Inflated against root without attaching, so the layout's own root attributes are
            // resolved; it is then added with the weighted params.
            View content = getLayoutInflater().inflate(layout, root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            // Injection runs after setContentView, so the annotated fields are found in the new
            // hierarchy. Screens whose onLayout returns 0 are not injected here.
            $.inject(this);
        }

        // Runs on both paths, so screens that set their own content view still get this hook.
        onInitNavBar();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, mirroring the addActivity call in onCreate.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /* -----------------------------
     * Nav bar and status bar
     * ----------------------------- */

    public void showNavBar() {
        navTitleBar.bar.setVisibility(View.VISIBLE);
    }

    public void hideNavBar() {
        navTitleBar.bar.setVisibility(View.GONE);
    }

    public TintManager getTintManager() {
        return tintManager;
    }

    /**
     * The bar above the layout: a back button on the left and a centred title, both hidden until
     * shown.
     */
    public class NavTitleBar {

        RelativeLayout bar;
        TextView navBack;
        TextView navTitle;

        NavTitleBar(Context context) {
            bar = new RelativeLayout(context);
            // Theme-coloured background. The bar and both children start GONE, so a screen has to
            // show the bar and each child separately.
            bar.setBackgroundColor(getResources().getColor(R.color.theme));
            bar.setVisibility(View.GONE);

            navTitle = new TextView(context);
            navTitle.setTextColor(Color.WHITE);
            navTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            navTitle.setSingleLine(true);
            navTitle.setEllipsize(TextUtils.TruncateAt.END);
            navTitle.setVisibility(View.GONE);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centred across the whole bar. The 56 dp side margins keep a long title clear of the
            // 48 dp back button, and the end ellipsis cuts off whatever still does not fit.
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleParams.leftMargin = $.px(56);
            titleParams.rightMargin = $.px(56);
            bar.addView(navTitle, titleParams);

            navBack = new TextView(context);
            navBack.setText("<");
            navBack.setTextColor(Color.WHITE);
            navBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            navBack.setGravity(Gravity.CENTER);
            navBack.setVisibility(View.GONE);
            navBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the enclosing activity, since NavTitleBar is an inner class of it.
                    finish();
                }
            });
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams($.px(48), ViewGroup.LayoutParams.MATCH_PARENT);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bar.addView(navBack, backParams);
        }

        /**
         * Shows the back button, which finishes the screen.
         */
        public void showNavBack() {
            navBack.setVisibility(View.VISIBLE);
        }

        public void showNavTitle(String title) {
            navTitle.setText(title);
            navTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the system status bar (Android 5 and later).
     */
    public static class TintManager {

        Window window;

        TintManager(Window window) {
            this.window = window;
        }

        public void setTintColor(int color) {
            // Below Lollipop nothing happens, because setStatusBarColor does not exist before API
            // 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar colour only takes effect once the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }

        /**
         * The status bar takes the drawable's colour: a ColorDrawable's own, or the drawable
         * scaled down to a single pixel.
         */
        public void setTintDrawable(Drawable drawable) {
            if (drawable instanceof ColorDrawable) {
                setTintColor(((ColorDrawable) drawable).getColor());
                return;
            }
            // Any other drawable is drawn into a 1×1 bitmap, and that single pixel's colour
            // becomes the tint.
            Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            // The bounds are saved and restored around the draw, so the drawable keeps its size
            // wherever else it is shown after being shrunk to one pixel.
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, 1, 1);
            drawable.draw(new Canvas(pixel));
            drawable.setBounds(bounds);
            setTintColor(pixel.getPixel(0, 0));
            // The one-pixel bitmap is freed as soon as its colour has been read.
            pixel.recycle();
        }
    }

    /* -----------------------------
     * Starting screens
     * ----------------------------- */

    /**
     * Only stores the type, so constructors may call it.
     */
    public void setAnimateType(int type) {
        animateType = type;
    }

    public void startActivityAnimate(Intent intent) {
        startActivity(intent);
        // overridePendingTransition applies to the transition started just before it, so it must
        // directly follow the start call.
        overrideAnimate();
    }

    public void startActivityAnimate(Class<?> activityClass) {
        startActivityAnimate(new Intent(this, activityClass));
    }

    public void startActivityResultAnimate(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overrideAnimate();
    }

    void overrideAnimate() {
        // Any type other than ANIMATE_SLIDE fades; for example, both 1 and -1 use the platform
        // fade animations.
        if (animateType != ANIMATE_SLIDE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Opens the forgot-password page in the in-app browser.
     */
    public void gotoForgotWebView() {
        // The page opens through the app manager built on $, not through an intent started here.
        ManagerFactory.instance($).createAppManager().openUrlInApp(AppConfig.getForgotPasswordUrl());
    }

    /**
     * Starts the push service; from Android 8 on it runs as a foreground service.
     */
    public void startPubService() {
        Intent intent = new Intent(this, PubNubService.class);
        // From Android 8 on, a plain background service start may be refused, so
        // startForegroundService is used there. The platform then expects the service to call
        // startForeground soon after it starts.
        if (AppVersionUtils.isUpOreo()) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /* -----------------------------
     * Messages
     * ----------------------------- */

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a failed request's message. The first timeout retries once through retry and says
     * so; a timeout right after that gives up with the network error. Host and connection errors
     * get their own texts, and any other message is shown as it is.
     */
    public void showErrorMsg(String msg, MyInterface retry) {
        // A null message is treated as empty, which lands in the network-error branch below.
        if (msg == null) {
            msg = "";
        }
        // AppConfig's request counter makes the retry happen only once. The first timeout finds 0,
        // raises it to 1 and retries through doTimeOutLogic. A second timeout finds 1, resets it
        // to 0 and only shows the network error.
        if (msg.contains("timed out") || msg.contains("ConnectTimeoutException")) {
            if (AppConfig.getRequestTimes() > 0) {
                AppConfig.resetRequestTimes();
                toast(getString(R.string.msg_error_network));
            } else {
                AppConfig.addRequestTimes();
                toast(getString(R.string.msg_error_timeout));
                new TimeOutUtil().doTimeOutLogic(retry);
            }
        } else {
            // Any error other than a timeout resets the counter, so the next timeout may retry
            // again.
            AppConfig.resetRequestTimes();
            // The checks run in order: host errors and the empty message first, then failed
            // connections, and otherwise the raw text.
            if (msg.contains("no host") || msg.length() == 0 || msg.contains("UnknownHostException")) {
                toast(getString(R.string.msg_error_network));
            } else if (msg.contains("Connection to")) {
                toast(getString(R.string.msg_error_unconnect_server));
            } else {
                toast(msg);
            }
        }
    }

    /**
     * Focuses the input and shows the soft keyboard for it.
     */
    public void showSoftInputFromWindow(EditText editText) {
        // The focusable flags are set first because requestFocus does nothing on a view that
        // cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getSystemService may return null, which the check below covers.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Keeps the account and password of a successful login: in the "user" preferences, which the
     * login screens read back, and in SharePreferenceManager, which the launch screen logs on
     * with again.
     */
    public void saveUserInfo(String account, String password) {
        // Stored under "email" and "password" in the "user" file. apply writes in the background,
        // while reads see the new values at once.
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putString("email", account);
        editor.putString("password", password);
        editor.apply();
        SharePreferenceManager.setAccount(account);
        SharePreferenceManager.setPassword(password);
    }

    /* -----------------------------
     * Images
     * ----------------------------- */

    /**
     * Decodes a local image file, or returns null when it is missing or not an image.
     */
    public Bitmap getLocalBitmap(String path) {
        // isFile rejects both missing paths and directories. decodeFile can still return null for
        // a file it cannot decode.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG to path/name, recycles it and asks the media scanner to index
     * the file. A write error is only printed.
     */
    public void saveBitmap(Bitmap bitmap, String path, String name) {
        File file = new File(path, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as a JPEG at quality 100. The bitmap is recycled after the write, so the
            // caller must not draw it afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scan request is broadcast after the try block, so it is sent whether or not the
        // write succeeded.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * The child's avatar, keyed by its header image: the cached file when there is one, else the
     * URL asked for by paChildId.
     */
    public void showChildImage(ChildInfo child, SNElement img) {
        showAvatar(child.getHeaderImage(), child.getPaChildId(), true, img);
    }

    /**
     * The signed-in user's avatar, keyed by its picture file.
     */
    public void showUserImage(MeInfoModel me, SNElement img) {
        showAvatar(me.getPictureFile(), me.getUserId(), false, img);
    }

    /**
     * A moment creator's avatar. User id "0" marks a child, whose avatar is asked for by
     * paChildId.
     */
    public void showUserImageWithCreator(CreatorInfo creator, SNElement img) {
        // Compared as "0".equals(...), so a null creator id takes the user branch.
        if ("0".equals(creator.getUerId())) {
            showAvatar(creator.getImageUrl(), creator.getPaChildId(), true, img);
        } else {
            showAvatar(creator.getImageUrl(), creator.getUerId(), false, img);
        }
    }

    /**
     * Draws the cached file for key as a circle, or asks for the avatar URL (a child's by
     * paChildId, else a user's by user id) and loads it with IOHelper. A failed request leaves
     * the image as it was.
     */
    void showAvatar(final String key, String requestId, boolean isChild, final SNElement img) {
        // The cache file is located by key alone. requestId matters only when that file does not
        // exist.
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if (f.exists()) {
            // The cached file is resized to an _avatarPx dp square, centre-cropped, and made round
            // by CircleTransform.
            Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop()
                    .transform(new CircleTransform()).into(img.toView(ImageView.class));
            return;
        }
        AsyncManagerListener listener = new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // A successful result's message goes to IOHelper together with the key, the
                    // target image and the avatar size.
                    IOHelper helper = new IOHelper(result.getMessage(), img, key, false, _avatarPx);
                    helper.SetImageWithAutoRotatation();
                }
            }
        };
        if (isChild) {
            Moment.instance($).reqChildAvatar(requestId, listener);
        } else {
            Moment.instance($).reqUserAvatar(requestId, listener);
        }
    }

    /* -----------------------------
     * Hooks that LaunchActivity fills in: the message badge of the home tabs.
     * ----------------------------- */

    void updateTabBadge() {
    }

    /**
     * The channel id is only for an override; the base version ignores it.
     */
    void reqAllMsgData(String channelId) {
    }

    void setTabBadge() {
    }
}
