/*
 * Shows a bottom sheet with take-photo, choose-from-album and cancel, inflated into this
 * FrameLayout and styled from OcrUiStyle and localized strings. The two source options call the
 * PhotoSourceListener set through setPhotoSourceChooseClickListener and then hide the overlay.
 * Cancel hides it without any callback. showWithAnimation makes the overlay visible and slides the
 * container up from below.
 */
package com.veldavan.face.ocr.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.R;
import com.veldavan.face.utils.MultiLangUtils;

import uistyle.OcrUiStyle;

import contract.OcrPageContract;

import com.beldanex.kui.DensityUtils;

public class PhotoSourceChooseOverlay extends FrameLayout implements OcrPageContract.PhotoSourceChooseContract {


    public OcrPageContract.PhotoSourceChooseContract.PhotoSourceListener sourceChooseListener = null;

    public PhotoSourceChooseOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because it is clickable, the overlay consumes touches on its whole area, so taps outside
        // the sheet neither reach the views beneath nor dismiss it.
        setClickable(true);

        LayoutInflater.from(context).inflate(R.layout.dtf_layout_ocr_photo_source_choose, this);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_container);
        if (null != linearLayout) {
            Drawable drawable1 = linearLayout.getBackground();
            if (drawable1 instanceof GradientDrawable) {
                try {
                    GradientDrawable gradientDrawable1 = (GradientDrawable) drawable1;
                    // The container's GradientDrawable background is recolored and reshaped in
                    // place. If this throws, the failure is recorded and the layout's background
                    // is left as it was.
                    gradientDrawable1.setColor(OcrUiStyle.getCustomStyle().getOcrActionSheetMaskColor(context, R.color.dtf_ocr_white));
                    float dp8 = DensityUtils.dpToPx(context, 8f);
                    // Radii come as x/y pairs for top-left, top-right, bottom-right and
                    // bottom-left, so only the top corners are rounded, by 8dp, and the bottom
                    // edge stays square.
                    gradientDrawable1.setCornerRadii(new float[]{dp8, dp8, dp8, dp8, 0, 0, 0, 0});
                } catch (Throwable throwable) {
                    RecordService.getInstance().recordException(throwable);
                }
            }
        }

        TextView cancelText = (TextView) findViewById(R.id.txt_cancel);
        if (cancelText != null){
            cancelText.setText(MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_photo_source_choose_cancel,"chooseCancel"));
            cancelText.setTextColor(OcrUiStyle.getCustomStyle().getChooseCancelColor(context,R.color.dtf_ocr_choose_photo_source_cancel_txt));
            cancelText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the overlay; no listener method is called, so the listener is
                    // never told that the choice was dismissed.
                    setVisibility(GONE);
                }
            });
        }
        TextView takePhoto = (TextView) findViewById(R.id.txt_take_photo);
        if (takePhoto!= null) {
            takePhoto.setText(MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_take_photo,"chooseTakePhoto"));
            takePhoto.setTextColor(OcrUiStyle.getCustomStyle().getChooseTakePhotoColor(context,R.color.dtf_ocr_choose_photo_source_txt));
            takePhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing and the overlay stays visible. With
                    // one, the callback runs first and the overlay is hidden afterwards. The album
                    // option below works the same way.
                    if (null != sourceChooseListener) {
                        sourceChooseListener.onTakePhoto();
                        setVisibility(GONE);
                    }
                }
            });
        }


        TextView chooseFromAlbum = (TextView) findViewById(R.id.txt_choose_photo);
        if (chooseFromAlbum != null) {
            chooseFromAlbum.setText(MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_choose_photo_from_album,"chooseFromAlbum"));
            chooseFromAlbum.setTextColor(OcrUiStyle.getCustomStyle().getChooseFromAlbumColor(context,R.color.dtf_ocr_choose_photo_source_txt));
            chooseFromAlbum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != sourceChooseListener) {
                        sourceChooseListener.onChooseFromAlbum();
                        setVisibility(GONE);
                    }
                }
            });
        }
    }

    public void showWithAnimation(Activity context) {
        setVisibility(VISIBLE);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_container);
        if (null != linearLayout) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = linearLayout.getHeight();
                float distance;
                // The container has height 0 if it has not been laid out yet, such as on a first
                // show; in that case 164dp is used as the slide distance.
                if (height == 0) {
                    distance = DensityUtils.dpToPx(context, 164);
                } else {
                    distance = height;
                }
                // Offsetting before the animator starts keeps the sheet from showing at its final
                // spot for a frame. It then slides from distance to 0 over 300 ms, slowing as it
                // arrives.
                linearLayout.setTranslationY(distance);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(linearLayout,
                        "translationY", distance, 0);
                objectAnimator.setDuration(300);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            } catch (Throwable throwable) {
                RecordService.getInstance().recordException(throwable);
                // If measuring or animating throws, the error is recorded and the container is
                // forced visible so the sheet still shows up.
                linearLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier listener; the option handlers read this field at tap time.
     */
    @Override
    public void setPhotoSourceChooseClickListener(OcrPageContract.PhotoSourceChooseContract.PhotoSourceListener listener) {
        this.sourceChooseListener = listener;
    }
}
