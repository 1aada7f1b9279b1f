/*
 * Completes sign-up for a parent invited to a child's account. The intent supplies the child id,
 * the invite channel (an email, or country code and phone joined by a dash) and the invitee's
 * names for the header. Tapping sign up validates the form, makes sure three permissions are
 * granted, then calls signUpParent. On success it runs a chain: logon, save user info, fetch the
 * user's own profile, link the child to the parent, then open Home on a cleared task. A loading
 * dialog opened before sign-up is closed on the success and failure branches of the chain.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.MyInterface;

public class VerifySignUpActivity extends BaseActivity {
    @SNInjectElement(id = R.id.qrResultHead)
    SNElement qrResultHead;
    @SNInjectElement(id = R.id.account)
    SNElement maccount;
    @SNInjectElement(id = R.id.first_name)
    SNElement mfirst_name;
    @SNInjectElement(id = R.id.last_name)
    SNElement mlast_name;
    @SNInjectElement(id = R.id.new_password)
    SNElement mnew_password;
    @SNInjectElement(id = R.id.confirm_password)
    SNElement mconfirm_password;
    @SNInjectElement(id = R.id.sign_up)
    SNElement msign_up;
    @SNInjectElement(id = R.id.see1)
    SNElement see1;
    @SNInjectElement(id = R.id.see2)
    SNElement see2;
    @SNInjectElement(id = R.id.toolbar_close)
    SNElement mclose;
    /**
     * Each tap flips this flag. When it is true, the next tap reveals the password with the
     * selected icon; when it is false, the next tap masks it. It starts false, so the first tap
     * masks. seeOrNot2 does the same for the confirm field.
     */
    private Boolean seeOrNot = false;
    private Boolean seeOrNot2 = false;
    /**
     * These name fields come from the intent and are used only for the header. The sign-up handler
     * declares its own fn and ln from the form, which shadow these.
     */
    private String fn = "",inviteChannel="",ln="";
    /**
     * Holds the whole invite channel for email invites, or only the phone part for phone invites.
     * Its identity with inviteChannel later selects the login type.
     */
    private String account="";
    private String childId="";


    @Override
    public int onLayout() {
        return R.layout.activity_verify_signup;
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setclick();

        Intent intent = getIntent();
        childId = intent.getStringExtra("childId");
        // inviteChannel must be present; a null value makes the contains call in this method
        // throw.
        inviteChannel = intent.getStringExtra("inviteChannel");
        ln = intent.getStringExtra("ln");
        fn = intent.getStringExtra("fn");

        see1.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (seeOrNot) {
                    see1.toView(ImageView.class).setImageResource(R.drawable.icon_visible_sel);
                    // Setting the text again and moving the selection to its length keeps the
                    // cursor at the end after the transformation method changes.
                    mnew_password.text(mnew_password.text().toString());
                    mnew_password.toView(EditText.class).setTransformationMethod(new HideReturnsTransformationMethod());
                    mnew_password.toView(EditText.class).setSelection(mnew_password.text().toString().length());
                    seeOrNot = false;
                } else {
                    see1.toView(ImageView.class).setImageResource(R.drawable.icon_visible);
                    mnew_password.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
                    mnew_password.text(mnew_password.text().toString());
                    mnew_password.toView(EditText.class).setSelection(mnew_password.text().toString().length());
                    seeOrNot = true;
                }
            }
        });
        see2.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                if (seeOrNot2) {
                    see2.toView(ImageView.class).setImageResource(R.drawable.icon_visible_sel);
                    mconfirm_password.text(mconfirm_password.text().toString());
                    mconfirm_password.toView(EditText.class).setTransformationMethod(new HideReturnsTransformationMethod());
                    mconfirm_password.toView(EditText.class).setSelection(mconfirm_password.text().toString().length());
                    seeOrNot2 = false;
                } else {
                    see2.toView(ImageView.class).setImageResource(R.drawable.icon_visible);
                    mconfirm_password.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
                    mconfirm_password.text(mconfirm_password.text().toString());
                    mconfirm_password.toView(EditText.class).setSelection(mconfirm_password.text().toString().length());
                    seeOrNot2 = true;
                }
            }
        });
        //参数inviteChannel为account或者countryCode + "-" + phone，所以需要判断
        if (inviteChannel.contains("@")) {
            account = inviteChannel;
        } else {
            account = inviteChannel.split("-")[1];
        }
        intent.putExtra("childId", childId);
        String name;
        // For a CN locale the family name comes first with no space; otherwise the given name, a
        // space, then the family name. Example: fn "Ann" and ln "Lee" give "LeeAnn" versus "Ann
        // Lee".
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            name = String.format($.getContext().getString(R.string.verify_signup_head), ln + fn);
        } else {
            name = String.format($.getContext().getString(R.string.verify_signup_head), fn + " " + ln);
        }
        qrResultHead.text(name);

        String acc = getString(R.string.account) + " " + account;
        maccount.text(acc);
    }

    void setclick() {
        mclose.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        msign_up.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // These locals are what is sent to signUpParent, so the typed names, not the
                // intent's names, become the account's names.
                String fn = mfirst_name.text();
                String ln = mlast_name.text();
                if ($.util.strIsNullOrEmpty(fn)) {
                    $.alert(getString(R.string.first_name_empty));
                    return;
                }
                if ($.util.strIsNullOrEmpty(ln)) {
                    $.alert(getString(R.string.last_name_empty));
                    return;
                }
                final String new_password = mnew_password.text();
                if ($.util.strIsNullOrEmpty(new_password)) {
                    $.alert(getString(R.string.password_empty));
                    return;
                }
                // The accepted length is 6 to 15 characters inclusive. A 5-character password is
                // rejected and a 15-character one passes.
                if (new_password.length() < 6 || new_password.length() > 15) {
                    $.alert(getString(R.string.password_length));
                    return;
                }
                String confirm_password = mconfirm_password.text();
                if ($.util.strIsNullOrEmpty(confirm_password)) {
                    $.alert(getString(R.string.password_confirm));
                    return;
                }
                if (!new_password.equals(confirm_password)) {
                    $.alert(getString(R.string.password_different));
                    return;
                }
                // Permissions are checked one at a time. The first missing one is requested and
                // the handler returns, so the user must tap sign up again after each grant. All
                // three requests use code 1.
                if (!$.checkHasPermission(Manifest.permission.RECORD_AUDIO)) {
                    $.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return;
                }
                if (!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    $.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
                if (!$.checkHasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    $.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                }
                String type="";
                String phoneCountryCode = "";
                //跟账户不一致，那就是手机登录
                if (account != inviteChannel) {
                    type = "1";
                    phoneCountryCode=inviteChannel.split("-")[0];
                } else {
                    type = "0";

                }
                $.openLoading();
                ParentModel.instance($).signUpParent(type,account, phoneCountryCode, new_password,fn, ln, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {

                        if (result.isSuccess()) {
                            // login is started and the invitation state update is sent right after
                            // it, without waiting for login to finish. The update's result does
                            // not change the flow.
                            login(new_password);
                            //更新验证状态
                            UserModel.instance($).updateInvitationCodeState(inviteChannel, childId, new AsyncManagerListener() {
                                @Override
                                public void onResult(AsyncManagerResult result) {
                                    if (result.isSuccess()) {

                                    }
                                }
                            });
                        } else {
                            $.closeLoading();
                            // On "1" the user can go to DevelopLoginActivity, which also closes
                            // this screen. The cancel listener does nothing, so the user stays on
                            // the filled form.
                            if (result.getMessage().equals("1")) {//用户名已存在
                                $.confirm(getString(R.string.user_already_exists),
                                        getString(R.string.sign_in_continue), getString(R.string.signin),
                                        getString(R.string.confirm_cancel),
                                        new SNOnClickListener() {
                                            @Override
                                            public void onClick(SNElement snElement) {
                                                Intent intent = new Intent(VerifySignUpActivity.this, DevelopLoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, new SNOnClickListener() {
                                            @Override
                                            public void onClick(SNElement snElement) {
                                            }
                                        });
                            } else {
                                // Any other failure message is shown as given.
                                toast(result.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses the login type with the same reference test used in sign-up. It logs on with the
     * full inviteChannel, so a phone login sends the country code and phone together, while
     * saveUserInfo later receives only account.
     */
    void login(String pwd) {
        String type="";
        if (account != inviteChannel) {//跟账户不一致，那就是手机登录
            type = "1";
            String phoneCountryCode = inviteChannel.split("-")[0];
        } else {
            type = "0";
        }
        UserModel.instance($).logon(type, inviteChannel, pwd, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                if (result.isSuccess()) {
                    saveUserInfo(account, pwd);
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(final AsyncManagerResult result) {
                            if (result.isSuccess()) {
                                // Runs only after the profile request succeeds. The user id read
                                // next comes from the current user, which that request is expected
                                // to have filled.
                                startPubService();
                                String userId = UserModel.instance($).getCurrentUser().getUserId();
                                ParentModel.instance($).addChildToParent(childId,userId, new AsyncManagerListener() {
                                    @Override
                                    public void onResult(final AsyncManagerResult result) {
                                        if (result.isSuccess()) {
                                            $.closeLoading();
                                            // NEW_TASK together with CLEAR_TASK drops this screen
                                            // and everything beneath it, so Back from Home cannot
                                            // return to sign-up.
                                            Intent intent = new Intent(VerifySignUpActivity.this, HomeActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivityAnimate(intent);
                                        } else {
                                            $.closeLoading();
                                            // The callback handed to showErrorMsg here only toasts
                                            // the server message; the linking call is not retried.
                                            showErrorMsg(result.getMessage(), new MyInterface() {
                                                @Override
                                                public void doTimeOutLogic() {
                                                    toast(result.getMessage());
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                $.closeLoading();
                                toast(result.getMessage());
                            }
                        }
                    });
                } else {
                    $.closeLoading();
                    // Only this exact server text is mapped to the localized invalid-credentials
                    // message. Other failures go to showErrorMsg, whose callback calls login again
                    // with the same password.
                    if (result.getMessage().equals("Invalid user name or password")) {
                        toast(getString(R.string.invalid_user_password));
                    } else {
                        showErrorMsg(result.getMessage(), new MyInterface() {
                            @Override
                            public void doTimeOutLogic() {
                                login(pwd);
                            }
                        });
                    }
                }
            }
        });
    }
}
