/*
 * Lets the user preview a recorded AR video with optional background music and a watermark, then
 * renders the final file and hands it on. onParseArguments reads the input path and routing data and
 * sets up the shared audio player and the music selector. initView then binds the views and
 * starts a looping preview of the same local file. Music choices made in the selector drive the
 * audio player and rewind the preview so both start together. Pressing done renders on a worker
 * thread. On success the result is uploaded, optionally copied to the gallery, and then either
 * returned to the caller as an activity result or passed to a web page through a route URL.
 */
package com.beldanex.fans.biz.arrecording;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import music.MusicSelector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.editor.APMVideoProcessor;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.ActivityStackManager;
import com.beldanex.fans.basic.util.PermissionHelper;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.arrecording.rxandroidaudio.AudioPlayerController;
import com.beldanex.fans.biz.arrecording.rxandroidaudio.PlayConfig;
import com.beldanex.fans.biz.arrecording.rxandroidaudio.PlayResultObserver;
import com.beldanex.fans.biz.arrecording.ui.dialog.MusicSelectHUDDialog;
import com.beldanex.fans.biz.mediadetail.FansPlayerManager;
import com.beldanex.fans.foundation.media.MediaAssetUploader;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.remas.util.ImageUtils;
import com.beldanex.fans.remas.util.ThreadUtils;
import com.beldanex.fans.remas.util.FileUtils2;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.util.ToastUtil2;
import com.beldanex.kui.LoadingDialog;
import com.mpaas.mas.adapter.api.MPLogger;

import music.MusicItem;

import media.VideoMetadata;
import media.VideoResult;

import io.reactivex.schedulers.Schedulers;

import device.SignedInUser;

import report.ArEventReporter;

import media.MediaSource;

import config.FeatureSwitch;

import com.beldanex.fans.foundation.logger.SpmTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every button and as the change listener for the save-to-gallery
 * checkbox, so all view events arrive in onClick and onCheckedChanged.
 */
public class ArVideoEditFragment extends ArEditFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView backIv;
    private ConstraintLayout bottomLayout;
    private CheckBox bottomCheckBox;
    private TextView bottomTv;
    private TextView doneTv;
    private FrameLayout editContainer; //播放器容器
    private FansPlayerManager playerManager;
    private String localPath;
    private AudioPlayerController audioPlayer;
    private MusicSelector musicSelector; //音频选择器
    private ImageView selectIv;
    private TextView selectMusicTv;
    private ImageView deleteIv;
    private LoadingDialog loadingDialog;
    private APMVideoProcessor processor;
    private String targetUrl;
    private String dataKey;
    private JSONArray collectibleIds;
    private long startTime = 0L;
    //处理的步骤
    private int processStep = 0;
    private LinearLayout markLayout;
    private TextView markTv;
    /**
     * Built from the rendered file in onSuccess; returnVideoResult reads its duration, cover, size
     * and dimensions, so it must be set before that method runs.
     */
    private VideoResult videoResult; //返回数据
    /**
     * Time of the last accepted tap on the music buttons, used to drop repeat taps within one
     * second.
     */
    private long lastClickTime = 0L;
    // 是否在onStop时结束当前的activity
    private boolean finishOnStop = false;
    // 选择音乐的布局
    private LinearLayoutCompat musicLayout;

    @Override
    public int getLayoutId() {
        return R.layout.ar_video_edit_layout;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b48409";
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }

    private HashMap<String, String> eventParams; //事件参数

    /**
     * Every key is optional, and a missing key leaves its field null; collectibleIds is parsed
     * from a JSON array string.
     */
    @Override
    public void onParseArguments(@NonNull Bundle args) {
        super.onParseArguments(args);
        if (args.containsKey("localPath")) {
            localPath = args.getString("localPath");
        }
        if (args.containsKey("collectibleIds")) {
            collectibleIds = JSON.parseArray(args.getString("collectibleIds"));
        }
        if (args.containsKey("targetUrl")) {
            targetUrl = args.getString("targetUrl");
        }
        if (args.containsKey("dataKey")) {
            dataKey = args.getString("dataKey");
        }
        // Runs before the views exist, so the selector listener is registered ahead of initViews.
        initState();
    }

    /**
     * 初始化各种状态
     */
    private void initState() {
        eventParams = new HashMap<>();
        initAudioPlayer();
        initMusicSelector();
    }

    /**
     * 获取音频播放器
     */
    private void initAudioPlayer() {
        // Shared singleton instance; onDestroy releases it and drops this reference.
        audioPlayer = AudioPlayerController.getInstance();
    }

    /**
     * 初始化音乐选择器
     */
    private void initMusicSelector() {
        // Reuses an existing selector, so a repeated call only replaces the listener.
        if (musicSelector == null) {
            musicSelector = new MusicSelector();
        }
        // Every callback writes to views, so it relies on initViews having already bound
        // selectMusicTv and deleteIv.
        musicSelector.setListener(new MusicSelector.MusicSelectListener() {
            @Override
            public void onMusicSelected(MusicItem item) {
                if (item != null) {
                    selectMusicTv.setText(item.getName());
                    deleteIv.setVisibility(View.VISIBLE);
                    SpmTracker.expose(ArVideoEditFragment.this, "a2811.b48409.c117598.d243832");
                    // Plays the chosen file on repeat so it keeps going alongside the looping
                    // video preview; the outcome goes to a PlayResultObserver.
                    audioPlayer.play(PlayConfig
                                    .fromFile(FileUtils2.fileOf(item.getPath()))
                                    .setLooping(true)
                                    .build())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new PlayResultObserver());
                    rewindVideoPlayer(); //选择的时候重置到一开始位置
                }
            }

            @Override
            public void onMusicCleared() {
                resetMusicSelection();
            }

            @Override
            public void onPreviewChanged(boolean playing) {
                // Starting the preview rewinds the video so music and picture line up; stopping it
                // resets the label, hides delete and pauses music, just as a clear does.
                if (playing) {
                    rewindVideoPlayer();
                } else {
                    resetMusicSelection();
                }
            }

            @Override
            public void onOriginalSoundToggled(boolean playing) {
                // The original-sound switch maps onto the video's mute state; both players are
                // then rewound so they restart in step. A rewind only acts on a player that is
                // currently playing.
                if (playing) {
                    unmuteVideoPlayer();
                } else {
                    muteVideoPlayer();
                }
                rewindVideoPlayer();
                rewindMusicPlayer();
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Needs mContentView to be inflated already; this is reached through initView.
        backIv = mContentView.findViewById(R.id.ar_video_back_iv);
        bottomLayout = mContentView.findViewById(R.id.ar_video_bottom_ll);
        musicLayout = mContentView.findViewById(R.id.ar_video_music_ll);
        editContainer = mContentView.findViewById(R.id.ar_video_edit_sv);
        bottomCheckBox = mContentView.findViewById(R.id.ar_video_bottom_cb);
        bottomTv = mContentView.findViewById(R.id.ar_video_bottom_tv);
        doneTv = mContentView.findViewById(R.id.ar_video_bottom_done_tv);
        selectMusicTv = mContentView.findViewById(R.id.ar_video_select_music);
        selectIv = mContentView.findViewById(R.id.ar_video_select_iv);
        deleteIv = mContentView.findViewById(R.id.ar_video_delete_iv);
        markTv = mContentView.findViewById(R.id.ar_video_edit_mark_tv);
        markLayout = mContentView.findViewById(R.id.ar_video_edit_mark_ll);
        backIv.setOnClickListener(this);
        bottomTv.setOnClickListener(this);
        doneTv.setOnClickListener(this);
        selectIv.setOnClickListener(this);
        selectMusicTv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        bottomCheckBox.setOnCheckedChangeListener(this);
        // Called after every view it touches (editContainer, musicLayout, bottomLayout,
        // markLayout) has been bound above.
        initVideoPlayer();
        // Saving to the gallery defaults to on; because the listener is attached above, this fires
        // onCheckedChanged if the box starts unchecked.
        bottomCheckBox.setChecked(true);
        String mark = SignedInUser.getName();
        // The "@ name" text fills markLayout, which is later captured as the watermark bitmap.
        markTv.setText(String.format("@ %s", mark));
        SpmTracker.expose(this, "a2811.b48409.c117598");
        SpmTracker.expose(this, "a2811.b48409.c117598.d243824");
        SpmTracker.expose(this, "a2811.b48409.c117598.d243825");
        SpmTracker.expose(this, "a2811.b48409.c117599");
        SpmTracker.expose(this, "a2811.b48409.c117599.d243826");
        SpmTracker.expose(this, "a2811.b48409.c117599.d243827");
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_video_back_iv:
                //返回按钮
                returnToRecord();
                SpmTracker.click(this, "a2811.b48409.c117598.d243824");
                break;
            case R.id.ar_video_select_music:
            case R.id.ar_video_select_iv:
                long currentTime = System.currentTimeMillis();
                // Taps less than 1000 ms after the last accepted one are ignored, e.g. a tap at
                // 1500 ms after one at 1000 ms is dropped, so the dialog is not opened twice.
                if ((currentTime - lastClickTime) < 1000) break;
                lastClickTime = currentTime;
                MusicSelectHUDDialog musicDialog = new FansDialog.Builder<>(MusicSelectHUDDialog.class, requireContext())
                        .build();
                // The dialog shares this fragment's selector, so choices made there reach the
                // listener set in initMusicSelector.
                musicDialog.setAudioSelector(musicSelector);
                musicDialog.showDialog();
                SpmTracker.click(this, "a2811.b48409.c117598.d243825");
                break;
            case R.id.ar_video_bottom_tv:
                // The text label toggles the checkbox, whose state decides whether the rendered
                // video is saved to the gallery.
                bottomCheckBox.setChecked(!bottomCheckBox.isChecked());
                break;
            case R.id.ar_video_bottom_done_tv:
                //点击完成
                showLoading();
                startVideoProcessing();
                SpmTracker.click(this, "a2811.b48409.c117599.d243827");
                break;
            case R.id.ar_video_delete_iv:
                // 删除音频
                musicSelector.setMusicSelected(false);
                resetMusicSelection();
                SpmTracker.click(this, "a2811.b48409.c117598.d243832");
                break;
            default:
                break;
        }
    }

    /**
     * Only records the tap; the checked state itself is read when rendering succeeds.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 点击保存到相册
        SpmTracker.click(this, "a2811.b48409.c117599.d243826");
    }

    /**
     * 返回上一页
     */
    public void returnToRecord() {
        // With from=record this relaunches the recording activity, carrying mode across, before
        // finishing; any other or missing value just finishes. FLAG_ACTIVITY_FORWARD_RESULT passes
        // this activity's result target on to the new activity.
        if (getArguments() != null && getArguments().containsKey("from")) {
            if (StringUtils.isEqual("record", getArguments().getString("from"))) {
                //如果是来自视频录制的编辑，那么要回退到再去录制页面
                Intent intent = new Intent(requireActivity(), ArRecordActivity.class);
                if (getArguments() != null && getArguments().containsKey("mode")) {
                    intent.putExtra("mode", getArguments().getString("mode"));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                requireActivity().startActivity(intent);
            }
        }
        //关闭当前页面
        requireActivity().finish();
    }

    /**
     * Restores the placeholder label, hides delete, pauses music if it is playing and rewinds a
     * playing video. It does not change the selector's own selection flag.
     */
    private void resetMusicSelection() {
        selectMusicTv.setText(R.string.ar_recording_select_music);
        deleteIv.setVisibility(View.GONE);
        pauseMusic();
        rewindVideoPlayer();
    }

    /**
     * 视频静音
     */
    private void muteVideoPlayer() {
        if (playerManager != null) {
            playerManager.setMute(true);
        }
    }

    /**
     * 打开音频
     */
    private void unmuteVideoPlayer() {
        if (playerManager != null) {
            playerManager.setMute(false);
        }
    }

    /**
     * 释放视频渲染资源
     */
    private void disposeProcessor() {
        // Nulling after release means the next startVideoProcessing builds a fresh processor; this
        // is called on both callback outcomes and in onDestroy.
        if (processor != null) {
            processor.release();
        }
        processor = null;
    }

    /**
     * 开始进行视频渲染
     */
    public void startVideoProcessing() {
        // Runs on the ThreadUtils executor so rendering setup stays off the UI thread.
        // processStartTime gives the elapsed time reported on every outcome.
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long processStartTime = System.currentTimeMillis();
                try {
                    // An existing processor is reused only if it has not been disposed since the
                    // last run.
                    if (processor == null) {
                        processor = new APMVideoProcessor(requireActivity(), localPath);
                    }
                    //水印位置
                    Bitmap bitmap = ImageUtils.viewToBitmap(markLayout);
                    int videoWidth = VideoMetadata.getVideoWidth(localPath);
                    int videoHeight = VideoMetadata.getVideoHeight(localPath);
                    // The offsets are fractions of the frame that place the watermark 8 dp from
                    // the right edge and 12 dp from the bottom. For example, width 1080, bitmap
                    // width 200 and 8 dp = 24 px give (1080-200-24)/1080 ≈ 0.793.
                    float offsetX = (videoWidth - bitmap.getWidth() - DensityUtils.dpToPx(8.0F)) / (videoWidth * 1.0f);
                    float offsetY = (videoHeight - bitmap.getHeight() - DensityUtils.dpToPx(12.0F)) / (videoHeight * 1.0f);
                    processor.addMark(offsetX, offsetY, bitmap);
                    if (musicSelector != null) {
                        MusicItem musicItem = musicSelector.getSelectedMusic();
                        // With no usable path, the music step still runs, using an empty path and
                        // the selector's volume.
                        if (musicItem != null && !StringUtils.isEmpty(musicItem.getPath())) {
                            processor.addMusic(musicSelector.getSelectedMusic().getPath(), musicSelector.getVolume());
                        } else {
                            //未选择音乐
                            processor.addMusic("", musicSelector.getVolume());
                        }
                        // Marks that the music step was reached; it stays 0 when musicSelector is
                        // null, and it is sent with every outcome report.
                        processStep = 1;
                    }
                    boolean processorStart = processor.prepare();
                    new StringBuilder().append("processor prepare:").append(processorStart);
                    processor.processor(new APMVideoProcessor.Callback() {
                        @Override
                        public void onSuccess(String ret) {
                            new StringBuilder().append("processor onSuccess:").append(ret);
                            // Released first, so every success path leaves no processor behind.
                            disposeProcessor();
                            // A blank output path is handled like a failure: dismiss, toast and
                            // stop.
                            if (StringUtils.isBlank(ret)) {
                                dismissLoading();
                                ToastUtil2.showToast("音乐添加服务错误，请重试");
                                return;
                            }
                            // Must be assigned before either branch below, since both end in
                            // returnVideoResult.
                            videoResult = new VideoResult(requireActivity(), ret);
                            // The upload starts whatever the checkbox state is.
                            uploadMediaFile(ret);
                            dismissLoading();
                            // The gallery branch calls returnVideoResult itself after the copy
                            // finishes.
                            if (bottomCheckBox.isChecked()) {
                                saveVideoToGallery(ret);
                            } else {
                                returnVideoResult(ret);
                            }
                            // 上报事件
                            long fileSize = VideoMetadata.getFileSize(ret);
                            String fileMd5 = FileUtils2.getFileMd5(ret);
                            // Status 0 and an empty message mark success, reported with the
                            // elapsed time, the step reached, the output size and the MD5.
                            ArEventReporter.reportVideoProcess(0, "", System.currentTimeMillis() - processStartTime, processStep, fileSize, fileMd5);
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            new StringBuilder().append("processor onFail:").append(msg);
                            // Disposes, hides loading and reports status 1 with the library's
                            // message and the step reached.
                            disposeProcessor();
                            dismissLoading();
                            ToastUtil2.showToast("音乐添加服务错误，请重试");
                            // 上报事件
                            ArEventReporter.reportVideoProcess(1, msg, System.currentTimeMillis() - processStartTime, processStep, 0L, "");
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown during synchronous setup (processor creation,
                    // watermark, music, prepare) and reports status 1 with no message.
                    dismissLoading();
                    ToastUtil2.showToast("音乐添加服务错误，请重试");
                    ArEventReporter.reportVideoProcess(1, "", System.currentTimeMillis() - processStartTime, processStep, 0L, "");
                }
            }
        });
    }

    /**
     * 显示正在处理弹窗
     */
    public void showLoading() {
        // Created lazily once and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireActivity());
        }
        loadingDialog.show();
    }

    /**
     * 关掉弹窗
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 返回视频结果
     *
     * @param realPath 视频路径
     */
    public void returnVideoResult(String realPath) {
        // Posts to the UI thread because this is reached from the processing callback and from the
        // permission callback.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkActivityStack();
                // Without targetUrl the metadata goes back as result code 1020 and the activity
                // finishes. Duration is divided by 1000 as an integer, e.g. 15400 becomes 15.
                if (TextUtils.isEmpty(targetUrl)) {
                    // 没有目标页面时直接返回结果
                    Intent intent = new Intent();
                    JSONObject videoJson = new JSONObject();
                    videoJson.put("videoPath", realPath);
                    videoJson.put("duration", videoResult.getDuration() / 1000);
                    videoJson.put("coverUrl", videoResult.getCoverUrl());
                    videoJson.put("width", videoResult.getWidth());
                    videoJson.put("height", videoResult.getHeight());
                    videoJson.put("size", videoResult.getSize());
                    videoJson.put("audioId", resolveMusicId());
                    videoJson.put("collectibleIds", collectibleIds == null ? "" : collectibleIds);
                    intent.putExtra("error", 0);
                    intent.putExtra("errorMessage", "");
                    intent.putExtra("data", videoJson);
                    requireActivity().setResult(1020, intent);
                    requireActivity().finish();
                    return;
                }
                // With targetUrl, the same metadata plus preCoverUrl and a from tag is serialized
                // to JSON and delivered to a web page inside a route URL.
                JSONObject data = new JSONObject();
                data.put("path", realPath);
                data.put("size", videoResult.getSize());
                data.put("duration", videoResult.getDuration() / 1000);
                data.put("width", videoResult.getWidth());
                data.put("height", videoResult.getHeight());
                data.put("audioId", resolveMusicId());
                data.put("coverUrl", videoResult.getCoverUrl());
                data.put("preCoverUrl", videoResult.getCoverUrl());
                data.put("collectibleIds", collectibleIds != null ? collectibleIds : "");
                data.put("from", "AR_SHOOT_VIDEO_FEED");

                String localVideoObject = data.toJSONString();

                String webviewOptions = "transparentTitle=always&hidesTitleBar=true";
                String url = "beldanex://web?appid=68687967";

                String encodeOptions = Uri.encode(webviewOptions);
                encodeOptions = "&__webview_options__=" + encodeOptions;

                String encodeObject = Uri.encode(localVideoObject);
                encodeObject = "&localVideoObject=" + encodeObject;
                // The payload and options are appended to targetUrl as query parameters, and the
                // whole string is encoded again as the url parameter, so they end up double
                // encoded inside the outer link.
                url += "&url=" + Uri.encode(targetUrl + encodeObject + encodeOptions);

                // Set before routing so that onStop finishes this activity once the web page
                // covers it.
                finishOnStop = true;
                PageRouteManager.gotoPage(requireActivity(), Uri.parse(url));
            }
        });
    }

    /**
     * 保存到相册
     *
     * @param filePath 文件路径
     */
    public void saveVideoToGallery(String filePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @SuppressLint("CheckResult")
            @Override
            public void run() {
                // Only a granted result continues; a denial copies nothing and returns no result.
                PermissionHelper.requestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                String publicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                                String fileName = FileUtils2.fileNameOf(filePath);
                                String targetPath = publicPath + File.separator + requireActivity().getPackageName() + "/" + fileName;
                                FileUtils2.copyFile(filePath, targetPath);
                                FileUtils2.notifyMediaScan(targetPath);
                                // Returns the original rendered path, not the gallery copy.
                                returnVideoResult(filePath);
                            }
                        });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the processor, the video player and the shared audio player. audioPlayer is
        // then nulled so the helper methods' null checks skip it.
        super.onDestroy();
        disposeProcessor();
        if (playerManager != null) {
            playerManager.release();
        }
        audioPlayer.stopPlay();
        editContainer = null;
        audioPlayer = null;
    }

    @Override
    public void onPause() {
        // Audio is paused only when a media player exists, that is, once something has been
        // played.
        super.onPause();
        if (playerManager != null) {
            playerManager.pause();
        }
        if (audioPlayer != null && audioPlayer.getMediaPlayer() != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the video and, while music is still selected, the audio.
        if (playerManager != null) {
            playerManager.resume();
        }
        if (audioPlayer != null && audioPlayer.getMediaPlayer() != null
                && musicSelector != null && musicSelector.isMusicSelected()) {
            audioPlayer.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishes only after returnVideoResult has routed to a web page.
        if (finishOnStop) {
            requireActivity().finish();
        }
    }

    private void rewindMusicPlayer() {
        // Rewinds only when music is actually playing; otherwise this does nothing.
        if (audioPlayer != null && audioPlayer.getMediaPlayer() != null && audioPlayer.getMediaPlayer().isPlaying()) {
            audioPlayer.getMediaPlayer().seekTo(0);
        }
    }

    private void rewindVideoPlayer() {
        // Same rule as the music rewind: only a playing video is sought back to 0.
        if (playerManager != null && playerManager.isPlaying()) {
            playerManager.seekTo(0);
        }
    }

    private void pauseMusic() {
        if (audioPlayer != null && audioPlayer.getMediaPlayer() != null && audioPlayer.getMediaPlayer().isPlaying()) {
            audioPlayer.pause();
        }
    }

    private void initVideoPlayer() {

        try {
            // A failure while building the player is logged and leaves playerManager null, which
            // every player helper checks.
            FansPlayerManager.Builder builder = new FansPlayerManager.Builder();
            // The container hosts both the surface and the player UI; looping keeps the preview
            // running alongside the looping music.
            builder.setActivity(getActivity())
                    .setSurfaceContainer(editContainer)
                    .setContainer(editContainer)
                    .setLooping(true);
            playerManager = builder.build();
            MediaSource mediaSource = MediaSource.create(localPath, true);
            playerManager.setMediaSource(mediaSource);
        } catch (Exception e) {
            MPLogger.event("ArVideoEditFragment.exoPlayer.exception:" + e.getMessage());
        }

        try {
            // Landscape videos get a translucent background on the music bar and a recomputed
            // watermark margin.
            if (VideoMetadata.isLandscape(localPath)) {
                //如果是横屏，布局需要调整一下
                musicLayout.setBackgroundResource(R.drawable.ar_record_edit_white_shape);
                musicLayout.setAlpha(0.8f);
                //底部按钮和视频文件高度相关
                bottomLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markLayout.getLayoutParams();
                        // The margin is half of (container height minus video height minus bar
                        // height), plus the mark height and 8 dp. For example, 1800, 1080 and 200
                        // give 260, and adding a 40 px mark and 24 px gives 324.
                        params.bottomMargin = (int) (((editContainer.getHeight() - VideoMetadata.getVideoHeight(localPath) - bottomLayout.getHeight()) / 2.0f))
                                + markLayout.getHeight() + DensityUtils.dpToPx(8.0F);
                        markLayout.setLayoutParams(params);
                    }
                });
            }
        } catch (Exception e) {
            MPLogger.event("ArVideoEditFragment.horizontalVideo.exception:" + e.getMessage());
        }
    }

    private void checkActivityStack() {
        // Logs an event when this activity is the only one left on the stack (size 1 or less).
        int size = ActivityStackManager.getInstance().getStackSize();
        new StringBuilder().append("activityStack size=").append(size);
        if (size <= 1) {
            MPLogger.event("video_edit_activity_cycled", "fensili");
        }
    }

    private String resolveMusicId() {
        // 如果选择了音频则返回其id，否则返回空串
        if (musicSelector != null && musicSelector.isMusicSelected()) {
            if (musicSelector.getSelectedMusic() != null) {
                return musicSelector.getSelectedMusic().getId();
            }
        }
        return "";
    }

    private void uploadMediaFile(String filePath) {
        // The upload is skipped whenever the key_upload_disabled switch is enabled.
        boolean forbidUpload = FeatureSwitch.isEnabled("key_upload_disabled");
        if (!forbidUpload) {
            long uploadStartTime = System.currentTimeMillis();
            MediaAssetUploader uploader = FileUploadManager.INSTANCE.getMediaAssertUploader(filePath);
            // Progress and completion are forwarded to static helpers, so no fragment state is
            // held by the uploader's listeners.
            uploader.setProgressListener(progress -> ArVideoEditFragment.onUploadProgress(progress));
            uploader.addCompleteListener(resEvent -> ArVideoEditFragment.onUploadFinished(uploadStartTime, resEvent));
            uploader.start();
        }
    }

    private static void onUploadProgress(int progress) {
        new StringBuilder().append("MediaAssetUploader setProgressListener progress: ").append(progress);
    }

    /**
     * Logs the elapsed milliseconds as tc, and code 0 when the uploader reports no error or 1
     * otherwise.
     */
    private static void onUploadFinished(long uploadStartTime, MediaAssetUploader uploader) {
        Map<String, String> extParams = new HashMap<>();
        extParams.put("tc", String.valueOf(System.currentTimeMillis() - uploadStartTime));
        extParams.put("code", uploader.getError() == null ? "0" : "1");
        MPLogger.event("ArVideoEditFragment.upload", extParams);
    }
}
