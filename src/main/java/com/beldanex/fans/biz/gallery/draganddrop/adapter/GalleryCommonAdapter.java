/*
 * Binds gallery items into a RecyclerView in one of two modes, chosen by the type string passed to
 * setData. In "browse" mode it shows only the items, with a first-visit guide on cell 0. In any
 * other mode it numbers each cell and appends an add cell while the list holds fewer than
 * maxSelect items. Tapping an item opens its detail URL through PageRouteManager. Tapping the add
 * cell starts the selection page through the launcher from setLauncher, sending a new list of the
 * current items. Exposure and click events go to SpmManager with parameters taken from targetUid
 * and themeId, so those setters should run before binding.
 */
package com.beldanex.fans.biz.gallery.draganddrop.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.uiwidget.WaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryCommonAdapter extends RecyclerView.Adapter<GalleryCommonAdapter.ViewHolder> {
    private ActivityResultLauncher launcher;
    private Activity activity;
    private List<GalleryThemeItemModel> modelList;
    /**
     * This limit decides whether an add cell is appended, and it is also the limit sent to the
     * selection page, where zero or less is replaced by 16.
     */
    private int maxSelect = 16;
    /**
     * This is only ever compared with "browse"; any other value, including null, selects edit
     * mode.
     */
    private String galleryType;
    /**
     * When this is empty, each item cell shows the local shelf line drawable instead of loading a
     * URL.
     */
    private String shelfImgUrl;
    private String targetUid; // 装扮归属的 fansid
    private String themeId;


    public GalleryCommonAdapter(Activity activity){
        this.activity=activity;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView nftTypeIv;
        RelativeLayout guideRl;
        ImageView galleryDeleteIv;
        WaveView waveView;
        CardView cardView;
        FansImageView miniIv;
        FansImageView shelfIv;
        ImageView nftTypeBgIv;
        RelativeLayout numberRl;
        TextView myWorksTv;
        TextView indexTv;
        TextView nftNameTv;
        TextView titleTv;
        TextView authorTv;

        public ViewHolder(View v) {
            super(v);
            nftTypeIv = (ImageView) v.findViewById(R.id.gallery_common_item_type_iv);
            galleryDeleteIv = (ImageView) v.findViewById(R.id.gallery_common_guide_delete);
            guideRl = v.findViewById(R.id.gallery_common_guide_rl);
            waveView = v.findViewById(R.id.gallery_common_wave);
            nftTypeBgIv = (ImageView) v.findViewById(R.id.gallery_common_item_nfttypebg_iv);
            cardView = (CardView) v.findViewById(R.id.gallery_common_item_cv);
            miniIv = (FansImageView) v.findViewById(R.id.gallery_common_item_fiv);
            shelfIv = (FansImageView) v.findViewById(R.id.gallery_common_item_shelf_iv);
            numberRl = (RelativeLayout) v.findViewById(R.id.gallery_common_item_number_rl);
            myWorksTv = (TextView) v.findViewById(R.id.gallery_common_item_myworks_tv);
            indexTv = (TextView) v.findViewById(R.id.gallery_common_item_index_tv);
            nftNameTv = (TextView) v.findViewById(R.id.gallery_common_item_nftname_tv);
            titleTv = (TextView) v.findViewById(R.id.gallery_common_item_title);
            authorTv = (TextView) v.findViewById(R.id.gallery_common_item_author);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_common_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       // After the first setData call modelList is never null, because setData replaces a null
       // list with an empty one.
       if(holder == null || modelList ==null) {
           return;
       }
       // 适配首页，分栏关系
        if(holder.itemView != null && holder.itemView instanceof RelativeLayout){
            // Even positions centre their content and odd positions align to the top; for example,
            // position 2 gets CENTER and position 3 gets TOP.
            int gravity = (position % 2 == 0 ? Gravity.CENTER : Gravity.TOP) ;
            ((RelativeLayout) holder.itemView).setGravity(gravity);
        }
        if (StringUtils.equals(galleryType, "browse")) {
            holder.indexTv.setVisibility(View.GONE);
            // The guide appears on cell 0 only when showGalleryFirstView is false for the common
            // key and true for the detail key. Closing it records the detail key and rebinds cell
            // 0 so that this check runs again.
            if (position == 0 && !GalleryUtils.showGalleryFirstView(activity, "gallery_common_first_enter")
                    && GalleryUtils.showGalleryFirstView(activity, "gallery_detail_first_enter")
            ) {
                holder.guideRl.setVisibility(View.VISIBLE);
                holder.waveView.setDuration(5000L);
                holder.waveView.setStyle(Paint.Style.FILL);
                holder.waveView.setColor(R.color.gallery_wave);
                holder.waveView.setInterpolator(new LinearOutSlowInInterpolator());
                holder.waveView.start();
                holder.galleryDeleteIv.setOnClickListener(v -> {
                    holder.waveView.stop();
                    GalleryUtils.notifyGalleryFirstEnterSp(activity, "gallery_detail_first_enter");
                    notifyItemChanged(0);
                });
            } else {
                holder.guideRl.setVisibility(View.GONE);
            }
        } else {
            holder.indexTv.setVisibility(View.VISIBLE);
            // Numbering starts at one, so position 0 shows "1".
            holder.indexTv.setText(String.valueOf(position+1));
            holder.guideRl.setVisibility(View.GONE);
        }
        // In edit mode getItemCount adds one slot past the list while the list holds fewer than
        // maxSelect items, and that slot lands here. For example, with 5 items and maxSelect 16,
        // position 5 becomes the add cell. Browse mode never reaches this branch because its count
        // equals the list size.
        if(position>= modelList.size() && position<maxSelect){
            renderPlusView(holder);
        }else {  // 正常信息的渲染
            // A null entry ends binding here, after the index and guide setup above.
            GalleryThemeItemModel item = modelList.get(position);
            if(item == null) {
                return ;
            }
            // Shows the number row, title and author again, since renderPlusView hides them when a
            // holder is used as the add cell.
            galleryViewVisible(holder, View.VISIBLE);
            renderBackground(holder,item.nftType);
            holder.nftTypeIv.setVisibility(View.VISIBLE);
            GalleryUtils.renderNftTypeIv(holder.nftTypeIv,item.nftType);
            holder.miniIv.setImageUrl(item.miniImageUrl);
            // The map is built once per bind and shared by the exposure event and the click
            // listener below.
            Map<String,String> spmParams = new HashMap<>();
            makeSpmParams(spmParams,item);
            SpmManager.expose(holder.miniIv, "a2811.b37384.c95780.d197954", spmParams);
            holder.miniIv.setOnClickListener(v -> {
                openItemDetail(item.detailJumpUrl);
                // Tapping an item also dismisses the first-visit guide if it is still pending.
                notifyGuideView();
                SpmManager.click(holder.miniIv, "a2811.b37384.c95780.d197954", spmParams);
            });
            if(StringUtils.isEmpty(shelfImgUrl)){
                holder.shelfIv.setImageDrawable(activity.getDrawable(R.drawable.gallery_item_line));
            }else {
                holder.shelfIv.setImageUrl(shelfImgUrl);
            }
            // COLLECTION shows the number row with the NFT name, and WORKS shows the my-works
            // label instead. Any other owning type leaves both views as they were.
            if (StringUtils.equals("COLLECTION",item.itemOwningType)) {
                holder.numberRl.setVisibility(View.VISIBLE);
                holder.nftNameTv.setText(item.nftName);
                holder.myWorksTv.setVisibility(View.GONE);
            } else if(StringUtils.equals("WORKS",item.itemOwningType)) {
                holder.numberRl.setVisibility(View.GONE);
                holder.myWorksTv.setVisibility(View.VISIBLE);
            }
            // An empty title or author leaves the text already in the view unchanged.
            if (!StringUtils.isEmpty(item.title)) {
                holder.titleTv.setText(item.title);
            }
            if (!StringUtils.isEmpty(item.author)) {
                holder.authorTv.setText(item.author);
            }
        }
    }

    /**
     * Fills the tracking parameters. The version is always "1", and the type is "1" for WORKS
     * items and "2" for any other item. The current user id comes from GalleryUtils.getUid, and
     * the target uid and theme id are added only when set. An exception is printed, and the
     * entries already added stay in the map.
     */
    private void makeSpmParams(Map<String, String> spmParams, GalleryThemeItemModel item) {
        if (spmParams == null) return;
        try {
            spmParams.put("exhibition_version","1");

            if (item != null) {
                spmParams.put("exhibtion_type",StringUtils.equals("WORKS",item.itemOwningType)?
                        "1":"2");
            }
            if (this.targetUid != null) spmParams.put("u_fansid", this.targetUid);
            spmParams.put("m_fansid", GalleryUtils.getUid());
            if (this.themeId != null) spmParams.put("exhibition_id", this.themeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same dismissal as the guide's close button, but only while showGalleryFirstView
     * still returns true for the detail key.
     */
    private void notifyGuideView() {
        if(GalleryUtils.showGalleryFirstView(activity, "gallery_detail_first_enter")){
            GalleryUtils.notifyGalleryFirstEnterSp(activity, "gallery_detail_first_enter");
            notifyItemChanged(0);
        }
    }


    private void openItemDetail(String detailJumpUrl) {
        // A null or empty URL makes the tap do nothing.
        if(StringUtils.isEmpty(detailJumpUrl)) {
            return ;
        }
        startH5App(detailJumpUrl);
    }

    /**
     * 渲染背后的动画效果
     */
    private void renderBackground(ViewHolder holder, String nftType) {
        // Picks the background drawable and card geometry from nftType. AUDIO, VIDEO and DIR each
        // get their own size with 2dp corners. THREE_DIMENSIONS only hides the background and
        // keeps the card's current size and radius. Any other type, including null, is treated as
        // an image.
        holder.nftTypeBgIv.setVisibility(View.VISIBLE);
        if (StringUtils.equals(nftType, "AUDIO")) {
            holder.nftTypeBgIv.setBackground(activity.getDrawable(R.drawable.gallery_common_type_music));
            holder.cardView.setLayoutParams(makeLayoutParams(88,88,46,36,70,34));
            holder.cardView.setRadius(DensityUtils.dp2px(2.0F));
        } else if (StringUtils.equals(nftType, "VIDEO")) {
            holder.nftTypeBgIv.setBackground(activity.getDrawable(R.drawable.gallery_common_type_video));
            holder.cardView.setLayoutParams(makeLayoutParams(82, 82, 32, 36, 32, 36));
            holder.cardView.setRadius(DensityUtils.dp2px(2.0F));
        } else if (StringUtils.equals(nftType, "DIR")) {
            holder.nftTypeBgIv.setBackground(activity.getDrawable(R.drawable.gallery_common_type_package));
            holder.cardView.setLayoutParams(makeLayoutParams(88, 86, 40, 36, 55, 34));
            holder.cardView.setRadius(DensityUtils.dp2px(2.0F));
        } else if (StringUtils.equals(nftType, "THREE_DIMENSIONS")) {
            holder.nftTypeBgIv.setVisibility(View.INVISIBLE);
        }else {
            holder.nftTypeBgIv.setBackground(activity.getDrawable(R.drawable.gallery_common_type_image));
            holder.cardView.setLayoutParams(makeLayoutParams(98, 98, 32, 32, 32, 32));
            holder.cardView.setRadius(DensityUtils.dp2px(8.0F));
        }
    }

    /**
     * All arguments are in dp and converted with DensityUtils.dp2px. The card is pinned on all
     * four sides to the type background image, so the margins inset it within that image. For
     * example, the image case gives a 98 by 98 dp card with 32dp on every side.
     */
    private ConstraintLayout.LayoutParams makeLayoutParams(int width, int height,int left,int top,int right,int bottom){
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(DensityUtils.dp2px(width),DensityUtils.dp2px(height));
        layoutParams.setMargins(DensityUtils.dp2px(left),DensityUtils.dp2px(top),DensityUtils.dp2px(right),DensityUtils.dp2px(bottom));
        layoutParams.startToStart = R.id.gallery_common_item_nfttypebg_iv;
        layoutParams.topToTop = R.id.gallery_common_item_nfttypebg_iv;
        layoutParams.endToEnd = R.id.gallery_common_item_nfttypebg_iv;
        layoutParams.bottomToBottom = R.id.gallery_common_item_nfttypebg_iv;
        return  layoutParams;
    }

    /**
     * The add cell hides the number row, title and author. In browse mode it also hides the image
     * and shelf. Otherwise it turns the image into the add icon on a transparent card, and a tap
     * calls addGallery.
     */
    private void renderPlusView(ViewHolder holder) {
        galleryViewVisible(holder,View.INVISIBLE);
        if(StringUtils.equals("browse",galleryType)){
            holder.miniIv.setVisibility(View.GONE);
            holder.shelfIv.setVisibility(View.GONE);
        }else {
            holder.miniIv.setVisibility(View.VISIBLE);
            holder.nftTypeIv.setVisibility(View.GONE);
            holder.nftTypeBgIv.setVisibility(View.INVISIBLE);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity,R.color.transparent));
            holder.miniIv.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.gallery_common_item_add));
            Map<String,String> spmParams = new HashMap<>();
            spmParams.put("exhibition_version","1");
            holder.miniIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addGallery();
                    SpmManager.click(holder.miniIv,"a2811.b37282.c95588.d197575",spmParams);
                }
            });
            SpmManager.expose(holder.miniIv,"a2811.b37282.c95588.d197575",spmParams);
        }
    }


    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    @Override
    public int getItemCount() {
        // Edit-mode counts with maxSelect 16: a null list gives 1 (the add cell only), 5 items
        // give 6, and 16 or more items give the list size with no add cell.
        if(StringUtils.equals("browse", galleryType)){
            return modelList == null ?0:modelList.size();
        }
        if(modelList == null){
            return 1;
        } else if(modelList.size()>=maxSelect){
            return modelList.size();
        }else {
            return modelList.size()+1;
        }
    }

    /**
     *
     * @param galleryType  区分 预览详情页和编辑页
     */
    public void setData(String galleryType, String shelfImgUrl, List<GalleryThemeItemModel> modelList) {
        this.galleryType =galleryType;
        this.shelfImgUrl = shelfImgUrl;
        // A null argument becomes an empty list. A non-null list is stored as given rather than
        // copied, and all rows are rebound.
        this.modelList = modelList == null ?new ArrayList<>():modelList;
        notifyDataSetChanged();
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /**
     * Returns the same list object the adapter renders, so changes made through it show up on the
     * next notify.
     */
    public List<GalleryThemeItemModel> getGalleryList(){
        return this.modelList;
    }

    public void setShelfImgUrl(String shelfImgUrl) {
        this.shelfImgUrl = shelfImgUrl;
        notifyDataSetChanged();
    }

    public void setLauncher(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }


    private void startH5App(String targetUrl) {
        Uri uri = Uri.parse(targetUrl);
        if (uri == null) {
            return;
        }
        PageRouteManager.gotoPage(activity,uri);
    }

    private void addGallery() {
        // The selection page gets a new list holding the current items, so adding to or removing
        // from that list leaves modelList unchanged.
        ArrayList<GalleryThemeItemModel> itemList = new ArrayList<>();
        if (modelList != null && modelList.size() > 0) {
            itemList.addAll(modelList);
        }
        // Without a launcher the add cell does nothing, so setLauncher must be called for it to
        // work.
        if (launcher != null) {
            Bundle data = new Bundle();
            GalleryEditModel galleryEditModel = new GalleryEditModel();
            galleryEditModel.itemList = itemList;
            // A maxSelect of zero or less is sent as 16.
            data.putInt("gallery_bundle_key_max_select", maxSelect > 0 ? maxSelect : 16);
            data.putString("gallery_bundle_key_from", "GalleryCommonFragment");
            data.putSerializable("in_use_list", galleryEditModel);
            GalleryUtils.startGallerySelect(activity,launcher, data);
        }
    }


    /**
     * Toggles only the number row, title and author; the callers handle the image views.
     */
    private void galleryViewVisible(ViewHolder holder, int visibility){
        holder.numberRl.setVisibility(visibility);
        holder.titleTv.setVisibility(visibility);
        holder.authorTv.setVisibility(visibility);
    }
}
