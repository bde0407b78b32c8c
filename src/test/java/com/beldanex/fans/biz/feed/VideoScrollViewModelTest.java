/*
 * Checks the feed's paging and swipe-rate rules in VideoScrollViewModel. A counting subclass
 * records each load start, so the test can see that loads are skipped while one is running or once
 * the end is reached. A second test feeds page views: fifty distinct ids switch scrolling off and
 * persist a swipe_too_fast entry in KvStore, which a new model reads so its timer starts busy.
 */
package com.beldanex.fans.biz.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.biz.feed.video.LoadingState;
import com.beldanex.fans.biz.feed.video.VideoScrollViewModel;
import com.beldanex.fans.util.KvStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The feed's paging rules. A load waits while one runs; fifty distinct videos inside a
 * minute switch swiping off for thirty minutes, and a new feed screen keeps it off while that
 * cool-down lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScrollViewModelTest {

    /**
     * Counts each call to onLoadingChanged, which stands for one load started.
     */
    static class CountingViewModel extends VideoScrollViewModel<Object> {
        int loads;

        @Override
        public void onLoadingChanged(boolean isRefresh) {
            loads++;
        }
    }

    @Before
    public void setUp() {
        // As the application does at start.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadMoreWaitsForTheRunningLoad() {
        CountingViewModel vm = new CountingViewModel();
        // The first call starts one load and leaves hasMore true.
        vm.onLoadMore(false, true);
        assertEquals(1, vm.loads);
        assertTrue(vm.getHasMore());

        // With the state already Loading, loadMore starts no second load.
        vm.getLoadingState().setValue(LoadingState.Loading);
        vm.loadMore();
        assertEquals(1, vm.loads);

        // Once the end is reached, a further onLoadMore starts nothing, so the count stays at one.
        vm.getEndReached().setValue(true);
        vm.onLoadMore(true, false);
        assertEquals(1, vm.loads);
    }

    @Test
    public void tooManyVideosInAMinuteStopSwiping() throws Exception {
        VideoScrollViewModel<Object> vm = new VideoScrollViewModel<>();
        // 49 distinct ids plus a repeat of feed0 still count as 49, so the timer stays idle.
        for (int i = 0; i < 49; i++) {
            vm.recordPageView("feed" + i);
        }
        vm.recordPageView("feed0");
        assertTrue(vm.isTimerIdle());

        // The fiftieth distinct id trips the limit and starts the cool-down timer.
        vm.recordPageView("feed49");
        assertFalse(vm.isTimerIdle());
        // The KvStore write is polled up to 50 times, 20 ms apart, because it completes off the
        // test thread.
        for (int i = 0; i < 50 && KvStore.INSTANCE.get("default", "default", "swipe_too_fast") == null; i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        // Scrolling is turned off through a value posted to the main looper, which is why the
        // looper is idled first.
        assertEquals(Boolean.FALSE, vm.getScrollEnabled().getValue());
        assertNotNull(KvStore.INSTANCE.get("default", "default", "swipe_too_fast"));

        // A new model reads the stored swipe_too_fast entry and starts with its timer busy while
        // the cool-down lasts.
        VideoScrollViewModel<Object> next = new VideoScrollViewModel<>();
        assertFalse(next.isTimerIdle());
    }
}
