// Stand-in for the InsightAR SDK's base screen fragment: tells its subclass when it becomes visible
// (resumed and not hidden) and invisible again, so the AR view can resume and pause.
package com.netease.insightar.core.ui.base;

import androidx.fragment.app.Fragment;

public abstract class AbsInsightCameraFragment extends Fragment {
    private boolean visible;

    protected abstract void onVisible();

    protected abstract void onInvisible();

    private void updateVisible() {
        boolean now = isResumed() && !isHidden();
        if (now != visible) {
            visible = now;
            if (now) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }
}
