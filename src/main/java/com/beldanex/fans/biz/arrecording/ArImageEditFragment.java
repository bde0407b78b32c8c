/*
 * Shows a captured AR photo with a device-name mark over it, then draws that mark into a PNG copy
 * and passes the copy on. onParseArguments fills localPath, targetUrl and collectibleIds from the
 * arguments, and initViews then binds the views and places the mark once layout has run. Both
 * bottom buttons call composeAndSave, and doneClicked records which one was pressed. The compose
 * runs in the background and writes a temp PNG. Its callback uses the checkbox and doneClicked to
 * choose the next step: return the file to the caller, open a web page through the router, or go
 * back to recording.
 */
package com.beldanex.fans.biz.arrecording;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import android.util.Log;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.beldanex.fans.R;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.PermissionHelper;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.remas.internal.AppCacheDirs;
import com.beldanex.fans.remas.util.FileUtils2;
import com.beldanex.fans.remas.util.ImageUtils;
import com.beldanex.fans.remas.util.ThreadUtils;
import com.beldanex.fans.util.UniqueNameUtil;
import com.beldanex.kui.LoadingDialog;
import com.bumptech.glide.Glide;

import device.SignedInUser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import report.ArEventReporter;

import com.beldanex.fans.foundation.logger.SpmTracker;

public class ArImageEditFragment extends ArEditFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static ChangeQuickRedirect 支Asm;
    /**
     * Checked by default in initViews. While checked, the composed photo is also copied to the
     * album after a storage permission request, and only then does navigation follow.
     */
    public CheckBox bottomCheckBox;
    public TextView bottomTextView;
    public ConstraintLayout bottomLayout;
    public ImageView backImage;
    public ImageView editImage;
    public LinearLayout markLayout;
    public TextView markTextView;
    public TextView photoTextView;
    public TextView doneTextView;
    public String dataKey;
    public String localPath;
    public String targetUrl;
    /**
     * Set only by the web-route branch of finishWithResult. When it is set, onStop finishes the
     * host activity.
     */
    public boolean finishOnStop;
    /**
     * Holds which bottom button started the current compose: true for done, false for photo. Both
     * the compose callback and the permission callback read it.
     */
    public boolean doneClicked = false;
    public LoadingDialog loadingDialog;
    /**
     * Parsed from a JSON string argument. It stays null when that argument is absent, and the
     * result payloads then carry an empty string instead.
     */
    public JSONArray collectibleIds;

    @Override
    public int getLayoutId() {
        return R.layout.ar_image_edit_layout;
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b48411";
    }

    @Override
    public void onParseArguments(@NonNull Bundle bundle) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        // When the static redirect is set and the proxy reports the call as supported, the whole
        // body is skipped. Every method in this class opens with the same guard.
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect2, false, "1840", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onParseArguments(bundle);
            // Every key is optional. A missing key leaves its field null.
            if (bundle.containsKey("localPath")) {
                this.localPath = bundle.getString("localPath");
            }
            if (bundle.containsKey("collectibleIds")) {
                this.collectibleIds = JSON.parseArray(bundle.getString("collectibleIds"));
            }
            if (bundle.containsKey("targetUrl")) {
                this.targetUrl = bundle.getString("targetUrl");
            }
            if (bundle.containsKey("dataKey")) {
                this.dataKey = bundle.getString("dataKey");
            }
            onArgsParsed();
        }
    }

    /**
     * An empty final hook, run once all argument fields have been copied.
     */
    public final void onArgsParsed() {
    }

    @Override
    public void initView(View view, @Nullable Bundle bundle) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{view, bundle}, this, changeQuickRedirect2, false, "1839", new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            initViews();
        }
    }

    /**
     * Looks views up on mContentView, so it needs the layout inflated before initView calls it.
     */
    public final void initViews() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1841", new Class[0], Void.TYPE).isSupported) {
            this.backImage = mContentView.findViewById(R.id.ar_image_back_iv);
            this.bottomLayout = mContentView.findViewById(R.id.ar_image_bottom_ll);
            this.editImage = mContentView.findViewById(R.id.ar_image_edit_iv);
            this.bottomCheckBox = mContentView.findViewById(R.id.ar_image_bottom_cb);
            this.bottomTextView = mContentView.findViewById(R.id.ar_image_bottom_tv);
            this.photoTextView = mContentView.findViewById(R.id.ar_image_bottom_photo_tv);
            this.doneTextView = mContentView.findViewById(R.id.ar_image_bottom_done_tv);
            this.markTextView = mContentView.findViewById(R.id.ar_image_edit_mark_tv);
            this.markLayout = mContentView.findViewById(R.id.ar_image_edit_mark_ll);
            this.backImage.setOnClickListener(this);
            this.bottomTextView.setOnClickListener(this);
            this.photoTextView.setOnClickListener(this);
            this.doneTextView.setOnClickListener(this);
            this.bottomCheckBox.setOnCheckedChangeListener(this);
            // The listener is attached first. If the layout leaves the box unchecked, this call
            // therefore also fires onCheckedChanged and records a click event during setup.
            this.bottomCheckBox.setChecked(true);
            // Posted so that it runs after layout, because the height reads below would return
            // zero before the views are measured.
            this.editImage.post(new Runnable() {
                public static ChangeQuickRedirect 支Asm;

                @Override // java.lang.Runnable
                public void run() {
                    ChangeQuickRedirect changeQuickRedirect3 = 支Asm;
                    if (changeQuickRedirect3 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect3, false, "1852", new Class[0], Void.TYPE).isSupported) {
                        // The file is decoded here only to read its pixel size; Glide loads the
                        // same path separately for display. A failed decode or a detached fragment
                        // skips both the display and the mark adjustment.
                        Bitmap bitmap = ImageUtils.loadBitmap(ArImageEditFragment.this.localPath);
                        if (bitmap != null && ArImageEditFragment.this.getActivity() != null) {
                            Glide.with(ArImageEditFragment.this.getActivity()).load(ArImageEditFragment.this.localPath).into(ArImageEditFragment.this.editImage);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Landscape image: lift the watermark above the letterboxed area
                            if (width > height) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ArImageEditFragment.this.markLayout.getLayoutParams();
                                // Uses the bitmap's height as scaled to fit the view, not its raw
                                // pixel height. Example: a 1080x2000 view, a 1920x1080 bitmap and a
                                // 300px bottom bar give a shown height of 607.5 and
                                // 2000-607.5-300 = 1092.5. Half of that is 546; adding a 60px mark
                                // and dp2px(24) of 72px gives a bottomMargin of 678.
                                float shownHeight = height * Math.min((float) ArImageEditFragment.this.editImage.getWidth() / width, (float) ArImageEditFragment.this.editImage.getHeight() / height);
                                float spareHeight = ArImageEditFragment.this.editImage.getHeight() - shownHeight - ArImageEditFragment.this.bottomLayout.getHeight();
                                layoutParams.bottomMargin = ((int) (spareHeight / 2.0f)) + ArImageEditFragment.this.markLayout.getHeight() + DensityUtils.dp2px(24.0f);
                                StringBuilder sb = new StringBuilder();
                                sb.append("bitmapWidth:");
                                sb.append(width);
                                sb.append(" bitmapHeight:");
                                sb.append(height);
                                sb.append(" height:");
                                sb.append(spareHeight);
                                sb.append(" bottomMargin:");
                                sb.append(layoutParams.bottomMargin);
                                Log.d("ArImageEditFragment", sb.toString());
                            }
                        }
                    }
                }
            });
            String name = SignedInUser.getName();
            // The user name shown here becomes part of the saved image, because composeAndSave
            // renders markLayout into a bitmap.
            this.markTextView.setText(String.format("@ %s", name));
            // Exposure events for the page areas are sent each time the views are set up.
            SpmTracker.expose(this, "a2811.b48411.c117604");
            SpmTracker.expose(this, "a2811.b48411.c117604.d243835");
            SpmTracker.expose(this, "a2811.b48411.c117605");
            SpmTracker.expose(this, "a2811.b48411.c117605.d243838");
            SpmTracker.expose(this, "a2811.b48411.c117605.d243839");
            SpmTracker.expose(this, "a2811.b48411.c117605.d243841");
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{compoundButton, new Boolean(isChecked)}, this, changeQuickRedirect2, false, "1850", new Class[]{CompoundButton.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            // Records the same click id whichever way the box changes, including changes made by
            // tapping the label.
            SpmTracker.click(this, "a2811.b48411.c117605.d243838");
        }
    }

    @Override // android.view.View.OnClickListener
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect2, false, "1842", new Class[]{View.class}, Void.TYPE).isSupported) {
            switch (view.getId()) {
                case R.id.ar_image_back_iv:
                    backToRecord();
                    SpmTracker.click(this, "a2811.b48411.c117604.d243835");
                    return;
                // These ids have no click listener set in initViews and fall through to the no-op
                // default.
                case R.id.ar_image_bottom_cb:
                case R.id.ar_image_bottom_ll:
                default:
                    return;
                case R.id.ar_image_bottom_done_tv:
                    // Set before composeAndSave so that the asynchronous callback finishes with a
                    // result instead of going back to recording.
                    this.doneClicked = true;
                    composeAndSave();
                    SpmTracker.click(this, "a2811.b48411.c117605.d243841");
                    return;
                case R.id.ar_image_bottom_photo_tv:
                    this.doneClicked = false;
                    composeAndSave();
                    SpmTracker.click(this, "a2811.b48411.c117605.d243839");
                    return;
                case R.id.ar_image_bottom_tv:
                    CheckBox checkBox = this.bottomCheckBox;
                    // Tapping the label toggles the box, which in turn fires onCheckedChanged.
                    checkBox.setChecked(!checkBox.isChecked());
                    return;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1847", new Class[0], Void.TYPE).isSupported) {
            super.onStop();
            // Only finishWithResult's routing branch sets this flag. Ordinary backgrounding
            // therefore leaves the activity open.
            if (this.finishOnStop) {
                requireActivity().finish();
            }
        }
    }

    public void backToRecord() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1849", new Class[0], Void.TYPE).isSupported) {
            // Opens a new recording screen and then finishes this one. The optional mode argument
            // is carried over unchanged when present.
            Intent intent = new Intent(requireActivity(), ArRecordActivity.class);
            if (getArguments() != null && getArguments().containsKey("mode")) {
                intent.putExtra("mode", getArguments().getString("mode"));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            requireActivity().startActivity(intent);
            requireActivity().finish();
        }
    }

    @SuppressLint({"CheckResult"})
    public void composeAndSave() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1845", new Class[0], Void.TYPE).isSupported) {
            // Start time for the duration reported once the compose callback runs.
            final long currentTimeMillis = System.currentTimeMillis();
            showLoading();
            final String dir = AppCacheDirs.INSTANCE.getCachePath();
            // The target path is fixed before the asynchronous work starts, so the background step
            // and the callback both refer to the same file.
            final String imagePath = dir + "temp_" + UniqueNameUtil.generate() + ".png";
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                public static ChangeQuickRedirect 支Asm;

                @Override // io.reactivex.ObservableOnSubscribe
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    ChangeQuickRedirect changeQuickRedirect3 = 支Asm;
                    if (changeQuickRedirect3 == null || !PatchProxy.proxy(new Object[]{emitter}, this, changeQuickRedirect3, false, "1854", new Class[]{ObservableEmitter.class}, Void.TYPE).isSupported) {
                        // Decodes the original at full size again. markLayout is captured at its
                        // on-screen pixel size, so the mark is not scaled to the photo's
                        // resolution. localPath must decode here, because its height is read
                        // directly.
                        Bitmap bitmap = ImageUtils.loadBitmap(ArImageEditFragment.this.localPath);
                        Bitmap markBitmap = ImageUtils.viewToBitmap(ArImageEditFragment.this.markLayout);
                        // Places the mark 8dp from the left and 12dp above the bottom edge, at
                        // full alpha. Example: a photo height of 1080, a mark height of 60 and
                        // dp2px(12) of 36 give y = 1080-60-36 = 984.
                        Bitmap composed = ImageUtils.addWatermark(bitmap, markBitmap, DensityUtils.dp2px(8.0f), (bitmap.getHeight() - markBitmap.getHeight()) - DensityUtils.dp2px(12.0f), 255);
                        // Creates the temp dir when needed before saving. The emitted Boolean is
                        // the save result, and the callback stops when it is false.
                        FileUtils2.prepareDir(dir);
                        emitter.onNext(ImageUtils.saveBitmap(composed, imagePath, Bitmap.CompressFormat.PNG));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                public static ChangeQuickRedirect 支Asm;

                @Override
                public void accept(Boolean saved) throws Exception {
                    ChangeQuickRedirect changeQuickRedirect3 = 支Asm;
                    if (changeQuickRedirect3 == null || !PatchProxy.proxy(new Object[]{saved}, this, changeQuickRedirect3, false, "1853", new Class[]{Boolean.class}, Void.TYPE).isSupported) {
                        ArImageEditFragment.this.hideLoading();
                        if (!saved.booleanValue()) {
                            return;
                        }
                        // The checkbox takes priority. When it is checked, the permission callback
                        // makes the done-or-back choice after the album request; otherwise
                        // doneClicked decides right away.
                        if (ArImageEditFragment.this.bottomCheckBox.isChecked()) {
                            ArImageEditFragment.this.requestSaveImage(imagePath);
                        } else if (ArImageEditFragment.this.doneClicked) {
                            ArImageEditFragment.this.finishWithResult(imagePath);
                        } else {
                            ArImageEditFragment.this.backToRecord();
                        }
                        // Reports zero codes along with the time elapsed since composeAndSave
                        // began and the size of the written file. This runs after the navigation
                        // call above.
                        ArEventReporter.reportCompose(0, "", System.currentTimeMillis() - currentTimeMillis, 0, 0L, FileUtils2.getFileSize(imagePath));
                    }
                }
            }, throwable -> ArImageEditFragment.this.hideLoading());
        }
    }

    @SuppressLint({"CheckResult"})
    public void requestSaveImage(String imagePath) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{imagePath}, this, changeQuickRedirect2, false, "1848", new Class[]{String.class}, Void.TYPE).isSupported) {
            // The permission result is passed, with the same path, to onSavePermissionResult.
            PermissionHelper.requestPermissions(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> onSavePermissionResult(imagePath, granted));
        }
    }

    private void onSavePermissionResult(String mediaPath, Boolean granted) throws Exception {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{mediaPath, granted}, this, changeQuickRedirect2, false, "1851", new Class[]{String.class, Boolean.class}, Void.TYPE).isSupported) {
            // When permission is denied, nothing else happens: the loading dialog is already
            // hidden and the user stays on this screen.
            if (granted.booleanValue()) {
                // The album copy decodes the temp PNG again on the IO pool. The navigation below
                // does not wait for the copy to finish.
                ThreadUtils.ioExecutor().execute(new Runnable() {
                    public static ChangeQuickRedirect 支Asm;

                    @Override // java.lang.Runnable
                    public void run() {
                        ChangeQuickRedirect changeQuickRedirect4 = 支Asm;
                        if (changeQuickRedirect4 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect4, false, "1855", new Class[0], Void.TYPE).isSupported) {
                            ImageUtils.saveBitmapToFile(ImageUtils.loadBitmap(mediaPath), Bitmap.CompressFormat.PNG);
                        }
                    }
                });
                if (this.doneClicked) {
                    finishWithResult(mediaPath);
                } else {
                    backToRecord();
                }
            }
        }
    }

    public void showLoading() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1843", new Class[0], Void.TYPE).isSupported) {
            // Created once and reused across composes; creating it needs an attached activity.
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(requireActivity());
            }
            this.loadingDialog.show();
        }
    }

    public void hideLoading() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1844", new Class[0], Void.TYPE).isSupported) {
            // Does nothing when showLoading was never called.
            Dialog dialog = this.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void finishWithResult(String imagePath) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 == null || !PatchProxy.proxy(new Object[]{imagePath}, this, changeQuickRedirect2, false, "1846", new Class[]{String.class}, Void.TYPE).isSupported) {
            // A non-empty targetUrl sends the photo to a web page instead of back to the calling
            // activity.
            if (!TextUtils.isEmpty(this.targetUrl)) {
                JSONObject localImgObject = new JSONObject();
                localImgObject.put("path", imagePath);
                localImgObject.put("size", Long.valueOf(FileUtils2.fileSize(imagePath)));
                int[] imageSize = ImageUtils.getSize(imagePath);
                localImgObject.put("width", Integer.valueOf(imageSize[0]));
                localImgObject.put("height", Integer.valueOf(imageSize[1]));
                localImgObject.put("audioId", "");
                // Falls back to an empty string, so the collectibleIds key is always present.
                Object collectibleIdsValue = this.collectibleIds;
                if (collectibleIdsValue == null) {
                    collectibleIdsValue = "";
                }
                localImgObject.put("collectibleIds", collectibleIdsValue);
                localImgObject.put("from", "AR_PHOTO_NORMAL");
                // The JSON and the webview options are each encoded and appended to targetUrl with
                // '&'. The whole URL is then encoded again, so it fits as the single url parameter
                // of the router link.
                String uri = Uri.encode(this.targetUrl + "&localImgObject=" + Uri.encode(localImgObject.toJSONString()) + "&__webview_options__=" + Uri.encode("transparentTitle=always&hidesTitleBar=true"));
                StringBuilder sb = new StringBuilder();
                sb.append("beldanex://web?appid=");
                sb.append("YOUR_APP_ID");
                sb.append("&url=");
                sb.append(uri);
                String routerLink = sb.toString();
                // Set before routing, so onStop finishes this activity once the routed page covers
                // it.
                this.finishOnStop = true;
                PageRouteManager.gotoPage(requireActivity(), Uri.parse(routerLink));
                return;
            }
            // Without a targetUrl, the result goes back to the starting activity. Here the path is
            // stored under imageUrl, whereas the web payload stores it under path.
            Intent intent = new Intent();
            JSONObject resultObject = new JSONObject();
            resultObject.put("imageUrl", imagePath);
            int[] imageSize = ImageUtils.getSize(imagePath);
            resultObject.put("width", Integer.valueOf(imageSize[0]));
            resultObject.put("height", Integer.valueOf(imageSize[1]));
            resultObject.put("size", Long.valueOf(FileUtils2.fileSize(imagePath)));
            resultObject.put("audioId", "");
            resultObject.put("collectibleIds", this.collectibleIds == null ? "" : this.collectibleIds);
            intent.putExtra("error", 0);
            intent.putExtra("errorMessage", "");
            intent.putExtra("data", resultObject);
            requireActivity().setResult(1020, intent);
            requireActivity().finish();
        }
    }
}
