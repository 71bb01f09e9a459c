/*
 * Builds the two dialogs the wallet screens use: a confirm dialog inflated from a custom layout,
 * and an indeterminate progress dialog.
 */
package com.syvorix.teacher.factory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvorix.teacher.R;

public class DialogFactory {

    /**
     * Shows the dialog before returning it. The buttons only run the given listeners, so callers
     * must keep the returned dialog and dismiss it themselves.
     */
    public static AlertDialog showDialog(Context context, String content, View.OnClickListener cancelListener,View.OnClickListener confirmListener){

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog,null);
        TextView textView=(TextView)view.findViewById(R.id.textView17);
        textView.setText(content);
        view.findViewById(R.id.button).setOnClickListener(cancelListener);
        view.findViewById(R.id.button5).setOnClickListener(confirmListener);
        dialog.setView(view);
        dialog.show();

        return dialog;
    }

    /**
     * The dialog is already showing when it is returned, and the caller is responsible for
     * dismissing it.
     */
    public static ProgressDialog createProgressDialog(Context context){
        ProgressDialog progressDialog = ProgressDialog.show(context, null,"请稍候...");
        return progressDialog;
    }
}
