/*
 * Keeps one shared, lazily created instance that holds a pending bridge callback and an options
 * object between calls. Callers store values before starting a flow, then read or clear them
 * later.
 */
package com.gd.douyin.common;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class ParamsManager {
    private static ParamsManager instance;
    private UniJSCallback authCallback;


    private JSONObject options;

    private ParamsManager() {
        // 私有构造函数，防止外部实例化
    }

    /**
     * The first call creates the instance. Every later call returns that same object, so values
     * stored through it are seen by all callers.
     */
    public static ParamsManager getInstance() {
        if (instance == null) {
            instance = new ParamsManager();
        }
        return instance;
    }

    public UniJSCallback getAuthCallback() {
        return authCallback;
    }

    public void setAuthCallback(UniJSCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void clearAuthCallback(){
        this.authCallback = null;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public void clearOptions(){
        this.options = null;
    }
}
