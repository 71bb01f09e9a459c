/*
 * Base for the app's screens, giving them a context field and two short toast helpers.
 */
package com.syvorix.teacher.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class BaseActivity extends Activity {

	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only here, so subclasses must call super.onCreate before using context.
		context = this;
	}

	public void showShortToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	public void showNetError() {
		Toast.makeText(this, "网络连接异常，请稍后重试！", Toast.LENGTH_SHORT).show();
	}
}
