/*
 * Declares get and set access to app-wide stored state: cached settings, the current user, profile
 * info, message token, child list and class configuration. The user, profile info and token also
 * have remove methods; the child list and class configuration do not. In these files, Cache and
 * ChildInfo call getCurrentCache and getChildInfoList to fill their static copies while those are
 * null, and ChildInfo.reqChildList writes through setChildInfoList.
 */
package com.dorderia.familyapp.managers.app.interfaces;

import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.ClassConfigList;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;

import java.util.List;

public interface IAppPropManager {

    Cache getCurrentCache();
    void setCurrentCache(Cache cache);

    UserModel getCurrentUser();
    void setCurrentUser(UserModel user);
    void removeCurrentUser();

    MeInfoModel getCurrentMeInfo();
    void setCurrentMeInfo(MeInfoModel meInfo);
    void removeCurrentMeInfo();

    MessageTokenModel getCurrentMessageTokenModel();
    void setCurrentMessageTokenModel(MessageTokenModel messageTokenModel);
    void removeCurrentMessageTokenModel();
    List<ChildInfo> getChildInfoList();

    void setChildInfoList(List<ChildInfo> childInfoList);

    ClassConfigList getCurrentClassConfigList();
    void setCurrentClassConfigList(ClassConfigList classConfigList);

}
