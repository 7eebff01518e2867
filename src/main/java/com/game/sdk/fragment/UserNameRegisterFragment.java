/*
 * Runs the username sign-up screen of the SDK login flow, with a manual mode and a quick mode that
 * fills in a username fetched from the server. onClick dispatches every tap by view id and shares
 * one UserInfo with both server calls. In quick mode the username field is locked, and the back
 * button uses the title text to tell the two modes apart. A successful registration saves the
 * account, then asks the server whether a privacy dialog is needed. After that it reports
 * loginSuccess, starts TTWAppService, and either closes the activity or opens phone binding.
 */
package com.game.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 类描述：用户用户名 注册界面
 */

public class UserNameRegisterFragment extends BaseFragment implements
        View.OnClickListener{



    private View backBtn;
    private EditText usernameRegisterEt,usernameRegisterPwdEt;

    /**
     * Its checked state decides whether the password field shows plain text or masked dots.
     */
    private CheckBox  usernameRegister_pwd_view;
    private Button registerBtn;
    /**
     * tvRegisterTitle's text also acts as the mode flag that the back button reads.
     */
    private TextView agreementTxt,tvRegisterTitle,tvQuickRegister;
    /**
     * A new dialog is created for each registration request; both register callbacks dismiss it if
     * it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts as the stored user from UserManager, or a fresh one from initData. The click handler
     * and the register callback both write to it before it is saved.
     */
    private UserInfo userInfo;
    /**
     * The register callbacks call this without a null check, so it must be set before a
     * registration finishes.
     */
    private OnLoginListener loginListener;//登录成功后的回调结果
    /**
     * Like loginListener, this is used directly on success and must be set beforehand.
     */
    private  TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;//显示浮标的接口



    /**
     * No arguments bundle is attached; callers supply the two listeners through the setters after
     * creating the fragment.
     */
    public static final UserNameRegisterFragment newInstance() {
        UserNameRegisterFragment fragment = new UserNameRegisterFragment();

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
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout and view ids are looked up from resource name strings, so these names must
        // match the host's resources.
        int layout_id=getLayoutId("username_register_view_layout");
        View loginView=inflater.inflate(layout_id,null);
        initView(loginView);
        return loginView;
    }
    /**
     * Builds a UserInfo holding only device fields; the version text is "android" plus the release
     * string, so a release of 9 gives "android9".
     */
    private void initData() {
        userInfo=new UserInfo();
        TelephonyManager tm = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        userInfo.imeil=Util.getDeviceId(getActivity());
        userInfo.deviceinfo="android"+Build.VERSION.RELEASE;
        userInfo.agent= TTWAppService.agentid;
    }
    private void initView(View loginView) {
        // Reuses the saved user, so a new registration overwrites that object's fields before it
        // is saved again.
        userInfo= UserManager.getInstance(getActivity()).getUserInfo();
        tvRegisterTitle=(TextView) loginView.findViewById(getViewId("tv_register_title"));
        backBtn= loginView.findViewById(getViewId("backBtn"));
        usernameRegisterEt=(EditText) loginView.findViewById(getViewId("registerUsernameEt"));
        usernameRegisterPwdEt=(EditText) loginView.findViewById(getViewId("usernameRegister_pwd"));
        usernameRegister_pwd_view=(CheckBox) loginView.findViewById(getViewId("usernameRegister_view"));
        registerBtn=(Button) loginView.findViewById(getViewId("registerBtn"));
        agreementTxt=(TextView) loginView.findViewById(getViewId("agreementTxt"));
        tvQuickRegister=(TextView)loginView.findViewById(getViewId("tv_username_quick_register"));

        // A fresh UserInfo is built only when none is stored; a stored user keeps its existing
        // device fields.
        if(userInfo==null){
            initData();
        }

        registerBtn.setOnClickListener(this);
        tvQuickRegister.setOnClickListener(this);
        usernameRegister_pwd_view.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);

    }

    /**
     * Returns true only when both trimmed fields are non-empty, and shows a toast for the first
     * field that is missing. A username of spaces only counts as empty.
     */
    private boolean usernameRegisterSubmit() {
        boolean result=false;
        String registerUsernameEtString= usernameRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册用户名");
        }else{

            String  pwd=usernameRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
            }else{
                result=true;
            }
        }

        return result;
    }




    @Override
    public void onClick(View v) {
        // Each branch matches the tapped view's id against one field; the null checks skip
        // branches whose views were never bound.
        if(registerBtn!=null&&v.getId()==registerBtn.getId()){
            if(usernameRegisterSubmit()){
                String  usernameregister= usernameRegisterEt.getText().toString().trim();
                String  usernamepwd=usernameRegisterPwdEt.getText().toString().trim();
                // Disabling the button blocks double taps. The Handler below makes it clickable
                // again 1000 ms after the tap, whether or not the request has answered.
                registerBtn.setClickable(false);
                userInfo.username=usernameregister;
                userInfo.password=usernamepwd;
                // Type "1" is sent as the "type" parameter of the register request.
                userInfo.registerType="1";
                postGameUserRegister();
                // A Handler created here on the UI thread runs the re-enable on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerBtn.setClickable(true);

                    }
                }, 1000);
            }


        }else if(tvQuickRegister!=null&&v.getId()==tvQuickRegister.getId()){
            // Quick mode has the title "一键注册", which does not contain "用户名", so a later back tap
            // returns to username mode instead of leaving the screen.
            tvRegisterTitle.setText("一键注册");
            tvQuickRegister.setVisibility(View.GONE);
            usernameRegisterEt.setText("");
            usernameRegisterPwdEt.setText("");
            getGameUserName();
            // The username field is made non-focusable so the server-generated name cannot be
            // edited; only the password is typed.
            usernameRegisterEt.setFocusable(false);
            usernameRegisterEt.setFocusableInTouchMode(false);
        }else if(usernameRegister_pwd_view!=null&&v.getId()==usernameRegister_pwd_view.getId()){

            if (usernameRegister_pwd_view.isChecked()) {//选择状态 显示明文--设置为可见的密码
                usernameRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {//隐藏密码
                usernameRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        }else if(backBtn!=null&&v.getId()==backBtn.getId()){
            // A title containing "用户名" means manual mode, so back goes to the register screen
            // through the activity. Any other title means quick mode, and back restores the manual
            // title, makes the field editable again and clears both fields.
            if(tvRegisterTitle.getText().toString().contains("用户名")){
                ((SDKLoginActivity)getActivity()).goRegister();
                usernameRegisterEt.setText("");
                usernameRegisterPwdEt.setText("");
            }else {
                tvQuickRegister.setVisibility(View.VISIBLE);
                tvRegisterTitle.setText("用户名注册");
                usernameRegisterEt.requestFocus();
                usernameRegisterEt.setFocusable(true);
                usernameRegisterEt.setFocusableInTouchMode(true);
                usernameRegisterEt.setText("");
                usernameRegisterPwdEt.setText("");
            }


        }else if(agreementTxt!=null&&v.getId()==agreementTxt.getId()){
            ((SDKLoginActivity)getActivity()).web("用户协议", Constants.URL_USER_AGREMENT);
        }

    }
    /**
     * 用户名注册接口
     *
     */
    private void postGameUserRegister() {
        // Touching outside the dialog closes it, but the request keeps running and its callbacks
        // still check isShowing before dismissing.
        progressDialog = ProgressDialog.show(getActivity(),"","正在注册中");
        progressDialog.setCanceledOnTouchOutside(true);
        // mobile and code come from userInfo.phone and userInfo.identification, which this screen
        // never sets; they are sent as whatever the UserInfo already holds.
        Map<String,Object> params=new HashMap<>();
        params.put("type",userInfo.registerType);
        params.put("username",userInfo.username);
        params.put("mobile",userInfo.phone);
        params.put("code",userInfo.identification);
        params.put("password",userInfo.password);
        params.put("device",userInfo.device);
        params.put("imeil",userInfo.imeil);
        params.put("deviceinfo",userInfo.deviceinfo);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);

        // The nested callbacks below run in this order: register result, then the privacy request,
        // then an optional dialog, then the success reporting.
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserRegister,params,
                new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                    @Override
                    public void onSuccess(final GameUserResult response, int id) {
                        if (getActivity() == null) return;// 已离开注册页
                        // The getActivity check above stops the callback when the fragment is no
                        // longer attached, so the dialog and UserManager calls below are not
                        // reached.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        final LogincallBack loginCallback=new LogincallBack();
                        // Every field is overwritten from the response, so the saved account uses
                        // the server's username, not necessarily the one typed in.
                        userInfo.userType="1";
                        userInfo.username=response.getApp_username();
                        userInfo.sign= response.getApp_sign();
                        userInfo.loginTime=response.getApp_logintime();
                        userInfo.uid=response.getUid();
                        userInfo.phone=response.getMobile();
                        userInfo.appuid=response.getApp_uid();
                        userInfo.loginToken=response.getToken();
                        // The new account is saved before the privacy request is sent. If that
                        // request fails, the user is stored, a toast is shown and the game gets
                        // loginError.
                        UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                        // This callback object goes to the game through loginSuccess once the
                        // privacy step completes.
                        loginCallback.logintime=response.getApp_logintime();
                        loginCallback.sign=response.getApp_sign();
                        loginCallback.username=response.getApp_username();
                        loginCallback.birthday=response.getBirthday();

                        // Only the exact string "0" marks the user as unauthenticated. Any other
                        // birthday value, including null, gives true, because "0".equals(null) is
                        // false.
                        if("0".equals(response.getBirthday())){
                            loginCallback.isAuthenticated=false;
                        }else{
                            loginCallback.isAuthenticated=true;
                        }
                        //接口调用成功
                        Map<String,Object> params=new HashMap<>();
                        // The second request sends only gameid and the username the server
                        // returned.
                        params.put("gameid", TTWAppService.gameid);
                        params.put("username",response.getApp_username());
                        OkhttpRequestUtil.post(getActivity(),ServiceInterface.postMemberGa,params,
                                new TCallback<GameUserResult>(getActivity(), GameUserResult.class)
                                {
                                    @Override
                                    public void onFaild(int code, String errorMsg) {
                                        // No success events are fired on this path, so the game
                                        // receives loginError even though the account is already
                                        // saved.
                                        makeToastShort(errorMsg);
                                        loginListener.loginError(new LoginErrorMsg(code, errorMsg));// 登录没有完成，告诉游戏
                                    }

                                    @Override
                                    public void onSuccess(final GameUserResult responsePrivacy,int id){
                                        if (getActivity() == null) return;// 已离开注册页

                                        // is_open of 1 means the user must tap continue in the
                                        // dialog before success is reported. Any other value
                                        // reports success at once.
                                        if(responsePrivacy.getIs_open()==1){

                                            // The transparent dialog style is looked up by name in
                                            // the host package.
                                            final int style_id=getActivity().getResources().getIdentifier("app_dialog_theme_transparent", "style", getActivity().getPackageName());
                                            final UserPrivacyDialog userDialog=new UserPrivacyDialog(getActivity(),style_id);
                                            userDialog.setTitleText(responsePrivacy.getTitle());
                                            userDialog.setWebLoadUrl(responsePrivacy.getContent());

                                            userDialog.setUserContinueListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Success reporting happens only after this tap, so
                                                    // closing the dialog some other way leaves the game
                                                    // without a loginSuccess call.
                                                    userDialog.dismiss();

                                                    AgreePrivacy();
                                                    // The register flag and the float event are set
                                                    // before loginSuccess and before the service is
                                                    // started with the login_success extra.
                                                    TTWAppService.register="register_success";
                                                    onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                                    loginListener.loginSuccess(loginCallback);//登录成功的回调
                                                    Intent app_intent=new Intent(getActivity(), TTWAppService.class);
                                                    app_intent.putExtra("login_success","login_success");
                                                    getActivity().startService(app_intent);
                                                    // The mobile value comes from the register response.
                                                    // A non-empty number finishes the activity; "" or
                                                    // null opens phone binding through goBangding,
                                                    // because "".equals(null) is false and the null
                                                    // check then fails.
                                                    if(!"".equals(response.getMobile())&&response.getMobile()!=null){
                                                        getActivity().finish();
                                                    }else{
                                                        ((SDKLoginActivity)getActivity()).goBangding();
                                                    }
                                                }
                                            });
                                            userDialog.show();
                                        }else{
                                            // This branch repeats the continue-button steps
                                            // without showing the dialog or calling AgreePrivacy.
                                            TTWAppService.register="register_success";
                                            onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                            loginListener.loginSuccess(loginCallback);//登录成功的回调
                                            Intent app_intent=new Intent(getActivity(), TTWAppService.class);
                                            app_intent.putExtra("login_success","login_success");
                                            getActivity().startService(app_intent);

                                            if(!"".equals(response.getMobile())&&response.getMobile()!=null){
                                                getActivity().finish();
                                            }else{
                                                ((SDKLoginActivity)getActivity()).goBangding();
                                            }
                                        }



                                    }

                                });
                    }

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        if (getActivity() == null) return;// 已离开注册页
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Appending "" turns a null errorMsg into the text "null" instead of
                        // passing null to the toast.
                        Toast.makeText(getActivity(),errorMsg+"",Toast.LENGTH_SHORT).show();
                    }

                });
    }
    /**
     * 获取用户名接口
     */
    private void getGameUserName() {
        // The username request sends no parameters.
        Map<String,Object> params=new HashMap<>();
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameUserName,params,
                new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                    @Override
                    public void onSuccess(final GameUserResult response,int id){
                        // The generated name goes into both the locked field and userInfo; the
                        // register click later reads the field again, so both hold the same value.
                        usernameRegisterEt.setText(response.getUsername());
                        userInfo.username=response.getUsername();
                    }

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        // On failure the username field stays empty and locked, and only the back
                        // button restores manual entry.
                        Toast.makeText(getActivity(), errorMsg+"", Toast.LENGTH_SHORT).show();
                    }

                });
    }
}
