/*
 * Empty presenter that ties the drag view contract to the shared base, adding no behavior.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.gallery.contract.GalleryDragContract;

public class GalleryDragPresenter extends BasePresenterImpl<GalleryDragContract.View>
    implements GalleryDragContract.Presenter {}
