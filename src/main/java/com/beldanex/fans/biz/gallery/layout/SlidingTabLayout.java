/*
 * Keeps a horizontal row of TextViews in step with a ViewPager. setViewPager stores the pager,
 * listens for page selection and builds the tabs; notifyDataSetChanged rebuilds them from the
 * adapter's count and titles and reads the pager stored by setViewPager. A tap on a tab sets the
 * pager's current item. Both a page selection and a rebuild go through updateTabSelection, which
 * bolds only the tab at the pager's position.
 */
package com.beldanex.fans.biz.gallery.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tab titles for a ViewPager: one title per page (the adapter's page titles), a tap
 * selects that page, and the selected title is shown bold.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Holds one TextView per page, added in page order, so a child's index equals its page
     * position; getTitleView and updateTabSelection rely on that.
     */
    private final LinearLayout tabsContainer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the strip, which is what lets the
        // strip scroll.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selections from swipes and from a tab's setCurrentItem both arrive here, so the
                // bold tab follows either.
                updateTabSelection(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilding from scratch drops tabs of pages the adapter no longer has, so the tab count
        // matches getCount.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built and the strip is empty.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy per pass, so each tab's click selects its own page rather than the
            // loop's last value.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes empty text, so the tab still takes its slot and indices stay
            // aligned with pages.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            // 16 dp in pixels: at density 3.0 this is 48 px on each side.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Freshly built tabs are all plain, so the pager's current page is bolded again here.
        updateTabSelection(viewPager.getCurrentItem());
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public TextView getTitleView(int position) {
        // The position is a page index; an index with no tab gives null from getChildAt.
        return (TextView) tabsContainer.getChildAt(position);
    }

    /**
     * A position that matches no tab, such as -1, leaves every tab plain.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
