/*
 * Base activity that applies a theme, parses incoming arguments, sets the layout and reads close
 * animations during onCreate, then plays those animations again on finish. Activity results go to
 * a PublishSubject that is created on first use. An RxManager is created on the first
 * bindToLifecycle call and cleared in onDestroy. Subclasses supply the layout and may override the
 * theme and argument parsing.
 */
package com.beldanex.fans.basic.container.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.rxjava.RxLifecycle;
import com.beldanex.fans.basic.container.mvp.rxjava.RxManager;
import com.beldanex.fans.basic.util.BaseUtil;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * 所有的Activity继承此类
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements SupportActivityHelper, RxLifecycle {

    /**
     * initAnimation reads both close animations from the theme's window animation style, and
     * finish passes them to overridePendingTransition; a value of 0 means no resource was found.
     */
    protected int backEnterAnimation;
    protected int closeExitAnimation;
    private RxManager mRxManager;
    private PublishSubject<BaseActivityResult> mResultPublisher;

    /**
     * Returns this activity's own publisher, the same one that getSelfPublisher and
     * getResultPublisher return.
     */
    @Override
    public PublishSubject<BaseActivityResult> getPublisherOfRootActivity() {
        return getResultPublisher();
    }

    public PublishSubject<BaseActivityResult> getSelfPublisher() {
        return getResultPublisher();
    }

    /**
     * The manager is created only on first use, and the same instance is cleared in onDestroy.
     */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        if (mRxManager == null) {
            mRxManager = new RxManager();
        }
        return mRxManager.bindToLifecycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window and views are
        // built; a theme id of 0 skips setTheme.
        int themeId = getThemeResId();
        if (themeId != 0) {
            setTheme(themeId);
        }

        // Arguments are parsed before super.onCreate, so subclass fields are already set when
        // fragments are restored inside super.onCreate.
        Bundle paramsBundle = getBizExtras();
        if (paramsBundle != null) {
            onParseArguments(paramsBundle);
        }
        super.onCreate(savedInstanceState);

        int res = getLayoutResId();
        if (res != 0) {
            setContentView(res);
        }
        initAnimation();
    }

    protected Bundle getBizExtras() {
        // A non-null extras bundle is used even if it is empty; the Intent's data URI is parsed
        // only when there are no extras.
        Bundle bundle = getIntent().getExtras();
        return bundle != null ? bundle : BaseUtil.parseUrlData(getIntent().getData());
    }

    public void onParseArguments(Bundle bundle) {
    }

    @Override
    protected void onDestroy() {
        if (null != mRxManager) {
            mRxManager.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is published whatever its request code, so subscribers filter on
        // mRequestCode; a PublishSubject drops results that arrive while nobody is subscribed.
        getResultPublisher().onNext(new BaseActivityResult(requestCode, resultCode, data));
    }

    public PublishSubject<BaseActivityResult> getResultPublisher() {
        if (mResultPublisher == null) {
            mResultPublisher = PublishSubject.create();
        }
        return mResultPublisher;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public FragmentManager getSelfFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public int getThemeResId() {
        return R.style.FansNormalTheme;
    }

    public abstract int getLayoutResId();

    public void finishActivity() {
        finish();
    }

    public void initAnimation() {
        // The lookup takes two steps: first the theme's windowAnimationStyle resource, then the
        // close enter and exit animations inside that style. Each TypedArray is recycled after it
        // is read.
        TypedArray t = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int target = t.getResourceId(
                0, 0);
        t.recycle();
        t = getTheme().obtainStyledAttributes(target,
                new int[]{android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation});

        backEnterAnimation = t.getResourceId(0, 0);
        closeExitAnimation = t.getResourceId(1, 0);
        t.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the activity's own close animations replace the default
        // transition; values given through the setters take effect here.
        overridePendingTransition(backEnterAnimation, closeExitAnimation);
    }

    public int getBackEnterAnimation() {
        return backEnterAnimation;
    }

    public BaseActivity setBackEnterAnimation(int backEnterAnimation) {
        this.backEnterAnimation = backEnterAnimation;
        return this;
    }

    public int getCloseExitAnimation() {
        return closeExitAnimation;
    }

    public BaseActivity setCloseExitAnimation(int closeExitAnimation) {
        this.closeExitAnimation = closeExitAnimation;
        return this;
    }
}
