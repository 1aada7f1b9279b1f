/*
 * Vertical container that, in bindFragments, inserts a ViewPager of the given fragments above its
 * tab row and wires each tab item's click to its page. The tab row is the first
 * SNSlidingTabContainer in its view tree, looked up lazily. Swipes, tab clicks and the initial
 * page 0 all go through notifyPage, which hands onPage the page, its item and its fragment.
 */
package com.sn.controlers.slidingtab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

import java.util.List;

/**
 * Tab host: bindFragments shows the fragments as pages above the tab items it contains (an
 * SNSlidingTabContainer); item i selects page i, and onPage runs for each selected page.
 */
public class SNSlidingTab extends LinearLayout {
    /**
     * Cached only once found; while it is null, every getItemBox call searches the tree again.
     */
    private SNSlidingTabContainer itemBox;
    private ViewPager pager;
    private List<Fragment> pages;

    public SNSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SNSlidingTabContainer getItemBox() {
        if (itemBox == null) {
            itemBox = findItemBox(this);
        }
        return itemBox;
    }

    /**
     * Pages are kept alive once created; page 0 is selected first.
     */
    public void bindFragments(FragmentManager fragmentManager, final List<Fragment> fragments) {
        pages = fragments;
        pager = new ViewPager(getContext());
        // FragmentPagerAdapter tags its fragments with the pager's id, so the pager needs a unique
        // one.
        pager.setId(View.generateViewId());
        // Keeps every page alive: with 4 fragments the limit is 3, so no page is destroyed. The
        // floor of 1 matches ViewPager's minimum.
        pager.setOffscreenPageLimit(Math.max(1, fragments.size() - 1));
        // Index 0, weight 1 and zero height put the pager above the tab row and give it all the
        // remaining space.
        addView(pager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyPage(position);
            }
        });
        List<SNElement> items = getItemBox() == null ? null : getItemBox().$itemList;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                final int page = i;
                items.get(i).click(new SNOnClickListener() {
                    @Override
                    public void onClick(SNElement element) {
                        setCurrentPage(page);
                    }
                });
            }
        }
        // onPageSelected does not fire for the starting page, so page 0 is announced here.
        notifyPage(0);
    }

    public void setCurrentPage(int page) {
        // Jumps without the swipe animation. Needs bindFragments to have created the pager.
        pager.setCurrentItem(page, false);
    }

    /**
     * Called when a page is selected; marks its item as selected and the others not.
     */
    public void onPage(int page, SNElement item, Fragment content) {
        if (getItemBox() != null) {
            for (SNElement each : getItemBox().$itemList) {
                each.toView().setSelected(each == item);
            }
        }
    }

    private void notifyPage(int page) {
        List<SNElement> items = getItemBox() == null ? null : getItemBox().$itemList;
        // The item is null when there are fewer tab items than pages, or no tab row at all.
        SNElement item = items != null && page < items.size() ? items.get(page) : null;
        onPage(page, item, pages.get(page));
    }

    private static SNSlidingTabContainer findItemBox(ViewGroup group) {
        // Searches depth-first in child order and the first match wins, so a nested container is
        // found only if no earlier sibling holds one.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SNSlidingTabContainer) {
                return (SNSlidingTabContainer) child;
            }
            if (child instanceof ViewGroup) {
                SNSlidingTabContainer found = findItemBox((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
