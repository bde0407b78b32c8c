package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.util.ReflectionUtil;

/**
 * Base dialog. Subclasses supply the layout and three hooks: onCreateView inflates the layout and
 * calls initViews, and onViewCreated then calls bindUIEvent and bindUTData.
 */
abstract public class FansDialog extends DialogFragment {

    protected Context context;
    protected String tag;
    protected JSONObject bizData;

    protected View containerView;

    /**
     * Creates the dialog by reflection and copies in the context, tag and bizData. build returns
     * null if instantiation fails.
     */
    public static class FansDialogBuilder<T extends FansDialog> {
        private Class<? extends FansDialog> dialogClz;

        private Context context;
        private String tag =  "FansDialog";
        private JSONObject bizData;
        private String pageName;

        public FansDialogBuilder(Class<? extends T> clz, Context context) {
            this.dialogClz = clz;
            this.context = context;
        }

        public FansDialogBuilder setPageName(String name) {
            this.pageName = name;
            return this;
        }

        public FansDialogBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public FansDialogBuilder setBizData(JSONObject data) {
            this.bizData = data;
            return this;
        }

        /**
         * The cast is unchecked; dialogClz comes from the constructor's Class<? extends T>.
         */
        public T build() {
            FansDialog dialog = ReflectionUtil.newInstance(dialogClz);
            if (dialog != null) {
                dialog.context = context;
                dialog.tag = tag;
                dialog.bizData = bizData;
                return (T)dialog;
            }

            return null;
        }
    }

    /**
     * Returns false when the context is null or is not a FragmentActivity. Otherwise it returns
     * true once showing was attempted, even if both attempts threw.
     */
    public boolean show() {
        if (context == null) {
            return false;
        }

        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

            try {
                show(fragmentManager, tag);
            } catch (Exception e) {
                // show失败时改为允许状态丢失的方式提交
                try {
                    // Reached, for example, when the state is already saved. The same tag is used
                    // so the dialog can still be found by tag.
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
        // A transparent window background lets the layout's own shape and corners show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // With a non-null container as root, the layout is attached to it and the container is
        // what gets returned.
        containerView = inflater.inflate(getLayoutID(), container);
        initViews(containerView);

        return containerView;
    }

    protected abstract int getLayoutID();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindUIEvent();
        bindUTData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    abstract protected void initViews(View contentView);

    abstract protected void bindUIEvent();

    abstract protected void bindUTData();

}
