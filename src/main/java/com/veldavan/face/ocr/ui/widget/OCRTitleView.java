/*
 * Sets up the OCR title bar: a back button whose taps go to the listener given to
 * setOnClickListener, and a close icon customised through the UI listener from
 * DTFOcrFacade.ocrListener. All customisation runs once, inside one try block. Any exception is
 * recorded through RecordService, and the steps not yet run keep the layout defaults.
 */
package com.veldavan.face.ocr.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.verify.DTFOcrFacade;
import com.veldavan.face.verify.IOcrResultCallback;

import uistyle.OcrUiStyle;

import contract.OcrPageContract;

import ocrverify.OcrBaseView;

public class OCRTitleView extends OcrBaseView implements OcrPageContract.TitleViewContract {

    public View.OnClickListener backClickListener;

    public OCRTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final FrameLayout backButton = (FrameLayout)findViewById(R.id.ocr_comm_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    // The listener receives null instead of the clicked view, so implementations
                    // must not rely on the View argument.
                    backClickListener.onClick(null);
                }
            }
        });
        try {
            IOcrResultCallback ocrListener = DTFOcrFacade.ocrListener;
            IDTUIListener uiListener = ocrListener == null ? null : ocrListener.getUiCustomListener();
            if (null != uiListener){
                //左侧
            if(!uiListener.onIsPageScanCloseImageLeft()){
                // When the UI listener says the close image is not on the left, the button's
                // FrameLayout gravity is switched to RIGHT.
                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) backButton.getLayoutParams();
                fl.gravity = Gravity.RIGHT;
                backButton.setLayoutParams(fl);
            }
            // 用户自定义返回icon
            View backIcon = findViewById(R.id.ocr_comm_back_icon);

            int backIconId = uiListener.onPageScanCloseImage();
            if (null != backIcon){
                // Only positive ids are applied; 0 or below keeps the layout's icon. An ImageView
                // takes the id as its image, and any other view takes it as its background.
                if (backIconId > 0){
                    if (backIcon instanceof ImageView){
                        ((ImageView)backIcon).setImageResource(backIconId);
                    }else{
                        backIcon.setBackgroundResource(backIconId);
                    }
                }
                // 覆盖UI style
                Bitmap iconBitmap = OcrUiStyle.getCloseImageBitmap();
                // Runs after the resource id is applied, so on an ImageView the bitmap wins when
                // both are present.
                if (null != iconBitmap && backIcon instanceof ImageView){
                    ((ImageView) backIcon).setImageBitmap(iconBitmap);
                }
            }
        }
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(4, "ocrTitleInitEx",
                    "errMsg", Log.getStackTraceString(e));
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dtf_ocr_section_layout_action_bar;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }
}
