/*
 * Shows the list of payment channels in a RecyclerView and tracks which row is highlighted. Each
 * bind copies the channel's key, parent key, client flag and callback URL into its view holder, so
 * the holder returned by getCurrentViewHolder carries the selected channel's data. The first
 * highlight goes to the row whose name equals the name saved under Constants.PAY_MODEL in
 * SharedPreferences. Later taps move it through the single currentViewHolder field and report the
 * position to OnItemClickLitener. Layouts, ids and drawables are looked up by name at runtime, so
 * those names must exist in the host package.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Constants;

import java.util.ArrayList;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayViewHolder> {
	private Context mContext;
	private ArrayList<GamePayResult.PayConfig> mDataset;
	/**
	 * The holder currently drawn as selected, or null. Binding and tapping both update it, so a
	 * tap can clear the old check mark before setting the new one.
	 */
	private PayViewHolder currentViewHolder = null;
	/**
	 * Read only in onBindViewHolder, for the saved channel name.
	 */
	private SharedPreferences sp = null;
	private OnItemClickLitener mOnItemClickLitener;

	/**
	 * 使用一个数据集合来初始化适配器
	 *
	 */
	public PayAdapter(Context context, ArrayList<GamePayResult.PayConfig> channels) {
		this.mContext = context;
		this.mDataset = channels;
		sp = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
	}

	// 创建ViewHolder
	@Override
	public PayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// getIdentifier returns 0 when a name is missing, so pay_item_layout must exist in the app
		// package for inflation to work.
		View view = View.inflate(viewGroup.getContext(), mContext.getResources().getIdentifier("pay_item_layout", "layout", mContext.getPackageName()), null);
		return new PayViewHolder(view);
	}

	// 绑定ViewHolder
	@Override
	public void onBindViewHolder(PayViewHolder viewHolder, final int position) {
		viewHolder.parent_key=mDataset.get(position).getParent_key();
		viewHolder.key=mDataset.get(position).getKey();
		viewHolder.clent_flag=mDataset.get(position).getClent_flag();
		viewHolder.textView.setText(mDataset.get(position).getName());
		// The hint appears only for a channel whose name contains 奇币, and only when ttbRecord is
		// non-null and non-empty. "".equals(null) is false, so a null record still reaches the
		// null check.
		if(!"".equals(TTWAppService.ttbRecord) && TTWAppService.ttbRecord != null &&(mDataset.get(position).getName()).contains("奇币")){
			viewHolder.tvQibiPayHint.setVisibility(View.VISIBLE);
			viewHolder.tvQibiPayHint.setText(TTWAppService.ttbRecord);
		} else {
			viewHolder.tvQibiPayHint.setVisibility(View.GONE);
		}
		Glide.with(mContext).load(mDataset.get(position).getIcon()).into(viewHolder.imageView);
		// Copied so the selected holder can pass this channel's callback URL to whoever reads it.
		viewHolder.callbackurl=mDataset.get(position).getCallbackurl();

		// The row matching the saved channel name is checked and becomes currentViewHolder. If
		// several bound rows match, the last one bound wins; all other rows get the plain
		// background.
		if (sp.getString(Constants.PAY_MODEL, "").equals(mDataset.get(position).getName())) {
			viewHolder.checkIV.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_line_bg", "drawable", mContext.getPackageName()));
			currentViewHolder = viewHolder;
		} else {
			viewHolder.checkIV.setVisibility(View.GONE);
			viewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
		}
	}

	// 返回Item数量
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public class PayViewHolder extends RecyclerView.ViewHolder {
		public TextView textView, tvQibiPayHint;
		public ImageView imageView;
		public ImageView checkIV;
		public RelativeLayout itemLayout;
		/**
		 * Filled from the channel in onBindViewHolder; each stays an empty string until the holder
		 * is first bound.
		 */
		public String parent_key="";
		public String key ="";
		public String clent_flag ="";
		public String callbackurl = "";

		public PayViewHolder(View itemView) {
			super(itemView);

			textView = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("payItemTxt", "id", mContext.getPackageName()));
			tvQibiPayHint = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_qibi_pay_hint", "id", mContext.getPackageName()));
			checkIV = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("payItemCB", "id", mContext.getPackageName()));
			imageView = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("payItemIcon", "id", mContext.getPackageName()));
			itemLayout = (RelativeLayout) itemView.findViewById(mContext.getResources().getIdentifier("payItemLayout", "id", mContext.getPackageName()));

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The previous highlight is cleared first, even when no listener is
					// registered.
					if (null != currentViewHolder && currentViewHolder.checkIV.getVisibility() == View.VISIBLE) {
						currentViewHolder.checkIV.setVisibility(View.GONE);
						currentViewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
					}
					// Only with a listener registered does the tapped row become the new
					// selection. Without one, a tap just clears the old highlight and leaves no
					// row selected.
					if(null != mOnItemClickLitener){
						// getPosition gives this holder's position at tap time, which indexes the
						// channel list passed to the constructor.
						mOnItemClickLitener.onItemClick(itemView, getPosition());
						currentViewHolder = PayViewHolder.this;
						currentViewHolder.checkIV.setVisibility(View.VISIBLE);
						currentViewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_line_bg", "drawable", mContext.getPackageName()));
					}
				}
			});

		}
	}

	public PayViewHolder getCurrentViewHolder() {
		return currentViewHolder;
	}

	/**
	 * Replaces or clears the tracked selection without changing any row's check mark or
	 * background.
	 */
	public void setCurrentViewHolder(PayViewHolder currentViewHolder) {
		this.currentViewHolder = currentViewHolder;
	}
	
	public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    
    /**
     * Passing null leaves taps able only to clear the current highlight.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
