/*
 * Resets a forgotten password in two server round trips. The user enters a phone number and taps
 * the code button, which starts a one-second countdown on the button and requests a code; then the
 * user fills in the code and the new password twice and submits. The code response handler stores
 * the server's "proving" value in a field, and submit later sends that value along with the typed
 * code, so it stays null unless a code request has succeeded. A successful reset shows a toast and
 * closes the screen, and a failed request shows the base class network error.
 */
package com.syvorix.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.message.UmengRegistrar;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.net.HttpHelper;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    Button verificationBtn;
    EditText phoneEdit;
    EditText verificationEdit;
    EditText passwordEdit;
    EditText confirmEdit;

    /**
     * Created anew on each code-button press; onDestroy cancels it so the countdown ends with the
     * screen.
     */
    Timer timer;
    /**
     * Seconds left in the countdown; the timer task decrements it off the UI thread and sets it
     * back to 60 when it reaches zero.
     */
    int seconds = 60;
    /**
     * Set from the "proving" field of a successful code response; null until then and sent
     * unchanged by submit.
     */
    String verification = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // The shared top bar's right button has no use on this screen, so it is hidden but still
        // takes its space.
        findViewById(R.id.top_bar_back_btn_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.forget_password_submit_button).setOnClickListener(this);
        findViewById(R.id.top_bar_back_btn_left).setOnClickListener(this);
        verificationBtn = (Button) findViewById(R.id.forget_password_verification_button);
        verificationBtn.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.forget_password_phone_num_editText);
        verificationEdit = (EditText) findViewById(R.id.forget_password_verification_editText);
        passwordEdit = (EditText) findViewById(R.id.forget_password_edit);
        confirmEdit = (EditText) findViewById(R.id.forget_password_confirm_password_edit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_btn_left:
                finish();
                break;
            case R.id.forget_password_verification_button:
                // Without a phone number no code is requested and the button stays usable.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // Kept unclickable for the whole countdown; the last tick makes it clickable
                    // again.
                    verificationBtn.setClickable(false);
                    timer = new Timer();
                    // Delay 0 and period 1000 ms: the first tick runs at once and drops 60 to 59,
                    // so the label counts 59 down to 1, and the 60th tick, about 59 s after the
                    // tap, restores the button.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            seconds--;
                            if (seconds > 0) {
                                // Timer tasks run on the timer's own thread, so view changes are
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verificationBtn.setText("重新获取(" + seconds + ")");
                                    }
                                });
                            } else {
                                timer.cancel();
                                // Reset here so the next press again counts down from 60.
                                seconds = 60;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verificationBtn.setText("获取验证码");
                                        verificationBtn.setClickable(true);
                                    }
                                });
                            }
                        }
                    }, 0, 1000);

                    // Sent after the countdown has started, so the button stays locked even if
                    // this request fails.
                    new HttpHelper().getVerification(phoneEdit.getText().toString(),new VerificationResponse());
                } else {
                    showShortToast("手机号为空");
                }
                break;
            case R.id.forget_password_submit_button:
                submit();
                break;

        }
    }

    public void submit() {
        String phoneNumString = phoneEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();
        String confirmString = confirmEdit.getText().toString();
        String verificationString = verificationEdit.getText().toString();
        // All four fields must be non-empty before the passwords are compared; any blank field
        // gives the incomplete-information toast.
        if (!TextUtils.isEmpty(phoneNumString) && !TextUtils.isEmpty(passwordString) && !TextUtils.isEmpty(confirmString)
                && !TextUtils.isEmpty(verificationString)) {
            if (passwordString.equals(confirmString)) {
                // Arguments in order: phone, typed code, stored server value, new password, and
                // this device's push registration id.
                new HttpHelper().losePassword(phoneNumString,verificationString, verification,passwordString,
                        UmengRegistrar.getRegistrationId(context),new ResetPasswordResponse());
            } else {
                showShortToast("密码不一致");
            }
        } else {
            showShortToast("信息不完整");
        }
    }

    /**
     * 获取验证码
     */
    class VerificationResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is parsed as JSON; a parse error, or a success with no "data" object,
                // ends in the catch below with no toast.
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    // Kept for submit; on an error code only the server message is shown and the
                    // previous value stays.
                    verification = jsonObject.optJSONObject("data").optString("proving");
                    showShortToast(jsonObject.optString("msg"));
                } else {
                    showShortToast(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }

    /**
     * 重置密码
     */
    class ResetPasswordResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    showShortToast("重置成功，请登录");
                    // Closing returns to whichever screen opened this one.
                    finish();
                } else {
                    showShortToast(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }

}
