/*
 * Builds a row of bottom tabs from a list of tab models and keeps one of them highlighted in step
 * with an optional ViewPager2. bindData stores the models, rebuilds the identifier-to-index map
 * and then calls initView. initView inflates one HomeBottomTabView per model, gives each an equal
 * share of the screen width and wires its click to setPageSelected. Selection reaches the private
 * onPageSelected from three places: a tab click, a model flagged as chosen during initView, and
 * the pager callback registered by bindViewPage2. All three share currentPosition, the highlighted
 * index.
 */
package com.beldanex.fans.biz.main.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.security.RpcSigner;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeBottomLayout extends LinearLayout {
    protected List<HomeBottomTabView.HomeTabModel> homeTabModels;
    protected List<HomeBottomTabView> homeTabModelViews;
    protected ViewPager2 viewPager2;
    /**
     * Created lazily by getViewPage2Callback and kept, so bindViewPage2 can unregister the same
     * object from the previous pager.
     */
    protected ViewPager2.OnPageChangeCallback viewPage2Callback;
    /**
     * Starts at 0 even before any tab view exists; onPageSelected checks it against the view count
     * before using it.
     */
    protected int currentPosition = 0;

    /**
     * Maps a tab identifier to its tab index. bindData clears it first, so only identifiers from
     * the latest list stay mapped.
     */
    Map<String, Integer> homeTabIndexMap = new HashMap<>();

    public HomeBottomLayout(Context context) {
        super(context);
    }

    public HomeBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The list must be non-null, because the loop reads it before initView's null check. If two
     * models share an identifier, the later model's index wins in the map.
     */
    public void bindData(List<HomeBottomTabView.HomeTabModel> homeTabModels) {
        this.homeTabModels = homeTabModels;

        homeTabIndexMap.clear();
        for (HomeBottomTabView.HomeTabModel homeTabModel : homeTabModels) {
            homeTabIndexMap.put(homeTabModel.getIdentifier(), homeTabModel.getTabIndex());
        }

        this.initView();
    }

    protected void initView() {
        // Drops the views from any earlier bind, so binding again replaces the row instead of
        // appending a second one.
        this.removeAllViews();
        if (null != homeTabModelViews) {
            homeTabModelViews.clear();
        } else {
            homeTabModelViews = new ArrayList<>();
        }

        if (null != this.homeTabModels) {
            // The list must not be empty, since its size is the divisor. For example, 1080 px over
            // 4 tabs gives 270 px each, and integer division drops any remainder.
            final int tabWidth = UIUtil.getScreenWidth(this.getContext()) / this.homeTabModels.size();
            for (final HomeBottomTabView.HomeTabModel tabModel : this.homeTabModels) {
                HomeBottomTabView tabView = (HomeBottomTabView) this.inflate(this.getContext(), R.layout.home_tab_layout, null);
                // Called again after inflation because the constructor's initView runs before the
                // child views are attached, so its lookups find nothing.
                tabView.initView();
                tabView.bindData(tabModel);
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPageSelected(tabModel.getIdentifier());
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                this.addView(tabView, params);

                this.homeTabModelViews.add(tabView);
                // Must follow the add above, because onPageSelected indexes homeTabModelViews by
                // the model's tabIndex. That index must therefore equal the model's position in
                // the list.
                if (tabModel.isChoose) {
                    this.onPageSelected(tabModel.tabIndex);
                    if(null != viewPager2) {
                        // Jumps without animation. If bindViewPage2 has not run yet, only the
                        // highlight changes.
                        this.viewPager2.setCurrentItem(currentPosition, false);
                    }
                }
            }
        }
    }

    /**
     * Moves the shared callback from any earlier pager to the new one, so only one pager drives
     * the highlight. Passing null just detaches it.
     */
    public void bindViewPage2(ViewPager2 viewPage2) {
        if (null != this.viewPage2Callback && null != this.viewPager2) {
            this.viewPager2.unregisterOnPageChangeCallback(this.viewPage2Callback);
        }

        this.viewPager2 = viewPage2;

        if (null != this.viewPager2) {
            this.viewPager2.registerOnPageChangeCallback(this.getViewPage2Callback());
        }
    }

    /**
     * A null or unknown identifier falls back to index 0, the same rule that setPageSelected
     * applies.
     */
    public int getPositionById(String itemIdentifier) {
        return itemIdentifier != null && homeTabIndexMap.containsKey(itemIdentifier) ? homeTabIndexMap.get(itemIdentifier) : 0;
    }

    /**
     * The identifier of the chosen tab, or null before tabs are bound.
     */
    public String getSelectedId() {
        return homeTabModels != null && currentPosition < homeTabModels.size() ? homeTabModels.get(currentPosition).getIdentifier() : null;
    }

    /**
     * Resolves the identifier through the map, with null or unknown giving 0. It re-highlights and
     * moves the pager only when the index actually changes.
     */
    public void setPageSelected(String itemIdentifier) {
        int position = itemIdentifier != null && homeTabIndexMap.containsKey(itemIdentifier) ? homeTabIndexMap.get(itemIdentifier) : 0;

        if (currentPosition != position) {
            onPageSelected(position);
            if(null != viewPager2) {
                viewPager2.setCurrentItem(currentPosition, false);
            }
        }

        // Read even when the index did not change, so tapping the already selected tab still
        // reaches the check below.
        String currentHomeTabIdentifier = homeTabModels.get(position).getIdentifier();
        // This compares by value, so any identifier with the same text as ID_MY matches.
        if (HomeBottomTabView.HomeTabModel.ID_MY.equals(currentHomeTabIdentifier)) {
            try {
                // A failure here is only logged as an event. The selection above has already been
                // applied.
                RpcSigner.signString("123");
            } catch (Exception e) {
                MPLogger.event("rpc_sign_exception");
            }
        }
    }

    /**
     * Clears the old highlight, if its view still exists, before moving currentPosition. The new
     * position must be a valid index into homeTabModelViews.
     */
    private void onPageSelected(int position) {
        // Requires a bound pager, because setOffscreenPageLimit reads viewPager2 without a null
        // check.
        setOffscreenPageLimit(position);

        // After a rebind the view list has been emptied, so the old currentPosition may be past
        // its end. In that case no old highlight is cleared.
        if (currentPosition < homeTabModelViews.size()) {
            homeTabModelViews.get(currentPosition).setChoose(false);
        }
        currentPosition = position;
        homeTabModelViews.get(currentPosition).setChoose(true);
    }

    /**
     * Acts only while the pager still has ViewPager2's default limit of -1 and a tab other than
     * the first is selected. It then keeps every other page alive; for example, 4 tabs give a
     * limit of 3. Once raised, the test fails and the limit is not set again.
     */
    private void setOffscreenPageLimit(int position) {
        if(-1 == this.viewPager2.getOffscreenPageLimit() && 0 < position) {
            this.viewPager2.setOffscreenPageLimit(this.homeTabModels.size() - 1);
        }
    }


    /**
     * Double-checked under the instance lock, so every call returns the same callback object.
     * bindViewPage2 depends on that to unregister it.
     */
    public ViewPager2.OnPageChangeCallback getViewPage2Callback() {
        if (null == this.viewPage2Callback) {
            synchronized (this) {
                if (null == this.viewPage2Callback) {
                    this.viewPage2Callback = new ViewPager2.OnPageChangeCallback() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            // Swipes in the pager report their index here directly, keeping the
                            // highlight in step without passing through setPageSelected's
                            // identifier lookup.
                            HomeBottomLayout.this.onPageSelected(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            super.onPageScrollStateChanged(state);
                        }

                    };
                }
            }
        }
        return this.viewPage2Callback;
    }
}
