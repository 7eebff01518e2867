/*
 * Shows the current user's gift packs for this game as a list that loads ten at a time, and lets
 * the user claim a code from a row. The first page is requested when the view is built. The scroll
 * listener asks for the next page when scrolling stops with the last row in view. Responses are
 * appended to mLibaoList, which the adapter reads directly. The flags isLoading and isLastPage
 * stop overlapping or pointless requests. A successful claim copies the returned code, stores it
 * on the pack and rebinds the list.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameLibao;
import com.game.sdk.domain.GetGameLibao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.LibaoDetailDialog;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibaoFragment extends BaseFragment {

	private Context mContext;
	private int page;
	private boolean isLoading;// 有一页正在请求
	private boolean isLastPage;// 已取到不满一页的最后一页
	private ImageView ivClose;
	private List<GameLibao> mLibaoList;
	private ListView mLibaoListView;
	private LibaoAdapter mLibaoAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is resolved by name at runtime through the base class, not through a
		// generated R constant.
		final int layout_id = getLayoutId("dialog_libao_layout");
		View libaoView = inflater.inflate(layout_id, null);
		initView(libaoView);
		return libaoView;
	}
	
	/**
	 * Views are looked up with getIdentifier against the host package's resources, so these
	 * resource names must exist in whatever app bundles this code.
	 */
	private void initView(View view){
		page = 1;
		mContext = getActivity();
		mLibaoList = new ArrayList<>();
		
		int id = getActivity().getResources().getIdentifier("dialog_libao_layout", "layout", getActivity().getPackageName());
		int closeId = getActivity().getResources().getIdentifier("iv_close_liabo_dialog", "id", getActivity().getPackageName());
		ivClose = (ImageView) view.findViewById(closeId);
		int listId = getActivity().getResources().getIdentifier("libao_listiew", "id", getActivity().getPackageName());
		mLibaoListView = (ListView)view.findViewById(listId);
		
		// Closing finishes the whole host activity, not just this fragment.
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// The first page is requested before the scroll listener is attached, and isLoading is
		// already true by the time any scroll event arrives.
		getLibaoList(page);
		
		mLibaoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲
					// load the next page once the last item is visible, unless a page is on its way or the last one has come
					if(!isLoading && !isLastPage && view.getLastVisiblePosition() == view.getCount() -1){
						// The field is bumped before the request and restored by onFaild if it
						// fails.
						page++;
						getLibaoList(page);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滑
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 飞
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	
	/**
	 * isLoading is set before the request goes out, so the scroll listener cannot start a second
	 * request for the same page. The page parameter is captured by the callback, so each response
	 * knows which page it answers.
	 */
	private void getLibaoList(int page){
		isLoading = true;
		Map<String, Object> params = new HashMap<>();
		// The stored user info must be present here, since its uid is read directly.
		UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
		params.put("gameid", TTWAppService.gameid);
		params.put("uid", userInfo.uid);
		params.put("page", page);
		// This size must match the 10 used in onSuccess to detect the last page.
		params.put("page_size", "10");
		OkhttpRequestUtil.get(mContext, ServiceInterface.getGameLibaoList, params, new TCallback<ArrayList<GameLibao>>(mContext, new TypeToken<ArrayList<GameLibao>>(){}.getType()) {
	
			@Override
			public void onSuccess(ArrayList<GameLibao> response, int id) {
				isLoading = false;
				// For example, 7 items means this is the final page, so further loads stop. If the
				// final page holds exactly 10, one more request returns an empty list and then
				// stops.
				isLastPage = response.size() < 10;
				mLibaoList.addAll(response);
				// This page is the method parameter, not the field. The first page creates and
				// attaches the adapter, and later pages only notify it of the appended rows.
				if (page == 1) {
					mLibaoAdapter = new LibaoAdapter();
					mLibaoListView.setAdapter(mLibaoAdapter);
				} else {
                     if (mLibaoAdapter != null) {
                         mLibaoAdapter.notifyDataSetChanged();
                     }
				}
			}
	
			@Override
			public void onFaild(int code, String errorMsg) {
				// 这一页没取到：页码退回，下次停在底部时重取
				isLoading = false;
				// For example, a failed request for page 3 sets the field back to 2, so the next
				// time the list rests at the bottom it asks for page 3 again.
				LibaoFragment.this.page = page - 1;
				Toast.makeText(mContext, errorMsg+"", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The adapter holds no copy of the data and reads mLibaoList on each call, so it must be
	 * notified after any change to that list.
	 */
	class LibaoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mLibaoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLibaoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views carry their ViewHolder in the tag, so the getIdentifier and
			// findViewById lookups run once per row view, not on every bind.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("libao_list_item", "layout", mContext.getPackageName()), null);
				holder.icon = (ImageView)convertView.findViewById(mContext.getResources().getIdentifier("iv_libao_icon", "id",mContext.getPackageName()));
				holder.title = (TextView)convertView.findViewById(mContext.getResources().getIdentifier("tv_libao_title", "id",mContext.getPackageName()));
				holder.residue = (TextView)convertView.findViewById(mContext.getResources().getIdentifier("tv_libao_residue", "id",mContext.getPackageName()));
				holder.progressBar = (ProgressBar)convertView.findViewById(mContext.getResources().getIdentifier("libao_progressBar", "id",mContext.getPackageName()));
				holder.btnGet = (Button)convertView.findViewById(mContext.getResources().getIdentifier("btn_get_libao", "id",mContext.getPackageName()));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Glide.with(mContext).load(mLibaoList.get(position).getIcon()).into(holder.icon);
			holder.title.setText(mLibaoList.get(position).getTitle());
			holder.residue.setText("剩余 (" + mLibaoList.get(position).getResidue() +")");
			holder.progressBar.setMax(Integer.parseInt(mLibaoList.get(position).getTotal()));
			// The bar shows how many have been taken. For example, total 100 and residue 30 gives
			// progress 70 of max 100. Both fields are parsed with Integer.parseInt, so they must be
			// numeric strings.
			holder.progressBar.setProgress(Integer.parseInt(mLibaoList.get(position).getTotal()) - Integer.parseInt(mLibaoList.get(position).getResidue()));
			// An empty sequence means the pack is unclaimed. A claimed pack shows 已领. An unclaimed
			// pack with residue "0" shows 已完. Any other pack gets the green claim button. The grey
			// branches clear the listener because row views are reused, and a reused button would
			// otherwise still claim the pack it showed before.
			if("".equals(mLibaoList.get(position).getSequence())){
				if("0".equals(mLibaoList.get(position).getResidue())){
					holder.btnGet.setText("已完");
					holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
					holder.btnGet.setOnClickListener(null);
				}else{
					holder.btnGet.setText("领取");
					holder.btnGet.setBackgroundResource(mContext.getResources().getIdentifier("shape_corner_6_green_sel", "drawable",mContext.getPackageName()));
					// A fresh listener is bound on every bind, holding this button and this pack's
					// id.
					holder.btnGet.setOnClickListener(new btnListener(holder.btnGet, mLibaoList.get(position).getId()));
				}
			}else{
				holder.btnGet.setText("已领");
				holder.btnGet.setBackgroundColor(Color.parseColor("#CCCCCC"));
				holder.btnGet.setOnClickListener(null);
			}
			// A tap on the row opens a detail dialog for the pack at the captured position, using
			// the transparent theme found by name.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int style_id = mContext.getResources().getIdentifier("app_dialog_theme_transparent", "style",mContext.getPackageName());
					LibaoDetailDialog libaoDeatilDialog = new LibaoDetailDialog(mContext,style_id, mLibaoList.get(position).getId()); 
					libaoDeatilDialog.setCancelable(true);
					libaoDeatilDialog.show();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * The listener keeps the button it was bound to, so a successful claim can relabel that button
	 * at once, before the list is rebound.
	 */
	private class btnListener implements View.OnClickListener{
		
		private Button view;
		private String libaoId;
		
		public btnListener(Button view, String libaoId){
			this.view = view;
			this.libaoId = libaoId;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> params = new HashMap<>();
			UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
			params.put("gameid", TTWAppService.gameid);
			params.put("uid", userInfo.uid);
			// The claim request sends the same game and user ids as the list request, plus the
			// pack id.
			params.put("lid", libaoId);
			OkhttpRequestUtil.get(mContext, ServiceInterface.getGameLibao, params, new TCallback<GetGameLibao>(mContext, GetGameLibao.class) {
		
				@Override
				public void onSuccess(GetGameLibao response, int id) {
					// The returned value is copied to the clipboard before the button is
					// relabelled. The code is also stored on the pack's item and the list rebound,
					// so the row of this pack shows it claimed even if its button was reused.
					Util.CopyToClipboar(mContext, response.getLl_value());
					view.setText("已领");
					view.setBackgroundColor(Color.parseColor("#CCCCCC"));
					for (GameLibao libao : mLibaoList) {
						if (libao.getId().equals(libaoId)) libao.setSequence(response.getLl_value());
					}
					// Rows exist only after the first page attached the adapter, so the adapter is
					// set by the time any claim succeeds.
					mLibaoAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "兑换码复制成功！", Toast.LENGTH_SHORT).show();
				}
		
				@Override
				public void onFaild(int code, String errorMsg) {
					// On failure the button keeps its claim label and listener, so the user can
					// tap again.
					Toast.makeText(mContext, errorMsg+"", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	
	/**
	 * The holder caches the five child views of one row view between binds.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView residue;
		ProgressBar progressBar;
		Button btnGet;
	}
	
}
