// Stand-in for the AntUI list dialog: the menu items in a list; a tap closes it and tells the
// item listener the position. Built on the platform AlertDialog.
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import java.util.ArrayList;

public class AUListDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final AlertDialog.Builder builder;
    private OnItemClickListener itemClickListener;
    private AdapterView.OnItemClickListener adapterItemClickListener;
    private AlertDialog dialog;

    public AUListDialog(ArrayList<PopMenuItem> items, Context context) {
        builder = new AlertDialog.Builder(context);
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        builder.setItems(names, (dialog, which) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(which);
            }
            if (adapterItemClickListener != null) {
                // The AdapterView listener gets null for both parent and view, and the position
                // again as the id, where a real list passes its own views and row id.
                adapterItemClickListener.onItemClick(null, null, which, which);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.adapterItemClickListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
