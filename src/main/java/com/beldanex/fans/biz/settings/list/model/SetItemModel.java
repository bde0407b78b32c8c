/*
 * Model for settings rows that holds no data of its own. getItem returns null and parseModel is
 * empty, so the presenter reads row data from the IValue passed to its init.
 */
package com.beldanex.fans.biz.settings.list.model;

import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.listcontrol.data.ValueData;
import com.beldanex.fans.basic.listcontrol.mvp.BaseModel;
import com.beldanex.fans.biz.settings.list.contract.SetItem;

public class SetItemModel extends BaseModel<IValue> implements SetItem.Model<IValue> {

    @Override
    public ValueData getItem() {
        return null;
    }

    @Override
    public void parseModel(IValue source) {

    }

}
