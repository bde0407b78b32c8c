/*
 * Adapter that turns a list of IValue items into rows whose holder class and layout come from the
 * FansHolderConfig registered for each item's type. getItemViewType reads the item's type,
 * onCreateViewHolder looks up that config and builds and configures a holder, and onBindViewHolder
 * hands the item at the position to the holder's bindData. The list is held by reference as given
 * to setAdapterData.
 */
package com.beldanex.fans.basic.listcontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.util.ReflectionUtil;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    List<IValue> adapterData;


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup container, int type) {
        FansHolderConfig config = FansHolderConfig.getType(type);
        BaseViewHolder element = null;
        // With neither holdClass nor holdClassName set the row gets a FansViewHolder; otherwise the
        // class looked up by name wins over holdClass, as in BaseViewHolder.
        if (config.holdClass == null && config.holdClassName == null) {
            // inflate is called with attachToRoot false so RecyclerView can attach the row itself.
            View itemView = LayoutInflater.from(container.getContext()).inflate(config.resLayout, container, false);
            if (itemView == null) {
                itemView = new FrameLayout(container.getContext());
            }
            element = new FansViewHolder(itemView);
            element.bindConfig(config);
        } else {
            Class holdClass = ReflectionUtil.tryGetClassForName(config.holdClassName);
            View itemView = LayoutInflater.from(container.getContext()).inflate(config.resLayout, container, false);
            element = (BaseViewHolder) ReflectionUtil.newInstance(holdClass != null ? holdClass : config.holdClass, itemView);
            element.bindConfig(config);
        }

        return element;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(adapterData.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {

        // The base implementation forwards to the two-argument onBindViewHolder, so partial
        // updates rebind the whole item.
        super.onBindViewHolder(holder, position, payloads);
    }



    @Override
    public int getItemCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, or a null list, map to view type 0.
        return (adapterData != null && adapterData.size() > position) ? adapterData.get(position).getType() : 0;
    }

    public FansAdapter setAdapterData(List<IValue> list) {
        // No notify call is made here; after replacing the list the caller has to notify the
        // adapter for the RecyclerView to redraw.
        this.adapterData = list;
        return this;
    }
}
