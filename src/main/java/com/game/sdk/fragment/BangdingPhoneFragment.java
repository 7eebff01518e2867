/*
 * Lets a user bind a phone number in two steps: request a verification code, then submit it.
 * Tapping the code link checks the number, stores it in the shared userInfo, starts a one-second
 * countdown and sends the code request. The timer thread only decrements remainingSeconds and
 * posts message 1; the handler redraws the label and, at zero, rebuilds the Timer and task so the
 * link works again. Both code-request callbacks can run that same reset, and onDestroy stops
 * whichever Timer is current. Submitting checks both fields, stores the code in userInfo and posts
 * the binding, whose result replaces the form with a success or failure panel.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号
 */

public class BangdingPhoneFragment extends BaseFragment implements View.OnClickListener {


    private ImageView bindPhonenumberIcon, bindStateIcon, bindIdentificationIcon, bindBackBtn;
    private EditText bindPhonenumberET, bindIdentificationET;
    private TextView bindStateTxt, bindPhoneBdentificationTxt;
    private LinearLayout bindPhone, bindStateLayout;
    private Button bindPhoneBtn;
    /**
     * Loaded in initView. onClick writes phone and identification into it, and both requests read
     * those fields and uid from it.
     */
    private UserInfo userInfo;

    public static final BangdingPhoneFragment newInstance() {
        BangdingPhoneFragment f = new BangdingPhoneFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name at run time, so that resource must exist in the host
        // app's package.
        int layout_id = getLayoutId("bangding_phone_view_layout");
        View bindingPhoneView = inflater.inflate(layout_id, null);
        initView(bindingPhoneView);
        return bindingPhoneView;
    }

    /**
     * 获取验证码的倒计时秒数
     */
    private int defaultGetIdentificationTime = 120;
    /**
     * Each tick subtracts one before the label is drawn. The first label shown is therefore 119,
     * and after 120 ticks the count reaches 0 and is reset to 120.
     */
    private int remainingSeconds = defaultGetIdentificationTime;
    /**
     * A java.util.Timer runs tasks on its own background thread, started when the Timer is built.
     * A cancelled Timer, or a TimerTask that was already scheduled, cannot be scheduled again, so
     * every reset builds a fresh pair.
     */
    Timer timer = new Timer();
    MyTimerTask task = new MyTimerTask();

    private void initView(View bindingPhoneView) {

        // uid from this object goes into both the code request and the bind request.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();

        bindPhone = bindingPhoneView.findViewById(getViewId("bindPhone"));
        bindStateLayout = bindingPhoneView.findViewById(getViewId("bindStateLayout"));

        bindPhonenumberIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindPhonenumberIcon"));
        bindPhonenumberET = (EditText) bindingPhoneView.findViewById(getViewId("bindPhonenumberET"));
        bindIdentificationIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindIdentificationIcon"));
        bindIdentificationET = (EditText) bindingPhoneView.findViewById(getViewId("bindIdentificationET"));
        bindPhoneBdentificationTxt = (TextView) bindingPhoneView.findViewById(getViewId("bindPhoneBdentificationTxt"));
        bindPhoneBtn = (Button) bindingPhoneView.findViewById(getViewId("bindPhoneBtn"));
        bindStateIcon = (ImageView) bindingPhoneView.findViewById(getViewId("bindStateIcon"));
        bindStateTxt = (TextView) bindingPhoneView.findViewById(getViewId("bindStateTxt"));
        bindBackBtn = (ImageView) bindingPhoneView.findViewById(getViewId("bindBackBtn"));

        // Swaps the two field icons so only the field being edited shows its "_true" drawable.
        // When the phone field gains focus, the phone icon becomes phone_true and the code icon
        // identification_false; on leaving, the reverse.
        bindPhonenumberET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    bindIdentificationIcon.setImageResource(getActivity().getResources().getIdentifier("identification_false", "drawable", getActivity().getPackageName()));
                    bindPhonenumberIcon.setImageResource(getActivity().getResources().getIdentifier("phone_true", "drawable", getActivity().getPackageName()));
                } else {
                    bindIdentificationIcon.setImageResource(getActivity().getResources().getIdentifier("identification_true", "drawable", getActivity().getPackageName()));
                    bindPhonenumberIcon.setImageResource(getActivity().getResources().getIdentifier("phone_false", "drawable", getActivity().getPackageName()));
                }
            }
        });

        // All three clicks go to onClick, which tells them apart by view id.
        bindPhoneBdentificationTxt.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        bindBackBtn.setOnClickListener(this);


    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the remaining seconds underlined, including 0 on the last tick before
                    // the reset below.
                    bindPhoneBdentificationTxt.setText(Html.fromHtml("<u>" + remainingSeconds + "秒" + "</u>"));
                    // At zero, the current Timer is stopped and replaced with a new task and
                    // Timer. The count returns to 120 and the link shows its original text and
                    // becomes clickable again.
                    if (remainingSeconds == 0) {
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            bindPhoneBdentificationTxt.setText(getStringId("get_identification"));
                            bindPhoneBdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends message 1 once per scheduled second and touches no views, because it runs on the
     * Timer's thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            remainingSeconds--;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch null-checks its view and compares ids, because the ids come from run-time
        // lookups rather than constants.
        if (bindPhoneBdentificationTxt != null && v.getId() == bindPhoneBdentificationTxt.getId()) {
            String phoneBangding = bindPhonenumberET.getText().toString().trim();
            // Only the trimmed length is checked, and inner characters are not inspected. For
            // example, "138 0013 8000" trims to 13 characters and is rejected.
            if (phoneBangding.length() == 11) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the keyboard so the countdown label is visible.
                    imm.hideSoftInputFromWindow(bindPhonenumberET.getWindowToken(), 0);
                }
                // The bind request later sends this stored number, not whatever is in the field at
                // submit time.
                userInfo.phone = phoneBangding;
                // The first tick comes 1000 ms after the tap, then every 1000 ms. The countdown
                // starts before the request returns.
                timer.schedule(task, 1000, 1000);
                // Blocks repeat requests until the countdown is reset.
                bindPhoneBdentificationTxt.setClickable(false);
                getGameVerificationCode();
            } else {
                makeToastShort("输入的手机号位数不对");
            }
        } else if (bindPhoneBtn != null && v.getId() == bindPhoneBtn.getId()) {
            // Non-empty checks come first, each with its own toast. The exact-length check on the
            // code follows.
            if (phoneBangdingSubmit()) {
                String identification = bindIdentificationET.getText().toString().trim();
                // The code must be exactly 6 characters after trimming.
                if (identification.length() == 6) {
                    userInfo.identification = identification;
                    bindPhoneBtn.setClickable(false);
                    bindMobile();
                    // Re-enables the submit button one second later whatever the request outcome,
                    // limiting double taps.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindPhoneBtn.setClickable(true);
                        }
                    }, 1000);
                } else {
                    makeToastShort("验证码位数有误,请重新输入!");
                }
            }
        } else if (bindBackBtn != null && v.getId() == bindBackBtn.getId()) {
            // Closes the whole host activity, not just this fragment.
            getActivity().finish();
        }

    }

    //手机注册提交前的非空验证。true:为输入信息完成；
    private boolean phoneBangdingSubmit() {
        // Returns false after the first empty field, so the user sees at most one toast per tap.
        // Both fields are trimmed before the check.
        String phoneNumber = bindPhonenumberET.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            makeToastShort("请输入注册手机号");
            return false;
        }

        String identification = bindIdentificationET.getText().toString().trim();
        if (TextUtils.isEmpty(identification)) {
            makeToastShort("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 获取手机验证码
     */
    private void getGameVerificationCode() {
        // The stored phone, the fixed type "1" and the uid are sent as parameters of a GET.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", userInfo.phone);
        params.put("type", "1");
        params.put("uid", userInfo.uid);
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameVerificationCode, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                // After 100 ms the countdown is cleared and the link re-enabled, so the user can
                // ask again at once. The isAdded check keeps a detached fragment from building a
                // new Timer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;// 页面已销毁时不再建新的定时器
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            bindPhoneBdentificationTxt.setText(getStringId("get_identification"));
                            bindPhoneBdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
                makeToastShort(errorMsg);
            }

            @Override
            public void onSuccess(GameUserResult response, int id) {
                // On success the reset is delayed 120000 ms, matching the 120-second countdown;
                // the tick handler normally resets first, and this later run then finds a newer
                // task and leaves a countdown started since then alone.
                final MyTimerTask sent = task;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (task != sent || !isAdded()) return;// 已开始新的倒计时，或页面已销毁
                        try {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            remainingSeconds = defaultGetIdentificationTime;
                            bindPhoneBdentificationTxt.setText(getStringId("get_identification"));
                            bindPhoneBdentificationTxt.setClickable(true);
                        } catch (Exception e) {
                        }
                    }
                }, 120000);
                // Shows the server's message, if any, on success.
                makeToastShort(response.getMsg());
            }
        });
    }

    /**
     * 绑定手机
     */
    private void bindMobile() {
        // Sends the number stored when the code was requested and the code stored by onClick, plus
        // the uid.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", userInfo.phone);
        params.put("code", userInfo.identification);
        params.put("uid", userInfo.uid);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.isGameBangdingPhone, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                // Returns without touching views once the fragment has no activity.
                if (getActivity() == null) return;// 已离开绑定页
                // Hides the input form and shows the state panel with a failure icon and text.
                bindPhone.setVisibility(View.GONE);
                bindStateLayout.setVisibility(View.VISIBLE);
                bindStateIcon.setImageResource(getActivity().getResources().getIdentifier("bind_state_false", "drawable", getActivity().getPackageName()));
                bindStateTxt.setText("手机绑定失败！");
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GameUserResult response, int id) {
                if (getActivity() == null) return;// 已离开绑定页
                // Same panel swap as on failure, with the success drawable and text and no toast.
                bindPhone.setVisibility(View.GONE);
                bindStateLayout.setVisibility(View.VISIBLE);
                bindStateIcon.setImageResource(getActivity().getResources().getIdentifier("bind_state_true", "drawable", getActivity().getPackageName()));
                bindStateTxt.setText("手机绑定成功！");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the Timer thread so ticks no longer post to the handler after the fragment is
        // gone.
        timer.cancel();// 结束倒计时的定时线程
        super.onDestroy();
    }

}
