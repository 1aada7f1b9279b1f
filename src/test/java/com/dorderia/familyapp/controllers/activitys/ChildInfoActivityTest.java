/*
 * Logs on either as the child's parent or as another follower. It loads the managed children list
 * to find the ChildInfo, then launches ChildInfoActivity with it. follow clicks a row, checks
 * which screen the started intent names, and launches that screen while the profile stays open
 * behind it. Each change is then checked where it matters: on the profile once the sub-screen
 * finishes, and by reading the server again.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.FamilyList;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;
import com.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A child's profile and the screens it opens: nickname, classes and family; and leaving a child
 * shared with me.
 */
public class ChildInfoActivityTest extends AppTestBase {

    /**
     * Set by each test before open, which fetches both the user's info and the child with it.
     */
    private SNManager $;
    private ChildInfoActivity profile;

    /** The signed-in user's child with this family or school id, as the children list hands it on. */
    static ChildInfo child(SNManager $, String id) {
        // Reloads the list from the server on every call, so it also shows whether a change was
        // saved. It returns null when no child has the id, which the leaving test relies on.
        @SuppressWarnings("unchecked")
        List<ChildInfo> children = (List<ChildInfo>) await(l -> ChildInfo.instance($).reqManageChildList(l)).getResult();
        for (ChildInfo c : children) {
            // Either id matches, so callers can pass whichever one they hold; the first match in
            // list order wins.
            if (c.getRequestId().equals(id) || c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    static Intent with(String key, ChildInfo child) {
        return new Intent(app(), ChildInfoActivity.class).putExtra(key, child);
    }

    private void open(String id) {
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        profile = launch(ChildInfoActivity.class, with("child_info", child($, id)));
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the view starts. */
    private <T extends Activity> T follow(int view, Class<T> cls) {
        // The started intent must name cls before it is launched, so a click that opens a
        // different screen fails here instead of later.
        profile.findViewById(view).performClick();
        Intent next = nextStarted(profile);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    private static void confirm() {
        // Accepts whichever alert was shown last, so call it right after the action that opens the
        // alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsMyChildAndLeavingAClassLowersTheClassCount() {
        $ = logOn();
        open("pa1");
        assertEquals("Lily Wang", text(R.id.user_name));
        assertEquals(profile.getString(R.string.me_girl), text(R.id.user_gender));
        assertEquals("Lili", text(R.id.nick_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.remove_btn).getVisibility());
        // The counts fill in after the screen opens, so both are polled together instead of read
        // at once.
        waitFor("the counts", () -> text(R.id.family_count).equals("2") && text(R.id.class_count).equals("1"));

        ClassActivity classes = follow(R.id.class_layout, ClassActivity.class);
        ListView list = classes.findViewById(R.id.itemClass);
        waitFor("the classes", () -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("Rabbits", ((TextView) row.findViewById(R.id.className)).getText().toString());
        assertEquals("Sunny Hill Kindergarten", ((TextView) row.findViewById(R.id.siteName)).getText().toString());
        row.findViewById(R.id.delete_button).performClick();
        confirm();
        // Leaving the class closes the class list, and the profile still open behind it must then
        // show the lower count.
        waitFor("the class left", classes::isFinishing);
        waitFor("the class count", () -> text(R.id.class_count).equals("0"));
    }

    @Test
    public void nicknameIsSavedAndShown() {
        $ = logOn();
        open("pa1");
        NickActivity nick = follow(R.id.nick_layout, NickActivity.class);
        EditText field = nick.findViewById(R.id.info_nickname);
        assertEquals("Lili", field.getText().toString());
        // The nickname ends in a surrogate-pair emoji, so the round trip covers characters outside
        // the basic plane. The server's copy is compared only after
        // CommonUtil.unicodeEmojiToString.
        field.setText("Lulu \uD83D\uDC30");
        nick.findViewById(R.id.saveBtn).performClick();
        waitFor("the nickname saved", nick::isFinishing);
        waitFor("the nickname shown", () -> text(R.id.nick_name).equals("Lulu \uD83D\uDC30"));
        assertEquals("Lulu \uD83D\uDC30", CommonUtil.unicodeEmojiToString(child($, "pa1").getNickName()));
    }

    @Test
    public void archivingAFamilyMemberTurnsItOff() throws Exception {
        $ = logOn();
        open("pa1");
        FamilyActivity family = follow(R.id.family_layout, FamilyActivity.class);
        ListView list = family.findViewById(R.id.itemFamily);
        waitFor("the family", () -> list.getAdapter().getCount() == 2);
        View bo = row(list, 1);
        assertEquals("Bo Wang", ((TextView) bo.findViewById(R.id.family_name)).getText().toString());
        assertEquals("BW", ((TextView) bo.findViewById(R.id.headName)).getText().toString());
        // The switch sends its change with no confirmation, so the server's list is polled until
        // the member's disable flag turns true.
        bo.findViewById(R.id.switch_archive).performClick();
        final JSONObject[] member = new JSONObject[1];
        waitFor("the server's archive mark", () -> {
            @SuppressWarnings("unchecked")
            List<FamilyList> lists = (List<FamilyList>) await(l -> ChildInfo.instance($).reqChildFamiliesList("pa1", l)).getResult();
            // The clicked row is index 1 on screen and also the second follower in the first
            // family list on the server.
            member[0] = lists.get(0).getFollowList().getJSONObject(1);
            return member[0].getBoolean("disable");
        });
        // Checks that the mark landed on the clicked member and not on another follower.
        assertEquals("u2", member[0].getString("userId"));
    }

    @Test
    public void stopFollowingAChildSharedWithMe() {
        // Bo follows Nora, Carl's child.
        $ = new SNManager(app());
        // Signs in as the other user, who follows this child but does not manage it.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        open("pa2");
        // For a followed child the family and class rows and the edit button are hidden, and the
        // remove button is offered instead.
        assertEquals(View.GONE, profile.findViewById(R.id.family_class_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.editBtn).getVisibility());
        profile.findViewById(R.id.remove_btn).performClick();
        confirm();
        waitFor("the screen closed", profile::isFinishing);
        // child returns null once the child has left this user's list on the server.
        assertEquals(null, child($, "pa2"));
    }
}
