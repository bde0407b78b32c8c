/*
 * Extends ActivityHelper with lifecycle ownership, fragment manager access, activity result
 * publishers and title setters. It narrows getActivity to FragmentActivity so callers reach
 * fragment and compat APIs without casting.
 */
package com.beldanex.fans.basic.container.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.subjects.PublishSubject;

public interface SupportActivityHelper extends ActivityHelper, LifecycleOwner {
    AppCompatActivity getAppCompatActivity();

    FragmentManager getSelfFragmentManager();

    FragmentManager getSupportFragmentManager();

    FragmentActivity getActivity();

    PublishSubject<BaseActivityResult> getSelfPublisher();

    PublishSubject<BaseActivityResult> getPublisherOfRootActivity();

    void setTitle(CharSequence text);

    void setTitle(int titleId);
}
