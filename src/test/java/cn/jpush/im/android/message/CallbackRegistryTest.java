/*
 * Tests CallbackRegistry, a static lookup of the callbacks for messages in flight. Entries are
 * keyed by message id and grouped under an action, a target and a number. Two messages for one
 * target and one for another are registered. Unregistering the first group must remove its message
 * ids too, while the other target's entry stays.
 */
package cn.jpush.im.android.message;

import com.dorderia.familyapp.AppTestBase;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The callbacks of a message in flight, found by its id or by the conversation it belongs to.
 */
public class CallbackRegistryTest extends AppTestBase {

    /**
     * Each call returns a new no-op callback, so identity checks can tell first, second and other
     * apart.
     */
    static BasicCallback done() {
        return new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        };
    }

    @Test
    public void callbacksAreFoundByMessageAndConversationUntilUnregistered() {
        ProgressUpdateCallback progress = new ProgressUpdateCallback() {
            @Override
            public void onProgressUpdate(double percent) {
            }
        };
        BasicCallback first = done();
        BasicCallback second = done();
        BasicCallback other = done();
        // From the getters below, the arguments are action, target, number, message id, update
        // callback, extra update callback and basic callback.
        CallbackRegistry.register("send", "bob", 0, 101, progress, null, first);
        // A later registration of the same message keeps the callbacks it does not give.
        CallbackRegistry.register("send", "bob", 0, 101, null, progress, null);
        // Message 102 joins the same group as 101 with only a basic callback.
        CallbackRegistry.register("send", "bob", 0, 102, null, null, second);
        CallbackRegistry.register("send", "carl", 0, 103, null, null, other);

        assertSame(progress, CallbackRegistry.getUpdateCallback(101));
        assertSame(progress, CallbackRegistry.getExtraUpdateCallback(101));
        assertSame(first, CallbackRegistry.getBasicCallback(101));
        // Compared as sets because the registry's order of return is not part of the rule.
        assertEquals(new HashSet<>(Arrays.asList(first, second)),
                new HashSet<>(CallbackRegistry.getBasicCallbacks("send", "bob", 0)));
        // Only message 101 carries an update callback, so the group's list holds one.
        assertEquals(1, CallbackRegistry.getUpdateCallbacks("send", "bob", 0).size());

        // Unregistering by group also clears the per-message entries 101 and 102.
        CallbackRegistry.unregister("send", "bob", 0);
        assertNull(CallbackRegistry.getBasicCallbacks("send", "bob", 0));
        // Message 102 belonged to the unregistered group, so its own lookup now fails as well.
        assertNull(CallbackRegistry.getBasicCallback(102));
        assertSame(other, CallbackRegistry.getBasicCallback(103));
    }
}
