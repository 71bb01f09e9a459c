/*
 * Shows the result of a successful withdrawal request: the amount passed in the intent, plus the
 * cached bank name with the last four digits of the card number. Both buttons just close the
 * screen.
 */
package com.syvorix.teacher.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvorix.teacher.R;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.BankCardEntity;

public class ApplyReultActivity extends BaseActivity implements View.OnClickListener {

    TextView cardNum;
    TextView count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_reult);

        findViewById(R.id.top_bar_back_text_left).setOnClickListener(this);

        ((TextView)findViewById(R.id.top_bar_back_text_middle_text)).setText("提现详情");

        findViewById(R.id.bind_card_complete_button3).setOnClickListener(this);

        cardNum = (TextView)findViewById(R.id.textView30);

        count = (TextView)findViewById(R.id.textView32);

        // The count extra is the raw text the user typed, and re-parsing normalises it, so "0050"
        // shows as ￥50.0. The extra must be present and numeric, or parseFloat throws.
        count.setText("￥"+Float.parseFloat(getIntent().getStringExtra("count")));

        BankCardEntity entity = SharedPreHelper.getBankInfo();
        // Needs a cached card number of at least four characters; for "6222001234" the length is
        // 10, so substring(6) yields "1234".
        cardNum.setText(entity.getBank()+"尾号"+entity.getBank_code().substring(entity.getBank_code().length()-4));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.top_bar_back_text_left:

                finish();
                break;
            case R.id.bind_card_complete_button3:

                finish();
                break;
        }
    }
}
