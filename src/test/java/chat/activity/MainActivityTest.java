/*
 * Drives the school chat end to end under Robolectric, on top of a session made by signInWithChat.
 * signInWithChat signs the seeded parent in through LoginActivity and polls until the chat SDK
 * reports user u1. The first test walks from the school list to a class, a parent and a sent
 * message, and back to the conversation list. The second holds the schools request on a semaphore
 * until MainActivity has been stopped. The third clears process statics by reflection to show that
 * the SDK login survives a restart until the Me tab's sign-out. Every test logs the SDK out at its
 * end, so the next one starts signed out.
 */
package chat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.LaunchActivity;
import com.dorderia.familyapp.controllers.activitys.LoginActivity;
import com.dorderia.familyapp.controllers.fragments.ChatClassFragment;

import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.helpers.ipc.IMProvider;

import java.util.concurrent.Semaphore;

import net.RetrofitUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The school chat: after the chat login that comes with signing in, the schools, their
 * classes and parents, and a one-to-one chat with a parent.
 */
public class MainActivityTest extends AppTestBase {

    /** The seeded parent signs in on the login screen, which logs in to chat too. */
    static void signInWithChat() {
        // A device creates the manifest's providers at start; the IM provider hands the SDK the context.
        Robolectric.setupContentProvider(IMProvider.class, "com.dorderia.familyapp.IMProvider");
        // Logging out first makes the wait below depend on this sign-in and not on a session that
        // an earlier test left in the SDK.
        JMessageClient.logout();
        // The login screen reads the current cache, so the language and region are set before it
        // launches.
        useCache("en", true);
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText(PARENT);
        ((EditText) login.findViewById(R.id.password)).setText(PARENT_PASSWORD);
        login.findViewById(R.id.sign_in).performClick();
        // The chat login finishes asynchronously after the app login, so this polls. Matching the
        // user name u1 ties the session to the seeded parent.
        waitFor("the chat login", () -> JMessageClient.getMyInfo() != null && "u1".equals(JMessageClient.getMyInfo().getUserName()));
    }

    /**
     * Serves both the group rows and the child rows of the class list, so both row layouts must
     * carry android.R.id.text1.
     */
    static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void schoolShowsItsClassesAndParentsAndATextToAParentStaysInTheirConversation() {
        signInWithChat();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView schools = main.findViewById(R.id.school_logo_rv);
        // The school list fills only after a network answer, and the seed holds exactly one
        // school.
        waitFor("the schools", () -> schools.getAdapter() != null && schools.getAdapter().getItemCount() == 1);
        // The book tab shows the class fragment of the school that is picked.
        main.findViewById(R.id.main_tab_book).performClick();

        // The first school is picked: its fragment lists its classes, each with its parents.
        final ExpandableListView classes = main.findViewById(R.id.chat_class_parent_expandable_lv);
        // The class adapter is set after its own request returns, so the test waits for one group
        // rather than reading it at once.
        waitFor("the classes", () -> classes.getExpandableListAdapter() != null && classes.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Sunny Hill Kindergarten", ((TextView) main.findViewById(R.id.chat_school_name_tv)).getText().toString());
        ExpandableListAdapter adapter = classes.getExpandableListAdapter();
        assertEquals("Rabbits", text(adapter.getGroupView(0, true, null, classes)));
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("Bo Wang", text(adapter.getChildView(0, 0, true, null, classes)));

        // Tapping the parent opens the one-to-one chat with the parent's chat user.
        classes.expandGroup(0);
        // Once group 0 is expanded, flat position 0 is the group row and position 1 is its first
        // child, so this taps the parent.
        classes.performItemClick(null, 1, 0);
        Intent started = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u2", started.getStringExtra("targetId"));

        // Launching with the captured intent hands ChatActivity the same targetId and targetAppKey
        // extras that the class list chose.
        ChatActivity chat = launch(ChatActivity.class, started);
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText("Hello Bo");
        chat.findViewById(R.id.chat_send_btn).performClick();
        // The send goes through the SDK asynchronously; 300 ms of looper time lets the message
        // reach the list adapter before it is counted.
        settle(300);
        ListView messages = chat.findViewById(R.id.chat_msg_lv);
        assertEquals(1, messages.getAdapter().getCount());
        // The conversation is looked up with the same user and app key that the chat screen
        // received.
        Conversation conv = JMessageClient.getSingleConversation("u2", started.getStringExtra("targetAppKey"));
        assertEquals("Hello Bo", ((TextContent) conv.getLatestMessage().getContent()).getText());

        // Back on the school chat, the conversation list holds it, latest first.
        controller.pause().resume();
        ListView conversations = main.findViewById(R.id.conv_list_view);
        assertEquals("Hello Bo", ((TextView) conversations.getAdapter().getView(0, null, conversations)
                .findViewById(android.R.id.text2)).getText().toString());
        JMessageClient.logout();
    }

    /** The schools answer after the screen was left; coming back shows the first school. */
    @Test
    public void schoolsAnsweringAfterTheScreenWasLeftShowOnReturn() {
        signInWithChat();
        // With zero permits, the interceptor blocks the providers request on its worker thread
        // until the test releases it.
        Semaphore answer = new Semaphore(0);
        // The interceptor is added before MainActivity is built, so the screen's request to the
        // chat providers path waits on the semaphore.
        RetrofitUtils.getInstance(app()).addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/chat/providers")) {
                answer.acquireUninterruptibly();
            }
            return chain.proceed(chain.request());
        }).build();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is paused, stopped and its state saved before any answer arrives, so the
        // response lands after the user has left.
        controller.pause().stop().saveInstanceState(new Bundle());
        // One permit lets the held request proceed.
        answer.release();
        RecyclerView schools = controller.get().findViewById(R.id.school_logo_rv);
        // Only the adapter's presence is awaited here; the count is not what this test checks.
        waitFor("the schools", () -> schools.getAdapter() != null);
        controller.restart().resume();
        // On return, the drawer content must hold the first school's ChatClassFragment, built from
        // the late answer.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.drawer_content_lt) instanceof ChatClassFragment);
        JMessageClient.logout();
    }

    /** Ends the process: the statics of the app and of the chat SDK are gone, the app's storage stays. */
    private void endProcess() throws Exception {
        // freshProcess clears the app's statics. The loop then resets IMConfig's uid and userName,
        // the SDK's in-memory copy of the login, so any login found afterwards must come from
        // storage.
        freshProcess();
        for (String name : new String[]{"uid", "userName"}) {
            java.lang.reflect.Field field = IMConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("uid") ? (Object) 0L : null);
        }
    }

    /** The chat login outlives a restart, as the SDK keeps it, until the sign-out on the Me tab. */
    @Test
    public void chatLoginOutlivesARestartUntilSignOut() throws Exception {
        signInWithChat();
        endProcess();
        // Starts from the launcher as after a cold start; it must route to HomeActivity without a
        // new sign-in.
        LaunchActivity start = launch(LaunchActivity.class, null);
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the home screen", () -> (next[0] = nextStarted(start)) != null);
        HomeActivity home = launch(HomeActivity.class, next[0]);
        ((ViewGroup) home.findViewById(R.id.tabBar)).getChildAt(1).performClick();
        waitFor("the message centre", () -> home.findViewById(R.id.webview) != null);
        WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.webview)).getChildAt(0);
        // Makes the message centre page call the openJChat bridge URL, which must start
        // MainActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsbridge://1/openJChat");
        assertEquals(MainActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        String appKey = JMessageClient.getMyInfo().getAppKey();
        // Opens a chat with u3 under the signed-in user's app key, through
        // ChatActivityDeliveryTest's helper.
        ChatActivity chat = ChatActivityDeliveryTest.openChat("u3", appKey);
        ((EditText) chat.findViewById(R.id.chat_input_et)).setText("Back again");
        chat.findViewById(R.id.chat_send_btn).performClick();

        ((ViewGroup) home.findViewById(R.id.tabBar)).getChildAt(4).performClick();
        waitFor("the Me tab", () -> home.findViewById(R.id.signOut) != null);
        home.findViewById(R.id.signOut).performClick();
        // Confirms the sign-out in the dialog the Me tab shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chat logout follows the confirmation asynchronously, so the test polls for it.
        waitFor("the chat logout", () -> JMessageClient.getMyInfo() == null);
        endProcess();
        // After the sign-out and another restart, no chat login may come back from storage.
        assertNull(JMessageClient.getMyInfo());

        // Carl finds the text in his conversation with Anna.
        JMessageClient.login("u3", "YOUR_CHAT_PASSWORD", null);
        // The message is read back as u3, in u3's conversation with u1, so it must have been
        // delivered and not only stored on the sender's side.
        assertEquals("Back again", ((TextContent) JMessageClient.getSingleConversation("u1", appKey).getLatestMessage().getContent()).getText());
        // Leaves the SDK signed out, as the other tests do.
        JMessageClient.logout();
    }
}
