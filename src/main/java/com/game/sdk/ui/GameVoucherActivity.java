/*
 * Shows the vouchers the user holds for this game and charge amount, and lets them pick at most
 * one usable voucher. The pick is stored in TTWAppService.voucherMoney and voucherCode for the
 * charge flow. onCreate binds the views, and onResume reloads the list each time, so returning
 * from the voucher centre shows fresh data. The server's usable_num is written to
 * ChargeActivity.usable_num. The adapter relies on the list holding usable vouchers first and
 * unusable ones from that index on. Leaving by the back view or the back key clears a voucher
 * picked during this visit, while the confirm button keeps it.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameVouvher;
import com.game.sdk.util.Constants;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameVoucherActivity extends Activity implements View.OnClickListener {

	private ListView lvGameVoucher;
	private Button btnConfirm;
	private View tv_back;
	private Context mContext;
	private View tv_toGetVoucher;	//领券中心入口
	private View rel_game_voucher_confirm;//底部使用代金卷
	private View rel_no_voucher;//没有代金券
	/**
	 * True only after a pick on this visit. Back clears the shared voucher only then, so a voucher
	 * chosen on an earlier visit survives a plain back.
	 */
	private boolean isSelect=false;
	/**
	 * Defaults to 0 when the launching intent has no money extra. It is sent to the server, which
	 * decides which vouchers are usable for this amount.
	 */
	private int money;	//充值金额；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Layout and view ids are looked up by resource name at runtime rather than through
		// generated R constants.
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_game_voucher"));

		//初始充值金额
		money=getIntent().getIntExtra("money", 0);
		
		// find view
		tv_back = findViewById(MResource.getIdByName(getApplication(), "id", "tv_game_voucher_back"));
		tv_toGetVoucher=findViewById(MResource.getIdByName(getApplication(), "id", "iv_to_get_game_voucher"));
		rel_no_voucher=findViewById(MResource.getIdByName(getApplication(), "id", "rel_no_voucher"));
		rel_game_voucher_confirm=findViewById(MResource.getIdByName(getApplication(), "id", "rel_game_voucher_confirm"));
		lvGameVoucher = (ListView) this.findViewById(MResource.getIdByName(getApplication(), "id", "lv_game_voucher"));
		btnConfirm = (Button) this.findViewById(MResource.getIdByName(getApplication(), "id", "btn_game_voucher_confirm"));
		
		// listener
		tv_back.setOnClickListener(this);
		tv_toGetVoucher.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
	}

	/**
	 * 查询用户所持有的代金券
	 */
	private void getGameVoucherList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("game_id", TTWAppService.gameid);
		params.put("uid", UserManager.getInstance(mContext).getUserInfo().uid);
		params.put("money", money);
		// Queried by game, user and charge amount. TCallback parses the response into a
		// GameVouvher.
		OkhttpRequestUtil.get(this, ServiceInterface.getGameVoucher, params, new TCallback<GameVouvher>(mContext, GameVouvher.class) {

			@Override
			public void onSuccess(final GameVouvher response, int id) {
				//代金券数量
				ChargeActivity.usable_num=response.getUsable_num();//不可用起始列表
				// With no usable vouchers, the list and confirm bar are hidden even if unusable
				// vouchers came back.
				if (ChargeActivity.usable_num == 0) {
					lvGameVoucher.setVisibility(View.GONE);
					rel_game_voucher_confirm.setVisibility(View.GONE);
					rel_no_voucher.setVisibility(View.VISIBLE);
				} else {
					rel_no_voucher.setVisibility(View.GONE);
					// 显示代金券列表,底部使用代金券按钮
					lvGameVoucher.setVisibility(View.VISIBLE);
					rel_game_voucher_confirm.setVisibility(View.VISIBLE);
					final GameVoucherAdapter adapter = new GameVoucherAdapter(response.getList());
					lvGameVoucher.setAdapter(adapter);
					lvGameVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Taps on unusable entries do nothing.
							if (response.getList().get(position).getIs_usable() == 1) {//代金券可用
								
								//判断是否勾选
								ImageView selectedItem=(ImageView)view.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_selectedItem", "id", mContext.getPackageName()));
								
								// Select: the shared voucher is replaced and the whole list is
								// redrawn, so only the new row stays marked. For example, with row
								// 2 marked, a tap on row 0 finds its mark GONE, stores row 0's
								// voucher and moves selectedItem from 2 to 0.
								if (selectedItem.getVisibility() == View.GONE) {
									isSelect=true;
									TTWAppService.voucherMoney = response.getList().get(position).getMoney();
									TTWAppService.voucherCode = response.getList().get(position).getCode();
									adapter.setSelectedItem(position);
									adapter.notifyDataSetChanged();
									
								}else {
									selectedItem.setVisibility(View.GONE);
									adapter.setSelectedItem(-1);
									isSelect=false;
									TTWAppService.voucherMoney =0;
									TTWAppService.voucherCode="";
								}
							
							}
						}
					});

				}
			}

			// On failure the views keep whatever state they had before.
			@Override
			public void onFaild(int code, String errorMsg) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, including the return from the voucher centre, so newly claimed
		// vouchers appear.
		getGameVoucherList();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// listener
	@Override
	public void onClick(View v) {

		// Clicks are told apart by comparing the clicked view's id with each bound view's id.
		if (v.getId() == tv_back.getId()) {
			if (isSelect) {
				TTWAppService.voucherMoney = 0;
				TTWAppService.voucherCode="";
			}			
			finish();
		} else if (v.getId() == tv_toGetVoucher.getId()) {
			// Opens the voucher centre page; the list reloads in onResume on return.
			Util.toGetVoucherWebActivity(mContext, "领券中心", Util.spliceUrl(mContext, Constants.URL_GAME_VOUCHER));
		} else if (v.getId() == btnConfirm.getId()) {
			// Confirm only closes the screen; the selection already sits in TTWAppService from the
			// item click.
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键：取消已选代金券并关闭
			if (isSelect) {
				TTWAppService.voucherMoney = 0;
				TTWAppService.voucherCode="";
			}
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Holds one row's views; getView creates a fresh holder on every call.
	 */
	class ViewHolder {

		TextView type;
		TextView title;
		TextView deadline;
		TextView price;
		TextView price_flag;
		ImageView ivSelectedItem;
		ImageView ivHangtag;
		RelativeLayout relHangtag;
		TextView hangtag;
		TextView hangtag_detail;
	}

	class GameVoucherAdapter extends BaseAdapter {
		private List<GameVouvher.Vouvher> myVouvherList = new ArrayList<GameVouvher.Vouvher>();
		
		/**
		 * Index of the row marked by a tap; -1 means none.
		 */
		private int selectedItem=-1;
		
		public GameVoucherAdapter(List<GameVouvher.Vouvher> vouvherList) {
			this.myVouvherList = vouvherList;
		}

		@Override
		public int getCount() {
			return myVouvherList.size();
		}
		
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		@Override
		public Object getItem(int position) {
			return myVouvherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no state from a
			// recycled row carries over.
			ViewHolder holder = new ViewHolder();
			View itemView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("item_game_voucher", "layout", mContext.getPackageName()), null);
			holder.type = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_type", "id", mContext.getPackageName()));
			holder.title = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_title", "id", mContext.getPackageName()));
			holder.deadline = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_deadline", "id", mContext.getPackageName()));
			holder.price = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_price", "id", mContext.getPackageName()));
			holder.price_flag = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_price_flag", "id", mContext.getPackageName()));
			holder.ivSelectedItem = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_selectedItem", "id", mContext.getPackageName()));
			holder.ivHangtag = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("iv_game_voucher_hangtag", "id", mContext.getPackageName()));
			holder.relHangtag = (RelativeLayout) itemView.findViewById(mContext.getResources().getIdentifier("rel_game_voucher_hangtag", "id", mContext.getPackageName()));
			holder.hangtag = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_hangtag", "id", mContext.getPackageName()));
			holder.hangtag_detail = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_game_voucher_hangtag_detail", "id", mContext.getPackageName()));
			if (myVouvherList.get(position).getIs_usable() == 1) {//可用

				holder.title.setTextColor(Color.parseColor("#ff000000"));
				holder.deadline.setTextColor(Color.parseColor("#ff999999"));
				holder.price.setTextColor(Color.parseColor("#fffb4e44"));
				holder.price_flag.setTextColor(Color.parseColor("#fffb4e44"));
				holder.hangtag.setTextColor(Color.parseColor("#999999"));
				holder.hangtag_detail.setTextColor(Color.parseColor("#ff999999"));

				holder.title.setText(myVouvherList.get(position).getName());
				// A positive limit reads as a threshold. For example, limit_pay 50 renders "满50元可用
				// , 有期限至" plus the end time, while 0 or less renders "无门槛".
				if (myVouvherList.get(position).getLimit_pay() > 0) {
					holder.deadline.setText("满" + myVouvherList.get(position).getLimit_pay() + "元可用 , 有期限至" + myVouvherList.get(position).getEnd_time());
				} else {
					holder.deadline.setText("无门槛 , 有期限至" + myVouvherList.get(position).getEnd_time());
				}
				holder.price.setText("" + myVouvherList.get(position).getMoney());
				holder.hangtag_detail.setText("" + myVouvherList.get(position).getInstruc());

				// Usable vouchers come first, so row 0 carries the usable header.
				if (position == 0) {//可用第0个显示类型
					holder.type.setVisibility(View.VISIBLE);
					holder.type.setText("可用代金券");
				} else {
					holder.type.setVisibility(View.GONE);
				}
				// The mark shows either for the row tapped in this adapter or for a code equal to
				// the shared voucherCode. That keeps a voucher picked on an earlier visit checked
				// after the list reloads.
				if (position == selectedItem) {
					holder.ivSelectedItem.setVisibility(View.VISIBLE);
				}else {
					holder.ivSelectedItem.setVisibility(View.GONE);
				}
				if (TTWAppService.voucherCode.equals(myVouvherList.get(position).getCode())) {
					holder.ivSelectedItem.setVisibility(View.VISIBLE);
				}
			} else {//不可用
				holder.title.setTextColor(Color.parseColor("#999999"));
				holder.deadline.setTextColor(Color.parseColor("#CCCCCC"));
				holder.price.setTextColor(Color.parseColor("#9E9E9E"));
				holder.price_flag.setTextColor(Color.parseColor("#9E9E9E"));
				holder.hangtag.setTextColor(Color.parseColor("#CCCCCC"));
				holder.hangtag_detail.setTextColor(Color.parseColor("#CCCCCC"));
				
				// The first unusable row gets the header. For example, with usable_num 3, rows 0–2
				// are usable and the "不可用代金券" header appears on row 3.
				if (position == ChargeActivity.usable_num) {
					holder.type.setVisibility(View.VISIBLE);
					holder.type.setText("不可用代金券");
				} else {
					holder.type.setVisibility(View.GONE);
				}
				holder.title.setText(myVouvherList.get(position).getName());
				if (myVouvherList.get(position).getLimit_pay() > 0) {
					holder.deadline.setText("满" + myVouvherList.get(position).getLimit_pay() + "元可用 , 有期限至" + myVouvherList.get(position).getEnd_time());
				} else {
					holder.deadline.setText("无门槛 , 有期限至" + myVouvherList.get(position).getEnd_time());
				}
				holder.price.setText("" + myVouvherList.get(position).getMoney());
				holder.hangtag_detail.setText("" + myVouvherList.get(position).getInstruc());

			}
			// Instructions start collapsed on every render, whatever their state was before a
			// redraw.
			holder.hangtag_detail.setVisibility(View.GONE);
			final View image = holder.ivHangtag;
			final View text = holder.hangtag_detail;

			// Tapping the tag area flips the instruction text between shown and hidden and swaps
			// the arrow icon to match.
			holder.relHangtag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (text.getVisibility() == View.VISIBLE) {
						image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_up", "drawable", mContext.getPackageName()));
						text.setVisibility(View.GONE);
					} else {
						image.setBackgroundResource(mContext.getResources().getIdentifier("icon_game_voucher_donw", "drawable", mContext.getPackageName()));
						text.setVisibility(View.VISIBLE);
					}
				}
			});

			return itemView;
		}

	}
}
