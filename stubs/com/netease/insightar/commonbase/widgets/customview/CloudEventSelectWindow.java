// Stand-in for the InsightAR SDK's cloud event picker: a dialog offering the recognized event;
// choosing it tells the listener.
package com.netease.insightar.commonbase.widgets.customview;

import android.app.Activity;
import android.app.AlertDialog;

public class CloudEventSelectWindow {

    public interface OnEventSelectListener {
        void onEventSelected(String eventID, boolean isCloudEvent, String belongEventID);
    }

    private final AlertDialog dialog;

    public CloudEventSelectWindow(Activity activity, final String cloudEventID, final OnEventSelectListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{cloudEventID},
                        (d, which) -> listener.onEventSelected(cloudEventID, true, cloudEventID))
                .create();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showWindow() {
        dialog.show();
    }
}
