/*
 * Reads the remote flag on every call; only the exact string "true" counts, and the default is
 * false.
 */
package com.jaltenia.remas

import config.RemoteConfig

internal object SaveFilesDegradeFlag:() -> Boolean{
    override fun invoke(): Boolean {
        return RemoteConfig.getString("remas_documents_dir_save_degrade", "false") == "true"
    }
}
