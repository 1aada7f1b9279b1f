/*
 * Shows the child's nickname decoded for editing and, on save, posts it encoded again with
 * reqPostChildNickName under the child's request id. The local ChildInfo is changed only after the
 * server accepts the new name, so a failure leaves it as it was and keeps the screen open for
 * another try. The changed copy travels to other screens only through the app event. The loading
 * indicator is closed on both outcomes.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.CommonUtil;

/**
 * Sets the nickname of the child passed as "child_nick_info". Emoji go to the server as escapes,
 * the form the child screens decode. A successful save fires "update_child" with the changed child
 * under "changed_child", which ChildInfoActivity shows, and closes the screen.
 */
public class NickActivity extends BaseActivity {

    @SNInjectElement(id = R.id.cancelBtn)
    SNElement cancelBtn;
    @SNInjectElement(id = R.id.saveBtn)
    SNElement saveBtn;
    @SNInjectElement(id = R.id.info_nickname)
    SNElement info_nickname;

    /**
     * A deserialized copy taken from the intent. Other screens see changes to it only through the
     * event fired in saveNickName.
     */
    ChildInfo _childInfo;

    @Override
    public int onLayout() {
        return R.layout.activity_nick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        _childInfo = (ChildInfo) getIntent().getSerializableExtra("child_nick_info");
        // Decoded for display here. saveNickName turns the edited text back with
        // unicodeStringToEmoji.
        info_nickname.text(CommonUtil.unicodeEmojiToString(_childInfo.getNickName()));

        cancelBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        saveBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                saveNickName();
            }
        });
    }

    void saveNickName() {
        // This encoded form is both what is sent and what is stored into _childInfo, so the event
        // carries the same value as the server.
        final String nickName = CommonUtil.unicodeStringToEmoji(info_nickname.text());
        $.openLoading();
        UserModel.instance($).reqPostChildNickName(_childInfo.getRequestId(), nickName, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {
                    // Set only on success, so a failed save leaves _childInfo with its old name.
                    _childInfo.setNickName(nickName);
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("changed_child", _childInfo);
                    intent.putExtras(mBundle);
                    // Fired before finish, so the listeners get the changed child while this
                    // screen is still running.
                    $.fireAppEventListener("update_child", intent);
                    finish();
                } else {
                    toast(result.getMessage());
                }
            }
        });
    }
}
