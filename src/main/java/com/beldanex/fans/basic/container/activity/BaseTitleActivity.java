/*
 * Activity that turns a toolbar in its layout into a support action bar whose only content is a
 * custom TitleContainer view. In onCreate the parent sets the layout, then the toolbar is found by
 * id and a container is created and given the title. The container is then installed as the action
 * bar's custom view and passed to onCreateMenu. The toolbar is hidden when needShowToolBar returns
 * false, and titles go to the container instead of the platform title.
 */
package com.beldanex.fans.basic.container.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.activity.title.ActivityTitleHelper;
import com.beldanex.fans.basic.container.activity.title.DefaultCustomTitleView;
import com.beldanex.fans.basic.container.activity.title.TitleContainer;
import com.beldanex.fans.basic.container.activity.title.TitleView;

/**
 * 带有Title的BaseActivity，继承此类
 *
 */
public abstract class BaseTitleActivity extends BaseActivity implements ActivityTitleHelper {
    protected TitleContainer mTitleContainer;
    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate because the toolbar is looked up in the layout set there.
        initToolbar();
        // mTitleContainer is null when no toolbar with getToolbarId exists; in that case no
        // container, menu or title is set up.
        if (mTitleContainer != null) {
            setTitleContainer(mTitleContainer);
            onCreateMenu(mTitleContainer);
        }
        // 不需要时隐藏toolbar
        if (!needShowToolBar()) {
            hideToolbar();
        }
    }

    /**
     * Create a new TitleContainer instance to be used
     **/
    protected TitleContainer createTitleContainer() {
        return createTitleView();
    }

    /**
     * Builds the title view; subclasses return their own to change the title bar.
     */
    public TitleView createTitleView() {
        return new DefaultCustomTitleView(getContext());
    }

    @Override
    public TitleContainer getTitleContainer() {
        return mTitleContainer;
    }

    private void initToolbar() {
        int toolbarId = getToolbarId();
        if (toolbarId != 0) {
            Toolbar toolbar = findViewById(toolbarId);
            if (toolbar != null) {
                mTitleContainer = createTitleContainer();
                customizeToolbar(toolbar);
                setSupportActionBar(toolbar);
                mActionBar = getSupportActionBar();

                final String title = getTitleText();
                // mTitleContainer is already assigned, so the title reaches the container even
                // before setTitleContainer installs it; when getTitleResId is 0, a null title is
                // passed on.
                setTitle(title);
            }
        }
    }

    /**
     * Replaces the platform title; when there is no container, the title is dropped.
     */
    public void setTitle(CharSequence title) {
        if (mTitleContainer != null) {
            mTitleContainer.setTitle(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (mTitleContainer != null) {
            mTitleContainer.setTitle(resId);
        }
    }

    public String getTitleText() {
        int resId = getTitleResId();
        return resId != 0 ? getString(resId) : null;
    }

    public <V extends TitleContainer> void setTitleContainer(V titleContainer) {
        if (titleContainer == null) return;

        // 使用自定义的actionBar，不使用系统默认带的
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);

            final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(titleContainer.getView(), params);
        }
        // After setCustomView has attached the view, its parent is the toolbar; setting the
        // toolbar's insets to zero lets the title view span edge to edge.
        if (titleContainer.getView().getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) titleContainer.getView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
        mTitleContainer = titleContainer;
    }

    @Override
    public void hideToolbar() {
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    @Override
    public void showToolbar() {
        if (mActionBar != null) {
            mActionBar.show();
        }
    }

    /**
     * Allows a chance for toolbar customization before it is initialized. This will only be called if a toolbar exists.
     **/
    protected void customizeToolbar(Toolbar toolbar) {
    }

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onCreateMenu(TitleContainer titleContainer) {
    }

    /**
     * This method is final and returns false, so no options menu is shown; menu items belong on
     * the title container through onCreateMenu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_title_fragment_activity;
    }

    /**
     * 是否显示Toolbar
     */
    public abstract boolean needShowToolBar();

    /**
     * 默认标题
     * @return title's resid
     */
    public int getTitleResId() {
        return 0;
    }

}
