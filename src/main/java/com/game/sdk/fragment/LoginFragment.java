/*
 * Shows the SDK's account login screen. It inflates a layout looked up by name, fills the username
 * and password fields from a saved account list in the private file "upsdk.db", and sends every
 * click through onClick. Login checks the fields, posts the credentials and device data, copies
 * the server's answer into the shared UserInfo, then makes a second request. That request's
 * is_open flag decides whether a privacy dialog must be accepted before the float listener and the
 * game's OnLoginListener hear of success. A drop-down PopupWindow lists the saved accounts;
 * picking one fills the fields, and deleting one rewrites or removes the file on a background
 * thread.
 */
package com.game.sdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Request code sent with the storage permission request in loadOnlineUserInfo.
     */
    public int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for together when write access is not yet granted.
     */
    private  String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Takes no arguments; both listeners are attached afterwards through their setters.
     */
    public static final LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();
        return f;
    }

    private ImageView loginLogo;
    private EditText usernamEt,passwordEt;
    private ImageView dropownBtn;
    private CheckBox posswordVisible;
    private Button loginBtn;
    private TextView forgetBtn,titleTxt;
    private LinearLayout registerBtn;
    private ImageView userIcon,pwdIcon;
    private ProgressDialog progressDialog;

    /**
     * Receives loginSuccess or loginError and is called in the request callbacks without a null
     * check, so it must be set before the login button is pressed.
     */
    private OnLoginListener loginListener;
    /**
     * Shared user record fetched from UserManager in onCreateView; a login fills it field by field
     * and stores it back on success.
     */
    private UserInfo userInfo;


    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by its resource name at runtime through the base class, not by a
        // generated constant.
        int  layout_id = getLayoutId("login_view_layout");
        View loginView = inflater.inflate(layout_id ,null);
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        // Starts empty so that userselect can clear it on its first call.
        userLoginInfos = new ArrayList<>();
        initView(loginView);
        return loginView;
    }

    /**
     * Binds each view by its id name and points its clicks at onClick, then prefills from saved
     * accounts; that last step needs the edit fields already bound.
     */
    private void initView(View loginView) {
        loginLogo = (ImageView) loginView.findViewById(getViewId("loginLogo"));
        usernamEt  = (EditText) loginView.findViewById(getViewId("usernamEt"));
        dropownBtn = (ImageView) loginView.findViewById(getViewId("dropownBtn"));
        passwordEt = (EditText) loginView.findViewById(getViewId("passwordEt"));
        posswordVisible = (CheckBox) loginView.findViewById(getViewId("posswordVisible"));
        loginBtn   = (Button) loginView.findViewById(getViewId("loginBtn"));
        forgetBtn  = (TextView) loginView.findViewById(getViewId("forgetBtn"));
        titleTxt = (TextView) loginView.findViewById(getViewId("titleTxt"));
        registerBtn = (LinearLayout) loginView.findViewById(getViewId("registerBtn"));
        userIcon = (ImageView) loginView.findViewById(getViewId("userIcon"));
        pwdIcon = (ImageView) loginView.findViewById(getViewId("pwdIcon"));
        loginLogo.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so releasing it still ends in onClick
        // and shows the version toast.
        loginLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        dropownBtn.setOnClickListener(this);
        posswordVisible.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        titleTxt.setOnClickListener(this);
        loadOnlineUserInfo();
    }






    @Override
    public void onClick(View v) {
        // && binds tighter than ||, so each half checks its own view for null; the logo and the
        // title both show the version toast.
        if (loginLogo != null && v.getId() == loginLogo.getId() || titleTxt != null && v.getId() == titleTxt.getId()) {
            //获取sdk的版本
            makeToastLong("SDK版本为V" + TTWAppService.sdkVersion2);
        }else if(dropownBtn != null && v.getId() == dropownBtn.getId()){
            // The permission check runs before the saved-account file is read for the drop-down.
            Util.checkPermission(getActivity());
            userselect(usernamEt);
        }else if(posswordVisible != null && v.getId() == posswordVisible.getId()){
            // Checked shows the password as plain text; unchecked masks it again.
            if(posswordVisible.isChecked()){
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }else if(loginBtn != null && v.getId() == loginBtn.getId()){
            loginEvent();
        }else if (forgetBtn != null && v.getId() == forgetBtn.getId()){
            ((SDKLoginActivity)getActivity()).web("忘记密码", Constants.URL_Forgetpwd);
        }else if(registerBtn != null && v.getId() == registerBtn.getId()){
            ((SDKLoginActivity)getActivity()).goRegister();
        }
    }

    /**
     * 功能：正常登录
     */
    private void loginEvent() {
        // Nothing is sent unless both fields pass loginSubmit.
        if (loginSubmit()) {
            // Both callbacks of postUserLogin dismiss this dialog; touching outside also closes
            // it, but the request keeps running.
            progressDialog = ProgressDialog.show(getActivity(), "", "登录中...");
            progressDialog.setCanceledOnTouchOutside(true);

            // postUserLogin reads the trimmed values from userInfo, so these assignments must come
            // before the call.
            userInfo.username = usernamEt.getText().toString().trim();
            userInfo.password = passwordEt.getText().toString().trim();
            postUserLogin();
        }
    }

    /*在线账号，获取本地手机登录的用户名和密码*/
    private SharedPreferences sp;
    /**
     * Clears the first-install flag, then either asks for storage permission or, if write access
     * is already granted, prefills at once from the saved account file.
     */
    private void loadOnlineUserInfo(){
        sp = getActivity().getSharedPreferences(Constants.CONFIG, Activity.MODE_PRIVATE);
        // A missing key reads as true, so the flag is written false only once for a fresh config.
        if (sp.getBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, true)) {
            //判断安装是否是第一次安装
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false);
            editor.commit();
        }
        try {
            int permission = ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //PERMISSION_GRANTED : 授权；   PERMISSION_DENIED : 拒绝
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 用户未赋予权限,则去申请
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            } else {
                //查询本地存储记录
                loadSavedUser();
            }
        } catch (Exception ex) {
            // A failure here is only logged, and the fields stay empty.
            ex.printStackTrace();
        }
    }

    /**
     * 查询本地账号
     */
    public void loadSavedUser() {
        // An empty result leaves the fields untouched and the file alone.
        String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
        if (!"".equals(userSdk)) {
            try {
                Gson gson = new Gson();
                List<UserData> appUserList = new ArrayList<>();

                //取数据
                List<UserData> userList = gson.fromJson(userSdk,new TypeToken<ArrayList<UserData>>(){}.getType());
                // An empty list also leaves the fields and the file untouched.
                if (userList.size() != 0) {
                    //删除本地历史文件
                    if ("".equals(userList.get(0).getP()) && "".equals(userList.get(0).getC())) {
                        // When the first entry has both getP and getC empty, the file is deleted
                        // and no field is filled.
                        File file = new File(getActivity().getFilesDir(), "upsdk.db");
                        if (file.exists()) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    } else if (userList.get(0).getP() != null || userList.get(0).getC() != null) {
                        // Copies each entry and keeps only those whose getC equals the current
                        // application name.
                        for (int i = 0; i < userList.size(); i++) {
                            UserData userData = new UserData();
                            userData.setA(userList.get(i).getA());
                            userData.setB(userList.get(i).getB());
                            userData.setC(userList.get(i).getC());
                            userData.setP(userList.get(i).getP());
                            if (Util.getCurrentApplicationName(getActivity()).equals(userList.get(i).getC())) {
                                appUserList.add(userData);
                            }
                        }
                        // If no entry matches this app, the first entry overall fills the fields;
                        // otherwise the first matching entry does. Example: entries with getC
                        // "other" then this app's name mean the second one is used. The name shown
                        // is getP, or getA when getP is empty, and the password field gets getB.
                        if (appUserList == null || appUserList.size() == 0) {
                            if ("".equals(userList.get(0).getP())) {
                                usernamEt.setText(userList.get(0).getA());
                            } else {
                                usernamEt.setText(userList.get(0).getP());
                            }
                            passwordEt.setText(userList.get(0).getB());
                        } else {
                            if ("".equals(appUserList.get(0).getP())) {
                                usernamEt.setText(appUserList.get(0).getA());
                            } else {
                                usernamEt.setText(appUserList.get(0).getP());
                            }
                            passwordEt.setText(appUserList.get(0).getB());
                        }
                    } else {
                        // Reached when the first entry has both getP and getC null; the file is
                        // deleted.
                        File file = new File(getActivity().getFilesDir(), "upsdk.db");
                        if (file.exists()) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.toString();
                // Only an exception whose text contains "gson", as Gson's own exception class
                // names under com.google.gson do, deletes the file; other failures leave it for
                // the next try.
                if (msg.contains("gson")) {
                    File file = new File(getActivity().getFilesDir(), "upsdk.db");
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
    /**
     * 登录
     */
    private void postUserLogin() {
        // The credentials come from userInfo as loginEvent set them; device and imeil are whatever
        // the shared record already holds.
        Map<String, Object> params = new HashMap<>();
        params.put("username", userInfo.username);
        params.put("password", userInfo.password);
        params.put("device",userInfo.device);
        params.put("imeil", userInfo.imeil);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("agent", TTWAppService.agentid);

        // On success, a second request to postMemberGa decides the rest of the flow; on failure
        // the dialog closes and the game receives loginError.
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserLogin, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onSuccess(final GameUserResult response, int id) {
                // The response may arrive after the fragment has left its activity; getActivity()
                // is then null and the result is dropped.
                if (getActivity() == null) return;// 已离开登录页
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final LogincallBack loginCallback = new LogincallBack();
                // Server values overwrite the typed ones, so the saved username is the server's
                // app username, and the record is stored before the callback object is filled.
                userInfo.userType = "1";
                userInfo.username = response.getApp_username();
                userInfo.sign = response.getApp_sign();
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
                // A birthday of "0" means not verified; any other value, including null, counts as
                // verified.
                if("0".equals(response.getBirthday())){
                    loginCallback.isAuthenticated = false; // 未实名
                }else{
                    loginCallback.isAuthenticated = true; // 已实名
                }
                // The second request sends only the game id and the returned username.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("gameid", TTWAppService.gameid);
                params.put("username", response.getApp_username());
                OkhttpRequestUtil.post(getActivity(), ServiceInterface.postMemberGa, params, new TCallback<GameUserResult>(getActivity(),GameUserResult.class) {
                    @Override
                    public void onFaild(int code, String errorMsg) {
                        // By now the user record is already stored and the progress dialog already
                        // closed, yet the game is told loginError.
                        makeToastShort(errorMsg);
                        loginListener.loginError(new LoginErrorMsg(code, errorMsg));// 登录没有完成，告诉游戏
                    }

                    @Override
                    public void onSuccess(GameUserResult responsePrivacy, int id) {
                        if (getActivity() == null) return;// 已离开登录页
                        // An is_open of 1 puts the privacy dialog in front of the success steps;
                        // any other value runs the same steps at once.
                        if (responsePrivacy.getIs_open() == 1) {
                            // The dialog theme is looked up by name in the host app's resources.
                            int user_dialog_theme = getActivity().getResources().getIdentifier("app_dialog_theme_transparent", "style", getActivity().getPackageName());
                            final UserPrivacyDialog userDialog = new UserPrivacyDialog(getActivity(), user_dialog_theme);
                            userDialog.setTitleText(responsePrivacy.getTitle());
                            // getContent is passed as the address that the dialog loads.
                            userDialog.setWebLoadUrl(responsePrivacy.getContent());
                            userDialog.setUserContinueListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    userDialog.dismiss();
                                    // AgreePrivacy runs first, then the same steps as the branch
                                    // without a dialog.
                                    AgreePrivacy();
                                    onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                    loginListener.loginSuccess(loginCallback);
                                    // Starts TTWAppService with the login_success extra.
                                    Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                    app_intent.putExtra("login_success", "login_success");
                                    getActivity().startService(app_intent);
                                    // An empty or null mobile sends the user to the binding screen
                                    // instead of closing; equals is called on the literal, so the
                                    // null case cannot throw.
                                    if ("".equals(response.getMobile())||response.getMobile() == null ) {
                                        ((SDKLoginActivity)getActivity()).goBangding();
                                    }else {
                                        getActivity().finish();
                                    }
                                }
                            });
                            userDialog.show();
                        } else {
                            // Same order as the dialog branch: float listener, game listener,
                            // service start, then bind or finish.
                            onLoginFloatShowListener.loginSuccessFloatEvent(true);
                            loginListener.loginSuccess(loginCallback);
                            Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                            app_intent.putExtra("login_success", "login_success");
                            getActivity().startService(app_intent);
                            if ("".equals(response.getMobile())||response.getMobile() == null ) {
                                ((SDKLoginActivity)getActivity()).goBangding();
                            }else {
                                getActivity().finish();
                            }
                        }
                    }
                });

            }

            @Override
            public void onFaild(int code, String msg) {
                // Relies on the progressDialog made in loginEvent, which always runs before this
                // request.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Resets the static success flag on TTWAppService before the game is told.
                TTWAppService.isLoginSuccess = false;
                loginListener.loginError(new LoginErrorMsg(code,msg));
                makeToastShort(msg);
            }
        });
    }

    /**
     * 判断是否为中文
     * @param str
     * @return
     */
    public boolean isChineseChar(String str){
        boolean temp = false;
        Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m=p.matcher(str);
        if(m.find()){
            temp =  true;
        }
        return temp;
    }
    /**
     * 功能：点击了登录提交按钮
     */
    private boolean loginSubmit() {
        // The checks run in this order: empty username, CJK username, empty password, CJK
        // password. The first one that fails shows a toast and returns false.
        String usernamEtString = usernamEt.getText().toString().trim();
        if (TextUtils.isEmpty(usernamEtString)) {
            makeToastShort("用户名/手机号/邮箱");
            return false;
        }
        // Only CJK characters are rejected here; the field is cleared so the user types it again.
        if (isChineseChar(usernamEtString)) {
            usernamEt.setText("");
            makeToastShort("账号只能由8至12位英文或数字组成");
            return false;
        }
        String passwordEtString = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(passwordEtString)) {
            makeToastShort("请输入游戏密码");
            return false;
        }
        if (isChineseChar(passwordEtString)) {
            passwordEt.setText("");
            makeToastShort("密码只能由6至16位英文或数字组成");
            return false;
        }
        return true;
    }


    /***
     * 点击用户选择
     * @param v
     */
    private void userselect(View v) {
        // A second tap on the arrow closes an open popup instead of reopening it.
        if (pw_select_user != null && pw_select_user.isShowing()) {
            if (pw_select_user != null) {
                pw_select_user.dismiss();
            }
            return;
        } else {
            if (userLoginInfos != null) {
                // On every open the list is cleared and read again from the file; if the parse
                // fails, the cleared list stays and no popup appears.
                userLoginInfos.clear();
            }
            //取数据
            String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
            if (!"".equals(userSdk)) {
                try {
                    Gson gson = new Gson();
                    // Replaces the list object; the adapter and the item listener read the field,
                    // so they follow the new list.
                    userLoginInfos = gson.fromJson(userSdk,new TypeToken<ArrayList<UserData>>(){}.getType());
                }catch (Exception e){
                }
            }
            // With no saved accounts, nothing is shown.
            if (userLoginInfos != null && userLoginInfos.size() != 0) {
                if (pw_adapter == null) {
                    pw_adapter = new PwAdapter();
                }
                // The popup takes the username field's measured width, fixed when it is first
                // created.
                int pwidth = usernamEt.getMeasuredWidth();
                if (pw_select_user == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(getLayoutId("user_pw_list"), null);
                    ListView lv_pw = (ListView) view.findViewById(getViewId("lv_pw"));
                    lv_pw.setCacheColorHint(Color.TRANSPARENT);
                    lv_pw.setAdapter(pw_adapter);
                    lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
                            // Fills the fields the same way loadSavedUser does and also copies the
                            // choice into userInfo; loginEvent later sets the credentials again
                            // from the fields.
                            pw_select_user.dismiss();
                            userinfo_select = userLoginInfos.get(position);
                            if ("".equals(userinfo_select.getP())) {
                                usernamEt.setText(userinfo_select.getA());
                            } else {
                                usernamEt.setText(userinfo_select.getP());
                            }
                            passwordEt.setText(userinfo_select.getB());

                            usernamEt.setEnabled(true);
                            userInfo.username = usernamEt.getText().toString().trim();
                            userInfo.password = userinfo_select.getB();
                            userInfo.userType = "1";
                        }
                    });
                    // The popup is focusable and gets a background next, so touches outside close
                    // it.
                    pw_select_user = new PopupWindow(view, pwidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pw_select_user.setContentView(view);
                } else {
                    pw_adapter.notifyDataSetChanged();
                }
                // Anchored below the view passed in, which is the username field.
                pw_select_user.showAsDropDown(v, 0, 0);
            }
        }
    }
    private PwAdapter pw_adapter;
    private PopupWindow pw_select_user;
    private List<UserData> userLoginInfos;
    /**
     * Last account picked from the popup.
     */
    private UserData userinfo_select;

    /**
     * Told true once login succeeds, in both privacy branches; like loginListener, it must be set
     * before login.
     */
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }
    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }
    //旧账号数据适配器
    private class PwAdapter extends BaseAdapter {

        /**
         * Shared by all rows and reassigned in every getView call; each row's click listener is
         * bound to that row's own view.
         */
        private ImageView iv_delete;

        @Override
        public int getCount() {
            // Reads the fragment's current userLoginInfos, so a replaced or shortened list shows
            // after notifyDataSetChanged.
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but the delete listener is bound again for the current
            // position each time.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(getLayoutId("user_pw_list_item"), null);
            }
            TextView tvUserName = (TextView) view.findViewById(getViewId("tv_username"));
            TextView tvLoginInfo = (TextView) view.findViewById(getViewId("tv_login_info"));
            iv_delete = (ImageView) view.findViewById(getViewId("ib_delete"));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the username field shows the entry being deleted, matched by getA or
                    // getP, both fields are cleared.
                    if (usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).getA()) || usernamEt.getText().toString().trim().equals(userLoginInfos.get(position).getP())) {
                        usernamEt.setText("");
                        passwordEt.setText("");
                    }
                    userLoginInfos.remove(position);
                    // 保存线程用剩余账号的副本，不读界面线程还会改动的列表
                    final List<UserData> remaining = new ArrayList<>(userLoginInfos);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                List<UserData> singleUserList = new ArrayList<>();
                                if (remaining.size() != 0) {
                                    for (int i = 0; i < remaining.size(); i++) {
                                        UserData userData = new UserData();
                                        userData.setA(remaining.get(i).getA());
                                        userData.setB(remaining.get(i).getB());
                                        // Each remaining entry is written with getC set to the
                                        // current application name, whatever it held before.
                                        userData.setC(Util.getCurrentApplicationName(getActivity()));
                                        userData.setP(remaining.get(i).getP());
                                        singleUserList.add(userData);
                                    }
                                    // Each entry goes through Gson to a JSONObject inside a
                                    // JSONArray, the array format that loadSavedUser and
                                    // userselect parse.
                                    JSONArray singleUserArray = new JSONArray();
                                    for (int i = 0; i < singleUserList.size(); i++) {
                                        String singleUserStr = gson.toJson(singleUserList.get(i));
                                        JSONObject singleUserObject = new JSONObject(singleUserStr);
                                        singleUserArray.put(i, singleUserObject);
                                    }
                                    Util.saveDataToFile(getActivity(), singleUserArray.toString(), "upsdk.db");
                                }else {
                                    // With no entries left, the file is deleted rather than
                                    // written empty.
                                    File file = new File(getActivity().getFilesDir(), "upsdk.db");
                                    if (file.exists()) {
                                        if (file.isFile()) {
                                            file.delete();
                                        }
                                    }
                                }
                            }catch (Exception e){
                            }
                        }
                    }).start();
                    // Runs on the UI thread right after the thread starts, without waiting for the
                    // file write.
                    if (pw_adapter != null) {
                        pw_adapter.notifyDataSetChanged();
                    }
                }
            });
            // The row shows getP, or getA when getP is empty, matching how the fields are filled.
            if ("".equals(userLoginInfos.get(position).getP())) {
                tvUserName.setText(userLoginInfos.get(position).getA());
            } else {
                tvUserName.setText(userLoginInfos.get(position).getP());
            }
            // "".contains(x) is true only when x is empty, so the second line is hidden for a null
            // or empty getC and shown otherwise.
            if (userLoginInfos.get(position).getC() == null || "".contains(userLoginInfos.get(position).getC())) {
                tvLoginInfo.setVisibility(View.GONE);
            } else {
                tvLoginInfo.setVisibility(View.VISIBLE);
                tvLoginInfo.setText("最近登录: " + userLoginInfos.get(position).getC());
            }
            return view;
        }
    }
}
