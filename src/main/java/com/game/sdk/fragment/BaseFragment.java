/*
 * Base class for the SDK fragments. It provides toast helpers that may be called from any thread,
 * lookups that turn resource names into ids in the host activity's package, and a POST sending the
 * game id and user name to the postMemberA endpoint. Every helper goes through getActivity(), so
 * it needs the fragment to be attached.
 */
package com.game.sdk.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {

    /**
     * toast为资源id时 显示时间长的
     *
     * @param resId
     */
    protected void makeToastLong(final int resId) {
        // runOnUiThread lets callers such as network callbacks show a toast from a background
        // thread. If the fragment is detached, getActivity() is null and the exception is
        // swallowed, so the toast is dropped.
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG)
                            .show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * toast为资源id时 显示时间短的
     *
     * @param resId
     */
    protected void makeToastShort(final int resId) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * toast为text时 显示时间长的
     *
     * @param content
     */
    protected void makeToastLong(final String content) {

        // Null or empty text shows nothing, so a server message can be passed in unchecked.
        if (!TextUtils.isEmpty(content)) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * toast为text时 显示时间短的
     *
     * @param content
     */
    protected void makeToastShort(final String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), content,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Only this variant prints the swallowed exception.
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理资源id
     *
     * @param idName
     * @return
     */
    public int getViewId(String idName) {

        // getIdentifier resolves the name at run time and returns 0 when no resource of that type
        // exists. Callers get no other signal that the name is missing.
        return getActivity().getResources().getIdentifier(idName, "id",
                getActivity().getPackageName());

    }

    /**
     * 处理资源layout布局
     *
     * @param layoutName
     * @return
     */
    public int getLayoutId(String layoutName) {

        return getActivity().getResources().getIdentifier(layoutName, "layout",
                getActivity().getPackageName());

    }

    /**
     * 获取string中的id值。如：int id=getStringId("login_error");
     *
     * @param stringName
     * @return
     */
    public int getStringId(String stringName) {
        // Used for texts such as the countdown label's original text.
        return getActivity().getResources().getIdentifier(stringName, "string",
                getActivity().getPackageName());
    }

    public int getColorId(String colorName) {
        return getActivity().getResources().getIdentifier(colorName, "color",
                getActivity().getPackageName());
    }

    public int getDrawableId(String drawableName) {
        return getActivity().getResources().getIdentifier(drawableName,
                "drawable", getActivity().getPackageName());
    }
    //同意用户协议
    public void AgreePrivacy() {
        // The user name comes from the account stored in UserManager.
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.gameid);
        params.put("username", UserManager.getInstance(getActivity()).getUserInfo().username);
        OkhttpRequestUtil.post(getActivity(),ServiceInterface.postMemberA, params, new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                // A failure only shows the error text. Success does nothing.
                makeToastShort(errorMsg);

            }

            @Override
            public void onSuccess(GameUserResult response, int id) {

            }
        });

    }

}
