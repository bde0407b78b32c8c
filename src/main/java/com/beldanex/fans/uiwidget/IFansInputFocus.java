package com.beldanex.fans.uiwidget;

import android.view.View;

/**
 * Lets a composite widget name the inner view that should take focus.
 */
public interface IFansInputFocus {

    /**
     * Returns the view that actually receives input focus.
     *
     * @return the focusable inner view
     */
    View getFocusRealView();

}
