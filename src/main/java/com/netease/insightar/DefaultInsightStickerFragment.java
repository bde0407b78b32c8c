/*
 * Bottom control bar for an AR sticker screen: one shutter either takes a photo or starts and
 * stops a screen recording, depending on cameraMode. Photo and video files are created under
 * savePath with a timestamped name. Capture results return through onCaptureFinish and
 * onCaptureError, and recording events return through recordCallback, which is registered in
 * onStart and unregistered in onStop. A CountDownTimer built in initBottomView drives the progress
 * bar and the seconds counter between startTimer and stopTimer, and it stops the recording once
 * recordDurationMs has passed. startTimer, stopTimer and switchCameraMode use views and the timer
 * assigned in initBottomView, so that method must run first.
 */
package com.netease.insightar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;
import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.beldanex.fans.uiwidget.clip.CircleImageView;
import com.netease.insightar.commonbase.widgets.customview.RecordingProgressBar;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.message.IAr3dEventMessage;

import java.io.File;
import java.io.IOException;

public class DefaultInsightStickerFragment extends BaseStickerFragment implements View.OnClickListener, OnArInsightCaptureFileSavedCallback {

    /**
     * Lowest length in seconds that setRecordingCountTime accepts; smaller values fall back to the
     * default.
     */
    private static final int MIN_RECORD_SECONDS = 10;

    /**
     * Highest accepted length in seconds, and also the base of the timer length: 20 * 1000 + 500 =
     * 20500 ms.
     */
    private static final int MAX_RECORD_SECONDS = 20;

    /**
     * 10 * 1000 + 500 = 10500 ms; used at start and whenever setRecordingCountTime gets a value
     * outside 10 to 20.
     */
    private static final int DEFAULT_RECORD_DURATION_MS = MIN_RECORD_SECONDS * 1000 + 500; // 录制时长

    /**
     * Evaluated once when the class loads; it ends with a separator so that a file name can be
     * appended directly.
     */
    private static final String DEFAULT_SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath() + File.separator + "InsightAR" + File.separator;

    private final String TAG2 = DefaultInsightStickerFragment.class.getSimpleName();

    private TextView counterText;

    private RecordingProgressBar recordingProgressBar;

    private CircleImageView thumbnailView;

    private ImageView takePhotoView;

    private ImageView switchModeView;

    private FrameLayout shotLayout;

    /**
     * Created once in initBottomView; startTimer and stopTimer start and cancel this same
     * instance.
     */
    private CountDownTimer countDownTimer;

    private boolean recording;

    /**
     * Read on each tick of the timer built in initBottomView, so a later call to
     * setRecordingCountTime also changes when the timer finishes.
     */
    private int recordDurationMs = DEFAULT_RECORD_DURATION_MS;

    /**
     * Must end with a separator, because the create*FilePath methods append the file name without
     * adding one.
     */
    private String savePath = DEFAULT_SAVE_PATH;

    /**
     * 相机模式
     * 1：拍照 2：录屏
     */
    private int cameraMode = 2;

    /**
     * Creates the folder if needed, then an empty "insight_ar_p<millis>.jpg" file. Returns the
     * path when the file was created or already existed, and null when createNewFile throws.
     */
    private String createPhotoFilePath() {
        if (!FileUtils2.exists(savePath)) {
            //并新建文件夹
            new File(savePath).mkdirs();
        }
        String fileName = "insight_ar_p" + System.currentTimeMillis() + ".jpg";
        String path = savePath + fileName;
        File file;
        if (!FileUtils2.exists(path)) {
            file = new File(path);
            try {
                file.createNewFile();
                return path;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return path;
        }
        // Only reached after an IOException; onClick passes this null straight to doArTakePhoto.
        return null;
    }

    /**
     * Same steps as createPhotoFilePath, with an "insight_ar_v" prefix and an ".mp4" extension;
     * the result becomes the recorder's save path.
     */
    private String createVideoFilePath() {
        if (!FileUtils2.exists(savePath)) {
            //并新建文件夹
            new File(savePath).mkdirs();
        }
        String fileName = "insight_ar_v" + System.currentTimeMillis() + ".mp4";
        String path = savePath + fileName;
        File file;
        if (!FileUtils2.exists(path)) {
            file = new File(path);
            try {
                file.createNewFile();
                return path;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return path;
        }
        return null;
    }

    private boolean isRecording() {
        return recording;
    }

    /**
     * The recording flag is set when recording is requested and updated from these engine
     * callbacks, so a second tap before onRecordStart stops instead of starting again.
     */
    private OnArInsightRecordCallback recordCallback = new OnArInsightRecordCallback() {
        @Override
        public void onRecordStart() {
            // The timer starts only here, so progress is counted from the moment the engine
            // reports the start, not from the tap.
            recording = true;
            startTimer();
        }

        @Override
        public void onRecordFinish(String videoSavedPath, Bitmap thumbnail) {
            // Clearing the flag re-enables mode switching in onClick.
            recording = false;
            stopTimer();
            // A null thumbnail gives the failure toast, and thumbnailView keeps its previous
            // image.
            if (null == thumbnail) {
                showToast("录屏缩略图片渲染失败");
            } else {
                showToast("保存成功");
                thumbnailView.setImageBitmap(thumbnail);
            }
        }

        @Override
        public void onRecordError(String exceptionMessage) {
            // The timer is stopped here, so the progress views are hidden and the shutter is shown.
            recording = false;
            stopTimer();
            showToast("录屏失败： " + exceptionMessage);
        }
    };

    @Override
    protected void initBottomView() {
        // These ids come from the layout returned by getBottomViewXml.
        shotLayout = (FrameLayout) findViewById(R.id.shot_layout);
        takePhotoView = (ImageView) findViewById(R.id.insight_ar_take_photo_iv);
        switchModeView = (ImageView) findViewById(R.id.insight_ar_switch_take_mode);
        thumbnailView = (CircleImageView) findViewById(R.id.insight_ar_photo_thumbnail_iv);
        counterText = (TextView) findViewById(R.id.insight_ar_recording_counter);
        recordingProgressBar = (RecordingProgressBar) findViewById(R.id.insight_ar_round_recording_bar);

        // takePhotoView gets no listener, so shutter taps reach onClick through shotLayout.
        shotLayout.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        switchModeView.setOnClickListener(this);

        // Ticks every 100 ms for up to the longest allowed length and finishes once recordDurationMs
        // has passed. With 10500 ms and 6300 ms elapsed, progress is 6300 * 100 / 10500 = 60
        // and the counter shows "6s".
        final long timerMs = MAX_RECORD_SECONDS * 1000 + 500;
        countDownTimer = new CountDownTimer(timerMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is derived from the fixed timer length: 20500 - 14200 remaining =
                // 6300 ms.
                long elapsedMs = timerMs - millisUntilFinished;
                // Ends early once the chosen length is reached; with the default of 10500 ms, this
                // happens on the tick at or after 10500 ms of a 20500 ms timer.
                if (elapsedMs >= recordDurationMs) {
                    onFinish();
                    return;
                }
                // elapsedMs is below recordDurationMs here, so progress stays between 0 and 99.
                int progress = (int) (elapsedMs * 100 / recordDurationMs);
                recordingProgressBar.setProgress(progress);
                // Integer division truncates: 6999 ms shows "6s".
                counterText.setText((elapsedMs / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Runs from onTick, or by itself when all of timerMs runs out, which can happen
                // when recordDurationMs equals timerMs at 20 seconds. The recording flag is left
                // to onRecordFinish or onRecordError.
                doArStopRecord();
                stopTimer();
                countDownTimer.cancel();
            }
        };
    }

    @Override
    protected int getBottomViewXml() {
        return R.layout.insight_ar_sticker_function_control;
    }

    /**
     * Toggles between 1 and 2 and swaps both icons to match; any other value is left unchanged.
     */
    private void switchCameraMode() {
        switch (cameraMode) {
            case 1:   // 拍照变录屏
                cameraMode = 2;
                switchModeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.insight_ar_camera_turn_camera));
                takePhotoView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.insight_ar_camera_recording));
                break;
            case 2:   // 录屏变拍照
                cameraMode = 1;
                switchModeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.insight_ar_camera_turn_recording));
                takePhotoView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.insight_ar_camera_shot));
                break;
        }
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments of its own.
     */
    public static DefaultInsightStickerFragment newInstance() {
        Bundle args = new Bundle();
        DefaultInsightStickerFragment fragment = new DefaultInsightStickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Mode 1 captures a still image; mode 2 toggles recording on and off.
        if (id == R.id.shot_layout) {
            switch (cameraMode) {
                case 1:
                    // This fragment is passed as the capture callback, so the result arrives in
                    // onCaptureFinish or onCaptureError.
                    doArTakePhoto(createPhotoFilePath(), this);
                    break;
                case 2:
                    if (isRecording()) {
                        // The flag and the UI are reset at once, without waiting for
                        // onRecordFinish.
                        recording = false;
                        doArStopRecord();
                        stopTimer();
                    } else {
                        String videoPath = createVideoFilePath();
                        // The bit rate passed is 16 * 1000 * 1000 = 16000000.
                        ArInsightRecorderParam param = new ArInsightRecorderParam.Builder()
                                .setVideoSavedPath(videoPath)
                                .setVideoBitRate(16*1000*1000)
                                .build();
                        recording = true;
                        doArStartRecord(param);
                    }
                    break;
            }
        } else if (id == R.id.insight_ar_photo_thumbnail_iv) {
            if (null != clickListener) {
                clickListener.onThumbnailClick();
            }
        } else if (id == R.id.insight_ar_switch_take_mode) {
            // Mode changes are ignored while a recording is in progress.
            if (!isRecording()) {
                switchCameraMode();
            }
        }
    }

    @Override
    public void onCaptureFinish(String s, Bitmap bitmap) {
        if (null == bitmap) {
            showToast("拍照缩略图片渲染失败");
        } else {
            showToast("拍照成功");
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCaptureError(String exceptionMessage) {
        showToast("拍照失败: " + exceptionMessage);
    }

    /**
     * Set through setClickListener; while it is null, thumbnail taps do nothing.
     */
    private OnThumbnailClickListener clickListener;

    @Override
    public void onStart() {
        super.onStart();
        // The view's own counter is hidden because counterText shows the elapsed seconds instead.
        getInsightArView().hideDefaultRecordingCounter();
        // Paired with unRegisterArRecordListener in onStop, so callbacks only arrive while the
        // fragment is started.
        registerArRecordListener(recordCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag and resets the UI without calling doArStopRecord.
        recording = false;
        unRegisterArRecordListener(recordCallback);
        stopTimer();
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick();
    }

    public void setClickListener(OnThumbnailClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onMoreItemClicked() {}

    /**
     * 设置录屏时长
     * @param seconds
     */
    public void setRecordingCountTime(int seconds) {
        // Both bounds are inclusive: 15 gives 15500 ms, while 5 or 25 give the default of 10500
        // ms.
        if (seconds < MIN_RECORD_SECONDS || seconds > MAX_RECORD_SECONDS) {
            this.recordDurationMs = DEFAULT_RECORD_DURATION_MS;
        } else {
            this.recordDurationMs = seconds * 1000 + 500;
        }
    }

    /**
     * Hides the shutter and the sticker picker, shows the progress views, and starts the shared
     * timer from its full length.
     */
    public void startTimer() {
        recordingProgressBar.setVisibility(View.VISIBLE);
        takePhotoView.setVisibility(View.INVISIBLE);
        setStickerSelectViewVisibility(false);
        countDownTimer.start();
        counterText.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startTimer and resets the counter text to "0s"; it is also called when no timer is
     * running.
     */
    public void stopTimer() {
        takePhotoView.setVisibility(View.VISIBLE);
        recordingProgressBar.setVisibility(View.INVISIBLE);
        setStickerSelectViewVisibility(true);
        countDownTimer.cancel();
        counterText.setVisibility(View.INVISIBLE);
        counterText.setText("0s");
    }

    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
        // These two calls discard their results; only the switch below acts on the error code.
        result.getErrorCode();
        result.getExceptionMessage();
        // Only codes 25 and 24 produce a toast; every other code is ignored.
        switch (result.getErrorCode()) {
            case 25:
                Toast.makeText(getActivity(), "内容版本过旧", Toast.LENGTH_SHORT).show();
                break;
            case 24:
                Toast.makeText(getActivity(), "需要升级客户端", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onArEngineResult(ArInsightAlgResult algResult) {}

    @Override
    public void on3dEventMessage(IAr3dEventMessage message) {}
}
