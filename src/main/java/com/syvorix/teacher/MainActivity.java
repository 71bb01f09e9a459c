/*
 * Main menu screen: the four menu buttons share one click listener, and onClick maps the clicked
 * view's id to the screen it opens, which is ticket redemption, the redemption record, the wallet
 * or profile setup.
 */
package com.syvorix.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.money.MyMoneyAccountActivity;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registering this activity on each of the four buttons is what lets onClick tell them
        // apart by id; a button left out here would do nothing when tapped.
        findViewById(R.id.main_use_lesson_button).setOnClickListener(this);
        findViewById(R.id.main_record_button).setOnClickListener(this);
        findViewById(R.id.main_money_button).setOnClickListener(this);
        findViewById(R.id.main_user_info_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing here finishes the menu, so it stays beneath each screen it opens.
        switch (v.getId()) {
            case R.id.main_use_lesson_button:
                startActivity(new Intent(context, UseLessonToWriteActivity.class));
                break;
            case R.id.main_record_button:
                startActivity(new Intent(context, VerificationRecordActivity.class));
                break;
            case R.id.main_money_button:
                startActivity(new Intent(context, MyMoneyAccountActivity.class));
                break;
            case R.id.main_user_info_button:
                startActivity(new Intent(context, UserInfoSettingActivity.class));
                break;
        }
    }
}
