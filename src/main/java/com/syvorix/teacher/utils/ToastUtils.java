/*
 * Shows Android toasts through the shared App.context, turning status codes into user-facing error
 * messages.
 */
package com.syvorix.teacher.utils;

import android.widget.Toast;

import com.syvorix.teacher.base.App;

/**
 * Toast工具类
 */
public class ToastUtils {

    /**
     * Depends on App.context being set before any call.
     */
    public static void showShortMsg(String msg){
        Toast.makeText(App.context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showNetError(){
        Toast.makeText(App.context,"网络异常，请稍后重试！",Toast.LENGTH_SHORT).show();
    }

    /**
     * Only 404 and 500 get their own long message; any other code, such as 503, falls back to the
     * short generic text that showNetError() shows.
     */
    public static void showNetError(int stateCode){
        switch (stateCode){
            case 404://找不到
                Toast.makeText(App.context,"服务器找不到了，请联系客服！",Toast.LENGTH_LONG).show();
                break;
            case 500://服务器异常
                Toast.makeText(App.context,"服务器故障，请联系客服！",Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(App.context,"网络异常，请稍后重试！",Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
