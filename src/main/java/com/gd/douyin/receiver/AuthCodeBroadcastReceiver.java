/*
 * Turns one broadcast into one JS answer. Every extra of the intent becomes a key of a JSON
 * object, and that object goes to the pending callback kept by the ParamsManager singleton.
 */
package com.gd.douyin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gd.douyin.common.ParamsManager;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Receives the answer that DouYinEntryActivity broadcasts and hands it to the JS callback kept in
 * ParamsManager. The callback is invoked once, then cleared.
 */
public class AuthCodeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UniJSCallback callback = ParamsManager.getInstance().getAuthCallback();
        // 没有待处理的回调时直接返回
        if (callback == null) {
            // A broadcast that arrives when no call is waiting is dropped.
            return;
        }
        JSONObject res = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Values keep their Bundle types, so code reaches JS as a number and authCode as a
                // string.
                res.put(key, extras.get(key));
            }
        }
        // The callback is cleared before it is invoked. A callback that starts a new call can then
        // register its own callback without it being wiped afterwards.
        ParamsManager.getInstance().clearAuthCallback();
        callback.invoke(res);
    }
}
