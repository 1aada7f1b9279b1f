/*
 * Builds the four app managers, each a fresh object bound to the SNManager given to instance.
 * Nothing is cached: every instance call returns a new factory and every create call returns a new
 * manager, so two managers never share state held in the objects themselves.
 */
package com.dorderia.familyapp.managers;

import com.dorderia.familyapp.managers.app.impls.AppManager;
import com.dorderia.familyapp.managers.app.impls.AppPropManager;
import com.dorderia.familyapp.managers.app.impls.IntentManager;
import com.dorderia.familyapp.managers.app.impls.JavaScriptManager;
import com.dorderia.familyapp.managers.app.interfaces.IAppManager;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.app.interfaces.IIntentManager;
import com.dorderia.familyapp.managers.app.interfaces.IJavaScriptManager;
import com.sn.main.SNManager;

/**
 * Creates the app managers, each bound to the given SN manager. It holds no other state, so
 * models may create one in their field initializers.
 */
public class ManagerFactory {

    SNManager $;

    /**
     * Package-private, so code outside this package has to go through instance.
     */
    ManagerFactory(SNManager $) {
        this.$ = $;
    }

    public static ManagerFactory instance(SNManager $) {
        return new ManagerFactory($);
    }

    public IAppPropManager createAppPropManager() {
        return new AppPropManager($);
    }

    public IAppManager createAppManager() {
        return new AppManager($);
    }

    public IIntentManager createIntentManager() {
        return new IntentManager($);
    }

    public IJavaScriptManager createJavaScriptManager() {
        return new JavaScriptManager($);
    }
}
