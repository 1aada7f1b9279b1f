/*
 * Builds the contact list as a signed-in parent with a message token. It checks the list's order,
 * letter index and name filter, then follows rows into chats, the class list and the service list.
 * Rows are reached through getChildAt, so the helpers wait until every adapter item is laid out.
 * Tests that add people or rename a user undo it in finally, so later tests see the same contacts
 * whatever fails. The sorting test uses ContactModel and PinyinComparator alone, without a screen.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ContactModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.PinyinComparator;
import com.dorderia.familyapp.models.SideBar;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contacts (ContactActivity) and the lists it opens: the classes' teachers
 * (MessageClassActivity) and the service accounts (ServiceActivity) with a service's description.
 */
public class ContactActivityTest extends AppTestBase {

    /**
     * Set by contacts(). The tests use its manager and refresh manager, and read started intents
     * from it.
     */
    private ContactActivity contacts;

    /**
     * Each call logs on again and launches a new screen, replacing the field, so call it once per
     * test before using contacts.
     */
    private ListView contacts() {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMessageToken(l)).isSuccess());
        useCache("en", false);
        contacts = launch(ContactActivity.class, null);
        ListView list = contacts.findViewById(R.id.itemContact);
        // Waiting until the child count equals the adapter count makes every row reachable with
        // getChildAt.
        waitFor("the contacts", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private static String name(ListView list, int position) {
        // Children are numbered from the first visible row, so the position is shifted by it; with
        // the first visible at 2, position 4 is child 2.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.contact_name)).getText().toString();
    }

    /** Opens the row with the given name and returns the activity it starts. */
    private static Intent tap(ListView list, int position, BaseActivity from) {
        // Unlike name, this takes the child at the position itself, so it holds only while the
        // list shows its first row at the top.
        list.performItemClick(list.getChildAt(position), position, position);
        return nextStarted(from);
    }

    @Test
    public void contactsAreSearchedByNameAndIndexedByLetter() {
        ListView list = contacts();
        assertEquals("Service", name(list, 0));
        assertEquals("Classes", name(list, 1));
        assertEquals("Bo Wang", name(list, 2));

        SideBar sideBar = contacts.findViewById(R.id.sideBar);
        // Touches the middle of the second letter's slot: slots are height/n tall, so 1.5·height/n
        // lands halfway through it; a height of 600 with 30 letters gives y = 30.
        float y = sideBar.getHeight() * (1 + 0.5f) / SideBar.LETTERS.length;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("B", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.dialog).getVisibility());
        // The index selects the first row filed under the touched letter, position 2 here.
        assertEquals(2, list.getSelectedItemPosition());

        ((EditText) contacts.findViewById(R.id.filter_edit)).setText("wa");
        // The filter "wa" keeps the row whose name holds it mid-word, so the match is not limited
        // to the start of a name.
        settle(200);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bo Wang", name(list, 0));
    }

    /** Rows filed under "#" sort after the lettered ones and keep their own order among themselves. */
    @Test
    public void rowsUnderTheHashSignSortLastInTheirOwnOrder() {
        SNManager $ = new SNManager(app());
        List<ContactModel> rows = new ArrayList<ContactModel>();
        // Each pair is a name and its sort letter; the two "#" rows are listed in order so the
        // test shows that order is kept.
        for (String[] row : new String[][]{{"1 Ann", "#"}, {"2 Ben", "#"}, {"Bo Wang", "B"}}) {
            ContactModel contact = new ContactModel($);
            contact.setName(row[0]);
            contact.setSortLetters(row[1]);
            rows.add(contact);
        }
        // Collections.sort is stable, so the "#" rows keep their input order as long as the
        // comparator ranks them equal.
        Collections.sort(rows, new PinyinComparator());
        List<String> names = new ArrayList<String>();
        for (ContactModel row : rows) {
            names.add(row.getName());
        }
        assertEquals(Arrays.asList("Bo Wang", "1 Ann", "2 Ben"), names);
    }

    /** A Chinese name is found by the start of its pinyin and filed under that letter. */
    @Test
    public void aChineseNameIsFoundByItsPinyin() {
        SNManager other = new SNManager(app());
        // A second manager renames the other user, which changes what the first parent's contacts
        // show.
        assertTrue(await(l -> UserModel.instance(other).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance(other).reqPostUserInfo("王博", "", l)).isSuccess());
        // The finally block restores the Latin name even when an assertion fails, so other tests
        // still find the usual rows.
        try {
            ListView list = contacts();
            ((EditText) contacts.findViewById(R.id.filter_edit)).setText("wangb");
            settle(200);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("王博", name(list, 0));
            // The sort letter is W, the first letter of the pinyin matched by "wangb".
            assertEquals("W", ((ContactModel) list.getAdapter().getItem(0)).getSortLetters());
        } finally {
            assertTrue(await(l -> UserModel.instance(other).logon("1", "86-13800000000", "secret2", l)).isSuccess());
            assertTrue(await(l -> UserModel.instance(other).reqPostUserInfo("Bo", "Wang", l)).isSuccess());
        }
    }

    /** Signs up a parent who joins Lily's family and returns the channel and user id the backend gives them. */
    private static MessageTokenModel joinLily(String email, String firstName, String lastName) {
        // Every call creates a new account, so each email must be unused on the backend. The
        // calling test removes both members again in finally.
        SNManager $ = new SNManager(app());
        assertTrue(await(l -> ParentModel.instance($).signUpParent("0", email, "", "secret", firstName, lastName, l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).logon("0", email, "secret", l)).isSuccess());
        assertTrue(await(l -> ParentModel.instance($).addChildToParent("s1", "", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).reqMessageToken(l)).isSuccess());
        return MessageTokenModel.instance($).getCurrentMessageTokenModel();
    }

    /** The rows are sorted and filtered apart from the server's order; each opens its own member's chat. */
    @Test
    public void eachFamilyMemberOpensTheirOwnChat() throws Exception {
        // One member has a Chinese first name and one a Latin name, to show that rows are ordered
        // and matched to channels independently of the server's order.
        MessageTokenModel wei = joinLily("wei@example.com", "伟", "张"), ada = joinLily("ada@example.com", "Ada", "Lin");
        try {
            ListView list = contacts();
            // Positions 0 and 1 are the service and classes rows, so family members start at 2.
            assertEquals("Ada Lin", name(list, 2));
            // Each started intent must carry the tapped member's channel as send_id; a row mixed
            // up with the server's order would open the wrong chat.
            assertEquals(ada.getChannel_id(), tap(list, 2, contacts).getStringExtra("send_id"));
            assertEquals("伟 张", name(list, 4));
            assertEquals(wei.getChannel_id(), tap(list, 4, contacts).getStringExtra("send_id"));

            // A pull shows the family as the server has it now.
            assertTrue(await(l -> UserModel.instance(contacts.$).reqRemoveFamilyMember("pa1", wei.getUser_id(), l)).isSuccess());
            // The member was removed on the server behind the screen's back, and the pull must
            // drop their row.
            contacts.pullRefreshManager.refresh();
            // Four rows remain: the service and classes rows, plus the two family members still in
            // the family.
            waitFor("the family without Wei", () -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
            assertEquals("Bo Wang", name(list, 3));
            assertEquals(ada.getChannel_id(), tap(list, 2, contacts).getStringExtra("send_id"));

            ((EditText) contacts.findViewById(R.id.filter_edit)).setText("lin");
            settle(200);
            // With the filter "lin" one row is left at position 0, and it must still map to the
            // right channel.
            Intent next = tap(list, 0, contacts);
            assertEquals(ada.getChannel_id(), next.getStringExtra("send_id"));
            ChatRoomActivity chat = launch(ChatRoomActivity.class, next);
            ((EditText) chat.findViewById(R.id.replyInput)).setText("Hello Ada");
            chat.findViewById(R.id.sendButton).performClick();
            // The dialog id is this user's channel, an underscore and the other member's channel,
            // the form the chat posts to.
            String dialogId = MessageTokenModel.instance(chat.$).getCurrentMessageTokenModel().getChannel_id() + "_" + ada.getChannel_id();
            // Polls the server's history until the sent text appears in that dialog.
            waitFor("the text in Ada's dialog", () -> {
                Object dialog = await(l -> UserModel.instance(chat.$).reqDialogHistory(dialogId, l)).getResult();
                return dialog.toString().contains("Hello Ada");
            });
        } finally {
            SNManager $ = logOn();
            await(l -> UserModel.instance($).reqRemoveFamilyMember("pa1", wei.getUser_id(), l)); // gone already once the test has run
            // This removal must succeed, since nothing earlier in the test removed this member.
            assertTrue(await(l -> UserModel.instance($).reqRemoveFamilyMember("pa1", ada.getUser_id(), l)).isSuccess());
        }
    }

    @Test
    public void classesListTheirTeachersAndATeacherOpensAChat() {
        // Row 1 is the classes row, by the order the first test asserts.
        Intent next = tap(contacts(), 1, contacts);
        assertEquals(MessageClassActivity.class.getName(), next.getComponent().getClassName());
        MessageClassActivity classes = launch(MessageClassActivity.class, next);
        ListView list = classes.findViewById(R.id.itemClasses);
        waitFor("the classes", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Rabbits", ((TextView) row.findViewById(R.id.className)).getText().toString());
        assertEquals("Sunny Hill Kindergarten", ((TextView) row.findViewById(R.id.siteName)).getText().toString());
        // Each class row holds one child view per teacher in childsLayout, and the first one is
        // taken here.
        View teacher = ((LinearLayout) row.findViewById(R.id.childsLayout)).getChildAt(0);
        assertEquals("Mary Lee", ((TextView) teacher.findViewById(R.id.childName)).getText().toString());

        teacher.performClick();
        Intent chat = nextStarted(classes);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The teacher row passes send_id and nav_title but no dialog id, the same extras
        // ChatRoomActivityTest opens its chat with.
        assertEquals("user-t1", chat.getStringExtra("send_id"));
        assertEquals("Mary Lee", chat.getStringExtra("nav_title"));
    }

    @Test
    public void aServiceAccountsChatShowsItsDescription() {
        // Row 0 is the service row, which opens the list of service accounts.
        Intent next = tap(contacts(), 0, contacts);
        assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
        ServiceActivity services = launch(ServiceActivity.class, next);
        ListView list = services.findViewById(R.id.itemService);
        waitFor("the services", () -> list.getChildCount() == 1);
        assertEquals("Sunny Hill News", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());

        Intent chatIntent = tap(list, 0, services);
        ChatRoomActivity chat = launch(ChatRoomActivity.class, chatIntent);
        assertEquals("Sunny Hill News", ((TextView) chat.findViewById(R.id.navTitle)).getText().toString());
        // The contact button is visible in a service account's chat and opens the channel
        // description.
        View about = chat.findViewById(R.id.btn_contact);
        assertEquals(View.VISIBLE, about.getVisibility());
        about.performClick();
        ChannelDescriptionActivity description = launch(ChannelDescriptionActivity.class, nextStarted(chat));
        assertEquals("Sunny Hill News", ((TextView) description.findViewById(R.id.serviceName)).getText().toString());
    }
}
