/*
 * Shows the wallet summary and sends the user on to withdrawal, card binding, the rules page or
 * the withdrawal log. Each onResume fetches the account from the server, so the figures refresh
 * when the user comes back from the apply or bind screens. A successful reply fills mMoneyAccount
 * and updates the labels and the submit button. It also caches the withdrawable amount, and the
 * bank card when none is cached, in SharedPreHelper for MoneyAplyActivity and ApplyReultActivity
 * to read.
 */
package com.syvorix.teacher.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.teacher.R;
import com.syvorix.teacher.WebDetailsActivity;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.BankCardEntity;
import com.syvorix.teacher.entity.MoneyAccount;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.TLog;
import com.syvorix.teacher.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyAccountActivity extends BaseActivity implements View.OnClickListener {
TextView mGetMoney;
    TextView mMonthMoney;
    TextView mTotalMoney;
    Button mSubmit;
    TextView mTitleText;
    /**
     * Null until the first successful fetch; while it is null, the submit and log buttons ignore
     * taps.
     */
    MoneyAccount mMoneyAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money_account);

        mGetMoney = (TextView)findViewById(R.id.textView15);
        mMonthMoney = (TextView)findViewById(R.id.textView13);
        mTotalMoney = (TextView)findViewById(R.id.textView12);
        mSubmit = (Button)findViewById(R.id.button2);
        mSubmit.setOnClickListener(this);
        mTitleText = (TextView)findViewById(R.id.top_bar_back_text_imgbtn_middle_text);
        mTitleText.setText("我的钱包");

findViewById(R.id.textView19).setOnClickListener(this);
        findViewById(R.id.top_bar_back_text_imgbtn_right).setOnClickListener(this);
        findViewById(R.id.top_bar_back_text_imgbtn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.top_bar_back_text_imgbtn_left:

                finish();
                break;
            case R.id.button2:
                if (mMoneyAccount == null) break;

                // is_bank picks the next screen: the apply form when a card is bound, otherwise
                // the binding flow.
                if(mMoneyAccount.is_bank()) {

                    startActivity(new Intent(context, MoneyAplyActivity.class));

                }else{

                    startActivity(new Intent(context, BindCardActivity.class));
                }
                break;
            case R.id.textView19:

                Intent intentRule = new Intent(context,WebDetailsActivity.class);

                intentRule.putExtra("url","http://api.tutorapp.example/Link/Master/rules");
                intentRule.putExtra("text","提现规则说明");

                startActivity(intentRule);
                break;
            case R.id.top_bar_back_text_imgbtn_right:
                if (mMoneyAccount == null) break;

                Intent intent = new Intent(context, WebDetailsActivity.class);
                // The teacher id from the last fetched account is added as a query parameter, so
                // the page is requested for that teacher.
                intent.putExtra("url","http://api.tutorapp.example/Link/Master/applylog?teacher_id="+mMoneyAccount.getTeacher_id());
                intent.putExtra("text","提现记录");
                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new HttpHelper().getMoneyAccountInfo(new Response());


    }

    class Response extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject response = new JSONObject(new String(responseBody));
                TLog.i("user", "money:" + response.toString());
                if (response.getInt("error") == 0) {
                    JSONObject dataObject= response.optJSONObject("data");
                    Gson gson  = new Gson();
                    // Gson maps the keys of the data object onto MoneyAccount's fields; a missing
                    // key leaves its field null or false.
                    mMoneyAccount = gson.fromJson(dataObject.toString(),MoneyAccount.class);
                    mGetMoney.setText(mMoneyAccount.getGet_money());

                    BankCardEntity entity = SharedPreHelper.getBankInfo();

                    // Cached bank info is seeded from the server only while the cached bank name
                    // is empty, so a card that is already cached is left unchanged.
                    if(TextUtils.isEmpty(entity.getBank())) {

                        entity.setBank(mMoneyAccount.getBank_name());
                        entity.setBank_code(mMoneyAccount.getBank_code());
                        entity.setNature(mMoneyAccount.getBank_type());
                        SharedPreHelper.saveBankInfo(entity);
                    }
                    // get_money must be numeric here. "120.50" is stored as 120.5 and becomes the
                    // limit that MoneyAplyActivity checks typed amounts against.
                    SharedPreHelper.saveCanApply(Float.parseFloat(mMoneyAccount.getGet_money()));

                    mMonthMoney.setText(mMoneyAccount.getMonth_money());
                    mTotalMoney.setText("￥"+mMoneyAccount.getTotal_money());

                    // When is_get is false, submit is disabled, so neither the apply screen nor
                    // the bind screen can be opened from here.
                    mSubmit.setEnabled(mMoneyAccount.is_get());


                }else{

                    // On a non-zero error, the labels keep their previous text and mMoneyAccount
                    // keeps its last value.
                    ToastUtils.showShortMsg(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
// Delegates to the error display inherited from BaseActivity; the labels and mMoneyAccount stay
// unchanged.
showNetError();
        }
    }
}
