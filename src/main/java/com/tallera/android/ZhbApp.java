/*
 * Application subclass that holds process-wide state for the app's activities. It keeps a
 * synchronized key/value map used through getData/setData, a list of registered activities that
 * exit() finishes before killing the process, and plain fields for login JSON, success-callback
 * parameters and a stored pass string. The map and list exist only after onCreate runs; until then
 * getData returns null and setData does nothing. Two protected helpers configure the feedback SDK:
 * one turns on crash capture with a handler that prints stack traces and stores crash logs
 * locally, and the other wraps the default uploader so the caller's callback still fires and each
 * result is logged.
 */
package com.tallera.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.feedback.Analytics;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.eup.ExceptionUpload;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.OnUploadFinshed;
import com.tencent.feedback.upload.UploadHandler;
import com.tallera.android.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhbApp extends Application {
    private static final String TAG = ZhbApp.class.getSimpleName();
    /**
     * Created in onCreate and wrapped with Collections.synchronizedMap, so each single get, put or
     * clear is synchronized on the wrapper; the KEY_ constants below are the shared key names.
     */
    private Map<String, Object> mData;

    /**
     * Activities registered through addActivity, held in a plain ArrayList that exit() walks in
     * registration order.
     */
    private List<Activity> mActivityList;
    /**
     * These fields live outside mData, so clearData() leaves them set.
     */
    private JSONObject mLottery_Cl_Login;
    private Map<String,String> mSuccesParams;
    private String mPass;
    //公共保存对象数据的key定义
    public static final String KEY_SUCCESS_PARAM = "success_param";
    public static final String KEY_CALLBACK_URL = "callback_url";
    public static final String KEY_LOTTERY_CONF = "lottery_conf";
    public static final String KEY_LOTTERY_USER_INFO="lottery_user_info";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_UNREAD_MSG_NUM = "unread_msg_num";
    
    /**
     * When true, onCreate switches on the feedback SDK's debug, core-debug, test-server and
     * auto-check flags.
     */
    boolean isDebug = false;//控制整个应用的调试
    boolean isUSAM_Jar = false;

    @Override
    public void onCreate() {
        LogUtil.d("ZhbApp", "onCreate()");
        super.onCreate();
        mData = new HashMap<String, Object>();
        // The wrapper replaces the plain map, so every later access goes through the synchronized
        // view.
        mData = Collections.synchronizedMap(mData);
        mActivityList = new ArrayList<Activity>();
        if (isDebug) {
            Constants.IS_DEBUG = true;
            Constants.IS_CORE_DEBUG = true;
            Constants.IS_USETESTSERVER = true;
            Constants.Is_AutoCheckOpen = true;
        }
    }
    protected void setExceptionUpload() {
        //设置默认开启eup crash捕获
        ExceptionUpload.setDefaultEUP(true);
        //注册异常捕获接口
        ExceptionUpload
                .setYourUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        // Prints the stack trace and returns without rethrowing.
                        e.printStackTrace();

                    }
                });

        //同时将异常信息保存在本地
        Constants.isStoreEupLogSdcard = true;
    }

    protected UploadHandler createMonitorUploadHandler(final Context context) {
        // Delegates each upload to the default uploader for the given context. It swaps in a
        // callback that forwards the result to the caller's callback and then logs the type,
        // result and message under the rqdupload tag.
        return new UploadHandler() {
            @Override
            public void doUpload(final AbstractUploadDatas uploadDatas,
                    final OnUploadFinshed callback, final Object extra) {
                Analytics.getDefaultUpload(context).doUpload(uploadDatas, new OnUploadFinshed() {
                    @Override
                    public void onUploadFinshed(
                            AbstractUploadDatas.UploadDataType uploadDataType,
                            UploadResult uploadResult,String msg) {
                        // The caller may pass a null callback, and the log line below runs either
                        // way.
                        if (callback != null)
                            callback.onUploadFinshed(uploadDataType,uploadResult,msg); 

                        Log.i("rqdupload" , "#UploadFinished Type:" + uploadDataType.toString() + " result:" + uploadResult.toString() + " msg:" + msg);
                    }
                }, extra);
            }
        };
    }

    /**
     * 获取保存对象数据
     * @param key
     * @return 保存的数据
     */
    public Object getData(String key) {
        // Returns null both for an absent key and when onCreate has not yet created the map.
        Object ret = null;
        if (mData != null) {
            ret = mData.get(key);
        }
        return ret;
    }

    /**
     * 设置保存对象数据
     * @param key
     * @param data
     */
    public void setData(String key, Object data) {
        if (mData != null) {
            // A HashMap accepts null values, so setData(key, null) stores a null that getData
            // cannot tell apart from a missing key.
            mData.put(key, data);
        }
    }

    /**
     * 清除全部数据
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
            // Asks for a collection once the cleared values are no longer reachable from here; the
            // runtime may ignore the request.
            System.gc();
        }
    }

    /**
     * 添加activity到结束列表
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            // There is no duplicate check: adding the same activity twice stores it twice, and
            // removeActivity removes only the first occurrence.
            mActivityList.add(activity);
            LogUtil.d(TAG, "activity list add ", activity.getClass().getSimpleName());
        }
    }

    /**
     * 从activity结束列表中移除activity
     * @param activity
     */
    public void removeActivity(Activity activity) {
        if (mActivityList != null) {
            mActivityList.remove(activity);
            LogUtil.d(TAG, "activity list remove ", activity.getClass().getSimpleName());
        }
    }

    /**
     * 完全退出应用，包括结束掉在此之前开启的所有acitivity
     */
    public void exit() {
        if (mActivityList != null) {
            for (Activity activity : mActivityList) {
                if (activity != null) {
                    LogUtil.d(TAG, "activity ", activity.getClass().getSimpleName(), " is finishing...");
                    activity.finish();
                }
            }
            // The list is emptied after the loop because changing it inside the for-each would
            // throw ConcurrentModificationException.
            mActivityList.clear();
        }

        // Kills this process outright, so nothing after exit() in the caller runs, and the
        // finished activities may never receive onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 抽奖平台登录时的JSON数据
     * @return
     */
    public JSONObject getLotteryCl_Login() {
        return mLottery_Cl_Login;
    }
    public void setLotteryCl_Login(JSONObject mCl_Login) {
        this.mLottery_Cl_Login = mCl_Login;
    }

    /**
     * 活动转页面成功后页面回调时需要的一些参数
     * @return
     */
    public Map<String,String> getSuccessParam() {
        return mSuccesParams;
    }

    public void setSuccessParam(Map<String,String> params) {
        mSuccesParams = params;
    }

    /**
     * 用户的一些密码记忆
     * @return
     */
    public String getmPass() {
        return mPass;
    }

    public void setmPass(String mPass) {
        this.mPass = mPass;
    }
}
