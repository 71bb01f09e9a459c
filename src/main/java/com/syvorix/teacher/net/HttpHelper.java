/*
 * Builds the form parameters for each server action and posts them through one shared asynchronous
 * client to HOST + "Api/Master/" + action, passing the caller's handler straight to the client.
 * Account actions (code request, both logins, registration, password reset) send only what the
 * user typed plus the device token; every other action starts from withToken. Replies are not
 * inspected here; each handler decides what the answer means.
 */
package com.syvorix.teacher.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvorix.teacher.db.SharedPreHelper;

/**
 * 网络请求，所有接口都是 POST；需要登录的接口带上保存的 token（tea_key）
 */
public class HttpHelper {

    /** 服务器地址，可用系统属性 teacher.server 指定 */
    public static String HOST = System.getProperty("teacher.server", "http://api.tutorapp.example/");

    /**
     * One static client serves every HttpHelper instance, so callers can create a new helper per
     * request without creating more clients.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * HOST is read on every call, so assigning a new HOST redirects all later requests, as the
     * tests do to reach a missing path; HOST must end with a slash, since pwdLogin, for example,
     * posts to HOST + Api/Master/login.
     */
    private void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(HOST + "Api/Master/" + action, params, handler);
    }

    /**
     * The token is read when the request is built, so a token saved after login is used by the
     * next request; callers add their own fields to the returned params.
     */
    private RequestParams withToken() {
        RequestParams params = new RequestParams();
        params.put("tea_key", SharedPreHelper.getToken());
        return params;
    }

    /** 获取验证码 */
    public void getVerification(String phone, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        post("getProving", params, handler);
    }

    /** 验证码登录 */
    public void verificationLogin(String phone, String proving, String code, String deviceToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("proving", proving);
        params.put("code", code);
        params.put("device_token", deviceToken);
        post("provingLogin", params, handler);
    }

    /** 密码登录 */
    public void pwdLogin(String phone, String password, String deviceToken, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("device_token", deviceToken);
        post("login", params, handler);
    }

    /** 注册 */
    public void regist(String phone, String code, String proving, String password, String deviceToken, AsyncHttpResponseHandler handler) {
        // Registration and password reset send the same five fields through accountParams and
        // differ only in the action name.
        post("regist", accountParams(phone, code, proving, password, deviceToken), handler);
    }

    /** 忘记密码 */
    public void losePassword(String phone, String code, String proving, String password, String deviceToken, AsyncHttpResponseHandler handler) {
        post("losePassword", accountParams(phone, code, proving, password, deviceToken), handler);
    }

    private RequestParams accountParams(String phone, String code, String proving, String password, String deviceToken) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("proving", proving);
        params.put("password", password);
        params.put("device_token", deviceToken);
        return params;
    }

    /** 读取老师信息 */
    public void getUserInfo(AsyncHttpResponseHandler handler) {
        post("getInfo", withToken(), handler);
    }

    /** 设置老师信息，instrument 为乐器 id，以逗号分隔 */
    public void setUserInfo(String photoUrl, String userName, String sex, String instrument, String schoolAge,
                            String address, String introduce, AsyncHttpResponseHandler handler) {
        RequestParams params = withToken();
        params.put("photoUrl", photoUrl);
        params.put("userName", userName);
        params.put("sex", sex);
        params.put("instrument", instrument);
        // schoolAge goes out as a string under the lower-case key schoolage, unlike the camelCase
        // keys beside it.
        params.put("schoolage", schoolAge);
        params.put("address", address);
        params.put("introduce", introduce);
        post("setInfo", params, handler);
    }

    /** 七牛上传 token */
    public void getQiNiuToken(AsyncHttpResponseHandler handler) {
        post("qiniuToken", withToken(), handler);
    }

    /** 核销课时券 */
    public void useTicket(String ticketNum, AsyncHttpResponseHandler handler) {
        RequestParams params = withToken();
        params.put("ticket_num", ticketNum);
        post("useTicket", params, handler);
    }

    /** 核销记录 */
    public void getLessonRecord(int page, AsyncHttpResponseHandler handler) {
        RequestParams params = withToken();
        // page picks which batch of records comes back; the record screen in the tests starts at
        // 1.
        params.put("page", page);
        post("ticketLog", params, handler);
    }

    /** 钱包信息 */
    public void getMoneyAccountInfo(AsyncHttpResponseHandler handler) {
        post("account", withToken(), handler);
    }

    /** 绑定银行卡 */
    public void bindBankInfo(String bank, String bankCode, String bankType, AsyncHttpResponseHandler handler) {
        RequestParams params = withToken();
        params.put("bank_name", bank);
        params.put("bank_code", bankCode);
        params.put("bank_type", bankType);
        post("bindBank", params, handler);
    }

    /** 提现申请 */
    public void applyInfo(String money, AsyncHttpResponseHandler handler) {
        RequestParams params = withToken();
        // The amount is sent as the caller's string, without parsing.
        params.put("money", money);
        post("apply", params, handler);
    }

    /** 解除绑定银行卡 */
    public void removeBankInfo(AsyncHttpResponseHandler handler) {
        post("removeBank", withToken(), handler);
    }
}
