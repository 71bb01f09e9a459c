/*
 * Lets the user request a withdrawal to the cached bank card, or unbind that card. onCreate fills
 * the screen from values the wallet screen cached in SharedPreHelper. The submit button checks the
 * typed amount against the cached withdrawable amount before sending it, and tapping the card
 * field asks for confirmation before the unbind request. Both requests share ResponseHandler,
 * whose source value tells them apart, and a successful reply closes this screen.
 */
package com.syvorix.teacher.money;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.teacher.R;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.BankCardEntity;
import com.syvorix.teacher.factory.DialogFactory;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.TLog;
import com.syvorix.teacher.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyAplyActivity extends BaseActivity implements View.OnClickListener {
    EditText mMoneyEdit;
    EditText mBankEdit;
    TextView mCanApplyText;
    ProgressDialog progressDialog;
    /**
     * Confirm dialog for unbinding, kept in a field so both listeners can dismiss it.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money_aply);

        mCanApplyText = (TextView) findViewById(R.id.textView26);

        mCanApplyText.setText("当前可提现金额￥" + SharedPreHelper.getCanApply() + "元");

        ((TextView) findViewById(R.id.top_bar_back_text_middle_text)).setText("提现申请");

        mBankEdit = (EditText) findViewById(R.id.editText3);

        BankCardEntity entity = SharedPreHelper.getBankInfo();

        // Three spaces separate the bank name from the card type; when nothing is cached, both are
        // empty and only the spaces show.
        mBankEdit.setText(entity.getBank() + "   " + entity.getNature());

        mBankEdit.setOnClickListener(this);

        findViewById(R.id.top_bar_back_text_left).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        mMoneyEdit = (EditText) findViewById(R.id.editText4);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.editText3:

                dialog = DialogFactory.showDialog(context, "解除绑定后将无法提现，确定解除绑定银行卡吗？", new CancelListener(), new UnbindListener());
                break;
            case R.id.button4:
                // Three cases stop here with a toast: empty text, text that Float cannot parse
                // such as "abc", and an amount above the cached limit. With a limit of 50.0, "60"
                // is refused, while "50" passes because the test is strictly greater than.
                if (!TextUtils.isEmpty(mMoneyEdit.getText().toString())) {
                    float money;
                    try {
                        money = Float.parseFloat(mMoneyEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showShortMsg("信息不完整");
                        return;
                    }
                    if (money > SharedPreHelper.getCanApply()) {
                        ToastUtils.showShortMsg("余额不足！");
                        return;
                    }
                    progressDialog = DialogFactory.createProgressDialog(context);
                    // Sends the original text rather than the parsed float, so the server and the
                    // result screen both see exactly what was typed.
                    new HttpHelper().applyInfo(mMoneyEdit.getText().toString(),new ResponseHandler(1));
                } else {

                    ToastUtils.showShortMsg("信息不完整");
                }


                break;
            case R.id.top_bar_back_text_left:

                finish();
                break;
        }
    }
    class UnbindListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            // The dialog is dismissed as soon as the request is sent, without waiting for the
            // reply.
            new HttpHelper().removeBankInfo(new ResponseHandler(2));

            dialog.dismiss();



        }
    }

    class CancelListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            dialog.dismiss();
        }
    }

    /**
     * A source of 1 marks the withdrawal request and 2 marks the unbind request; only 1 opens the
     * result screen.
     */
    class ResponseHandler extends AsyncHttpResponseHandler {

        int  source;
        public ResponseHandler(int source){
            this.source=source;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                JSONObject response = new JSONObject(new String(responseBody));
                TLog.i("user", "apply:" + response.toString());
                // The server's msg is shown for every reply that parses, whether or not it reports
                // an error.
                ToastUtils.showShortMsg(response.getString("msg"));
                // the unbind request runs without a progress dialog
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response.getInt("error") == 0) {
                    if(source==1){
                    Intent intent = new Intent(context, ApplyReultActivity.class);
                        // Reads the edit text again when the reply arrives, so the extra carries
                        // whatever the field holds at that moment.
                        intent.putExtra("count",mMoneyEdit.getText().toString());
                    startActivity(intent);
                    }

                    // Any successful reply, whether withdrawal or unbind, closes this screen.
                    finish();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showNetError(statusCode);
        }
    }
}
