/*
 * Lets the user pick gallery items from two grids in a pager, one of collections loaded page by
 * page and one of works, then passes the picks on. Intent extras supply the selection limit, a
 * caller tag and the items already in use before the first page is requested through the
 * presenter. The first-page callback builds the collection grid, adds the works grid only when
 * works came back, and sets up the pager; later pages are appended to the collection grid. Done
 * merges the in-use items with both grids' selections and either opens the drag screen or returns
 * them as the activity result.
 */
package com.beldanex.fans.biz.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.adapter.GallerySelectAdapter;
import com.beldanex.fans.biz.gallery.contract.GallerySelectContract;
import com.beldanex.fans.biz.gallery.layout.SlidingTabLayout;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.biz.gallery.presenter.GallerySelectPresenter;
import com.beldanex.fans.biz.gallery.refresh.EndlessRecyclerOnScrollListener;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.uicontroller.gallery.GalleryDragActivity;
import com.beldanex.kui.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectFragment extends BaseMvpFragment<GallerySelectContract.View, GallerySelectContract.Presenter>
    implements GallerySelectContract.View, View.OnClickListener {

  public static final String TAG = "GallerySelectFragment";
  private ViewPager viewPager;
  private SlidingTabLayout slidingTabLayout;
  private RelativeLayout bottomRl;
  private ImageView backIv;
  private TextView addToPreTv;
  private TextView doneTv;
  /**
   * Tab titles in pager order: the first for the collection grid, the second for the works grid.
   * They are used only when both pages exist.
   */
  private static String[] mTitles = new String[] {"藏品", "作品"};
  private GallerySelectAdapter collectionAdapter;
  private GallerySelectAdapter opusAdapter;
  private List<View> viewList;
  private List<GalleryThemeItemModel> collectionLists;
  private List<GalleryThemeItemModel> opusLists;
  private ProgressDialog progressDialog;
  private FansErrorView errorView;
  private List<GalleryThemeItemModel> inUseList;
  /**
   * Total picks allowed across both grids; wherever a limit is applied, a value of zero or less is
   * treated as 16.
   */
  private int maxSelect = 16;
  private String from;
  private GalleryEditModel galleryEditModel;
  /**
   * Last collection page loaded. It starts at 1 to match the first request, and loadMore asks for
   * pageId + 1.
   */
  private int pageId = 1;
  /**
   * Set from each collection response, and loadMore does nothing while it is false; loadingMore
   * blocks a second request until the paged callback clears it.
   */
  private boolean hasNext = false;
  private boolean loadingMore = false;
  /**
   * Page size used for every collection request.
   */
  public static final int ITEM_PAGE_COUNT = 50;

  @Override
  public void onViewInflated(View contentView, Bundle savedInstanceState) {
    initView();
  }

  private void initView() {
    progressDialog = new ProgressDialog(getActivity());
    errorView = mContentView.findViewById(R.id.gallery_select_fev);
    errorView.setPageName("/gallery/select");
    slidingTabLayout = mContentView.findViewById(R.id.gallery_select_stl);
    bottomRl = mContentView.findViewById(R.id.gallery_select_bottom_rl);
    addToPreTv = mContentView.findViewById(R.id.gallery_select_bottom_tv);
    doneTv = mContentView.findViewById(R.id.gallery_select_bottom_done_tv);
    backIv = mContentView.findViewById(R.id.gallery_select_bar_left_iv);
    viewPager = mContentView.findViewById(R.id.gallery_select_item_vp);

    backIv.setOnClickListener(this);
    addToPreTv.setOnClickListener(this);
    doneTv.setOnClickListener(this);

    // initIntent runs before the request so that the lists the callbacks add to already exist,
    // even when the intent has no extras.
    initIntent();

    getDataFromServer();

      SpmManager.expose(this,"a2811.b37380.c95769");
      SpmManager.expose(this,"a2811.b37380.c95769.d197930");
      SpmManager.expose(this,"a2811.b37380.c95769.d197935");
  }

  private void initIntent() {
    if (getActivity().getIntent() == null || getActivity().getIntent().getExtras() == null) {
      initList();
      return;
    }
    Bundle bundle = getActivity().getIntent().getExtras();

    try {
      // Bundle.getInt yields 0 for a missing key, which leaves maxSelect at 0 and so falls back to
      // 16 later. Any failure reading the extras is logged, and the lists are still created.
      maxSelect = bundle.getInt("gallery_bundle_key_max_select");
      from = bundle.getString("gallery_bundle_key_from");
      galleryEditModel = (GalleryEditModel) bundle.getSerializable("in_use_list");
      if (galleryEditModel != null && galleryEditModel.itemList != null) {
        inUseList = galleryEditModel.itemList;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    initList();
  }

  private void getDataFromServer() {
    if (mPresenter != null) {
      // Always asks for page 1 with the fixed page size; the dialog is shown only when a presenter
      // exists and is dismissed by the first-page callback.
      mPresenter.queryUserCollectionByPage(1,ITEM_PAGE_COUNT,"COLLECTION");
      if (progressDialog != null) {
        progressDialog.show();
      }
    }
  }

  private void renderViewPager() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Switching tabs caps the shown grid at what is left of the shared quota after the other
        // grid's picks: with maxSelect 10 and 3 works picked, the collection grid may take 7.
        if (position == 0) {
          renderErrorView(collectionLists, true);
          int haveSelect = opusAdapter.getSelectList().size();
          if (maxSelect > 0) {
            collectionAdapter.setMaxSelect(maxSelect - haveSelect);
          } else {
            collectionAdapter.setMaxSelect(16 - haveSelect);
          }
          SpmManager.expose(GallerySelectFragment.this,"a2811.b37380.c95768");
        } else {
          renderErrorView(opusLists, false);
          int haveSelect = collectionAdapter.getSelectList().size();
          if (maxSelect > 0) {
            opusAdapter.setMaxSelect(maxSelect - haveSelect);
          } else {
            opusAdapter.setMaxSelect(16 - haveSelect);
          }
          SpmManager.expose(GallerySelectFragment.this,"a2811.b37380.c95767");
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // The tab strip is bound only when both grids exist; with a single page, the first-page
    // callback has already hidden it.
    viewPager.setAdapter(new VPPagerAdapter());
    viewPager.setCurrentItem(0);
    if (viewList != null && viewList.size() >= 2) {
      slidingTabLayout.setViewPager(viewPager);
    }
  }

  private RecyclerView makeCollectionRv() {
    RecyclerView recyclerView = new FansRecycleView(getActivity());
    collectionAdapter = new GallerySelectAdapter(getActivity());
    // Four columns. Reaching the end of the list, or tapping the adapter's reload control, calls
    // loadMore.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
    recyclerView.setAdapter(collectionAdapter);
    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override
      public void onLoadMore() {
        loadMore();
      }
    });
    // The starting limit is the full quota, since nothing is picked yet.
    collectionAdapter.setMaxSelect(maxSelect > 0 ? maxSelect : 16);
    collectionAdapter.setClickListener(new GallerySelectAdapter.ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Redraws just the tapped cell.
        collectionAdapter.notifyItemChanged(position);
      }
    });
    collectionAdapter.setReloadListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadMore();
      }
    });

    return recyclerView;
  }

  @Override
  public String getPageSpmId() {
    return "a2811.b37380";
  }

  @Override
  public boolean isTrackPage() {
    return true;
  }

  private void loadMore() {
    // Skips the request when no further page exists or one is already in flight; pageId itself
    // advances only when the response arrives.
    if (mPresenter != null && hasNext && !loadingMore) {
      loadingMore = true;
      mPresenter.queryUserCollectionByPage(pageId+1, ITEM_PAGE_COUNT, "COLLECTION");
    }
  }

  /**
   * The works grid has no load-more; its items come only from the first response.
   */
  private RecyclerView makeOpusRv() {
    RecyclerView recyclerView = new FansRecycleView(getActivity());
    opusAdapter = new GallerySelectAdapter(getActivity());
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
    recyclerView.setAdapter(opusAdapter);

    return recyclerView;
  }

  private void initList() {
    if (viewList == null) {
      viewList = new ArrayList<>();
    }
    if (collectionLists == null) {
      collectionLists = new ArrayList<>();
    }
    if (opusLists == null) {
      opusLists = new ArrayList<>();
    }
  }

  @Override
  public GallerySelectContract.Presenter onCreatePresenter() {
    return new GallerySelectPresenter();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Back finishes the activity without setting a result.
      case R.id.gallery_select_bar_left_iv:
          SpmManager.click(this,"a2811.b37380.c95769.d197935");
        getActivity().finish();
        break;
      case R.id.gallery_select_bottom_done_tv:
        done();
        break;
      default:
        break;
    }
  }

  private void done() {
      SpmManager.click(this,"a2811.b37380.c95769.d197930");
    // Items are merged in this order: items already in use, then picked collections, then picked
    // works.
    ArrayList<GalleryThemeItemModel> items = new ArrayList<>();
    if (inUseList != null && inUseList.size() > 0) {
      items.addAll(inUseList);
    }
    if (collectionAdapter != null
        && collectionAdapter.getSelectList() != null
        && collectionAdapter.getSelectList().size() > 0) {
      items.addAll(collectionAdapter.getSelectList());
    }
    if (opusAdapter != null
        && opusAdapter.getSelectList() != null
        && opusAdapter.getSelectList().size() > 0) {
      items.addAll(opusAdapter.getSelectList());
    }
    Bundle bundle = new Bundle();

    // galleryEditModel is non-null only when the intent carried "in_use_list"; without it a new
    // model carries the picks.
    if (galleryEditModel == null) {
      galleryEditModel = new GalleryEditModel();
    }
    galleryEditModel.itemList = items;
    bundle.putSerializable("drag_list", galleryEditModel);

    // Callers tagged "GalleryCommonFragment" or "3D" go on to the drag screen with the tag and the
    // effective limit (a maxSelect of 0 becomes 16). FLAG_ACTIVITY_FORWARD_RESULT passes that
    // screen's result back to whoever started this activity. Other callers get the list directly
    // with result code 20001, and both paths finish this activity.
    if (StringUtils.equals(from, "GalleryCommonFragment") || StringUtils.equals(from, "3D")) {
      bundle.putString("gallery_bundle_key_from", from);
      int realMaxSelect = maxSelect > 0 ? maxSelect : 16;
      bundle.putInt("gallery_bundle_key_max_select", realMaxSelect);
      Intent intent = new Intent(getActivity(), GalleryDragActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      intent.putExtras(bundle);
      getActivity().startActivity(intent);
    } else {
      Intent intent = new Intent();
      intent.putExtras(bundle);
      getActivity().setResult(20001, intent);
    }

    getActivity().finish();
  }

  /**
   * Serves the prebuilt grids in viewList. instantiateItem returns the view itself, so
   * isViewFromObject is an identity check.
   */
  private class VPPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(viewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(viewList.get(position));
      return viewList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles appear only when there are two pages; a lone collection grid gets an empty title.
      if (viewList != null && viewList.size() > 1) {
        return mTitles[position];
      }
      return "";
    }
  }

  @Override
  public void onQueryUserCollectionFirstPage(NativeResult result, UserCollectionPageQueryResult pageQueryResult) {
    // The dialog is dismissed first so that it also closes on failure. If pages already exist, a
    // repeated first-page callback returns here instead of adding duplicate grids.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (viewList != null && viewList.size() > 0) {
      return;
    }

    if (!result.isSuccess()) {
      // Limit errors are checked before network errors, and anything else shows the system error
      // style; the retry button re-requests page 1.
      if (result.isExceedLimit()) {
        errorView.setStyle(ErrorType.Style.SYSTEM_LIMITING);
      } else if (result.isNetworkError()) {
        errorView.setStyle(ErrorType.Style.NETWORK_ERROR);
      } else {
        errorView.setStyle(ErrorType.Style.SYSTEM_ERROR);
      }

      errorView.setVisibility(View.VISIBLE);
      errorView.setButtonClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  getDataFromServer();
                }
              });
      return;
    }
    errorView.setVisibility(View.GONE);
    // The adapters receive a non-null in-use list even when the intent carried none.
    if (inUseList == null) {
      inUseList = new ArrayList<>();
    }
    List<GalleryThemeItemModel> collections;
    if (pageQueryResult == null || pageQueryResult.collectionQueryResult == null){
      collections = null;
    } else {
      collections = pageQueryResult.collectionQueryResult.collectionList;
      hasNext = pageQueryResult.collectionQueryResult.hasNext;
    }

    // The collection grid is added even when the response has no collections, and renderErrorView
    // then shows the empty state. collectionLists takes the response's own list, which later pages
    // extend.
    renderErrorView(collections, true);
    collectionLists = collections;
    viewList.add(makeCollectionRv());
    collectionAdapter.setData(collections, inUseList);

    List<GalleryThemeItemModel> opuses;
    if (pageQueryResult == null || pageQueryResult.workQueryResult == null) {
      opuses = null;
    } else {
      opuses = pageQueryResult.workQueryResult.workList;
    }

    // The works grid and the tab strip are shown only when at least one work came back.
    if (opuses != null && opuses.size() > 0) {
      slidingTabLayout.setVisibility(View.VISIBLE);
      opusLists = opuses;
      viewList.add(makeOpusRv());
      opusAdapter.setData(opusLists, inUseList);
    } else {
      slidingTabLayout.setVisibility(View.GONE);
    }
    renderViewPager();
  }

  @Override
  public void onQueryUserCollectionByPage(NativeResult result, UserCollectionPageQueryResult pageQueryResult) {
    // Cleared first so that a failed page does not block later loadMore calls.
    loadingMore = false;
    if (result.isSuccess()) {
      List<GalleryThemeItemModel> opuses;
      if (pageQueryResult == null || pageQueryResult.collectionQueryResult == null) {
        opuses = null;
      } else {
        // opuses holds the collection list here, and it is appended to the collection grid only.
        // pageId advances only when the response carries collection data.
        opuses = pageQueryResult.collectionQueryResult.collectionList;
        hasNext = pageQueryResult.collectionQueryResult.hasNext;
        pageId++;
      }

      if (opuses != null) {
        collectionLists.addAll(opuses);
        collectionAdapter.refreshData(collectionLists);
      }

      // Load state 0 follows success and 1 follows failure; the adapter's reload control calls
      // loadMore to retry.
      collectionAdapter.setLoadState(0);
    } else {
      collectionAdapter.setLoadState(1);
    }
  }

  private void renderErrorView(List<GalleryThemeItemModel> list, boolean isCollection) {
    // A null or empty list shows the empty-content style without a retry button and hides the
    // bottom bar holding the done button. The detail text names collections or works according to
    // isCollection.
    if (list == null || list.size() <= 0) {
      errorView.setStyle(ErrorType.Style.CONTENT_EMPTY);
      String collectionError = getString(R.string.collection_load_empty_content);
      errorView.setContent(collectionError);
      String s = isCollection ? getString(R.string.gallery_no_gallery) : getString(R.string.gallery_no_work);
      errorView.setDetail(s);
      errorView.showButton(false);
      errorView.setVisibility(View.VISIBLE);
      bottomRl.setVisibility(View.GONE);
    } else {
      bottomRl.setVisibility(View.VISIBLE);
      errorView.setVisibility(View.GONE);
    }
  }

  @Override
  public GallerySelectContract.View getBaseView() {
    return this;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.gallery_select_fragment;
  }

}
