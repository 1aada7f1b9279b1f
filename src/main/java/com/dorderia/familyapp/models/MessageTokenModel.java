/*
 * Holds the message channel and user id of the signed-in user, and all instances read one static
 * copy. getCurrentMessageTokenModel loads that copy from app props on first use, and
 * UserModel.reqMessageToken replaces it. UserModel's saveSession and clearSession null it and also
 * remove it from app props, since doing only one of these would let the old token come back.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.sn.main.SNManager;

/**
 * The message service's identity of the signed-in user: the user's own channel and message user
 * id. UserModel.reqMessageToken sets it; like MeInfoModel, all instances share one static copy,
 * loaded from app props on first use.
 */
public class MessageTokenModel extends BaseModel {

    static MessageTokenModel currentMessageTokenModel;

    transient IAppPropManager appPropManager;

    String channel_id;
    String user_id;

    public MessageTokenModel(SNManager $) {
        super($);
        appPropManager = ManagerFactory.instance($).createAppPropManager();
    }

    public static MessageTokenModel instance(SNManager $) {
        return new MessageTokenModel($);
    }

    /**
     * Null until a token was requested.
     */
    public MessageTokenModel getCurrentMessageTokenModel() {
        // If app props hold nothing, the copy stays null and the next call asks app props again. A
        // restored instance has a null appPropManager, so call this on an instance built through
        // instance.
        if (currentMessageTokenModel == null) {
            currentMessageTokenModel = appPropManager.getCurrentMessageTokenModel();
        }
        return currentMessageTokenModel;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
