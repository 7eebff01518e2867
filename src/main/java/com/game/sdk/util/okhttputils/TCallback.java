/*
 * Reads a server reply and reports either success with a typed object or failure with a code and
 * message. parseNetworkResponse reads the body and decrypts it with AES when the plain text lacks
 * the expected keys. It then cuts out the payload, the public_response block and the signature.
 * For sdkVersion 440 and above it verifies an RSA signature, and it converts the payload with Gson
 * into the constructor's Type. Failures found while parsing are posted to onFaild on the UI thread
 * through the Activity context. A null result stops onResponse from calling onSuccess.
 */
package com.game.sdk.util.okhttputils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.game.sdk.TTWAppService;

import java.lang.reflect.Type;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Response;

/**
 * TCallback
 */

public abstract class TCallback<T> extends BaseCallback<T> {
    private Context mContext;
    private Type type;
    protected static final String KEY = "YOUR_AES_KEY"; // 密钥
    protected static final String IV = "d9d71b495a614afc"; // 偏移量
    /**
     * Key and IV are used as their UTF-8 bytes with AES in CBC mode and PKCS7 padding.
     */
    protected static final String CipherMethod = "AES/CBC/PKCS7PADDING";

    /**
     * Base64 text of an X.509-encoded RSA public key, which getKey turns into a PublicKey.
     */
    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFZ0LzJbg7RRi+LX1660h+jxRP6JCwFWAe9W1NbRIrBvjJQ21oxK+fuhEV/ImDJT2E2/yoRe5+ZayWUsszu5UOGBkqUdFwZMf2tbhy9xkxp198PVsCY5LAwQUtVjG5cBovsGhmpdBSudY4B08kTDmdpKp28lLU6b4m0pOPwZMhAwIDAQAB";
    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String err);

    /**
     * Both are written by parseNetworkResponse and read by the UI-thread runnables, so they hold
     * the values from the latest parse.
     */
    private ResultBean resultBean;
    private ResultBean resultResponse;

    /**
     * When parsing fails, the context is cast to Activity, so it must be an Activity or null. With
     * null, those failures reach no callback.
     */
    public TCallback(Context mContext, Type type) {
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        T data = null;

        String body = response.body().string();

        if (!TextUtils.isEmpty(body)) {
            String[] keys = {dataKey, "public_response", "sign"};

            // 明文中找不到对应字段时按密文解密
            String plain = body;
            // The body is treated as plain text when GsonUtil finds any of the three keys.
            // Otherwise it is handled as hex-encoded AES ciphertext.
            if (GsonUtil.getValuesForKeys(body, keys).size() == 0) {
                // AES_Decrypt returns null on any failure, which leads to the parse-error branch
                // below.
                plain = AES_Decrypt(body, KEY, IV);
            }

            if (!TextUtils.isEmpty(plain)) {
                // The slices expect the layout
                // {"dataKey":{...},"public_response":{...},"sign":"..."}. The +2 skips the quote
                // and colon after a key, and the -2 drops the comma and quote before the next key.
                // For example, in ,"public_response":{"code":1},"sign":"x"} the slice is exactly
                // {"code":1}.
                String public_response = plain.substring(plain.lastIndexOf(keys[1]) + keys[1].length() + 2, plain.lastIndexOf(keys[2]) - 2);
                String data_response = plain.substring(plain.indexOf(keys[0]) + keys[0].length() + 2, plain.lastIndexOf(keys[1]) - 2);
                String sign = (String) GsonUtil.getValuesForKeys(plain, new String[]{"sign"}).get("sign");
                if (TextUtils.isEmpty(sign)) {
                    // Used when Gson yields no sign. The +3 skips the quote, colon and opening
                    // quote after the key, and the end bound drops the closing quote before the
                    // last brace, so "sign":"x"} gives x.
                    sign = plain.substring(plain.lastIndexOf(keys[2]) + keys[2].length() + 3, plain.lastIndexOf("}") - 1);
                }


                resultBean = GsonUtil.getObjectOrListFromGson(public_response, ResultBean.class);

                if (TTWAppService.sdkVersion >= 440){
                    // The text checked is the secret-salted MD5 of the payload slice followed by
                    // the public_response slice. RSA_verify tests the received signature against
                    // it.
                    String md5sign = ParamUtil.getSign(data_response + public_response);
                    boolean verify = RSA_verify(md5sign, sign);
                    if (!verify) {
                        final String msg = "sign校验不一致！";
                        final int code = resultBean != null ? resultBean.getCode() : -1;
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFaild(code, msg);
                                }
                            });
                        }
                        // Returning null makes onResponse skip onSuccess, so a failed check is
                        // reported only through onFaild.
                        return null;
                    }
                }

                if (resultBean != null) {
                    // Only code 20000 leads to parsing the payload into T. Any other code reports
                    // the sub_msg found in the payload.
                    if (resultBean.getCode() == 20000) {
                        data = GsonUtil.getObjectOrListFromGson(data_response, type);
                        // A payload that Gson cannot turn into T is read again as a ResultBean,
                        // and its sub_msg becomes the error text.
                        if (data == null) {
                            resultResponse = GsonUtil.getObjectOrListFromGson(data_response, ResultBean.class);
                            final String msg;
                            if (resultResponse != null) {
                                msg = resultResponse.getSub_msg();
                            } else {
                                msg = "暂无数据";
                            }
                            if (mContext != null) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFaild(resultBean.getCode(), msg);
                                    }
                                });
                            }
                        }
                    } else {
                        resultResponse = GsonUtil.getObjectOrListFromGson(data_response, ResultBean.class);
                        final String msg;
                        if (resultResponse != null) {
                            msg = resultResponse.getSub_msg();
                        } else {
                            msg = "暂无数据";
                        }
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFaild(resultBean.getCode(), msg);
                                }
                            });
                        }

                    }
                }
            } else {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFaild(-1, "解析错误");
                        }
                    });
                }
            }

        }

        // data stays null for an empty body and on every failure branch, so onSuccess runs only
        // when the payload parsed into T.
        return data;
    }

    @Override
    public void onResponse(T response, int id) {
        if (response != null) {
            onSuccess(response, id);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        Log.e("TAG_CODE", e.toString());
        // Transport errors always report code -1 with a fixed message. Unlike parse failures, this
        // path does not need an Activity.
        onFaild(-1, "网络异常");
    }

    public void needLogin(String msg){

    }

    /**
     * AES解密
     *
     * @param encryptedStr
     * @param key
     * @param iv
     * @return
     */
    public static String AES_Decrypt(String encryptedStr, String key, String iv) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            // The key's byte length selects the AES variant (16, 24 or 32 bytes). Any other length
            // makes init throw, and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(CipherMethod);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] decoded = hexStr2Bytes(encryptedStr);
            byte[] original = cipher.doFinal(decoded);
            // new String uses the platform default charset, which is UTF-8 on Android.
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads two hex digits per byte, so "0aFF" becomes {10, -1}. Spaces are removed first, an odd
     * trailing digit is ignored, and a non-hex character makes Integer.decode throw.
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        String s = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
        int iLen = s.length() / 2;
        byte[] ret = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            int m = i * 2 + 1;
            int n = m + 1;
            int intVal = Integer.decode("0x" + s.substring(i * 2, m) + s.substring(m, n));
            ret[i] = (byte) intVal;
        }
        return ret;
    }

    /**
     * 验证签名
     *
     * @param plainText
     * @param signText
     * @return
     */
    private boolean RSA_verify(String plainText, String signText) {
        boolean verified = false;
        try {
            // Any failure, including bad Base64 or a null key, is swallowed and leaves verified
            // false, so the response is rejected rather than thrown.
            byte[] signature = Base64.decode(signText, Base64.DEFAULT);
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initVerify(getKey());
            sign.update(plainText.getBytes());
            verified = sign.verify(signature);
        } catch (Throwable e) {
        }

        return verified;
    }

    /**
     * Returns null if the key text cannot be decoded or parsed. initVerify then throws, and
     * RSA_verify returns false.
     */
    private PublicKey getKey() {
        PublicKey key = null;

        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            key = keyFactory.generatePublic(keySpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
}
