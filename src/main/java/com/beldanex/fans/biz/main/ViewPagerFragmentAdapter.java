/*
 * Builds one page per home tab model for a ViewPager2 and remembers the last page built at each
 * position, so the host can reach live tab pages by index. setHomeTabModels swaps the list, and
 * the caller then calls notifyDataSetChanged. getItemCount is the list size, or 0 before any list
 * is set.
 */
package com.beldanex.fans.biz.main;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.main.bottom.HomeBottomTabView;

import java.util.HashMap;
import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

    protected List<HomeBottomTabView.HomeTabModel> homeTabModels;

    /**
     * Holds the last fragment created per position. An entry is replaced when its position is
     * rebuilt and is never removed. A position never built gives null.
     */
    private HashMap<Integer, Fragment> hashMap = new HashMap<>();

    protected FragmentManager fragmentManager;

    public ViewPagerFragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);

        fragmentManager = fragment.getChildFragmentManager();
    }

    public ViewPagerFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);

        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);

        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle arguments = null;
        Class<? extends Fragment> clz = FansWebFragment.class;
        // A position past the list gets a FansWebFragment with no arguments. Otherwise the tab's
        // parameters become the page arguments, and FansWebFragment reads appId from them.
        if (position < getItemCount()) {
            arguments = homeTabModels.get(position).getTabParameters();
            String tabTag = homeTabModels.get(position).getTabTag();
            switch (tabTag) {
                case "test":
                    try {
                        // When the "test" class is not found, the stack trace is printed and clz
                        // keeps FansWebFragment.class, the value it had before the lookup.
                        clz = (Class<? extends Fragment>) Class.forName("com.beldanex.fans.test.TestFragment");
                    } catch (ClassNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    if (clz == null) {
                        clz = FansWebFragment.class;
                    }
                    break;
            }
        }
        Context context = BaseUtil.getBaseContext();
        // The page is created through the fragment manager's factory, using the base context's
        // class loader.
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(context.getClassLoader(), clz.getName());
        fragment.setArguments(arguments);
        hashMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return null != homeTabModels ? homeTabModels.size() : 0;
    }

    /**
     * This only swaps the list. The adapter does not refresh until the caller calls
     * notifyDataSetChanged.
     */
    public ViewPagerFragmentAdapter setHomeTabModels(List<HomeBottomTabView.HomeTabModel> homeTabModels) {
        this.homeTabModels=homeTabModels;
        return this;
    }

    public Fragment getCurrentFragment(int position) {
        return hashMap.get(position);
    }
}
