/*
 * Declares the per-row MVP contract for the settings list. A View renders title, tips, check state
 * and style, then forwards clicks and switch changes to a Presenter, which pairs with a Model that
 * supplies the row item.
 */
package com.beldanex.fans.biz.settings.list.contract;

import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.listcontrol.data.ValueData;
import com.beldanex.fans.basic.listcontrol.mvp.IContract;

public interface SetItem {

    interface Model<D extends IValue> extends IContract.Model<D> {

        ValueData getItem();
    }

    interface View<P extends SetItem.Presenter> extends IContract.View<P> {
        /**
         * Key looked up in the style object given to setItemStyle; SetItemView applies an Integer
         * value here as the tips text color.
         */
        String TIPS_COLOR = "tipsColor";

        /**
         * The icon varargs hold up to two entries, left then right; SetItemView accepts each as an
         * Integer resource id or a String URL.
         */
        void setItemTitle(String text, Object... icon);

        void setItemTips(String text, Object... icon);

        void setItemChecked(boolean check);

        boolean isItemChecked();

        void setItemStyle(JSONObject style);
    }

    interface Presenter<M extends Model, D extends IValue> extends IContract.Presenter<M, D> {

        void onItemClick(android.view.View view);

        void onRightTipClick(android.view.View view);

        void onSwitchValueChanged(Switch switchButton, boolean isChecked);
    }

}
