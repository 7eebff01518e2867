/*
 * Shows a spinning "logging in" screen for a saved account and, unless the user presses switch
 * account within two seconds, logs that account in automatically. initView reads the saved list
 * from upsdk.db, picks one entry, fills currentUserInfo and schedules postUserLogin. With no saved
 * list, or while the first-install preference is true or absent, it sends the host
 * SDKLoginActivity to its login page instead. postUserLogin posts the credentials, saves the
 * returned session through UserManager, then asks a second endpoint whether a privacy dialog must
 * be accepted before reporting success. Both listeners are called without null checks, so they
 * must be set before a login completes.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.UserPrivacyDialog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自动登入Fragment. <br/>
 */
public class AutoLoginFragment extends BaseFragment {
    private ImageView   iconRotate; // 旋转图片
    private TextView    loginUsername; // 显示登录名
    private Button      switchAccountBtn; // 切换账号

    private UserInfo            currentUserInfo; // 当前用户信息
    private OnLoginListener     loginListener;
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    /**
     * Set by the switch-account button; the delayed auto-login task reads it to skip one scheduled
     * login and then clears it.
     */
    private boolean cancelLogin = false;

    public static final AutoLoginFragment newInstance () {
        AutoLoginFragment f = new AutoLoginFragment();
        return f;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener (OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout_id = getLayoutId("login_rotate_view_layout"); // 获取资源文件布局ID
        View loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        return loginView;
    }

    /**
     * 初始化视图以及视图控件响应
     * @param loginView
     */
    private void initView(View loginView){
        iconRotate = (ImageView) loginView.findViewById(getViewId("icon_rotate"));
        loginUsername = (TextView) loginView.findViewById(getViewId("logining_uname"));
        switchAccountBtn = (Button) loginView.findViewById(getViewId("switch_account"));
        String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
        ArrayList<UserData> userList = new ArrayList<>();
        ArrayList<UserData> newUserList = new ArrayList<>();

        // Parsing is skipped when the loaded text is empty, so userList stays the empty list and
        // the manual login page is chosen below.
        if (!"".equals(userSdk)) {
            try {
                //Gson 解析报错会被catch掉 不会崩溃
                Gson gson = new Gson();
                //转为集合
                userList = gson.fromJson(userSdk, new TypeToken<ArrayList<UserData>>() {
                }.getType());

            } catch (Exception e) {
                e.printStackTrace();
                // Only exceptions whose text mentions gson are treated as corrupt data; the file
                // is deleted so later launches do not fail on it again. userList keeps its empty
                // initial value either way, which leads to manual login.
                if (e.toString().contains("gson")) {// 数据异常 删除本地保留数据
                    File file = new File(getActivity().getFilesDir(), "upsdk.db");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }

        // The fields chosen below are written onto this object, which postUserLogin later passes
        // to UserManager.setUserInfo.
        currentUserInfo = UserManager.getInstance(getActivity()).getUserInfo();
        SharedPreferences sp = getActivity().getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, true);
        // Gson returns null for JSON null text, hence the null check. The first-install flag
        // defaults to true when the key is absent, so such a run goes to manual login even when
        // accounts were found.
        if (userList == null || userList.size() == 0 || isFirst) {// 未找到已存的账号密码
            try {
                ((SDKLoginActivity) getActivity()).goLogin();
            } catch (Exception e) {
            }
        } else {
            // Copies only entries whose C equals this app's name into newUserList, keeping their
            // file order.
            for (int i = 0; i < userList.size(); i++) {
                UserData user = new UserData();
                user.setA(userList.get(i).getA());
                user.setB(userList.get(i).getB());
                user.setC(userList.get(i).getC());
                user.setP(userList.get(i).getP());
                if (Util.getCurrentApplicationName(getActivity()).equals(userList.get(i).getC())) {
                    newUserList.add(user);
                }
            }
            // Uses the first entry matching this app; if none match, falls back to the first entry
            // of the whole list. A non-empty P is shown and used as the username, otherwise A; B
            // becomes the password. For example, an entry with empty P and A "u1" shows "账号 u1".
            if (newUserList == null || newUserList.size() == 0) {
                if ("".equals(userList.get(0).getP())) {
                    loginUsername.setText("账号 " + userList.get(0).getA());
                    currentUserInfo.username = userList.get(0).getA();
                } else {
                    loginUsername.setText("账号 " + userList.get(0).getP());
                    currentUserInfo.username = userList.get(0).getP();
                }
                currentUserInfo.password = userList.get(0).getB();
                currentUserInfo.userType = "1";
            } else {
                if ("".equals(newUserList.get(0).getP())) {
                    loginUsername.setText("账号 " + newUserList.get(0).getA());
                    currentUserInfo.username = newUserList.get(0).getA();
                } else {
                    loginUsername.setText("账号 " + newUserList.get(0).getP());
                    currentUserInfo.username = newUserList.get(0).getP();
                }
                currentUserInfo.password = newUserList.get(0).getB();
                currentUserInfo.userType = "1";
            }
            // Spins the icon from 0 to 359 degrees about its own centre every 888 ms, restarting
            // without end, as the waiting indicator.
            RotateAnimation ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setInterpolator(new LinearInterpolator());
            ra.setDuration(888);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setStartOffset(0);
            ra.setRepeatMode(Animation.RESTART);
            iconRotate.startAnimation(ra);
            // Cancels the pending auto-login and opens the login page. When UserManager reports a
            // logged-in user, the logout request is sent first and the login page opens whether
            // that request succeeds or fails.
            switchAccountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelLogin = true;
                    if(UserManager.getInstance(getActivity()).checkLogin()){
                        Map<String, Object> params = new HashMap<>();
                        params.put("username", currentUserInfo.username);
                        params.put("device", currentUserInfo.device);
                        params.put("imeil", currentUserInfo.imeil);
                        params.put("gameid", TTWAppService.gameid);
                        params.put("agent",TTWAppService.agentid);
                        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameUserLogout, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                            @Override
                            public void onSuccess(GameUserResult response, int id) {
                                try {
                                    ((SDKLoginActivity) getActivity()).goLogin(); // 进入登录页
                                } catch (Exception e) {
                                }
                            }
                            @Override
                            public void onFaild(int code, String errorMsg) {
                                try {
                                    ((SDKLoginActivity) getActivity()).goLogin(); // 进入登录页
                                } catch (Exception e) {
                                }
                            }
                        });
                    }else{
                        try {
                            ((SDKLoginActivity) getActivity()).goLogin(); // 进入登录页
                        } catch (Exception e) {
                        }
                    }

                }
            });

            // Gives the user two seconds to press switch account. Resetting the flag here means
            // one press cancels only this scheduled login; isAdded stops the request once the
            // fragment is detached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(cancelLogin){
                        cancelLogin = false;
                    }else if(isAdded()){// 登录页已关闭时不再自动登录
                        postUserLogin(); // 自动登入
                    }
                }
            }, 2000);

        }
    }

    /**
     * 自动登录
     */
    private void postUserLogin() {
        // The credentials are the ones picked in initView; device and imeil are sent as stored in
        // UserInfo.
        Map<String, Object> params = new HashMap<>();
        params.put("username", currentUserInfo.username);
        params.put("password", currentUserInfo.password);
        params.put("device", currentUserInfo.device);
        params.put("imeil", currentUserInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserLogin, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(GameUserResult response, int id) {
                try {
                    final LogincallBack loginCallback = new LogincallBack();

                    // Server session fields overwrite the stored user and are saved before the
                    // privacy check, so the session stays saved even if the later steps fail.
                    currentUserInfo.userType = "1";
                    currentUserInfo.username = response.getApp_username();
                    currentUserInfo.sign = response.getApp_sign();
                    currentUserInfo.loginTime = response.getApp_logintime();
                    currentUserInfo.uid = response.getUid();
                    currentUserInfo.phone = response.getMobile();
                    currentUserInfo.appuid = response.getApp_uid();
                    currentUserInfo.loginToken = response.getToken();
                    UserManager.getInstance(getActivity()).setUserInfo(currentUserInfo);

                    loginCallback.logintime = response.getApp_logintime();
                    loginCallback.sign = response.getApp_sign();
                    loginCallback.username = response.getApp_username();
                    loginCallback.birthday = response.getBirthday();

                    // A birthday of exactly "0" marks the account as not authenticated; any other
                    // value, including null, counts as authenticated.
                    if("0".equals(response.getBirthday())){
                        loginCallback.isAuthenticated = false;
                    }else{
                        loginCallback.isAuthenticated = true;
                    }

                    // A second request, keyed by game id and the returned username, decides
                    // whether a privacy notice must be accepted before success is reported.
                    Map<String, Object> params = new HashMap<>();
                    params.put("gameid", TTWAppService.gameid); //游戏Id
                    params.put("username", response.getApp_username()); //用户名
                    OkhttpRequestUtil.post(getActivity(), ServiceInterface.postMemberGa, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                        @Override
                        public void onFaild(int code, String errorMsg){
                            makeToastShort(errorMsg);
                            loginListener.loginError(new LoginErrorMsg(code, errorMsg));// 自动登录没有完成，告诉游戏并进入登录页
                            try {
                                ((SDKLoginActivity) getActivity()).goLogin();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onSuccess(GameUserResult responsePrivacy, int id) {
                            if (getActivity() == null) return;// 已离开登录页
                            // An is_open of 1 shows the dialog and defers success until the user
                            // continues; any other value reports success at once.
                            if (responsePrivacy.getIs_open() == 1) {

                                // The dialog theme is looked up by name in the host package; the
                                // returned content is passed to setWebLoadUrl unchanged.
                                int style_id = getActivity().getResources().getIdentifier("app_dialog_theme_transparent", "style", getActivity().getPackageName());
                                final UserPrivacyDialog userDialog = new UserPrivacyDialog(getActivity(), style_id);
                                userDialog.setTitleText(responsePrivacy.getTitle());
                                userDialog.setWebLoadUrl(responsePrivacy.getContent());
                                userDialog.setUserContinueListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        userDialog.dismiss();

                                        // Runs the same success steps as the branch without a
                                        // dialog, preceded by AgreePrivacy.
                                        AgreePrivacy();
                                        onLoginFloatShowListener.loginSuccessFloatEvent( true );
                                        loginListener.loginSuccess(loginCallback);
                                        Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                        app_intent.putExtra("login_success", "login_success");
                                        getActivity().startService(app_intent);
                                        // A non-empty mobile number closes the login activity; a
                                        // null or empty one moves on to the phone-binding page.
                                        if (!"".equals(response.getMobile()) && response.getMobile() != null){
                                            getActivity().finish();
                                        }else{
                                            ((SDKLoginActivity) getActivity()).goBangding();
                                        }
                                    }
                                });
                                userDialog.show();

                            } else {
                                // Success order: float-window event, then the game's loginSuccess,
                                // then the service started with the login_success extra.
                                onLoginFloatShowListener.loginSuccessFloatEvent( true );
                                loginListener.loginSuccess(loginCallback);
                                Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                app_intent.putExtra("login_success", "login_success");
                                getActivity().startService(app_intent);
                                if (!"".equals(response.getMobile()) && response.getMobile() != null){
                                    getActivity().finish();
                                }else{
                                    ((SDKLoginActivity) getActivity()).goBangding();
                                }
                            }
                        }

                    });
                } catch (Exception e) {
                    // Exceptions while handling the response are only logged; neither listener
                    // hears about the login in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaild(int code, String msg) {
                // Clears the service's login flag, reports the error to the game, shows the
                // message, then returns to manual login.
                TTWAppService.isLoginSuccess = false;
                loginListener.loginError(new LoginErrorMsg(code, msg));
                makeToastShort(msg);
                try {
                    ((SDKLoginActivity) getActivity()).goLogin();
                } catch (Exception e) {
                }
            }
        });
    }

}
