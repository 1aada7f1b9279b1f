/*
 * Screen that changes the signed-in user's password using three masked input fields. Cancel closes
 * the screen. Save runs changePassword, which checks the inputs locally and then sends the old and
 * new passwords through UserModel. A loading indicator covers the request. The screen finishes
 * only after a successful change, once the user confirms the success alert.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;

public class ChangePasswordActivity extends BaseActivity {


    @SNInjectElement(id = R.id.old_pwd)
    SNElement old_pwd;
    @SNInjectElement(id = R.id.new_pwd)
    SNElement new_pwd;
    @SNInjectElement(id = R.id.confirm_pwd)
    SNElement confirm_pwd;
    @SNInjectElement(id = R.id.saveBtn)
    SNElement saveBtn;
    @SNInjectElement(id = R.id.cancelBtn)
    SNElement cancelBtn;

    @Override
    public int onLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        // Each field gets the default typeface and a password transformation, so typed characters
        // appear masked.
        old_pwd.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        old_pwd.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
        new_pwd.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        new_pwd.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
        confirm_pwd.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        confirm_pwd.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());

        cancelBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        saveBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                changePassword();
            }
        });
    }



    /**
     * The checks run in order, and the first one that fails shows its alert and stops, so no
     * request is sent. The order is: all three fields must be filled, the confirmation must equal
     * the new password, and the new password must differ from the old one.
     */
    void changePassword(){
        String oldPwdStr = old_pwd.text();
        String newPwdStr = new_pwd.text();
        String confirmPwdStr = confirm_pwd.text();
        if ($.util.strIsNullOrEmpty(oldPwdStr) || $.util.strIsNullOrEmpty(newPwdStr) || $.util.strIsNullOrEmpty(confirmPwdStr)) {
            $.alert(getString(R.string.me_alert_all_password));
            return;
        }
        if (!newPwdStr.equals(confirmPwdStr)) {
            $.alert(getString(R.string.me_alert_match_password));
            return;
        }
        if(newPwdStr.equals(oldPwdStr)){
            $.alert(getString(R.string.me_alert_same_password));
            return;
        }

        // The loading indicator opened here is closed first thing in the callback, for both
        // success and failure.
        $.openLoading();
        UserModel.instance($).reqChangePasswordPassword(oldPwdStr, newPwdStr,  new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {

                    // The analytics event and finish() happen only when the user taps the alert's
                    // button, not when the alert appears.
                    $.alert(getString(R.string.me_change_password_successfully), new SNOnClickListener() {
                        @Override
                        public void onClick(SNElement snElement) {
                            TCAgent.onEvent($.getContext(), "Click Save Change Password", "Click Save Change Password");
                            finish();
                        }
                    });
                } else {
                    // Exact string match, including the trailing space. This one server message is
                    // replaced by a localized text, and any other failure message is toasted as
                    // received.
                    if (result.getMessage().equals("The old password is not correct. ")) {
                        toast(getString(R.string.msg_error_old_password));
                    } else {
                        toast(result.getMessage());
                    }
                }
            }
        });
    }
}
