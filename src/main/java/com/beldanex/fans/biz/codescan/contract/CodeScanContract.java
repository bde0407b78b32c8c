/*
 * Defines the MVP contract for code scanning: the presenter starts camera or picture scans and
 * switches the torch, and the view receives loading state and the scan outcome.
 */
package com.beldanex.fans.biz.codescan.contract;

import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface CodeScanContract {

    interface View extends BaseView{
        void showLoading();
        void hideLoading();
        void onScanSuccess(MPScanResult scanResult);
        void onScanFail();
    }

    interface Presenter extends BasePresenter<View> {
        void scanWithCamera();
        void scanPicture();
        void switchTorch(boolean on);
    }
}
