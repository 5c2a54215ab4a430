/*
 * Routes the settings entries to their screens and handles logging out. Each tapped entry opens
 * its own screen, except tv_logout. That one clears the stored login, notifies the main screen
 * over the bus and restarts at the login screen.
 */
package com.daltano.pe.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.Arad;

/**
 * 设置: account links, agreements and log out.
 */
public class SettingActivity extends Base2Activity {

    private TextView tv_change_pwd;
    private TextView tv_change_phone;
    private TextView tv_feedback;
    private TextView tv_user_agree;
    private TextView tv_privacy;
    private TextView tv_logout;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tv_change_pwd = findViewById(R.id.tv_change_pwd);
        tv_change_phone = findViewById(R.id.tv_change_phone);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_user_agree = findViewById(R.id.tv_user_agree);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_logout = findViewById(R.id.tv_logout);

        setHeadTitle("设置");
        setOnClickListener(tv_change_pwd, tv_change_phone, tv_feedback, tv_user_agree, tv_privacy, tv_logout);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The checks are separate ifs, but a view can equal only one field, so one tap opens one
        // screen.
        if (v == tv_change_pwd) {
            startActivity(ChangePwdActivity.class);
        }
        if (v == tv_change_phone) {
            startActivity(ChangePhoneActivity.class);
        }
        if (v == tv_feedback) {
            startActivity(FeedBackActivity.class);
        }
        if (v == tv_user_agree) {
            startActivity(UserAgreeActivity.class);
        }
        if (v == tv_privacy) {
            startActivity(PrivacyAgreeActivity.class);
        }
        if (v == tv_logout) {
            logout();
        }
    }

    /**
     * Clears the stored login so LoginActivity does not log in again by itself, closes the main
     * screen (it finishes on event 20101651) and opens the login screen.
     */
    private void logout() {
        Arad.preferences.putString("USER_PREF_KEY", "").flush();
        Arad.preferences.putString("PASSWORD_PREF_KEY", "").flush();
        Arad.bus.post(new EventModel<String>(20101651L));
        // NEW_TASK with CLEAR_TASK removes every activity in the task before the login screen
        // starts, so Back cannot return to a logged-in screen; finish() then ends this one.
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
