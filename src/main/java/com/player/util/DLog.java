/*
 * Wraps android.util.Log so that messages are written only when DePlayInfo.LogEnable was true and
 * both tag and message are non-empty. The exception overloads turn a stack trace into text and
 * pass it through e(String, String), so the same switch applies to them.
 */
package com.player.util;

import android.text.TextUtils;
import android.util.Log;

import com.player.panoplayer.DePlayInfo;

public class DLog {
    /**
     * This copy is made once when the class initializes, so later changes to DePlayInfo.LogEnable
     * are not seen.
     */
    private static boolean LogEnable = DePlayInfo.LogEnable ;

    public static void i(String tag, String msg){
        if(LogEnable&&!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg){
        if(LogEnable&&!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, Exception e){
        if(TextUtils.isEmpty(tag)){
            return;
        }
        if(e==null){
            return;
        }
        // A null message is concatenated as the text "null" ahead of the stack frames.
        String errorMsg = e.getMessage();
        StackTraceElement[] ss = e.getStackTrace();
        for(StackTraceElement item:ss){
            errorMsg+="\tat "+item+"\r\n";
        }
        e(tag,errorMsg);
    }

    public static void e(String tag, Throwable error){
        if(TextUtils.isEmpty(tag)){
            return;
        }
        if(error==null){
            return;
        }
        if(error.getStackTrace()==null){
            return;
        }
        // Unlike the Exception overload, this text holds only the stack frames, each one
        // tab-indented and ending in CRLF.
        String errorMsg = "";
        StackTraceElement[] ss = error.getStackTrace();
        for(StackTraceElement item:ss){
            errorMsg+="\tat "+item+"\r\n";
        }
        e(tag,errorMsg);
    }

    public static void w(String tag, String msg){
        if(LogEnable&&!TextUtils.isEmpty(msg)&&!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg){
        if(LogEnable&&!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
}
