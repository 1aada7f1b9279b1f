/*
 * registerClick checks the form locally and then runs a chain of async callbacks: registerParent,
 * login, saveUserInfo with reqMeInfo, startPubService with addChildToParent, and finally
 * HomeActivity. Each step starts only from the success branch of the step before. One loading
 * indicator covers the whole chain. Every failure branch closes it and shows the server message,
 * and the last step closes it on both outcomes. childId from the intent is the one piece of state
 * shared by login and addChildToParent.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.MyInterface;

/**
 * Creates a new parent account for the child of a scanned QR code ("childId" extra, from
 * ScanResultActivity). The account is registered with ParentModel.registerParent; a new parent has
 * no parent record of the school yet, so ParentId goes empty. Then, as in the other sign-up paths:
 * login for the scanned child, saveUserInfo, reqMeInfo, startPubService, addChildToParent and
 * HomeActivity.
 */
public class NewAccountActivity extends BaseActivity {

    @SNInjectElement(id = R.id.backButton) SNElement backButton;
    @SNInjectElement(id = R.id.firstName) SNElement firstName;
    @SNInjectElement(id = R.id.lastName) SNElement lastName;
    @SNInjectElement(id = R.id.email) SNElement email;
    @SNInjectElement(id = R.id.password) SNElement password;
    @SNInjectElement(id = R.id.confirm_password) SNElement confirmPassword;
    @SNInjectElement(id = R.id.done) SNElement done;

    /**
     * Read once in onCreate and passed unchanged to both login and addChildToParent.
     */
    String childId;

    @Override
    public int onLayout() {
        return R.layout.activity_new_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childId = getIntent().getStringExtra("childId");

        backButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        done.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Logged before any check, so it counts every tap, including ones that fail the
                // checks.
                TCAgent.onEvent(NewAccountActivity.this.$.getContext(), "Done Add New Parent", "Done Add New Parent");
                registerClick();
            }
        });

        // Typeface.DEFAULT gives the password fields the same font as the other fields, while
        // PasswordTransformationMethod masks the characters.
        password.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        password.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        confirmPassword.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
    }

    void registerClick() {
        final String fn = firstName.text();
        final String ln = lastName.text();
        final String e = email.text();
        final String pwd = password.text();
        String confirm = confirmPassword.text();
        // The checks run in order: all fields filled, email format, password length, then the
        // match. The first one that fails alerts and returns without sending anything.
        if ($.util.strIsNullOrEmpty(fn) || $.util.strIsNullOrEmpty(ln) || $.util.strIsNullOrEmpty(e)
                || $.util.strIsNullOrEmpty(pwd) || $.util.strIsNullOrEmpty(confirm)) {
            $.alert(getString(R.string.enter_allinfo));
            return;
        }
        if (!CommonUtil.isCorrentEmail(e)) {
            $.alert(getString(R.string.email_invailed));
            return;
        }
        // Lengths 6 to 15 inclusive pass. "abc12" (5 characters) is rejected, "abc123" (6) passes,
        // and a 16-character password is rejected.
        if (pwd.length() < 6 || pwd.length() > 15) {
            $.alert(getString(R.string.password_length));
            return;
        }
        // An exact, case-sensitive comparison: "Secret1" and "secret1" count as different.
        if (!pwd.equals(confirm)) {
            $.alert(getString(R.string.password_different));
            return;
        }
        // Opened once for the whole chain. Every failure branch below closes it, and
        // addChildToParent closes it on success.
        $.openLoading();
        ParentModel.instance($).registerParent(e, pwd, fn, ln, "", new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // Logs in with the email and password that were just registered, so the user
                    // never types them again.
                    login(e, pwd);
                } else {
                    $.closeLoading();
                    toast(result.getMessage());
                }
            }
        });
    }

    void login(final String logonName, final String pwd) {
        UserModel.instance($).login(logonName, pwd, childId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // Saved before reqMeInfo runs, so the credentials stay stored even if
                    // reqMeInfo fails.
                    saveUserInfo(logonName, pwd);
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if (result.isSuccess()) {
                                // addChildToParent reads the current user's id, so it runs only
                                // after both login and reqMeInfo have succeeded.
                                startPubService();
                                addChildToParent();
                            } else {
                                $.closeLoading();
                                toast(result.getMessage());
                            }
                        }
                    });
                } else {
                    $.closeLoading();
                    toast(result.getMessage());
                }
            }
        });
    }

    void addChildToParent() {
        String userId = UserModel.instance($).getCurrentUser().getUserId();
        ParentModel.instance($).addChildToParent(childId, userId, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                // Closed before either branch, since this is the last request of the chain.
                $.closeLoading();
                if (result.isSuccess()) {
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back
                    // on the home screen doesn't return to the sign-up or scan screens.
                    Intent intent = new Intent(NewAccountActivity.this, HomeActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityAnimate(intent);
                } else {
                    // By this point the account exists and is logged in, but the child isn't
                    // linked. The screen stays open, and the callback shows the same message as a
                    // toast.
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            toast(result.getMessage());
                        }
                    });
                }
            }
        });
    }
}
