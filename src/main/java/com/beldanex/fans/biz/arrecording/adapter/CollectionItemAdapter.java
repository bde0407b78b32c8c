/*
 * Shows a grid of AR shooting assets followed by a single footer cell. Callers hand in the asset
 * list, then push load progress through updateProgress, which stores a map from asset to percent
 * and refreshes one cell or all of them. onBindViewHolder reads that map to choose which overlay
 * each asset cell shows. Each asset cell picks a frame and thumbnail by the model's skuType and
 * loads the image with Glide. When the grid uses GridLayoutManager the footer spans the whole row,
 * and setFooterState shows or hides its end layout.
 */
package com.beldanex.fans.biz.arrecording.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.biz.arrecording.AssetClickListener;
import com.beldanex.fans.biz.arrecording.ui.ProgressPieView;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class CollectionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final int TYPE_ITEM = 1;
  public final int TYPE_FOOTER = 2;
  /**
   * Expected to be STATE_HIDDEN or STATE_SHOWN; the footer switch has no default, so any other
   * value leaves endLayout as it was.
   */
  public int footerState = 0;
  public final int STATE_HIDDEN = 0;
  public final int STATE_SHOWN = 1;
  public AssetClickListener assetClickListener;
  public View.OnClickListener footerClickListener;
  public List<ArShootAssetModel> assetModels;
  /**
   * Progress per asset: -1 shows the error mask, 0 clears overlays, 1–99 draws the pie, and 100 or
   * more shows the positioned mask. It stays null until the first updateProgress call, and while
   * null, bound cells keep their overlays as they were.
   */
  public Map<ArShootAssetModel, Integer> progressMap;
  public Context context;

  public CollectionItemAdapter(Context context, List<ArShootAssetModel> assetModels) {
    this.context = context;
    this.assetModels = assetModels;
  }

  @Override
  public int getItemCount() {
    // The count is always one more than the asset count because the last position is the footer,
    // so an empty list still yields one footer cell.
    return assetModels.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // The last position maps to 2 (TYPE_FOOTER) and every other to 1 (TYPE_ITEM); with 3 assets,
    // positions 0–2 are items and 3 is the footer.
    if (position + 1 == getItemCount()) {
      return 2;
    } else {
      return 1;
    }
  }

  /**
   * The fallback icon shows while the image loads.
   */
  public final void loadThumbnail(ImageView imageView,String imageUrl) {
    Glide.with(context).load(imageUrl).placeholder(R.drawable.ar_recording_collection_item_fallback_icon).into(imageView);
  }

  /**
   * Rebinds every cell, not only the footer.
   */
  public void setFooterState(int state) {
    this.footerState = state;
    notifyDataSetChanged();
  }

  /**
   * The map is stored by reference, not merged, so later changes the caller makes to it appear on
   * the next bind. A null model refreshes everything, while a model not found in the list (indexOf
   * gives -1) refreshes nothing, though the new map is still kept.
   */
  public void updateProgress(ArShootAssetModel model, Map<ArShootAssetModel, Integer> progressMap) {
    this.progressMap = progressMap;
    if (model == null) {
      notifyDataSetChanged();
    } else {
      int n = assetModels.indexOf(model);
      if (n >= 0 && n < assetModels.size()) {
        notifyItemChanged(n);
      }
    }
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);

    // The span lookup is installed only if a GridLayoutManager is already set when the adapter
    // attaches; other layout managers are left untouched.
    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;

      gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // With 4 columns the footer gets span 4 and sits on its own row, while each asset cell
          // gets span 1.
          return (getItemViewType(position) == 2) ? gridManager.getSpanCount() : 1;
        }
      });
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    if (assetModels == null) {
      return;
    }

    if (viewHolder instanceof ViewHolder) {
      ViewHolder holder = (ViewHolder) viewHolder;
      // A footer position has no model, so an item holder bound there is left as is.
      if (position >= assetModels.size()) {
        return;
      }

      ArShootAssetModel model = assetModels.get(position);
      holder.bindModel(model);

      // The listener is rebuilt on every bind and captures this position's model, so a recycled
      // holder reports the asset it now shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (assetClickListener != null) {
            assetClickListener.onAssetClick(model);
          }
        }
      });

      if (position < assetModels.size() && progressMap != null) {
        ArShootAssetModel currentModel = assetModels.get(position);
        // debug message, built but not logged
        new StringBuilder().append("onBindViewHolder, current model: ").append(currentModel);
        // For example, 45 draws the pie at 45, 100 shows the positioned mask, and -1 shows the
        // error mask after clearing the others. Unboxing the map value expects a non-null Integer
        // for every key.
        if (progressMap.containsKey(currentModel)) {
          int progress = progressMap.get(currentModel);
          if (progress == -1) {
            holder.hideOverlays();
            holder.showLoadError();
          } else if (progress == 0) {
            holder.hideOverlays();
          } else if (progress < 100) {
            holder.hideOverlays();
            holder.setLoadProgress(progress);
          } else {
            holder.hideOverlays();
            holder.setPositioned(true);
          }
        } else {
          // Assets missing from the map get every overlay cleared, so a recycled holder drops the
          // state of the asset it showed before.
          holder.hideOverlays();
        }
      }
    } else if (viewHolder instanceof FootViewHolder) {
      FootViewHolder holder = (FootViewHolder) viewHolder;

      switch (footerState) {
        case STATE_HIDDEN:
          holder.endLayout.setVisibility(View.INVISIBLE);
          break;
        case STATE_SHOWN:
          holder.endLayout.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The viewType values come from getItemViewType: 1 for assets and 2 for the footer.
    if (viewType == TYPE_ITEM) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_recording_collection_item_layout, parent, false);
      return new ViewHolder(view);
    } else if (viewType == TYPE_FOOTER) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
      return new FootViewHolder(view);
    }
    return null;
  }

  public void setAssetClickListener(AssetClickListener assetClickListener) {
    this.assetClickListener = assetClickListener;
  }

  public void setFooterClickListener(View.OnClickListener listener) {
    footerClickListener = listener;
  }

  /**
   * Holds one asset cell: four typed frame and thumbnail pairs, a plain common thumbnail, and
   * three overlays (the progress pie, the positioned mask and the load-error mask).
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView commonThumbnail;
    public ImageView videoThumbnail;
    public ImageView musicThumbnail;
    public ImageView dirThumbnail;
    public ImageView imageThumbnail;
    public ImageView videoFrame;
    public ImageView musicFrame;
    public ImageView dirFrame;
    public ImageView imageFrame;
    public ProgressPieView progressView;
    public View positionedMask;
    public View loadErrorMask;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      commonThumbnail = itemView.findViewById(R.id.ar_recording_collection_common_thumbnail_iv);
      videoThumbnail = itemView.findViewById(R.id.ar_recording_collection_video_thumbnail_iv);
      musicThumbnail = itemView.findViewById(R.id.ar_recording_collection_music_thumbnail_iv);
      dirThumbnail = itemView.findViewById(R.id.ar_recording_collection_dir_thumbnail_iv);
      imageThumbnail = itemView.findViewById(R.id.ar_recording_collection_image_thumbnail_iv);

      videoFrame = itemView.findViewById(R.id.ar_recording_collection_video_frame_iv);
      musicFrame = itemView.findViewById(R.id.ar_recording_collection_music_frame_iv);
      dirFrame = itemView.findViewById(R.id.ar_recording_collection_dir_frame_iv);
      imageFrame = itemView.findViewById(R.id.ar_recording_collection_image_frame_iv);

      progressView = itemView.findViewById(R.id.ar_recording_collection_item_progress_view);
      positionedMask = itemView.findViewById(R.id.ar_recording_collection_positioned_mask_rl);
      loadErrorMask = itemView.findViewById(R.id.ar_recording_collection_load_error_mask_rl);
    }

    /**
     * Callers hide all overlays first, then turn on the one they want.
     */
    public void hideOverlays() {
      progressView.setVisibility(View.GONE);
      loadErrorMask.setVisibility(View.GONE);
      positionedMask.setVisibility(View.GONE);
    }

    public void showLoadError() {
      loadErrorMask.setVisibility(View.VISIBLE);
    }

    /**
     * Values outside 1–100 change nothing. 100 hides the pie and shows the positioned mask, and
     * 1–99 shows the pie at that value. The error mask is left as it is.
     */
    public void setLoadProgress(int progress) {
      // debug message, built but not logged
      new StringBuilder().append("setLoadProgress, progress: ").append(progress);
      if (progress > 0 && progress <= 100) {
        if (progress == 100) {
          progressView.setVisibility(View.GONE);
          setPositioned(true);
        } else {
          progressView.setVisibility(View.VISIBLE);
          progressView.setProgress(progress);
        }
      }
    }

    /**
     * Every frame and thumbnail is hidden before one pair is shown, so a recycled holder never
     * shows two types. A null skuType leaves all of them hidden and loads no image, and a null
     * model returns before hiding, which keeps the previous content.
     */
    public void bindModel(ArShootAssetModel model) {
      if (model == null) {
        return;
      }

      imageFrame.setVisibility(View.GONE);
      imageThumbnail.setVisibility(View.GONE);

      videoFrame.setVisibility(View.GONE);
      videoThumbnail.setVisibility(View.GONE);

      musicFrame.setVisibility(View.GONE);
      musicThumbnail.setVisibility(View.GONE);

      dirFrame.setVisibility(View.GONE);
      dirThumbnail.setVisibility(View.GONE);

      commonThumbnail.setVisibility(View.GONE);

      if (model.skuType == null) {
        // Do nothing here
      } else {
        switch (model.skuType) {
          case "IMAGE":
            imageFrame.setVisibility(View.VISIBLE);
            imageThumbnail.setVisibility(View.VISIBLE);
            // AI pictures fill the view and are cropped, while other images are scaled to fit
            // whole.
            if (model.isAiPicture) {
              imageThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
              imageThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            loadThumbnail(imageThumbnail,model.thumbnailUrl);
            break;

          case "VIDEO":
            videoFrame.setVisibility(View.VISIBLE);
            videoThumbnail.setVisibility(View.VISIBLE);
            loadThumbnail(videoThumbnail,model.thumbnailUrl);
            break;

          case "AUDIO":
            musicFrame.setVisibility(View.VISIBLE);
            musicThumbnail.setVisibility(View.VISIBLE);
            loadThumbnail(musicThumbnail,model.thumbnailUrl);
            break;

          case "DIR":
            dirFrame.setVisibility(View.VISIBLE);
            dirThumbnail.setVisibility(View.VISIBLE);
            loadThumbnail(dirThumbnail,model.thumbnailUrl);
            break;

          // Any skuType not listed above, matched case-sensitively, falls back to the common
          // thumbnail with no frame.
          default:
            commonThumbnail.setVisibility(View.VISIBLE);
            loadThumbnail(commonThumbnail,model.thumbnailUrl);
            break;
        }
      }
    }

    public void setPositioned(boolean positioned) {
      // debug message, built but not logged
      new StringBuilder().append("setPositioned: ").append(positioned);
      if (positioned) {
        positionedMask.setVisibility(View.VISIBLE);
      } else {
        positionedMask.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Holds the footer inflated from layout_refresh_footer; its endLayout visibility follows
   * footerState.
   */
  public class FootViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar loadingBar;
    public TextView loadingText;
    public TextView footerText;
    public LinearLayout endLayout;

    public FootViewHolder(View inflate) {
      super(inflate);
      loadingBar = inflate.findViewById(R.id.pb_loading);
      loadingText = inflate.findViewById(R.id.tv_loading);
      footerText = inflate.findViewById(R.id.footer_tv);
      endLayout = inflate.findViewById(R.id.ll_end);

      // The text comes from the adapter's context, but the color comes from the app context. The
      // span covers characters 0 to 7, so the string needs at least 7 characters or setSpan throws
      // IndexOutOfBoundsException.
      if (context != null && footerText != null) {
        String errorText = context.getString(R.string.gallery_load_page_error);
        SpannableString spannableText = new SpannableString(errorText);
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.zero_point_six_white)), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        footerText.setText(spannableText);
      }

      // The listener is attached only while the holder is built, and only if footerText is visible
      // then. A listener set later, or a visibility change made later, does not reach a footer
      // holder that already exists.
      if (footerClickListener != null) {
        if (footerText != null) {
          if (footerText.getVisibility() == View.VISIBLE) {
            footerText.setOnClickListener(footerClickListener);
          }
        }
      }
    }
  }
}
