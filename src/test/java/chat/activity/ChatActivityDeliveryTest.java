/*
 * An end-to-end Robolectric test of the one-to-one chat. It registers two IM users, signs in as
 * the sender, and types and sends a text through the chat screen. It then signs in as the receiver
 * and reopens the same screen on the sender's id. The helpers build the launch intent from target
 * id, app key and title, and read messages from the chat list's adapter.
 */
package chat.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.helpers.ipc.IMProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * A text sent from the one-to-one chat is delivered into the receiver's conversation, where the
 * same screen shows it as received.
 */
public class ChatActivityDeliveryTest extends AppTestBase {

    /**
     * The target id also serves as the conversation title.
     */
    static ChatActivity openChat(String with, String appKey) {
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("targetId", with)
                .putExtra("targetAppKey", appKey).putExtra("conv_title", with);
        return launch(ChatActivity.class, intent);
    }

    static ListAdapter messages(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.chat_msg_lv)).getAdapter();
    }

    static String text(Object message) {
        return ((TextContent) ((Message) message).getContent()).getText();
    }

    @Test
    public void sentTextIsDeliveredToTheReceiversConversation() {
        // A device creates the manifest's providers at start, and the IM provider hands the SDK the
        // context; Robolectric creates them only when asked.
        Robolectric.setupContentProvider(IMProvider.class, "com.dorderia.familyapp.IMProvider");
        JMessageClient.register("chat_anna", "pw1", null);
        JMessageClient.register("chat_bo", "pw2", null);
        JMessageClient.login("chat_anna", "pw1", null);
        // Both test users share the signed-in user's app key, which is read after login and passed
        // to both screens.
        String appKey = JMessageClient.getMyInfo().getAppKey();

        ChatActivity chat = openChat("chat_bo", appKey);
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText("Hello Bo");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Lets the send finish before the sender signs out.
        settle(300);

        JMessageClient.logout();
        JMessageClient.login("chat_bo", "pw2", null);
        ChatActivity received = openChat("chat_anna", appKey);
        // Exactly one message: the receiver sees only the sent text, marked as received.
        assertEquals(1, messages(received).getCount());
        assertEquals("Hello Bo", text(messages(received).getItem(0)));
        assertEquals(MessageDirect.receive, ((Message) messages(received).getItem(0)).getDirect());
        // Signs out so that no IM session is left open.
        JMessageClient.logout();
    }
}
