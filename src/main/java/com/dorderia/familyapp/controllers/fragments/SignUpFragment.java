/*
 * Sign-up screen that lets the user register with either a phone number or an email address. Two
 * tab labels switch which input is visible and set the isPhone flag, which the next button reads
 * to decide which field to validate. A popup list fills the country-code label from a string array
 * chosen by locale. teacherCheckCustomerSuccess then reads the same views and flag and passes them
 * to VerifySignUpActivity as Intent extras.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.DevelopLoginActivity;
import com.dorderia.familyapp.controllers.activitys.VerifySignUpActivity;
import com.dorderia.familyapp.views.ListPopupWindow;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpFragment extends BaseFragment {

    @SNInjectElement(id = R.id.toolbar_close)
    SNElement mclose;
    @SNInjectElement(id = R.id.tv_sign_up_next)
    SNElement mnext;
    @SNInjectElement(id = R.id.tv_sign_up_phone)
    SNElement mTvPhone;

    @SNInjectElement(id = R.id.line_phone)
    SNElement mPhoneLine;

    @SNInjectElement(id = R.id.line_email)
    SNElement mEmailLine;

    @SNInjectElement(id = R.id.tv_sign_up_phone_code)
    SNElement mTvPhoneCode;

    @SNInjectElement(id = R.id.tv_sign_up_email)
    SNElement mTvEmail;

    @SNInjectElement(id = R.id.et_sign_up_email)
    SNElement mEtEmail;

    @SNInjectElement(id = R.id.et_sign_up_phone)
    SNElement mEtPhone;

    @SNInjectElement(id = R.id.layout_sign_up_phone)
    SNElement mPhoneContainer;


    /**
     * Starts in phone mode. Only the two tab click handlers change it, and they change the
     * container visibility in the same step.
     */
    private boolean isPhone = true;


    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public int onLayout() {
        return R.layout.fragment_sign_up;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoadElement(SNElement mainElement) {

        super.onLoadElement(mainElement);

        // The host activity must be a DevelopLoginActivity, because getActivity() is cast to it
        // before back navigation is delegated.
        mclose.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                ((DevelopLoginActivity) getActivity()).onBackPressed();
            }
        });

        mnext.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {

                // Phone mode only checks for an empty trimmed number. Email mode returns after
                // each failed check, so at most one toast is shown.
                if (isPhone) {

                    String username = mEtPhone.text().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showToast(getContext(), getString(R.string.str_phone_null));

                    }

                } else {

                    String email = mEtEmail.text().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtils.showToast(getContext(), getString(R.string.str_email_null));
                        return;
                    }
                    if (!isEmail(email)) {
                        ToastUtils.showToast(getContext(), getString(R.string.str_email_error));
                        return;
                    }

                }


            }
        });


        // Selecting the phone tab highlights its label and underline, greys the email tab, and
        // swaps the email field for the phone container. The email tab below does the mirror
        // image.
        mTvPhone.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                mTvPhone.textColor(getResources().getColor(R.color.blue_color));
                mPhoneLine.visible(View.VISIBLE);

                mTvEmail.textColor(getResources().getColor(R.color.sign_up_text_color));
                mEmailLine.visible(View.GONE);

                mPhoneContainer.visible(View.VISIBLE);
                mEtEmail.visible(View.GONE);
                isPhone = true;
            }
        });

        mTvEmail.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                mTvEmail.textColor(getResources().getColor(R.color.blue_color));
                mPhoneLine.visible(View.GONE);

                mTvPhone.textColor(getResources().getColor(R.color.sign_up_text_color));
                mEmailLine.visible(View.VISIBLE);

                mPhoneContainer.visible(View.GONE);
                mEtEmail.visible(View.VISIBLE);
                isPhone = false;


            }
        });


        mTvPhoneCode.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {

                ListPopupWindow window = new ListPopupWindow(getContext());

                Resources res = getResources();

                // Only a locale whose country is exactly "CN" picks the Chinese list. Every other
                // locale falls back to the English one.
                final boolean isChina = getResources().getConfiguration().locale.getCountry().equals("CN");

                // Both arrays are loaded and held final so the listener can index the same array
                // that was displayed, which keeps pos aligned with the tapped item.
                final String[] countryCodesZh = res.getStringArray(R.array.country_code_list_zh);
                final String[] countryCodesEn = res.getStringArray(R.array.country_code_list_en);
                window.showPopupWindow(mTvPhoneCode, mTvPhoneCode.text().toString(), isChina ? countryCodesZh : countryCodesEn, new ListPopupWindow.ListPopupWindowListener() {
                    @Override
                    public void onItemClick(int pos) {
                        mTvPhoneCode.text(isChina ? countryCodesZh[pos] : countryCodesEn[pos]);

                    }
                });
            }
        });

    }

    public static boolean isEmail(String string) {
        if (string == null || "".equals(string))
            return false;
        String regEx1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p;
        Matcher m;
        p = Pattern.compile(regEx1);
        m = p.matcher(string);
        if (m.matches())
            return true;
        return false;
    }


    public void teacherCheckCustomerSuccess() {
        Intent intent = new Intent(getActivity(), VerifySignUpActivity.class);

        // Container visibility follows the tab clicks, so this branch agrees with isPhone. In
        // email mode no "phone" extra is added.
        if (mPhoneContainer.visible() == View.VISIBLE) {
            intent.putExtra("phone", mEtPhone.text().toString());
            intent.putExtra("email", "");

        } else {
            intent.putExtra("email", mEtEmail.text().toString());
        }

        // "code" carries only the dialing code cut out of the label, while "codeText" keeps the
        // whole label.
        intent.putExtra("code", phoneCode(mTvPhoneCode.text().toString().trim()));
        intent.putExtra("codeText", mTvPhoneCode.text().toString().trim());

        intent.putExtra("isPhone", isPhone);

        startActivity(intent);
    }


    /**
     * Returns "+" plus the piece after the first "+" in the label. For example, "China +86" splits
     * into "China " and "86", giving "+86". The input must contain a "+" with text after it, or
     * all[1] is out of range. Text after a second "+" is dropped.
     */
    public String phoneCode(String str) {
        String newCode = "+";
        String[] all = str.split("\\+");
        newCode += all[1];
        return newCode;
    }

}
