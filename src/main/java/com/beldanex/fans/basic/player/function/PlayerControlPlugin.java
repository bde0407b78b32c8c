/*
 * Drives a player control panel inside a container view: the play/pause button, the fullscreen
 * button and a 0–100 seek bar, plus fade-in and fade-out of the panel. Instances come only from
 * Builder or ControlBuilder, because the constructor is private. The constructor registers the
 * plugin on the event bus, finds the views, then attaches click, touch and seek handlers. A single
 * toggleVisibility runnable, posted on the container's handler, is the shared state: each
 * interaction removes the pending run and queues a new one, while progress events keep
 * currentPosition current for actionListener callbacks.
 */
package com.beldanex.fans.basic.player.function;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.PlayerActionListener;
import com.beldanex.fans.basic.player.IMedia;
import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.IPlayerEventType;
import com.beldanex.fans.basic.player.event.PlayerEvent;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.player.util.PlayerAnimationUtils;
import com.beldanex.fans.basic.player.util.PlayerUtil;
import com.beldanex.fans.biz.mediadetail.FansMediaPlayer;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 播放器控制面板，监听消息自动管理显示，隐藏消息，并且支持消息触发和隐藏
 */
public class PlayerControlPlugin extends BasePlugin {
    /**
     * 控制层容器view
     */
    protected ViewGroup controlContainer;
    /**
     * Read for play state, seeking, its own event bus and current media info. It must be non-null,
     * because initPlayerUI calls it during construction.
     */
    private FansMediaPlayer mediaPlayer;
    /**
     * 播放暂停按钮
     */
    protected FansImageView playOrPause;
    /**
     * 全屏按钮
     */
    protected FansImageView playGotoFull;
    /**
     * 小屏播放进度条
     */
    protected AppCompatSeekBar playProgress;
    /**
     * 小屏控制面板整体view（包含进度条，全屏按钮，停止播放）
     */
    protected ViewGroup playControlView;
    /**
     * 全屏按钮容器view
     */
    protected ViewGroup playerFullScreenContainer;
    /**
     * 默认隐藏控制面板时间/毫秒
     */
    private static final int DEFAULT_HIDE_TIME = (int) TimeUnit.SECONDS.toMillis(3);
    /**
     * 始终展示，不自动隐藏
     */
    protected boolean isAlwaysShow;
    /**
     * 视觉交互时，绑定两个控件显示交互绑定，如果有点击交互时，同时触发另外一个view的显示隐藏动画
     */
    protected View bindingVisibilityView;

    /**
     * Flips the panel with 300 ms alpha fades and does nothing when isAlwaysShow is set. The
     * direction comes from playControlView alone; bindingVisibilityView simply follows it. Showing
     * also queues this same runnable, so a tap shows the panel and the next run hides it.
     */
    protected Runnable toggleVisibility = new Runnable() {
        @Override
        public void run() {
            if (isAlwaysShow) {
                return;
            }
            boolean visible = playControlView.getVisibility() == View.VISIBLE;
            if (visible) {
                PlayerAnimationUtils.startAlpha(playControlView, 300, 1.0F, 0F);
                if (bindingVisibilityView != null) {
                    PlayerAnimationUtils.startAlpha(bindingVisibilityView, 300, 1.0F, 0F);
                }
            } else {
                PlayerAnimationUtils.startAlpha(playControlView, 300, 0f, 1.0F);
                if (bindingVisibilityView != null) {
                    PlayerAnimationUtils.startAlpha(bindingVisibilityView, 300, 0f, 1.0F);
                }
                // triggerHideControl queues the next run only if playControlView already reports
                // VISIBLE at this point.
                triggerHideControl(DEFAULT_HIDE_TIME);

                // Exposure is reported only on the showing branch. It requires
                // getCurrentPlayMediaInfo to return a value.
                controlPanelExposeEventTrack(mediaPlayer.getCurrentPlayMediaInfo().isVideo());
            }
        }
    };
    /**
     * Compared with the IMedia constants to choose which exposure and click events are reported;
     * any other value, null included, reports none.
     */
    protected String bizType;
    /**
     * Told of the panel's taps when the panel was built from a ControlBuilder.
     */
    protected PlayerActionListener actionListener;
    /**
     * Position (ms) of the last progress event.
     */
    protected long currentPosition;
    /**
     * Right margin of the progress bar in small-screen layout, taken on the first small-screen call.
     */
    private Integer smallScreenRightMargin;

    /**
     * Register happens first, then initPlayerUI and initEvent. initEvent must run after the views
     * are found, because it attaches handlers only to non-null views. A null eventBus leaves the
     * plugin without bus events, but it still works from taps.
     */
    private PlayerControlPlugin(ViewGroup controlContainer, FansMediaPlayer fansMediaPlayer, BeeEventBus eventBus, boolean isAlwaysShow, View bindingVisibilityView, String bizType) {
        this.controlContainer = controlContainer;
        List<String> eventFilter = new ArrayList<>();
        eventFilter.add(IPlayerEventType.TYPE_VIDEO_PROGRESS_UPDATE);
        eventFilter.add(IPlayerEventType.TYPE_SMALL_CONTROL_HIDE_FULL_BAR);
        eventFilter.add(IPlayerEventType.TYPE_VIDEO_REAL_START);
        eventFilter.add(IPlayerEventType.TYPE_SCREEN_MODE_CHANGED);
        this.mediaPlayer = fansMediaPlayer;
        if (eventBus != null) {
            eventBus.register(eventFilter, this);
        }
        this.isAlwaysShow = isAlwaysShow;
        this.bindingVisibilityView = bindingVisibilityView;
        this.bizType = bizType;
        initPlayerUI();
        initEvent();
    }

    /**
     * If the player has no play view, every view field stays null. initEvent then attaches only
     * the container touch listener.
     */
    public void initPlayerUI() {
        if (mediaPlayer.getPlayView() == null) {
            return;
        }
        playOrPause = controlContainer.findViewById(R.id.play_or_pause);
        playProgress = controlContainer.findViewById(R.id.player_small_progress);
        playerFullScreenContainer = controlContainer.findViewById(R.id.play_right_op);
        playGotoFull = controlContainer.findViewById(R.id.play_fullscreen);
        playControlView = controlContainer.findViewById(R.id.player_control_container);
        // Starting in small-screen layout also captures smallScreenRightMargin from the layout's
        // original right margin.
        fullScreenUIChange(true);
    }

    public void initEvent() {
        if (playOrPause != null) {
            playOrPause.setOnClickListener(v -> {
                triggerHideControl(DEFAULT_HIDE_TIME);
                if (actionListener != null) {
                    // Encodes the mode before the tap as 1 for full screen and 0 otherwise.
                    int state = PlayerUtil.isFullScreen(mediaPlayer.getBeeEventBus()) ? 1 : 0;
                    // The listener is told before pause or resume runs, so isPlaying still gives
                    // the old state: a tap while playing reports onPauseClicked.
                    if (mediaPlayer.isPlaying()) {
                        actionListener.onPauseClicked(currentPosition, state);
                    } else {
                        actionListener.onPlayClicked(currentPosition, state);
                    }
                }
                // The icon shows the next action: pausing sets the play image and resuming sets
                // the pause image.
                if (mediaPlayer.isPlaying()) {
                    playOrPause.setImageResource(R.drawable.play);
                    mediaPlayer.pause();
                } else {
                    playOrPause.setImageResource(R.drawable.pause);
                    mediaPlayer.resume();
                }

                // Runs after pause or resume was called, so the click id it picks comes from
                // isPlaying after the toggle.
                playOrPauseButtonClickEventTrack();
            });
        }

        if (playGotoFull != null) {
            playGotoFull.setOnClickListener(v -> {
                triggerHideControl(DEFAULT_HIDE_TIME);
                // This is the target mode. From small screen it is true, and the listener gets 0,
                // which is the pre-tap state in the same 1/0 encoding as the play button.
                boolean isFullScreen = !PlayerUtil.isFullScreen(mediaPlayer.getBeeEventBus());
                if (actionListener != null) {
                    actionListener.onFullscreenClicked(currentPosition, isFullScreen ? 0 : 1);
                }
                // The panel does not relayout here. It asks for the change with the target Boolean
                // and adjusts only when TYPE_SCREEN_MODE_CHANGED arrives.
                PlayerEvent playerEvent = new PlayerEvent(IPlayerEventType.TYPE_SCREEN_MODE_GO_CHANG);
                playerEvent.data = isFullScreen;
                mediaPlayer.getBeeEventBus().postEvent(playerEvent);
                // 埋点
                PlayMediaInfo playMediaInfo = mediaPlayer.getCurrentPlayMediaInfo();
                SpmManager.click(playGotoFull, "a2811.b35327.d186899", playMediaInfo.getExtraUTInfo());
            });
        }

        if (controlContainer != null) {
            controlContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getHandler is null while the container is not attached to a window, so
                    // touches then do nothing.
                    if (playControlView == null || controlContainer.getHandler() == null) {
                        return false;
                    }
                    // Removing the pending run first and running it now makes every touch flip the
                    // panel at once. Returning false leaves the touch unconsumed.
                    controlContainer.getHandler().removeCallbacks(toggleVisibility);
                    toggleVisibility.run();
                    return false;
                }
            });
        }

        if (playProgress != null) {
            playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Dropping the pending hide keeps the panel up while the user drags.
                    if (controlContainer.getHandler() != null) {
                        controlContainer.getHandler().removeCallbacks(toggleVisibility);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Maps the 0–100 bar to a position and multiplies in long: duration 200000 ms
                    // at 37 gives 200000 * 37 / 100 = 74000 ms.
                    mediaPlayer.seekTo((long) mediaPlayer.getDuration() * seekBar.getProgress() / 100L);
                    triggerHideControl(PlayerControlPlugin.DEFAULT_HIDE_TIME);
                    // 埋点
                    PlayMediaInfo playMediaInfo = mediaPlayer.getCurrentPlayMediaInfo();
                    SpmManager.click(playProgress, playMediaInfo.isVideo() ? "a2811.b35327.d186900" : "a2811.b35326.d186896", playMediaInfo.getExtraUTInfo());
                }
            });
        }
    }

    /**
     * Only reschedules while the panel is visible, so a hidden panel stays hidden. Removing first
     * leaves a single pending run.
     */
    private void triggerHideControl(int time) {
        boolean visible = playControlView.getVisibility() == View.VISIBLE;
        if (visible && controlContainer.getHandler() != null) {
            controlContainer.getHandler().removeCallbacks(toggleVisibility);
            controlContainer.getHandler().postDelayed(toggleVisibility, time);
        }
    }

    @Override
    public boolean consumeEvent(PlayerEvent playerEvent) {
        // Types arriving through the bus are non-empty, because postEvent skips empty types.
        switch (playerEvent.type) {
            case IPlayerEventType.TYPE_VIDEO_REAL_START:
                if (controlContainer != null && controlContainer.getHandler() != null) {
                    // Earlier pending toggles are removed first, so a repeated real-start event
                    // queues only one toggle.
                    controlContainer.getHandler().removeCallbacks(toggleVisibility);
                    // Unlike triggerHideControl, this schedules without checking visibility, so
                    // 3000 ms after real start the panel flips whichever way it is.
                    controlContainer.getHandler().postDelayed(toggleVisibility, 3000);

                }
                break;
            case IPlayerEventType.TYPE_VIDEO_PROGRESS_UPDATE:
                if (playerEvent.data != null && playerEvent.data instanceof Bundle && playProgress != null) {
                    Bundle bundle = (Bundle) playerEvent.data;
                    // Bundle.getLong yields 0 for a missing key, so a bundle without "progress"
                    // moves the bar to 0.
                    currentPosition = bundle.getLong("progress");
                    Float progress = (float) bundle.getLong("progress");
                    Float duration = (float) bundle.getLong("duration");
                    // A zero duration becomes 1 to avoid dividing by zero; with progress 0 the bar
                    // then shows 0.
                    if (duration == 0) {
                        duration = 1F;
                    }
                    Float finalDuration = duration;
                    // Percent of duration: progress 45000 with duration 180000 gives 0.25 * 100 =
                    // 25. The copy into finalDuration lets the lambda capture it, and posting runs
                    // setProgress on the view's message queue.
                    playProgress.post(() -> playProgress.setProgress((int) ((progress * 1.0F / finalDuration) * 100)));
                }
                break;
            case IPlayerEventType.TYPE_SMALL_CONTROL_HIDE_FULL_BAR:
                if (playerEvent.data != null && playerEvent.data instanceof Boolean) {
                    Boolean isShow = (Boolean) playerEvent.data;
                    // The flag is inverted. true hides the right-side container and stretches the
                    // bar to the parent, and false restores the small-screen layout; exposure is
                    // reported either way.
                    fullScreenUIChange(!isShow);
                    controlPanelExposeEventTrack(mediaPlayer.getCurrentPlayMediaInfo().isVideo());
                }
                break;
            case IPlayerEventType.TYPE_SCREEN_MODE_CHANGED:
                if (controlContainer == null || playGotoFull == null) {
                    break;
                }
                // Posted to the container so the layout change runs on its message queue.
                controlContainer.post(() -> {
                    if (playerEvent.data instanceof Boolean) {
                        Boolean isFullScreen = (Boolean) playerEvent.data;
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playControlView.getLayoutParams();
                        // Full screen uses 50dp height, 24dp bottom margin and the small-screen
                        // icon; otherwise 65dp height, 60dp bottom margin and the full-screen
                        // icon. The icon shows the mode a tap switches to.
                        if (isFullScreen) {
                            playControlView.setBackgroundResource(R.drawable.fans_play_full_control_shape);
                            layoutParams.height = DimenUtil.dp2px(playControlView.getContext(), 50);
                            layoutParams.bottomMargin = DimenUtil.dp2px(playControlView.getContext(), 24);
                            playGotoFull.setImageResource(R.drawable.fans_player_small_screen);
                        } else {
                            playControlView.setBackgroundResource(R.drawable.fans_play_control_shape);
                            layoutParams.height = DimenUtil.dp2px(playControlView.getContext(), 65);
                            layoutParams.bottomMargin = DimenUtil.dp2px(playControlView.getContext(), 60);
                            playGotoFull.setImageResource(R.drawable.fans_player_full_screen);
                        }
                        playControlView.setLayoutParams(layoutParams);
                    }
                });
                break;
            default:
                break;
        }
        // Always false, so stopPropagation never ends delivery at this plugin.
        return false;
    }

    /**
     * The bar's left side is always anchored to the play button. In small screen its right side
     * attaches to the right-side container, and otherwise to the parent with a 4dp margin. The
     * method does nothing unless both views were found.
     */
    public void fullScreenUIChange(boolean isSmallScreen) {
        if (playerFullScreenContainer != null && playProgress != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playProgress.getLayoutParams();
            layoutParams.leftToRight = R.id.play_or_pause;
            if (isSmallScreen) {
                playerFullScreenContainer.setVisibility(View.VISIBLE);
                // Clearing rightToRight lets rightToLeft alone place the bar's right edge.
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                // The margin is saved once because the full-screen branch overwrites it with 4dp.
                // Without the saved value, a return to small screen would keep 4dp.
                if (smallScreenRightMargin == null) {
                    smallScreenRightMargin = layoutParams.rightMargin;
                }
                layoutParams.rightMargin = smallScreenRightMargin;
                layoutParams.rightToLeft = R.id.play_right_op;
            } else {
                playerFullScreenContainer.setVisibility(View.GONE);
                // rightToLeft from an earlier small-screen call is cleared here, so only one
                // constraint is set at once.
                layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.rightMargin = DimenUtil.dp2px(playProgress.getContext(), 4);
            }
            playProgress.setLayoutParams(layoutParams);
        }
    }


    /**
     * Reports five exposures for a video panel, each with the current media's extra info.
     */
    private void videoDetailControlBarExposeEventTrack() {
        // 视频控制条曝光埋点
        SpmManager.expose(playControlView, "a2811.b35327.c90220", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35327.c90220.d186897", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35327.c90220.d186898", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35327.c90220.d186899", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35327.c90220.d186900", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
    }

    /**
     * Reports four exposures for an audio panel, each with the current media's extra info.
     */
    private void audioDetailControlBarExposeEventTrack() {
        // audio控制条曝光埋点
        SpmManager.expose(playControlView, "a2811.b35326.c90219", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35326.c90219.d186894", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35326.c90219.d186895", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
        SpmManager.expose(playControlView, "a2811.b35326.c90219.d186896", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
    }

    /**
     * Reports one exposure, without media info.
     */
    private void hudControlBarExposeEventTrack() {
        // hud控制条曝光埋点
        SpmManager.expose(playControlView, "a2811.b44752.c110309.d228304");
    }

    /**
     * Video or audio is chosen only for the media-detail biz type; the HUD type reports one id
     * whatever the media.
     */
    private void controlPanelExposeEventTrack(boolean isVideo) {
        if (IMedia.BIZ_TYPE_MEDIA_DETAIL.equals(bizType)) {
            if (isVideo) {
                videoDetailControlBarExposeEventTrack();
            } else {
                audioDetailControlBarExposeEventTrack();
            }
        } else if (IMedia.BIZ_TYPE_AR_MEDIA_HUD.equals(bizType)) {
            hudControlBarExposeEventTrack();
        }
    }

    /**
     * Called after the toggle, so isPlaying here is the new state and picks the click id.
     */
    private void playOrPauseButtonClickEventTrack() {
        if (IMedia.BIZ_TYPE_MEDIA_DETAIL.equals(bizType)) {
            if (mediaPlayer.isPlaying()) {
                SpmManager.click(playOrPause, mediaPlayer.getCurrentPlayMediaInfo().isVideo() ? "a2811.b35327.d186898" : "a2811.b35326.d186895", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
            } else {
                SpmManager.click(playOrPause, mediaPlayer.getCurrentPlayMediaInfo().isVideo() ? "a2811.b35327.d186897" : "a2811.b35326.d186894", mediaPlayer.getCurrentPlayMediaInfo().getExtraUTInfo());
            }
        } else if (IMedia.BIZ_TYPE_AR_MEDIA_HUD.equals(bizType)) {
            SpmManager.click(playOrPause, "a2811.b44752.c110309.d228304");
        }
    }

    /**
     * Collects the constructor arguments. A media player must be set, because build constructs the
     * plugin, and construction immediately calls the player.
     */
    public static class Builder {
        /**
         * 控制层容器view
         */
        private ViewGroup controlContainer;
        private FansMediaPlayer mediaPlayer;
        private BeeEventBus beeEventBus;
        /**
         * Defaults to false, so the panel auto-hides unless told otherwise.
         */
        private boolean isAlwaysShow;
        /**
         * 视觉交互时，绑定两个控件显示交互绑定，如果有点击交互时，同时触发另外一个view的显示隐藏动画
         */
        private View bindingVisibilityView;
        /**
         * 业务类型，见{@link IMedia}
         */
        private String bizType;

        public Builder setControlContainer(ViewGroup controlContainer) {
            this.controlContainer = controlContainer;
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            isAlwaysShow = alwaysShow;
            return this;
        }

        public Builder setMediaPlayer(FansMediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
            return this;
        }

        public Builder setBeeEventBus(BeeEventBus eventBus) {
            this.beeEventBus = eventBus;
            return this;
        }

        public Builder setBindingVisibilityView(View bindingVisibilityView) {
            this.bindingVisibilityView = bindingVisibilityView;
            return this;
        }

        public Builder setBizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        /**
         * Each call builds a new plugin and registers it on the given bus again.
         */
        public PlayerControlPlugin build() {
            return new PlayerControlPlugin(controlContainer, mediaPlayer, beeEventBus, isAlwaysShow, bindingVisibilityView, bizType);
        }
    }

    /**
     * The panel as a dialog describes it: its view, whether it hides by itself, and who hears of
     * its taps.
     */
    public static class ControlBuilder extends Builder {
        /**
         * Kept here and copied onto the plugin in build, because the private constructor takes no
         * listener.
         */
        private PlayerActionListener actionListener;

        public ControlBuilder setControlView(ViewGroup controlView) {
            setControlContainer(controlView);
            return this;
        }

        /**
         * Inverts the flag: auto-hide true means isAlwaysShow false.
         */
        public ControlBuilder setAutoHide(boolean autoHide) {
            setAlwaysShow(!autoHide);
            return this;
        }

        public ControlBuilder setActionListener(PlayerActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        @Override
        public PlayerControlPlugin build() {
            PlayerControlPlugin plugin = super.build();
            // Assigned after the constructor already ran initEvent. The click handlers read
            // actionListener when tapped, so they still see it.
            plugin.actionListener = actionListener;
            return plugin;
        }
    }
}
