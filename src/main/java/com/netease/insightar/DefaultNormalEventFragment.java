/*
 * Abstract fragment that wraps the base class's event and model callbacks with a loading layout, a
 * spinning image and a progress text for a non-camera AR event. An event fetched over the network
 * may first raise a mobile-data warning dialog. The event then downloads, with start, progress and
 * end updating the loading UI, is unzipped, and is finally shown by doArShowView, which hides the
 * loading UI. Dynamic models follow a similar path and are added with doArAddModel after
 * unzipping. All show and hide helpers use views assigned in initView, so that method must run
 * before any callback that touches the loading UI.
 */
package com.netease.insightar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.Share3dEventMessage;

/**
 * 一个默认非相机事件ui，图片、模型、文字加载UI
 */
public abstract class DefaultNormalEventFragment extends BaseInsightNormalEventFragment {

    private static final String TAG = DefaultNormalEventFragment.class.getSimpleName();

    private ImageView closeImageView;

    /**
     * 返回布局中的NEArView
     *
     * @return NEArView对象
     */
    @Override
    protected NEArView createArView() {
        // The cast assumes the layout from getLayoutXml holds a NEArView with this id.
        return (NEArView) findViewById(R.id.neArView);
    }

    /**
     * 选择对应的布局xml
     * @return layout 布局
     */
    @Override
    protected int getLayoutXml() {
        return R.layout.insight_ar_normal_event;
    }

    private TextView progressText;

    private LinearLayout loadingLayout;

    private ImageView loadingImageView;

    private Animation loadingAnimation;

    /**
     * 初始化配置view，如果view不包括在默认配置文件中，则需要重载该方法,以下是一个demo的示例
     */
    @Override
    protected void initView() {
        progressText = (TextView) findViewById(R.id.txt_progress);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImageView = (ImageView) findViewById(R.id.loading_imageview);
        // The animation is loaded once and reused by every showLoadingView call; the linear
        // interpolator keeps the rotation speed even.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.insight_loading_circle_rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(interpolator);

        closeImageView = (ImageView) findViewById(R.id.back);
        // A subclass can hide the button by overriding isShowCloseImageView; the click listener is
        // still attached.
        if (!isShowCloseImageView()) {
            closeImageView.setVisibility(View.GONE);
        }
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /**
     *是否显示关闭按钮
     * @return
     */
    protected boolean isShowCloseImageView() {
        return true;
    }

    /**
     * 显示2D模型下载进度条
     *
     * @return 是否显示2D模型下载进度条
     */
    protected boolean isShowDownloadProgress() {
        // Reads the global ArConfig setting; subclasses may override it to decide per screen.
        return ArConfig.getInstance().isShowDownloadProgress();
    }

    /**
     * 加载模型，调用showLoadingView()接口显示进度条
     *
     * @param modelNamePrefix 模型名字前缀，为空时不加载
     */
    @Override
    protected void obtainArDynamicModel(String modelNamePrefix) {
        // A null or empty prefix only logs a warning; no loading UI is shown and the base class is
        // not called.
        if (TextUtils.isEmpty(modelNamePrefix)) {
            Logger2.warn(TAG, "load model, but model name is null");
            return;
        }
        showLoadingView(R.string.resources_loading);
        super.obtainArDynamicModel(modelNamePrefix);
    }

    /**
     * 模型数据从网络请求成功后调用, hideLoadingView()隐藏加载动画
     * @param arInsightDynamicModelResult 模型下载结果
     */
    @Override
    protected void onObtainArDynamicModelDataNetworkSucc(ArInsightDynamicModelResult arInsightDynamicModelResult) {
        // Only hides the loading UI; the unzip callback later decides whether the model is added.
        hideLoadingView();
    }

    /**
     * 模型数据从网络请求失败后调用，showToast()展示Toast
     * @param errorCode 错误码
     * @param error 错误信息
     */
    @Override
    protected void onObtainArDynamicModelDataGetError(int errorCode, String error) {
        super.onObtainArDynamicModelDataGetError(errorCode, error);
        hideLoadingView();
        showToast(error);
    }

    /**
     * 模型数据解压后调用, 隐藏加载的ui并添加模型
     * @param modelName 模型名字
     * @param savedPath 保存路径
     */
    @Override
    protected void onObtainArDynamicModelDataUnZipEnd(String modelName, String savedPath) {
        super.onObtainArDynamicModelDataUnZipEnd(modelName, savedPath);
        hideLoadingView();
        // An empty path from the unzip step gives an error toast instead of adding the model.
        if (TextUtils.isEmpty(savedPath)) {
            showToast(R.string.resources_unzip_fail);
        } else {
            doArAddModel(modelName, savedPath);
        }
    }

    /**
     * 模型数据开始下载时调用, showLoadingView()展示输出进度条，{@link #onObtainArDynamicModelDownloadProgress}触发后，会实时更新界面
     * @param modelName 模型名字
     */
    @Override
    protected void onObtainArDynamicModelDownloadStart(String modelName) {
        super.onObtainArDynamicModelDownloadStart(modelName);
        showLoadingView(R.string.resources_loading);
    }

    /**
     * 模型数据下载过程中调用, 获取进度并更新进度文字
     * @param modelName 模型名字
     * @param progress 进度，正在下载进度查看
     */
    @Override
    protected void onObtainArDynamicModelDownloadProgress(String modelName, int progress) {
        super.onObtainArDynamicModelDownloadProgress(modelName, progress);
        // With the progress display on, a progress of 42 gives the loading text followed by
        // "(42)"; otherwise the plain loading text is shown.
        String txt = getString(R.string.resources_loading);
        if (isShowDownloadProgress()) {
            txt += "(" + progress + ")";
        }
        progressText.setText(txt);
    }

    /**
     * 模型数据下载失败调用，showToast()展示Toast
     * @param modelName 模型名字
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    @Override
    protected void onObtainArDynamicModelDownloadError(
            String modelName,
            int errorCode,
            String errorMessage
    ) {
        super.onObtainArDynamicModelDownloadError(modelName, errorCode, errorMessage);
        hideLoadingView();
        showDownloadToast(errorMessage);
    }

    /**
     * 事件请求成功后调用，若不允许在非wifi网络下载且事件需要下载, 弹出提示框
     * @param result {@link ArInsightEventResult}
     */
    @Override
    protected void onObtainArNormalEventDataNetworkSucc(final ArInsightEventResult result) {
        super.onObtainArNormalEventDataNetworkSucc(result);
        // Beyond the base handling, this method acts only when downloads are limited to Wi-Fi and
        // Wi-Fi is not connected.
        if(!isArDownloadEventOnAll() && !NetworkUtils2.isWifiConnected(getContext())) {
            // The dialog appears only when there is something to download (a size above 0 and not
            // up to date). Confirming starts the download, and cancelling closes the activity.
            if (result.getEventSize() > 0 && !result.isUpToDate()) {
                showDownloadWarningDialog(getMobileWarningContent(result), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        obtainArDownloadAnUnzipEventData(result);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            } else {
                obtainArDownloadAnUnzipEventData(result);
            }
        }
    }

    /**
     * 事件请求失败后调用，showToast()展示Toast
     * @param errCode 错误码
     * @param errorMsg 错误信息
     */
    @Override
    protected void onObtainArNormalEventDataNetworkError(int errCode, String errorMsg) {
        // Hides the loading UI and shows the error message.
        hideLoadingView();
        showToast(errorMsg);
    }

    /**
     * 事件开始解压时调用, showUnzipStartView()展示解压时的ui
     * @param eventId 事件ID
     */
    @Override
    protected void onObtainArNormalEventUnZipStart(String eventId) {
        super.onObtainArNormalEventUnZipStart(eventId);
        showUnzipStartView();
    }

    /**
     * 事件解压完毕后调用, hideUnzipStartView()隐藏解压时的ui
     * @param eventId 事件ID
     * @param savePath 事件本地路径
     */
    @Override
    protected void onObtainArNormalEventDataUnZipEnd(String eventId, String savePath) {
        hideUnzipStartView();
        // An empty save path means the unzip failed, so a toast is shown and nothing is displayed.
        if (TextUtils.isEmpty(savePath)) {
            showToast(R.string.resources_unzip_fail);
        } else {
            // false is passed as isEventPath.
            doArShowView(eventId, savePath, false);
        }
    }

    /**
     * 事件开始下载时调用, showLoadingView()展示输出进度条，{@link #onObtainArNormalEventDownloadProgress}触发后，会实时更新界面
     * @param eventId 事件ID
     */
    @Override
    protected void onObtainArNormalEventDownloadStart(String eventId) {
        super.onObtainArNormalEventDownloadStart(eventId);
        showLoadingView(R.string.resources_loading);
    }

    /**
     * 事件下载过程中调用, 获取进度并更新进度文字
     * @param eventId 事件ID
     * @param progress 进度
     */
    @Override
    protected void onObtainArNormalEventDownloadProgress(String eventId, int progress) {
        super.onObtainArNormalEventDownloadProgress(eventId, progress);
        String txt = getString(R.string.resources_loading);
        if (isShowDownloadProgress()) {
            txt += "(" + progress + ")";
        }
        progressText.setText(txt);
    }

    /**
     * 事件下载完毕后调用, hideLoadingView()隐藏进度条
     * @param eventId 事件ID
     */
    @Override
    protected void onObtainArNormalEventDownloadSucc(String eventId) {
        super.onObtainArNormalEventDownloadSucc(eventId);
        hideLoadingView();
    }

    /**
     * 事件下载失败后调用, hideLoadingView()隐藏进度条, showDownloadToast()展示错误信息
     * @param eventId 事件ID
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    @Override
    protected void onObtainArNormalEventDownloadError(String eventId, int errorCode, String errorMessage) {
        super.onObtainArNormalEventDownloadError(eventId, errorCode, errorMessage);
        hideLoadingView();
        showDownloadToast(errorMessage);
    }

    /**
     * 模型中弹出分享框触发时调用
     * @param share3dEventMessage 分享信息
     */
    @Override
    protected void on3dMessageShare(Share3dEventMessage share3dEventMessage) {
        // Passes the 3D scene's share request straight to share.
        share(share3dEventMessage);
    }

    /**
     * 模型中执行native指令时调用
     * @param executeScript3dEventMessage native 请求信息
     */
    @Override
    protected void on3dMessageExecuteScripts(ExecuteScript3dEventMessage executeScript3dEventMessage) {
    }

    /**
     * 模型中指定模型加载调用，通过{@link #obtainArDynamicModelAndDownloadData(String)}触发模型下载
     * @param modelName
     */
    @Override
    protected void on3dMessageLoadModel(String modelName) {
        obtainArDynamicModelAndDownloadData(modelName);
    }

    /**
     * 是否触发云识别相关事件
     * @return
     */
    @Override
    public boolean activateCloudRecognitionService() {
        // Returning false keeps cloud recognition events turned off for this screen.
        return false;
    }

    protected void showUnzipStartView() {
        // Keeps the layout visible but stops and hides the spinner, so only the unzip text
        // remains.
        if (loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        loadingImageView.clearAnimation();
        loadingImageView.setVisibility(View.GONE);
        progressText.setText(R.string.resources_unziping);
    }

    /**
     * Unzip completion uses the same teardown as loading.
     */
    protected void hideUnzipStartView() {
        hideLoadingView();
    }

    protected void showLoadingView(int resourceId) {
        // The spinner is made visible again only when the whole layout was GONE. After
        // showUnzipStartView, the layout is still visible and the image stays hidden.
        if (loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImageView.setVisibility(View.VISIBLE);
        }
        loadingImageView.startAnimation(loadingAnimation);
        progressText.setText(resourceId);
    }

    /**
     * Same as the resource-id overload, but it takes literal text.
     */
    protected void showLoadingView(String text) {
        if (loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImageView.setVisibility(View.VISIBLE);
        }
        loadingImageView.startAnimation(loadingAnimation);
        progressText.setText(text);
    }

    protected void hideLoadingView() {
        // The animation is cleared before hiding, so the spinner does not keep animating off
        // screen.
        loadingImageView.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local data needs no network fetch, so loading is hidden. Otherwise the loading UI shows
        // as soon as the view exists.
        if (isLocalData()) {
            hideLoadingView();
        } else {
            showLoadingView(R.string.resources_loading);
        }
    }

    /**
     * These setters use closeImageView, so they work only after initView has run.
     */
    protected void setCloseImageResource(int resId) {
        closeImageView.setImageResource(resId);
    }

    protected void setCloseImageBitmap(Bitmap bm) {
        closeImageView.setImageBitmap(bm);
    }

    protected void setCloseImageDrawable(Drawable drawable) {
        closeImageView.setImageDrawable(drawable);
    }

    @Override
    protected void doArShowView(String eventId, String savePath, boolean isEventPath) {
        // Hides any loading or unzip UI before the base class displays the event.
        hideLoadingView();
        super.doArShowView(eventId, savePath, isEventPath);
    }
}
