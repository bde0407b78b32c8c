/*
 * Binds a list-item view to its presenter. A presenter either builds its view by reflection from a
 * class name, passing the Android View to that class's constructor, or receives a ready model and
 * view. In both cases it then registers itself on the view through setPresenter. Models are
 * created later by reflection in createModel and filled through parseModel, while init only stores
 * the data item. Construction throws IllegalStateException when no view results.
 */
package com.beldanex.fans.basic.listcontrol.mvp;

import android.view.View;

import com.beldanex.fans.basic.listcontrol.FansHolderConfig;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.thirdpart.joor.Reflect;
import com.beldanex.fans.basic.thirdpart.joor.ReflectException;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ReflectionUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

public abstract class BasePresenter<M extends IContract.Model, V extends IContract.View, D extends IValue> implements IContract.Presenter<M, D> {

    private static final Logger logger = LogManager.getLogger(FansHolderConfig.class);

    protected final String mClassName;
    protected M mModel;
    protected V mView;

    protected D mData;

    /**
     * The reflected view class must have a constructor taking one android.view.View. mModel is not
     * set by this constructor.
     */
    public BasePresenter(String className, String viewClassName, View mView) {
        this.mClassName = className;
        this.mView = createView(viewClassName, mView);
        if (this.mView == null) {
            throw new IllegalStateException("createView null " + viewClassName);
        }
        this.mView.setPresenter(this);
    }

    public BasePresenter(M model, V view) {
        this.mClassName = null;
        this.mModel = model;
        this.mView = view;
        if (this.mView == null) {
            throw new IllegalStateException("mView is null");
        }
        this.mView.setPresenter(this);
    }

    /**
     * Returns null instead of throwing when the class can't be loaded or constructed, so the
     * constructor turns that null into IllegalStateException.
     */
    V createView(String viewClassName, View mView) {
        try {
            return (V) Reflect.on(viewClassName, getClass().getClassLoader()).create(mView).get();
        } catch (ReflectException e) {
            e.printStackTrace();
            if (BaseUtil.isDebug) {
                logger.error("creatView [" + viewClassName + "]" + e.toString());
            }
            return null;
        }
    }

    /**
     * A null model is returned as is, and null data returns the model without calling parseModel.
     */
    public M createModel(D data, String modelClassName) {
        M model = (M) ReflectionUtil.newInstance(modelClassName, getClass().getClassLoader());
        if (model == null || data == null) {
            return model;
        }
        model.parseModel(data);
        return model;
    }

    @Override
    public void init(D data) {
        mData = data;
    }

    public M getModel() {
        return mModel;
    }
}
