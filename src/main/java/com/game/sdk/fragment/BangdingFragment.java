/*
 * Offers a choice after login: one button opens the phone-binding page in the host
 * SDKLoginActivity, the other closes that activity and skips binding. The layout and both buttons
 * are looked up by resource name.
 */
package com.game.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.ui.SDKLoginActivity;

/**
 * 绑定手机号选择Fragment. <br/>
 */
public class BangdingFragment extends BaseFragment {
    private Button liJiBangDingBtn; // 立即绑定按钮
    private Button shaoHouBangDingBtn; // 稍后绑定按钮

    public static final BangdingFragment newInstance(){
        BangdingFragment f = new BangdingFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout_id = getLayoutId("bangding_view_layout"); // 获取资源文件布局ID
        View bindingView = inflater.inflate(layout_id, null);
        initView(bindingView);
        return bindingView;
    }

    /**
     * 初始化视图以及视图控件响应
     *
     * @param bindingView
     */
    private void initView(View bindingView) {
        // Both buttons are dereferenced below, so bangding_view_layout must contain both ids.
        liJiBangDingBtn = (Button) bindingView.findViewById(getViewId("liJiBangDingBtn"));
        shaoHouBangDingBtn = (Button) bindingView.findViewById(getViewId("shaoHouBangDingBtn"));

        // Casts the host activity, so this fragment only works inside SDKLoginActivity.
        liJiBangDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SDKLoginActivity) getActivity()).goBangdingPhone();
            }
        });

        shaoHouBangDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity without binding, which ends the login flow.
                getActivity().finish();
            }
        });
    }
}
