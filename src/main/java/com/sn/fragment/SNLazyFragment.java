/*
 * onCreateView returns one FrameLayout that is kept across view recreation. Each lifecycle or
 * visibility change posts a single deferred check. The check calls onCreateElement once, and calls
 * onVisible whenever the fragment becomes visible after being unseen. Subclasses add their content
 * with setMainElement.
 */
package com.sn.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.sn.interfaces.SNLazyFragmentSetElementListener;
import com.sn.main.SNManager;

/**
 * Fragment that builds its UI only when first shown. After onResume, the first time it is
 * visible (resumed, not hidden, and the current pager page) onCreateElement runs once; onVisible
 * runs each time it becomes visible. Its view is kept while the fragment lives.
 */
public class SNLazyFragment extends Fragment {
    public SNManager $ = new SNManager(this);

    private FrameLayout rootView;
    private boolean elementCreated = false;
    /**
     * True while the fragment counts as visible. Pausing, hiding or losing the visible hint clears
     * it, so the next check calls onVisible again.
     */
    private boolean shown = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            checkVisible();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(inflater.getContext());
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        postVisibilityCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        shown = false;
        // Drops a pending check so that it cannot run after the pause.
        handler.removeCallbacks(visibilityCheck);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            shown = false;
        }
        postVisibilityCheck();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            shown = false;
        }
        postVisibilityCheck();
    }

    /**
     * Builds the UI; called once, the first time the fragment is visible.
     */
    public void onCreateElement() {
    }

    /**
     * Called each time the fragment becomes visible.
     */
    public void onVisible() {
    }

    /**
     * Inflates layoutResId as the fragment's main view (fading in when animated), then calls
     * listener.onFinish with it.
     */
    public void setMainElement(int layoutResId, boolean animated, SNLazyFragmentSetElementListener listener) {
        // Needs rootView, which exists once onCreateView has run, as it has whenever
        // onCreateElement is called. Inflating against the root without attaching gives the view
        // rootView's layout params before addView.
        View main = LayoutInflater.from(rootView.getContext()).inflate(layoutResId, rootView, false);
        rootView.addView(main);
        if (animated) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            main.startAnimation(animation);
        }
        listener.onFinish($.create(main));
    }

    private void postVisibilityCheck() {
        // Removing first merges several quick triggers into one check. Posting lets the current
        // lifecycle step finish before the state is read.
        handler.removeCallbacks(visibilityCheck);
        handler.post(visibilityCheck);
    }

    private void checkVisible() {
        // setUserVisibleHint can arrive before the view exists or before resume, so all four
        // conditions are checked together.
        boolean visible = rootView != null && isResumed() && getUserVisibleHint() && !isHidden();
        if (visible && !shown) {
            shown = true;
            if (!elementCreated) {
                elementCreated = true;
                onCreateElement();
            }
            onVisible();
        }
    }
}
