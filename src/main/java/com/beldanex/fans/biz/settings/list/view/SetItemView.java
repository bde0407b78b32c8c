/*
 * Renders a standard settings row with a title, a right-side tip text and optional icons on each
 * side of both. Taps on the whole row go to onItemClick and taps on the right container go to
 * onRightTipClick. This view shows no check state, and style only sets the tip text color.
 */
package com.beldanex.fans.biz.settings.list.view;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.mvp.BaseView;
import com.beldanex.fans.biz.settings.list.contract.SetItem;
import com.beldanex.fans.uiwidget.FansImageView;

public class SetItemView extends BaseView<SetItem.Presenter> implements SetItem.View<SetItem.Presenter>, View.OnClickListener {
    private FansImageView titleLeftIcon;
    private FansImageView titleRightIcon;
    private TextView titleView;

    private TextView rightTip;
    private View rightContainer;
    private FansImageView rightTipLeftIcon;
    private FansImageView rightTipRightIcon;

    public SetItemView(View renderView) {
        super(renderView);
        initView();
    }

    public void initView() {
        titleLeftIcon = renderView.findViewById(R.id.item_title_left_icon);
        titleRightIcon = renderView.findViewById(R.id.item_title_right_icon);
        titleView = renderView.findViewById(R.id.item_title);
        renderView.setOnClickListener(this);

        rightTipLeftIcon = renderView.findViewById(R.id.right_title_left_icon);
        rightTipRightIcon = renderView.findViewById(R.id.right_title_right_icon);
        rightTip = renderView.findViewById(R.id.right_title);
        rightContainer = renderView.findViewById(R.id.right_container);
        // Both views share one onClick, which tells them apart by identity.
        rightContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == renderView) {
            mPresenter.onItemClick(v);
        } else if (v == rightContainer) {
            mPresenter.onRightTipClick(v);
        }
    }

    @Override
    public void setItemTitle(String title, Object... icon) {
        titleView.setText(title);
        setIconInfo(titleLeftIcon, titleRightIcon, icon);
    }

    @Override
    public void setItemTips(String text, Object... icon) {
        rightTip.setText(text);
        setIconInfo(rightTipLeftIcon, rightTipRightIcon, icon);
    }

    @Override
    public void setItemChecked(boolean check) {

    }

    @Override
    public boolean isItemChecked() {
        return false;
    }

    @Override
    public void setItemStyle(JSONObject style) {
        if (style == null) return;
        Object tipsColor = style.get(TIPS_COLOR);
        // Only Integer values count as a color, and any other type is ignored. A later call
        // without the key leaves the previous color in place.
        if (tipsColor != null && tipsColor instanceof Integer) {
            rightTip.setTextColor((Integer) tipsColor);
        }
    }

    /**
     * With no icons both slots hide, and with one icon the right slot hides while the left is set.
     * With two or more, left and right come from the first two entries and the rest are ignored;
     * for example, (-1, -1) hides both through updateIcon.
     */
    public void setIconInfo(FansImageView left, FansImageView right, Object... icon) {
        if (icon == null || icon.length == 0) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else if (icon.length == 1) {
            right.setVisibility(View.GONE);
            updateIcon(left, icon[0]);
        } else {
            updateIcon(left, icon[0]);
            updateIcon(right, icon[1]);
        }
    }

    /**
     * A null icon returns early and leaves the visibility as it was. A positive Integer is a
     * drawable id, while zero or negative hides the view; a String loads as an image URL, and any
     * other type hides the view.
     */
    private void updateIcon(FansImageView left, Object icon) {
        if (left == null || icon == null) {
            return;
        }
        left.setVisibility(View.VISIBLE);
        if (icon instanceof Integer) {
            if ((Integer) icon > 0) {
                left.setImageResource((Integer) icon);
            } else {
                left.setVisibility(View.GONE);
            }
        } else if (icon instanceof String) {
            left.setImageUrl((String) icon);
        } else {
            left.setVisibility(View.GONE);
        }
    }
}
