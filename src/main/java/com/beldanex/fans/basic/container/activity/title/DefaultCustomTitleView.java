/*
 * Implements a title bar built from an inflated layout with a left container, a centre title text
 * and a right container. Each constructor runs init, which inflates the layout into this view,
 * looks up the child views, then wires the container click handlers, so the fields are ready
 * before any setter runs. Setters change the bar and return this so calls can be chained. Child
 * views are swapped through tryReplaceChildView, which empties a container before adding the new
 * view.
 */
package com.beldanex.fans.basic.container.activity.title;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.UIUtil;

public class DefaultCustomTitleView extends RelativeLayout implements TitleView {

    protected FrameLayout mFlLeft;
    protected TextView mTvTitle;
    protected FrameLayout mFlRight;

    protected View.OnClickListener mOnLeftViewContainerClickListener;
    protected View.OnClickListener mOnRightViewContainerClickListener;
    protected View mLeftChildView;
    protected View mRightChildView;
    /**
     * True by default, so a tap on the left container acts as back unless a caller turns it off.
     */
    private boolean mNeedBackOnLeftViewContainerClick = true;

    public DefaultCustomTitleView(Context context) {
        super(context);
        init();
    }

    public DefaultCustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultCustomTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DefaultCustomTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Order matters: findView needs the inflated children, and initView needs the containers that
     * findView found.
     */
    private void init() {
        inflate(getContext(), R.layout.base_custom_title_view, this);
        findView();
        initView();
    }

    private void findView() {
        mFlLeft = findViewById(R.id.fl_left);
        mTvTitle = findViewById(R.id.tv_title);
        mFlRight = findViewById(R.id.fl_right);
        // Starts as the icons from the layout, so the first replacement has a view to hide.
        mLeftChildView = findViewById(R.id.iv_left);
        mRightChildView = findViewById(R.id.iv_right);
    }

    private void initView() {
        mFlLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back runs before the caller's listener, so with both set the listener fires
                // after onBackPressed was requested; if no activity is found from the view, only
                // the listener runs.
                if (mNeedBackOnLeftViewContainerClick) {
                    Activity activity = UIUtil.findActivity(v);
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
                if (mOnLeftViewContainerClickListener != null) {
                    mOnLeftViewContainerClickListener.onClick(v);
                }
            }
        });

        mFlRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightViewContainerClickListener != null) {
                    mOnRightViewContainerClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public TitleContainer setTitle(CharSequence title) {
        mTvTitle.setText(title);
        return this;
    }

    @Override
    public TitleContainer setTitle(int resId) {
        mTvTitle.setText(resId);
        return this;
    }

    @Override
    public TitleContainer setLeftChildView(View view) {
        return setLeftChildView(view, null);
    }

    @Override
    public TitleContainer setLeftChildView(View leftChildView, ViewGroup.LayoutParams lp) {
        tryReplaceChildView(mFlLeft, leftChildView, lp);
        // The old child is hidden before the field moves to the new one, which is then forced
        // visible even if the caller had hidden it.
        mLeftChildView.setVisibility(View.INVISIBLE);
        mLeftChildView = leftChildView;
        mLeftChildView.setVisibility(View.VISIBLE);

        return this;
    }

    @Override
    public TitleContainer setRightChildView(View rightChildView, ViewGroup.LayoutParams lp) {
        // Unlike the left side, the right child's visibility is left as the caller set it.
        tryReplaceChildView(mFlRight, rightChildView, lp);
        mRightChildView = rightChildView;

        return this;
    }

    @Override
    public TitleContainer setRightChildView(View view) {
        return setRightChildView(view, null);
    }

    @Override
    public TitleContainer setOnLeftViewContainerClickListener(OnClickListener listener) {
        mOnLeftViewContainerClickListener = listener;
        return this;
    }

    @Override
    public TitleContainer setOnRightViewContainerClickListener(OnClickListener listener) {
        mOnRightViewContainerClickListener = listener;
        return this;
    }

    @Override
    public TitleContainer setNeedBackOnLeftViewContainerClick(boolean needBack) {
        mNeedBackOnLeftViewContainerClick = needBack;
        return this;
    }

    /**
     * Hides or shows only the container; the child inside keeps its own visibility.
     */
    @Override
    public TitleContainer setLeftViewContainerVisibility(int visibility) {
        mFlLeft.setVisibility(visibility);
        return this;
    }

    @Override
    public TitleContainer setRightViewContainerVisibility(int visibility) {
        mFlRight.setVisibility(visibility);
        return this;
    }

    @Override
    public TextView getTitleTextView() {
        return mTvTitle;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Empties the container first, so a null view clears it and a non-null view becomes its only
     * child; a null lp keeps the container's default layout params for the added view.
     */
    void tryReplaceChildView(ViewGroup flContainer, View view, ViewGroup.LayoutParams lp) {
        if (flContainer == null) {
            // 容器为空时不抛出异常，直接返回
            return;
        }

        flContainer.removeAllViews();

        if (view == null) {
            return;
        }

        if (lp == null) {
            flContainer.addView(view);
        } else {
            flContainer.addView(view, lp);
        }
    }
}
