/*
 * Controller for the chat home. It owns mConvList behind MainView's ListView and reacts to the
 * tabs, the pager and row taps. The constructor hands the view its adapter and registers with the
 * JMessage SDK for events. sortConvList reloads and orders the list, which ConvListAdapter reads
 * directly. A row tap opens ChatActivity with the extras it expects, and the address book tab is
 * forwarded to an outside listener.
 */
package chat.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import chat.activity.ChatActivity;
import chat.activity.MainActivity;
import chat.entity.Event;
import chat.entity.EventType;
import chat.view.MainView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.adapters.ListDataAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Drives MainView: the tabs, the address book button and the conversation list, newest first.
 * A conversation created from the school drawer (an Event on the SDK's EventBus) joins the list.
 */
public class MainController implements View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener {

    private MainView mMainView;
    private MainActivity mContext;
    private AddressBookClickListener mAddressBookClickListener;
    /**
     * Shared with ConvListAdapter. sortConvList clears and refills it in place, so the adapter
     * keeps a valid reference.
     */
    private List<Conversation> mConvList = new ArrayList<>();
    private ConvListAdapter mAdapter;

    public MainController(MainView mainView, MainActivity context) {
        this.mMainView = mainView;
        this.mContext = context;
        // mConvList is already set because field initialisers run before the constructor body, and
        // the adapter must exist before the view receives it.
        mAdapter = new ConvListAdapter(context);
        mMainView.setConvListAdapter(mAdapter);
        // From here on, Event posts reach onEventMainThread below.
        JMessageClient.registerEventReceiver(this);
    }

    public void setAddressBookClickListener(AddressBookClickListener listener) {
        this.mAddressBookClickListener = listener;
    }

    /**
     * Reloads the user's conversations, the latest message first.
     */
    public void sortConvList() {
        mConvList.clear();
        mConvList.addAll(JMessageClient.getConversationList());
        // Arguments are swapped so the newest conversation comes first. For example, with a at 100
        // and b at 200, Long.compare(200, 100) is positive, so a is placed after b. Long.compare
        // also avoids the overflow that subtracting two longs could cause.
        Collections.sort(mConvList, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event event) {
        // Only creation events that carry a conversation trigger a reload. The reload takes the
        // whole list from the SDK, not from the event.
        if (event.getType() == EventType.createConversation && event.getConversation() != null) {
            sortConvList();
        }
    }

    @Override
    public void onClick(View v) {
        // The message tab shows page 0. The book tab changes no page itself and only calls the
        // listener, if one has been set.
        if (v.getId() == R.id.main_tab_msg) {
            mMainView.setCurrentItem(0);
        } else if (v.getId() == R.id.main_tab_book) {
            if (mAddressBookClickListener != null) {
                mAddressBookClickListener.bookClick();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mConvList directly, which matches the rows because the adapter
        // draws from the same list. ChatActivity reads these three extras back.
        Conversation conv = mConvList.get(position);
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("targetId", conv.getTargetId());
        intent.putExtra("targetAppKey", conv.getTargetAppKey());
        intent.putExtra("conv_title", conv.getTitle());
        mContext.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab colours in step when the user swipes, not only when a tab is clicked.
        mMainView.setButtonColor(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface AddressBookClickListener {
        void bookClick();
    }

    /**
     * One row per conversation: its title and its latest message.
     */
    private class ConvListAdapter extends ListDataAdapter<Conversation> {

        ConvListAdapter(Context context) {
            // Passes the shared mConvList, so whatever sortConvList loads shows after
            // notifyDataSetChanged.
            super(mConvList, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is a simple_list_item_2: the title goes in text1 and the latest message in
            // text2.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
            Conversation conv = mConvList.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(conv.getTitle());
            Message latest = conv.getLatestMessage();
            // Starts empty so a conversation with no messages clears text2, instead of a recycled
            // row keeping the previous conversation's text.
            String text = "";
            if (latest != null) {
                // A latest message that is not text shows the name of its content type.
                text = latest.getContent() instanceof TextContent
                        ? ((TextContent) latest.getContent()).getText() : String.valueOf(latest.getContentType());
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(text);
            return view;
        }
    }
}
