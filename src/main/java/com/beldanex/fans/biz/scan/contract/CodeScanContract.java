/*
 * Declares the MVP contract for scanning: the presenter offers picture scanning, camera scanning
 * and a torch switch, and the view gets loading toggles plus an MPScanResult on success or a
 * failure signal.
 */
package com.beldanex.fans.biz.scan.contract;

import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface CodeScanContract {
    interface View extends BaseView {
        void showLoading();

        void hideLoading();

        void onScanSuccess(MPScanResult scanResult);

        void onScanFail();
    }

    interface Presenter extends BasePresenter<View> {

        void scanPicture();

        void scanWithCamera();

        void switchTorch(boolean isOn);
    }
}
