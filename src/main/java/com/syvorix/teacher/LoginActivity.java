/*
 * Signs a user in on one form, either with a phone number and an SMS code or with a phone number
 * and a password. LOGIN_TYPE holds the current mode: the mode link rewrites the second input
 * field, and the submit button picks the request from the mode. Code mode works as on the other
 * phone-code screens: a one-second countdown locks the code button, and the code response stores a
 * server value that the code login sends back. A successful login registers the returned token as
 * the push alias, saves the token and the profile flag, and opens either the main screen or the
 * profile setup screen.
 */
package com.syvorix.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.Constant;
import com.syvorix.teacher.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    Button topRightBtn;
    Button verificationBtn;
    Button submitBtn;
    TextView accountLogin;
    EditText phoneNumEdit;
    EditText verificationEdit;

    Timer timer;
    /**
     * Log tag for the login response messages.
     */
    String tag = "Login";
    int seconds = 60;
    /**
     * Filled from the code response's "proving" field; it is null until a code request succeeds,
     * and only the code login sends it.
     */
    String verification = null;
    /**
     * Current mode, one of the two constants below; it starts in code mode and only the mode link
     * changes it.
     */
    int LOGIN_TYPE = 0;
    final int TYPE_VERIFICATION = 0;
    final int TYPE_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        topRightBtn = (Button) findViewById(R.id.top_bar_back_btn_right);
        // On this screen the top bar's right button leads to registration.
        topRightBtn.setText("注册");
        topRightBtn.setOnClickListener(this);
        findViewById(R.id.top_bar_back_btn_left).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        verificationBtn = (Button) findViewById(R.id.login_verification_button);
        verificationBtn.setOnClickListener(this);
        submitBtn = (Button)findViewById(R.id.login_submit_button);
        submitBtn.setOnClickListener(this);
        phoneNumEdit = (EditText) findViewById(R.id.login_phone_num_editText);
        verificationEdit = (EditText) findViewById(R.id.login_verification_editText);
        accountLogin = (TextView)findViewById(R.id.account_password_login);
        accountLogin.setOnClickListener(this);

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
            case R.id.login_verification_button:
                if (!TextUtils.isEmpty(phoneNumEdit.getText().toString())) {
                    // Locked until the countdown's final tick makes it clickable again.
                    verificationBtn.setClickable(false);
                    timer = new Timer();
                    // The first tick runs immediately (60 becomes 59) and then one runs every
                    // second; the tick that brings the count to 0, about 59 s after the tap,
                    // cancels the timer and re-enables the button.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            seconds--;
                            if (seconds > 0) {
                                // Posted to the UI thread because timer tasks run on a background
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        verificationBtn.setText("重新获取(" + seconds + ")");
                                    }
                                });
                            } else {
                                timer.cancel();
                                // Restored so the next press counts from 60 again.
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

                    new HttpHelper().getVerification(phoneNumEdit.getText().toString(), new VerificationResponse());
                } else {
                    showShortToast("手机号为空");
                }
                break;
            case R.id.login_submit_button:
                // The same second field holds either a code or a password, so the current mode
                // alone decides which request is built.
                if (LOGIN_TYPE == TYPE_VERIFICATION) {
                    verificationLogin();
                }else {
                    pwdLogin();
                }
                break;
            case R.id.forget_password:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                break;
            case R.id.top_bar_back_btn_right:
                // Registration replaces this screen: finish removes login from the back stack.
                Intent intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.account_password_login:
                // Switching to password mode hides the code button, clears the field and masks the
                // input; the else branch undoes each change for code mode. The field is cleared
                // both ways, so a typed code is never sent as a password, or the reverse.
                if (LOGIN_TYPE == TYPE_VERIFICATION) {
                    verificationBtn.setVisibility(View.GONE);
                    verificationEdit.setHint("请输入密码");
                    verificationEdit.setText("");
                    // The password variation masks text only when it is combined with the text
                    // class, so both flags are set.
                    int inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_CLASS_TEXT);
                    verificationEdit.setInputType(inputType);
                    accountLogin.setText("验证码登录");
                    LOGIN_TYPE = TYPE_PASSWORD;
                }else{
                    verificationBtn.setVisibility(View.VISIBLE);
                    verificationEdit.setHint("请输入验证码");
                    verificationEdit.setText("");
                    verificationEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    accountLogin.setText("账号登录");
                    LOGIN_TYPE = TYPE_VERIFICATION;
                }
                break;

        }
    }

    private void verificationLogin(){
       if(!TextUtils.isEmpty(phoneNumEdit.getText().toString())&&
               !TextUtils.isEmpty(verificationEdit.getText().toString())){
           // Arguments: phone, stored server value (null if no code was fetched), typed code, and
           // push registration id.
           new HttpHelper().verificationLogin(phoneNumEdit.getText().toString(),verification,verificationEdit.getText().toString(),
                   UmengRegistrar.getRegistrationId(context),new LoginResponse());
       }else{
           showShortToast("手机号或验证码不能为空");
       }
    }

    private void pwdLogin(){
        if(!TextUtils.isEmpty(phoneNumEdit.getText().toString())&&
                !TextUtils.isEmpty(verificationEdit.getText().toString())) {
            // In this mode the second field's text is the password, and no stored server value is
            // sent.
            new HttpHelper().pwdLogin(phoneNumEdit.getText().toString(), verificationEdit.getText().toString(),
                    UmengRegistrar.getRegistrationId(context),new LoginResponse());
        }else{
            showShortToast("手机号或密码不能为空");
        }
    }

    /**
     * 获取验证码
     */
    class VerificationResponse extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.i("status", "verification:" + statusCode);
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    // On an error code only the message is shown and the previous value remains.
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
            TLog.i("status", "verification:" + statusCode);
            showNetError();
        }
    }

    /**
     * 登录
     */
    class LoginResponse extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.i(tag, "success statusCode:" + statusCode);
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    showShortToast("登录成功");
                    PushAgent mPushAgent = PushAgent.getInstance(context);
                    // The token from "data" is both added and set as this device's push alias of
                    // type Constant.ALIAS_TYPE; only the result of the add is logged.
                    boolean bool = mPushAgent.addAlias(jsonObject.getJSONObject("data").optString("token"), Constant.ALIAS_TYPE);
                    mPushAgent.setAlias(jsonObject.getJSONObject("data").optString("token"), Constant.ALIAS_TYPE);
                    String deviceToken = UmengRegistrar.getRegistrationId(context);
                    TLog.i("DATA", "设置结果："+bool+";device token:"+deviceToken);

                    // Saved before navigation so the next screen can read the token and the
                    // profile flag.
                    SharedPreHelper.saveToken(jsonObject.getJSONObject("data").optString("token"));
                    SharedPreHelper.saveUserInfoSign(jsonObject.getJSONObject("data").optBoolean("infoSet"));
                    Intent intent = new Intent();

                    // When infoSet is false the profile is not filled in yet, so the setup screen
                    // opens instead of the main screen.
                    if(jsonObject.getJSONObject("data").optBoolean("infoSet")){
                        intent.setClass(context, MainActivity.class);
                    }else {
                        intent.setClass(context, UserInfoSettingActivity.class);
                    }
                    // CLEAR_TOP removes any activities above an existing instance of the target in
                    // the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Closing login means Back from the next screen does not return here.
                    finish();
                } else {
                    showShortToast(jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                // A body that is not JSON, or a success without a "data" object, ends here; in the
                // second case the success toast has already shown and no screen opens.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            TLog.i(tag, "failure statusCode:" + statusCode);
            // Any failed request, including an HTTP error status, shows the base class network
            // error.
            showNetError();
        }
    }
}
