/*
 * Draws one bottom tab from a HomeTabModel, choosing the title colour, icon and highlight view
 * from the model's chosen flag. bindData(HomeTabModel) stores the model, and the no-argument
 * bindData draws it, reposting itself to the main thread when called from another thread.
 * setChoose writes the flag into the model and redraws. If no model is bound yet, setChoose parks
 * the value in isChoose, and bindData(HomeTabModel) later copies it onto the model. HomeTabModel
 * is a chainable holder of a tab's index, identifier, texts, resource ids and page parameters.
 */
package com.beldanex.fans.biz.main.bottom;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.uiwidget.FansImageView;

public class HomeBottomTabView extends ConstraintLayout implements HomeTabModelView {
    protected FansImageView tabIconView;
    protected TextView tabTitleView;
    protected View tabIconLightView;

    /**
     * Boxed so that null can mean no choice arrived before a model was bound.
     */
    protected Boolean isChoose;

    protected HomeTabModel tabModel;

    public HomeBottomTabView(@NonNull Context context) {
        this(context, null);
    }

    public HomeBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // At this point the child views are not attached yet, so the layout inflating this view
        // calls initView again afterwards.
        this.initView();
    }

    public void initView() {
        // bindData checks the title and icon views for null but uses the highlight view directly,
        // so the inflated layout must contain tab_icon_light.
        this.tabIconView = findViewById(R.id.tab_icon);
        this.tabTitleView = findViewById(R.id.tab_title);
        this.tabIconLightView = findViewById(R.id.tab_icon_light);

        this.bindData();
    }

    protected void bindData() {
        // Nothing to draw before a model is bound, for example when initView runs from the
        // constructor.
        if(null == this.tabModel) {
            return;
        }

        // View updates must run on the main thread. From any other thread, the whole draw is
        // posted to this view's queue and rerun there.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            String tabTitle = this.tabModel.tabTitle;

            int titleColor;
            int icon;

            if (this.tabModel.isChoose) {
                titleColor = this.tabModel.titleSelectedColor;
                icon = this.tabModel.tabSelectedIcon;
                this.tabIconLightView.setVisibility(VISIBLE);
            } else {
                titleColor = this.tabModel.titleDefaultColor;
                icon = this.tabModel.tabDefaultIcon;
                this.tabIconLightView.setVisibility(GONE);
            }

            if (null != this.tabTitleView) {
                this.tabTitleView.setText(tabTitle);
                this.tabTitleView.setTextColor(titleColor);
            }

            if (null != this.tabIconView) {
                // Resources.getDrawable throws if the id is not a drawable, so both icon ids in
                // the model must be valid resources.
                this.tabIconView.setImageDrawable(getResources().getDrawable(icon));
            }
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    bindData();
                }
            });
        }
    }

    public void bindData(HomeTabModel tabModel) {
        this.tabModel = tabModel;

        //避免时序错乱
        if(null != isChoose) {
            // Applies a choice that setChoose stored before any model existed, so an early select
            // is not lost. It overrides whatever flag the model arrived with.
            this.tabModel.isChoose = isChoose;
        }

        this.bindData();
    }

    @Override
    public View getView() {
        return this;
    }

    public void setChoose(boolean isChoose) {
        if (null == this.tabModel) {
            this.isChoose = isChoose;
        } else {
            // Skips the redraw when the flag is unchanged.
            if(this.tabModel.isChoose == isChoose) {
                return;
            }
            this.tabModel.isChoose = isChoose;
            this.bindData();
        }
    }


    /**
     * Mutable and shared with the view that draws it. The view's setChoose writes isChoose here,
     * so this instance carries the live selection that HomeBottomLayout reads.
     */
    public static class HomeTabModel {
        /**
         * HomeBottomLayout uses this to index its tab views and pager pages, so it must equal the
         * model's position in the list.
         */
        protected int tabIndex;
        protected String tabTitle;
        protected String tabTag;

        protected int tabDefaultIcon;
        protected int titleDefaultColor;
        protected int tabSelectedIcon;
        protected int titleSelectedColor;

        protected boolean isChoose;

        /**
         * The presenter fills appId, url, backgroundColor and es for the h5 tabs. The test tab
         * gets none, so this is null for it.
         */
        protected Bundle tabParameters;

        private String identifier;

        /**
         * Tracking code reported on the tab's exposure and click; null reports nothing.
         */
        public String spm;

        /**
         * An image-only tab (HomeBottomImgTabView) instead of icon and title.
         */
        protected boolean image;

        /**
         * HomeBottomLayout maps these identifiers to indexes and compares them by value.
         */
        public final static String ID_HOME = "ID_HOME";
        public final static String ID_DISCOVERY = "ID_DISCOVERY";
        public final static String ID_COLLECTION = "ID_COLLECTION";
        public final static String ID_MY = "ID_MY";
        public final static String ID_TEST = "ID_TEST";

        /**
         * The identifier is fixed at construction. Every other field is set through the chainable
         * setters.
         */
        public HomeTabModel(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }

        public HomeTabModel setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
            return this;
        }

        public HomeTabModel setTabTitle(String tabTitle) {
            this.tabTitle = tabTitle;
            return this;
        }

        public HomeTabModel setTabDefaultIcon(int tabDefaultIcon) {
            this.tabDefaultIcon = tabDefaultIcon;
            return this;
        }

        public HomeTabModel setTitleDefaultColor(int color) {
            this.titleDefaultColor = color;
            return this;
        }

        public HomeTabModel setTabSelectedIcon(int tabSelectedIcon) {
            this.tabSelectedIcon = tabSelectedIcon;
            return this;
        }

        public HomeTabModel setTitleSelectedColor(int color) {
            this.titleSelectedColor = color;
            return this;
        }

        public HomeTabModel setChoose(boolean choose) {
            isChoose = choose;
            return this;
        }

        public HomeTabModel setTabTag(String tabTag) {
            this.tabTag = tabTag;
            return this;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public String getTabTitle() {
            return tabTitle;
        }

        public String getTabTag() {
            return tabTag;
        }

        public int getTabDefaultIcon() {
            return tabDefaultIcon;
        }

        public int getTitleDefaultColor() {
            return titleDefaultColor;
        }

        public int getTabSelectedIcon() {
            return tabSelectedIcon;
        }

        public int getTitleSelectedColor() {
            return this.titleSelectedColor;
        }

        public boolean isImage() {
            return image;
        }

        public boolean isChoose() {
            return isChoose;
        }

        public Bundle getTabParameters() {
            return tabParameters;
        }

        public HomeTabModel setTabParameters(Bundle tabParameters) {
            this.tabParameters = tabParameters;
            return this;
        }
    }
}
