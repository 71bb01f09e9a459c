/*
 * Creates an account from a phone number, an SMS code and a password typed twice, and requires the
 * agreement box to be checked. The code button starts a one-second countdown and requests a code,
 * whose "proving" value is stored for the registration request. A successful registration signs
 * the user in directly: the returned token and profile flag are saved, and the main screen or the
 * profile setup screen opens in place of this one. The agreement link opens a web page screen with
 * a title and a page address.
 */
package com.syvorix.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.message.UmengRegistrar;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.net.HttpHelper;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    Button topRightBtn;
    Button verificationBtn;
    EditText phoneNumEdit;
    EditText verificationEdit;
    EditText passwordEdit;
    EditText confirmEdit;
    /**
     * Agreement checkbox; submit will not register while it is unchecked.
     */
    CheckBox checkBox;

    Timer timer;
    int seconds = 60;
    /**
     * Set from a successful code response; null until then and passed unchanged to the
     * registration request.
     */
    String verification = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        topRightBtn = (Button) findViewById(R.id.top_bar_back_btn_right);
        topRightBtn.setText("登录");
        topRightBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.agreement_textView).setOnClickListener(this);
        findViewById(R.id.top_bar_back_btn_left).setOnClickListener(this);
        findViewById(R.id.regist_submit_button).setOnClickListener(this);
        verificationBtn = (Button) findViewById(R.id.regist_verification_button);
        verificationBtn.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        phoneNumEdit = (EditText) findViewById(R.id.regist_phone_num_editText);
        verificationEdit = (EditText) findViewById(R.id.regist_verification_editText);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmEdit = (EditText) findViewById(R.id.confirm_password_edit);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement_textView:
                // Passes a title under "text" and a page address under "url" as extras.
                Intent intent = new Intent(context, WebDetailsActivity.class);
                intent.putExtra("text", "免责声明");
                intent.putExtra("url", "http://www.music-school.example/regist/");
                startActivity(intent);
                break;
            case R.id.top_bar_back_btn_left:
                finish();
                break;
            case R.id.top_bar_back_btn_right:
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                // Finishing after starting login replaces this screen instead of stacking the two.
                finish();
                break;
            case R.id.regist_verification_button:
                if (!TextUtils.isEmpty(phoneNumEdit.getText().toString())) {
                    // Locked for the whole countdown; the last tick unlocks it.
                    verificationBtn.setClickable(false);
                    timer = new Timer();
                    // Delay 0, period 1000 ms: the ticks count the label from 59 down to 1, and
                    // the tick that reaches 0, about 59 s after the tap, resets the count to 60
                    // and unlocks the button.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            seconds--;
                            if (seconds > 0) {
                                // Views are changed only on the UI thread, so each tick posts its
                                // label update.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verificationBtn.setText("重新获取(" + seconds + ")");
                                    }
                                });
                            } else {
                                timer.cancel();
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

                    // The request goes out after the countdown starts, so a failed request does
                    // not shorten the countdown.
                    new HttpHelper().getVerification(phoneNumEdit.getText().toString(), new VerificationResponse());
                } else {
                    showShortToast("手机号为空");
                }
                break;
            case R.id.regist_submit_button:
                submit();
                break;

        }
    }

    public void submit() {
        String phoneNumString = phoneNumEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();
        String confirmString = confirmEdit.getText().toString();
        String verificationString = verificationEdit.getText().toString();
        // An unchecked agreement box gives the same incomplete-information toast as a blank field.
        if (!TextUtils.isEmpty(phoneNumString) && !TextUtils.isEmpty(passwordString) && !TextUtils.isEmpty(confirmString)
                && !TextUtils.isEmpty(verificationString) && checkBox.isChecked()) {
            if (passwordString.equals(confirmString)) {
                // Arguments: phone, typed code, stored server value, password and push
                // registration id; the password is sent once, after it matches the confirmation.
                new HttpHelper().regist(phoneNumString, verificationString, verification, passwordString,
                        UmengRegistrar.getRegistrationId(context), new LoginResponse());
            } else {
                showShortToast("密码不一致");
            }
        } else {
            showShortToast("注册信息不完整");
        }
    }

    /**
     * 获取验证码
     */
    class VerificationResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    // Only a success replaces the stored value.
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
     * 注册
     */
    class LoginResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    showShortToast("注册成功，自动登录");
                    // Saved as at login: the token and the profile flag are stored before the next
                    // screen starts.
                    SharedPreHelper.saveToken(jsonObject.getJSONObject("data").optString("token"));
                    SharedPreHelper.saveUserInfoSign(jsonObject.getJSONObject("data").optBoolean("infoSet"));
                    Intent intent = new Intent();

                    // A new account with infoSet false goes to profile setup first.
                    if(jsonObject.getJSONObject("data").optBoolean("infoSet")){
                        intent.setClass(context, MainActivity.class);
                    }else {
                        intent.setClass(context, UserInfoSettingActivity.class);
                    }
                    // SINGLE_TOP reuses the target only if it is already on top of the task;
                    // unlike login, nothing below it is cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Removes registration from the back stack.
                    finish();
                } else {
                    showShortToast(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                // A body that is not JSON, or a success without a "data" object, ends here and no
                // screen opens.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }
}
