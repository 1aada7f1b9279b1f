/*
 * Shows one JMessage conversation and sends text into it. onCreate reads the target from the
 * intent, finds or creates the single conversation, enters it and registers for SDK events. After
 * that, every change reloads the whole message list from the conversation into mMsgList: a send,
 * its completion callback, or an incoming MessageEvent. The inner adapter reads that same list to
 * draw the rows. onDestroy leaves the conversation and unregisters.
 */
package chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import chat.utils.ToastUtil;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.adapters.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:单聊页面
 * One-to-one chat with the user in the extras "targetId" and "targetAppKey",
 * titled "conv_title": the conversation's messages, oldest first, and sending a text.
 */
public class ChatActivity extends Activity {

    private String mTargetId;
    private String mTargetAppKey;
    private Conversation mConv;
    /**
     * Shared by reference with MsgListAdapter. refreshMessages clears and refills this same list
     * rather than replacing it, so the adapter always reads the current contents.
     */
    private List<Message> mMsgList = new ArrayList<>();
    /**
     * Field initialisers run in declaration order, so mMsgList is already assigned when the
     * adapter's constructor passes it to ListDataAdapter.
     */
    private MsgListAdapter mAdapter = new MsgListAdapter();
    private EditText mInputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mTargetId = getIntent().getStringExtra("targetId");
        mTargetAppKey = getIntent().getStringExtra("targetAppKey");
        ((TextView) findViewById(R.id.chat_title_tv)).setText(getIntent().getStringExtra("conv_title"));
        mInputEt = findViewById(R.id.chat_input_et);
        ((ListView) findViewById(R.id.chat_msg_lv)).setAdapter(mAdapter);

        // Reuses the conversation the SDK already stores for this user and app key, and creates
        // one only when there is none. Later code still guards against a null mConv.
        mConv = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
        if (mConv == null) {
            mConv = Conversation.createSingleConversation(mTargetId, mTargetAppKey);
        }
        // Marks this chat as the open one in the SDK; exitConversation in onDestroy reverses it.
        JMessageClient.enterSingleConversation(mTargetId, mTargetAppKey);
        // From here the SDK calls onEventMainThread on this activity, until
        // unRegisterEventReceiver in onDestroy.
        JMessageClient.registerEventReceiver(this);
        refreshMessages();

        findViewById(R.id.chat_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.chat_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    private void sendText() {
        String text = mInputEt.getText().toString();
        // Input that is empty or only whitespace is dropped. Text that passes is sent untrimmed,
        // so "  hi " goes out with its spaces.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        Message message = mConv == null ? null : mConv.createSendMessage(new TextContent(text));
        if (message == null) {
            ToastUtil.shortToast(this, getString(R.string.chat_send_failed));
            return;
        }
        // A response code other than 0 counts as a failure and shows a toast. Either way the list
        // is reloaded, so the row reflects the message after the attempt.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode != 0) {
                    ToastUtil.shortToast(ChatActivity.this, getString(R.string.chat_send_failed));
                }
                refreshMessages();
            }
        });
        JMessageClient.sendMessage(message);
        // The input is cleared and the list reloaded at once, and then reloaded again when the
        // callback reports the result.
        mInputEt.setText("");
        refreshMessages();
    }

    private void refreshMessages() {
        // Rebuilds the whole list on every call instead of appending, so repeated refreshes never
        // duplicate rows. A null conversation leaves the list empty.
        mMsgList.clear();
        if (mConv != null) {
            mMsgList.addAll(mConv.getAllMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A received message: this conversation's list is read again.
     */
    public void onEventMainThread(MessageEvent event) {
        // The event's conversation is not checked, so any MessageEvent reloads this screen's list.
        refreshMessages();
    }

    @Override
    protected void onDestroy() {
        // Both calls come before super.onDestroy, so no further SDK events reach the finishing
        // activity.
        JMessageClient.exitConversation();
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * One row per message: one's own on the right, the other's on the left.
     */
    private class MsgListAdapter extends ListDataAdapter<Message> {

        MsgListAdapter() {
            super(mMsgList, ChatActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Its text, gravity and background are all set again below,
            // so nothing carries over from the message it showed before.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_msg, parent, false);
            Message message = mMsgList.get(position);
            TextView msgTv = view.findViewById(R.id.chat_msg_tv);
            // Messages that are not text show the name of their content type instead of a body.
            msgTv.setText(message.getContent() instanceof TextContent
                    ? ((TextContent) message.getContent()).getText() : String.valueOf(message.getContentType()));
            // Messages this user sent go to the right and received ones to the left, each with its
            // own background colour.
            boolean mine = message.getDirect() == MessageDirect.send;
            // The cast assumes chat_msg_tv's parent in item_chat_msg is a FrameLayout.
            // setLayoutParams is needed for the changed gravity to take effect.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msgTv.getLayoutParams();
            lp.gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
            msgTv.setLayoutParams(lp);
            msgTv.setBackgroundColor(mine ? 0xFFCFE3F8 : 0xFFFFFFFF);
            return view;
        }
    }
}
