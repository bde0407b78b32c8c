/*
 * Presenter for the scan contract, built on BasePresenterImpl, which binds it to a
 * CodeScanContract.View; it holds an MPScanner field next to the picture, camera and torch
 * operations.
 */
package com.beldanex.fans.biz.scan.presenter;

import com.alipay.android.phone.scancode.export.adapter.MPScanner;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.scan.contract.CodeScanContract;

public class CodeScanPresenter extends BasePresenterImpl<CodeScanContract.View> implements CodeScanContract.Presenter{

    private MPScanner mpScanner;

    public CodeScanPresenter() {

    }


    @Override
    public void scanPicture() {

    }

    @Override
    public void scanWithCamera() {

    }

    @Override
    public void switchTorch(boolean isOn) {

    }
}
