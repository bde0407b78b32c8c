/*
 * Row holder base that builds one model, view and presenter per holder by reflection from a
 * FansHolderConfig, then feeds each bound item through the presenter before the subclass's onBind.
 * FansAdapter calls bindConfig once right after construction and bindData on every bind, so the
 * three MVP objects live as long as the holder and are reused across recycled items.
 */
package com.beldanex.fans.basic.listcontrol;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.listcontrol.mvp.IContract;
import com.beldanex.fans.basic.util.ReflectionUtil;

public abstract class BaseViewHolder<T extends IValue> extends RecyclerView.ViewHolder {

    protected IContract.Model bizModel;
    protected IContract.View bizView;
    protected IContract.Presenter bizPresenter;
    protected T itemData;
    protected FansHolderConfig config;


    public BaseViewHolder(View itemView) {
        super(itemView);

    }

    final void bindConfig(FansHolderConfig config) {
        this.config = config;
        initConfig();
    }

    final void bindData(T t) {
        this.itemData = t;
        // The presenter receives the new item before onBind runs, so subclasses see presenter
        // state already set for this item.
        bizPresenter.init(t);
        onBind(itemData);
    }

    final void initConfig() {
        // Model and view must be built before the presenter, because generatePresenter passes
        // bizModel and bizView to its constructor; reordering these lines would hand it nulls.
        bizModel = generateParse(config.mClassName, config.mClass);
        bizView = generateView(config.vClassName, config.vClass);
        bizPresenter = generatePresenter(config.pClassName, config.pClass);
    }

    private IContract.Presenter generatePresenter(String implPName, Class cP) {
        // the class looked up by name takes precedence over the configured class
        Class implPClass = ReflectionUtil.tryGetClassForName(implPName);
        if (implPClass == null) {
            implPClass = cP;
        }
        Object t = ReflectionUtil.newInstance(implPClass, bizModel, bizView);

        if (implPClass != null && t != null) {
            return (IContract.Presenter)t;
        }
        return null;
    }

    private IContract.Model generateParse(String implPName, Class cP) {
        Class implPClass = ReflectionUtil.tryGetClassForName(implPName);
        if (implPClass == null) {
            implPClass = cP;
        }
        Object t = ReflectionUtil.newInstance(implPClass);

        if (implPClass != null && t != null) {
            return (IContract.Model)t;
        }
        return null;
    }


    private IContract.View generateView(String implPName, Class cP) {
        Class implPClass = ReflectionUtil.tryGetClassForName(implPName);

        if (implPClass == null) {
            implPClass = cP;
        }
        // The view implementation is constructed with this holder's itemView.
        Object t = ReflectionUtil.newInstance(implPClass, itemView);

        if (implPClass != null && t != null) {
            return (IContract.View)t;
        }
        return null;
    }


    public abstract void onBind(T data);
}
