/*
 * Composite view for the chat home. It is set up by initModule after inflation rather than in the
 * constructor, and inflates the pager and the two tabs. It builds the conversation page with its
 * empty view and serves that page through a fixed PagerAdapter. MainController attaches its
 * listeners and adapter through the setters, which need initModule to have run first.
 */
package chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import chat.controller.MainController;

import com.dorderia.familyapp.R;

/**
 * The school chat home's own view: a title, the pages (the conversation list) and the tab bar.
 * MainController drives it.
 */
public class MainView extends LinearLayout {

    private ViewPager mViewPager;
    private TextView[] mTabs;
    private ListView mConvListView;

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_main_chat, this, true);
        mViewPager = findViewById(R.id.main_view_pager);
        // Array order gives the tab indexes: 0 is the message tab and 1 the book tab, which is how
        // setButtonColor colours them.
        mTabs = new TextView[]{findViewById(R.id.main_tab_msg), findViewById(R.id.main_tab_book)};

        View convPage = inflater.inflate(R.layout.page_chat_conversations, mViewPager, false);
        mConvListView = convPage.findViewById(R.id.conv_list_view);
        // The empty view is shown in place of the list while the adapter has no rows.
        mConvListView.setEmptyView(convPage.findViewById(R.id.conv_list_empty));
        // Only one page exists, so 0 is the only valid pager index; the book tab does not switch
        // pages.
        final View[] pages = {convPage};
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fixed page view is added and removed as the pager asks. instantiateItem
                // returns the view itself, which is why isViewFromObject compares by identity.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Colours the first tab from the start, before any page change is reported.
        setButtonColor(0);
    }

    /**
     * The tabs and the conversation rows report to the controller.
     */
    public void setOnClickListener(MainController onClickListener) {
        for (TextView tab : mTabs) {
            tab.setOnClickListener(onClickListener);
        }
        // The controller also serves as the row click listener, which is why this method takes a
        // MainController rather than a plain OnClickListener.
        mConvListView.setOnItemClickListener(onClickListener);
    }

    public void setOnPageChangeListener(MainController onPageChangeListener) {
        // add rather than set, so any other page listeners keep receiving changes.
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setConvListAdapter(ListAdapter adapter) {
        mConvListView.setAdapter(adapter);
    }

    public void setCurrentItem(int index) {
        // false jumps to the page without the scroll animation; the tabs are recoloured directly
        // below.
        mViewPager.setCurrentItem(index, false);
        setButtonColor(index);
    }

    /**
     * Marks the tab of the page shown.
     */
    public void setButtonColor(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            // The tab of the shown page gets the theme colour and every other tab a fixed colour.
            mTabs[i].setTextColor(i == index ? getResources().getColor(R.color.theme) : 0xFF666666);
        }
    }
}
