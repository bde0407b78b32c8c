package listener;

import model.UpdateResult;

/** Hears how a plugin update, run after its install, ended. */
public interface PluginUpdateListener {
    void onUpdateSuccess(UpdateResult updateResult);

    void onUpdateFailure(UpdateResult updateResult);
}
