/*
 * Checks that the prop manager keeps the current cache and user in storage that outlives the
 * manager object. A value set through one manager is read by a fresh manager built on a fresh
 * SNManager. Removal is seen the same way, including through UserModel.isLogin.
 */
package com.dorderia.familyapp.managers.app.impls;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The current cache and user, stored through the factory's prop manager, are read back by
 * managers created later (as after a restart) and the user is removed at logout.
 */
public class AppPropManagerTest extends AppTestBase {

    /**
     * Builds a new SNManager and a new manager on each call, so a read cannot come from the
     * writing manager's fields.
     */
    static IAppPropManager later() {
        return ManagerFactory.instance(new SNManager(app())).createAppPropManager();
    }

    @Test
    public void currentCacheAndUserAreKeptAcrossManagers() {
        SNManager $ = new SNManager(app());
        IAppPropManager props = ManagerFactory.instance($).createAppPropManager();
        Cache cache = new Cache($);
        cache.setLanguage("zh-Hans");
        cache.setIsCN(true);
        props.setCurrentCache(cache);
        Cache read = later().getCurrentCache();
        assertEquals("zh-Hans", read.getlanguage());
        assertTrue(read.getIsCN());

        // Before logOn no user has been stored, so the read starts from null.
        assertNull(props.getCurrentUser());
        logOn();
        UserModel user = later().getCurrentUser();
        assertEquals("u1", user.getUserId());
        assertFalse(user.getAccessCode().isEmpty());
        assertTrue(UserModel.instance(new SNManager(app())).isLogin());

        // Removal is called twice to show that a second removal, with no user stored, does not
        // throw.
        props.removeCurrentUser();
        props.removeCurrentUser();
        assertNull(later().getCurrentUser());
        assertFalse(UserModel.instance($).isLogin());
    }
}
