/*
 * The collectibles chosen for an AR shot and how far each one is: 0 picked but not yet in the
 * scene, 1-99 loading, 100 in the scene, -1 failed. The capture screen's own listener is asked to
 * add a picked asset (it may refuse); every listener hears when an asset's state changes.
 */
package selection;

import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectionManager {

    public interface SelectionListener {
        default void onSelectionChanged(ArShootAssetModel asset, boolean selected) {
        }

        default void onAddRequested(ArShootAssetModel asset) {
        }

        default void onAssetUpdated(ArShootAssetModel asset) {
        }
    }

    private final Map<ArShootAssetModel, Integer> states = new LinkedHashMap<>();
    private final List<SelectionListener> listeners = new ArrayList<>();
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void addListener(SelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public Map<ArShootAssetModel, Integer> getAssetStates() {
        return states;
    }

    public Map<ArShootAssetModel, Integer> getSelectionMap() {
        return states;
    }

    /**
     * An asset already loading or in the scene is left as it is; any other is kept (state 0) and
     * handed to the screen to add.
     */
    public void select(ArShootAssetModel asset) {
        if (asset == null) {
            return;
        }
        Integer state = states.get(asset);
        if (state != null && state > 0) {
            return;
        }
        states.put(asset, 0);
        if (selectionListener != null) {
            selectionListener.onAddRequested(asset);
        }
    }

    /**
     * The scene's answer for an asset: in (100) or out (0).
     */
    public void updateSelection(ArShootAssetModel asset, boolean selected) {
        if (asset == null) {
            return;
        }
        states.put(asset, selected ? 100 : 0);
        notifyChanged(asset, selected);
    }

    public void clearSelections() {
        List<ArShootAssetModel> cleared = new ArrayList<>(states.keySet());
        states.clear();
        for (ArShootAssetModel asset : cleared) {
            notifyChanged(asset, false);
        }
    }

    private void notifyChanged(ArShootAssetModel asset, boolean selected) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(asset, selected);
        }
        for (SelectionListener listener : new ArrayList<>(listeners)) {
            listener.onSelectionChanged(asset, selected);
        }
    }
}
