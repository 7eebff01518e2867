/*
 * Shows the details of one gift pack in a modal dialog and lets the user claim it or copy its
 * code. Construction runs init, which inflates the layout by resource name, binds the views and at
 * once requests the pack detail for the current game, user and pack id. The detail response
 * decides what the button does: claim, sold out, or copy. A claim goes through getLibao, which
 * copies the returned code and then calls getLibaoList again so the dialog redraws from fresh
 * server data.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameLibaoDetail;
import com.game.sdk.domain.GetGameLibao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.NoScrollListView;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the pack id used by both requests; the views are bound once in init and are only filled in
 * by the response callbacks.
 */
public class LibaoDetailDialog extends Dialog {
	private Context mContext;
	private String libaoId;
	private ImageView ivClose;
	
	private ImageView ivIcon;
	private TextView tvTitle;
	private TextView tvSequence;
	private Button btnGetLibao;
	private TextView tvResidue;
	private ProgressBar residueBar;
	private TextView tvTime;
	private TextView tvContent;
	private NoScrollListView mGuideList;
	
	public LibaoDetailDialog(Context context, int theme, String id) {
		super(context, theme);
		mContext = context;
		libaoId = id;
		init(context);
	}

	private void init(Context context) {
		// Layout and view ids are looked up by name at runtime, so the named resources must exist
		// in the host package; getIdentifier returns 0 for a name it cannot find.
		int layout_id = context.getResources().getIdentifier("dialog_libao_detail_layout", "layout", context.getPackageName());
		setContentView(layout_id);
		// Outside taps and the back key are both disabled, so the close icon is the only way to
		// leave the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		ivClose = (ImageView)findViewById(getContext().getResources().getIdentifier("iv_close_liabo_dialog", 
		        "id", getContext().getPackageName()));
		ivIcon = (ImageView)findViewById(getContext().getResources().getIdentifier("libao_detail_game_icon", 
		        "id", getContext().getPackageName()));
		tvTitle = (TextView)findViewById(getContext().getResources().getIdentifier("libao_detail_game_title", 
		        "id", getContext().getPackageName()));
		tvSequence = (TextView)findViewById(getContext().getResources().getIdentifier("tv_libao_detail_sequence", 
		        "id", getContext().getPackageName()));
		btnGetLibao = (Button)findViewById(getContext().getResources().getIdentifier("btn_libao_detail_get", 
		        "id", getContext().getPackageName()));
		tvResidue = (TextView)findViewById(getContext().getResources().getIdentifier("libao_detail_residue", 
		        "id", getContext().getPackageName()));
		tvTime = (TextView)findViewById(getContext().getResources().getIdentifier("libao_detail_duration", 
		        "id", getContext().getPackageName()));
		tvContent = (TextView)findViewById(getContext().getResources().getIdentifier("libao_detail_intro", 
		        "id", getContext().getPackageName()));
		residueBar = (ProgressBar)findViewById(getContext().getResources().getIdentifier("libao_detail_game_progress", 
		        "id", getContext().getPackageName()));
		mGuideList = (NoScrollListView)findViewById(getContext().getResources().getIdentifier("libao_detail_guide", 
		        "id", getContext().getPackageName()));
		mGuideList.setFocusable(false);
		
		ivClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The detail request is sent from the constructor, so each new dialog starts its own fetch
		// before it is shown.
		getLibaoList();
	}
	
	/**
	 * 礼包详情
	 */
	private void getLibaoList() {
		// gameid, uid and lid identify the pack for this user; getLibao sends the same three keys.
		Map<String, Object> params = new HashMap<String, Object>();
		UserInfo info = UserManager.getInstance(mContext).getUserInfo();
		params.put("gameid", TTWAppService.gameid);
		params.put("uid", info.uid);
		params.put("lid", libaoId);
		OkhttpRequestUtil.get(mContext, ServiceInterface.getGameLibaoDetail, params, new TCallback<GameLibaoDetail>(mContext, GameLibaoDetail.class) {

            // A failed detail load is ignored, which leaves the views as the layout defines them.
            @Override
            public void onFaild(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(GameLibaoDetail t, int id) {
            	// Glide loads the icon asynchronously into ivIcon.
            	Glide.with(mContext).load(t.getIcon()).into(ivIcon);
            	tvTitle.setText(t.getTitle());
            	// An empty sequence means this user holds no code yet, and the residue then
            	// chooses between sold out and claim.
            	if("".equals(t.getSequence())) {
            		// Residue is compared as text, so only the exact string "0" counts as sold
            		// out.
            		if("0".equals(t.getResidue())) {//剩余0，已完
            			tvSequence.setText("该礼包已被领取完");
            			btnGetLibao.setText("已完");
            			// The sold-out button gets a grey background, and this branch sets no
            			// click listener on it.
            			btnGetLibao.setBackgroundColor(Color.parseColor("#CCCCCC"));
            		} else {
            			btnGetLibao.setText("领取");
            			btnGetLibao.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_6_green_sel", "drawable", 
	    		                    mContext.getPackageName()));
	    		        // Claiming calls getLibao, whose success handler reloads this same detail
	    		        // view.
	    		        btnGetLibao.setOnClickListener(new View.OnClickListener() {
	    		        	@Override
	    		        	public void onClick(View v) {
	    		        		//领取礼包
	    		        		getLibao();
	    		        	}
	    		        });
            			tvSequence.setText("暂未领取");
            		}
            	} else {
            		// A non-empty sequence is the user's own code, so the button becomes a copy
            		// action for that code.
            		tvSequence.setText(t.getSequence());
            		btnGetLibao.setText("复制");
            		btnGetLibao.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							Util.CopyToClipboar(mContext, t.getSequence());
							Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
						}
					});
            	}
            	// Both counts arrive as strings; Integer.parseInt throws on non-numeric text.
            	// Example: total 100, residue 30 gives progress 70 of 100.
            	if(t.getTotal() != null && t.getResidue() != null) {
            		residueBar.setMax(Integer.parseInt(t.getTotal()));
            		residueBar.setProgress(Integer.parseInt(t.getTotal()) - Integer.parseInt(t.getResidue()));
            		tvResidue.setText("剩余 ("+t.getResidue() + ")");
            	}
            	tvTime.setText(t.getDuration());
	            tvContent.setText(t.getContent());
	            
	            // Arrays.toString gives "[a, b]" and the brackets are cut off here, so guide is empty
	            // when the steps hold no text; a null guide array shows no steps either.
	            String str = Arrays.toString(t.getGuide());
	            // Arrays.toString(null) yields "null", which is cut down to "ul", so the null test
	            // on the next line is what catches a missing array; for {"a","b"} guide becomes
	            // "a, b".
	            String guide = str.substring(1, str.length()-1);
	            if(t.getGuide() != null && !"".equals(guide)){
	            	// The steps are shown as the server sent them, one row each.
	            	mGuideList.setAdapter(new LibaoDetailGuideAdapter(mContext, t.getGuide()));
	            }
            }
        });
	}
	
	/**
	 * 领取礼包
	 */
	private void getLibao() {
		Map<String, Object> params = new HashMap<String, Object>();
		UserInfo info = UserManager.getInstance(mContext).getUserInfo();
		params.put("gameid", TTWAppService.gameid);
		params.put("uid", info.uid);
		params.put("lid", libaoId);

		OkhttpRequestUtil.get(mContext, ServiceInterface.getGameLibao, params, new TCallback<GetGameLibao>(mContext, GetGameLibao.class) {

            @Override
            public void onFaild(int errorCode, String msg) {
            	// Appending "" turns a null message into the text "null" before it reaches the
            	// toast.
            	Toast.makeText(mContext, msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(GetGameLibao t, int id) {
            	// The claimed code is copied at once, before the refresh shows it in the dialog.
            	Util.CopyToClipboar(mContext, t.getLl_value());
            	Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
            	
            	// Reloading the detail redraws the button, code and residue from the server's new
            	// state.
            	getLibaoList();
            }
        });
	}
}
