package com.dorderia.familyapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorderia.familyapp.controllers.activitys.LaunchActivity;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The build's manifest and the resources aapt packed, read through the generated R.
 */
public class AppResourcesTest extends AppTestBase {

    @Test
    public void manifestLayoutAndStringsLoadInBothLanguages() {
        assertTrue(app() instanceof MainApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals(LaunchActivity.class.getName(), launchers.get(0).activityInfo.name);

        assertEquals("Sign in", signInText(app()));
        Configuration zh = new Configuration(app().getResources().getConfiguration());
        zh.setLocale(Locale.CHINA);
        Context chinese = app().createConfigurationContext(zh);
        assertEquals("登录", signInText(chinese));
        assertEquals("请输入账号和密码", chinese.getString(R.string.empty_email_pwd));
    }

    private static String signInText(Context context) {
        View login = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        return ((TextView) login.findViewById(R.id.sign_in)).getText().toString();
    }
}
