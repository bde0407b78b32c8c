/*
 * Drives an inflated search bar. It sends the trimmed query to a search callback when the text
 * changes or when the keyboard's search action is pressed, shows or hides a clear button, and
 * hides the bar on cancel. Callbacks and tracking tags are set after construction, through
 * setCallbacks and the tag properties; the init block only wires listeners. lastQuery stops repeat
 * callbacks, and submitted limits the input tracking event to once per show/hide cycle.
 */
package com.beldanex.fans.uiwidget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.beldanex.fans.R
import com.beldanex.fans.foundation.logger.SpmTracker

class KeyWordSearchView(view: View) {
    val rootView = view
    private val clearButton = view.findViewById<View>(R.id.iv_input_clear)
    private val cancelButton = view.findViewById<View>(R.id.btn_cancel)
    val searchEditText: EditText = view.findViewById<EditText>(R.id.et_search_info)

    init {
        clearButton.setOnClickListener {
            searchEditText.setText("")
            // Inside the let, it is the clicked view. Clearing the text also runs the watcher,
            // which reports an empty query and hides this button.
            clearTrackTag?.let { tag -> SpmTracker.trackClick(it, tag) }
        }

        clearButton.visibility = View.GONE

        // The null-safe call means a layout without a cancel button gets no cancel handling.
        cancelButton?.run {
            // Disable the button briefly to ignore repeated taps
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    cancelButton.isClickable = false
                    cancelListener?.invoke()
                    hide()
                    cancelButton.postDelayed(object : Runnable {
                        override fun run() {
                            cancelButton.isClickable = true
                        }
                    }, 1000)
                }
            })
        }


        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Because the text is trimmed, typing "ab " after "ab" gives the same query and no
                // callback, while deleting back to empty reports "".
                val text = s?.toString()?.trim() ?: ""
                if (lastQuery != text) {
                    searchListener?.invoke(text)
                    lastQuery = text

                    // Track the first input only once per session
                    searchTrackTag?.let {
                        if (!submitted) {
                            SpmTracker.trackClick(searchEditText, it)
                            submitted = true
                        }
                    }
                }

                val hasText = text.isNotEmpty()
                clearTrackTag?.let {
                    // The exposure event fires only when the button goes from hidden to shown, not
                    // on every keystroke while text is present.
                    if (clearButton.visibility == View.GONE && hasText) {
                        SpmTracker.trackExposure(clearButton, it)
                    }
                }
                clearButton.visibility = if (hasText) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = searchEditText.text.toString().trim()
                // Unlike the watcher, this reports the query even when it is unchanged and does
                // not update lastQuery; returning true consumes the action.
                searchListener?.invoke(query)
                true
            } else {
                false
            }
        }
    }

    var searchTrackTag: String? = null
    private var submitted = false
    fun setCallbacks(onSearch: ((String) -> Unit)?, canceled: () -> Unit) {

        searchListener = onSearch
        cancelListener = canceled
    }

    fun show() {
        if (rootView.visibility != View.VISIBLE) {
            // Text is cleared only when the bar goes from hidden to visible, so repeated show
            // calls keep what was typed.
            searchEditText.setText("")
            rootView.visibility = View.VISIBLE
        }
    }

    fun getQuery(): String {
        return searchEditText.text.toString().trim()
    }

    fun hide() {
        if (rootView.visibility == View.VISIBLE) {
            rootView.visibility = View.GONE
            // Clearing the text here fires the watcher, which can report an empty query. submitted
            // is reset afterwards, so the next input is tracked again.
            searchEditText.setText("")
            submitted = false
        }
    }

    private var searchListener: ((String) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null
    var clearTrackTag: String? = null
    private var lastQuery: String = ""
}
