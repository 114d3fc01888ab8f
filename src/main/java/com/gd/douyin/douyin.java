/*
 * A uni-app module that exposes three JS-callable methods: start a Douyin authorization, share a
 * given video, or let the user pick a gallery video and share it. Each method registers, once per
 * module, a non-exported receiver for "com.gd.douyin.ACTION_DATA_CALLBACK" and stores the JS
 * callback in ParamsManager. onActivityDestroy unregisters that receiver. getClientKey initialises
 * DouYinOpenApiFactory with the manifest key before every factory create call. The pick flow parks
 * its options in ParamsManager, and onActivityResult reads them back to build the share request.
 */
package com.gd.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.gd.douyin.common.ParamsManager;
import com.gd.douyin.receiver.AuthCodeBroadcastReceiver;
import com.gd.douyin.utils.UriUtil;
import com.gd.douyin.utils.VideoPicker;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONException;

public class douyin extends UniModule {
    /**
     * Ties the gallery pick started in pickVideo to the check in onActivityResult; results that
     * carry any other request code are ignored.
     */
    private static final int PICK_VIDEO_REQUEST_CODE = 123;
    /**
     * Overwritten on every shareVideo call, from the option or from the SDK check, so it carries
     * nothing from one call to the next.
     */
    private boolean useFileProvider = false;
    /**
     * Assigned only in sendAuth; shareVideo and shareVideoToDouyin create their own local API
     * objects instead.
     */
    DouYinOpenApi douYinOpenApi;
    /**
     * Null means not registered. The first of the three JS methods to run creates and registers
     * it, and onActivityDestroy sets it back to null.
     */
    private AuthCodeBroadcastReceiver authCodeBroadcastReceiver;

    private ArrayList<String> mSelectedVideoPath = new ArrayList<>();

    @UniJSMethod(uiThread = true)
    public void sendAuth(JSONObject options, UniJSCallback callback) throws JSONException {
        try {
            // With no instance, or a context that is not an Activity, nothing happens and the
            // callback is never invoked.
            if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof  Activity){
                // Runs before DouYinOpenApiFactory.create so the factory has the client key. A
                // missing key throws Error, which the Exception catch below does not catch, so the
                // callback is not invoked then.
                getClientKey();
                UniLogUtils.i("抖音登录授权" + options.toJSONString());
                IntentFilter intentFilter = new IntentFilter("com.gd.douyin.ACTION_DATA_CALLBACK");
                // Only the first call registers, so the same context never gets a second copy of
                // this receiver.
                if (authCodeBroadcastReceiver == null) {
                    authCodeBroadcastReceiver = new AuthCodeBroadcastReceiver();
                    ContextCompat.registerReceiver(mUniSDKInstance.getContext(), authCodeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    System.err.println("注册广播接收器接收授权返回值");
                }
                douYinOpenApi = DouYinOpenApiFactory.create((Activity) mUniSDKInstance.getContext());
                Authorization.Request request = new Authorization.Request();
                // An absent key becomes an empty string instead of being left unset.
                request.scope = options.containsKey("scope") ? options.getString("scope") : "";
                request.state = options.containsKey("state") ? options.getString("state") : "";
                // The same entry class name is used by both share requests in this module.
                request.callerLocalEntry = "com.gd.douyin.douyinapi.DouYinEntryActivity";
                request.optionalScope0 = options.containsKey("optionalScope0") ? options.getString("optionalScope0") : "";
                request.optionalScope1 = options.containsKey("optionalScope1") ? options.getString("optionalScope1") : "";
                douYinOpenApi.authorize(request);
                // Stored only after authorize returns, so an exception from authorize is reported
                // through the catch instead. Each call replaces any callback already stored,
                // including one left by a share or pick.
                ParamsManager.getInstance().setAuthCallback(callback);
            }
        }catch (Exception exception){
            System.err.println("抖音登录授权异常" + exception);
            // Error reply is {code: -1, err: exception message}.
            if(callback != null){
                JSONObject res = new JSONObject();
                res.put("code", -1);
                res.put("err", exception.getMessage());
                callback.invoke(res);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void shareVideo(JSONObject options, UniJSCallback callback) throws JSONException {
        try {
            if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof  Activity){
                UniLogUtils.i("抖音分享视频" + options.toJSONString());
                IntentFilter intentFilter = new IntentFilter("com.gd.douyin.ACTION_DATA_CALLBACK");
                if (authCodeBroadcastReceiver == null) {
                    authCodeBroadcastReceiver = new AuthCodeBroadcastReceiver();
                    ContextCompat.registerReceiver(mUniSDKInstance.getContext(), authCodeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                getClientKey();
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) mUniSDKInstance.getContext());
                Share.Request request = new Share.Request();
                ArrayList<String> mUri = new ArrayList<>();

                // "videoUrl" is the one required option. Its path becomes the only entry in mUri,
                // so exactly one video is shared.
                Uri originUri =  Uri.parse(options.getString("videoUrl"));
                // 根据 uri 转成 file
                String realFilePath = UriUtil.convertUriToPath(mUniSDKInstance.getContext(), originUri);
                mUri.add(realFilePath);
                VideoObject video = new VideoObject();
                // An explicit useFileProvider option wins; otherwise the SDK's
                // isShareSupportFileProvider decides.
                if(options.containsKey("useFileProvider")){
                    useFileProvider = options.getBoolean("useFileProvider");
                }else{
                    useFileProvider = douYinOpenApi.isShareSupportFileProvider();
                }
                // With a FileProvider each file is copied first. A failed copy fails the share.
                video.mVideoPaths = useFileProvider ? convert2FileProvider(mUri) : mUri;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = video;
                request.mMediaContent = mediaContent;
                request.callerLocalEntry = "com.gd.douyin.douyinapi.DouYinEntryActivity";
                if(options.containsKey("mState")){
                    request.mState = options.getString("mState");
                }
                // shareToPublish is copied only when the installed app supports it; otherwise the
                // option is ignored and the request keeps its default.
                if (douYinOpenApi.isAppSupportShareToPublish()) {
                    if(options.containsKey("shareToPublish")){
                        request.shareToPublish = options.getBoolean("shareToPublish");
                    }
                }
                request.newShare = true;
                // The title is optional; without it, no shareParam is attached.
                if(options.containsKey("title")){
                    ShareParam shareParam = new ShareParam();
                    TitleObject titleObject  = new TitleObject();
                    titleObject.title = options.getString("title");
                    shareParam.titleObject = titleObject;
                    request.shareParam = shareParam;
                }
                douYinOpenApi.share(request);
                // Shares the single callback slot with sendAuth and pickVideo, so any callback
                // still pending is replaced.
                ParamsManager.getInstance().setAuthCallback(callback);
            }
        }catch (Exception exception){
            if(callback != null){
                JSONObject res = new JSONObject();
                res.put("code", -1);
                // Unlike sendAuth, err holds the exception object itself, not its message. The
                // RuntimeException from convert2FileProvider also ends up here.
                res.put("err", exception);
                callback.invoke(res);
            }
        }
    }

    /**
     * Opens the gallery for a video. The pick comes back to onActivityResult, which shares it
     * with these options.
     */
    @UniJSMethod(uiThread = true)
    public void pickVideo(JSONObject options, UniJSCallback callback) {
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof  Activity){
            UniLogUtils.i("抖音选择视频分享" + options.toJSONString());
            IntentFilter intentFilter = new IntentFilter("com.gd.douyin.ACTION_DATA_CALLBACK");
            if (authCodeBroadcastReceiver == null) {
                authCodeBroadcastReceiver = new AuthCodeBroadcastReceiver();
                ContextCompat.registerReceiver(mUniSDKInstance.getContext(), authCodeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            // onActivityResult receives no JS arguments, so options and callback are parked first.
            // A second pick before the first returns overwrites both.
            ParamsManager.getInstance().setOptions(options);
            ParamsManager.getInstance().setAuthCallback(callback);
            new VideoPicker((Activity) mUniSDKInstance.getContext()).pickVideo(PICK_VIDEO_REQUEST_CODE);
        }
    }

    /**
     * Copies each path into getExternalFilesDir/newMedia under a fresh temp name, keeping the text
     * after the last dot as the extension. For example, "/x/clip.mp4" becomes something like
     * "share_video123.mp4". Any failure throws.
     */
    private ArrayList<String> convert2FileProvider(ArrayList<String> mUri) {
        ArrayList<String> fileProviderUri = new ArrayList<>();
        for (String uri : mUri) {
            try {
                String splitStrings[] = uri.split("\\.");
                if (splitStrings.length > 0) {
                    String fileExtension = splitStrings[splitStrings.length - 1];
                    // The same directory is reused across calls. createTempFile picks a unique
                    // name each time, so earlier copies are not overwritten.
                    File externalDir = new File(this.mUniSDKInstance.getContext().getExternalFilesDir(null), "/newMedia");
                    externalDir.mkdirs();
                    File newFile = File.createTempFile("share_video", "." + fileExtension, externalDir);
                    File oldFile = new File(uri);
                    if (copyFile(oldFile, newFile)) {
                        // From API 24 a content URI from the FileProvider authority is returned,
                        // and read permission is granted to the named package. Below API 24 a
                        // plain file URI is returned instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 获取文件 uri
                            Uri uriForFile = FileProvider.getUriForFile(
                                    this.mUniSDKInstance.getContext(),
                                    "com.gd.douquan.fileprovider",
                                    newFile);
                            this.mUniSDKInstance.getContext().grantUriPermission(
                                    "com.ss.android.ugc.aweme", uriForFile,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            fileProviderUri.add(uriForFile.toString());
                        } else {
                            fileProviderUri.add(Uri.fromFile(newFile).toString());
                        }
                    } else {
                        throw new Exception("复制视频失败");
                    }
                }
            } catch (Exception e) {
                // Any checked failure, including the copy failure, is rethrown unchecked. This
                // stops the loop, and no partial list is returned.
                throw new RuntimeException(e);
            }
        }
        return fileProviderUri;
    }

    /**
     * Returns true only when transferTo completed without an exception. A null src or dst returns
     * false without touching any file. An existing dst is deleted and recreated first. Errors
     * during the copy or the close are swallowed, so false is the only failure signal.
     */
    private boolean copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean result = false;
        if (null != src && null != dst) {
            if (dst.exists()) {
                dst.delete();
            }
            try {
                dst.createNewFile();
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                result = true;
            } catch (Exception e) {
            } finally {
                try {
                    if (null != inChannel) {
                        inChannel.close();
                    }
                    if (null != outChannel) {
                        outChannel.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 在 Activity 的 onActivityResult 方法中接收回调结果
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through, and the stored callback is not
        // invoked here.
        if (requestCode == PICK_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String videoPath = new VideoPicker((Activity) mUniSDKInstance.getContext()).getSelectedVideoPath(data);
            // When the picker yields no path, nothing is shared.
            if(videoPath != null){
                try {
                    shareVideoToDouyin(videoPath);
                } catch (PackageManager.NameNotFoundException e) {
                    // getClientKey's checked exception is rethrown unchecked, because this
                    // override cannot declare it.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private void shareVideoToDouyin(String videoPath) throws PackageManager.NameNotFoundException {
        getClientKey();
        JSONObject options = ParamsManager.getInstance().getOptions();
        // The options are those parked by pickVideo; if none were stored, nothing is shared.
        if(options != null){
            DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) mUniSDKInstance.getContext());
            Share.Request request = new Share.Request();
            ArrayList<String> mUri = new ArrayList<>();
            mUri.add(videoPath);
            VideoObject video = new VideoObject();
            // The picked path is passed as-is. Unlike shareVideo, there is no FileProvider copy
            // and "title" is not read.
            video.mVideoPaths = mUri;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = video;
            request.mMediaContent = mediaContent;
            request.callerLocalEntry = "com.gd.douyin.douyinapi.DouYinEntryActivity";
            if(options.containsKey("mState")){
                request.mState = options.getString("mState");
            }
            if (douYinOpenApi.isAppSupportShareToPublish()) {
                if(options.containsKey("shareToPublish")){
                    request.shareToPublish = options.getBoolean("shareToPublish");
                }
            }
            request.newShare = true;
            douYinOpenApi.share(request);
        }
    }

    /**
     * Reads "clientkey" from the application meta-data and initialises the SDK factory with it. It
     * is skipped when the context is not an Activity. It throws Error when there is no meta-data
     * or the key is missing or empty.
     */
    private void getClientKey() throws PackageManager.NameNotFoundException {
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            ApplicationInfo appInfo = mUniSDKInstance.getContext().getPackageManager()
                    .getApplicationInfo(mUniSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData == null){
                throw new Error("请填写clientkey");
            }else{
                String clientKey = appInfo.metaData.getString("clientkey");//获取在Mainifests中填写的清单文件
                if(clientKey == null || clientKey.isEmpty()){
                    throw new Error("请填写clientkey");
                }
                // The factory is re-initialised on every call with the key read just now.
                DouYinOpenConfig config = new DouYinOpenConfig(clientKey);
                DouYinOpenApiFactory.init(config);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // Unregisters from the same context that registration used. The null check keeps a second
        // destroy from unregistering twice.
        if (authCodeBroadcastReceiver != null) {
            mUniSDKInstance.getContext().unregisterReceiver(authCodeBroadcastReceiver);
            authCodeBroadcastReceiver = null;
        }
        super.onActivityDestroy();
    }
}
