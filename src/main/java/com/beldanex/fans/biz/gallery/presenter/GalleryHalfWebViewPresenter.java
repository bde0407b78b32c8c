/*
 * Empty presenter binding the half-web-view contract to the shared base class, with no added
 * methods.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.gallery.contract.GalleryHalfWebViewContract;

public class GalleryHalfWebViewPresenter extends BasePresenterImpl<GalleryHalfWebViewContract.View>
    implements GalleryHalfWebViewContract.Presenter {}
