/*
 * Groups the model, view and presenter contracts: the presenter creates and exposes the model, the
 * model parses an IValue, and the view receives its presenter.
 */
package com.beldanex.fans.basic.listcontrol.mvp;

import com.beldanex.fans.basic.listcontrol.data.IValue;

public interface IContract {
    interface Model<D extends IValue> {
        void parseModel(D dataModel);
    }

    interface View<P extends Presenter> {
        void setPresenter(P presenter);
        android.view.View getRenderView();
    }

    interface Presenter<M extends Model, D extends IValue> {
        void init(D data);
        M createModel(D data, String modelClassName);

        M getModel();
    }
}
