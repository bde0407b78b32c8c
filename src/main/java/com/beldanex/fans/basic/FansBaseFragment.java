/*
 * Base fragment for the app. It parses arguments in onCreate, inflates its content view once from
 * a layout id and returns that same view on later onCreateView calls, and reports visibility as
 * true on resume and false on pause. Two result launchers, created when the fragment is
 * constructed, route results to overridable hooks. An activity result of RESULT_OK is treated as a
 * login success: the result is passed on to the host activity, which is then backed out of.
 */
package com.beldanex.fans.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beldanex.fans.basic.container.fragment.IBaseFragment;

import java.util.Map;

/**
 * 基类
 */
public abstract class FansBaseFragment extends Fragment implements IBaseFragment {

    protected View mContentView;

    protected boolean mShowTitle;

    /**
     * registerForActivityResult is called in a field initialiser, which places the registration
     * before the fragment is created, as the AndroidX API requires.
     */
    protected ActivityResultLauncher mActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    FansBaseFragment.this.onActivityResult(result);
                }
            });

    /**
     * Permission results arrive as a map from permission name to whether it was granted.
     */
    protected ActivityResultLauncher mActivityPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    FansBaseFragment.this.onPermissionResult(result);
                }
            });

    public void onParseArguments(Bundle args) {
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            onParseArguments(args);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the view is cached, getLayoutResId and the automatic title are consulted only
        // the first time.
        if (mContentView == null) {
            mContentView = newContentView(inflater, container);
        }
        return mContentView;
    }

    private View newContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        final int layoutId = getLayoutResId();
        // The default getLayoutId returns 0, so a subclass must override getLayoutId or
        // getLayoutResId, or inflation throws.
        if (layoutId <= 0) {
            throw new IllegalArgumentException("Invalid layout resource id:" + layoutId);
        }
        // The title is set only when mShowTitle is true and getTitleResId returns a non-zero id.
        if (canAutoSetTopBar() && getTitleText() != null) {
            setTitle(getTitleText());
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By default this forwards to initView.
        onViewInflated(view, savedInstanceState);
    }

    public void onViewInflated(View mContentView, Bundle savedInstanceState) {
        initView(mContentView, savedInstanceState);
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * Hooks of the newer subclasses: they name the layout and set up the inflated view through
     * these instead of getLayoutResId and onViewInflated.
     */
    public int getLayoutId() {
        return 0;
    }

    public void initView(View view, Bundle savedInstanceState) {
    }

    public int getTitleResId() {
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @androidx.annotation.CallSuper
    public void setTitle(@Nullable CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public String getTitleText() {
        // A resource id of 0 means no title, so null is returned.
        return getTitleResId() != 0 ? getString(getTitleResId()) : null;
    }

    public boolean canAutoSetTopBar() {
        return mShowTitle;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        return false;
    }

    /**
     * A null result, or any result code other than RESULT_OK, leaves everything untouched and
     * returns false. On RESULT_OK the code and data are copied to the host activity,
     * onLoginSuccess runs, and the host activity then handles a back press.
     */
    public boolean onActivityResult(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Activity activity = getActivity();
            activity.setResult(result.getResultCode(), result.getData());
            onLoginSuccess();
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    public void onLoginSuccess() {
    }

    public void onPermissionResult(Map<String, Boolean> result) {
    }

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisibleChange(true);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        onFragmentVisibleChange(false);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
