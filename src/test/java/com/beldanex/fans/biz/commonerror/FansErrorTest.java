/*
 * Checks FansErrorFragment and FansErrorView. The fragment reads a style ordinal and content text
 * from its arguments, shows the caller's text with the style's detail line and no refresh button,
 * and falls back to the system-busy text for a style number that is not one of the styles. The
 * skeleton view, given the load-failed style, shows its load-failed text and a refresh label.
 */
package com.beldanex.fans.biz.commonerror;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The error fragment shows the style its arguments name, with the caller's text and no
 * button, and falls back to the system error for an unknown style; the skeleton error view
 * takes the load-failed style that the players set.
 */
@RunWith(RobolectricTestRunner.class)
public class FansErrorTest {

    /**
     * Each call replaces the activity content with a new fragment; commitNow runs the transaction
     * synchronously, so getView is already created when the container is looked up.
     */
    private View showFragment(FragmentActivity activity, int style, String content) {
        Bundle args = new Bundle();
        args.putInt(IFansError.ERROR_TYPE_STYLE_KEY, style);
        args.putString(IFansError.ERROR_CONTENT_KEY, content);
        FansErrorFragment fragment = new FansErrorFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.container_fev);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void fragmentShowsItsStyleAndFallsBackToSystemError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The style is passed as the enum's ordinal, so the fragment depends on the Style
        // constants keeping their order.
        View errorView = showFragment(activity, ErrorType.Style.NETWORK_ERROR.ordinal(), "连不上");
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("连不上", text(errorView, R.id.common_error_content_tv));
        assertEquals("请检查你的网络连接", text(errorView, R.id.common_error_detail_tv));
        assertEquals(View.GONE, errorView.findViewById(R.id.common_error_refresh_tv).getVisibility());

        // Style 99 is no valid ordinal and the content is null, so both the style and the text
        // fall back to the system error.
        errorView = showFragment(activity, 99, null);
        assertEquals("系统繁忙", text(errorView, R.id.common_error_content_tv));
    }

    @Test
    public void skeletonViewTakesLoadFailedStyle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The skeleton view is built directly, without a fragment or arguments.
        FansErrorView view = new FansErrorView(activity, FansErrorView.Type.SKELETON);
        view.setStyle(ErrorType.Style.LOAD_FAILED);
        assertEquals("加载失败", text(view, R.id.common_error_content_tv));
        assertEquals("刷新", text(view, R.id.common_error_refresh_tv));
    }
}
