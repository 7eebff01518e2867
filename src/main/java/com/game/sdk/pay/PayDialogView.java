/*
 * A payment panel that shows the logged-in user, their 奇币 balance, the product, any voucher and
 * the amount due, and lets the user pick a channel from TTWAppService.channels in a horizontal
 * list. setBundle must be called after construction, because initData and onClick read the order
 * bundle. Pressing pay first asks the server whether real-name verification is needed, then hands
 * the bundle to the payment class matching the chosen channel. setVisibility refreshes the balance
 * and, when TTWAppService.isContinuePay holds "2", restarts the payment with the current choice.
 * The last chosen channel is kept in SharedPreferences under PAY_MODEL and PAY_POSITION, so the
 * list reopens on it.
 */
package com.game.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameRealName;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.GameVoucherActivity;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.game.sdk.view.PullRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PayDialogView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Order data supplied through setBundle; it carries productname, money and usable_num, and key
     * and callbackurl are written into it before it is passed to a payment class.
     */
    private Bundle bundle;
    private ImageView payBackBtn;
    private TextView userNameTxt,remainderTxt,commodityTxt,
            gameVoucherTxt,sumMoneyTxt,sumMoneyQibi;
    private PullRecyclerView recyclerView;
    private Button payBtn;
    private PayAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Static and shared by every instance; it must be assigned before the back button is pressed,
     * since that path calls it without a null check.
     */
    public static OnPaymentListener paymentListener;

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Setting the bundle immediately fills the views, so the widgets must already exist, which the
     * constructor guarantees.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        initData();
    }

    public PayDialogView(Context context){
        super(context);
        init(context);
    }

    /**
     * Layouts and ids are looked up by name at runtime, so the resources only need to exist in the
     * host package under these names.
     */
    private void init(Context context){
        mContext = context;
        int layout_id = context.getResources()
                .getIdentifier(isScreenPORTRAIT()?"pay_portrait_layout":"pay_landscape_layout","layout",context.getPackageName());
        LayoutInflater.from(mContext).inflate(layout_id, this);
        initWidget();
    }

    @SuppressLint("NewApi")
    private void initWidget(){
        payBackBtn = (ImageView) findViewById(mContext.getResources().getIdentifier("payBackBtn","id", mContext.getPackageName()));
        userNameTxt = (TextView) findViewById(mContext.getResources().getIdentifier("userNameTxt","id", mContext.getPackageName()));
        remainderTxt = (TextView) findViewById(mContext.getResources().getIdentifier("remainderTxt","id", mContext.getPackageName()));
        commodityTxt = (TextView) findViewById(mContext.getResources().getIdentifier("commodityTxt","id", mContext.getPackageName()));
        gameVoucherTxt = (TextView) findViewById(mContext.getResources().getIdentifier("gameVoucherTxt","id", mContext.getPackageName()));
        sumMoneyTxt = (TextView) findViewById(mContext.getResources().getIdentifier("sumMoneyTxt","id", mContext.getPackageName()));
        sumMoneyQibi = (TextView) findViewById(mContext.getResources().getIdentifier("sumMoneyQibi","id", mContext.getPackageName()));
        recyclerView = (PullRecyclerView) findViewById(mContext.getResources().getIdentifier("recyclerView","id", mContext.getPackageName()));
        payBtn = (Button) findViewById(mContext.getResources().getIdentifier("payBtn","id", mContext.getPackageName()));

        remainderTxt.setOnClickListener(this);
        payBackBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);

        // With four or fewer channels the list gets a fixed first dimension of size × 85, for
        // example 3 channels give 255; with more channels PullRecyclerView keeps its default size
        // and scrolls.
        int size = TTWAppService.channels.size();
        if (size <= 4){
            int wdp = size * 85;
            recyclerView.setLayout(wdp,0);
        }
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new PayAdapter(mContext, TTWAppService.channels);
        recyclerView.setAdapter(mAdapter);

        // Toggles the check mark on the tapped item and shows the 奇币 equivalent line only when
        // that channel's parent_key contains "ttb".
        mAdapter.setOnItemClickLitener(new PayAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                View itemViewCB = view.findViewById(mContext.getResources().
                        getIdentifier("payItemCB","id", mContext.getPackageName()));
                if(itemViewCB.getVisibility() == View.GONE){
                    itemViewCB.setVisibility(View.VISIBLE);
                }else if(itemViewCB.getVisibility() == View.VISIBLE){
                    itemViewCB.setVisibility(View.GONE);
                }
                if (TTWAppService.channels.get(position).getParent_key().contains("ttb")){
                    sumMoneyQibi.setVisibility(View.VISIBLE);
                }else {
                    sumMoneyQibi.setVisibility(View.GONE);
                }
            }
        });

        // Restores the previous choice: the 奇币 line is shown if the saved channel name contains
        // 奇币, and the list scrolls to the saved position, or to 0 when none is saved.
        SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        if (sp.getString(Constants.PAY_MODEL,"").contains("奇币")){
            sumMoneyQibi.setVisibility(VISIBLE);
        }else {
            sumMoneyQibi.setVisibility(GONE);
        }
        recyclerView.smoothScrollToPosition(sp.getInt(Constants.PAY_POSITION,0));
    }

    private void initData(){
        // Fills the views only for a logged-in user; otherwise they keep their layout defaults.
        if(UserManager.getInstance(mContext).checkLogin()){
            userNameTxt.setText(UserManager.getInstance(mContext).getUserInfo().username);
            // Asynchronous; the answer arrives later in TTWAppService.isHasPsd, which the ttb
            // payment branch reads.
            postHasPsd();
            remainderTxt.setText(TTWAppService.ttb + "奇币");
            commodityTxt.setText(bundle.getString("productname"));

            // With no voucher chosen, the count of usable vouchers comes from
            // ChargeActivity.usable_num when it is nonzero, else from the bundle; with a voucher
            // chosen, its amount is shown as a deduction instead.
            if (TextUtils.isEmpty(TTWAppService.voucherCode)){
                if (ChargeActivity.usable_num != 0){
                    gameVoucherTxt.setText(ChargeActivity.usable_num+"张可用");
                }else {
                    gameVoucherTxt.setText(bundle.getInt("usable_num")+"张可用");
                }
            }else {
                gameVoucherTxt.setText("-" + TTWAppService.voucherMoney + " 元");
            }
            // Set again on each initData call, replacing the previous listener, so the voucher
            // screen always gets the current bundle's money.
            gameVoucherTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent_view = new Intent(mContext, GameVoucherActivity.class);
                    intent_view.putExtra("url", "");
                    intent_view.putExtra("money",bundle.getInt("money"));
                    intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent_view);
                }
            });

            String content = getContext().getResources().getString(mContext.getResources()
                    .getIdentifier("sum_money","string", mContext.getPackageName()));
            // The voucher is subtracted but the total never goes below zero: money 30 with voucher
            // 10 gives 20, and money 30 with voucher 50 gives 0.
            int money = bundle.getInt("money");
            if (TTWAppService.voucherMoney != 0){
                if (money >= TTWAppService.voucherMoney) {
                    money -= TTWAppService.voucherMoney;
                }else {
                    money = 0;
                }
            }
            String sumText =String.format(content,money);
            SpannableStringBuilder builder = new SpannableStringBuilder(sumText);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Colours everything from index 5 to the end red, so the formatted sum_money text must
            // be at least five characters long or setSpan throws.
            builder.setSpan(redSpan, 5, sumText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sumMoneyTxt.setText(builder);
            // The 奇币 equivalent is rate times amount due, for example ttbrate 10 and money 20 give
            // " (200奇币)".
            sumMoneyQibi.setText(" ("+TTWAppService.ttbrate*money+"奇币)");
        }
    }

    /**
     * 是否设置奇币密码
     * 0否1是
     */
    private void postHasPsd(){
        // Asks the server whether a 奇币 payment password is set; a failed request stores "0", so
        // the ttb branch then pays directly without the password dialog.
        Map<String, Object> params = new HashMap<>();
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        OkhttpRequestUtil.post(mContext,
                ServiceInterface.postQibiPsd,
                params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
                    @Override
                    public void onSuccess(GamePayResult response, int id) {
                        TTWAppService.isHasPsd = response.getIsset();
                    }

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        TTWAppService.isHasPsd = "0";
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        // Without a network only the back button still works: it needs no request.
        if(!Util.isNetWorkConneted(mContext) && view.getId() != payBackBtn.getId()) {
            Toast.makeText(mContext,"网络连接错误，请检查当前网络状态！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before any button is handled, including back, because every branch below reads
        // the bundle.
        if(bundle == null) {
            Toast.makeText(mContext,"支付bundle不能为空！" ,Toast.LENGTH_LONG).show();
            return;
        }
        // Opens the 奇币 top-up web page only if the session is still valid.
        if(view.getId() == remainderTxt.getId()){
            if(UserManager.getInstance(mContext).checkLogin()&&
                    UserManager.getInstance(mContext).getUserInfo() != null){
                Util.toFloatWebActivity(mContext, "奇币充值",
                        Util.spliceUrl(mContext, Constants.URL_Chong_Zhi));
            }else{
                Toast.makeText(mContext,"账号已掉线,请重新登录!",Toast.LENGTH_LONG).show();
            }
        }
        // Back reports a cancellation with code 2 and the order amount to the static listener,
        // then finishes the host; this cast requires mContext to be an Activity.
        if(view.getId() == payBackBtn.getId()){
            PaymentErrorMsg msg_e = new PaymentErrorMsg();
            msg_e.code = 2;
            msg_e.msg = "支付取消";
            msg_e.money = bundle.getInt("money");
            paymentListener.paymentError(msg_e);
            ((Activity)mContext).finish();
        }else if(view.getId() == payBtn.getId()){
            // No channel has been selected yet, so nothing is sent and the button stays enabled.
            if (mAdapter.getCurrentViewHolder() == null){
                Toast.makeText(mContext,"请选择要支付的方式！",Toast.LENGTH_LONG).show();
                return;
            }
            // Disabled until the real-name request returns to block repeated taps; every exit of
            // both callbacks enables it again.
            payBtn.setEnabled(false);
            final String parent_key = mAdapter.getCurrentViewHolder().parent_key;
            final String key = mAdapter.getCurrentViewHolder().key;
            final String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
            final int position = mAdapter.getCurrentViewHolder().getPosition();
            String name = mAdapter.getCurrentViewHolder().textView.getText().toString();
            String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
            // The chosen channel's key and callback URL go into the shared bundle, which the
            // payment classes receive.
            TTWAppService.callbackUrl = callbackurl;
            bundle.putString("key", key);
            bundle.putString("callbackurl", callbackurl);
            // commit writes synchronously, so the next initWidget or setVisibility already sees
            // the new choice and position.
            SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(Constants.PAY_MODEL, name);
            editor.putInt(Constants.PAY_POSITION, position);
            editor.commit();

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("gameId", TTWAppService.gameid);
            map.put("gameName", Util.getCurrentApplicationName(mContext));
            map.put("productName",  bundle.getString("productname"));
            map.put("money", ""+bundle.getInt("money"));
            // Analytics event recording game, app name, product and amount for each pay attempt.
            MobclickAgent.onEvent(mContext, "onEventChargeGame", map);

            final UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
            Map<String, Object> params = new HashMap<>();
            params.put("gameid", TTWAppService.gameid);
            params.put("username", userInfo.username);
            // Sent with flag "2", the same value handed to RealNameDialog below.
            params.put("flag", "2");
            OkhttpRequestUtil.get(mContext,
                    ServiceInterface.isGameRealName,
                    params, new TCallback<GameRealName>(mContext, GameRealName.class) {
                        @Override
                        public void onFaild(int code, String errorMsg) {
                            Toast.makeText(mContext,""+errorMsg,Toast.LENGTH_SHORT).show();
                            payBtn.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(GameRealName response, int id) {
                            // When is_auth is "1", only the real-name dialog is shown and no
                            // payment starts on this tap.
                            if("1".equals(response.getIs_auth())){
                                int style_id = mContext.getResources()
                                        .getIdentifier("app_dialog_theme_transparent","style", mContext.getPackageName());
                                RealNameDialog realNameDialog = new RealNameDialog(mContext,"2",response.getIs_skip(),response.getWeb(),style_id);
                                realNameDialog.show();
                            }else{
                                // A clent_flag of "1" sends the order to H5Pay whatever the
                                // parent_key; other channels are matched by parent_key, and an
                                // unmatched key starts nothing.
                                if("1".equals(clent_flag)){
                                    new H5Pay(mContext,bundle);
                                }else{
                                    switch (parent_key){
                                        case "alipay":
                                            new AliPay(mContext,bundle);
                                            break;
                                        case "wxpay":
                                            // WeChat payment needs the com.tencent.mm package
                                            // installed; otherwise the user is told and the button
                                            // is enabled again.
                                            if (!Util.checkPackage(mContext, "com.tencent.mm")){
                                                Toast.makeText(mContext,"您未安装微信客户端",Toast.LENGTH_SHORT).show();
                                                payBtn.setEnabled(true);
                                                return;
                                            }
                                            new H5PayWeixin(mContext,bundle);
                                            break;
                                        case "nowpay":
                                           // For nowpay only keys containing "weixin" need WeChat
                                           // installed; other nowpay keys proceed directly.
                                           if (key.contains("weixin")){
                                               if (!Util.checkPackage(mContext, "com.tencent.mm")){
                                                   Toast.makeText(mContext,"您未安装微信客户端",Toast.LENGTH_SHORT).show();
                                                   payBtn.setEnabled(true);
                                                   return;
                                               }
                                           }
                                            new NowPay(mContext,bundle);
                                            break;
                                        case "ttb":
                                            // A set password routes through QibiPayDialog; its key
                                            // listener returns false, so key events keep their
                                            // default handling.
                                            if("1".equals(TTWAppService.isHasPsd)){
                                                int style_id = mContext.getResources()
                                                        .getIdentifier("app_pay_dialog_theme_transparent"
                                                                ,"style", mContext.getPackageName());
                                                QibiPayDialog qibiDialog = new QibiPayDialog(mContext,
                                                        style_id,
                                                        bundle);
                                                qibiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                        return false;
                                                    }
                                                });
                                                qibiDialog.show();
                                            }else {
                                                // Reads the amount back from the displayed total,
                                                // taking characters from index 6 up to but excluding
                                                // the last one; a 9-character text yields its
                                                // characters at 6 and 7 as the number, which is then
                                                // multiplied by ttbrate and compared with the
                                                // balance.
                                                String chargeMoney = sumMoneyTxt.getText().toString();
                                                int chargeQiBi = Integer.parseInt(chargeMoney.substring(6,chargeMoney.length()-1)) * TTWAppService.ttbrate;
                                                if (chargeQiBi > TTWAppService.ttb){
                                                    Toast.makeText(mContext,"貌似奇币不够！快去充值吧，骚年!",Toast.LENGTH_SHORT).show();
                                                    payBtn.setEnabled(true);
                                                    return;
                                                }
                                                new QibiPay(mContext,bundle);
                                            }
                                            break;
                                    }
                                }
                            }
                            // Re-enables the button once the request succeeds, whether a dialog
                            // was shown or a payment started.
                            payBtn.setEnabled(true);
                        }
                    }
            );
        }
    }

    /**
     * Each visibility change re-scrolls to the saved channel and refetches the balance, so a
     * logged-in user must be present whenever it is called.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // recyclerView is still null until initWidget has run, so the scroll is skipped before
        // that.
        if (recyclerView != null){
            SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
            recyclerView.smoothScrollToPosition(sp.getInt(Constants.PAY_POSITION,0));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        OkhttpRequestUtil.get(mContext,
                ServiceInterface.getGameTTB,
                params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
                    @Override
                    public void onSuccess(GamePayResult response, int id) {
                        // Stores the fresh balance and redraws all fields through initData, which
                        // needs the bundle to be set.
                        TTWAppService.ttb = response.getTtb();
                        initData();
                        // A pending resume is cleared to "1" first, so the payment below starts
                        // once per resumption.
                        if (TTWAppService.isContinuePay.contains("2")){
                            TTWAppService.isContinuePay = "1";
                            // Repeats the pay button's dispatch using the currently selected
                            // channel, without the real-name check; since payBtn was not disabled
                            // here, error cases only show a message and leave the switch.
                            final String parent_key = mAdapter.getCurrentViewHolder().parent_key;
                            final String key = mAdapter.getCurrentViewHolder().key;
                            final String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
                            final int position = mAdapter.getCurrentViewHolder().getPosition();
                            String name = mAdapter.getCurrentViewHolder().textView.getText().toString();
                            String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
                            TTWAppService.callbackUrl = callbackurl;
                            bundle.putString("key", key);
                            bundle.putString("callbackurl", callbackurl);
                            SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(Constants.PAY_MODEL, name);
                            editor.putInt(Constants.PAY_POSITION, position);
                            editor.commit();

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("gameId", TTWAppService.gameid);
                            map.put("gameName", Util.getCurrentApplicationName(mContext));
                            map.put("productName",  bundle.getString("productname"));
                            map.put("money", ""+bundle.getInt("money"));
                            MobclickAgent.onEvent(mContext, "onEventChargeGame", map);

                            if("1".equals(clent_flag)){
                                new H5Pay(mContext,bundle);
                            }else{
                                switch (parent_key){
                                    case "alipay":
                                        new AliPay(mContext,bundle);
                                        break;
                                    case "wxpay":
                                        if (!Util.checkPackage(mContext, "com.tencent.mm")){
                                            Toast.makeText(mContext,"您未安装微信客户端",Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        new H5PayWeixin(mContext,bundle);
                                        break;
                                    case "nowpay":
                                        if (key.contains("weixin")){
                                            if (!Util.checkPackage(mContext, "com.tencent.mm")){
                                                Toast.makeText(mContext,"您未安装微信客户端",Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                        }
                                        new NowPay(mContext,bundle);
                                        break;
                                    case "ttb":
                                        // Here any isHasPsd containing "1" counts as a set
                                        // password, while onClick requires exactly "1".
                                        if(TTWAppService.isHasPsd.contains("1")){
                                            int style_id = mContext.getResources()
                                                    .getIdentifier("app_pay_dialog_theme_transparent"
                                                            ,"style", mContext.getPackageName());
                                            QibiPayDialog qibiDialog = new QibiPayDialog(mContext,
                                                    style_id,
                                                    bundle);
                                            qibiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                    return false;
                                                }
                                            });
                                            qibiDialog.show();
                                        }else {
                                            // Same amount parsing as in onClick: characters from
                                            // index 6 to before the last, times ttbrate, compared
                                            // with the refreshed balance.
                                            String chargeMoney = sumMoneyTxt.getText().toString();
                                            int chargeQiBi = Integer.parseInt(chargeMoney.substring(6,chargeMoney.length()-1)) * TTWAppService.ttbrate;
                                            if (chargeQiBi > TTWAppService.ttb){
                                                Toast.makeText(mContext,"貌似奇币不够！快去充值吧，骚年!",Toast.LENGTH_SHORT).show();
                                                break;
                                            }
                                            new QibiPay(mContext,bundle);
                                        }
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFaild(int code, String errorMsg) {

                    }
                }
        );
    }

    // 是否竖屏模式
    private boolean isScreenPORTRAIT(){
        // Any orientation other than portrait, including undefined, gives false and so selects the
        // landscape layout.
        boolean isPort=false;
        Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            isPort=false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            isPort=true;
        }

        return isPort;
    }

    /**
     * Returns the label of the host package as given by PackageManager; when the package lookup
     * fails, applicationInfo is left null before the label is read.
     */
    private String getCurrentApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
