/*
 * Presenter for the code scan contract; the camera scan, picture scan and torch methods have empty
 * bodies, so calling them has no effect.
 */
package com.beldanex.fans.biz.codescan.presenter;

import com.alipay.android.phone.scancode.export.adapter.MPScanner;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.codescan.contract.CodeScanContract;

public class CodeScanPresenter extends BasePresenterImpl<CodeScanContract.View> implements CodeScanContract.Presenter {

    private MPScanner mpScanner;

    @Override
    public void scanWithCamera() {

    }

    @Override
    public void scanPicture() {

    }

    @Override
    public void switchTorch(boolean on) {

    }
}
