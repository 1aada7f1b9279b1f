/*
 * Wraps a single Android View and reaches it through short methods that cast it to the type each
 * call needs: TextView for text, ImageView for images, ViewGroup for children and margins,
 * AbsListView, AdapterView and ViewPager for binding, WebView for web content. The view is the
 * only state, so two SNElement objects over the same view behave alike. A call whose cast does not
 * match the view's real class throws ClassCastException, and an element over a null view from a
 * failed find throws on its first call.
 */
package com.sn.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.core.managers.SNRefreshManager;
import com.sn.core.utils.SNUtility;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNOnLongClickListener;
import com.sn.models.SNAdapterViewInject;
import com.sn.models.SNListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Wraps one View (jQuery style). Setters act on the view at once and return nothing.
 */
public class SNElement {
    /**
     * Shares SNManager's one static SNUtility, so every element and manager use the same instance.
     */
    public SNUtility util = SNManager.sharedUtil;

    /**
     * Set once in the constructor and never replaced; it is null when find matched no id.
     */
    private View view;

    public SNElement(View view) {
        this.view = view;
    }

    public View toView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T toView(Class<T> cls) {
        // The cast is unchecked, so cls only picks T; a wrong cls fails with ClassCastException
        // where the caller stores the result, not here.
        return (T) view;
    }

    public SNElement find(int id) {
        // findViewById searches this view and its descendants; a missing id still returns an
        // element, wrapping null, which throws on its first call.
        return new SNElement(view.findViewById(id));
    }

    public SNElement id(int id) {
        return find(id);
    }

    public String text() {
        CharSequence text = ((TextView) view).getText();
        // Null text becomes an empty string, so this never returns null.
        return text == null ? "" : text.toString();
    }

    public void text(CharSequence text) {
        ((TextView) view).setText(text);
    }

    public void textColor(int color) {
        ((TextView) view).setTextColor(color);
    }

    public void visible(int visibility) {
        view.setVisibility(visibility);
    }

    public int visible() {
        return view.getVisibility();
    }

    public void click(final SNOnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(SNElement.this);
            }
        });
    }

    public void longClicked(final SNOnLongClickListener listener) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener's result goes straight back to the platform: true consumes the long
                // click so no ordinary click follows, false lets the click run too.
                return listener.onLonbgClick(SNElement.this);
            }
        });
    }

    public void clickable(boolean clickable) {
        view.setClickable(clickable);
    }

    public void image(Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    public void image(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
    }

    public void image(int resId) {
        ((ImageView) view).setImageResource(resId);
    }

    /**
     * Loads a remote image into the ImageView in the background.
     */
    public void image(String url) {
        Picasso.with(view.getContext()).load(url).into((ImageView) view);
    }

    public void scaleType(ImageView.ScaleType scaleType) {
        ((ImageView) view).setScaleType(scaleType);
    }

    public void adjustViewBounds(boolean adjust) {
        ((ImageView) view).setAdjustViewBounds(adjust);
    }

    public void add(SNElement child, ViewGroup.LayoutParams lp) {
        add(child.toView(), lp);
    }

    public void add(View child, ViewGroup.LayoutParams lp) {
        ((ViewGroup) view).addView(child, lp);
    }

    public void removeAllChild() {
        ((ViewGroup) view).removeAllViews();
    }

    public void marginTop(int px) {
        // The cast needs MarginLayoutParams from the view's parent; with null or plain params this
        // throws. setLayoutParams after the change makes the view lay out again, which editing the
        // field alone would not.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = px;
        view.setLayoutParams(lp);
    }

    public void marginLeft(int px) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = px;
        view.setLayoutParams(lp);
    }

    public void marginRight(int px) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.rightMargin = px;
        view.setLayoutParams(lp);
    }

    public void marginBottom(int px) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.bottomMargin = px;
        view.setLayoutParams(lp);
    }

    /**
     * The layout width (the measured width while there are no layout params).
     */
    public int width() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // With params present this is the params value, not pixels: MATCH_PARENT gives -1 and
        // WRAP_CONTENT -2; a view without params reports its measured width, 0 before layout.
        return lp == null ? view.getWidth() : lp.width;
    }

    public void width(int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no params gets new plain ones with the other side WRAP_CONTENT; for example
        // width(200) on a fresh view makes it 200 wide by WRAP_CONTENT high.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = px;
        view.setLayoutParams(lp);
    }

    public void height(int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px);
        }
        lp.height = px;
        view.setLayoutParams(lp);
    }

    /**
     * Shows the manager's data in this list: one itemLayoutResId row per item, bound by a new
     * injectCls(SNElement row) instance.
     */
    public void bindListAdapter(SNRefreshManager<?> manager, int itemLayoutResId, Class<? extends SNAdapterViewInject> injectCls) {
        // One adapter instance is both set on the list and passed to manager.bindAdapter, so the
        // list and the manager work on the same adapter.
        SNListAdapter adapter = new SNListAdapter(manager, itemLayoutResId, injectCls);
        ((AbsListView) view).setAdapter(adapter);
        manager.bindAdapter(adapter);
    }

    public void itemClick(final SNAdapterOnItemClickListener listener) {
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The listener gets the row's tag rather than its position; rows whose tag is not
                // an SNAdapterViewInject are ignored without a call.
                if (row.getTag() instanceof SNAdapterViewInject) {
                    listener.onItemClick((SNAdapterViewInject) row.getTag());
                }
            }
        });
    }

    /**
     * Shows the elements as the pages of this pager, in list order.
     */
    public void bindScrollable(final ArrayList<SNElement> pages) {
        ((ViewPager) view).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position).toView();
                // A view can have only one parent, so a page still attached elsewhere, for
                // instance to another pager bound to the same elements, is detached first; without
                // this addView would throw IllegalStateException.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void currentItem(int index) {
        ((ViewPager) view).setCurrentItem(index);
    }

    /**
     * Adds rather than replaces: every listener passed here keeps being called.
     */
    public void pageChange(ViewPager.OnPageChangeListener listener) {
        ((ViewPager) view).addOnPageChangeListener(listener);
    }

    /**
     * Links open inside this WebView instead of an outside browser.
     */
    public void webAllowOpenUrlInApp() {
        ((WebView) view).setWebViewClient(new WebViewClient());
    }

    /**
     * JavaScript on, and pages laid out to the screen width.
     */
    public void webResponsive() {
        WebSettings settings = ((WebView) view).getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport makes the page's viewport meta tag count, and overview mode zooms out so
        // the page fits the view width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public void jsInterface(Object obj, String jsName) {
        ((WebView) view).addJavascriptInterface(obj, jsName);
    }

    public void loadUrl(String url) {
        ((WebView) view).loadUrl(url);
    }

    /**
     * With a null base URL the page is treated as about:blank, so relative links and resources in
     * the HTML do not resolve.
     */
    public void loadHtml(String html) {
        ((WebView) view).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void webChromeClient(WebChromeClient client) {
        ((WebView) view).setWebChromeClient(client);
    }

}
