/*
 * A TextWatcher of a screen's input with every callback empty, so a screen overrides only the
 * ones it needs (usually afterTextChanged).
 */
package watcher

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher

open class TextWatcherAdapter(val activity: Activity, val trackChanges: Boolean) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
