/*
 * Exercises the in-memory cache of the UserInfoManager singleton. A UserEntity is put in through
 * the private cacheUser method by reflection. Lookups and every setter are then checked against
 * that same object, and flushCache must empty the cache. The cache is flushed first because the
 * singleton outlives each test.
 */
package cn.jpush.im.android.conversation2;

import com.dorderia.familyapp.AppTestBase;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The in-memory user cache answers lookups and takes every change, in step with the database,
 * without a database round trip. Nobody is logged in to the IM here, so the database side stays
 * idle; the cache is filled through the manager's own cacheUser, as a database read would.
 */
public class UserInfoManagerTest extends AppTestBase {

    @Test
    public void cachedUserIsReturnedAndTakesChangesUntilFlushed() throws Exception {
        JMessageClient.logout();
        UserInfoManager manager = UserInfoManager.getInstance();
        // Drops users cached by an earlier test in the same process.
        manager.flushCache();
        UserEntity bob = new UserEntity(7001L, "bob", "key1");
        bob.setNickname("Bob");
        // cacheUser is private, so it is reached by reflection and made accessible.
        Method cacheUser = UserInfoManager.class.getDeclaredMethod("cacheUser", UserEntity.class);
        cacheUser.setAccessible(true);
        cacheUser.invoke(manager, bob);

        assertSame(bob, manager.getUser(7001L));
        // Only cached ids come back; 7002 and 7003 are left out rather than returned as nulls.
        assertEquals(Collections.singletonList(bob), manager.getUsers(Arrays.asList(7001L, 7002L, 7003L)));

        manager.setNickname(7001L, "Bobby");
        assertEquals("Bobby", bob.getNickname());
        UserEntity newer = new UserEntity(7001L, "bob", "key1");
        newer.setNickname("Robert");
        newer.setSignature("Dad of Max");
        newer.setBirthday("1985-04-02");
        // updateUser merges into the cached instance instead of replacing it, so bob keeps its
        // identity and takes the newer fields.
        manager.updateUser(newer);
        assertSame(bob, manager.getUser(7001L));
        assertEquals("Robert", bob.getNickname());
        assertEquals("Dad of Max", bob.getSignature());
        // A change of some fields leaves the others as they are.
        manager.updateUserInfo(7001L, Collections.<String, Object>singletonMap(UserInfo.Field.nickname.toString(), "Rob"));
        manager.setAlias(7001L, "Grandpa");
        assertEquals("Rob", bob.getNickname());
        assertEquals("Dad of Max", bob.getSignature());
        assertEquals("1985-04-02", bob.getBirthdayString());
        assertEquals("Grandpa", bob.getAlias());

        // After the flush a lookup finds nothing, because no database is open to refill the cache.
        manager.flushCache();
        assertNull(manager.getUser(7001L));
    }
}
