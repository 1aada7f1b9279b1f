/*
 * Sends a password-reset request for the email entered on this screen, after checking that it is
 * not empty and passes CommonUtil's format check. The result is an alert on success, a specific
 * toast when the server reports the email as unknown, or the shared error handler otherwise.
 * TCAgent page start and end calls bracket the time the screen is visible.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.MyInterface;

public class ForgotPasswordActivity extends BaseActivity {
    @SNInjectElement(id = R.id.backButton)
    SNElement backButton;
    @SNInjectElement(id = R.id.forgot_send)
    SNElement forgot_send;
    @SNInjectElement(id = R.id.reset_email)
    SNElement reset_email;

    @Override
    public int onLayout() {
        return R.layout.activity_forgotpassword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                finish();
            }
        });
        forgot_send.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sender) {
                resetPassword();
                 // The click event is logged after resetPassword returns, whatever its validation
                 // result.
                 TCAgent.onEvent($.getContext(), "Click Forget Password Button", "Click Forget Password Button");
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Forget Password");
    }
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Forget Password");
    }

    /**
     * Reads the field on each call, so a retry from the error handler re-validates and sends the
     * current text.
     */
    void resetPassword() {
        String email = reset_email.text();
        if ($.util.strIsNullOrEmpty(email)) {
            $.alert(getString(R.string.empty_email));
        } else if (CommonUtil.isCorrentEmail(email) == false) {
            $.alert(getString(R.string.email_invailed));
        } else {
            $.openLoading();
            UserModel.instance($).resetPassword(email, new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    $.closeLoading();
                    if (result.isSuccess()) {
                        $.alert(getString(R.string.msg_forgot_password_send_email));
                    } else {
                        $.closeLoading();
                        // The comparison is an exact, case-sensitive match on the server's message
                        // text; any other message goes to showErrorMsg.
                        if (result.getMessage().equals("the email is not exist")) {
                            toast(getString(R.string.msg_existed_email_reset));
                        } else {
                            showErrorMsg(result.getMessage(), new MyInterface() {
                                @Override
                                public void doTimeOutLogic() {
                                    // The timeout branch of the error handler retries the whole
                                    // reset, including validation and the loading overlay.
                                    resetPassword();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
