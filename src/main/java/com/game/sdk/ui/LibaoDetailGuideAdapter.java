/*
 * Feeds the guide steps of a gift pack into a list, one row per string, numbered from 1.
 * LibaoDetailDialog builds it with the step array from the detail response. getView inflates a row
 * only when no recycled view is offered and reuses rows through a ViewHolder kept in the view tag.
 */
package com.game.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LibaoDetailGuideAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Starts as an empty array, so a null steps argument gives zero rows instead of failing on
	 * length.
	 */
	String[] guides = new String[0];
	public LibaoDetailGuideAdapter(Context context, String[] steps) {
		mContext = context;
		if(steps != null) {
			guides = steps;
		}
	}
	
	@Override
	public int getCount() {
		return guides.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are drawn by position alone, so the item and id lookups return placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null) {
			view = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("listitem_libao_detail_guide", "layout", mContext.getPackageName()), null);
			holder = new ViewHolder();
			// The holder is stored as the tag so that recycled rows skip the findViewById lookups.
			view.setTag(holder);
			holder.init(view);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		holder.update(index);
		return view;
	}
	
	class ViewHolder {
		TextView num;
		TextView title;
		void init(View view) {
				num = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_libao_guide_num", "id", mContext.getPackageName()));
				title = (TextView) view.findViewById(mContext.getResources().getIdentifier("item_libao_guide_title", "id", mContext.getPackageName()));
		}
		
		void update(int index) {
			title.setText(guides[index]);
			// Numbering is 1-based: index 0 shows "1" and index 2 shows "3".
			num.setText((index + 1) + "");
		}
	}

}
