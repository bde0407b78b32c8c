/*
 * Asks for read-storage permission as soon as its view is built and reports the answer to an H5
 * bridge. The callback sends error 0 or 13 to the bridge context, if one was set, and then
 * dismisses.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.beldanex.fans.R;

public class FansPermissionDialog extends FansDialog {

    /**
     * Set through setContext before showing. If it is null, the permission result only dismisses
     * the dialog.
     */
    private H5BridgeContext context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QAccountHintDialog);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_permission_dialog_layout;
    }

    @Override
    protected void initViews(View contentView) {
        try {
            // Registered and launched in one step during view creation. If this throws, the stack
            // trace is printed and the dialog stays open.
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        if (context != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("error", (granted ? 0 : 13)); //拒绝授权时返回13
                            context.sendBridgeResult(jsonObject);
                        }
                        dismiss();
                    }
            ).launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    /**
     * Returns this for chaining.
     */
    public FansPermissionDialog setContext(H5BridgeContext context) {
        this.context = context;
        return this;
    }
}
