/*
 * Opens a web page in an embedded WebView with JavaScript enabled, takes its title from the intent
 * extras, and keeps link navigation inside the view. When the extra action is "1", the page is
 * instead the extra url with the stored token appended, under a fixed title. Both the on-screen
 * back button and the hardware back key step through page history before closing the screen.
 */
package com.syvorix.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.utils.TLog;

/**
 * 网页类
 */
public class WebDetailsActivity extends BaseActivity implements View.OnClickListener{
	WebView webView;
	private final String TAG = "myWebTeacher";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_details);
		TextView titleView = (TextView) findViewById(R.id.top_bar_back_text_middle_text);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("text");
		Bundle bun = getIntent().getExtras();
		String action = bun != null ? bun.getString("action") : null;
		TLog.e(TAG, "ACTION:" + action);
		// The token is joined with '&', so it is added as one more query parameter after whatever
		// the passed url already has.
		if (bun != null && !TextUtils.isEmpty(action)
				&& action.equals("1")) {
			url = bun.getString("url") + "&tea_key=" + SharedPreHelper.getToken();
			TLog.e(TAG, "抢单 url:" + bun.getString("url"));
			title = "您有新订单";
		}
		titleView.setText(title);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				TLog.e(TAG, "url:" + url);
				// Loading the link in this same view and returning true keeps the system from
				// handing it to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		findViewById(R.id.top_bar_back_text_left).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(webView.canGoBack())
		{
			webView.goBack();
		}else {
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
