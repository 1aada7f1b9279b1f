package com.dorderia.familyapp.models;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The requests of UserModel (and the models beside it) as the screens make them, against the
 * stand-in backend.
 */
public class UserModelTest extends AppTestBase {

    static void ok(AsyncManagerResult result) {
        assertTrue(result.getMessage(), result.isSuccess());
    }

    static String text(JSONArray messages) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            all.append(messages.getJSONObject(i).optString("text")).append('|');
        }
        return all.toString();
    }

    @Test
    public void logOnStoresTheSessionAndAWrongPasswordIsRefused() {
        SNManager $ = logOn();
        assertTrue(UserModel.instance($).isLogin());
        assertEquals("u1", UserModel.instance($).getCurrentUser().getUserId());

        AsyncManagerResult wrong = await(l -> UserModel.instance($).logon("1", "86-13800000000", "nope", l));
        assertFalse(wrong.isSuccess());
        // LoginActivity maps exactly this text to its localized message.
        assertEquals("Invalid user name or password", wrong.getMessage());
        assertEquals("u1", UserModel.instance($).getCurrentUser().getUserId());
    }

    @Test
    public void meInfoReadsBackTheEditedNameAndAWrongOldPasswordIsTold() {
        SNManager $ = logOn();
        ok(await(l -> UserModel.instance($).reqPostUserInfo("Annie", "Wong", l)));
        MeInfoModel me = (MeInfoModel) await(l -> UserModel.instance($).reqMeInfoAgain(l)).getResult();
        assertEquals("Annie", me.getFirstName());
        assertEquals("Annie", MeInfoModel.instance($).getCurrentMeInfo().getFirstName());
        assertEquals("c1", MeInfoModel.instance($).getCurrentMeInfo().getCustomerId());

        AsyncManagerResult change = await(l -> UserModel.instance($).reqChangePasswordPassword("wrong", "new1", l));
        assertEquals("The old password is not correct. ", change.getMessage());
    }

    @Test
    public void childInfoReadsBackTheNickname() {
        SNManager $ = logOn();
        ok(await(l -> UserModel.instance($).reqPostChildNickName("pa1", "Lulu", l)));
        Child child = (Child) await(l -> UserModel.instance($).reqUserInfo("pa1", l)).getResult();
        assertEquals("Lulu", child.getNickName());
        assertEquals(2, child.getFollows().intValue());
        assertEquals(1, child.getClasses().intValue());
    }

    /**
     * A comment on a moment shows in its detail and reaches the other parent of the child as an
     * unread notification, which reading clears.
     */
    @Test
    public void commentShowsInTheMomentAndNotifiesTheOtherParent() throws Exception {
        SNManager $ = logOn();
        ok(await(l -> UserModel.instance($).sendReplyComment("m1", "", "Lovely!", "", l)));
        @SuppressWarnings("unchecked")
        List<Comment> comments = (List<Comment>) await(l -> Moment.instance($).reqMomentCommentDetail("m1", l)).getResult();
        assertEquals("Lovely!", comments.get(comments.size() - 1).getComment());

        ok(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)));
        AsyncManagerResult count = await(l -> UserModel.instance($).reqMsgCount(l));
        assertEquals("1", count.getMessage());
        NotificationList list = (NotificationList) await(l -> NotificationList.instance($).loadMsgList(0, l)).getResult();
        String id = list.getNotificationList().getJSONObject(0).getString("notificationId");
        ok(await(l -> UserModel.instance($).readNotification(id, l)));
        assertEquals("0", await(l -> UserModel.instance($).reqMsgCount(l)).getMessage());
    }

    @Test
    public void sentTextIsInTheDialogHistory() throws Exception {
        SNManager $ = logOn();
        ok(await(l -> UserModel.instance($).reqMessageToken(l)));
        String mine = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
        ok(await(l -> UserModel.instance($).reqSendTextMessage("user-t1", "See you at pick-up", l)));
        JSONArray dialog = (JSONArray) await(l -> UserModel.instance($).reqDialogHistory(mine + "_user-t1", l)).getResult();
        assertTrue(text(dialog), text(dialog).contains("Lily had a great day today.|See you at pick-up|"));
    }

    @Test
    public void contactsHoldTheFamilyAndTheClassTeachers() throws Exception {
        SNManager $ = logOn();
        ok(await(l -> UserModel.instance($).reqMessageToken(l)));
        MessageTokenModel token = MessageTokenModel.instance($).getCurrentMessageTokenModel();
        JSONObject contacts = (JSONObject) await(l -> UserModel.instance($).reqContactToken(token.getChannel_id(),
                token.getUser_id(), l)).getResult();
        assertEquals("u2", contacts.getJSONArray("family").getJSONObject(0).getString("user_id"));
        JSONObject rabbits = contacts.getJSONArray("classes").getJSONObject(0);
        assertEquals("Rabbits", rabbits.getString("ClassName"));
        assertEquals("user-t1", rabbits.getJSONArray("Teachers").getJSONObject(0).getString("channel_id"));
    }
}
