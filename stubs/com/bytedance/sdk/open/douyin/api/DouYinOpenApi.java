// Stand-in for the Douyin Open SDK. It plays the Douyin app: each request is answered at once by
// starting the caller's entry activity with the answer, computed from the request, in its extras.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.BaseResp;
import com.bytedance.sdk.open.aweme.base.IApiEventHandler;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class DouYinOpenApi {
    private final Activity activity;
    private final DouYinOpenConfig config;

    public DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /** The user agrees: the requested scopes are granted with a code made for this request. */
    public boolean authorize(Authorization.Request request) {
        Intent answer = answer(request.callerLocalEntry, 0, null, request.state);
        String seed = config.clientKey + request.scope + request.state + System.nanoTime();
        answer.putExtra("authCode", UUID.nameUUIDFromBytes(seed.getBytes()).toString());
        answer.putExtra("grantedPermissions", request.scope);
        activity.startActivity(answer);
        return true;
    }

    /** Succeeds when there are videos and each can be opened, as the Douyin app would open it. */
    public boolean share(Share.Request request) {
        ArrayList<String> paths = ((VideoObject) request.mMediaContent.mMediaObject).mVideoPaths;
        String error = paths.isEmpty() ? "没有可分享的视频" : null;
        for (String path : paths) {
            try (InputStream in = path.startsWith("content://")
                    ? activity.getContentResolver().openInputStream(Uri.parse(path))
                    : new FileInputStream(path)) {
            } catch (Exception e) {
                error = "无法打开视频 " + path;
            }
        }
        activity.startActivity(answer(request.callerLocalEntry, error == null ? 0 : -1, error, request.mState));
        return true;
    }

    public boolean isShareSupportFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * This stub always answers true, unlike the real SDK, where the answer depends on the
     * installed Douyin app.
     */
    public boolean isAppSupportShareToPublish() {
        return true;
    }

    /** Reads an answer from the entry activity's intent and hands it to the handler. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey("errorCode")) {
            return false;
        }
        BaseResp resp;
        if (extras.containsKey("authCode")) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = extras.getString("authCode");
            auth.grantedPermissions = extras.getString("grantedPermissions");
            auth.state = extras.getString("state");
            resp = auth;
        } else {
            Share.Response share = new Share.Response();
            share.state = extras.getString("state");
            resp = share;
        }
        resp.errorCode = extras.getInt("errorCode");
        resp.errorMsg = extras.getString("errorMsg");
        handler.onResp(resp);
        return true;
    }

    private Intent answer(String entry, int errorCode, String errorMsg, String state) {
        return new Intent().setClassName(activity.getPackageName(), entry)
                .putExtra("errorCode", errorCode).putExtra("errorMsg", errorMsg).putExtra("state", state);
    }
}
