/*
 * First step of card binding: collects the bank, the card number and the card type, rejects the
 * form if any of them is empty, and posts them to the server. The card is parked in
 * BindCardActivity's static field before the request, so the response handler can save it to local
 * storage when the server answers with error 0. After that save the host activity is closed.
 */
package com.syvorix.teacher.money.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.teacher.R;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.BankCardEntity;
import com.syvorix.teacher.money.BindCardActivity;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡：开户银行、卡号、卡类型
 */
public class BindCardFragment1 extends Fragment implements View.OnClickListener {

    EditText mBankEdit;
    EditText mCodeEdit;
    EditText mTypeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_card1, container, false);
        mBankEdit = (EditText) view.findViewById(R.id.bind_card_bank_edit);
        mCodeEdit = (EditText) view.findViewById(R.id.bind_card_code_edit);
        mTypeEdit = (EditText) view.findViewById(R.id.bind_card_type_edit);
        view.findViewById(R.id.bind_card_complete_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The entity is built before validation; an incomplete form returns before it is published
        // or sent.
        BankCardEntity entity = new BankCardEntity();
        entity.setBank(mBankEdit.getText().toString());
        entity.setBank_code(mCodeEdit.getText().toString());
        entity.setNature(mTypeEdit.getText().toString());
        if (TextUtils.isEmpty(entity.getBank()) || TextUtils.isEmpty(entity.getBank_code()) || TextUtils.isEmpty(entity.getNature())) {
            ToastUtils.showShortMsg("信息不完整");
            return;
        }
        // Written before the asynchronous request starts, because BindResponse reads this field
        // and not the local entity.
        BindCardActivity.bankCardEntity = entity;
        new HttpHelper().bindBankInfo(entity.getBank(), entity.getBank_code(), entity.getNature(), new BindResponse());
    }

    class BindResponse extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject response = new JSONObject(new String(responseBody));
                // The server's msg is shown for success and refusal alike, and before the error
                // check, so a reply with no error field still shows its message.
                ToastUtils.showShortMsg(response.optString("msg"));
                // getInt throws for a missing error field; the catch then leaves the card unsaved
                // and the screen open.
                if (response.getInt("error") == 0) {
                    SharedPreHelper.saveBankInfo(BindCardActivity.bankCardEntity);
                    getActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastUtils.showNetError(statusCode);
        }
    }
}
