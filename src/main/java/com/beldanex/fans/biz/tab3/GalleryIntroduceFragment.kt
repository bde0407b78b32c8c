/*
 * Lets the user edit one gallery field, either the title or the description, picked by the
 * launching intent's "type" extra, and submit it. initView reads the intent, puts the "content"
 * extra in the input, sets the length cap and counter, then installs the text watcher, which
 * re-enables submit as the user types. submit sends the text through the data repository off the
 * main thread, then shows a rejection dialog or finishes the activity and reports through
 * GalleryIntroduceActivity.callback. The type set in initView drives the cap, the heading and the
 * repository argument, so initView must run first.
 */
package com.beldanex.fans.biz.tab3

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import androidx.lifecycle.lifecycleScope
import binding.GalleryIntroduceBinding
import com.beldanex.base.ApprovalStatus
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog
import com.tencent.mm.opensdk.utils.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.foundation.logger.SpmTracker
import watcher.TextWatcherAdapter

class GalleryIntroduceFragment : FansUTFragment() {
    /**
     * requireView() only works once the view exists, so the binding must first be used in or after
     * onInitView.
     */
    private val binding by lazy { GalleryIntroduceBinding.bind(requireView()) }
    private val titleMaxLength = 20
    private val descriptionMaxLength = 50
    /**
     * Stays "title" when the intent has no "type" extra; every value other than "title" gets the
     * description cap and heading.
     */
    private var type: String = "title"
    private var titleText: String = ""
    private var descriptionText: String = ""

    fun onCloseClick(v: View) {
        closePage()
    }

    fun onSubmitClick(v: View) {
        submit()
    }

    /**
     * The button stays visible when disabled, but it ignores taps because it is not clickable.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        binding.submitButton.isClickable = enabled
        if (enabled) {
            binding.submitButton.setBackgroundResource(R.drawable.shape_gallery_trigger_enable)
        } else {
            binding.submitButton.setBackgroundResource(R.drawable.shape_gallery_trigger_disable)
        }
    }

    private fun submit() {
        // A null or empty input returns here, so no dialog is shown and no request is made.
        val text = binding.contentInput.text?.toString()?:return
        if (StringUtils.isEmpty(text)) return
        // Kept as a shared var so both the success path and the exception handler can dismiss the
        // same dialog.
        var dialog: LoadingDialog? = null
        // Any failure while submitting closes the loading dialog and shows the error message
        val exceptionHandler =
            CoroutineExceptionHandler { _, exception ->
                Log.e("UnityEngineTag", "error")
                // The handler can run on any thread, so UI work is moved to main, and immediate
                // dispatch runs it at once if it is already there.
                lifecycleScope.launch(Dispatchers.Main.immediate) {
                    dialog?.dismiss()
                    if (exception is NetworkUnavailableException) {
                        ToastUtil2.showNetworkError(exception.message)
                    } else {
                        ToastUtil2.showError(exception.message)
                    }
                }
            }
        // The steps run in order: show loading on Main, call the repository on IO, then handle the
        // result on Main. An exception in any step goes to exceptionHandler.
        lifecycleScope.launch (exceptionHandler) {
            withContext(Dispatchers.Main) {
                dialog = LoadingDialog(requireContext())
                dialog?.show()
            }
            val triple = withContext(Dispatchers.IO) {
                // Only the exact values "title" and "description" put the text in an argument; for
                // example, type "title" with text "Spring" sends ("Spring", null).
                val  title = if (StringUtils.isSame(type, "title")) text else null
                val desc = if (StringUtils.isSame(type, "description")) text else null
                val triple = RepositoryFactory.repository.
                updateGalleryIntroduce(title,desc)
                triple
            }
            withContext(Dispatchers.Main) {
                dialog?.dismiss()
                // On REJECTED the page stays open so the user can edit and resubmit; any other
                // status closes it and passes the result on.
                if (triple.first.status == ApprovalStatus.REJECTED) {
                    val fanDialog = FansDialog.Builder(
                        FansSingleBtnDialog::class.java,
                        requireContext()
                    )
                        .setTrackingId("GalleryIntroduce")
                        .setPageName("GalleryIntroduce")
                        .build() as FansSingleBtnDialog
                    // The second and third triple values become the dialog title and body text.
                    fanDialog.setTitleText(triple.second).setContentText(triple.third)
                        .setButtonText("知道了")
                        .setButtonClickListener {
                            SpmTracker.trackClick(
                                it,
                                "a2811.b37282.c95619.d197640",
                                hashMapOf<String, Any?>()
                            )
                        fanDialog.dismiss()
                    }.showDialog()
                } else {
                    // finish() does not stop this code, so the callback on the next line still
                    // gets the type and all three result values.
                    requireActivity().finish()
                    GalleryIntroduceActivity.callback?.onSubmit(type, triple.first, triple.second, triple.third)
                }
            }
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        initView()
    }

    private fun closePage() {
        requireActivity().finish()
    }

    private fun bindTextWatcher() {
        // Caps typed input at 20 characters for "title" and 50 otherwise, the same choice
        // getMaxTextLength makes.
        binding.contentInput.filters= arrayOf(InputFilter.LengthFilter(if (StringUtils.isSame(type,"title")) titleMaxLength else descriptionMaxLength))
        binding.contentInput.addTextChangedListener(object : TextWatcherAdapter(requireActivity(), false) {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    setSubmitEnabled(s.isNotEmpty())
                    // For example, 7 characters in title mode passes 7 and 20 to the counter
                    // format.
                    binding.limitText.text = String.format(getString(R.string.gallery_theme_edit_text_limit),s.length,getMaxTextLength())
                }
            }
        })
    }

    private fun initView() {
        var content = ""
        if (requireActivity().intent != null) {
            val intent = requireActivity().intent
            if (intent.hasExtra("type")) {
                // The extra must hold a String; a null value makes this cast throw.
                type = intent.getStringExtra("type") as String
            }
            if (intent.hasExtra("content")) {
                content = intent.getStringExtra("content") as String
            }
        }

        binding.titleView.text = if (StringUtils.isSame(type,"title")) getString(R.string.gallery_title) else getString(R.string.gallery_description)
        if (StringUtils.isSame(type,"title")) {
            titleText = content
            binding.limitText.text = String.format("%d/${getMaxTextLength()}",content.length)
        } else{
            descriptionText = content
            binding.limitText.text = String.format("%d/${getMaxTextLength()}",content.length)
        }
        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }
        binding.submitButton.setOnClickListener {
            onSubmitClick(it)
        }

        // The content is set before the watcher is bound, so it does not fire here, and submit
        // stays disabled by the call below until the user edits.
        binding.contentInput.setText(content)
        // Replaces the plain "n/max" counter set above with the resource format, using the input's
        // actual length.
        binding.limitText.text = String.format(getString(R.string.gallery_theme_edit_text_limit),binding.contentInput.text?.length ?: 0,getMaxTextLength())
        bindTextWatcher()

        setSubmitEnabled(false)
    }

    private fun getMaxTextLength() : Int {
        return if (StringUtils.isSame(type,"title")) titleMaxLength else descriptionMaxLength
    }

    override fun getLayoutId(): Int {
        return R.layout.gallery_introduce_fragment
    }
}
