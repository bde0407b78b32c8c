/*
 * Declares paged loading of the user's collection. One Presenter query takes a page number, a page
 * size and an id string, and the View answers it through separate callbacks for the first page and
 * for later pages.
 */
package com.beldanex.fans.biz.gallery.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;

public interface GallerySelectContract {
    interface Presenter extends BasePresenter<View> {
        void queryUserCollectionByPage(int pageNo, int pageSize,String sidString);
    }

    interface View extends BaseView {
        void onQueryUserCollectionByPage(NativeResult nativeResult, UserCollectionPageQueryResult collection);
        void onQueryUserCollectionFirstPage(NativeResult nativeResult, UserCollectionPageQueryResult collection);
    }
}
