/*
 * A bottom HUD dialog for browsing and picking AR shooting assets from the user's collection, with
 * category filters, a keyword search and a drill-down grid for directory items. initViews wires
 * the views and then calls searchAssets, which fetches the filter options; a successful fetch
 * calls reloadList, which builds searchParams and asks the presenter for page 1. The presenter
 * answers through the CollectionView callbacks onSearchResult, onLoadMoreResult and showError.
 * Selection state lives in a shared SelectionManager, whose listener refreshes both the main grid
 * and any open directory grid. onDismiss unregisters that listener.
 */
package com.beldanex.fans.biz.arrecording.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import contract.CollectionPresenter;
import contract.CollectionView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions;
import com.beldanex.fans.biz.arrecording.CollectibleSkuResult;
import com.beldanex.fans.biz.arrecording.CollectibleSkuSearchOptions;
import com.beldanex.fans.biz.arrecording.adapter.CollectionItemAdapter;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException;
import com.beldanex.fans.foundation.net.NetworkUnavailableException;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.asset.MobileArShootAssetGroupSearchResult;
import com.beldanex.fans.uiwidget.dialog.ThemedDialog;
import com.beldanex.fans.uiwidget.filter.CategoryGroup;
import com.beldanex.fans.uiwidget.filter.CollectibleFilterAndSearch;
import com.beldanex.fans.util.FocusHelper;
import com.beldanex.kui.DensityUtils;

import mvp.CollectionPresenterImpl;

import selection.SelectionManager;

import com.beldanex.fans.foundation.logger.SpmTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The dialog is its own view contract (getContract returns this), so the presenter created by
 * createPresenter reports results straight back to the callbacks below.
 */
public class CollectionSelectHUDDialog extends HUDDialog<CollectionView, CollectionPresenter> implements CollectionView {
  public TextView dirNameText;

  public SelectionManager.SelectionListener selectionListener;

  public ViewGroup hudContent;
  public ViewGroup collectionLayout;
  public CollectibleFilterAndSearch filterAndSearch;
  public FansRecycleView dirRecyclerView;
  public CollectionItemAdapter dirItemAdapter;

  public SelectionManager selectionManager;

  public FansRecycleView arRecyclerView;

  /**
   * Created in initViews and null before it, which is why several callbacks check it first.
   */
  public AssetListAdapter assetListAdapter = null;

  /**
   * Set from the options result, it picks between the degrade texts and search mode in
   * onSearchResult, and makes the error-button retry reload the list instead of refetching
   * options.
   */
  public boolean isDegraded = false;

  /**
   * Holds the degrade prompt from the options result, not what the user typed; getSearchKeyword
   * reads the search box instead.
   */
  public String searchKeyword = null;

  /**
   * One instance is reused for the first page and every later page, so paging keeps the filters
   * and keyword set by the last reloadList.
   */
  public CollectibleSearchOptions searchParams = new CollectibleSearchOptions();

  public ArCollectionPopupGuide popupGuide = new ArCollectionPopupGuide();

  public TextView degradeTitleText = null;

  public TextView degradePromptText = null;

  public DialogInterface.OnDismissListener dismissListener;

  @NonNull
  @Override
  public CollectionPresenter onCreatePresenter() {
    return new CollectionPresenterImpl();
  }

  /**
   * 拉取集合筛选项
   */
  public final void searchAssets() {
    // The spinner is shown here and hidden on failure by onLoadError; on success the list request
    // takes over.
    setLoading(true);
    if (errorView2 != null) {
      errorView2.setVisibility(View.GONE);
    }

    // Both callbacks return null to satisfy the callback type, and each bails out when the dialog
    // is already detached.
    new CollectibleSkuSearchOptions(context)
        .requestSearchOptions(
            "AR_PHOTO",
            result -> this.onOptionsLoaded(result),
            error -> this.onLoadError(error)
        );
  }

  /**
   * 拉取到集合的筛选项
   */
  private Unit onOptionsLoaded(CollectibleSkuResult result) {
    // 页面可能已经退出，此时不应该继续执行
    if (isDetached()) return null;

    // These must be stored before reloadList, because onSearchResult reads them to decide which
    // degrade text to show.
    isDegraded = result.isDegraded();
    searchKeyword = result.getDegradePrompt();
    List<CategoryGroup> options = result.getCategoryGroups();

    if (filterAndSearch != null) {
      filterAndSearch.setCategoryData(options);
      filterAndSearch.setSearchHint(result.getSearchHint());
    }

    // An empty keyword is passed, so the first list load uses only the filter values just made
    // available.
    reloadList("");
    return null;
  }

  /**
   * 设置列表拉取状态
   */
  @Override
  public void setLoading(boolean isLoading) {
    if (progressView != null) {
      if (isLoading) {
        progressView.setVisibility(View.VISIBLE);
      } else {
        progressView.setVisibility(View.GONE);
      }
    }
  }

  private Unit onLoadError(Throwable error) {
    // The request can finish after the dialog has left its host, when its views must not be
    // touched.
    if (isDetached()) return null;

    setLoading(false);

    // A network-unavailable failure, for example, gets the NETWORK_ERROR style; the error view's
    // button then goes through onExitClick, which refetches the options because no category data
    // exists yet.
    if (error instanceof NetworkTrafficLimitingException) {
      errorView2.setStyle(ErrorType.Style.SYSTEM_LIMITING);
    } else if (error instanceof NetworkUnavailableException) {
      errorView2.setStyle(ErrorType.Style.NETWORK_ERROR);
    } else {
      errorView2.setStyle(ErrorType.Style.SYSTEM_ERROR);
    }

    errorView2.setVisibility(View.VISIBLE);
    return null;
  }

  /**
   * Shows the empty-content message, and stops paging by clearing the adapter and hiding its
   * load-more row.
   */
  public final void showEmptyState() {
    if (errorView2 != null) {
      errorView2.setStyle(ErrorType.Style.CONTENT_EMPTY);
      errorView2.setContent(this.requireContext().getString(R.string.collection_hud_load_empty_content));
      // The detail text tells apart "nothing collected" (no filter applied) from "nothing matches
      // the current filters".
      if (searchParams.isEmpty()) {
        errorView2.setDetail(this.requireContext().getString(R.string.collection_hud_load_empty_detail));
      } else {
        errorView2.setDetail(this.requireContext().getString(R.string.tips_collection_not_conform_to));
      }
      errorView2.showButton(false);
      errorView2.setVisibility(View.VISIBLE);
    }

    if (assetListAdapter != null) {
      assetListAdapter.clear();
      assetListAdapter.hideLoadMoreView();
    }
  }

  /**
   * 清空并重新拉取列表数据
   */
  public final void reloadList(String keyword) {
    if (errorView2 != null) {
      errorView2.setVisibility(View.GONE);
    }

    if (assetListAdapter != null) {
      assetListAdapter.reset();
      assetListAdapter.showLoadMoreView();
    }
    searchParams.setSku(getFilterValue("sku"));
    searchParams.setTime(getFilterValue("time"));
    searchParams.setFrom(getFilterValue("from"));
    searchParams.setKeyword(keyword);

    // Always page 1 with a page size of 50; later pages go through onLoadMoreResult,
    // onSearchResult and loadNextPage using the adapter's current page plus one.
    presenter.loadAssets(searchParams, 1, 50);
  }

  /**
   * 回调选择状态变化
   *
   * @param asset 当前选择item
   */
  public final void notifySelectionChanged(ArShootAssetModel asset) {
    // The selection map is read once and shared by both refreshes; post runs each refresh on that
    // view's UI thread after pending work.
    Map<ArShootAssetModel, Integer> map = selectionManager.getSelectionMap();

    // 更新status ui
    if (arRecyclerView != null) {
      arRecyclerView.post(() -> {
        refreshListItem(asset, map);
      });
    }

    // The directory grid exists only while a directory asset is open; onDirBack nulls
    // dirItemAdapter, so this branch is skipped otherwise.
    if (dirRecyclerView != null && dirItemAdapter != null) {
      dirRecyclerView.post(() -> {
        refreshDirItem(asset, map);
      });
    }
  }

  private void refreshListItem(ArShootAssetModel asset, Map<ArShootAssetModel, Integer> map) {
    assetListAdapter.updateSelection(asset, map);
  }

  private void refreshDirItem(ArShootAssetModel asset, Map<ArShootAssetModel, Integer> map) {
    dirItemAdapter.updateProgress(asset, map);
  }

  /**
   * 添加列表状态监听
   */
  public void bindSelectionManager(SelectionManager manager) {
    // A null manager is ignored and leaves any earlier binding in place.
    if (manager == null) return;
    selectionManager = manager;
    // Selecting and cancelling both refresh the same way, since the canceled flag is not used;
    // asset updates are ignored.
    selectionListener = new SelectionManager.SelectionListener() {
      @Override
      public void onSelectionChanged(ArShootAssetModel asset, boolean canceled) {
        notifySelectionChanged(asset);
      }

      @Override
      public void onAssetUpdated(ArShootAssetModel asset) {

      }
    };

    selectionManager.addListener(selectionListener);
  }

  /**
   * With bottom gravity, a vertical margin of 0.25 lifts the window by a quarter of the available
   * height, keeping it above the keyboard while search is active; 0 puts it back at the bottom
   * edge.
   */
  public final void setWindowMargin(boolean needMargin) {
    if (getDialog() != null) {
      Window window = getDialog().getWindow();
      if (window != null) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (needMargin) {
          layoutParams.verticalMargin = 0.25f;
        } else {
          layoutParams.verticalMargin = 0f;
        }

        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
      }
    }
  }

  @Override
  public void showError(NativeResult result) {
    // Unlike showEmptyState, the retry button is shown, so the user can trigger onExitClick.
    errorView2.setStyle(result);
    errorView2.showButton(true);
    errorView2.setVisibility(View.VISIBLE);

    if (assetListAdapter != null) {
      assetListAdapter.clear();
      assetListAdapter.hideLoadMoreView();
    }
  }

  @Override
  public void onLoadMoreFailed(NativeResult result) {
    // Status 1 on failure and 0 on success are the adapter's load-more states.
    assetListAdapter.setLoadMoreStatus(1);
  }

  @Override
  public void onLoadMoreResult(MobileArShootAssetGroupSearchResult result) {
    if (assetListAdapter == null) return;

    assetListAdapter.setLoadMoreStatus(0);

    assetListAdapter.appendData(result.arShootAssetModelList, result.hasNext);

    // For example, a final page that comes back empty while the adapter holds nothing shows the
    // empty state instead of a blank grid.
    if (!result.hasNext && assetListAdapter.getDataSize() == 0) {
      showEmptyState();
      return;
    }

    // While more pages exist and the adapter holds at most 25 items, the next page is fetched at
    // once: a page of 10 with hasNext asks for currentPage+1, and this repeats until the count
    // passes 25 or hasNext is false.
    if (result.hasNext && result.arShootAssetModelList != null) {
      if (assetListAdapter != null && assetListAdapter.getDataSize() <= 25) {
        if (presenter != null) {
          presenter.loadAssets(
              searchParams,
              assetListAdapter.getCurrentPage() + 1, 50);
        }
      }
    }
  }

  /**
   * 查询结果返回
   */
  @Override
  public void onSearchResult(MobileArShootAssetGroupSearchResult result) {
    // An empty list with hasNext still true is not treated as empty; it falls through to the
    // auto-fetch below, since size 0 is at most 25.
    boolean isEmpty = result == null ||
        result.arShootAssetModelList == null ||
        (result.arShootAssetModelList.size() == 0 && !result.hasNext);

    if (isEmpty) {
      showEmptyState();
      return;
    }

    // In degraded mode a blank prompt shows the generic degrade title, otherwise the prompt text
    // itself; the filter bar stays hidden.
    if (isDegraded) {
      if (TextUtils.isEmpty(searchKeyword)) {
        if (degradeTitleText != null) {
          degradeTitleText.setVisibility(View.VISIBLE);
        }
      } else {
        if (degradePromptText != null) {
          degradePromptText.setVisibility(View.VISIBLE);
          degradePromptText.setText(searchKeyword);
        }
      }
    } else {
      // The filter bar starts hidden in initViews; the first non-degraded result brings it back
      // through updateSearchMode.
      if (filterAndSearch != null && !filterAndSearch.isAnyVisible()) {
        filterAndSearch.updateSearchMode();
      }
    }

    popupGuide.show(hudContent, getDialog());

    errorView2.setVisibility(View.GONE);

    // setData replaces the list with this first page; the load-more listener is attached only
    // after data exists.
    assetListAdapter.setData(result);
    assetListAdapter.setOnLoadMoreListener(nextPageIndex -> this.loadNextPage(nextPageIndex));

    if (selectionManager != null) {
      Map<ArShootAssetModel, Integer> map = selectionManager.getSelectionMap();
      // A null asset here asks the adapter to refresh selection marks from the map for all rows,
      // so choices made before this search stay visible.
      assetListAdapter.updateSelection(null, map);
    }

    // 首页数据不足时继续拉取下一页
    if (result.hasNext &&
        result.arShootAssetModelList != null &&
        result.arShootAssetModelList.size() <= 25) {
      if (presenter != null) {
        presenter.loadAssets(
            searchParams,
            assetListAdapter.getCurrentPage() + 1, 50);
      }
    }
  }

  /**
   * The index handed in by the adapter is not used; the page number comes from the adapter's
   * current page plus one, as in the other paging calls.
   */
  private Unit loadNextPage(Integer nextIndex) {
    if (presenter != null) {
      presenter.loadAssets(searchParams, assetListAdapter.getCurrentPage() + 1, 50);
    }
    return null;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    // The listener is removed first so the shared manager stops calling into a dismissed dialog;
    // the caller's listener runs last, after the base dismissal.
    if (selectionManager != null) {
      selectionManager.removeListener(selectionListener);
    }

    super.onDismiss(dialog);

    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
    }
  }

  /**
   * A "DIR" asset opens its children in the directory grid in place of the main list; any other
   * asset is handed straight to the selection manager.
   */
  private Unit handleAssetClick(ArShootAssetModel asset) {
    if (asset == null) return null;

    popupGuide.dismiss();
    if ("DIR".equals(asset.skuType)) {
      dirNameText.setText(asset.title);

      dirItemAdapter = new CollectionItemAdapter(
          this.requireActivity(),
          asset.dirItemList);
      // The click is tracked with a sku_id parameter only when the child has one, then the child
      // is selected.
      dirItemAdapter.setAssetClickListener(arShootAssetModel -> {
        HashMap<String, String> param = new HashMap<>();
        if (arShootAssetModel != null && arShootAssetModel.skuId != null) {
          param.put("sku_id", arShootAssetModel.skuId);
        }
        SpmTracker.trackClick(arRecyclerView, "a2811.b48412.c117614.d243873", param);
        if (selectionManager != null) {
          selectionManager.select(arShootAssetModel);
        }
      });
      GridLayoutManager layoutManager = new GridLayoutManager(this.requireContext(), 4);
      if (selectionManager != null) {
        Map<ArShootAssetModel, Integer> map = selectionManager.getSelectionMap();
        // The progress of already selected children is applied before the adapter is attached, so
        // the grid first draws in the right state.
        dirItemAdapter.updateProgress(null, map);
      }

      dirRecyclerView.setLayoutManager(layoutManager);
      dirRecyclerView.setAdapter(dirItemAdapter);
      dirNameText.setVisibility(View.VISIBLE);
      dirRecyclerView.setVisibility(View.VISIBLE);
      dirBackLayout.setVisibility(View.VISIBLE);

      if (filterAndSearch != null) {
        filterAndSearch.hide();
      }
      // INVISIBLE keeps the main grid's layout space and scroll state; onDirBack makes it visible
      // again.
      arRecyclerView.setVisibility(View.INVISIBLE);
    } else {
      if (selectionManager != null) {
        selectionManager.select(asset);
      }
    }
    return null;
  }

  public FansErrorView errorView2;
  public View dirBackLayout;

  @Override
  public void initViews(View rootView) {
    super.initViews(rootView);

    hudContent = rootView.findViewById(R.id.cl_hud_content);
    popupGuide.setContainer(rootView.findViewById(R.id.fl_popup_guide));

    if (hudContent != null && hudContent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hudContent.getLayoutParams();
      // The content is pushed down by topMarginPx, and getDialogHeight adds the same amount, so
      // the visible content keeps its height.
      layoutParams.topMargin = topMarginPx;
      hudContent.setLayoutParams(layoutParams);
    }

    // 设置集合hud基础属性
    collectionLayout = rootView.findViewById(R.id.ar_recording_collection_layout);
    collectionLayout.setVisibility(View.VISIBLE);

    errorView2 = collectionLayout.findViewById(R.id.ar_collection_error_view);
    // The error button retries through onExitClick, which decides between refetching options and
    // reloading the list.
    errorView2.setButtonClickListener(v -> onExitClick(v));
    degradeTitleText = collectionLayout.findViewById(R.id.tv_title_option_degrade);
    degradePromptText = collectionLayout.findViewById(R.id.tv_degrade_prompt);
    degradeTitleText.setVisibility(View.GONE);
    degradePromptText.setVisibility(View.GONE);

    filterAndSearch = new CollectibleFilterAndSearch(collectionLayout);
    filterAndSearch.setSpmDict(spmCodeMap);
    filterAndSearch.hide();
    filterAndSearch.setDropBackgroundColor(Color.parseColor("#2C2F2F"));
    // Any filter change restarts the list from page 1 with an empty keyword.
    filterAndSearch.bindFilterEvent(result -> {
      reloadList("");
      return null;
    });
    filterAndSearch.bindSearchView(
        keyword -> {
          reloadList(keyword);
          return null;
        },
        isVisible -> onKeyboardVisibility(isVisible)
    );

    arRecyclerView = rootView.findViewById(R.id.recyclerview_ar);
    assetListAdapter = new AssetListAdapter(context, arRecyclerView);
    assetListAdapter.setOnAssetClick(arShootAssetModel -> handleAssetClick(arShootAssetModel));

    dirBackLayout = rootView.findViewById(R.id.ar_recording_collection_dir_back_rl);
    dirBackLayout.setOnClickListener(view -> onDirBack(view));

    dirRecyclerView = rootView.findViewById(R.id.ar_recording_collection_dir_rv);
    dirNameText = rootView.findViewById(R.id.ar_recording_collection_dir_name_tv);

    searchAssets();
  }

  @Override
  public String getScene() {
    return "collection";
  }

  @Override
  public CollectionView getBaseView() {
    return this;
  }

  @Override
  public int getDialogHeight() {
    // Adds the same top margin set on hudContent in initViews.
    return super.getDialogHeight() + topMarginPx;
  }

  @Override
  public void onDestroy() {
    // The guide popup is dismissed so it is not left showing after the dialog is destroyed.
    super.onDestroy();
    if (popupGuide != null) {
      popupGuide.dismiss();
    }
  }

  @Override
  public void onKeyboardVisibilityChanged(boolean visible) {
    super.onKeyboardVisibilityChanged(visible);
    // The window is lifted only while the search box is active, not for other keyboard use.
    if (filterAndSearch != null && filterAndSearch.isSearchActive()) {
      setWindowMargin(visible);
    }
  }

  /**
   * ============Listener==============
   */
  private void onExitClick(View view) {
    // Category data present (or degraded mode) means the options fetch worked, so only the list is
    // reloaded with the current search text; otherwise the options are fetched again.
    if (filterAndSearch.hasGroups() || isDegraded) {
      reloadList(getSearchKeyword());
    } else {
      searchAssets();
    }
  }

  private Unit onKeyboardVisibility(Boolean isVisible) {
    // A null value is treated like the keyboard being hidden.
    if (isVisible == Boolean.TRUE) {
      exitLayout.setVisibility(View.GONE);
      // With any filter applied, the list reloads with an empty keyword as search input starts.
      if (!searchParams.isEmpty()) {
        reloadList("");
      }

      if (keyboardListener != null) {
        keyboardListener.onGlobalLayout();
      }
    } else {
      exitLayout.setVisibility(View.VISIBLE);
      if (getDialog() != null) {
        setWindowMargin(false);
        FocusHelper.clearFocus(getDialog().getWindow());
      }

      // When the keyboard closes, the list reloads with an empty keyword if search text remains or
      // an error is showing, giving back a list without a keyword.
      if (!TextUtils.isEmpty(getSearchKeyword()) || errorView2.getVisibility() == View.VISIBLE) {
        reloadList("");
      }
    }
    return null;
  }

  /**
   * Undoes handleAssetClick's directory view and restores the filter bar and main grid.
   */
  private void onDirBack(View view) {
    dirBackLayout.setVisibility(View.GONE);
    dirNameText.setVisibility(View.GONE);
    dirRecyclerView.setVisibility(View.GONE);

    if (filterAndSearch != null) {
      filterAndSearch.updateSearchMode();
    }
    arRecyclerView.setVisibility(View.VISIBLE);

    // With the adapter dropped, notifySelectionChanged no longer updates the closed directory
    // grid.
    dirItemAdapter = null;
  }

  /**
   * Returns "" when the filter bar does not exist yet, which sets an empty value in searchParams.
   */
  public final String getFilterValue(String filterKey) {
    if (filterAndSearch != null) {
      return filterAndSearch.getFilterResult(filterKey);
    }
    return "";
  }

  public final String getSearchKeyword() {
    if (filterAndSearch != null) {
      return filterAndSearch.getSearchText();
    }
    return "";
  }

  public void setDismissListener(DialogInterface.OnDismissListener listener) {
    dismissListener = listener;
  }


  /**
   * Tracking codes keyed by UI element, handed to the filter bar via setSpmDict. A capacity of 16
   * with load factor 1 holds all 14 entries without resizing.
   */
  public static final Map<String, String> spmCodeMap = new HashMap<String, String>(16, 1) {
    {
      put("category_sku", "a2811.b48412.c117614.d323497");
      put("category_time", "a2811.b48412.c117614.d323498");
      put("category_origin", "a2811.b48412.c117614.d323499");
      put("btn_search", "a2811.b48412.c117614.d323500");

      put("category_sku_w", "a2811.b48412.c310702");
      put("category_time_w", "a2811.b48412.c310703");
      put("category_origin_w", "a2811.b48412.c310704");
      put("item_sku", "a2811.b48412.c310702.d323501");
      put("item_time", "a2811.b48412.c310703.d323502");
      put("item_origin", "a2811.b48412.c310704.d323503");

      put("search_layout", "a2811.b48412.c310705");
      put("search_edit", "a2811.b48412.c310705.d323504");
      put("search_clear_input", "a2811.b48412.c310705.d323505");
      put("search_quit", "a2811.b48412.c310705.d323506");
    }
  };

  /**
   * 80dp in pixels, computed once when the dialog object is built; used by initViews and
   * getDialogHeight.
   */
  public final int topMarginPx = DensityUtils.dp2px(80);

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // The dialog is built with this fragment's theme.
    return new ThemedDialog(requireContext(), getTheme());
  }
}
