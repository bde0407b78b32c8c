/*
 * Empty presenter that ties the theme view contract to the shared base, adding no behavior.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.gallery.contract.GalleryThemeContract;

public class GalleryThemePresenter extends BasePresenterImpl<GalleryThemeContract.View>
    implements GalleryThemeContract.Presenter {}
