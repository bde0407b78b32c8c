/*
 * Builds a horizontal bottom tab bar from a list of tab items and keeps its highlighted tab in
 * step with a ViewPager2. bindData records each tab id's page index in homeTabIndexMap and
 * rebuilds the tab views. Taps go through setPageSelected, page changes arrive through the
 * registered callback, and both end in selectTab, which moves the highlight and updates
 * currentPosition. selectTab reads viewPager2 and homeTabModelViews, so bindViewPage2 and bindData
 * must run before any selection.
 */
package com.beldanex.fans.biz.main.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.BuildUtil;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.biz.main.HomeTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.beldanex.fans.foundation.logger.SpmTracker;

public class HomeTabBar extends LinearLayout {

	protected List<HomeBottomTabView.HomeTabModel> homeTabItems;
	protected List<HomeTabModelView> homeTabModelViews;

	/**
	 * Index of the highlighted tab; selectTab uses it to clear the previous highlight before
	 * moving it.
	 */
	protected int currentPosition = 0;

	protected ViewPager2 viewPager2;

	protected ViewPager2.OnPageChangeCallback viewPage2Callback;

	/**
	 * Maps tab id to page index; when an id repeats, the last item's index wins.
	 */
	Map<String,Integer> homeTabIndexMap = new HashMap<>();

	public HomeTabBar(Context context) {
		super(context);
	}

	public HomeTabBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HomeTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void setOffscreenPageLimit(int currentPosition){
		// once a tab other than the first is selected, keep all other pages alive
		if(viewPager2.getOffscreenPageLimit() == -1 && currentPosition > 0){
			viewPager2.setOffscreenPageLimit(homeTabItems.size() - 1);
		}
	}

	/**
	 * 更新tab状态
	 *
	 * @param currentPosition
	 */
	public final void selectTab(int currentPosition) {
		// trigger home tab tasks
		HomeTaskManager.triggerHomeTasks(currentPosition);

		// prefetch ui for certain tabs
		setOffscreenPageLimit(currentPosition);

		// The old position may lie beyond the views rebuilt so far by initView, in which case there
		// is no highlight to clear; the new position must already hold a view.
		if (this.currentPosition < homeTabModelViews.size()) {
			homeTabModelViews.get(this.currentPosition).setChoose(false);
		}
		this.currentPosition = currentPosition;
		homeTabModelViews.get(currentPosition).setChoose(true);
	}

	/**
	 * 更新ui
	 *
	 * @param homeTabItems
	 */
	public void bindData(List<HomeBottomTabView.HomeTabModel> homeTabItems) {
		this.homeTabItems = homeTabItems;

		homeTabIndexMap.clear();
		for(HomeBottomTabView.HomeTabModel item : homeTabItems){
			// The map is cleared first, so only ids from this binding stay mapped.
			homeTabIndexMap.put(item.getIdentifier(), item.getTabIndex());
		}

		// The exposure report is posted, so it runs later on the UI thread rather than during
		// binding.
		post(new Runnable() {
			@Override
			public void run() {
				SpmTracker.expose(HomeTabBar.this, "a2811.b60313.c312977");
			}
		});

		initView();
	}

	public void bindViewPage2(ViewPager2 viewPager2) {
		// The callback moves from the old pager to the new one, so it is registered on at most one
		// pager; passing null only detaches it.
		if (viewPage2Callback != null && this.viewPager2 != null) {
			this.viewPager2.unregisterOnPageChangeCallback(viewPage2Callback);
		}
		this.viewPager2 = viewPager2;
		if (this.viewPager2 != null) {
			this.viewPager2.registerOnPageChangeCallback(getViewPage2Callback());
		}
	}

	public String getCurrentTabId() {
		// Scans the map for the id whose index equals the pager's current item, and returns null
		// when none matches; viewPager2 must be bound.
		int currentPosition = viewPager2.getCurrentItem();
		for(String id:homeTabIndexMap.keySet()){
			if(homeTabIndexMap.get(id)==currentPosition){
				return id;
			}
		}
		return null;
	}

	public int getPositionById(String id){
		if(id == null || !homeTabIndexMap.containsKey(id)){
			// Null or unknown ids fall back to the first page.
			return 0;
		}
		return homeTabIndexMap.get(id);
	}

	public ViewPager2.OnPageChangeCallback getViewPage2Callback() {
		// Created once and reused, so the unregister call in bindViewPage2 removes the same
		// instance that was registered.
		if (viewPage2Callback == null) {
			synchronized (this) {
				if (viewPage2Callback == null) {
					viewPage2Callback = new ViewPager2.OnPageChangeCallback() {
						@Override
						public void onPageScrollStateChanged(int state) {
							super.onPageScrollStateChanged(state);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							super.onPageScrolled(position, positionOffset, positionOffsetPixels);
						}

						@Override
						public void onPageSelected(int position) {
							super.onPageSelected(position);
							// onPageSelected receives a page position and routes it into selectTab, so swiping
							// the pager moves the highlight.
							selectTab(position);
						}
					};
				}
			}
		}
		return viewPage2Callback;
	}

	public void initView() {
		// Rebuilding starts from an empty layout and an empty list, so positions in
		// homeTabModelViews follow the order of homeTabItems.
		removeAllViews();
		if (homeTabModelViews != null) {
			homeTabModelViews.clear();
		} else {
			homeTabModelViews = new ArrayList<>();
		}
		if (homeTabItems != null) {
			int count = homeTabItems.size();
			// In debug builds the width is divided by one fewer than the item count: for example,
			// 5 items on a 1080px screen get 270px each instead of 216px.
			if(AppContextHolder.isDebug || BuildUtil.isDebugBuild()){
				count = count - 1;
			}

			int width = ScreenUtils.getScreenWidth(getContext())/count;

			for (final HomeBottomTabView.HomeTabModel item : homeTabItems) {
				HomeTabModelView tabView;
				if (item.isImage()) {
					tabView = (HomeBottomImgTabView) View.inflate(getContext(), R.layout.home_img_tab_layout, null);
				} else {
					tabView = (HomeBottomTabView) View.inflate(getContext(), R.layout.home_tab_layout, null);
				}
				tabView.initView();
				tabView.bindData(item);
				tabView.getView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = item.getIdentifier();
						boolean clickTabChanged = false;
						if(id!=null){
							// Compared before setPageSelected updates currentPosition, which tells
							// a switch apart from a repeat tap on the current tab.
							clickTabChanged = currentPosition != homeTabIndexMap.get(id);
						}

						setPageSelected(item.getIdentifier());

						if(item.spm != null){
							SpmTracker.click(v, item.spm);
						}

						Map<String, String> eventParams = new HashMap<>();
						eventParams.put("tabId", id);

						// A changed tab raises homeTabChanged; a tap on the already selected tab
						// raises homeTabReClicked.
						if(clickTabChanged){
							AppEventManager.getInstance().dispatch(AppEvent.Kind.homeTabChanged, eventParams);
						}else{
							AppEventManager.getInstance().dispatch(AppEvent.Kind.homeTabReClicked, eventParams);
						}
					}
				});

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				addView(tabView.getView(), layoutParams);
				homeTabModelViews.add(tabView);

				if(item.spm != null){
					tabView.getView().post(new Runnable() {
						@Override
						public void run() {
							SpmTracker.expose(tabView.getView(), item.spm);
						}
					});
				}

				// selectTab indexes views added so far, so a selected item's index must not exceed
				// its position in the list. The pager then jumps there without animation.
				if (item.isChoose()) {
					selectTab(item.getTabIndex());
					if (viewPager2 != null) {
						viewPager2.setCurrentItem(currentPosition, false);
					}
				}
			}
		}
	}

	public void setPageSelected(String id) {
		// Same fallback as getPositionById: null or unknown ids select position 0.
		int newPosition = (id != null && homeTabIndexMap.containsKey(id)) ? homeTabIndexMap.get(id) : 0;
		// Selecting the current position again does nothing, so repeat taps leave the highlight
		// and the pager alone.
		if (currentPosition != newPosition) {
			selectTab(newPosition);
			if(viewPager2 != null){
				viewPager2.setCurrentItem(currentPosition, false);
			}
		}
	}
}
