/*
 * Runs a charge through H5PayDialog. The constructor shows a loading dialog, builds the order
 * request from the Bundle and posts it to the game server. Before posting, it stores the new order
 * id in the static TTWAppService.orderid, so other code can read which order is in progress. A
 * "voucherpay" answer reports success with money 0 and closes the activity. Otherwise the returned
 * data goes to an H5PayDialog shrunk to 10x10 pixels, and a "正在生成订单..." progress dialog is shown
 * for 2.5 seconds. Apart from the voucher case, this class reports no payment result.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class H5PayWeixin {
    private String roleid, roleName, serverid, serverName, productname, productdesc, fcallbackurl, attach, key, callbackurl,
            orderID;
    private int charge_money;
    private Context mContext = null;
    private ProgressDialog progressDialog;
    private Bundle bundle = null;

    /**
     * Building the object sends the request at once. It needs an Activity context on the UI thread
     * and a non-null Bundle.
     */
    public H5PayWeixin(Context context, Bundle b) {
        this.mContext = context;
        this.bundle = b;
        initData(bundle);
    }

    private void initData(Bundle bd) {
        progressDialog = ProgressDialog.show(mContext,
                "", "加载中...");
        progressDialog.setCanceledOnTouchOutside(true);
        roleid = bd.getString("roleid");
        roleName = bd.getString("roleName");
        serverid = bd.getString("serverid");
        serverName = bd.getString("serverName");
        // A missing money entry defaults to 0.
        charge_money = bd.getInt("money", 0);
        productname = bd.getString("productname");
        productdesc = bd.getString("productdesc");
        fcallbackurl = bd.getString("fcallbackurl");
        attach = bd.getString("attach");
        key = bd.getString("key");
        callbackurl = bd.getString("callbackurl");
        payH5();
    }

    private void payH5() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_type","1");//订单类型
        params.put("pay_type",key);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);

        // Suffix is always in 1000..9999: nextInt(9999) %9000 stays in 0..8999 before the +1000;
        // for example 9998 -> 998 -> 1998.
        int s =(new Random().nextInt(9999))%9000 + 1000;
        orderID = "" + System.currentTimeMillis() + s;
        // Published before the request is sent, so it is set even if the request fails, and each
        // new instance overwrites the previous id.
        TTWAppService.orderid = orderID;
        params.put("orderid", orderID);//订单号
        params.put("amount",charge_money);//充值金额
        params.put("productname",productname);//商品名称
        params.put("product_desc",productdesc);//商品描述
        params.put("roleid",roleid);//用户角色id
        params.put("serverid",serverid);//用户角色服务器id
        params.put("attach",attach);//透传参数
        params.put("rolename",roleName);//角色名称
        params.put("servername",serverName);//角色服务区名称
        params.put("imeil", TTWAppService.dm.imeil);//硬件码，设备的唯一标识

        // 渠道标识
        params.put("agent", TTWAppService.agentid);
        params.put("md5signstr","");

        if (!TextUtils.isEmpty(TTWAppService.voucherCode)) {
            params.put("code", TTWAppService.voucherCode);
        }

        OkhttpRequestUtil.post(mContext, ServiceInterface.getGamePayOrder, params, new TCallback<GamePayResult>(mContext,GamePayResult.class) {

            @Override
            public void onSuccess(final GamePayResult response, int id) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A voucher-covered order skips the dialog: success is reported with money 0 and
                // the activity closes.
                if("voucherpay".equals(response.getData())){
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = 0;
                    pci.msg = "充值成功";
                    if (ChargeActivity.paymentListener != null)
                        ChargeActivity.paymentListener.paymentSuccess(pci);
                    ((Activity)mContext).finish();

                }else {
                    // The dialog receives the server data unchanged. WindowManager.LayoutParams
                    // sizes are in pixels, so 10 by 10 makes the window take almost no screen
                    // space.
                    final H5PayDialog h5payDialog = new H5PayDialog(mContext, response.getData());
                    WindowManager.LayoutParams windowParams = h5payDialog.getWindow().getAttributes();
                    windowParams.width = 10;
                    windowParams.height = 10;
                    h5payDialog.getWindow().setAttributes(windowParams);
                    h5payDialog.show();


                    // A second progress dialog replaces the request dialog that was dismissed
                    // above; tapping outside can close it early.
                    final ProgressDialog orderProgressDialog = ProgressDialog.show(mContext,
                            "", "正在生成订单...");
                    orderProgressDialog.setCanceledOnTouchOutside(true);

                    // A Handler built without a Looper argument binds to the current thread's
                    // Looper. The runnable closes the progress dialog after 2500 ms unless it was
                    // already dismissed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (orderProgressDialog.isShowing()) {
                                orderProgressDialog.dismiss();
                            }
                        }
                    }, 2500);
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On request failure only a toast is shown; neither dialog is created and the
                // activity stays open.
                Toast.makeText(mContext, "" + errorMsg,Toast.LENGTH_SHORT).show();
            }
        });

    }

}
