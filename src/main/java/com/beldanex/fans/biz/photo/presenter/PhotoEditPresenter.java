/*
 * Presenter for the photo-editing contract; it adds nothing to the base presenter implementation
 * it extends.
 */
package com.beldanex.fans.biz.photo.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.photo.contract.PhotoEditContract;

public class PhotoEditPresenter extends BasePresenterImpl<PhotoEditContract.View> implements
        PhotoEditContract.Presenter {
}
