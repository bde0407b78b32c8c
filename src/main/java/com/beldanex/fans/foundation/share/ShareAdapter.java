/*
 * RecyclerView adapter that shows share channels as icon-and-label items from a list of
 * ChannelModel. Each bind sets the icon and label from resource ids and passes the icon to
 * SpmManager.click with a fixed code. It forwards taps to the registered OnItemClickListener with
 * the holder and position, and pads only the first item. What a tap does is decided by the
 * listener. The adapter also stores share content, a tracking map and a copy-link flag through its
 * setters.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.mobile.common.share.ShareContent;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.foundation.logger.SpmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {


    /**
     * Stays null until setData runs, and bind reads entries by position straight from it.
     */
    private ArrayList<ChannelModel> data;
    private Context mContext;
    private Map<String, String> spmMap;
    private boolean isCopyLink;
    private ShareContent shareContent;
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, not copied. notifyDataSetChanged rebinds every item, so later
     * changes to the list show only after another notify.
     */
    public void setData(ArrayList<ChannelModel> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_view_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int iconRes = data.get(position).imageRes;
        holder.getIv().setImageResource(iconRes);
        int channel = data.get(position).channel;
        // channel is an int, so setText(int) treats it as a string resource id for the label, not
        // as text to print.
        holder.getTv().setText(channel);

        // 埋点
        Map<String, String> params = new HashMap<>();
        SpmManager.click(holder.getIv(), "a2811.b35339.c90242", params);
        //分享图标的点击事件--回调
        holder.itemView.setOnClickListener(v -> {
            // The position is the one captured at bind time, and taps are ignored while no
            // listener is set.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder, position);
            }
        });
        // Only the first item gets extra left padding; other positions clear it on recycled holders.
        if (position == 0) {
            //设置item的左边距为20dp
            holder.itemView.setPadding(DensityUtils.dp2px(20), 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }


    @Override
    public int getItemCount() {
        // setData must have supplied a non-null list before the RecyclerView asks for the count.
        return data.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;
        private TextView tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.share_item_iv);
            tv = itemView.findViewById(R.id.share_item_tv);
        }

        public ImageView getIv() {
            return iv;
        }

        public TextView getTv() {
            return tv;
        }
    }

    public void setCopyLink(boolean isCopyLink) {
        this.isCopyLink = isCopyLink;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * 设置微信分享的默认小图标
     */
    private void setWechatDefaultIcon(ShareContent content) {
        // Reuses the content's extra map or starts a new one. The map is written back at the end,
        // so a freshly created map is attached too.
        HashMap<String, Object> extraInfo = content.getExtraInfo();
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        // Keeps a caller's icon only if it is already a byte array; a missing value or any other
        // type is replaced with the launcher icon's bytes.
        if (extraInfo.get("default_icon") == null || !(extraInfo.get("default_icon") instanceof byte[])) {
            extraInfo.put("default_icon", SaveAlbumUtils.drawable2Bytes(mContext.getDrawable(R.mipmap.ic_launcher)));
        }
        content.setExtraInfo(extraInfo);
    }

    public interface OnItemClickListener {

        void onItemClick(ViewHolder holder, int position);
    }

    public void setSpmMap(Map<String, String> spmMap) {
        this.spmMap = spmMap;
    }
}
