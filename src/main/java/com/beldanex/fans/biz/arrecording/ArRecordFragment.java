/*
 * Runs an AR capture screen that drives an engine manager with string commands and reacts to the
 * engine's replies. Commands go out through sendEngineCommand as module, method and JSON payload;
 * replies come back through the "AR", "ARRecord", "Record" and "Resource" modules set up in
 * registerModules. A video starts only when the engine's StartRecording reply reports success, and
 * a photo or finished video leads, after a short delay, to the edit page route. Click handlers,
 * engine replies and handler-posted timers all read and write the same fields: photoMode,
 * canRecord, recordedSeconds, rotationType, collectibleIds and spmParams. Engine load states
 * decide when the loading dialog closes, when the collectible selector opens, and when the
 * activity is finished.
 */
package com.beldanex.fans.biz.arrecording;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.editor.APMVideoProcessor;
import com.beldanex.base.dyso.DynamicSoDownloader;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.WeakHandler;
import com.beldanex.fans.biz.argallery.ArCollectionRouter;
import com.beldanex.fans.biz.argallery.ArResourcePaths;
import com.beldanex.fans.biz.arrecording.model.ArShootLuaModel;
import com.beldanex.fans.biz.arrecording.ui.dialog.CollectionSelectHUDDialog;
import com.beldanex.fans.biz.tab3.ArReporterFactory;
import com.beldanex.fans.biz.tab3.ArServiceProvider;
import com.beldanex.fans.biz.tab3.LogTags;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.remas.util.FileUtils2;
import com.beldanex.fans.remas.util.ThreadUtils;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.util.ConfigUtil;
import com.beldanex.fans.util.ToastUtil2;
import com.beldanex.fans.util.UtilExtKt;
import com.beldanex.kui.LoadingDialog;
import com.beldanex.siref.ArConfig;
import com.beldanex.siref.EngineDelegate;
import com.beldanex.siref.EngineLoadState;
import com.beldanex.siref.LogHub;
import com.beldanex.siref.Module;
import com.beldanex.siref.ModuleRegistry;
import com.beldanex.siref.Reporter;
import com.beldanex.siref.RemoteServiceFactoryProduct;
import com.beldanex.siref.ScriptInvocation;
import com.beldanex.siref.v2.EngineCallback;
import com.beldanex.siref.v2.EngineManager2;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import media.MediaFileInfo;
import report.ArEventReporter;
import config.RuleConfigStore;
import selection.SelectionManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.beldanex.fans.foundation.logger.SpmTracker;

public class ArRecordFragment extends FansUTFragment implements EngineCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public EngineManager2 engineManager;
    /**
     * Passed to setPid in startEngine, and used as one folder of the algorithm config path built
     * in initView.
     */
    public String previewSceneId = "222222";
    public WeakHandler handler;
    /**
     * A value of "1" locks the screen to photo capture: updateModeUi then forces photoMode on and
     * hides both top toggles. Any other value lets the user switch between photo and video.
     */
    public String mode = "0";
    public FrameLayout navContainer;
    public ImageView photoView;
    public TextView recordTimeText;
    public Runnable recordTimerTask;
    public TextView topCenterText;
    public TextView topLeftText;
    public TextView topRightText;
    public LinearLayout effectsLayout;
    public RelativeLayout recordLayout;
    public LinearLayout selectLayout;
    public CheckBox effectsCheckBox;
    public CheckBox recordCheckBox;
    public ImageView selectIcon;
    public TextView effectsText;
    public TextView selectText;
    public LinearLayout controlLayout;
    public LinearLayout topControlLayout;
    public View recordTouchView;
    public View recordButton;
    /**
     * Set to 30 in initRecordConfig unless remote config gives a positive number; the timer task
     * stops recording once recordedSeconds reaches it.
     */
    public volatile int maxRecordSeconds;
    /**
     * Incremented once per second by recordTimerTask and reset to 0 in onResume. A stop request is
     * refused while it is 3 or less.
     */
    public int recordedSeconds = 0;
    /**
     * Cleared when a Start/StopRecording command is sent and set again by the engine's reply, so
     * taps on the record button made in between are ignored.
     */
    public boolean canRecord = true;
    public boolean photoMode = false;
    /**
     * Latest sensor angle in degrees (0 to 359), written by the orientation callback and read by
     * updateRotationType.
     */
    public volatile int rotationDegrees = 0;
    // 0 = no rotation, 1 = rotate by 90 degrees, 2 = rotate by 270 degrees
    public int rotationType = 0;
    public OrientationEventListener orientationListener;
    /**
     * JSON array text of ready sku ids, taken just before openEditPage and placed into the edit
     * page URL.
     */
    public String collectibleIds = "";
    public volatile boolean isRecording = false;
    public long recordStartTime = 0;
    public APMVideoProcessor videoProcessor;
    public CollectionSelectHUDDialog collectionDialog;
    public SelectionManager collectibleSelector;
    public SelectionManager.SelectionListener collectibleListener;
    public ArRecordViewModel viewModel;
    public LoadingDialog loadingDialog;
    /**
     * Time of the last HUD that was actually shown, used by showCollectionHud to drop requests
     * that arrive less than 500 ms apart.
     */
    public long lastHudShowTime = 0;
    /**
     * Shared tracking parameters. toggleEffects, updateModeUi, onCaptureClick and every
     * getCollectibleIds call rewrite entries here, so each click reported later carries the latest
     * effects state, mode and sku list.
     */
    public Map<String, String> spmParams = new HashMap<>();
    /**
     * Reset in startEngine; the resource events in onEngineLoadStateChanged report elapsed
     * milliseconds measured from this value.
     */
    public long engineStartTime = System.currentTimeMillis();
    /**
     * Intent extra read in initRecordConfig. showCollectionSelector uses it once and then nulls
     * it, so later calls open the HUD instead.
     */
    public String pendingArShootId = null;

    @Override
    public String getPageSpmId() {
        return "a2811.b48412";
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }

    public void onPageParamsChanged(@NonNull String newSpmId) {
    }

    @Override
    public void onParseArguments(@NonNull Bundle arguments) {
        super.onParseArguments(arguments);
        if (arguments.containsKey("mode")) {
            mode = arguments.getString("mode");
        }
        if (arguments.containsKey("previewId")) {
            RuleConfigStore.previewId = arguments.getString("previewId");
        } else {
            RuleConfigStore.previewId = "";
        }
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        this.viewModel = new ViewModelProvider(this).get(ArRecordViewModel.class);
        this.bindViews();
        // The log tags hold this fragment only through a WeakReference.
        LogHub.INSTANCE.register(new LogTags(new WeakReference<Object>(this)));
        String[] resourcePaths = ArResourcePaths.getResourcePaths();
        // The config takes the two resource paths plus a per-scene algorithm folder under the
        // app's files dir, e.g. <filesDir>/siref/222222/Algorithm/config/ for the default scene
        // id.
        ArConfig config = new ArConfig(resourcePaths[0], resourcePaths[1], view.getContext().getFilesDir().getAbsolutePath() + "/siref/" + this.previewSceneId + "/Algorithm/config/");
        // The downloader factory supplies ArServiceProvider's engine delegate, the remote service
        // factory comes from ArServiceProvider, and the reporter is an ArReporterFactory over
        // RuleConfigStore.INSTANCE; this fragment is the delegate that gets load-state callbacks.
        this.engineManager = new EngineManager2.Builder(view.getContext()).setArConfig(config).setDelegate(this).setFileDownloaderFactory(() -> ArRecordFragment.createDefaultEngineConfig()).setRemoteServiceFactory(() -> ArRecordFragment.createDefaultEngineListener()).setReporterFactory(() -> ArRecordFragment.createDefaultEngineLoader()).setType("AR").setLifecycle(getLifecycle()).build();
        this.engineManager.attachSurfaceView(this.navContainer);
        this.viewModel.setEngine(engineManager);
        this.startEngine();
        this.initOrientationListener();
        this.initRecordConfig();
    }

    /**
     * Needs mContentView to be inflated already. The record and effects checkboxes report through
     * onCheckedChanged; the other controls go to onClick.
     */
    public final void bindViews() {
        this.navContainer = mContentView.findViewById(R.id.ar_record_nav);
        this.photoView = mContentView.findViewById(R.id.ar_record_iv);
        this.recordTimeText = mContentView.findViewById(R.id.ar_record_time_tv);
        this.topLeftText = mContentView.findViewById(R.id.ar_record_control_top_left);
        this.topCenterText = mContentView.findViewById(R.id.ar_record_control_top_center);
        this.topRightText = mContentView.findViewById(R.id.ar_record_control_top_right);
        this.effectsLayout = mContentView.findViewById(R.id.ar_record_control_effects_ll);
        this.recordLayout = mContentView.findViewById(R.id.ar_record_control_record_ll);
        this.selectLayout = mContentView.findViewById(R.id.ar_record_control_select_ll);
        this.effectsCheckBox = mContentView.findViewById(R.id.ar_record_control_effects_iv);
        this.recordCheckBox = mContentView.findViewById(R.id.ar_record_control_record_iv);
        this.selectIcon = mContentView.findViewById(R.id.ar_record_control_select_iv);
        this.effectsText = mContentView.findViewById(R.id.ar_record_control_effects_tv);
        this.selectText = mContentView.findViewById(R.id.ar_record_control_select_tv);
        this.controlLayout = mContentView.findViewById(R.id.ar_record_control_ll);
        this.topControlLayout = mContentView.findViewById(R.id.ar_record_control_top);
        this.recordTouchView = mContentView.findViewById(R.id.ar_record_control_record_v);
        this.recordButton = mContentView.findViewById(R.id.ar_record_control_record_button);
        this.topLeftText.setOnClickListener(this);
        this.topRightText.setOnClickListener(this);
        this.selectLayout.setOnClickListener(this);
        this.recordTouchView.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.effectsCheckBox.setOnCheckedChangeListener(this);
        this.recordCheckBox.setOnCheckedChangeListener(this);
        // These defaults are seeded before the exposures below, so the two exposures that carry
        // parameters report the initial state: effects off and video mode.
        spmParams.put("switch_state", "false");
        spmParams.put("ugcvideo_state", "video");
        SpmTracker.expose(this, "a2811.b48410.c117602");
        SpmTracker.expose(this, "a2811.b48412.c117608");
        SpmTracker.expose(this, "a2811.b48412.c117608.d243851");
        SpmTracker.expose(this, "a2811.b48412.c117608.d243852");
        SpmTracker.expose(this, "a2811.b48412.c117609");
        SpmTracker.expose(this, "a2811.b48412.c117609.d243866");
        SpmTracker.expose(this, "a2811.b48412.c117611");
        SpmTracker.expose(this, "a2811.b48412.c117613");
        SpmTracker.exposeWithParams(this, "a2811.b48412.c117613.d243869", spmParams);
        SpmTracker.exposeWithParams(this, "a2811.b48412.c117613.d243870", spmParams);
    }

    public final void initOrientationListener() {
        try {
            // -1 is OrientationEventListener's unknown value (device lying flat, for example);
            // skipping it keeps the last known angle instead of resetting it.
            this.orientationListener = new OrientationEventListener(this.requireActivity()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation != -1) {
                        rotationDegrees = orientation;
                    }
                }
            };
            if (this.orientationListener.canDetectOrientation()) {
                this.orientationListener.enable();
            } else {
                this.orientationListener.disable();
            }
        } catch (Exception e) {
        }

    }

    public final void initRecordConfig() {
        try {
            // The handler is created before any parsing that could throw, so it always exists
            // after this method, even when the config is bad.
            this.handler = new WeakHandler();
            this.maxRecordSeconds = 30;
            String durationConfig = ConfigUtil.getString("ar_video_recording_duration_limit", "");
            if (!StringUtils.isNullOrEmpty(durationConfig)) {
                // Examples: "60" gives 60 seconds; "0" or "-5" keep 30; "abc" throws
                // NumberFormatException, which is caught, and 30 stays.
                int parsed = Integer.parseInt(durationConfig);
                if (parsed > 0) {
                    this.maxRecordSeconds = parsed;
                }
            }
        } catch (Exception e) {
        }
        if (this.getActivity() != null) {
            this.pendingArShootId = this.getActivity().getIntent().getStringExtra("arShootModel");
        }
    }

    public final void startEngine() {
        // The loading dialog stays up until onEngineLoadStateChanged reports a detecting or plane
        // state.
        this.showLoading();
        this.engineStartTime = System.currentTimeMillis();
        DynamicSoDownloader.INSTANCE.downloadSoByTag("ar");
        this.engineManager.setPid(this.previewSceneId);
    }

    public final void sendEngineCommand(String received, String data, String param) {
        // Does nothing when no engine manager exists, so callers need no null check of their own.
        if (this.engineManager != null) {
            this.engineManager.sendMessage(received, data, param);
        }
    }

    public final void updateRecordControls() {
        // Photo capture, whether forced by mode "1" or chosen through photoMode, uses the tap
        // view; video uses the record button. Only one of the two is visible at a time.
        if (StringUtils.isEqual("1", mode)) {
            this.recordTouchView.setVisibility(View.VISIBLE);
            this.recordButton.setVisibility(View.INVISIBLE);
        } else if (this.photoMode) {
            this.recordTouchView.setVisibility(View.VISIBLE);
            this.recordButton.setVisibility(View.INVISIBLE);
        } else {
            this.recordTouchView.setVisibility(View.INVISIBLE);
            this.recordButton.setVisibility(View.VISIBLE);
        }

    }

    public final void onCollectibleRemoved(JSONObject payload) {
        // A null payload (from JSON that failed to parse) is ignored.
        if (payload != null && payload.containsKey("resourceId")) {
            ArShootAssetModel asset = this.findAssetByKey(payload.getString("resourceId"));
            this.collectibleSelector.updateSelection(asset, false);
            // The count includes assets still downloading; once it reaches zero both checkboxes
            // are disabled, and onClick then answers capture taps with the not-allowed toast.
            if (this.getCollectibleIds(true).size() <= 0) {
                this.recordCheckBox.setEnabled(false);
                this.effectsCheckBox.setEnabled(false);
                this.updateRecordControls();
            }

        }
    }

    public final void handleScriptCall(String type, JSONObject data) {
        // Catch-all for script methods no module branch handles; the type and payload are handed
        // to ArCollectionRouter and its callback is ignored.
        ArCollectionRouter.openCollection(this.getActivity(), type, data, (js) -> {
        });
    }

    public final void onPhotoTaken(String path) {
        new StringBuilder().append("photo path ").append(path);
        this.showLoading();
        this.photoView.setVisibility(View.VISIBLE);
        // The captured image is shown at once as a still over the camera view while the loading
        // dialog is up.
        Glide.with(this.requireActivity()).load(new File(path)).into(this.photoView);
        // Only fully loaded assets (false) are written into the edit URL.
        this.collectibleIds = this.getCollectibleIds(false).toJSONString();
        // The edit page opens after 1.5 s. onDestroy clears the handler, so this is dropped if the
        // fragment is destroyed first.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                openEditPage("image", path);
            }
        }, 1500L);
    }

    /**
     * Clears the recording flag, stops the per-second timer and reports failure code 1 with the
     * time elapsed since recordStartTime.
     */
    public final void onRecordError(String s) {
        new StringBuilder().append("onRecordError s:").append(s);
        this.isRecording = false;
        ToastUtil2.show("视频录制失败，请重试。");
        if (this.handler != null && this.recordTimerTask != null) {
            this.handler.removeRunnable(this.recordTimerTask);
        }

        ArEventReporter.reportRecordFinish(1, s, System.currentTimeMillis() - this.recordStartTime, "");
    }

    public final void onRecordFinished(final String path, @Nullable Bitmap bitmap) {

        new StringBuilder().append("onRecordFinish ThreadUtils.isMainThread():").append(ThreadUtils.isMainThread());
        this.isRecording = false;
        this.showLoading();

        // Shows a thumbnail from the retriever. A missing file or missing duration (which makes
        // parseLong throw) hides the preview, but the flow below still runs.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeUs = Long.parseLong(duration);
            Bitmap thumbnail = retriever.getFrameAtTime(timeUs);
            this.photoView.setVisibility(View.VISIBLE);
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                Glide.with(activity).load(thumbnail).into(this.photoView);
            }
        } catch (Exception e) {
            this.photoView.setVisibility(View.GONE);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        // After 1.5 s the ready-asset snapshot is taken. A nonzero rotationType sends the file
        // through processVideoRotation, which keeps the loading dialog up until it finishes;
        // otherwise the edit page opens with the original path. Success code 0 is reported either
        // way.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArRecordFragment.this.collectibleIds = ArRecordFragment.this.getCollectibleIds(false).toJSONString();
                if (ArRecordFragment.this.rotationType > 0) {
                    ArRecordFragment.this.processVideoRotation(path);
                } else {
                    ArRecordFragment.this.dismissLoading();
                    ArRecordFragment.this.openEditPage("video", path);
                }

                ArEventReporter.reportRecordFinish(0, "", System.currentTimeMillis() - ArRecordFragment.this.recordStartTime, FileUtils2.getFileSize(path));
            }
        }, 1500L);
    }

    @SuppressLint("CheckResult")
    public final void processVideoRotation(final String path) {
        // Start time for the duration passed to reportVideoProcess.
        final long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // The processor is bound to one path when it is built; releaseVideoProcessor nulls
                // it afterwards, so every call builds a fresh one for its own file.
                if (videoProcessor == null) {
                    videoProcessor = new APMVideoProcessor(requireActivity(), path);
                }

                // rotationType 1 rotates by 90 and 2 by 270; any other value emits the original
                // path unchanged without preparing the processor.
                if (rotationType == 1) {
                    videoProcessor.rotate(90);
                } else {
                    if (rotationType != 2) {
                        emitter.onNext(path);
                        emitter.onComplete();
                        return;
                    }

                    videoProcessor.rotate(270);
                }

                boolean rotated = videoProcessor.prepare();
                new StringBuilder().append("video rotate prepare:").append(rotated);
                videoProcessor.processor(new APMVideoProcessor.Callback() {
                    @Override
                    public void onSuccess(String path) {
                        // Success emits the output path and failure emits "". The consumer below
                        // uses the empty string to tell the two outcomes apart.
                        emitter.onNext(path);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        emitter.onNext("");
                        emitter.onComplete();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                // The processor is released and the loading dialog dismissed on both outcomes. An
                // empty result finishes the activity with the error result and reports status 0; a
                // path opens the edit page and reports status 1.
                releaseVideoProcessor();
                dismissLoading();
                if (StringUtils.isEmpty(result)) {
                    finishWithError();
                    ArEventReporter.reportVideoProcess(0, "", System.currentTimeMillis() - startTime, 2, MediaFileInfo.getInfo(result), FileUtils2.getFileSize(result));
                } else {
                    openEditPage("video", result);
                    ArEventReporter.reportVideoProcess(1, "", System.currentTimeMillis() - startTime, 2, MediaFileInfo.getInfo(result), FileUtils2.getFileSize(result));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                releaseVideoProcessor();
                dismissLoading();
                finishWithError();
            }
        });
    }

    public final void finishWithError() {
        Intent intent = new Intent();
        // Result code 0 is Activity.RESULT_CANCELED; the caller gets it together with the "error"
        // extra.
        intent.putExtra("error", 6);
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED, intent);
            activity.finish();
        }

    }

    public final void finishActivity() {
        this.requireActivity().finish();
    }

    public final void releaseVideoProcessor() {
        if (this.videoProcessor != null) {
            this.videoProcessor.release();
        }

        this.videoProcessor = null;
    }

    public final void openEditPage(String type, String path) {
        // The query carries type, localPath, mode, the collectibleIds snapshot and from=record.
        // targetUrl is itself a URL, so it goes through Uri.encode to keep its own query separate;
        // dataKey is appended as it stands.
        String schemaUrl = "beldanex://page/ar/edit?type=" + type + "&localPath=" + path + "&mode=" + this.mode + "&collectibleIds=" + this.collectibleIds + "&from=record";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.getStringExtra("targetUrl") != null) {
                schemaUrl = schemaUrl + "&targetUrl=" + Uri.encode(intent.getStringExtra("targetUrl"));
            }

            if (intent.getStringExtra("dataKey") != null) {
                schemaUrl = schemaUrl + "&dataKey=" + intent.getStringExtra("dataKey");
            }
        }

        PageRouteManager.gotoPage(this.requireActivity(), Uri.parse(schemaUrl));
    }

    public final void toggleEffects() {
        // Called after the checkbox has changed, so isChecked is the new state. The engine
        // command, the label and switch_state are all set from it.
        if (this.effectsCheckBox.isChecked()) {
            this.sendEngineCommand("ARRecord", "EnableSpecialEffects", "");
            this.effectsText.setText(R.string.ar_effects_on);
            spmParams.put("switch_state", "true");
        } else {
            this.sendEngineCommand("ARRecord", "DisableSpecialEffects", "");
            this.effectsText.setText(R.string.ar_effects_off);
            spmParams.put("switch_state", "false");
        }

        SpmTracker.clickWithParams(this, "a2811.b48412.c117613.d243869", spmParams);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int id = v.getId();
        // The top-left toggle returns to video mode and the top-right toggle switches to photo
        // mode; both redraw the capture controls and the top bar.
        if (id == R.id.ar_record_control_top_left) {
            SpmTracker.clickWithParams(v, "a2811.b48412.c117614.d243871", spmParams);
            this.photoMode = false;
            this.updateRecordControls();
            this.updateModeUi();
        } else if (id == R.id.ar_record_control_top_right) {
            SpmTracker.clickWithParams(v, "a2811.b48412.c117614.d243871", spmParams);
            this.photoMode = true;
            this.updateRecordControls();
            this.updateModeUi();
        } else if (id == R.id.ar_record_control_select_ll) {
            this.showCollectionSelector();
            SpmTracker.clickWithParams(this, "a2811.b48412.c117613.d243870", spmParams);
        } else {
            // In photo layout the tap view captures, but only while the record checkbox is
            // enabled, meaning at least one collectible is loaded or loading.
            if (id == R.id.ar_record_control_record_v) {
                if (!this.recordCheckBox.isEnabled()) {
                    ToastUtil2.show(this.requireActivity().getString(R.string.ar_record_not_allow));
                    return;
                }

                this.onCaptureClick();
            } else if (id == R.id.ar_record_control_record_button) {
                if (!this.recordCheckBox.isEnabled()) {
                    ToastUtil2.show(this.requireActivity().getString(R.string.ar_record_not_allow));
                    return;
                }

                if (!this.canRecord) {
                    return;
                }

                // The checkbox holds the recording state. Checked means idle, so a tap starts
                // recording; the StartRecording reply unchecks it and the StopRecording reply
                // checks it again.
                boolean start = this.recordCheckBox.isChecked();
                // Stopping needs more than 3 recorded seconds: at 3 the too-short toast is shown,
                // at 4 StopRecording is sent. canRecord stays false until the engine replies.
                if (start || this.recordedSeconds > 3) {
                    this.canRecord = false;
                    if (start) {
                        this.sendEngineCommand("Record", "StartRecording", "");
                    } else {
                        this.sendEngineCommand("Record", "StopRecording", "");
                    }
                } else {
                    ToastUtil2.show(this.requireActivity().getString(R.string.ar_record_too_short));
                }
            }

        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.ar_record_control_effects_iv) {
            this.toggleEffects();
        } else if (id == R.id.ar_record_control_record_iv) {
            this.onCaptureClick();
        }

    }

    public final void onCaptureClick() {
        if (this.photoMode) {
            // The device angle is locked in when the shot is taken.
            this.updateRotationType();
            this.requireActivity().getExternalFilesDir(null).getPath();
            // Only a file name is sent; the engine's TakePhoto reply supplies the path that
            // onPhotoTaken actually loads.
            final String path = "temp_" + System.currentTimeMillis() + ".png";
            final JSONObject data = new JSONObject();
            data.put("path", path);
            // HideControlView is sent 100 ms before TakePhoto, so the two commands always reach
            // the engine in that order with a gap between them.
            this.sendEngineCommand("ARRecord", "HideControlView", "");
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEngineCommand("Record", "TakePhoto", data.toJSONString());
                }
            }, 100L);
            SpmTracker.click(this, "a2811.b48412.c117612.d243868");
        } else if (!this.recordCheckBox.isChecked()) {
            this.getCollectibleIds(true);
            SpmTracker.expose(this, "a2811.b48412.c117609.d243867");
            SpmTracker.click(this, "a2811.b48412.c117609.d243866");
        } else {
            // A checked box means recording has just stopped: the timer is cancelled, and
            // video_time is added only for this one click so later events do not carry it.
            if (this.handler != null && this.recordTimerTask != null) {
                this.handler.removeRunnable(this.recordTimerTask);
            }

            spmParams.put("video_time", "" + this.recordedSeconds);
            SpmTracker.click(this, "a2811.b48412.c117609.d243867");
            spmParams.remove("video_time");
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the handler also cancels a running record timer and any pending 1.5 s edit-page
        // openings.
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }

        if (this.handler != null) {
            this.handler.removeAllMessages(null);
        }

        super.onDestroy();
    }

    public final void addCollectibleToEngine(ArShootAssetModel asset) {
        // The asset is turned into the Lua-side model and sent to the engine as JSON.
        this.sendEngineCommand("ARRecord", "AddCollectible", JSON.toJSONString(ArShootLuaModel.createFromArShootAssetModel(asset)));
    }

    public final void startRecordTimer() {
        // Each tick updates the label with minutes and seconds, e.g. 75 gives 1 and 15. At the
        // limit it shows a toast and sends StopRecording instead of rescheduling, and the Record
        // module reply finishes the recording.
        this.recordTimerTask = new Runnable() {
            @Override
            public void run() {
                ArRecordFragment.this.recordedSeconds++;
                ArRecordFragment.this.recordTimeText.setText(String.format(ArRecordFragment.this.requireActivity().getString(R.string.ar_record_time), recordedSeconds / 60, recordedSeconds % 60));
                if (recordedSeconds >= maxRecordSeconds) {
                    ToastUtil2.show(String.format(ArRecordFragment.this.requireActivity().getString(R.string.ar_record_too_long), maxRecordSeconds));
                    ArRecordFragment.this.sendEngineCommand("Record", "StopRecording", "");
                } else {
                    handler.postDelayed(this, 1000L);
                }

            }
        };
        this.handler.postDelayed(this.recordTimerTask, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the selector and clears all selections.
        this.dismissCollectionDialog(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.hideSystemUi();
        // The counter and label start again at zero every time the screen comes back, and the
        // controls are redrawn from mode and photoMode.
        this.recordedSeconds = 0;
        if (this.recordTimeText != null) {
            this.recordTimeText.setText("00:00");
        }

        this.updateRecordControls();
        this.updateModeUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity finishes with the error result whenever this fragment stops.
        this.finishWithError();
    }

    public final void showCollectionSelector() {
        if (this.collectibleSelector == null) {
            this.initCollectibleSelector();
        }

        // Does nothing while a selector dialog is still active.
        if (this.collectionDialog == null || !this.collectionDialog.isActive()) {
            if (!TextUtils.isEmpty(this.pendingArShootId)) {
                // A collectible passed in by the launching intent is parsed through the view model
                // and selected directly; if parsing gives null, handleSelectedAsset falls back to
                // the HUD.
                this.viewModel.getAssetModel().observe(this, (model) -> {
                    this.handleSelectedAsset(model);
                });
                this.viewModel.parseArShootAssetModel(this.pendingArShootId);
                this.pendingArShootId = null;
            } else {
                this.showCollectionHud();
            }

        }
    }

    public final void showCollectionHud() {
        long currentTime = System.currentTimeMillis();
        // Ignore repeated requests within 500 ms
        if (currentTime - this.lastHudShowTime >= 500L) {
            this.lastHudShowTime = currentTime;
            // A new dialog is built each time, and all of them share the one selection manager, so
            // selections persist between dialogs.
            this.collectionDialog = (CollectionSelectHUDDialog) (new FansDialog.Builder<>(CollectionSelectHUDDialog.class, this.requireContext())).build();
            this.collectionDialog.bindSelectionManager(this.collectibleSelector);
            // The dismiss listener mirrors the ShowCollectibleHUD command sent below, keeping the
            // engine's HUD state in step with the dialog.
            this.collectionDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ArRecordFragment.this.sendEngineCommand("ARRecord", "HideCollectibleHUD", "");
                }
            });
            this.collectionDialog.show();
            this.sendEngineCommand("ARRecord", "ShowCollectibleHUD", "");
            SpmTracker.expose(this, "a2811.b48412.c117614");
        }
    }

    private void handleSelectedAsset(ArShootAssetModel asset) {
        if (asset == null) {
            this.showCollectionHud();
        } else {
            this.collectibleSelector.select(asset);
        }
    }

    public final void initCollectibleSelector() {
        this.collectibleSelector = new SelectionManager();
        this.collectibleListener = new SelectionManager.SelectionListener() {
            @Override
            public void onSelectionChanged(ArShootAssetModel asset, boolean selected) {
            }

            @Override
            public void onAddRequested(ArShootAssetModel selectedAsset) {
                // The cap counts loaded and still-downloading assets, so with 4 already present a
                // fifth is refused with a toast and never sent to the engine.
                JSONArray collectibleIds = ArRecordFragment.this.getCollectibleIds(true);
                if (collectibleIds.size() >= 4) {
                    ToastUtil2.show("藏品添加不超过4个~");
                    return;
                }
                ArRecordFragment.this.addCollectibleToEngine(selectedAsset);
            }
        };
        this.collectibleSelector.setSelectionListener(this.collectibleListener);
    }

    /**
     * Linear scan over the selector's assets, matching on the key field. Returns null when no
     * selector exists yet or nothing matches.
     */
    public final ArShootAssetModel findAssetByKey(String key) {
        if (this.collectibleSelector == null) {
            return null;
        }
        Map<ArShootAssetModel, Integer> assets = this.collectibleSelector.getAssetStates();
        if (assets != null) {
            for (ArShootAssetModel asset : assets.keySet()) {
                if (StringUtils.isEqual(asset.key, key)) {
                    return asset;
                }
            }
        }
        return null;
    }

    // Collects sku ids of fully loaded assets (state 100); with includeDownloading also those still loading
    public final JSONArray getCollectibleIds(boolean includeDownloading) {
        long startTime = System.currentTimeMillis();
        JSONArray ids = new JSONArray();
        if (this.collectibleSelector != null && this.collectibleSelector.getAssetStates() != null) {
            for (Map.Entry<ArShootAssetModel, Integer> entry : this.collectibleSelector.getAssetStates().entrySet()) {
                // States from 1 to 99 count only when includeDownloading is set; 0 and any other
                // value never count. E.g. {A:100, B:40, C:0} gives [A] for false and [A, B] for
                // true, using each asset's skuId.
                if (entry.getValue() == 100) {
                    ids.add(entry.getKey().skuId);
                    continue;
                }
                if (includeDownloading && entry.getValue() > 0 && entry.getValue() < 100) {
                    ids.add(entry.getKey().skuId);
                }
            }
        }
        UtilExtKt.logDebug("ArRecordFragment", "getCollectibleIds tc:" + (System.currentTimeMillis() - startTime));
        // Every call, including ones made only for counting, overwrites sku_id in spmParams.
        spmParams.put("sku_id", ids.toJSONString());
        UtilExtKt.logDebug("ArRecordFragment", "spmParamsMap: " + spmParams);
        return ids;
    }

    public final void hideSystemUi() {
        Window window = this.getActivity().getWindow();
        // Reapplied in every onResume.
        window.getDecorView().setSystemUiVisibility(5380);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void updateRotationType() {
        int degree = this.rotationDegrees;
        // 45–135 gives type 1 and 225–315 gives type 2; other angles leave the previous type. E.g.
        // 100 gives 1, 270 gives 2, and 10 keeps whatever was set before.
        if (45 <= degree && degree <= 135) {
            this.rotationType = 1;
        }

        if (225 <= degree && degree <= 315) {
            this.rotationType = 2;
        }

    }

    public final void updateModeUi() {
        // The forced-photo branch leaves recordTimeText's visibility untouched; the other branches
        // hide it. In switchable photo mode only the left toggle is shown, and in video mode only
        // the right one.
        if (StringUtils.isEqual("1", mode)) {
            this.topLeftText.setVisibility(View.INVISIBLE);
            this.topCenterText.setText(this.requireActivity().getString(R.string.ar_record_photo));
            this.topRightText.setVisibility(View.INVISIBLE);
            this.photoMode = true;
            spmParams.put("ugcvideo_state", "photo");
            SpmTracker.exposeWithParams(this, "a2811.b48412.c117612", spmParams);
        } else {
            if (this.photoMode) {
                this.topLeftText.setVisibility(View.VISIBLE);
                this.topCenterText.setText(this.requireActivity().getString(R.string.ar_record_photo));
                this.topRightText.setVisibility(View.INVISIBLE);
                spmParams.put("ugcvideo_state", "photo");
                SpmTracker.exposeWithParams(this, "a2811.b48412.c117612", spmParams);
            } else {
                this.topLeftText.setVisibility(View.INVISIBLE);
                this.topCenterText.setText(this.requireActivity().getString(R.string.ar_record_video));
                this.topRightText.setVisibility(View.VISIBLE);
                spmParams.put("ugcvideo_state", "video");
            }

            this.recordTimeText.setVisibility(View.GONE);
        }
    }

    public final void startRecordedState() {
        // Hides the mode, effects and select controls while recording and shows the running time
        // label.
        this.topControlLayout.setVisibility(View.GONE);
        this.effectsLayout.setVisibility(View.GONE);
        this.selectLayout.setVisibility(View.GONE);
        this.recordTimeText.setVisibility(View.VISIBLE);
        this.recordTimeText.setText("00:00");
        this.startRecordTimer();
        // The rotation is fixed when recording starts, and onRecordFinished later uses it to
        // decide on processVideoRotation.
        this.updateRotationType();
        this.isRecording = true;
        this.recordStartTime = System.currentTimeMillis();
    }

    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

    }

    public void showLoading() {
        // One dialog is built lazily and reused for every show and dismiss.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.requireActivity());
        }

        this.loadingDialog.show();
    }

    public final void dismissCollectionDialog(boolean clearSelections) {
        // onPause passes true to drop all selections; a successful add passes false so the chosen
        // assets stay selected.
        if (clearSelections && this.collectibleSelector != null) {
            this.collectibleSelector.clearSelections();
        }

        if (this.collectionDialog != null) {
            this.collectionDialog.dismiss();
        }

    }

    public final void onCollectibleAdded(JSONObject payload) {
        // A selected add enables both checkboxes, switches capture controls on, and closes the
        // selector.
        if (payload != null && Boolean.TRUE.equals(payload.getBoolean("isSelected"))) {
            this.recordCheckBox.setEnabled(true);
            this.effectsCheckBox.setEnabled(true);
            this.updateRecordControls();
            this.dismissCollectionDialog(false);
        }

        // The selection manager's state for the matching asset is then set to the reported
        // isSelected value.
        if (payload != null && payload.containsKey("resourceId") && payload.containsKey("isSelected")) {
            ArShootAssetModel asset = this.findAssetByKey(payload.getString("resourceId"));
            if (asset != null) {
                this.collectibleSelector.updateSelection(asset, payload.getBoolean("isSelected"));
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ar_record_layout;
    }

    @Override
    public void registerModules(@NonNull ModuleRegistry registry) {
        registry.register("AR", new Module() {
            @Override
            public void invoke(@NonNull ScriptInvocation invocation) {
                invocation.getType();
                String methodName = invocation.getMethod();
                String payload = invocation.getData();

                JSONObject json = null;
                try {
                    // A payload that fails to parse is printed and leaves json null. Each branch
                    // below then either checks for null or receives it.
                    json = JSON.parseObject(payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // CloseAR finishes with the error result; OpenUrl is routed only when the payload
                // holds detailJumpUrl; everything else goes to handleScriptCall.
                if ("CloseAR".equals(methodName)) {
                    ArRecordFragment.this.finishWithError();
                } else if ("OpenUrl".equals(methodName) && json != null && json.containsKey("detailJumpUrl")) {
                    String detailJumpUrl = json.getString("detailJumpUrl");
                    PageRouteManager.gotoPage(ArRecordFragment.this.requireActivity(), Uri.parse(detailJumpUrl));
                } else {
                    ArRecordFragment.this.handleScriptCall(methodName, json);
                }

            }
        });
        registry.register("ARRecord", new Module() {
            @Override
            public void invoke(@NonNull ScriptInvocation invocation) {
                invocation.getType();
                String methodName = invocation.getMethod();
                String payload = invocation.getData();

                JSONObject json = null;
                try {
                    json = JSON.parseObject(payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Engine-side removal and addition of collectibles keep the selection manager and
                // checkbox states in step.
                if ("DeleteCollectible".equals(methodName)) {
                    ArRecordFragment.this.onCollectibleRemoved(json);
                } else if ("AddCollectible".equals(methodName)) {
                    ArRecordFragment.this.onCollectibleAdded(json);
                } else {
                    ArRecordFragment.this.handleScriptCall(methodName, json);
                }

            }
        });
        registry.register("Record", new Module() {
            @Override
            public void invoke(@NonNull ScriptInvocation invocation) {
                invocation.getType();
                String methodName = invocation.getMethod();
                String payload = invocation.getData();

                JSONObject json = null;
                try {
                    json = JSON.parseObject(payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any StartRecording reply re-enables the record button. Success unchecks the
                // record checkbox, which fires onCaptureClick's started branch, and then starts
                // timing; failure goes to onRecordError.
                if ("StartRecording".equals(methodName) && json != null) {
                    ArRecordFragment.this.canRecord = true;
                    if (json.getBoolean("success")) {
                        ArRecordFragment.this.recordCheckBox.setChecked(false);
                        ArRecordFragment.this.startRecordedState();
                    } else {
                        ArRecordFragment.this.onRecordError("");
                    }
                } else {
                    if ("StopRecording".equals(methodName) && json != null) {
                        ArRecordFragment.this.canRecord = true;
                        // Success re-checks the record checkbox, which fires onCaptureClick's
                        // stopped branch and cancels the timer, and then handles the file. A
                        // failed stop only re-enables the button.
                        if (json.getBoolean("success")) {
                            ArRecordFragment.this.recordCheckBox.setChecked(true);
                            ArRecordFragment.this.onRecordFinished(json.getString("path"), null);
                        }
                    }

                    if ("TakePhoto".equals(methodName) && json != null) {
                        if (json.getBoolean("success")) {
                            ArRecordFragment.this.onPhotoTaken("" + json.getString("path"));
                        } else {
                            ToastUtil2.show("拍照失败，请重试。");
                        }
                    }

                }
            }
        });
        // The view model builds the Resource handler, so viewModel must be set before modules are
        // registered.
        registry.register("Resource", this.viewModel.genResourceScriptHandler(this));
    }

    /**
     * Returns ArServiceProvider's engine delegate; initView passes it as the file downloader
     * factory.
     */
    public static EngineDelegate createDefaultEngineConfig() {
        return new ArServiceProvider().createEngineDelegate();
    }

    /**
     * Used by initView as the remote service factory.
     */
    public static RemoteServiceFactoryProduct createDefaultEngineListener() {
        return new ArServiceProvider().createRemoteServiceFactory();
    }

    /**
     * Builds the reporter passed to the engine builder.
     */
    public static Reporter createDefaultEngineLoader() {
        return new ArReporterFactory(RuleConfigStore.INSTANCE);
    }

    @Override
    public void onEngineLoadStateChanged(@NonNull EngineLoadState state, @Nullable String msg) {
        // Detecting and plane states can arrive more than once; the isActive check and the 500 ms
        // debounce in the selector path keep them from stacking dialogs.
        switch (state) {
            case AR_DETECTING:
            case IDENTIFICATION_PLANE:
                this.dismissLoading();
                this.showCollectionSelector();
                break;
            // Fetch and download errors report code 1 and install errors code 2, with the time
            // since engineStartTime. Init, timeout and verify errors close the screen without a
            // report, and a finished install reports code 0.
            case FETCH_PACKAGE_INFO_ERROR:
            case DOWNLOAD_ERROR:
                ToastUtil2.showError("资源下载失败，请重试。");
                ArEventReporter.reportResourceEvent(1, msg, System.currentTimeMillis() - this.engineStartTime, 0);
                this.finishActivity();
                break;
            case INIT_ENGINE_ERROR:
            case LOAD_PACKAGE_TIMEOUT:
            case VERIFY_LUA_ERROR:
                ToastUtil2.showError("资源下载失败，请重试。");
                this.finishActivity();
                break;
            case INSTALL_ERROR:
                ToastUtil2.showError("资源下载失败，请重试。");
                ArEventReporter.reportResourceEvent(2, msg, System.currentTimeMillis() - this.engineStartTime, 0);
                this.finishActivity();
                break;
            case INSTALL_FINISHED:
                ArEventReporter.reportResourceEvent(0, msg, System.currentTimeMillis() - this.engineStartTime, 0);
                break;
            default:
                break;
        }
    }
}
