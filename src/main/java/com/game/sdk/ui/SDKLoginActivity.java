/*
 * Hosts the SDK's login, registration, binding, gift and server-list screens as fragments that
 * share one content view and are switched by tag. onCreate reads the isLibao, isKaifu and isExit
 * intent extras. The first two open their screen directly. Otherwise it builds a UserInfo from
 * shared device data and ids in TTWAppService, stores it here and in UserManager, and opens the
 * login screen when isExit is set or auto-login when it is not. It then requests pay text from the
 * server. Every go method creates its fragment lazily and switches to it through addFragment,
 * which hides the current screen.
 */
package com.game.sdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.fragment.AutoLoginFragment;
import com.game.sdk.fragment.BangdingFragment;
import com.game.sdk.fragment.BangdingPhoneFragment;
import com.game.sdk.fragment.KaifuFragment;
import com.game.sdk.fragment.LibaoFragment;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.fragment.UserNameRegisterFragment;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SDKLoginActivity extends FragmentActivity{
	/**
	 * Static and shared by every instance. It is read only when a login or register fragment is
	 * first created, so a later assignment reaches only fragments created after it.
	 */
	public static OnLoginListener onLoginListener;
	public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
	private static final String TAG_AUTOLOGIN = "autologin";
	private static final String TAG_LOGIN = "login";
	private static final String TAG_REGISTER = "register";
	private static final String TAG_USERNAME_REGISTER = "username_register";
	private static final String TAG_BANGDING = "bangding";
	private static final String TAG_BANGDING_PHONE = "bangding_phone";
	private static final String TAG_LIBAO = "libao";
	private static final String TAG_KAIFU = "kaifu";
	private FragmentManager sfm;
	private View content;
	/**
	 * Tag of the fragment on screen. It stays empty until the first addFragment, so the first
	 * switch hides nothing.
	 */
	private String currentTag = "";
	
	private AutoLoginFragment autoLoginFragment;
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private UserNameRegisterFragment usernameRegisterFragment;
	private BangdingFragment bangdingFragment;
	private BangdingPhoneFragment bangdingPhoneFragment;
	private LibaoFragment libaoFragment;
	private KaifuFragment kaifuFragment;
	private UserInfo userInfo;
	/**
	 * Copied from intent extras in onCreate. isLibao wins over isKaifu, and isExit is consulted
	 * only when neither is set.
	 */
	private boolean isExit = false;
	private boolean isLibao = false;
	private boolean isKaifu = false;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * Must match the request code used when the storage permissions are requested, or
	 * onRequestPermissionsResult ignores the result.
	 */
	public int REQUEST_EXTERNAL_STORAGE = 1;
	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taps outside the window do not finish the activity.
		this.setFinishOnTouchOutside(false);
		Util.checkPermission(this);
		sfm = getSupportFragmentManager();
		// Layout and view ids are looked up by name at runtime, so resources with these names must
		// exist in the host package. getIdentifier returns 0 for a missing name.
		int layout_id = this.getResources().getIdentifier(
				"activity_sdklogin_layout", "layout", this.getPackageName());
		this.setContentView(layout_id);
		content = this.findViewById(this.getResources().getIdentifier(
				"content", "id", this.getPackageName()));
		isExit = getIntent().getBooleanExtra("isExit", false);
		isLibao = getIntent().getBooleanExtra("isLibao", false);
		isKaifu = getIntent().getBooleanExtra("isKaifu", false);
		if(isLibao){
			goLibaoFragment();
		}else if(isKaifu){
			goKaifuFragment();
		}else {
			userInfo = new UserInfo();
			// Device data is collected once per process: a non-null imeil in the shared DeviceMsg
			// marks it as done, and later launches reuse it.
			if (TTWAppService.dm.imeil == null) {
				Util.getGameAndAppId(this);
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				DeviceMsg dm = new DeviceMsg();
				dm.imeil = Util.getDeviceId(this);
				dm.deviceinfo = "android" + Build.VERSION.RELEASE;
				dm.userua = Util.getUserUa(SDKLoginActivity.this);
				TTWAppService.dm = dm;
			}
			userInfo.imeil = TTWAppService.dm.imeil;
			userInfo.deviceinfo = TTWAppService.dm.deviceinfo;
			userInfo.agent = TTWAppService.agentid;
			userInfo.device = 2;
			userInfo.appid = TTWAppService.appid;
			userInfo.gameid = TTWAppService.gameid;
			setUserInfo(userInfo);
			// Also handed to UserManager for code that reads the user from there.
			UserManager.getInstance(this).setUserInfo(userInfo);
			if (isExit) {
				goLogin();
			} else {
				goAutoLogin();
			}
			// Started after the first fragment is queued and not awaited. Its result lands only in
			// static TTWAppService fields.
			getQibiPayText();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each go method creates its fragment at most once per activity instance and reuses it
	 * afterwards. Only the four login and register screens receive the static listeners, and they
	 * receive them only at creation.
	 */
	public void goAutoLogin() {
		if (autoLoginFragment == null) {
			autoLoginFragment = new AutoLoginFragment();
			autoLoginFragment.setLoginListener(onLoginListener);
			autoLoginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(autoLoginFragment, TAG_AUTOLOGIN);
	}

	public void goLogin() {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
			loginFragment.setLoginListener(onLoginListener);
			loginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(loginFragment, TAG_LOGIN);
	}

	public void goRegister() {
		if (registerFragment == null) {
			registerFragment = new RegisterFragment();
			registerFragment.setLoginListener(onLoginListener);
			registerFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(registerFragment, TAG_REGISTER);
	}

	public void goUsernameRegister() {
		if (usernameRegisterFragment == null) {
			usernameRegisterFragment = new UserNameRegisterFragment();
			usernameRegisterFragment.setLoginListener(onLoginListener);
			usernameRegisterFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
		}
		addFragment(usernameRegisterFragment, TAG_USERNAME_REGISTER);
	}

	/**
	 * The binding, gift and server-list fragments get no listeners from this activity.
	 */
	public void goBangding() {
		if (bangdingFragment == null) {
			bangdingFragment = new BangdingFragment();
		}
		addFragment(bangdingFragment, TAG_BANGDING);
	}

	public void goBangdingPhone() {
		if (bangdingPhoneFragment == null) {
			bangdingPhoneFragment = new BangdingPhoneFragment();
		}
		addFragment(bangdingPhoneFragment, TAG_BANGDING_PHONE);
	}

	public void goLibaoFragment() {
		if (libaoFragment == null) {
			libaoFragment = new LibaoFragment();
		}
		addFragment(libaoFragment, TAG_LIBAO);
	}

	public void goKaifuFragment() {
		if (kaifuFragment == null) {
			kaifuFragment = new KaifuFragment();
		}
		addFragment(kaifuFragment, TAG_KAIFU);
	}

	/**
	 * Does nothing when no fragment carries the tag. Exceptions are swallowed, so a failed hide
	 * goes unreported.
	 */
	public void hideFragmentByTag(String tag) {
		try {
			Fragment fragment = sfm.findFragmentByTag(tag);
			if (fragment != null) {
				FragmentTransaction transaction = sfm.beginTransaction();
				transaction.hide(fragment);
				// Commits even after state has been saved, where a plain commit would throw.
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hides the fragment under currentTag, then shows the fragment already registered under tag or
	 * adds the given one. The tag, not the instance, decides reuse, so a fragment left in the
	 * manager under tag is shown again and the passed instance is dropped.
	 */
	protected void addFragment(Fragment fragment, String tag) {
		// Example: calling goLogin while "autologin" is current hides the auto-login fragment and
		// sets currentTag to "login". It then adds LoginFragment on first use, or shows it again
		// on later calls. Calling the same go method twice hides and then shows the same fragment
		// in two transactions.
		if (currentTag.length() > 0) {
			hideFragmentByTag(currentTag);
		}
		currentTag = tag;
		FragmentTransaction transaction = sfm.beginTransaction();
		Fragment f = sfm.findFragmentByTag(tag);
		if (f != null) {
			transaction.show(f);
		} else {
			// Fragments stay added and are only hidden, so each keeps its views and state while
			// other screens are shown.
			transaction.add(content.getId(), fragment, tag);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Leaves the bundle empty and skips super, so neither the fragments nor the views are saved
	 * for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Sends a GET with no parameters. On success it copies the record, pwd text and version into
	 * TTWAppService. On failure it resets them to empty strings and 0, so a failed call leaves no
	 * older values behind.
	 */
	private void getQibiPayText() {
		Map<String, Object> params = new HashMap<>();
		OkhttpRequestUtil.get(this, ServiceInterface.getGameTTBText, params, new TCallback<GamePayResult>(this, GamePayResult.class) {
			@Override
			public void onSuccess(GamePayResult response, int id) {
				TTWAppService.ttbRecord = response.getTtb_record();
				TTWAppService.ttbPwd = response.getTtb_pwd();
				TTWAppService.clientVersion = response.getVersion();
			}
			@Override
			public void onFaild(int code, String errorMsg) {
				TTWAppService.ttbRecord = "";
				TTWAppService.ttbPwd = "";
				TTWAppService.clientVersion = 0;
			}
		});
	}
	/**
	 * The back key is always consumed: it only hides the soft keyboard and never finishes the
	 * activity or pops a fragment. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true; // 是否屏蔽系统返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View view = this.getWindow().peekDecorView();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * url is a path on the SDK's own site, appended to the configured protocol and domain; for
	 * example, "/help" becomes MY_PROTOCOL + MY_DOMAIN + "/help". NEW_TASK starts the page in a
	 * separate task.
	 */
	public void web(String name, String url) {
		Intent intent_view = new Intent(this, FloatWebActivity.class);
		intent_view.putExtra("url", Constants.MY_PROTOCOL + Constants.MY_DOMAIN + url);
		intent_view.putExtra("title", name);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent_view);
	}

	/**
	 * Reloads saved users into the login screen only when every result in this request is a grant,
	 * and returns at the first denial. With an empty result array the loop does nothing and the
	 * reload still runs. If the login fragment was never created, nothing is reloaded.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
					return;
				}
			}
			if(loginFragment != null){
				loginFragment.loadSavedUser();
			}
		}
	}
}
