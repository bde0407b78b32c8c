/*
 * Lets the user take a photo with the camera, pick one from the album, or bring in an already
 * chosen picture, then shows it in a cropping view and returns the cropped image. initView reads
 * the "sourceType" extra and picks the path. The camera and album paths each register a result
 * launcher, check a permission, then launch, and onPermissionResult resumes the same launch after
 * a runtime request. showUri loads the bitmap and straightens camera shots by their EXIF
 * orientation, and the done button saves the crop to cache. Outcomes go through makeResult, which
 * sets the activity result, broadcasts the same extras locally and finishes the activity.
 */
package com.beldanex.fans.biz.photo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.permission.FansPermissionCallback;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.photo.avatar.view.ImageCropperView;
import com.beldanex.fans.biz.photo.contract.PhotoEditContract;
import com.beldanex.fans.biz.photo.presenter.PhotoEditPresenter;
import com.beldanex.fans.util.FansPermissionUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 简单封装的编辑图片页面
 */
public class FansPhotoEditFragment extends BaseMvpFragment<PhotoEditContract.View, PhotoEditContract.Presenter> implements PhotoEditContract.View, View.OnClickListener {

    public static final String TAG = "FansAvatorCutFragment";

    /**
     * Chooses the camera, album or crop path in initView; any other value, including null, ends
     * the page with error 2.
     */
    private String sourceType;           //相机    (camera)  || 相册    (album)
    private ImageCropperView imageCropperView;
    private ImageView rotateIv;
    private TextView cancelTv;
    private TextView doneTv;

    //connect to the camera
    private ActivityResultLauncher<Uri> cameraLauncher;
    /**
     * Content URI of the temp file the camera writes into; lanuchCamera refuses to launch while it
     * is still null.
     */
    private Uri cameraUri;

    //connect to the album
    private ActivityResultLauncher<Intent> albumLauncher;

    /**
     * Time in milliseconds of the last accepted done tap; it starts at 0, so the first tap always
     * passes the 2-second check.
     */
    private long lastClickTime;


    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView();
    }


    protected void initView() {
        imageCropperView = mContentView.findViewById(R.id.photo_avator_cut_pv);
        rotateIv = mContentView.findViewById(R.id.photo_avator_cut_rotate_iv);
        cancelTv = mContentView.findViewById(R.id.photo_avator_cut_cancel);
        doneTv = mContentView.findViewById(R.id.photo_avator_cut_done);

        cancelTv.setOnClickListener(this);
        doneTv.setOnClickListener(this);

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        sourceType = bundle.getString("sourceType");

        if (StringUtils.equals(PhotoConstants.CAMERA, sourceType)) {
            initCamera();
        } else if (StringUtils.equals(PhotoConstants.ALBUM, sourceType)) {
            initAlbum();
        } else if (StringUtils.equals("crop", sourceType)) {
            // A picture already picked (the selectImageNew JS call) comes only to be cropped.
            showUri(bundle.getParcelable("editPhotoUrl"), "");
        } else {
            // An unknown or missing source type finishes the page at once with error 2 before
            // anything is shown.
            makeResult(2, "参数无效", "");
        }
    }

    private void initCamera() {
        try {
            File imageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // createTempFile adds a unique suffix after the timestamp prefix, so two captures in
            // the same second still get separate files in the app's own pictures folder.
            File localFile = File.createTempFile(imageFileName, ".jpg", imageDir);
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws and the catch below reports error 3.
            String authority = getActivity().getApplicationContext().getPackageName() + ".fileprovider";
            cameraUri = FileProvider.getUriForFile(getActivity(), authority, localFile);
            // On success the file path is passed along so showUri can read the EXIF orientation
            // from the real file; a false result, such as backing out of the camera, gives error
            // 6.
            cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), isSuccess -> {
                if (isSuccess) {
                    showUri(cameraUri, localFile.getAbsolutePath());
                } else {
                    makeResult(6, "用户取消","");
                }
            });

            /*
             * 检查相机权限
             */
            FansPermissionUtil.checkPermission(mActivityPermissionLauncher, getActivity(),
                    android.Manifest.permission.CAMERA, 275,
                    new FansPermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            // onPermissionResult also launches the camera when a CAMERA request
                            // comes back granted.
                            lanuchCamera();
                        }

                        @Override
                        public void permissionDeniedForever() {
                            // This text is built from the camera permission string.
                            String format = getActivity().getString(R.string.user_no_camera_permission);
                            String reason = String.format(format, getActivity().getString(R.string.app_name));
                            // Only a dialog pointing to the app settings is shown here; no result
                            // is set, so the page stays open.
                            FansPermissionUtil.showToAppSettingDialog(getActivity(), getActivity().getString(R.string.permission_notice), reason);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while creating the file, its URI or the launcher all end with error 3.
            makeResult(3, "发生未知错误", "");
        }
    }

    private void initAlbum() {
        albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The result, its data intent or the picked URI can each be missing when the user
            // leaves the picker, and all three cases count as a cancel (6).
            if (result != null && result.getData() != null && result.getData().getData() != null) {
                showUri(result.getData().getData(), "");
            } else {
                makeResult(6, "用户取消","");
            }
        });

        /*
         * 检查存储权限
         */
        FansPermissionUtil.checkPermission(mActivityPermissionLauncher, getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 277,
                new FansPermissionCallback() {

                    @Override
                    public void permissionGranted() {
                        lanuchAlbum();
                    }

                    @Override
                    public void permissionDeniedForever() {
                        // A permanent storage denial gives code 13 with an empty message, while
                        // onPermissionResult sends the same code with the permission text.
                        makeResult(13, "","");
                    }
                });

    }

    private void lanuchCamera() {
        // Guards against launching when initCamera failed part way, for example when
        // createTempFile threw and cameraUri stayed null.
        if (cameraLauncher == null || cameraUri == null) {
            makeResult(3, "发生未知错误", "");
        } else {
            cameraLauncher.launch(cameraUri);
        }
    }

    private void lanuchAlbum() {

        if (albumLauncher == null) {
            makeResult(3, "发生未知错误", "");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            albumLauncher.launch(intent);
        }
    }

    //展示图片
    private void showUri(Uri uri, String fileName) {
        try {
            if (uri == null || imageCropperView == null) {
                makeResult(3, "发生未知错误", "");
            } else {
                // Decodes the full image through the content resolver; any decode failure lands in
                // the catch and gives error 3.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                // Only camera captures pass a file path, so album and crop pictures skip the
                // rotation check.
                if (!StringUtils.isEmpty(fileName)) {
                    //针对相机拍照的图片需要检测是否有旋转，有的话就矫正过来
                    if (getPictureDegree(fileName) != 0) {
                        int pictureDegree = getPictureDegree(fileName);
                        // For example, EXIF ROTATE_90 gives 90, and the bitmap is turned 90
                        // degrees clockwise so a sideways capture shows upright.
                        bitmap = rotateBitmapByDegree(bitmap, pictureDegree);
                    }

                }
                imageCropperView.setBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            makeResult(3, "发生未知错误", "");
        }
    }

    /**
     * The error codes used in this class are 0 for OK, 2 for a bad parameter, 3 for an unknown
     * failure, 6 for a cancel, and 12 or 13 for a refused permission. intentUri is added only when
     * it is non-empty, so a missing key means no image.
     */
    private void makeResult(int error, String errorMessage, String intentUri) {
        Intent intent = new Intent();
        intent.putExtra("error", error);
        intent.putExtra("errorMessage", errorMessage);
        if (!StringUtils.isEmpty(intentUri)) {
            intent.putExtra("intentUri", intentUri);
        }
        // The result code is always 1010, so callers must tell success from failure by the "error"
        // extra.
        getActivity().setResult(1010, intent);
        // Callers that started the page without waiting for a result hear it as a broadcast.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FansPhotoEditMakeResult").putExtras(intent));
        getActivity().finish();
    }


    @Override
    public void onPermissionResult(Map<String, Boolean> perms) {
        // Null or empty results are ignored and leave the page open.
        if (perms == null || perms.size() <= 0) {
            return;
        }
        // CAMERA is checked first, so a map holding both keys acts only on the camera.
        if (perms.containsKey(Manifest.permission.CAMERA)) {
            if (perms.get(Manifest.permission.CAMERA)) {
                lanuchCamera();
            } else {
                makeResult(12, getString(R.string.user_no_camera_permission),"");
            }
        } else if (perms.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                lanuchAlbum();
            } else {
                makeResult(13, getString(R.string.user_no_album_permission),"");
            }
        }
    }


    @Override
    public PhotoEditContract.Presenter onCreatePresenter() {
        return new PhotoEditPresenter();
    }

    @Override
    public PhotoEditContract.View getBaseView() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.photo_avator_cut_layout;
    }


    @Override
    public void onClick(View v) {
        if (v.equals(cancelTv)) {
            // Cancel reports error 6 without reading the cropped image.
            makeResult(6, "用户取消","");
        } else if (v.equals(doneTv)) {
            //防止连续多次点击
            long now = System.currentTimeMillis();
            // For example, a tap at 1000 ms is accepted, and a tap at 2500 ms gives an interval of
            // 1500, so it is ignored and lastClickTime stays at 1000.
            long interval = now - lastClickTime;
            if (interval <= 2000) {//大于2秒 才能点击
                return;
            }
            lastClickTime = now;

            try {
                Bitmap bitmap = imageCropperView.getCroppedImage();
                File file = SaveAlbumUtils.save2Cache(getActivity(), bitmap, "", Bitmap.CompressFormat.PNG, 100, false);
                if (file == null) {
                    makeResult(3, "发生未知错误", "");
                } else {
                    makeResult(0, "OK", Uri.fromFile(file).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                makeResult(3, "发生未知错误", "");
            }

        }

    }


    /**
     * 获取图片旋转角度
     */
    private int getPictureDegree(String file) {
        // Stays 0 when the tag is missing, for flip orientations and for other values, or when the
        // file can't be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     */
    private Bitmap rotateBitmapByDegree(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        // Rotating by 90 or 270 swaps the width and height of the bitmap createBitmap produces.
        matrix.postRotate(angle);

        // If createBitmap runs out of memory, the unrotated source is returned as is.
        Bitmap result = source;
        try {
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The source is recycled only when a new bitmap was made, so the bitmap that is returned
        // is never recycled.
        if (source != result) {
            source.recycle();
        }
        return result;
    }

}
