/*
 * Checks the older Messages tab, which holds an announcements list and a conversations segment.
 * announcements() signs in, fetches the profile, caches the chosen UI language, opens tab bar item
 * 3 and waits until the adapter holds both announcements and rows have been laid out. Each test
 * then works on those rows, on the intents the home activity starts, on dialogs opened by long
 * presses, or on server state read back through UserModel with the shared manager. The last test
 * builds the home activity itself so that it can recreate it.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ChatRoomActivity;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.dialogs.TranslateDialog;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The older Messages tab: school announcements (MessageFragment, MessageInject rows) and the
 * conversations segment (ConversationFragment).
 */
public class TabMessagesFragmentTest extends AppTestBase {

    private HomeActivity home;
    /**
     * The signed-in manager from logOn; read-mark checks and the refresh event go through it.
     */
    private SNManager $;

    /** The announcements list once both seeded announcements (Rabbits class) are in. */
    private ListView announcements(String language) {
        $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache(language, false);
        home = launch(HomeActivity.class, null);
        ((ViewGroup) home.findViewById(R.id.tabBar)).getChildAt(3).performClick();
        waitFor("the announcements", () -> {
            ListView list = home.findViewById(R.id.itemMessages);
            // Rows are read with getChildAt, which returns null before layout, so the wait needs a
            // laid-out child as well as two adapter items.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() > 0;
        });
        return home.findViewById(R.id.itemMessages);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void announcementsAreListedNewestFirstAndUnreadOnlyOnTheirFirstLoad() {
        ListView list = announcements("en");
        // Adapter position 0 is the newest announcement; the row shows its title in the className
        // view.
        assertEquals("Picnic on Friday", ((MessageModel) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Welcome", ((MessageModel) list.getAdapter().getItem(1)).getTitle());
        View row = list.getChildAt(0);
        assertEquals("Picnic on Friday", text(row, R.id.className));
        // trim() tolerates padding around the publisher name in the view.
        assertEquals("Mary Lee", text(row, R.id.publishName).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.redPoint).getVisibility());

        // The refresh_message event makes the tab reload; after the first load, the reloaded first
        // row no longer shows the unread dot.
        $.fireAppEventListener("refresh_message");
        waitFor("the reload, read", () -> list.getChildAt(0).findViewById(R.id.redPoint).getVisibility() == View.GONE);
    }

    @Test
    public void readingAnAnnouncementMarksItReadAndItsFileOpensInTheReader() throws Exception {
        View row = announcements("en").getChildAt(0);
        assertEquals("Unread", text(row, R.id.readText));
        row.findViewById(R.id.readLayout).performClick();
        // The label flips as soon as the row is clicked, before the server acknowledges, so the
        // server's read mark is polled separately.
        assertEquals("Read", text(row, R.id.readText));
        waitFor("the server's read mark", () -> {
            // class-k1 is the class whose list holds the seeded announcements; the first entry's
            // parameters.isRead must turn true.
            JSONArray list = (JSONArray) await(l -> UserModel.instance($).reqMessageList("class-k1", l)).getResult();
            return list.getJSONObject(0).getJSONObject("parameters").getBoolean("isRead");
        });

        assertEquals("picnic-list.txt", text(row, R.id.fileName));
        row.findViewById(R.id.fileLayout).performClick();
        // settle lets the work posted by the click run until the reader is started.
        settle(100);
        Intent reader = nextStarted(home);
        assertEquals(ReadFileActivity.class.getName(), reader.getComponent().getClassName());
        // Only the end of the path is checked, so the server's base URL is not fixed by the test.
        assertTrue(((Attachment) reader.getSerializableExtra("attachment")).getUrl().endsWith("/files/seed/picnic-list.txt"));
    }

    @Test
    public void askOpensTheSendersChatRoom() {
        announcements("en").getChildAt(0).findViewById(R.id.askLayout).performClick();
        Intent chat = nextStarted(home);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // send_id is the publisher's user id, so the chat opens with the sender of the
        // announcement.
        assertEquals("user-t1", chat.getStringExtra("send_id"));
        assertEquals("Mary Lee", chat.getStringExtra("nav_title").trim());
    }

    /** In the Chinese UI an English announcement offers a translation (the stand-in hands back the text). */
    @Test
    public void longPressTranslatesAnAnnouncementInTheOtherLanguage() {
        ListView list = announcements("zh-Hans");
        // The translation service is set up after the screen is open and before the long press
        // that needs it.
        MainApplication.getApplication().YouDaoTranslate();
        View row = list.getChildAt(0);
        row.findViewById(R.id.messageContent).performLongClick();
        // The long press shows a bubble dialog whose button reads R.string.translate while no
        // translation is showing.
        Dialog bubble = ShadowDialog.getLatestDialog();
        TextView button = bubble.findViewById(R.id.translate);
        assertEquals(app().getString(R.string.translate), button.getText().toString());
        button.performClick();
        settle(100);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_translate).getVisibility());
        // The translated text appears in the rl_translate panel inside the same row.
        assertEquals("We will have a picnic in the park on Friday. Please bring a hat.", text(row, R.id.tv_moment_des_translate));

        // A second long press offers the original text again.
        row.findViewById(R.id.messageContent).performLongClick();
        TextView back = ShadowDialog.getLatestDialog().findViewById(R.id.translate);
        assertEquals(app().getString(R.string.untranslate), back.getText().toString());
        back.performClick();
        // Choosing untranslate hides the translation panel again.
        assertEquals(View.GONE, row.findViewById(R.id.rl_translate).getVisibility());
    }

    @Test
    public void noTranslationIsOfferedForTextInTheUiLanguage() {
        View row = announcements("en").getChildAt(0);
        MainApplication.getApplication().YouDaoTranslate();
        row.findViewById(R.id.messageContent).performLongClick();
        // When the text is already in the UI language, the latest dialog is not a TranslateDialog;
        // it may be null or some other dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TranslateDialog);
    }

    @Test
    public void conversationsListTheDialogsAndOpenOne() {
        // Bo sends Anna a picture: a conversation with no text.
        SNManager bo = new SNManager(app());
        // A second account logs on through its own SNManager, so the picture comes from another
        // user and not from the parent under test.
        assertTrue(await(l -> UserModel.instance(bo).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        // The two-byte picture only needs to exist; its content is never shown.
        assertTrue(await(l -> UserModel.instance(bo).reqSendPicMessage("user-u1", Base64.encodeToString(new byte[]{1, 2}, Base64.NO_WRAP), l)).isSuccess());
        announcements("en");
        // The Moments tab has a segment control of the same id.
        View tab = (View) home.findViewById(R.id.messageFragment).getParent().getParent();
        ((ViewGroup) tab.findViewById(R.id.segment_view)).getChildAt(1).performClick();
        waitFor("the conversations", () -> home.findViewById(R.id.itemConversation) != null
                && ((ListView) home.findViewById(R.id.itemConversation)).getChildCount() == 2);
        ListView conversations = home.findViewById(R.id.itemConversation);
        // The order of the two conversations is not fixed. The picture conversation has empty
        // text, so if item 0 is empty the teacher's conversation is at 1, otherwise at 0.
        int mary = ((MessageModel) conversations.getAdapter().getItem(0)).getText().isEmpty() ? 1 : 0;
        View row = row(conversations, mary);
        assertEquals("Mary Lee", text(row, R.id.chatName).trim());
        assertEquals("Lily had a great day today.", text(row, R.id.chatContent));
        row.findViewById(R.id.mainDialog).performClick();
        Intent chat = nextStarted(home);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("user-t1", chat.getStringExtra("send_id"));
        // dialog_id joins the two user ids with an underscore, the signed-in user's id first.
        assertEquals("user-u1_user-t1", chat.getStringExtra("dialog_id"));

        // The row, taken over for Bo's picture, shows none of Mary's text.
        conversations.getAdapter().getView(1 - mary, row, conversations);
        // Binding the other conversation into the reused row must clear chatContent, so no text
        // from the previous binding shows through.
        assertEquals("", text(row, R.id.chatContent));
    }

    /** The home screen made again, as after a configuration change, keeps one announcements segment. */
    @Test
    public void messagesTabOutlivesItsScreenBeingMadeAgain() {
        $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        // Built with ActivityController rather than launch, so the same activity can be recreated
        // below.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewGroup) screen.get().findViewById(R.id.tabBar)).getChildAt(3).performClick();
        waitFor("the announcements", () -> screen.get().findViewById(R.id.itemMessages) != null);
        // recreate destroys and rebuilds the activity, and the fragment manager restores saved
        // fragments; the messages tab must not add a second child fragment next to the restored
        // one.
        screen.recreate();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMessagesFragment) {
                // At most one child fragment may exist; the list itself is printed if the check
                // fails.
                assertTrue(f.getChildFragmentManager().getFragments().toString(), f.getChildFragmentManager().getFragments().size() <= 1);
            }
        }
    }
}
