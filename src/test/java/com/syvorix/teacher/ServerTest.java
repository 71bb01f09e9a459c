package com.syvorix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import com.syvorix.teacher.net.HttpHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in API server for each test and drives the screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    ApiServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        base = "http://localhost:" + server.port() + "/";
        HttpHelper.HOST = base;
        System.setProperty("qiniu.upload", base + "upload");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity while the server is gone, waits for its network error, then brings the server back. */
    <T extends Activity> T startWhileServerIsGone(Class<T> type) throws InterruptedException {
        HttpHelper.HOST = base + "gone/";
        T activity = start(type);
        awaitToast("网络连接异常，请稍后重试！");
        HttpHelper.HOST = base;
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The class name of the next activity that the activity started, or null. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Asks for a code on a screen and types the one the server "sent". */
    void getCode(Activity activity, int phoneEdit, int codeButton, int codeEdit, String phone) throws Exception {
        type(activity, phoneEdit, phone);
        click(activity, codeButton);
        awaitToast("验证码已发送");
        type(activity, codeEdit, server.codes.get(phone));
    }

    /** Registers a teacher through RegistActivity; the token is then saved. */
    void register(String phone, String password) throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        getCode(regist, R.id.regist_phone_num_editText, R.id.regist_verification_button, R.id.regist_verification_editText, phone);
        type(regist, R.id.password_edit, password);
        type(regist, R.id.confirm_password_edit, password);
        click(regist, R.id.checkBox);
        click(regist, R.id.regist_submit_button);
        awaitToast("注册成功，自动登录");
        assertEquals(UserInfoSettingActivity.class.getName(), next(regist));
    }

    /** Redeems a ticket number on UseLessonToWriteActivity; the screen closes on the server's msg. */
    void redeem(String number, String expectedToast) throws Exception {
        UseLessonToWriteActivity use = start(UseLessonToWriteActivity.class);
        type(use, R.id.lesson_num_editText, number);
        click(use, R.id.use_lesson_button);
        awaitToast(expectedToast);
        assertTrue(use.isFinishing());
    }
}
