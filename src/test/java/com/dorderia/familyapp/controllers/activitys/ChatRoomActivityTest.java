/*
 * Logs on and fetches a message token, then launches ChatRoomActivity with the extras a teacher
 * row passes. It waits until the history is both in the adapter and laid out as rows. Each test
 * then sends a text or a picked photo and checks the new last row. The photo test also reads the
 * dialog back from the server. The fields are shared between open, lastRow and lastOnServer, so
 * open must run first in every test.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat room with a class teacher (user-t1): the dialog history, a sent text and a sent photo.
 */
public class ChatRoomActivityTest extends AppTestBase {

    /**
     * Set by open; lastOnServer uses it to query the server as the same signed-in user.
     */
    private SNManager $;
    private ChatRoomActivity chat;
    private ListView list;

    /** Opens the chat as a class's teacher row does (send_id and nav_title, no dialog_id). */
    private void open() {
        $ = logOn();
        // lastOnServer needs this user's channel id, which it reads from the token stored here.
        assertTrue(await(l -> UserModel.instance($).reqMessageToken(l)).isSuccess());
        useCache("en", false);
        Intent intent = new Intent(app(), ChatRoomActivity.class).putExtra("send_id", "user-t1").putExtra("nav_title", "Mary Lee");
        chat = launch(ChatRoomActivity.class, intent);
        list = chat.findViewById(R.id.itemChat);
        // The child count is checked along with the adapter count, because the tests read rows
        // through getChildAt and need them drawn.
        waitFor("the history", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
    }

    private View lastRow() {
        // Assumes every row is laid out, so the last child is the last message; the waits compare
        // child and adapter counts for this reason.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private JSONObject lastOnServer() throws Exception {
        String mine = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
        // The dialog id is this user's channel id, an underscore and the other side's id; a
        // channel "c9" gives "c9_user-t1".
        JSONArray dialog = (JSONArray) await(l -> UserModel.instance($).reqDialogHistory(mine + "_user-t1", l)).getResult();
        return dialog.getJSONObject(dialog.length() - 1);
    }

    @After
    public void noPickedFiles() {
        // The property tells the picker which files to hand back, so it is cleared after every
        // test to keep a path from reaching the next one.
        System.clearProperty(PictureSelectorActivity.FILES_PROPERTY);
    }

    @Test
    public void sentTextShowsAndIsInTheHistoryAfterARefresh() throws Exception {
        open();
        assertEquals("Mary Lee", ((TextView) chat.findViewById(R.id.navTitle)).getText().toString());
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.othersFeed).getVisibility());
        assertEquals("Lily had a great day today.", ((TextView) first.findViewById(R.id.othersMessage)).getText().toString());

        int before = list.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.replyInput)).setText("See you at pick-up");
        chat.findViewById(R.id.sendButton).performClick();
        // One more row in both counts means exactly the sent message was added.
        waitFor("the sent row", () -> list.getAdapter().getCount() == before + 1 && list.getChildCount() == before + 1);
        assertEquals("See you at pick-up", ((TextView) lastRow().findViewById(R.id.myMessage)).getText().toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.replyInput)).getText().toString());

        // A pull reloads the history, so finding the same count and last row afterwards shows the
        // message was stored, not only added on screen.
        chat.pullRefreshManager.refresh();
        // A fixed wait is used because the count is expected to stay the same, so there is no
        // change to poll for.
        settle(500);
        assertEquals(before + 1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.myFeed).getVisibility());
        assertEquals("See you at pick-up", ((TextView) lastRow().findViewById(R.id.myMessage)).getText().toString());
    }

    @Test
    public void aPickedPhotoIsSentAndShown() throws Exception {
        open();
        File photo = new File(app().getCacheDir(), "swing.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small real PNG is written so the picker has an actual image file to return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(PictureSelectorActivity.FILES_PROPERTY, photo.getAbsolutePath());

        int before = list.getAdapter().getCount();
        chat.findViewById(R.id.btn_album).performClick();
        // The album button starts the picker for a result. The test builds that picker itself and
        // passes its result code and intent back to the chat, as the system would.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(188, request.requestCode);
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).create().get();
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("the photo row", () -> list.getAdapter().getCount() == before + 1 && list.getChildCount() == before + 1);
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.myImage).getVisibility());
        JSONObject sent = lastOnServer();
        assertEquals("image", sent.getString("message_type"));
        // The URL is passed as the assertion message, so a failure prints the value that lacked
        // the path.
        assertTrue(sent.getString("fileUrl"), sent.getString("fileUrl").contains("/files/messages/"));
    }
}
