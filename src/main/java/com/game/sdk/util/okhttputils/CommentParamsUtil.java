/*
 * Collects device and app details into static fields once, so request code can later read them
 * without a Context. OkhttpRequestUtil copies PHONE_IMEI into its "did" header, so initPhoneParams
 * has to run before requests are built. Each step catches its own exceptions, so one failed lookup
 * does not stop the steps after it.
 */
package com.game.sdk.util.okhttputils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 公共参数
 */
public class CommentParamsUtil {

    private CommentParamsUtil() {
    }

    public static String PHONE_MODEL;// 手机型号
    public static String PHONE_RELEASE;// Android系统版本号
    /**
     * After initPhoneParams this is never empty: a fixed fallback string is stored when no device
     * id can be read.
     */
    public static String PHONE_IMEI;//手机IMEI编码

    public static int APP_CODE;
    public static String APP_CODENAME;
    public static String APP_CHANNEL;

    /**
     * 获取手机信息
     *
     * @param context
     */
    public static void initPhoneParams(Context context) {
        try {
            PHONE_MODEL = Build.MODEL;
            PHONE_RELEASE = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 权限检测
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // The device id is read only when READ_PHONE_STATE is granted. Otherwise
                // PHONE_IMEI keeps its earlier value, and the fallback below fills it if that
                // value is empty.
                PHONE_IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This covers three cases: a denied permission, a null or empty id from the platform, and
        // an exception while reading it.
        if (TextUtils.isEmpty(PHONE_IMEI)){
            PHONE_IMEI = "GT-9500";
        }
    }

    /**
     * 获取本应用信息
     *
     * @param context
     */
    public static void initAppParams(Context context) {
        try {
            // versionCode and versionName come from two separate getPackageInfo lookups. If either
            // throws, APP_CHANNEL is left unset as well.
            APP_CODE = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            APP_CODENAME = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // 渠道固定为web
            APP_CHANNEL = "web";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
