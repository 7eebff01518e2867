/*
 * Phone-number registration screen of the login activity: it collects a phone number, an SMS code
 * and a password, requests the code and the registration over HTTP, and hands the resulting
 * session to the game. Tapping the code link starts a once-per-second Timer whose background task
 * lowers remainingSeconds and posts to a main-thread Handler that redraws the countdown and, at
 * zero, replaces the Timer and task and re-enables the link; the code request's callbacks can do
 * the same reset earlier. Registration chains two requests: the first stores the returned user
 * through UserManager, and the second decides whether a privacy dialog must be accepted before the
 * login listeners fire, a service starts and the activity finishes or moves to phone binding. Both
 * listeners must be set before a registration completes, and the host activity must be an
 * SDKLoginActivity for any navigation.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.UserPrivacyDialog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All click handling goes through the single onClick below, which tells the views apart by id; the
 * listeners are attached in initView, so no click arrives before the views are looked up.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvToUsernameRegister;
    private EditText phoneRegisterEt;
    private EditText phoneRegisterIdentificationEt;
    private TextView getIdentificationTxt;
    private EditText phoneRegisterPwdEt;
    /**
     * Toggled by the user; its checked state picks plain or masked display for the password field
     * in onClick.
     */
    private CheckBox phoneRegister_pwd_view;
    private Button registerBtn;
    private View backBtn;
    private TextView agreementTxt;
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    private OnLoginListener loginListener;
    /**
     * Shared across the whole flow: initView or initData supplies it, onClick fills in the form
     * values, and the registration response overwrites the session fields before it is saved
     * through UserManager.
     */
    private UserInfo userInfo;
    private SharedPreferences sp;
    private ProgressDialog progressDialog;
    /**
     * Countdown length in seconds; every reset path restores remainingSeconds to this value so the
     * next countdown starts from 120 again.
     */
    private int defaultGetIdentificationTime = 120;
    private int remainingSeconds = defaultGetIdentificationTime;
    /**
     * Timer and task are always replaced together after a cancel, because a cancelled Timer
     * rejects new schedules and a TimerTask may be scheduled only once.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask();

    public static final RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by resource name through getLayoutId rather than by a generated
        // constant, and the view ids below are resolved the same way.
        int layout_id = getLayoutId("login_register_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        return loginView;
    }

    /**
     * Builds a fresh UserInfo from the device id, the OS release (for example release 13 gives
     * "android13") and the agent id held by TTWAppService; it runs only when no stored user
     * exists.
     */
    private void initData() {
        userInfo = new UserInfo();
        TelephonyManager systemService = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        userInfo.imeil = Util.getDeviceId(getActivity());
        if (sp == null) sp = getActivity().getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        userInfo.deviceinfo = "android" + Build.VERSION.RELEASE;
        userInfo.agent =TTWAppService.agentid;
    }
    private void initView(View loginView) {
        // Reuses the user already held by UserManager, so a registration overwrites fields of that
        // same object rather than building a new one.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();

        tvToUsernameRegister = (TextView) loginView.findViewById(getViewId("tv_usernameRegister"));
        phoneRegisterEt = (EditText) loginView.findViewById(getViewId("register_phonenumber_et"));
        phoneRegisterIdentificationEt = (EditText) loginView.findViewById(getViewId("register_identification_et"));
        getIdentificationTxt = (TextView) loginView.findViewById(getViewId("getIdentificationTxt"));
        phoneRegisterPwdEt = (EditText) loginView.findViewById(getViewId("phoneRegister_pwd_et"));
        phoneRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("phoneRegister_pwd_view"));
        registerBtn = (Button) loginView.findViewById(getViewId("registerBtn"));
        backBtn = loginView.findViewById(getViewId("backBtn"));
        agreementTxt = (TextView) loginView.findViewById(getViewId("agreementTxt"));

        // Without a stored user, userInfo would stay null and the field writes in onClick would
        // throw, so initData must supply one.
        if (null == userInfo) {
            initData();
        }
        registerBtn.setOnClickListener(this);
        tvToUsernameRegister.setOnClickListener(this);
        phoneRegister_pwd_view.setOnClickListener(this);
        getIdentificationTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its view for null first, then matches on id; only one branch can run
        // per click.
        if (null != registerBtn && v.getId() == registerBtn.getId()) {
            if (phoneRegisterSubmit()) {
                final String phoneregister = phoneRegisterEt.getText().toString().trim();
                final String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                final String phoneregisterpwd = phoneRegisterPwdEt.getText().toString().trim();
                // The button is blocked for one second after a valid submit, whether or not the
                // request has returned, so rapid double taps send only one registration.
                registerBtn.setClickable(false);
                Handler handler = new Handler();
                // The phone number doubles as the username in the request; on success the username
                // is replaced by the one the server returns.
                userInfo.phone = phoneregister;
                userInfo.username = phoneregister;
                userInfo.password = phoneregisterpwd;
                userInfo.identification = identification;
                userInfo.registerType = "0";
                postGameUserRegister();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { registerBtn.setClickable(true); }
                }, 1000);
            }
        } else if (null != tvToUsernameRegister && v.getId() == tvToUsernameRegister.getId()) {
            ((SDKLoginActivity) getActivity()).goUsernameRegister();
        } else if (null != phoneRegister_pwd_view && v.getId() == phoneRegister_pwd_view.getId()) {
            // Checked shows the password as plain text, unchecked masks it again; the field keeps
            // its content either way.
            if (phoneRegister_pwd_view.isChecked()) {
                phoneRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                phoneRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (null != getIdentificationTxt && v.getId() == getIdentificationTxt.getId()) {
            final String phoneregister = phoneRegisterEt.getText().toString().trim();
            // Only the length is checked: a 10-character entry such as "1380013800" gets the short
            // error toast and no request or countdown starts.
            if (phoneregister.length() != 11) {
                makeToastShort("输入的手机号位数不对");
            } else {
                // The keyboard is hidden before the request so the countdown text on the link
                // stays visible.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(phoneRegisterEt.getWindowToken(), 0);
                }
                userInfo.phone = phoneregister;
                // The first tick fires after 1000 ms and every 1000 ms after that, so the link
                // first shows 119 seconds, because the task decrements before posting.
                timer.schedule(task, 1000, 1000);
                // Disabling the link keeps a second tap from scheduling the same task again, which
                // the Timer would reject with an exception.
                getIdentificationTxt.setClickable(false);
                getGameVerificationCode();
            }
        } else if (null != backBtn && v.getId() == backBtn.getId()) {
            ((SDKLoginActivity) getActivity()).goLogin();
        } else if (null != agreementTxt && v.getId() == agreementTxt.getId()) {
            ((SDKLoginActivity) getActivity()).web("用户协议", Constants.URL_USER_AGREMENT);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, which has to be the main thread for the view updates below to be allowed.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs on the main thread; the timer thread only decrements remainingSeconds and posts
                    // message 1, because views may only be touched from the UI thread.
                    getIdentificationTxt.setText(Html.fromHtml("<u>" + remainingSeconds + "秒</u>"));
                    // The countdown ends when remainingSeconds reaches 0: starting at 120 with one tick per
                    // second, that is 120 ticks after the first delay of one second, about 121
                    // seconds after the tap.
                    if (remainingSeconds == 0) {
                        try {
                            // 关闭定时器
                            timer.cancel();
                            timer.purge();
                            // A new task and Timer are created here so that the next tap on the
                            // link can schedule them; the cancelled pair cannot be reused.
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * An inner class, so each run reads and writes the enclosing fragment's remainingSeconds and
     * sends to its handler field.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread; remainingSeconds is shared with the main-thread handler
            // without synchronisation, and only this task lowers it.
            remainingSeconds--;
            // The message code 1 is the only one the handler acts on; any other code falls to its
            // default branch and is ignored.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * Checks phone, then password, then code, and shows a toast only for the first empty one;
     * emptiness is judged after trimming, so an entry of spaces counts as empty.
     */
    private boolean phoneRegisterSubmit() {
        boolean result = false;
        String registerUsernameEtString = phoneRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册手机号");
        } else {
            String pwd = phoneRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
            } else {
                String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                if (TextUtils.isEmpty(identification)) {
                    makeToastShort("请输入验证码");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    private void postGameUserRegister() {
        // The dialog is dismissed in both callbacks of this first request; because a touch outside
        // also cancels it, the callbacks check isShowing before dismissing.
        progressDialog = ProgressDialog.show(getActivity(), "", "正在注册中");
        progressDialog.setCanceledOnTouchOutside(true);
        Map<String, Object> params = new HashMap<>();
        // The keys below are the server's field names; device is sent as whatever userInfo already
        // holds, since no code here sets it.
        params.put("type",userInfo.registerType);// 注册类型，0为手机号注册
        params.put("username",userInfo.username);  // 用户账号
        params.put("mobile",userInfo.phone); // 手机号码
        params.put("code",userInfo.identification);// 验证码
        params.put("password", userInfo.password);
        params.put("device",userInfo.device);// 设备类型
        params.put("imeil",userInfo.imeil);
        params.put("deviceinfo", userInfo.deviceinfo);// 设备型号
        params.put("gameid",TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        // First request of the chain; only its success path starts the second request, so a
        // failure here ends the flow with a toast.
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserRegister, params, new
                TCallback<GameUserResult>(getActivity(),GameUserResult.class) {
                    @Override
                    public void onSuccess(final GameUserResult response,int id) {
                        if (getActivity() == null) return;// 已离开注册页
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        final LogincallBack loginCallback = new LogincallBack();
                        // Marks the stored user with type "1"; the remaining fields are copied
                        // from the response before the whole object is saved through UserManager.
                        userInfo.userType = "1";
                        userInfo.username = response.getApp_username();
                        userInfo.sign = response.getApp_sign() ;
                        userInfo.loginTime = response.getApp_logintime();
                        userInfo.uid = response.getUid();
                        userInfo.phone = response.getMobile();
                        userInfo.appuid = response.getApp_uid();
                        userInfo.loginToken = response.getToken();
                        UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                        loginCallback.logintime = response.getApp_logintime();
                        loginCallback.sign = response.getApp_sign();
                        loginCallback.username = response.getApp_username();
                        loginCallback.birthday = response.getBirthday();
                        // A birthday of "0" from the server is read as not authenticated; any
                        // other value, including an empty string or null, counts as authenticated.
                        if ("0".equals(response.getBirthday())) {
                            loginCallback.isAuthenticated = false;
                        } else {
                            loginCallback.isAuthenticated = true;
                        }

                        // Second request of the chain, keyed by game id and the username the
                        // server just returned; its answer decides whether the privacy dialog is
                        // shown.
                        Map<String, Object> params = new HashMap<>();
                        params.put("gameid",TTWAppService.gameid);
                        params.put("username",response.getApp_username());
                        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postMemberGa, params, new
                                TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                                    @Override
                                    public void onFaild(int code, String errorMsg) {
                                        // The progress dialog was already dismissed by the first
                                        // callback, so this failure only informs the user and the
                                        // game through the login listener.
                                        makeToastShort(errorMsg);
                                        loginListener.loginError(new LoginErrorMsg(code, errorMsg));// 登录没有完成，告诉游戏
                                    }

                                    @Override
                                    public void onSuccess(final GameUserResult responsePrivacy,int id) {
                                        if (getActivity() == null) return;// 已离开注册页
                                        // An is_open of 1 delays completion until the user taps
                                        // continue in the dialog; any other value completes at
                                        // once, with the same steps in the same order.
                                        if(responsePrivacy.getIs_open() == 1) {
                                            // The theme is looked up by name in the host package;
                                            // getIdentifier returns 0 when no such style exists.
                                            final int style_id = getActivity().getResources().getIdentifier("app_dialog_theme_transparent","style",getActivity().getPackageName());
                                            final UserPrivacyDialog userDialog = new UserPrivacyDialog(getActivity(),style_id);
                                            userDialog.setTitleText(responsePrivacy.getTitle());
                                            userDialog.setWebLoadUrl(responsePrivacy.getContent());
                                            userDialog.setUserContinueListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    userDialog.dismiss();
                                                    AgreePrivacy();
                                                    // Completion order: the service flag is set, the
                                                    // float and login listeners are told, the service is
                                                    // started with the login extra, then the activity is
                                                    // finished or sent to binding.
                                                    TTWAppService.register = "register_success";
                                                    onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                                    loginListener.loginSuccess(loginCallback);
                                                    Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                                    app_intent.putExtra("login_success", "login_success");
                                                    getActivity().startService(app_intent);
                                                    // With a null mobile, "".equals(null) is false, so
                                                    // the first test passes, but the null test fails and
                                                    // the user is sent to phone binding instead of
                                                    // finishing.
                                                    if (!"".equals(response.getMobile()) && response.getMobile() != null) {
                                                        getActivity().finish();
                                                    } else {
                                                        ((SDKLoginActivity) getActivity()).goBangding();
                                                    }
                                                }
                                            });
                                            userDialog.show();
                                        }else{
                                            // Same completion steps as the dialog's continue
                                            // listener, run without waiting for the user.
                                            TTWAppService.register = "register_success";
                                            onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                            loginListener.loginSuccess(loginCallback);
                                            Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                            app_intent.putExtra("login_success", "login_success");
                                            getActivity().startService(app_intent);
                                            if (!"".equals(response.getMobile()) && response.getMobile() != null) {
                                                getActivity().finish();
                                            } else {
                                                ((SDKLoginActivity) getActivity()).goBangding();
                                            }
                                        }

                                    }
                                });

                    }

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        // Callbacks can arrive after the fragment has left its activity; returning
                        // early avoids touching a null activity and its dialog.
                        if (getActivity() == null) return;// 已离开注册页
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getGameVerificationCode() {
        Map<String, Object> params = new HashMap<>();
        // Only the phone number varies; type and uid are sent as the fixed values "0" here.
        params.put("mobile", userInfo.phone);
        params.put("type", "0");
        params.put("uid", "0");
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameVerificationCode, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response,int id) {
                Handler handler = new Handler();
                // Captures the task running when this send succeeded, so the delayed reset below
                // can tell whether a newer countdown has replaced it since.
                final MyTimerTask sent = task;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same reset as the countdown end, fired 120000 ms (120 s) after a
                        // successful send, which matches defaultGetIdentificationTime of 120
                        // seconds; it runs only while that countdown's task is still current, so
                        // it never cuts short a countdown started after the first one ended.
                        if (task != sent || !isAdded()) return;// 已开始新的倒计时，或页面已销毁
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                            return;
                        }
                    }
                }, 120000);

                makeToastShort(response.getMsg());
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                Handler handler = new Handler();
                // After a failed send the countdown is reset after 100 ms, so the link becomes
                // tappable again almost at once instead of waiting the full 120 seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;// 页面已销毁时不再建新的定时器
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                            return;
                        }
                    }
                }, 100);
              // The error text comes straight from the callback, so the user sees the server's or
              // the request layer's own message.
              makeToastShort(errorMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer cannot be restarted, so the countdown ends for good here; reset paths
        // still running afterwards check isAdded before making a new one.
        timer.cancel();// 结束倒计时的定时线程
        super.onDestroy();
    }
}
