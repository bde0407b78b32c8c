/*
 * Shows a video in a bottom-anchored popover dialog whose size, offset, title, cover and start
 * point come from a JSON object passed to parseParams. Playback runs through a FansPlayerManager
 * that playVideo rebuilds on each call via initPlayer. Its events update currentPosition, which is
 * reported to the dismiss listener and forwarded with control clicks. parseParams and bindViews
 * both lay out the window and start playback, so the two calls work in either order. Configuration
 * changes switch between the popover layout (updateDialogParams) and a full-window layout
 * (setFullScreenLayout), and lifecycle callbacks pause, resume and release the player.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.antui.utils.AUStatusBarUtil;
import com.alipay.mobile.nebulacore.util.NavigationBarUtil;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.PlayerActionListener;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.mediadetail.FansPlayerManager;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.ToastUtil2;
import com.mpaas.mas.adapter.api.MPLogger;

import media.MediaSource;
import player.PlayerEventListener;
import playercallback.DismissListener;

/**
 * Every method starts with the same check: when the static redirect is set and the proxy reports
 * support, the body is skipped, and for value-returning methods the proxy's result is returned
 * instead.
 */
public class PopoverPlayerDialog extends FansDialog {
    public static ChangeQuickRedirect instantRunRedirect;

    /**
     * Built by initPlayer. playVideo, onDestroy and the lifecycle callbacks stop, release, pause
     * or resume it, and each checks it for null first.
     */
    public FansPlayerManager playerManager;
    public DismissListener dismissListener;
    public PlayerActionListener playerListener;
    /**
     * Passed to the media source only when greater than zero, so 0 or a negative value plays from
     * the start.
     */
    public long startTime = 0;
    public TextView titleView;
    public FrameLayout videoPlayView;
    public ImageView closeView;
    public ConstraintLayout controlLayout;
    public FansImageView fullscreenView;
    public FansImageView backView;
    /**
     * Records whether the player was playing when the dialog paused, so onResume restarts only
     * playback the user had not paused.
     */
    public boolean wasPlayingOnPause = false;
    /**
     * Stays -1 until the first progress callback, is then updated by every progress tick and reset
     * to 0 on completion. This is the value sent to the dismiss listener and to the player
     * listener.
     */
    public long currentPosition = -1;

    public Activity activity;

    /**
     * The layout strings below hold raw JSON text; updateDialogParams parses width, height and
     * bottomMargin as integers, and initPlayer compares needReplay with "false".
     */
    public String cover;
    public String vid;
    public String title;
    public String needReplay;
    public String bottomMargin;
    public String width;
    public String height;

    public void onSetupDialogBefore() {

    }

    public void onSetupDialogAfter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_media_player;
    }

    /**
     * Runs after the parameters may already have been set, so it repeats the layout, title and
     * playback steps that parseParams skipped while the views were still null.
     */
    @Override
    public void bindViews(View rootView) {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{rootView}, this, instantRunRedirect, false, "10579", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        titleView = rootView.findViewById(R.id.media_player_title_tv);
        closeView = rootView.findViewById(R.id.media_player_close_iv);
        videoPlayView = rootView.findViewById(R.id.video_play_view_fl);
        controlLayout = rootView.findViewById(R.id.media_player_control_rl);
        fullscreenView = controlLayout.findViewById(R.id.play_fullscreen);
        backView = rootView.findViewById(R.id.player_back);
        // Must run after the lookups above, because updateDialogParams changes the visibility of
        // titleView and closeView without checking them for null.
        updateDialogParams();

        closeView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect instantRunRedirect;

            @Override
            public void onClick(View v) {
                if (instantRunRedirect == null || !PatchProxy.proxy(new Object[]{v}, this, instantRunRedirect, false, "10591", new Class[]{View.class}, Void.TYPE).isSupported) {
                    dismiss();
                }
            }
        });
        // With cancelling turned off, the dialog closes through the close button, the error path
        // or code that calls dismiss.
        setCancelable(false);

        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        if (videoPlayView != null && vid != null) {
            playVideo(vid);
        }
    }

    /**
     * Builds a new player manager and control set; playVideo calls it after releasing any earlier
     * manager, so each video gets a fresh manager and fresh listeners.
     */
    public final void initPlayer() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10582", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PlayerControlPlugin.ControlBuilder controlBuilder = new PlayerControlPlugin.ControlBuilder();
        controlBuilder.setControlView(controlLayout).setAutoHide(true).setActionListener(new PlayerActionListener() {
            public static ChangeQuickRedirect instantRunRedirect;
            @Override
            public void onPlayClicked(long position, int state) {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{new Long(position), new Integer(state)}, this, instantRunRedirect, false, "10592", new Class[]{Long.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                // Each control callback forwards the dialog's own currentPosition instead of its
                // position argument, and passes 1 or 0 as the state depending on isTablet.
                if (playerListener != null) {
                    playerListener.onPlayClicked(currentPosition, isTablet() ? 1 : 0);
                }
            }

            @Override
            public void onPauseClicked(long position, int state) {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{new Long(position), new Integer(state)}, this, instantRunRedirect, false, "10593", new Class[]{Long.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (playerListener != null) {
                    playerListener.onPauseClicked(currentPosition, isTablet() ? 1 : 0);
                }
            }

            @Override
            public void onFullscreenClicked(long position, int state) {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{new Long(position), new Integer(state)}, this, instantRunRedirect, false, "10594", new Class[]{Long.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                if (playerListener != null) {
                    playerListener.onFullscreenClicked(currentPosition, isTablet() ? 1 : 0);
                }
            }

            @Override
            public void onBackClicked() {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10595", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (playerListener != null) {
                    playerListener.onBackClicked();
                }
            }
        });
        // Looping stays on unless needReplay is exactly "false", so a missing, null or any other
        // value gives looping playback.
        boolean replay = !StringUtils.isEqual("false", needReplay);
        FansPlayerManager.Builder builder = new FansPlayerManager.Builder();
        // The fullscreen container is looked up from rootView, which bindViews has filled, so this
        // works only after the views are bound.
        builder.setActivity(activity).setPlayerType(FansPlayerManager.PlayerType.YOUKU).setPlayerContainer(videoPlayView).setFullscreenContainer(containerView.findViewById(R.id.fullscreen_player_container)).setControlBuilder(controlBuilder).setLoop(replay);
        playerManager = builder.build();
        playerManager.setPlayerEventListener(new PlayerEventListener() {
            public static ChangeQuickRedirect instantRunRedirect;
            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onError(int code, String message) {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{new Integer(code), message}, this, instantRunRedirect, false, "10599", new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PlayerEventListener.super.onError(code, message);
                // A tablet forces the host activity back to portrait, while a phone disables the
                // fullscreen button, so a failed video cannot stay in or enter full screen.
                if (isTablet()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    fullscreenView.setEnabled(false);
                }
                ToastUtil2.showToast("视频播放失败，请稍后重试");
                // The dismiss is posted one second later on the video view, so the toast appears
                // before the dialog closes.
                videoPlayView.postDelayed(new Runnable() {
                    public static ChangeQuickRedirect instantRunRedirect;
                    @Override
                    public void run() {
                        if (instantRunRedirect == null || !PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10601", new Class[0], Void.TYPE).isSupported) {
                            dismiss();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onPrepared() {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10596", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                PlayerEventListener.super.onPrepared();
            }

            @Override
            public void onProgress(long position, long duration) {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{new Long(position), new Long(duration)}, this, instantRunRedirect, false, "10597", new Class[]{Long.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                PlayerEventListener.super.onProgress(position, duration);
                // Keeping the latest position here lets the control callbacks and onDismiss report
                // where playback stopped.
                currentPosition = position;
            }

            @Override
            public void onPause() {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10598", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                PlayerEventListener.super.onPause();
            }

            @Override
            public void onComplete() {
                if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10600", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                PlayerEventListener.super.onComplete();
                // Reset on completion, so a dismiss after the end reports 0 and not the last tick.
                currentPosition = 0;
            }
        });
    }

    public final boolean isTablet() {
        if (instantRunRedirect != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10585", new Class[0], Boolean.TYPE);
            if (proxy.isSupported) {
                return ((Boolean) proxy.result).booleanValue();
            }
        }
        return ScreenUtils.isTablet(context);
    }

    /**
     * Empty or null ids return at once and leave any current playback running. Otherwise the old
     * manager is stopped and released before initPlayer replaces it.
     */
    public final void playVideo(String vid) {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{vid}, this, instantRunRedirect, false, "10583", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (StringUtils.isEmpty(vid)) {
            return;
        }
        if (this.playerManager != null) {
            this.playerManager.stop();
            this.playerManager.release();
        }
        // Any failure while building or starting playback is logged as an event and swallowed, so
        // the dialog stays open with no video.
        try {
            initPlayer();
            MediaSource mediaSource = MediaSource.fromVid(vid, true);
            if (!TextUtils.isEmpty(cover)) {
                mediaSource.setCoverUrl(cover);
            }
            mediaSource.setAutoPlay(true);
            // For example, a startTime of 5000 from parseParams is passed unchanged to
            // setStartTime; the player defines its unit.
            if (startTime > 0) {
                mediaSource.setStartTime(startTime);
            }
            this.playerManager.play(mediaSource);
        } catch (Exception e) {
            MPLogger.event("PopoverPlayerDialog.playWithVid.error");
        }
    }

    /**
     * Used in landscape: it hides the title and close button, sizes the window to match parent in
     * both directions (-1), fills the root with the control layout, and swaps the fullscreen
     * button for the back button.
     */
    public final void setFullScreenLayout() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10580", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Does nothing before the dialog window exists, so a rotation that happens earlier leaves
        // the layout unchanged.
        if (!(getDialog() == null || getDialog().getWindow() == null)) {
            titleView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            WindowManager.LayoutParams attributes;
            Window window = getDialog().getWindow();
            attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            if (containerView != null) {
                if (!(controlLayout == null)) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.bottomToBottom = containerView.getId();
                    layoutParams.topToTop = containerView.getId();
                    controlLayout.setLayoutParams(layoutParams);
                }
                if (!(fullscreenView == null)) {
                    fullscreenView.setVisibility(View.GONE);
                }
                if (!(backView == null)) {
                    backView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Orientation 2 is landscape and 1 is portrait; any other value leaves the layout as it is.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{configuration}, this, instantRunRedirect, false, "10586", new Class[]{Configuration.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenLayout();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!(activity == null || activity.getWindow() == null)) {
                // Flag 1024 is the window's fullscreen flag. It is cleared on the activity so the
                // status bar comes back before the popover size is worked out again.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            updateDialogParams();
        }
    }

    /**
     * Sets the popover size and offset: full width, and half the activity window height unless the
     * width, height and bottomMargin strings override them. The window is anchored to the bottom
     * and the controls are set back to 200 dp tall.
     */
    public final void updateDialogParams() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10581", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Returns without change while no dialog window exists; bindViews and
        // onConfigurationChanged call it again later.
        if (!(getDialog() == null || getDialog().getWindow() == null)) {
            titleView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attributes;
            Window window = getDialog().getWindow();
            attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            int screenHeight = ScreenUtils.getScreenHeight(context);
            int windowHeight = ScreenUtils.getWindowHeight(requireActivity());
            // Screen height not covered by the activity window or the status bar
            int statusBarHeight = screenHeight - windowHeight - AUStatusBarUtil.getStatusBarHeight(context);
            // Default height, for example 2000 px of window height gives a 1000 px tall popover.
            attributes.height = (windowHeight / 2);
            int navigationBarExtra = 0;
            try {
                int parsedValue;
                // A width of 0 or below is ignored and the window keeps matching the parent's
                // width.
                if (!StringUtils.isEmpty(width)) {
                    parsedValue = Integer.parseInt(width);
                    if (parsedValue > 0) {
                        attributes.width = parsedValue;
                    }
                }
                // The height is at least 200 dp; for example "300" on a density-3 screen gives
                // max(300, 600) = 600, plus the extra statusBarHeight only when the activity has a
                // navigation bar.
                if (!StringUtils.isEmpty(height)) {
                    parsedValue = Integer.parseInt(height);
                    if (parsedValue >= 0) {
                        if (new NavigationBarUtil(activity).hasNavigationBar()) {
                            navigationBarExtra = statusBarHeight;
                        }
                        attributes.height = Math.max(parsedValue, DensityUtils.dp2px(200.0f)) + navigationBarExtra;
                    }
                }
                // The margin must leave 12 px above the popover. For example, with a 2000 px
                // window, a 720 px tall popover and statusBarHeight 120, the limit is 1268, so
                // "100" sets y to 220 and "1300" is ignored.
                if (!StringUtils.isEmpty(bottomMargin)) {
                    parsedValue = Integer.parseInt(bottomMargin);
                    int maxMargin = (windowHeight - attributes.height) - 12;
                    if (parsedValue > 0 && parsedValue < maxMargin) {
                        attributes.y = statusBarHeight + parsedValue;
                    }
                }
            } catch (Exception e) {
                // A non-numeric string throws here and skips the remaining overrides, but the
                // gravity, flags and defaults below are still applied.
                MPLogger.event("PopoverPlayerDialog.setDialogParams.error");
            }
            // Gravity 80 anchors the window to the bottom, so y is an offset up from the bottom
            // edge. Flag 32 lets touches outside the popover reach the windows behind it.
            attributes.gravity = Gravity.BOTTOM;
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            window.setAttributes(attributes);
            if (containerView != null) {
                if (!(videoPlayView == null || controlLayout == null)) {
                    // Fixes the control overlay at 200 dp, matching the minimum popover height,
                    // and undoes the full-root layout that setFullScreenLayout sets.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(200.0f));
                    layoutParams.bottomToBottom = videoPlayView.getId();
                    layoutParams.topToTop = videoPlayView.getId();
                    controlLayout.setLayoutParams(layoutParams);
                }
                if (!(fullscreenView == null)) {
                    fullscreenView.setVisibility(View.VISIBLE);
                }
                if (!(backView == null)) {
                    backView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{bundle}, this, instantRunRedirect, false, "10578", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(bundle);
        // Style 1 removes the dialog title, and the given theme styles the player dialog.
        setStyle(STYLE_NO_TITLE, R.style.FansMediaPlayerDialog);
    }

    @Override
    public void onDestroy() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10590", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Releases the player before the superclass teardown, so playback stops even if the dialog
        // is destroyed without being dismissed.
        if (this.playerManager != null) {
            this.playerManager.stop();
            this.playerManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10589", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onPause();
        if (this.playerManager != null) {
            // Reads the playing state before pausing; reading it after the pause would always give
            // false and stop onResume from restarting playback.
            this.wasPlayingOnPause = this.playerManager.isPlaying();
            this.playerManager.pause();
        }
    }

    @Override
    public void onResume() {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[0], this, instantRunRedirect, false, "10588", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        // Only resumes playback that was running when the dialog paused.
        if (this.playerManager != null && this.wasPlayingOnPause) {
            this.playerManager.resume();
        }
    }

    /**
     * The listener gets -1 if no progress was ever reported, 0 after completion, or else the last
     * progress position.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        if (instantRunRedirect != null && PatchProxy.proxy(new Object[]{dialogInterface}, this, instantRunRedirect, false, "10587", new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onDismiss(dialogInterface);
        // Report the last known playback position
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this.currentPosition);
        }
    }

    /**
     * Copies only the keys that are present, so later calls overwrite only the values they
     * contain. A null object returns the dialog unchanged without updating the layout. Returns the
     * dialog for chaining.
     */
    public PopoverPlayerDialog parseParams(JSONObject jSONObject) {
        if (instantRunRedirect != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, this, instantRunRedirect, false, "10584", new Class[]{JSONObject.class}, PopoverPlayerDialog.class);
            if (proxy.isSupported) {
                return (PopoverPlayerDialog) proxy.result;
            }
        }
        if (jSONObject == null) {
            return this;
        }
        if (jSONObject.containsKey("cover")) {
            cover = jSONObject.getString("cover");
        }
        if (jSONObject.containsKey("vid")) {
            vid = jSONObject.getString("vid");
        }
        if (jSONObject.containsKey("title")) {
            title = jSONObject.getString("title");
        }
        if (jSONObject.containsKey("needReplay")) {
            needReplay = jSONObject.getString("needReplay");
        }
        if (jSONObject.containsKey("bottomMargin")) {
            bottomMargin = jSONObject.getString("bottomMargin");
        }
        if (jSONObject.containsKey("width")) {
            width = jSONObject.getString("width");
        }
        if (jSONObject.containsKey("height")) {
            height = jSONObject.getString("height");
        }
        // getLongValue turns a missing or null value into 0, which playVideo treats as no start
        // time.
        if (jSONObject.containsKey("startTime")) {
            startTime = jSONObject.getLongValue("startTime");
        }
        // Relays out the window at once when it already exists; before that, bindViews repeats
        // this step.
        updateDialogParams();
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        // Before the views are bound videoPlayView is null, so playback starts from bindViews
        // instead; after binding, each call with a vid restarts playback with a new manager.
        if (videoPlayView != null && vid != null) {
            playVideo(vid);
        }
        return this;
    }

    /**
     * Needed before playback: initPlayer hands this activity to the player builder, and
     * updateDialogParams uses it for the navigation bar check.
     */
    public PopoverPlayerDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Receives the final currentPosition once the dialog is dismissed.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Receives the forwarded play, pause, fullscreen and back clicks; a listener set after
     * initPlayer is still used, since the callbacks read this field each time.
     */
    public void setPlayerListener(PlayerActionListener playerListener) {
        this.playerListener = playerListener;
    }
}
