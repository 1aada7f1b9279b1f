/*
 * Lets a new user enter a phone number or an email address plus an invitation code, checks the
 * input on the device, and asks ParentModel for the registration info before opening
 * VerifySignUpActivity with the child's id and names. The phone and email tabs swap which inputs
 * are visible and set isPhoneChosen, which the next button and goVerifySignUpAvtivity both read to
 * decide which field to validate and which values to send. A scan button opens CaptureActivity
 * once the camera permission is held, and onActivityResult sends an accepted scan to
 * UserModel.scan, opening ScanResultActivity on success.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.CenterAlignImageSpan;
import com.dorderia.familyapp.views.ListPopupWindow;
import com.google.zxing.activity.CaptureActivity;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    @SNInjectElement(id = R.id.et_sign_up_email)
    SNElement mEtEmail;

    @SNInjectElement(id = R.id.et_sign_up_phone)
    SNElement mEtPhone;

    @SNInjectElement(id = R.id.tv_sign_up_email)
    SNElement mTvEmail;

    @SNInjectElement(id = R.id.tv_sign_up_phone)
    SNElement mTvPhone;

    @SNInjectElement(id = R.id.tv_sign_up_phone_code)
    SNElement mTvPhoneCode;

    @SNInjectElement(id = R.id.tv_sign_up_next)
    SNElement mnext;

    @SNInjectElement(id = R.id.line_phone)
    SNElement mPhoneLine;

    @SNInjectElement(id = R.id.line_email)
    SNElement mEmailLine;

    @SNInjectElement(id = R.id.layout_sign_up_phone)
    SNElement mPhoneContainer;

    @SNInjectElement(id = R.id.toolbar_close)
    SNElement mclose;

    @SNInjectElement(id = R.id.email_code)
    SNElement memailCode;

    @SNInjectElement(id = R.id.phone_code)
    SNElement mphoneCode;

    @SNInjectElement(id = R.id.scan)
    SNElement mscan;


    /**
     * Used both for the scanner and for the verification screen, so onActivityResult cannot tell
     * the two apart by request code and branches only on resultCode.
     */
    private int REQUEST_CODE = 1;
    /**
     * Declaring this field hides Activity.RESULT_OK inside this class, so onActivityResult acts
     * only when resultCode equals 161.
     */
    private int RESULT_OK = 161;
    /**
     * Starts false, so until the phone tab is tapped the next button validates the email field and
     * goVerifySignUpAvtivity sends an email registration.
     */
    private boolean isPhoneChosen = false;

    @Override
    public int onLayout() {
        return R.layout.activity_signup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClick();


        // The three leading spaces reserve character positions: the span below covers only index
        // 0, so the icon replaces the first space and the other two pad it from the text.
        SpannableString sp = new SpannableString("   " + getString(R.string.scan_signup)); // 此处第一个字符为插入图片的位置，可自己定义
        Drawable drawable = getResources().getDrawable(R.drawable.ico_scan_white);
        // ImageSpan draws at the drawable's bounds, so they are set here to half the drawable's
        // minimum size; without bounds the icon would not show at a usable size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);

        CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);

        sp.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mscan.text(sp);

    }


    private void setClick() {
        mclose.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        mnext.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The phone branch checks only that the trimmed number is non-empty, while the
                // email branch also requires isEmail to match. Both then call
                // goVerifySignUpAvtivity, which re-reads the untrimmed fields and also requires an
                // invitation code.
                if (isPhoneChosen) {
                    String content = mEtPhone.text().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(getBaseContext(), getString(R.string.str_phone_null));
                        return;
                    } else {
                        goVerifySignUpAvtivity();
                    }
                } else {
                    String content = mEtEmail.text().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(getBaseContext(), getString(R.string.str_email_null));
                        return;
                    } else if (!isEmail(content)) {
                        ToastUtils.showToast(getBaseContext(), getString(R.string.str_email_error));
                        return;
                    } else {
                        goVerifySignUpAvtivity();
                    }
                }
            }
        });
        mTvPhone.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {


                // The phone tab highlights itself and shows the phone container and phone-code
                // input while hiding the email ones; the email tab below does the exact inverse,
                // so any view added to one tab must be toggled in both handlers.
                mTvPhone.textColor(getResources().getColor(R.color.theme));
                mPhoneLine.visible(View.VISIBLE);
                mTvEmail.textColor(getResources().getColor(R.color.sign_up_text_color));
                mEmailLine.visible(View.GONE);
                mPhoneContainer.visible(View.VISIBLE);
                mEtEmail.visible(View.GONE);
                memailCode.visible(View.GONE);
                mphoneCode.visible(View.VISIBLE);
                isPhoneChosen = true;
            }
        });
        mTvEmail.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                mTvEmail.textColor(getResources().getColor(R.color.theme));
                mPhoneLine.visible(View.GONE);
                mTvPhone.textColor(getResources().getColor(R.color.sign_up_text_color));
                mEmailLine.visible(View.VISIBLE);
                mPhoneContainer.visible(View.GONE);
                mEtEmail.visible(View.VISIBLE);
                memailCode.visible(View.VISIBLE);
                mphoneCode.visible(View.GONE);
                isPhoneChosen = false;

            }
        });


        mTvPhoneCode.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                ListPopupWindow popupWindow = new ListPopupWindow(getBaseContext());
                Resources res = getResources();


                // Only a locale country of exactly "CN" selects the Chinese list. Both arrays are
                // indexed by the same popup position, so they must have the same length and order.
                final boolean isChina = getResources().getConfiguration().locale.getCountry().equals("CN")?true:false;
                final String[] languages_ch = res.getStringArray(R.array.country_code_list_zh);
                final String[] languages_en = res.getStringArray(R.array.country_code_list_en);



                popupWindow.showPopupWindow(mTvPhoneCode, mTvPhoneCode.text().toString(), isChina?languages_ch:languages_en, new ListPopupWindow.ListPopupWindowListener() {
                    @Override
                    public void onItemClick(int index) {
                        // The chosen entry becomes the label text. goVerifySignUpAvtivity later
                        // takes its last space-separated token, and phoneCode takes the part after
                        // "+".
                        mTvPhoneCode.text(isChina?languages_ch[index]:languages_en[index]);
                    }
                });
            }
        });
        mscan.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                gotoScanQrCode();
            }
        });
    }

    void gotoScanQrCode() {
        // Without the camera permission only the request is made, with request code 1; the scanner
        // is not opened on this call.
        if ($.checkHasPermission(Manifest.permission.CAMERA)) {
            gotoScanActivity();

        } else {
            $.requestPermission(new String[]{Manifest.permission.CAMERA}, 1);

        }
    }

    void gotoScanActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("scan_tag", "sign");
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Collects type, country code, logon name and invitation code from whichever tab is active,
     * validates them and asks ParentModel for the registration info; on success it forwards the
     * returned ChildId, FirstName and LastName to VerifySignUpActivity.
     */
    void goVerifySignUpAvtivity() {
        final String type;
        String inviteChannel;
        String logonName;
        String code;
        String countryCode = "";
        if (isPhoneChosen) {
            type = "phone";
            // For a label such as "Name +1", splitting on spaces gives last token "+1"; a label
            // with no space yields the whole text. With number "5550100" inviteChannel becomes
            // "+1-5550100". In the email branch countryCode stays "".
            String[]codes = mTvPhoneCode.text().toString().split(" ");
            countryCode = codes[codes.length - 1];
            logonName = mEtPhone.text().toString();
            code = mphoneCode.text().toString();
            inviteChannel = countryCode + "-" + logonName;

        } else {
            type = "email";
            logonName = mEtEmail.text().toString();
            code = memailCode.text().toString();
            inviteChannel = logonName;

        }

        // The invitation code is checked before the logon name, so when both are empty only the
        // code alert is shown.
        if ($.util.strIsNullOrEmpty(code)) {
            $.alert(getString(R.string.invitation_code_null));
            return;
        }

        if ($.util.strIsNullOrEmpty(logonName)) {
            if (type.equals("phone")) {
                $.alert(getString(R.string.phone_number_empty));
            } else {
                $.alert(getString(R.string.email_address_empty));
            }

            return;
        }
        $.openLoading();
        final String finalInviteChannel = inviteChannel;
        ParentModel.instance($).getRegisterInfo(
                type,countryCode, logonName , code, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {

                    $.closeLoading();
                    // getString throws JSONException if any of the three keys is missing; then
                    // only the stack trace is printed, no screen opens, and the loading indicator
                    // is already closed.
                    JSONObject obj = (JSONObject) result.getResult();

                    try {
                        Intent intent = new Intent(SignUpActivity.this, VerifySignUpActivity.class);
                        String chilid = obj.getString("ChildId");
                        String fn = obj.getString("FirstName");
                        String ln = obj.getString("LastName");
                        intent.putExtra("childId", chilid);
                        intent.putExtra("inviteChannel", finalInviteChannel);
                        intent.putExtra("fn", fn);
                        intent.putExtra("ln", ln);
                        // Whatever VerifySignUpActivity returns comes back to onActivityResult
                        // with this request code and is acted on only when its resultCode is 161.
                        startActivityResultAnimate(intent, REQUEST_CODE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    $.closeLoading();
                    // Only this exact server message is swapped for a localized string; any other
                    // failure message is shown as received.
                    if (result.getMessage().equals("Code does not exist or has expired")) {
                        toast(getString(R.string.code_not));
                    } else {
                        toast(result.getMessage());
                    }
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras are read without a null check, so a 161 result is expected to carry data with
        // "qr_scan_result".
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            final String scanResult = bundle.getString("qr_scan_result");

            // A result that lacks the fixed marker substring is rejected here without any call to
            // UserModel.
            if (!scanResult.contains("dorderia")) {
                toast(getString(R.string.unavailable_qrcode));
                return;
            }

            $.openLoading();
            UserModel.instance($).scan(scanResult, new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    $.closeLoading();
                    if (result.isSuccess()){
                        Intent intent = new Intent(SignUpActivity.this,ScanResultActivity.class);
                        // On success the result's message, not its result object, is passed on as
                        // "scanCode".
                        intent.putExtra("scanCode",result.getMessage());
                        startActivityAnimate(intent);
                    }else{
                        if(result.getMessage().equals("Expired QrCode")){
                            toast(getString(R.string.msg_expired_qrcode));
                        }else if(result.getMessage().equals("error QrCode and Can not Find in the database!")){
                            toast(getString(R.string.msg_error_no_qrcode));
                        }else {
                            toast(result.getMessage());
                        }

                    }
                }
            });
            return;
        }
    }

    public static boolean isEmail(String email) {
        if (null == email || "".equals(email)) return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Decides phone versus email by the phone container's visibility rather than by isPhoneChosen.
     * In the email case no "phone" extra is added, while "code", "codeText" and "isPhone" are
     * always sent.
     */
    public void teacherCheckCustomerSuccess() {
        Intent intent = new Intent(this, VerifySignUpActivity.class);
        if (mPhoneContainer.visible() == View.VISIBLE) {
            intent.putExtra("phone", mEtPhone.text().toString());
            intent.putExtra("email", "");
        } else {
            intent.putExtra("email", mEtEmail.text().toString());
        }
        intent.putExtra("code", phoneCode(mTvPhoneCode.text().toString().trim()));
        intent.putExtra("codeText", mTvPhoneCode.text().toString().trim());
        intent.putExtra("isPhone", isPhoneChosen);
        startActivity(intent);
    }

    /**
     * Splits on a literal "+" and keeps only the second piece: "Name +1" gives ["Name ", "1"] and
     * returns "+1". Text without "+" yields a single piece, so all[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public String phoneCode(String phone) {
        String newCode = "+";
        String[] all = phone.split("\\+");
        newCode += all[1];
        return newCode;
    }
}
