/*
 * Redeems a lesson ticket: the user types its number and the code sends it to the server through
 * HttpHelper.useTicket. onCreate wires the back link and the submit button, onClick checks the
 * input, and UseTicketResponse handles the reply asynchronously by showing the server's "msg" and
 * closing the screen.
 */
package com.syvorix.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.TLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核销课时券
 */
public class UseLessonToWriteActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the ticket number; onClick reads its text twice, once to check it and once to send it.
     */
    EditText lessonNumEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_lesson_to_write);
        findViewById(R.id.top_bar_back_text_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.top_bar_back_text_middle_text)).setText("核销课时券");
        findViewById(R.id.use_lesson_button).setOnClickListener(this);

        lessonNumEdit=(EditText)findViewById(R.id.lesson_num_editText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_bar_back_text_left:
                finish();
                break;
            /**
             * 核销课时券
             */
            case R.id.use_lesson_button:
                // Only empty text is rejected; whitespace or any other content is sent as typed.
                if(!TextUtils.isEmpty(lessonNumEdit.getText().toString())){
                    // The toast appears before the request starts because the reply arrives later,
                    // in UseTicketResponse.
                    showShortToast("正在核销...");
                    HttpHelper httpHelper=new HttpHelper();
                    httpHelper.useTicket(lessonNumEdit.getText().toString(),new UseTicketResponse());
                }else{
                    showShortToast("课时编号为空！");
                }
                break;
        }
    }

    /**
     * 核销课时券
     */
    class UseTicketResponse extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.i("user","json:"+new String(responseBody));
            try {
                // Any reply that parses as JSON closes the screen, whatever its "msg" says; a
                // reply that is not JSON is only printed, and the screen stays open.
                JSONObject js=new JSONObject(new String(responseBody));
                showShortToast(js.optString("msg"));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            TLog.i("user","status:"+statusCode);
            // On failure the screen stays open, so the user can press the button again.
            showNetError();
        }
    }
}
