/*
 * Default holder FansAdapter uses when a type configures no holder class; its onBind does nothing.
 */
package com.beldanex.fans.basic.listcontrol;

import android.view.View;

import com.beldanex.fans.basic.listcontrol.data.IValue;

public class FansViewHolder extends BaseViewHolder {
    public FansViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(IValue data) {
    }
}
