/*
 * Checks ConversationStore.buildConversationId. The same user and app key always give the same id,
 * and changing either one gives a different id. A pair whose hash is negative still yields an id
 * of digits only, which can name a message table.
 */
package cn.jpush.im.android.conversation2;

import com.dorderia.familyapp.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The id of a single conversation, which names its message table: the same for the same user and
 * app key, and a plain non-negative number.
 */
public class ConversationStoreTest extends AppTestBase {

    @Test
    public void conversationIdIsStablePerUserAndAppKey() {
        // The id is built from the pair (user, app key); the assertions below change one half at a
        // time.
        String id = ConversationStore.buildConversationId("bob", "key1");
        assertEquals(id, ConversationStore.buildConversationId("bob", "key1"));
        assertNotEquals(id, ConversationStore.buildConversationId("bob", "key2"));
        assertNotEquals(id, ConversationStore.buildConversationId("carl", "key1"));
        // "im_us_u2" with the app key hashes to a negative number; the id stays digits only.
        assertEquals("1918078179", ConversationStore.buildConversationId("im_us_u2", "YOUR_JPUSH_APP_KEY"));
    }
}
