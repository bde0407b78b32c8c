/*
 * Builds the card-photo section of the OCR capture page. It holds a tappable card image, a
 * requirements button and top and bottom tips, all styled from OcrUiStyle in the constructor. Both
 * taps go to one PhotoActionListener, and the click handlers read that field at click time, so it
 * may be set afterwards. setCardPhoto shows a captured bitmap, or a side-specific default image
 * with side-specific tips, and then resizes the image to a fixed height-to-width ratio.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.ocr.R;
import com.veldavan.face.utils.MultiLangUtils;

import uistyle.OcrUiStyle;

import contract.OcrPageContract;

import viewutils.ViewImageUtils;

import ocrverify.OcrBaseView;

public class OCRPhotoView extends OcrBaseView implements OcrPageContract.PhotoViewContract {

    public final TextView topTips;
    public final TextView bottomTips;
    public final TextView requireButton;
    public final Drawable frontDefaultDrawable;
    public final Drawable backDefaultDrawable;

    /**
     * Null until setOnClickListener is called; taps that arrive before then are dropped, not
     * queued.
     */
    public PhotoActionListener photoActionListener ;

    public OCRPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every lookup in this constructor is null-checked, so a layout that lacks one of these
        // ids just skips that control.
        final ImageView cardImageView = (ImageView) findViewById(R.id.ocr_take_photo_img_content);
        if (null != cardImageView) {
            cardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoActionListener != null) {
                        photoActionListener.onPhotoClick();
                    }
                }
            });
        }

        requireButton = ((TextView) findViewById(R.id.ocr_take_photo_require_button));
        if (requireButton != null) {
            requireButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoActionListener != null) {
                        photoActionListener.onRequireClick();
                    }
                }
            });
            int themeColor = OcrUiStyle.getCustomStyle().getTakeRequestColor(ToygerConfig.getInstance().getContext(),R.color.dtf_ocr_theme);
            requireButton.setTextColor(themeColor);
        }

        topTips = ((TextView) findViewById(R.id.ocr_take_photo_top_tips));
        if(null != topTips){
            int infoTipsColor = OcrUiStyle.getCustomStyle().getInfoTipsColor(ToygerConfig.getInstance().getContext(),R.color.dtf_ocr_black_text);
            topTips.setTextColor(infoTipsColor);
        }
        bottomTips = ((TextView) findViewById(R.id.ocr_take_photo_bottom_tips));
        if(null != bottomTips){
            int bottomTipsColor = OcrUiStyle.getCustomStyle().getBottomTipsColor(ToygerConfig.getInstance().getContext(),R.color.dtf_ocr_gray_text);
            bottomTips.setTextColor(bottomTipsColor);
        }

        View takePhotoButton = findViewById(R.id.ocr_take_photo_take_button);
        if (null != takePhotoButton) {
            Drawable takePhotoButtonDrawable = OcrUiStyle.getTakePhotoButtonDrawable();
            ViewImageUtils.setImage(takePhotoButton, takePhotoButtonDrawable);
        }
        // These drawables are read once here and reused by every later null-photo setCardPhoto
        // call, so style changes after construction do not reach them.
        frontDefaultDrawable = OcrUiStyle.getFrontDefaultDrawable();
        backDefaultDrawable = OcrUiStyle.getBackDefaultDrawable();
    }

    /**
     * A missing tip view silently drops its text. The requirements label is re-read from the
     * localized strings on every call, not just once.
     */
    public void setTipsText(String top, String bottom) {
        if (null != topTips) {
            topTips.setText(top);
        }
        if (null != bottomTips) {
            bottomTips.setText(bottom);
        }
        if (null != requireButton) {
            requireButton.setText(MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),R.string.dtf_ocr_take_requirements,"takeRequireTxt"));
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_photo;
    }

    /**
     * Only the null-photo path rewrites the tips; showing a real photo keeps whatever tips were
     * set before.
     */
    @Override
    public void setCardPhoto(final boolean isFrontSide, Bitmap photo) {


        final View contentView = findViewById(R.id.ocr_take_photo_img_content);
        if (null != contentView) {
            // An ImageView takes the bitmap as its content; any other view type gets it wrapped in
            // a BitmapDrawable as its background.
            if (photo != null) {
                if (contentView instanceof ImageView) {
                    ((ImageView) contentView).setImageBitmap(photo);
                } else {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(ToygerConfig.getInstance().getContext().getResources(), photo);
                    contentView.setBackground(bitmapDrawable);
                }
            } else {
                if (isFrontSide) {
                    ViewImageUtils.setImageOrDefault(contentView, this.frontDefaultDrawable, R.mipmap.dtf_ocr_idcard_front_default);
                } else {
                    ViewImageUtils.setImageOrDefault(contentView, this.backDefaultDrawable, R.mipmap.dtf_ocr_idcad_back_default);
                }
            }
            // Posted so the width is read after the pending layout pass; if the width is still 0
            // when this runs, the height is set to 0.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // keep the card's height/width ratio
                    int height = (int) (contentView.getWidth() * 0.60655737F);
                    // For example, a width of 610 px gives 610 × 0.60655737 = 370 px after the int
                    // cast. The params object is changed and set back so that the view requests a
                    // new layout.
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    layoutParams.height = height;
                    contentView.setLayoutParams(layoutParams);
                }
            });

        }
        if (photo == null) {
            setTipsText(
                    MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),(isFrontSide ? R.string.dtf_ocr_top_tips_front : R.string.dtf_ocr_top_tips_back),isFrontSide ? "frontInfoTips" : "backInfoTips"),
                    MultiLangUtils.getString(ToygerConfig.getInstance().getContext(),(isFrontSide ? R.string.dtf_ocr_bottom_tips_front : R.string.dtf_ocr_bottom_tips_back),isFrontSide ? "frontInfoBottomTips" : "backInfoBottomTips"));
        }
    }
    /**
     * Stores the listener that both constructor click handlers read; a replacement takes effect on
     * the next tap.
     */
    @Override
    public void setOnClickListener(PhotoActionListener listener) {
        this.photoActionListener = listener ;
    }
}
