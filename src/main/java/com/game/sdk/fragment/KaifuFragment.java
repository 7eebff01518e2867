/*
 * Shows the GameKaifu entries for the current game, each with an icon, an open time and a server
 * name, fetched once when the view is built. initView finds the views by resource name, colours
 * the tip text, wires the close icon and starts the GET. The callback either shows the empty-state
 * text or fills mKaifuList and attaches a KaifuAdapter, which draws each entry into recycled rows.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameKaifu;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaifuFragment extends BaseFragment {

    private ImageView ivClose;
    private TextView tvNoKaifu;
    private TextView tvKaifuTishi;
    private String tishi = "";
    private ListView mKaifuListView;
    /**
     * Starts empty and is only appended to by the success callback. The adapter reads entries from
     * it by position.
     */
    private List<GameKaifu> mKaifuList;
    private KaifuAdapter mKaifuAdapter;
    /**
     * Saved activity reused by the request and by the adapter's inflating and image loading.
     */
    private Context mContext;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout_id = getLayoutId("dialog_kaifu_layout");
        View kaifuView = inflater.inflate(layout_id, null);
        initView(kaifuView);
        return kaifuView;
    }


    private void initView(View view) {
        mContext = getActivity();
        mKaifuList = new ArrayList<>();
        // Tip text is loaded by resource name from the host app's strings.
        tishi = getActivity().getString(getActivity().getResources().getIdentifier("kaifu_tishi", "string", getActivity().getPackageName()));
        getActivity().getResources().getIdentifier("dialog_kaifu_layout", "layout", getActivity().getPackageName());
        ivClose = view.findViewById(getActivity().getResources().getIdentifier("iv_close_kaifu_dialog", "id", getActivity().getPackageName()));
        tvNoKaifu = view.findViewById(getActivity().getResources().getIdentifier("tv_no_kaifu_title", "id", getActivity().getPackageName()));
        tvKaifuTishi = view.findViewById(getActivity().getResources().getIdentifier("tv_kaifu_title_tishi", "id", getActivity().getPackageName()));
        mKaifuListView = view.findViewById(getActivity().getResources().getIdentifier("kaifu_listiew", "id", getActivity().getPackageName()));


        //设置开服提示颜色
        SpannableString spannableString = new SpannableString(tishi);
        // Only characters 0 to 4 of the tip take the fixed colour, and the rest keep the
        // TextView's own colour. For example, in a ten-character tip only the first five are
        // coloured.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0ED419"));
        spannableString.setSpan(foregroundColorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvKaifuTishi.setText(spannableString);


        //关闭
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the host activity rather than popping the fragment.
                getActivity().finish();
            }
        });

        // The request starts last, after every view it updates has been found.
        getKaifuList();
    }


    //拿到开服列表数据
    private void getKaifuList(){
        Map<String, Object> map = new HashMap<>();
        // The list is filtered by the SDK's global game id.
        map.put("gameid",TTWAppService.gameid);
        OkhttpRequestUtil.get(mContext, ServiceInterface.getGameKaifuList, map, new
                TCallback<ArrayList<GameKaifu>>(mContext, new TypeToken<ArrayList<GameKaifu>>(){}.getType()) {
                    @Override
                    public void onFaild(int code, String errorMsg) {
                        // A failure shows the same empty state as an empty list: the message is
                        // shown and the list and tip are hidden.
                        tvNoKaifu.setVisibility(View.VISIBLE);
                        mKaifuListView.setVisibility(View.GONE);
                        tvKaifuTishi.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ArrayList<GameKaifu> response, int id) {
                        // An empty result hides the list and tip and shows the no-data text.
                        if (response.size() == 0){
                            tvNoKaifu.setVisibility( View.VISIBLE);
                            mKaifuListView.setVisibility(View.GONE);
                            tvKaifuTishi.setVisibility(View.GONE);
                        }else {
                            tvNoKaifu.setVisibility(View.GONE);
                            mKaifuListView.setVisibility(View.VISIBLE);
                            // Appends to whatever the list already holds.
                            mKaifuList.addAll(response);
                            // A new adapter is attached after the data is in place, so the first
                            // layout pass already sees all rows.
                            mKaifuAdapter = new KaifuAdapter();
                            mKaifuListView.setAdapter(mKaifuAdapter);
                            tvKaifuTishi.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    class KaifuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows mKaifuList, which holds only entries from the latest fill.
            return mKaifuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mKaifuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder ;
            // A new row is inflated and its three views found only once, then cached in a
            // ViewHolder tag. A recycled row reuses the holder.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("kaifu_list_item", "layout", mContext.getPackageName()), null);
                holder.icon = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("iv_kaifu_icon", "id", mContext.getPackageName()));
                holder.time = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_kaifu_time", "id", mContext.getPackageName()));
                holder.server = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_kaifu_sever", "id", mContext.getPackageName()));
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Glide loads the icon asynchronously into the row's ImageView. On a recycled row, the
            // new load replaces the earlier one for that view.
            Glide.with(mContext).load(mKaifuList.get(position).getIcon()).into(holder.icon);
            // The open time is followed by a spaced bar that separates it from the server name.
            holder.time.setText(mKaifuList.get(position).getOpen_time()+"   |");
            // Appending "" hands setText a String built from the server name.
            holder.server.setText(mKaifuList.get(position).getServer_name()+"");
            return convertView;
        }
    }

    /**
     * Caches a row's three views so getView skips repeat lookups.
     */
    class ViewHolder{
        ImageView icon ;
        TextView time, server;
    }

}
