/*
 * Each instance keeps only its owner; everything else is static and shared by all managers: the
 * utility, a main-looper handler, the app-event table, the single loading dialog, the tracked
 * front activity and the application. The constructor unwraps the owner and passes its context to
 * trackActivities, which registers lifecycle callbacks once per Application so managers without an
 * activity can still reach the front one. Nearly every method goes through getContext or
 * getActivity, which prefer the owner's own activity and fall back step by step. Props pass
 * through custom object streams into one preferences file, and GET and POST results come back
 * decoded on the main thread through ResultHandler.
 */
package com.sn.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNHeaderManager;
import com.sn.core.managers.SNRefreshManager;
import com.sn.core.utils.SNLoadingBuilder;
import com.sn.core.utils.SNUtility;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.interfaces.SNPullRefreshManagerListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The "$" object. Built from an Activity, Dialog, support Fragment, View, SNElement, any other
 * Context or another SNManager, it reaches that owner's context and views, and offers dialogs,
 * toasts, the loading dialog, app-wide events, stored props and HTTP requests.
 * A manager built from a non-UI context (the Application) works on the current activity.
 */
public class SNManager {
    /**
     * GONE and DISPLAY_NONE are the same value, as are VISIBLE and DISPLAY_VISIBLE; either
     * spelling can be passed to SNElement.visible.
     */
    public static final int GONE = View.GONE;
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int DISPLAY_NONE = View.GONE;
    public static final int DISPLAY_VISIBLE = View.VISIBLE;

    private static final String TAG = "SNManager";
    private static final String PROP_PREFERENCES = "sn_prop";

    static final SNUtility sharedUtil = new SNUtility();
    /**
     * Bound to the main looper, so fireAppEventListener can hand events to the main thread from
     * any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One entry per key for all managers; every access locks on the map itself, since set and
     * remove can come from any thread while the main thread fires.
     */
    private static final HashMap<String, AppEvent> appEvents = new HashMap<String, AppEvent>();
    /**
     * At most one loading dialog exists across all managers; only openLoading and closeLoading
     * write it.
     */
    private static Dialog loadingDialog;
    /**
     * Weak, so a tracked activity can still be garbage collected after it is destroyed; get() may
     * then return null.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * The Application whose lifecycle callbacks are registered, and the last fallback of
     * getContext; null until some manager sees an application context.
     */
    private static Context appContext;

    public SNUtility util = sharedUtil;

    private Object owner;

    public SNManager(Object context) {
        // Taking the other manager's owner rather than the manager keeps owners flat, so a chain
        // of copies resolves the same way as the first.
        if (context instanceof SNManager) {
            owner = ((SNManager) context).owner;
        } else if (context instanceof SNElement) {
            owner = ((SNElement) context).toView();
        } else {
            owner = context;
        }
        Context c = null;
        if (owner instanceof Context) {
            c = (Context) owner;
        } else if (owner instanceof View) {
            c = ((View) owner).getContext();
        } else if (owner instanceof Dialog) {
            c = ((Dialog) owner).getContext();
        }
        if (c != null) {
            trackActivities(c);
        }
    }

    public static SNManager instence(Object context) {
        return new SNManager(context);
    }

    // Context and views

    /**
     * The owner's activity where there is one, else the owner's context.
     */
    public Context getContext() {
        // Tried in order: an Activity owner itself; the Fragment's, Dialog's or View's context
        // unwrapped to its activity; that context as is; the tracked front activity; then the
        // owner if it is a Context, else the application. A View whose context wraps an activity
        // gets the activity; an Application owner gets the front activity.
        Context c = null;
        if (owner instanceof Activity) {
            return (Activity) owner;
        } else if (owner instanceof Fragment) {
            c = ((Fragment) owner).getActivity();
        } else if (owner instanceof Dialog) {
            c = ((Dialog) owner).getContext();
        } else if (owner instanceof View) {
            c = ((View) owner).getContext();
        }
        Activity activity = findActivity(c);
        if (activity != null) {
            return activity;
        }
        if (c != null) {
            return c;
        }
        // Reached only when c is null: the owner is a plain Context or other object, or a fragment
        // with no activity.
        activity = currentActivity == null ? null : currentActivity.get();
        if (activity != null) {
            return activity;
        }
        // Null when the owner is not a Context and no manager has recorded an application yet.
        return owner instanceof Context ? (Context) owner : appContext;
    }

    public Activity getActivity() {
        // Null when only a non-activity context is reachable; contentView, finish and
        // requestPermission need a non-null result.
        return findActivity(getContext());
    }

    /**
     * The activity when it is a cls, else null.
     */
    public <T> T getActivity(Class<T> cls) {
        Activity activity = getActivity();
        return cls.isInstance(activity) ? cls.cast(activity) : null;
    }

    public SNElement create(View view) {
        return new SNElement(view);
    }

    /**
     * Wraps the view with this id inside the owner (activity content, dialog window, fragment
     * view or the owning view).
     */
    public SNElement create(int id) {
        return new SNElement(findView(id));
    }

    public void contentView(int layoutResId) {
        getActivity().setContentView(layoutResId);
    }

    public SNElement layoutInflateResId(int layoutResId) {
        // With no parent the layout's own layout_width and layout_height are dropped, so the view
        // has null params until added; SNElement.width and height then create plain ones.
        return create(LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    /**
     * Inflates the layout into parent and wraps the new child.
     */
    public SNElement layoutInflateResId(int layoutResId, ViewGroup parent) {
        // attachToRoot false makes the inflater build params from parent, keeping the XML sizes,
        // and return the child itself; the explicit addView then attaches it.
        View child = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        parent.addView(child);
        return create(child);
    }

    public TypedArray obtainStyledAttr(AttributeSet attrs, int[] styleable) {
        return getContext().obtainStyledAttributes(attrs, styleable);
    }

    public int px(float dp) {
        // The added 0.5 rounds to the nearest pixel: 5dp at density 1.5 is 7.5, plus 0.5 is 8.0,
        // cast to 8, where plain truncation gives 7.
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public Size displaySize() {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public Resources resources() {
        return getContext().getResources();
    }

    public String stringResId(int resId) {
        return getContext().getString(resId);
    }

    public String packageName() {
        return getContext().getPackageName();
    }

    /**
     * Fills each @SNInjectElement field of target, on its class and superclasses, with the view
     * of that id.
     */
    public void inject(Object target) {
        // Walks from the target's class up through its superclasses, stopping before Object, so
        // annotated base-class fields are filled too; views must already exist, else each field
        // wraps null.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                SNInjectElement annotation = field.getAnnotation(SNInjectElement.class);
                if (annotation == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Each field gets a new SNElement; a field whose type cannot hold one makes
                    // field.set throw IllegalArgumentException, which is not caught here.
                    field.set(target, create(annotation.id()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void inputToggle(SNElement input) {
        View view = input.toView();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) is true when view is the input method's current target, so the same call
        // hides the keyboard when open there and asks to show it otherwise.
        if (imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // Activities and permissions

    public void startActivity(Intent intent) {
        Context context = getContext();
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity, such as the Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity; any animateType but 0 fades between the two screens.
     */
    public void startActivity(Class<?> activityClass, int animateType) {
        startActivity(new Intent(getContext(), activityClass));
        Activity activity = getActivity();
        // overridePendingTransition must follow startActivity directly to apply to that
        // transition; any non-zero animateType, such as 1, fades, and 0 keeps the system
        // animation.
        if (animateType != 0 && activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void finish() {
        getActivity().finish();
    }

    public boolean checkHasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    // Messages and dialogs

    /**
     * duration is Toast.LENGTH_SHORT / LENGTH_LONG, or milliseconds: above 2000 shows long.
     */
    public void toast(String msg, int duration) {
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so both constants map to themselves; a
        // millisecond value picks by threshold, so 3000 shows long while 2000 and 1500 show short.
        int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(getContext(), msg, length).show();
    }

    public void alert(String msg) {
        alert(msg, null);
    }

    /**
     * A message with one OK button; onOk (may be null) runs when it is pressed.
     */
    public void alert(String msg, final SNOnClickListener onOk) {
        // Not cancelable, so back and outside touches do not close it and the OK button is the
        // only way out.
        new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, buttonListener(onOk))
                .show();
    }

    public void confirm(String title, String msg, String okText, String cancelText,
                        SNOnClickListener onOk, SNOnClickListener onCancel) {
        // Cancelable by default: back or an outside touch closes it without calling onCancel.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okText, buttonListener(onOk))
                .setNegativeButton(cancelText, buttonListener(onCancel))
                .show();
    }

    private DialogInterface.OnClickListener buttonListener(final SNOnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the pressed button's id, so getButton returns that button and the
                    // listener receives it wrapped; the cast holds because this listener is only
                    // attached to AlertDialog buttons.
                    listener.onClick(create(((AlertDialog) dialog).getButton(which)));
                }
            }
        };
    }

    /**
     * Shows the one app-wide loading dialog, of the class set in SNLoadingBuilder.
     */
    public void openLoading() {
        Activity activity = getActivity();
        // A dialog needs a live activity window, so with no activity, or one finishing, nothing is
        // shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Class<?> dialogClass = SNLoadingBuilder.getCustomerLoadingDialog();
        // Repeated calls reuse the dialog while one is showing for this activity and matches the
        // configured class (any class when none is set), so calling openLoading twice shows one
        // dialog.
        if (loadingDialog != null && loadingDialog.isShowing()
                && findActivity(loadingDialog.getContext()) == activity
                && (dialogClass == null || dialogClass.isInstance(loadingDialog))) {
            return;
        }
        // Otherwise the old dialog, from another activity or of another class, is dismissed first,
        // so at most one is ever open.
        closeLoading();
        Dialog dialog;
        if (dialogClass != null) {
            try {
                // The configured class needs a public constructor taking a Context; any reflection
                // failure surfaces as a RuntimeException.
                dialog = (Dialog) dialogClass.getConstructor(Context.class).newInstance(activity);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + dialogClass.getName(), e);
            }
        } else {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
        }
        loadingDialog = dialog;
        dialog.show();
    }

    /**
     * Hides the loading dialog; nothing happens when none is shown.
     */
    public void closeLoading() {
        // The field is cleared before dismiss, so a call made from within the dismissal sees no
        // dialog and returns.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // App events

    public void setAppEventListener(String key, SNAppEventListener listener) {
        setAppEventListener(key, false, listener);
    }

    /**
     * One listener per key for the whole app: a new one replaces the old. With isAwayRemove the
     * listener is removed after it has been fired once.
     */
    public void setAppEventListener(String key, boolean isAwayRemove, SNAppEventListener listener) {
        synchronized (appEvents) {
            // put replaces any earlier listener for the key, whichever screen set it.
            appEvents.put(key, new AppEvent(listener, isAwayRemove));
        }
    }

    public void removeAppEventListener(String key) {
        synchronized (appEvents) {
            appEvents.remove(key);
        }
    }

    public void fireAppEventListener(String key) {
        fireAppEventListener(key, null);
    }

    /**
     * Delivers the event on the main thread, from any thread; data null becomes an empty Intent.
     */
    public void fireAppEventListener(final String key, Intent data) {
        final Intent intent = data == null ? new Intent() : data;
        // Always posted, even from the main thread, so the listener runs after the caller returns
        // and is looked up only then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppEvent event;
                // Lookup and once-removal share one lock, so two fires of a once-only event
                // deliver it a single time.
                synchronized (appEvents) {
                    event = appEvents.get(key);
                    if (event != null && event.once) {
                        appEvents.remove(key);
                    }
                }
                if (event != null) {
                    // Called outside the lock, so the listener may itself set, remove or fire
                    // events without holding up other threads.
                    event.listener.onEvent(intent);
                }
            }
        });
    }

    private static class AppEvent {
        final SNAppEventListener listener;
        final boolean once;

        AppEvent(SNAppEventListener listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }
    }

    // Props: values kept across restarts, Java-serialized into shared preferences

    public void prop(String key, Object value) {
        // The value must be Serializable or a JSON type; otherwise NotSerializableException, an
        // IOException, is logged and any earlier value stays. A null value is stored and reads
        // back as null while propExist reports true.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new PropOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Base64 without line breaks turns the bytes into a string for preferences; apply
            // writes to disk asynchronously.
            propPreferences().edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (IOException e) {
            Log.e(TAG, "prop " + key + " not stored", e);
        }
    }

    /**
     * The stored value when there is one of type cls, else null.
     */
    public <T> T prop(Class<T> cls, String key) {
        String text = propPreferences().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new PropInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            // A stored value of another type gives null, for example an Integer read with
            // String.class; primitive classes such as int.class never match, so boxed ones are
            // needed.
            return cls.isInstance(value) ? cls.cast(value) : null;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "prop " + key + " not readable", e);
            return null;
        }
    }

    public boolean propExist(String key) {
        return propPreferences().contains(key);
    }

    public void removeProp(String key) {
        propPreferences().edit().remove(key).apply();
    }

    private SharedPreferences propPreferences() {
        Context context = getContext();
        // The application context makes every manager share one preferences file whatever its
        // owner.
        context = context != null ? context.getApplicationContext() : appContext;
        return context.getSharedPreferences(PROP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * JSONObject and JSONArray aren't Serializable: they are stored as their JSON text.
     */
    private static class JsonText implements Serializable {
        /**
         * Fixed so values stored earlier still deserialize after this class is recompiled.
         */
        private static final long serialVersionUID = 1L;
        final boolean array;
        final String text;

        JsonText(boolean array, String text) {
            this.array = array;
            this.text = text;
        }
    }

    private static class PropOutputStream extends ObjectOutputStream {
        PropOutputStream(OutputStream out) throws IOException {
            super(out);
            // Without enableReplaceObject the stream never calls replaceObject, which sees every
            // object in the graph, so JSON values nested in, say, a HashMap are stored as text
            // too.
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) {
            if (obj instanceof JSONObject) {
                return new JsonText(false, obj.toString());
            }
            if (obj instanceof JSONArray) {
                return new JsonText(true, obj.toString());
            }
            return obj;
        }
    }

    private static class PropInputStream extends ObjectInputStream {
        PropInputStream(InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object obj) throws IOException {
            if (obj instanceof JsonText) {
                JsonText json = (JsonText) obj;
                try {
                    // Each JsonText comes back as the same JSON type; text that no longer parses
                    // becomes an IOException, which prop(Class, String) logs before returning
                    // null.
                    return json.array ? new JSONArray(json.text) : new JSONObject(json.text);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            return obj;
        }
    }

    // Lists

    public <T> void createRefreshManager(SNElement container, SNPullRefreshManagerListener<T> listener) {
        createRefreshManager(container, 0, listener);
    }

    /**
     * Builds the refresh manager of a list container and hands it to listener.onCreate. With a
     * pageSize above 0 the list also asks for more pages.
     */
    public <T> void createRefreshManager(SNElement container, int pageSize, SNPullRefreshManagerListener<T> listener) {
        SNRefreshManager<T> manager = new SNRefreshManager<T>(container, pageSize, listener);
        listener.onCreate(manager);
    }

    // HTTP

    /**
     * Form-encoded POST; the listener is called on the UI thread.
     */
    public void post(String url, HashMap<String, String> params, HashMap<String, String> headers, SNOnHttpResultListener listener) {
        // A new client per request, built by util with the given headers; null params send an
        // empty form.
        AsyncHttpClient client = util.httpCreateAsyncHttpClient(headers, null);
        RequestParams requestParams = params == null ? new RequestParams() : new RequestParams(params);
        client.post(url, requestParams, new ResultHandler("POST", url, params, headers, listener));
    }

    /**
     * GET; the listener is called on the UI thread.
     */
    public void get(String url, HashMap<String, String> headers, SNOnHttpResultListener listener) {
        AsyncHttpClient client = util.httpCreateAsyncHttpClient(headers, null);
        client.get(url, new ResultHandler("GET", url, null, headers, listener));
    }

    public void httpLog(String method, String url, Object body, HashMap<String, String> headers, int statusCode, String response) {
        Log.d(TAG, method + " " + url + " headers=" + headers + " body=" + body + " -> " + statusCode + " " + response);
    }

    /**
     * Decodes the body as UTF-8. A failure without a body (no connection, timeout) passes the
     * error's text instead, which callers search for "timed out" and the like.
     */
    private class ResultHandler extends AsyncHttpResponseHandler {
        private final String method;
        private final String url;
        private final Object body;
        private final HashMap<String, String> headers;
        private final SNOnHttpResultListener listener;

        ResultHandler(String method, String url, Object body, HashMap<String, String> headers, SNOnHttpResultListener listener) {
            // The main looper makes AsyncHttpResponseHandler post its callbacks there, so the
            // listener runs on the UI thread even when the request started on another thread.
            super(Looper.getMainLooper());
            this.method = method;
            this.url = url;
            this.body = body;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody) {
            String text = decode(responseBody);
            httpLog(method, url, body, headers, statusCode, text);
            if (listener != null) {
                listener.onSuccess(statusCode, SNHeaderManager.parse(responseHeaders), text);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] responseHeaders, byte[] responseBody, Throwable error) {
            String text = decode(responseBody);
            // A failure with a body passes that body, for example a 404 with an error page; only
            // an empty one falls back to the error's toString, its class name and message.
            if (text.length() == 0 && error != null) {
                text = error.toString();
            }
            httpLog(method, url, body, headers, statusCode, text);
            if (listener != null) {
                listener.onFailure(statusCode, SNHeaderManager.parse(responseHeaders), text);
            }
        }

        private String decode(byte[] bytes) {
            // A missing body becomes an empty string, so listeners never get null.
            if (bytes == null) {
                return "";
            }
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String(bytes);
            }
        }
    }

    // Activity tracking for managers without an activity of their own

    private static Activity findActivity(Context context) {
        // Peels wrapper layers: a View's context is often a ContextThemeWrapper around the
        // activity, and each getBaseContext step moves one layer in; a null context or a chain
        // with no activity gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private View findView(int id) {
        // Each owner kind searches its own tree; a fragment whose view is not yet created, or was
        // destroyed, gives null.
        if (owner instanceof Activity) {
            return ((Activity) owner).findViewById(id);
        } else if (owner instanceof Dialog) {
            return ((Dialog) owner).findViewById(id);
        } else if (owner instanceof Fragment) {
            View root = ((Fragment) owner).getView();
            return root == null ? null : root.findViewById(id);
        } else if (owner instanceof View) {
            return ((View) owner).findViewById(id);
        }
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(id);
    }

    /**
     * Managers follow which activity is in front, once per application.
     */
    private static synchronized void trackActivities(Context context) {
        // Synchronized so managers created on several threads register the callbacks only once;
        // newApplication is true for the first application seen and whenever a different
        // Application object appears.
        Context application = context.getApplicationContext();
        boolean newApplication = application instanceof Application && application != appContext;
        if (newApplication) {
            // Activities of an earlier application object are not this one's.
            currentActivity = null;
        }
        Activity activity = findActivity(context);
        // Only seeds the slot when nothing live is tracked, so a manager built from an activity
        // behind the front one does not take its place.
        if (activity != null && (currentActivity == null || currentActivity.get() == null)) {
            currentActivity = new WeakReference<Activity>(activity);
        }
        if (!newApplication) {
            return;
        }
        appContext = application;
        ((Application) application).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                // Creation already counts as front, before the first resume; pause and stop leave
                // the slot alone, so the last resumed activity stays current while the app is in
                // the background.
                currentActivity = new WeakReference<Activity>(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                currentActivity = new WeakReference<Activity>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the tracked activity clears the slot; destroying one behind it changes
                // nothing.
                if (currentActivity != null && currentActivity.get() == a) {
                    currentActivity = null;
                }
            }
        });
    }
}
