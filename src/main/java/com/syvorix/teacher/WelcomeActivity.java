/*
 * Routes the app at start-up. With no stored token it shows login and register buttons. Otherwise
 * it opens the main screen or the profile setup screen, depending on the user info flag, and
 * closes itself.
 */
package com.syvorix.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Runs while the clean-login flag is unset: it wipes the token and sets the flag, so that
		// start needs a fresh login and later starts keep the token.
		if(!SharedPreHelper.getCleanLoginSign())
		{
			SharedPreHelper.saveToken("");
			SharedPreHelper.saveCleanLoginSign(true);
		}
		String token = SharedPreHelper.getToken();
		boolean isInfoSet=SharedPreHelper.getUserInfoSign();
		if (TextUtils.isEmpty(token)) {
			findViewById(R.id.login_button).setOnClickListener(this);
			findViewById(R.id.regist_button).setOnClickListener(this);
		}else {
			if(isInfoSet)
			{
				startActivity(new Intent(context, MainActivity.class));
			}else {
				startActivity(new Intent(context, UserInfoSettingActivity.class));
			}
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_button:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.login_button:
			startActivity(new Intent(this, LoginActivity.class));
			// Login closes this screen, while register leaves it on the back stack to return to.
			finish();
			break;

		default:
			break;
		}
	}

}
