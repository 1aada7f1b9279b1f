/*
 * Finishes linking a child to an existing parent account. It shows the name and a masked logon of
 * the ParentModel in the "parent" extra. Done then runs a chain: log in with the real logon and
 * the typed password, plus the "childId" extra; save the credentials; link the child to the
 * parent; send a notification request without waiting for it; reload the me-info; and restart at
 * HomeActivity as the root of a new task. The loading overlay opens once in registerClick and is
 * closed by whichever step ends the chain.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import chat.model.BaseResponse;
import chat.service.INotifyParentService;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.MyInterface;

import java.util.HashMap;

import net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteRegistrationActivity extends BaseActivity {
    @Override
    public int onLayout() {
        return R.layout.activity_complete_registration;
    }
    /**
     * The unmasked logon name. The email view shows only the masked form, so login always uses
     * this field, never that view's text.
     */
    public String emailStr;
    /**
     * The parent's user id from the extra, sent by addchildToParent as the parent side of the
     * link.
     */
    public String userId;

    @SNInjectElement(id = R.id.firstName) SNElement firstName;
    @SNInjectElement(id = R.id.lastName) SNElement lastName;
    @SNInjectElement(id = R.id.email) SNElement email;
    @SNInjectElement(id = R.id.password) SNElement password;
    @SNInjectElement(id = R.id.backButton) SNElement backButton;
    @SNInjectElement(id = R.id.done) SNElement done;
    @SNInjectElement(id = R.id.forgot) SNElement forgot;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "parent" extra must be present, since its getters are called right away.
        ParentModel parent = (ParentModel) getIntent().getSerializableExtra("parent");

        userId = parent.getUserId();
        emailStr = parent.getLogonName();
        loadParenData(parent);

        backButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });

        forgot.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                gotoForgotWebView();
            }
        });

        done.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                TCAgent.onEvent(CompleteRegistrationActivity.this.$.getContext(), "Done Add New Parent", "Done Add New Parent");
                registerClick();
            }
        });

        // Sets the default typeface and a password transformation in code, so the field masks its
        // input whatever the layout declares.
        password.toView(EditText.class).setTypeface(Typeface.DEFAULT);
        password.toView(EditText.class).setTransformationMethod(new PasswordTransformationMethod());
    }



    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Finish Combine Child Page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Finish Combine Child Page");
    }

    void loadParenData(ParentModel p) {
        firstName.text(p.getFirstName());
        lastName.text(p.getLastName());
        String[] sourceStrArray = p.getLogonName().split("@");
        if(sourceStrArray.length>1) {
            String localPart = sourceStrArray[0];
            String domainPart = sourceStrArray[1];
            String masked = localPart.substring(0, 1);
            for (int i = 0; i < localPart.length() - 1; i++) {
                masked += "*";
            }
            String newStr = masked + '@' + domainPart;
            email.text(newStr);
        }else {
            String masked = p.getLogonName().substring(0,1);
            for(int i = 0; i < p.getLogonName().length() - 1; i++){
                masked += "*";
            }
            email.text(masked);
        }
    }

    /**
     * The check covers the masked email view's text as well, but the login below uses emailStr.
     * Any empty field stops with an alert, before the overlay opens.
     */
    void registerClick() {
        final String ln = lastName.text();
        final String fn = firstName.text();
        final String e = email.text();
        final String pwd = password.text();
        if ($.util.strIsNullOrEmpty(ln) || $.util.strIsNullOrEmpty(fn) || $.util.strIsNullOrEmpty(e) || $.util.strIsNullOrEmpty(pwd)) {
            $.alert(getString(R.string.enter_allinfo));
            return;
        }
        // Read from the intent each time; if the extra is absent, null is passed through to login
        // and to the link request.
        final String childId = getIntent().getStringExtra("childId");
        $.openLoading();
        UserModel.instance($).login(emailStr, pwd, childId, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                if (result.isSuccess()) {
                    saveUserInfo(emailStr, pwd);
                    addchildToParent(childId);
                } else {
                    $.closeLoading();
                    // Only this exact server text is swapped for the localized invalid-credentials
                    // string; any other message is shown as received.
                    if (result.getMessage().equals("Invalid user name or password")) {
                        toast(CompleteRegistrationActivity.this.getString(R.string.invalid_user_password));
                    } else {
                        toast(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs with the overlay still open from registerClick. Each path ends by closing it: in the
     * reqMeInfo callback, or here on link failure.
     */
    void addchildToParent(final String childId) {
        ParentModel.instance($).addChildToParent(childId, userId, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // Started without waiting for its result, so the me-info reload and navigation
                    // go ahead even if the notification fails.
                    notifyParent(childId);
                    UserModel.instance($).reqMeInfo(new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            $.closeLoading();
                            if (result.isSuccess()) {
                                // NEW_TASK with CLEAR_TASK removes this screen and everything
                                // beneath it, so Back from Home cannot return into the
                                // registration flow.
                                Intent intent = new Intent(CompleteRegistrationActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivityAnimate(intent);
                            } else {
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

    /**
     * Posts the child id as "classchildid" and the current user's id as "parentuserid", with that
     * user's access code and the cached language, to the create-moment host. Both callbacks are
     * empty, so the outcome is ignored.
     */
    private void notifyParent(String childId) {
        UserModel user = UserModel.instance($).getCurrentUser();
        Cache cache = new Cache($);
        String token = user.getAccessCode();
        String lang = cache.getlanguage();

        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("classchildid", childId);
        hashMap.put("parentuserid", user.getUserId());

        RetrofitUtils.create(INotifyParentService.class, AppConfig.getCreateMomentHost()).notifyParent(token, lang, hashMap).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }
}
