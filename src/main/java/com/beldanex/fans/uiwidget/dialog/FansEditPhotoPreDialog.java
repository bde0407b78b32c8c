/*
 * Bottom sheet with three choices: take a picture, pick one from the gallery, or cancel. Both
 * capture paths are registered as activity-result launchers in initViews and end in editPhoto,
 * which dismisses the dialog. A camera result is a preview bitmap, first saved as a PNG file in
 * the app's private files directory, and the file path is passed on. A gallery result passes on
 * the picked item's URI string.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.StringUtils;

/**
 * 拍照或从相册选择图片的弹框
 */
public class FansEditPhotoPreDialog extends FansDialog {

    private Context mContext;

    private TextView cameraTv;

    private TextView albumTv;

    private TextView cancelTv;

    /**
     * Sets a no-title style before the dialog is created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StandardShareDialog);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_edit_photo_pre_layout;
    }

    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        // getDialog is valid here because initViews runs from onCreateView.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        cameraTv = contentView.findViewById(R.id.fans_edit_photo_pre_camera_tv);
        albumTv = contentView.findViewById(R.id.fans_edit_photo_pre_album_tv);
        cancelTv = contentView.findViewById(R.id.fans_edit_photo_pre_cancel_tv);
        // Registered during view creation, before STARTED, as the activity-result API requires.
        // launch is given null because the preview contract takes no input.
        ActivityResultLauncher<Void> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), new ActivityResultCallback<Bitmap>() {
            @Override
            public void onActivityResult(Bitmap result) {
                // A null bitmap means no picture came back, so nothing is saved.
                if (result == null) {
                    return;
                }
                String rootPath = mContext.getFilesDir().getAbsolutePath();
                // The file name is the current time in milliseconds. For a clock value of 1234 ms,
                // the file is 1234.png, so separate shots do not overwrite each other unless they
                // fall in the same millisecond.
                String fileName = System.currentTimeMillis() + ".png";
                String path = rootPath + "/" + fileName;
                // editPhoto runs only if the save reports success.
                boolean success = SaveAlbumUtils.save(result, path, Bitmap.CompressFormat.PNG);
                if (success) {
                    editPhoto(path);
                }
            }
        });
        cameraTv.setOnClickListener(view ->
            takePictureLauncher.launch(null)
        );
        // A second launcher handles the gallery intent. Its result carries the picked item's URI
        // in getData.
        ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        // 用户取消选择时没有返回数据
                        if (data == null || data.getData() == null) {
                            return;
                        }
                        // Passes the URI as a string, not a file path, so editPhoto can receive
                        // either form.
                        String path = data.getData().toString();
                        editPhoto(path);
                    }
                });
        albumTv.setOnClickListener(view -> {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            startActivityForResult.launch(intent);
        });
        cancelTv.setOnClickListener(view ->
            dismiss()
        );
    }

    /**
     * Dismisses first, then returns early on an empty path.
     */
    private void editPhoto(String path) {
        dismiss();
        if (StringUtils.isEmpty(path)) {
            return;
        }
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    private void openGallery() {
        pickImageFromGallery();
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
    }

}
