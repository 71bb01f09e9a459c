/*
 * Drives the account screens end to end against the test server: requesting an SMS code, logging
 * in by code and by password, registering, opening the agreement page and resetting the password.
 * Most tests first create an account with register, then work one screen by typing and clicking.
 * They check the toast, the saved token and the next started activity. Toasts raised before any
 * request are read at once; toasts that depend on a server reply are waited for with awaitToast.
 */
package com.syvorix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syvorix.teacher.db.SharedPreHelper;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SMS code, login by code and by password, register, agreement, reset. */
public class AccountTest extends ServerTest {

    /** Logs in by password on LoginActivity and waits for the server's answer. */
    LoginActivity passwordLogin(String phone, String password, String expectedToast) throws Exception {
        // Each call starts a fresh LoginActivity in code mode, so one click on the toggle switches
        // it to password mode.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.account_password_login);
        type(login, R.id.login_phone_num_editText, phone);
        // In password mode, the edit text that takes the verification code holds the password.
        type(login, R.id.login_verification_editText, password);
        click(login, R.id.login_submit_button);
        awaitToast(expectedToast);
        return login;
    }

    @Test
    public void codeRequestNeedsPhoneThenCountsDownAndKeepsProving() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With the phone field empty the app refuses before any request, so the toast can be read
        // immediately.
        click(login, R.id.login_verification_button);
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        getCode(login, R.id.login_phone_num_editText, R.id.login_verification_button, R.id.login_verification_editText, "13800000001");
        assertNotNull(login.verification);
        await(() -> text(login, R.id.login_verification_button).startsWith("重新获取("));
        // The test server keeps each issued code by phone number, and the code must be six
        // characters long.
        assertEquals(6, server.codes.get("13800000001").length());
    }

    @Test
    public void codeLoginChecksCodeAndSavesToken() throws Exception {
        register("13800000002", "pw");
        // Clearing the token ensures that the non-empty token checked later comes from this login,
        // not from register.
        SharedPreHelper.saveToken("");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_submit_button);
        assertEquals("手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
        getCode(login, R.id.login_phone_num_editText, R.id.login_verification_button, R.id.login_verification_editText, "13800000002");
        String code = server.codes.get("13800000002");
        // Picks a code that always differs from the real one: if the server issued 000000, 111111
        // is typed, otherwise 000000.
        type(login, R.id.login_verification_editText, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_submit_button);
        awaitToast("验证码错误");
        type(login, R.id.login_verification_editText, code);
        click(login, R.id.login_submit_button);
        awaitToast("登录成功");
        String token = SharedPreHelper.getToken();
        assertFalse(token.isEmpty());
        // Login also registers the token as the push alias of that type.
        assertEquals(token, PushAgent.getInstance(login).aliases.get("syvorix"));
        assertEquals(UserInfoSettingActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginRefusesWrongPasswordAndSwitchesBack() throws Exception {
        register("13800000003", "secret");
        passwordLogin("13800000003", "wrong", "手机号或密码错误");
        LoginActivity login = passwordLogin("13800000003", "secret", "登录成功");
        assertEquals(UserInfoSettingActivity.class.getName(), next(login));
        // Toggling again returns to code mode, which brings back the code button and the code
        // hint.
        click(login, R.id.account_password_login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_verification_button).getVisibility());
        assertEquals("请输入验证码", ((EditText) login.findViewById(R.id.login_verification_editText)).getHint().toString());
    }

    @Test
    public void registerChecksFormAndRefusesTakenPhone() throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        type(regist, R.id.regist_phone_num_editText, "13800000004");
        type(regist, R.id.regist_verification_editText, "123456");
        type(regist, R.id.password_edit, "a");
        type(regist, R.id.confirm_password_edit, "b");
        click(regist, R.id.regist_submit_button);
        // Filled fields still count as incomplete while the agreement checkbox is unticked, so
        // that check runs before the passwords are compared.
        assertEquals("注册信息不完整", ShadowToast.getTextOfLatestToast());
        click(regist, R.id.checkBox);
        click(regist, R.id.regist_submit_button);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        // register completes a real signup, so the phone is taken for the second attempt below.
        register("13800000004", "pw");
        assertFalse(SharedPreHelper.getToken().isEmpty());
        regist = start(RegistActivity.class);
        getCode(regist, R.id.regist_phone_num_editText, R.id.regist_verification_button, R.id.regist_verification_editText, "13800000004");
        type(regist, R.id.password_edit, "a");
        type(regist, R.id.confirm_password_edit, "a");
        click(regist, R.id.checkBox);
        click(regist, R.id.regist_submit_button);
        awaitToast("该手机号已注册");
    }

    @Test
    public void agreementOpensWebPageAndBackCloses() {
        RegistActivity regist = start(RegistActivity.class);
        click(regist, R.id.agreement_textView);
        // The agreement link only starts an intent; the test starts WebDetailsActivity from it by
        // hand.
        Intent intent = shadowOf(regist).getNextStartedActivity();
        WebDetailsActivity web = start(WebDetailsActivity.class, intent);
        assertEquals("免责声明", text(web, R.id.top_bar_back_text_middle_text));
        assertEquals("http://www.music-school.example/regist/", shadowOf(web.webView).getLastLoadedUrl());
        // Two history entries let the web view go back once: the first back click steps back in
        // history, and the second finds nothing left and finishes the screen.
        shadowOf(web.webView).pushEntryToHistory("http://www.music-school.example/regist/");
        shadowOf(web.webView).pushEntryToHistory("http://www.music-school.example/regist/2");
        click(web, R.id.top_bar_back_text_left);
        assertFalse(web.isFinishing());
        click(web, R.id.top_bar_back_text_left);
        assertTrue(web.isFinishing());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        register("13800000005", "old");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        getCode(forget, R.id.forget_password_phone_num_editText, R.id.forget_password_verification_button,
                R.id.forget_password_verification_editText, "13800000005");
        type(forget, R.id.forget_password_edit, "new");
        type(forget, R.id.forget_password_confirm_password_edit, "new");
        click(forget, R.id.forget_password_submit_button);
        awaitToast("重置成功，请登录");
        assertTrue(forget.isFinishing());
        // The reset must replace the old password, not add a second one.
        passwordLogin("13800000005", "old", "手机号或密码错误");
        passwordLogin("13800000005", "new", "登录成功");
    }
}
