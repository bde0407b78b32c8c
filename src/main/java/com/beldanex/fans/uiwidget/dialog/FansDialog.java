/*
 * Base class for the app's dialog fragments. A builder creates the subclass by reflection and
 * fills in the context, tag and descriptive fields. show then adds the dialog to the fragment
 * manager of the context's activity. While the view is created, the window background becomes
 * transparent, the full-screen flag is applied if requested, and the builder's touch-outside
 * choice is applied before the later hooks run. Dismissal also notifies an optional listener.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.util.ReflectionUtil;

/**
 * Base dialog. Subclasses supply the layout (getLayoutID, or getLayoutId in the newer subclasses)
 * and hooks: onCreateView inflates the layout and calls initViews, and onViewCreated then calls
 * the newer hooks (onViewCreated(View), initView, bindViews, initData, initListener, setupViews,
 * setupData) and bindUIEvent and bindUTData. onPreShow runs before showing, onDialogStart and
 * onDialogStop with the fragment's start and stop, onPostDismiss after dismissing.
 */
abstract public class FansDialog extends DialogFragment {

    /**
     * Set only by the builder. show needs it to be a FragmentActivity.
     */
    protected Context context;
    /**
     * Fragment tag used on both show paths. The builder defaults it to FansDialog.
     */
    protected String tag;
    /**
     * Free-form data from the builder. Some subclasses read it while choosing their layout, so it
     * must be set before the view is created.
     */
    protected JSONObject bizData;

    protected View containerView;

    protected String pageName;
    protected String dialogName;
    protected String scene;
    protected String trackingId;
    /** Keeps the window's full-screen flags so the dialog shows over a full-screen page. */
    protected boolean aboveFullScreen;
    /**
     * Null means the builder left it unset. It is kept until onViewCreated because the dialog
     * object does not exist at build time.
     */
    private Boolean canceledOnTouchOutsideSet;
    /**
     * Called after onPostDismiss. Only one listener is held.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Creates the dialog by reflection and copies in the context, tag, bizData and the names that
     * the newer builder sets. build returns null if instantiation fails.
     */
    public static class FansDialogBuilder<T extends FansDialog> {
        private Class<? extends FansDialog> dialogClz;

        private Context context;
        private String tag =  "FansDialog";
        private JSONObject bizData;
        private String pageName;
        private String dialogName;
        private String scene;
        private String trackingId;
        private boolean aboveFullScreen;
        /**
         * Boxed so an unset value leaves the fragment's own default untouched.
         */
        private Boolean cancelable;
        private Boolean canceledOnTouchOutside;

        public FansDialogBuilder(Class<? extends T> clz, Context context) {
            this.dialogClz = clz;
            this.context = context;
        }

        public FansDialogBuilder<T> setPageName(String name) {
            this.pageName = name;
            return this;
        }

        public FansDialogBuilder<T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public FansDialogBuilder<T> setBizData(JSONObject data) {
            this.bizData = data;
            return this;
        }

        public FansDialogBuilder<T> setName(String name) {
            this.dialogName = name;
            return this;
        }

        public FansDialogBuilder<T> setDialogName(String name) {
            return setName(name);
        }

        public FansDialogBuilder<T> name(String name) {
            return setName(name);
        }

        public FansDialogBuilder<T> tag(String tag) {
            return setTag(tag);
        }

        public FansDialogBuilder<T> setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public FansDialogBuilder<T> setTrackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        public FansDialogBuilder<T> setAboveFullScreen(boolean aboveFullScreen) {
            this.aboveFullScreen = aboveFullScreen;
            return this;
        }

        public FansDialogBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public FansDialogBuilder<T> setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Each call creates a new instance. The cast to T is unchecked and holds because the
         * constructor only accepts a Class<? extends T>.
         */
        public T build() {
            FansDialog dialog = (FansDialog) ReflectionUtil.newInstance(dialogClz);
            if (dialog != null) {
                dialog.context = context;
                dialog.tag = tag;
                dialog.bizData = bizData;
                dialog.pageName = pageName;
                dialog.dialogName = dialogName;
                dialog.scene = scene;
                dialog.trackingId = trackingId;
                dialog.aboveFullScreen = aboveFullScreen;
                if (cancelable != null) {
                    dialog.setCancelable(cancelable);
                }
                // Copied even when null. A null leaves the dialog's own touch-outside default in
                // place.
                dialog.canceledOnTouchOutsideSet = canceledOnTouchOutside;
                return (T)dialog;
            }

            return null;
        }
    }

    /**
     * The newer builder's name, the same builder.
     */
    public static class Builder<T extends FansDialog> extends FansDialogBuilder<T> {
        public Builder(Class<? extends T> clz, Context context) {
            super(clz, context);
        }
    }

    /**
     * Returns false when there is no context or the context is not a FragmentActivity. Otherwise
     * it returns true once showing was attempted, including when the fallback commit also threw.
     */
    public boolean show() {
        if (context == null) {
            return false;
        }

        if (context instanceof FragmentActivity) {
            // Runs before the fragment transaction, so the hook runs before any view exists.
            onPreShow();
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

            try {
                show(fragmentManager, tag);
            } catch (Exception e) {
                // show失败时改为允许状态丢失的方式提交
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(FansDialog.this, tag);
                    ft.commitAllowingStateLoss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets only the inflated layout's own shapes show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // containerView keeps the inflated result for subclasses, for example to run an exit
        // animation on it.
        containerView = inflater.inflate(getLayoutID(), container);
        // Passing the same value as flags and mask simply turns FLAG_FULLSCREEN on.
        if (aboveFullScreen) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // initViews runs before onViewCreated, so it comes ahead of every hook called there and
        // before the builder's touch-outside value is applied.
        initViews(containerView);

        return containerView;
    }

    /**
     * The older subclasses override getLayoutID, the newer ones getLayoutId.
     */
    protected int getLayoutID() {
        return getLayoutId();
    }

    /**
     * Defaults to 0, so a subclass must override one of the two layout methods.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applied here rather than in build because getDialog returns null until the fragment
        // creates its dialog.
        if (canceledOnTouchOutsideSet != null && getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutsideSet);
        }
        // Calls the one-argument hook, which overloads the framework method.
        onViewCreated(view);
        initView(view);
        bindViews(view);
        initData();
        initListener();
        setupViews();
        setupData();
        bindUIEvent();
        bindUTData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        onDialogStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        onDialogStop();
    }

    /**
     * Runs the framework handling first, then onPostDismiss, then the external listener.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        onPostDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Discards the boolean result of show.
     */
    public void showDialog() {
        show();
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    protected void initViews(View contentView) {
    }

    protected void bindUIEvent() {
    }

    protected void bindUTData() {
    }

    protected void onViewCreated(@Nullable View view) {
    }

    protected void initView(@Nullable View view) {
    }

    protected void bindViews(@Nullable View view) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void setupViews() {
    }

    protected void setupData() {
    }

    protected void onPreShow() {
    }

    protected void onPostDismiss() {
    }

    protected void onDialogStart() {
    }

    protected void onDialogStop() {
    }

}
