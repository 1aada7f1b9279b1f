/*
 * Stores and reads the session's current user, child list, class config, cache, me-info and
 * message token as SNManager props, with one fixed key per value. Each setter and getter pair must
 * use the same key string. Each remove method deletes its key only when it is present. Every key
 * here is built with bindUser false, so each value sits under its plain name and not under a key
 * suffixed with the user's access code.
 */
package com.dorderia.familyapp.managers.app.impls;

import com.dorderia.familyapp.managers.BaseManager;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.ClassConfigList;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import java.util.List;

public class AppPropManager extends BaseManager implements IAppPropManager {

    public AppPropManager(SNManager _$) {
        super(_$);
    }

    @Override
    public void removeCurrentUser() {
        // Removal checks propExist first, so clearing a value that is absent does nothing.
        String key = getKey("APP_PROP_CURRENT_USER", false);
        if ($.propExist(key)) {
            $.removeProp(key);
        }
    }

    @Override
    public void removeCurrentMeInfo() {
        String key = getKey("APP_PROP_CURRENT_MEINFO", false);
        if ($.propExist(key)) {
            $.removeProp(key);
        }
    }

    @Override
    public void removeCurrentMessageTokenModel() {
        String key = getKey("APP_PROP_CURRENT_MESSAGE_TOKEN", false);
        if ($.propExist(key)) {
            $.removeProp(key);
        }
    }

    @Override
    public void setCurrentUser(UserModel user) {
        $.prop(getKey("APP_PROP_CURRENT_USER", false), user);
    }

    @Override
    public UserModel getCurrentUser() {
        // This key must stay unbound: getKey with bindUser true calls getCurrentUser, so binding
        // it here would recurse without end.
        return $.prop(UserModel.class, getKey("APP_PROP_CURRENT_USER", false));
    }

    @Override
    public void setChildInfoList(List<ChildInfo> childInfoList) {
        $.prop(getKey("APP_PROP_CHILD_INFO", false), childInfoList);
    }

    @Override
    public List<ChildInfo> getChildInfoList() {
        return $.prop(List.class, getKey("APP_PROP_CHILD_INFO", false));
    }

    @Override
    public void setCurrentClassConfigList(ClassConfigList classConfigList) {
        $.prop(getKey("APP_PROP_CURRENT_CLASS_CONFIG", false), classConfigList);
    }

    @Override
    public ClassConfigList getCurrentClassConfigList() {
        return $.prop(ClassConfigList.class, getKey("APP_PROP_CURRENT_CLASS_CONFIG", false));
    }

    @Override
    public void setCurrentCache(Cache cache) {
        $.prop(getKey("APP_PROP_CURRENT_CACHE", false), cache);
    }

    @Override
    public Cache getCurrentCache() {
        return $.prop(Cache.class, getKey("APP_PROP_CURRENT_CACHE", false));
    }

    @Override
    public void setCurrentMeInfo(MeInfoModel meInfo) {
        $.prop(getKey("APP_PROP_CURRENT_MEINFO", false), meInfo);
    }

    @Override
    public MessageTokenModel getCurrentMessageTokenModel() {
        return $.prop(MessageTokenModel.class, getKey("APP_PROP_CURRENT_MESSAGE_TOKEN", false));
    }

    @Override
    public void setCurrentMessageTokenModel(MessageTokenModel messageTokenModel) {
        $.prop(getKey("APP_PROP_CURRENT_MESSAGE_TOKEN", false), messageTokenModel);
    }


    @Override
    public MeInfoModel getCurrentMeInfo() {
        return $.prop(MeInfoModel.class, getKey("APP_PROP_CURRENT_MEINFO", false));
    }

    /**
     * With bindUser true and a user present, the access code is appended after an underscore, so
     * APP_PROP_CHILD_INFO with code A7 becomes APP_PROP_CHILD_INFO_A7. With no user, or with
     * bindUser false, the key is returned unchanged.
     */
    private String getKey(String key, boolean bindUser) {
        if (bindUser) {
            UserModel user = getCurrentUser();
            if (user != null) {
                key += "_" + user.getAccessCode();
            }
        }
        return key;
    }

    /**
     * The one-argument form binds the key to the current user.
     */
    private String getKey(String key) {
        return getKey(key, true);
    }
}
