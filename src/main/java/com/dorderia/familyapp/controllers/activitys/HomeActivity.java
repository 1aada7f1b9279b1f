/*
 * Puts five fragments into the XMTab and replaces the click of item 1 so it also clears the badge.
 * App events link this screen to others. "update_tab_badge" from anywhere shows the badge, and a
 * moment added in AddMomentActivity makes this screen fire "refresh_moment". showHideBottomBar is
 * public so outside callers can hide the tab bar.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.TabDiscoverFragment;
import com.dorderia.familyapp.controllers.fragments.TabMeFragment;
import com.dorderia.familyapp.controllers.fragments.TabMessageNewFragment;
import com.dorderia.familyapp.controllers.fragments.TabMessagesFragment;
import com.dorderia.familyapp.controllers.fragments.TabMomentsFragment;
import com.dorderia.familyapp.widgets.tab.XMTab;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen every login lands on: the Moments, Messages, Discover, Notices and Me tabs, the
 * add-moment button of the Moments tab and the Messages badge.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Used only to match the AddMomentActivity result in onActivityResult.
     */
    private static final int REQUEST_ADD_MOMENT = 1;

    @SNInjectElement(id = R.id.homeTab)
    SNElement homeTab;

    @SNInjectElement(id = R.id.tabBar)
    SNElement tabBar;

    @SNInjectElement(id = R.id.tabBadge)
    SNElement tabBadge;

    /**
     * TabMomentsFragment shows it on the moments segment and hides it on the daily report.
     */
    @SNInjectElement(id = R.id.tab_add)
    public SNElement tab_add;

    @Override
    public int onLayout() {
        return R.layout.activity_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of this list is the tab order. Index 1 is used below for the badge click, so
        // adding a page before it changes which tab clears the badge.
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new TabMomentsFragment());
        pages.add(new TabMessageNewFragment());
        pages.add(new TabDiscoverFragment());
        pages.add(new TabMessagesFragment());
        pages.add(new TabMeFragment());
        final XMTab tab = homeTab.toView(XMTab.class);
        tab.bindFragments(getSupportFragmentManager(), pages);
        // Opening the Messages tab clears its badge; the add button belongs to the Moments tab.
        tab.getItemBox().$itemList.get(1).click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                tabBadge.visible(View.GONE);
                // The page switch happens here, so tapping the item still opens page 1 along with
                // hiding the badge.
                tab.setCurrentPage(1);
            }
        });

        tab_add.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // Started for a result, so onActivityResult can tell when a moment was added.
                startActivityResultAnimate(new Intent($.getContext(), AddMomentActivity.class), REQUEST_ADD_MOMENT);
            }
        });

        // The badge stays visible until item 1 of the tab bar is tapped. Repeated events just show
        // it again.
        $.setAppEventListener("update_tab_badge", new SNAppEventListener() {
            @Override
            public void onEvent(Intent data) {
                tabBadge.visible(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddMomentActivity answers 1001 once the moment is created.
        if (requestCode == REQUEST_ADD_MOMENT && resultCode == 1001) {
            // Every listener of "refresh_moment" reloads. Any other request or result code does
            // nothing.
            $.fireAppEventListener("refresh_moment");
        }
    }

    /**
     * Called by the web pages' hideBottomBar / showBottomBar bridges.
     */
    public void showHideBottomBar(boolean show) {
        // GONE rather than INVISIBLE, so the page gets the bar's space back.
        tabBar.visible(show ? View.VISIBLE : View.GONE);
    }
}
