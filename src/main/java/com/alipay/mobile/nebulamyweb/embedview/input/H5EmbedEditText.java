/*
 * Embeds a native single-line text field in a web page and keeps it in step with the page's
 * script. getView or getSpecialRestoreView builds the helpers and creates the field on the main
 * thread. onReceivedRender stores the style and value parameters, and renderEditText applies them.
 * A click or a "focus" message shows the soft keyboard through handleFocusEvent. Once the keyboard
 * is up, H5ResultReceiver scrolls the web view so the field stays visible. Outside taps, the back
 * key, a return action, focus loss, a broadcast or a large layout growth all end in
 * clearFocusAndHideKeyboard, where resetViewState undoes the scroll recorded in mScrollY and
 * detaches the listeners.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.keyboard.H5KeyboardManager;
import com.alipay.mobile.nebula.provider.H5AlipayFontProvider;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class H5EmbedEditText extends H5BaseEmbedView implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, View.OnLayoutChangeListener, View.OnTouchListener,
        TextView.OnEditorActionListener, H5OnSoftKeyboardListener {

    private static final String TAG = "H5EmbedEditText";
    /**
     * Keys read from the render data in onReceivedRender. A missing key keeps the field's current
     * value, except cursor, which falls back to -1 on every render.
     */
    private static final String TEXT_VALUE = "value";
    private static final String TEXT_COLOR = "color";
    private static final String TEXT_CURSOR = "cursor";
    private static final String TEXT_DISABLED = "disabled";
    private static final String TEXT_SIZE = "fontSize";
    private static final String TEXT_FONT_FAMILY = "fontFamily";
    private static final String TEXT_MAX_LENGTH = "maxlength";
    private static final String TEXT_RETURN_TYPE = "returnType";
    private static final String TEXT_ALIGN = "textAlign";
    private static final String TEXT_CAN_PASTE = "canPaste";
    private static final String TEXT_HINT_TEXT = "placeHolderValue";
    private static final String TEXT_HINT_COLOR = "placeHolderColor";
    private static final String TEXT_HINT_SIZE = "placeHolderSize";
    private static final String TEXT_SELECT_START = "selectionStart";
    private static final String TEXT_SELECT_END = "selectionEnd";
    private static final String TEXT_CAN_RETURN = "canReturn";
    /**
     * Delay handed to runOnMain by renderEditText. Being static, it is shared by every instance,
     * and both renderEditText and destroy set it to 0.
     */
    private static int mDelayTime = 0;

    private H5EmbedBaseEditText mEditText;
    private Context mContext;
    private View mWebView;
    private View mContainer;
    private String mViewId;

    /**
     * Total pixels the web view was scrolled to reveal the field. setScrollY adds to it, and
     * resetViewState scrolls back by its negative before zeroing it.
     */
    private int mScrollY = 0;
    /**
     * Height given to getView, later passed to getShouldScrollHeight as the input height.
     */
    private int mHeight = 0;
    /**
     * Window rectangle of the field, captured on the first click of a session. onTouch tests taps
     * against it, and resetViewState clears it so the next click captures it again.
     */
    private RectF mOldRectF = null;
    private boolean mDisabled = false;
    private boolean mCanPaste = true;
    private String mTextValue = "";
    private String mTextSize = "17px";
    private String mFontFamily = "";
    private String mTextColor = "rgb(0, 0, 0)";
    private String mTextHint = "";
    private String mHintColor = "rgb(0, 0, 0)";
    private String mHintSize = "17px";
    private int mMaxLength = -1;
    private String mTextAlign = "start";
    private int mSelectStart = -1;
    private int mSelectEnd = -1;
    private String mReturnType = "done";
    private int mCursor = -1;
    private boolean mCanReturn = true;
    private boolean mIsTextArea = false;
    private int mTextLineCounts = 1;
    private boolean mReceivedKeyDown = false;
    /**
     * Bottom of the container's visible frame at the previous layout change. A value of 0 or the
     * full screen height counts as "no baseline" in onLayoutChange.
     */
    private int mLastContainerVisibleHeight = H5DimensionUtil.getScreenHeight(H5Utils.getContext());
    /**
     * Set once the cursor or selection from render data has been applied, so later renders while
     * typing do not move the cursor. resetViewState clears it.
     */
    private boolean mIsEditing = false;
    private H5EmbedEditTextEventDispatcher mEventDispatcher;
    /**
     * 弹起软键盘
     */
    private H5InputMethodHelper mH5InputMethodHelper;
    /**
     * 隐藏软键盘回调
     */
    private H5ResultReceiver mResultReceiver;
    /**
     * 收到隐藏in page render输入框消息的广播接收器
     */
    private H5HideInPageInputReceiver mHideInPageInputReceiver;

    /**
     * Context from the latest onReceivedRender. Every event sent to the web goes through it, and
     * it stays null until the first render.
     */
    private H5BridgeContext mBridgeContext;

    /**
     * Collapses the field when a local broadcast arrives, always without the return-key flag. It
     * holds the view weakly so the registered receiver does not keep the embed view alive.
     */
    public static class H5HideInPageInputReceiver extends BroadcastReceiver {

        private WeakReference<H5EmbedEditText> editTextWeakReference;

        public H5HideInPageInputReceiver(H5EmbedEditText editText) {
            editTextWeakReference = new WeakReference<>(editText);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (editTextWeakReference != null) {
                H5EmbedEditText editText = editTextWeakReference.get();
                if (editText != null) {
                    editText.clearFocusAndHideKeyboard(false);
                }
            }
        }
    }

    /**
     * Gets the result of showing or hiding the soft input. init builds it on a main-looper
     * handler, and it holds the view weakly.
     */
    public static class H5ResultReceiver extends ResultReceiver {

        private WeakReference<H5EmbedEditText> mEditTextRef;

        public H5ResultReceiver(H5EmbedEditText editText, Handler handler) {
            super(handler);
            mEditTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            H5Log.d(TAG, "onReceiveResult : " + resultCode + ", " + ((resultData == null) ? "" : resultData.toString()));
            H5EmbedEditText editText = null;
            switch (resultCode) {
                // show state
                case InputMethodManager.RESULT_SHOWN:
                    H5Log.d(TAG, "onReceiveResult, keyboard show success");
                    if (mEditTextRef != null) {
                        editText = mEditTextRef.get();
                    }
                    if (editText != null) {
                        final View webView = editText.getWebView();
                        View containerView = editText.getContainer();
                        if (containerView != null) {
                            containerView.addOnLayoutChangeListener(editText);
                        }
                        final H5EmbedBaseEditText baseEditText = editText.getEditText();
                        final H5EmbedEditText embedEditText = editText;
                        // 延迟滚动webview，使输入框不被键盘遮挡
                        H5Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null && baseEditText != null) {
                                    int shouldScrollHeight = embedEditText.getH5InputMethodHelper()
                                            .getShouldScrollHeight(embedEditText.getH5page(), baseEditText,
                                                    embedEditText.getInputHeight());
                                    // The amount is recorded before scrolling, so resetViewState
                                    // can scroll back by exactly what was applied. Repeated shows
                                    // add up in mScrollY.
                                    embedEditText.setScrollY(shouldScrollHeight);
                                    webView.scrollBy(0, shouldScrollHeight);
                                    H5Log.d(TAG, "getShouldScrollHeight scrollBy : " + shouldScrollHeight);
                                }
                            }
                        }, 200L);
                    }
                    break;
                // hide state
                case InputMethodManager.RESULT_HIDDEN:
                    H5Log.d(TAG, "onReceiveResult, keyboard hide success");
                    if (mEditTextRef != null) {
                        editText = mEditTextRef.get();
                    }
                    if (editText != null && editText.getContainer() != null) {
                        editText.getContainer().removeOnLayoutChangeListener(editText);
                    }
                    break;
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void destroy() {
        H5Log.d(TAG, "destroy");
        if (mEditText != null) {
            mEditText.setOnTouchListener(null);
            mEditText.setOnFocusChangeListener(null);
            mEditText.setOnClickListener(null);
            mEditText.setOnSoftKeyboardListener(null);
            mEditText.setOnEditorActionListener(null);
            mEditText = null;
        }
        if (mContainer != null) {
            mContainer.setOnTouchListener(null);
            mContainer.removeOnLayoutChangeListener(this);
            mContainer = null;
        }
        if (mHideInPageInputReceiver != null) {
            LocalBroadcastManager.getInstance(H5Utils.getContext())
                    .d(mHideInPageInputReceiver);
            mHideInPageInputReceiver = null;
            H5KeyboardManager.getInstance().setInPageRenderInputShowing(false);
        }
        mOldRectF = null;
        mResultReceiver = null;
        mH5InputMethodHelper = null;
        mDelayTime = 0;
    }

    /**
     *  获取原来位置坐标
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在窗口中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Acts only when the field lacks focus, so repeated clicks or "focus" messages do not register
     * listeners or receivers twice. The field becomes focusable only here, and the result receiver
     * passed to showSoftInput later drives the scroll.
     */
    private void handleFocusEvent() {
        hideCustomKeyboardAndNativeInput();
        if (mEditText != null && !mEditText.hasFocus()) {
            mEditText.setOnEditorActionListener(this);
            mEditText.setOnSoftKeyboardListener(this);
            mEditText.setOnFocusChangeListener(this);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            // mContainer is set only here, and clearFocusAndHideKeyboard does nothing until it is
            // non-null.
            mContainer = mH5Page.get().getContentView();
            H5KeyboardManager.getInstance().setInPageRenderInputShowing(true);
            mH5InputMethodHelper.showSoftInput(mEditText, 0, mResultReceiver);
            // 给JS端发送focus事件
            mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "focus", 0, "0", "",
                    "");
            // 注册触摸事件，点击输入框外区域时收起键盘
            if (mContainer != null) {
                mContainer.setOnTouchListener(this);
            }
            // 注册广播接受器，用于收到隐藏流式渲染组件软键盘请求
            registerHideInPageRenderInputReceiver();
        }
    }

    /**
     * Asks the page's bridge to hide its custom input method and tells the keyboard manager to
     * hide its native input, so only this field's keyboard remains.
     */
    private void hideCustomKeyboardAndNativeInput() {
        if (mH5Page != null && mH5Page.get().getWebView() != null) {
            StringBuilder sb = new StringBuilder("javascript:");
            sb.append("AlipayJSBridge.call('hideCustomInputMethod4NativeInput');");
            mH5Page.get().getWebView().evaluateJavascript(sb.toString(), null);
        }
        H5KeyboardManager.getInstance().hideNativeInput();
    }

    /**
     * The params are only logged. The helpers are built at once, while the field itself is created
     * by a task handed to runOnMain.
     */
    private void init(int height, String viewId, final Map<String, String> params) {
        mHeight = height;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                H5Log.d(TAG, "getView, params,  " + entry.getKey() + " : " + entry.getValue());
            }
        }
        mContext = H5Utils.getContext();
        mH5InputMethodHelper = new H5InputMethodHelper(mH5Page);
        mResultReceiver = new H5ResultReceiver(this, new Handler(Looper.getMainLooper()));
        mEventDispatcher = new H5EmbedEditTextEventDispatcher(mH5Page);
        // 初始化Edittext
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                initEditText(viewId);
            }
        });
    }

    /**
     * Creates the field only when the page context is an Activity; otherwise mEditText stays null
     * and every later method skips its work. The field starts unfocusable so it cannot take focus
     * before handleFocusEvent.
     */
    private void initEditText(final String viewId) {
        if (mH5Page == null) {
            H5Log.e(TAG, "initEditText mH5Page is NULL!");
            return;
        }
        final H5Page h5Page = (H5Page) mH5Page.get();
        if (h5Page != null && h5Page.getContext() != null && h5Page.getContext().getContext() instanceof Activity) {
            mWebView = h5Page.getWebView().getView();
            mEditText = new H5EmbedBaseEditText(h5Page.getContext().getContext());
            mEditText.setTag(viewId);
            mEditText.setFocusable(false);
            mEditText.setBackgroundDrawable(null);
            mEditText.setBackgroundColor(Color.WHITE);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setMaxLines(1);
            mEditText.setCursorVisible(true);
            mEditText.setPadding(2, 0, 0, 0);
        } else {
            H5Log.e(TAG, "initEditText, h5Page is NULL or Context is NULL or Context is not Activity");
        }
    }

    /**
     * A new receiver is registered on each focus. resetViewState unregisters it and sets the field
     * to null.
     */
    private void registerHideInPageRenderInputReceiver() {
        mHideInPageInputReceiver = new H5HideInPageInputReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("alipay.intent.action.HIDE_IN_PAGE_RENDER_KEYBOARD");
        LocalBroadcastManager.getInstance(H5Utils.getContext()).b(mHideInPageInputReceiver,
                filter);
    }

    /**
     * True for the send, search, next, go and done actions. Any other action, such as none or
     * unspecified, returns false so onEditorAction leaves it to default handling.
     */
    private boolean isValidEnterType(int actionId) {
        if (EditorInfo.IME_ACTION_SEND == actionId
                || EditorInfo.IME_ACTION_SEARCH == actionId
                || EditorInfo.IME_ACTION_NEXT == actionId
                || EditorInfo.IME_ACTION_GO == actionId
                || EditorInfo.IME_ACTION_DONE == actionId) {
            return true;
        }
        return false;
    }

    private void renderEditText() {
        // The length is taken from mTextValue when the call is made, not when the posted task
        // runs.
        final int contentLength = (mTextValue == null) ? 0 : mTextValue.length();
        mDelayTime = 0;
        H5Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mEditText != null) {
                    // The watcher is removed before the text is replaced, so a value set by the
                    // page is not echoed back as keydown and input events. It is re-added at the
                    // end.
                    mEditText.removeTextChangedListener(H5EmbedEditText.this);
                    mEditText.setTextColor(mTextColor);
                    mEditText.getText().replace(0, mEditText.getText().length(), mTextValue);
                    mEditText.setTextSize(mTextSize);
                    // set type face for editText
                    if ("AlipayNumber".equals(mFontFamily)) {
                        H5AlipayFontProvider fontProvider = (H5AlipayFontProvider) H5Utils.getProvider(H5AlipayFontProvider.class
                                .getName());
                        if (fontProvider != null) {
                            String alipayNumberTtfPath = fontProvider.getAlipayNumberTtfPath();
                            if (!TextUtils.isEmpty(alipayNumberTtfPath)) {
                                try {
                                    Typeface fontFamilTypeface = Typeface
                                            .createFromAsset(mContext.getAssets(), alipayNumberTtfPath);
                                    mEditText.setTypeface(fontFamilTypeface);
                                } catch (Throwable e) {
                                    H5Log.e(TAG, "setTypeface : ", e);
                                }
                            }
                        }
                    }
                    mEditText.setHint(mTextHint);
                    mEditText.setHintTextColor(mHintColor);
                    mEditText.setImeOption(mReturnType);
                    mEditText.setMaxLength(mMaxLength);
                    mEditText.setTextAlign(mTextAlign);
                    mEditText.setBackgroundColor(Color.WHITE);
                    // set cursor if not editing
                    if (!mIsEditing) {
                        // Either bound above 0 selects a range; otherwise the cursor is placed.
                        // For example, start 2 and end 5 select a range, while start 0 and end 0
                        // place the cursor at mCursor.
                        if (mSelectStart > 0 || mSelectEnd > 0) {
                            mEditText.setSelection(contentLength, mSelectStart, mSelectEnd);
                        } else {
                            mEditText.setCursor(contentLength, mCursor);
                        }
                        mIsEditing = true;
                    }
                    // The click listener, which starts focusing, is attached only when the field
                    // is enabled.
                    if (!mDisabled) {
                        mEditText.setOnClickListener(H5EmbedEditText.this);
                    } else {
                        mEditText.setOnClickListener(null);
                    }
                    mEditText.addTextChangedListener(H5EmbedEditText.this);
                }
            }
        }, mDelayTime);
    }

    /**
     * Removes the listeners before clearFocus, then scrolls the web view back by mScrollY and
     * forgets the captured rectangle, ready for the next editing session.
     */
    private void resetViewState() {
        if (mEditText != null) {
            mEditText.removeTextChangedListener(this);
            mEditText.setOnTouchListener(null);
            mEditText.setOnFocusChangeListener(null);
            mEditText.setOnSoftKeyboardListener(null);
            mEditText.setOnEditorActionListener(null);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setFocusable(false);
            mEditText.clearFocus();
        }
        if (mWebView != null) {
            mWebView.setOnTouchListener(null);
            // 恢复webview的偏移量
            mWebView.scrollBy(0, -mScrollY);
        }
        if (mContainer != null) {
            mContainer.removeOnLayoutChangeListener(this);
        }
        mOldRectF = null;
        mIsEditing = false;
        H5Log.d(TAG, "onTouch scrollBy : " + mScrollY);
        mScrollY = 0;

        // 解除隐藏流式渲染组件请求事件
        if (mHideInPageInputReceiver != null) {
            LocalBroadcastManager.getInstance(H5Utils.getContext())
                    .d(mHideInPageInputReceiver);
            mHideInPageInputReceiver = null;
        }

        // 重置最后一次记录的容器可视高度，避免键盘多次收起时，校验失败
        mLastContainerVisibleHeight = 0;
    }

    /**
     * The full teardown runs only when both the field and the container exist, which is after
     * handleFocusEvent. The keyboard-manager flag is cleared in every case. The blur event carries
     * "r" for the return key, otherwise "0", together with the current text.
     */
    public void clearFocusAndHideKeyboard(boolean isReturnKey) {
        if (mEditText != null && mContainer != null) {
            resetViewState();
            mH5InputMethodHelper.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, mResultReceiver);
            mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "blur", 0,
                    isReturnKey ? "r" : "0", "", mEditText.getText().toString());
        }
        H5KeyboardManager.getInstance().setInPageRenderInputShowing(false);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean displaySoftKeyboard(String value, int cursor) {
        return false;
    }

    public View getContainer() {
        return mContainer;
    }

    public H5Page getH5page() {
        if (mH5Page != null) {
            return (H5Page) mH5Page.get();
        }
        return null;
    }

    public H5EmbedBaseEditText getEditText() {
        return mEditText;
    }

    public H5InputMethodHelper getH5InputMethodHelper() {
        return mH5InputMethodHelper;
    }

    public int getInputHeight() {
        return mHeight;
    }

    /**
     * destroy runs first, so mEditText is null and init always runs. The field is then rendered
     * again from the stored parameters, and type serves as the view id.
     */
    @Override
    public View getSpecialRestoreView(int width, int height, String type, String value, Map<String, String> params) {
        H5Log.d(TAG, "getSpecialRestoreView " + "viewId: " + type + ", type : " + value + ", width: " + width
                + ", height: " + height + ", params: " + params);
        destroy();
        if (mEditText == null) {
            init(height, type, params);
        }
        renderEditText();
        return mEditText;
    }

    @Override
    public Bitmap getSnapshot(int width, int height, String type, String value, Map<String, String> params) {
        return null;
    }

    /**
     * The type argument is kept as the view id used in every event to the web.
     */
    @Override
    public View getView(int width, int height, String type, String value, Map<String, String> params) {
        H5Log.d(TAG, "getView " + "viewId: " + type + ", type : " + value + ", width: " + width + ", height: "
                + height);
        mViewId = type;
        if (mEditText == null) {
            init(height, type, params);
        }
        return mEditText;
    }

    public View getWebView() {
        return mWebView;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // The rectangle is captured before focusing and scrolling, so onTouch compares taps with
        // the field's unscrolled position.
        if (mOldRectF == null) {
            mOldRectF = calcViewScreenLocation(mEditText);
        }
        H5Log.d(TAG, "onClick : " + mOldRectF.left + ", " + mOldRectF.top + ", " + mOldRectF.right + ", "
                + mOldRectF.bottom);
        handleFocusEvent();
    }

    @Override
    public void onCustomKeyboardHide() {

    }

    @Override
    public void onEmbedViewAttachedToWebView(int width, int height, String viewId, String type,
            Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewAttachedToWebView viewId " + viewId);
    }

    @Override
    public void onEmbedViewDestory(int width, int height, String viewId, String type, Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewDestroy");
        destroy();
    }

    @Override
    public void onEmbedViewDetachedFromWebView(int width, int height, String viewId, String type,
            Map<String, String> params) {
        H5Log.d(TAG, "onEmbedViewDetachedFromWebView");
    }

    @Override
    public void onEmbedViewParamChanged(int width, int height, String viewId, String type, Map<String, String> params,
            String[] paramName, String[] paramValue) {
        H5Log.d(TAG, "onEmbedViewParamChanged");
    }

    @Override
    public void onEmbedViewVisibilityChanged(int width, int height, String viewId, String type,
            Map<String, String> params, int visibility) {
        H5Log.d(TAG, "onEmbedViewVisibilityChanged viewId " + viewId);
    }

    /**
     * Sends a keydown with key code 13 and the text, then consumes the action. The keyboard is
     * hidden only when canReturn allows it.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mEditText != null && isValidEnterType(actionId)) {
            String valueText = mEditText.getText().toString();
            H5Log.debug(TAG, "onEditorAction actionId isValidEnterType");
            mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", 13, "", "", valueText);
            if (mCanReturn) {
                clearFocusAndHideKeyboard(true);
            } else {
                H5Log.d(TAG, "onEditorAction prevent hide ime");
            }
            return true;
        }
        return false;

    }

    /**
     * 失去焦点时收起键盘
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        H5Log.d(TAG, "onFocusChange : " + hasFocus);
        // Losing focus collapses the field without the return-key flag.
        if (!hasFocus) {
            clearFocusAndHideKeyboard(false);
        }
    }

    @Override
    public void onKeyPreIme() {
        // 返回键隐藏输入框
        clearFocusAndHideKeyboard(false);
    }

    /**
     * 处理键盘收起之后，流式渲染组件的处理逻辑
     */
    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        // 已收到按键事件时，忽略本次布局变化
        if (mReceivedKeyDown) {
            mReceivedKeyDown = false;
            return;
        }

        if (mContainer == null) {
            return;
        }
        Rect rect = new Rect();
        mContainer.getWindowVisibleDisplayFrame(rect);
        int currentVisibleHeight = rect.bottom;
        H5Log.d(TAG, "onLayoutChange current visible height : " + currentVisibleHeight);
        H5Log.e(TAG, "onLayoutChange last visible height : " + mLastContainerVisibleHeight);
        // Without a baseline, no hide is tried; the current height is only recorded below.
        if ((mLastContainerVisibleHeight == 0 || mLastContainerVisibleHeight == H5DimensionUtil
                .getScreenHeight(mContext))) {
            // 不隐藏
            H5Log.e(TAG, "onLayoutChange not hide");
        } else {
            // On API 28 and up, growth over 500 counts as a hide. For example, from 1200 to 1900
            // the growth is 700, so the field collapses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && currentVisibleHeight - mLastContainerVisibleHeight > 500) {
                // 可视高度增加超过500时视为键盘收起
                // 隐藏
                clearFocusAndHideKeyboard(false);
            } else {
                // Below API 28 the growth is compared with the keyboard height. For example, 700
                // of growth against a keyboard of 800 does not collapse the field.
                int keyboardHeight = mH5InputMethodHelper.getSystemKeyboardHeight();
                if (currentVisibleHeight - mLastContainerVisibleHeight >= keyboardHeight) {
                    // 隐藏
                    clearFocusAndHideKeyboard(false);
                }
            }
        }
        // This runs even after a collapse, so the baseline that resetViewState set to 0 becomes
        // the current height.
        mLastContainerVisibleHeight = currentVisibleHeight;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        float eventX = event.getRawX();
        float eventY = event.getRawY();
        H5Log.d(TAG, "onTouch mEditText hashCode : " + mEditText.hashCode());
        H5Log.d(TAG, "event.getRawX() : " + eventX);
        H5Log.d(TAG, "event.getRawY() : " + eventY);
        H5Log.d(TAG, "webView.scrollY : " + mWebView.getScrollY());
        // mScrollY maps the tap back to unscrolled coordinates. For example, with the rectangle at
        // 600 to 650 and a scroll of 300, a tap at y 320 becomes 620, falls inside, and keeps the
        // keyboard.
        if (mOldRectF != null && !mOldRectF.contains(eventX, (eventY + mScrollY))
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            // 表示点击区域不在输入框内，隐藏键盘
            H5Log.d(TAG, "onTouch ACTION_DOWN");
            clearFocusAndHideKeyboard(false);
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        H5Log.debug(TAG, "onTextChanged s " + s + " start " + start + " before " + before + " count " + count);
        try {
            String value = s.toString();
            // Stored so a later render keeps the typed text rather than restoring the old value.
            mTextValue = value;
            int keyCode = -1;
            String keyValue = "";
            // A count of 0 means only deletion, reported with key code 46 and an empty key value.
            if (count == 0) {
                // delete some input
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", 46, "", "", value);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keyup", 46, "", "", value);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", 46, "", "", value);
                keyCode = 46;
            } else if (count == 1) {
                // input one new char input
                char currentChar = value.charAt(start);
                // A dot is reported as 190; any other character uses its char code. For example,
                // typing "a" sends 97 with key value "a".
                if (currentChar == '.') {
                    keyCode = 190;
                } else {
                    keyCode = (int) currentChar;
                }
                keyValue = String.valueOf(currentChar);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", keyCode,
                        keyValue, "", value);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keyup", keyCode,
                        keyValue, "", value);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", keyCode,
                        keyValue, "", value);
            } else if (count > 1) {
                // input some char input
                keyValue = value.substring(start, start + count);
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", keyCode,
                        keyValue, "", value);
            }
            // 行数变化时回调`linechange`事件
            if (mEditText != null && mIsTextArea && mTextLineCounts != mEditText.getLineCount()) {
                mTextLineCounts = mEditText.getLineCount();
                JSONObject linechangeParams = new JSONObject();
                linechangeParams.put("lineCount", mTextLineCounts);
                linechangeParams.put("height", mEditText.getMeasuredHeight());
                mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "linechange", keyCode,
                        keyValue, linechangeParams.toString(), value);
            }
        } catch (Throwable t) {
            H5Log.e(TAG, "onTextChanged exception ", t);
        }
    }

    @Override
    public void onReceivedMessage(String type, JSONObject params, H5BridgeContext responseCallback) {
        H5Log.d(TAG, "onReceivedMessage, action: " + type + ", jsonObject : " + params);
        // Only "focus" and "blur" are handled; other message types are ignored.
        if (type.equals("focus")) {
            handleFocusEvent();
        } else if (type.equals("blur")) {
            clearFocusAndHideKeyboard(false);
        }
    }

    @Override
    public void onReceivedRender(JSONObject data, H5BridgeContext responseCallback) {
        H5Log.d(TAG, "onReceivedRender, data : " + data);
        if (data != null) {
            mViewId = H5Utils.getString(data, "element");
            String canReturn = H5Utils.getString(data, TEXT_CAN_RETURN, null);
            // A present value of "Y", in any case, enables return and any other present value
            // disables it. A missing value keeps the current setting.
            mCanReturn = canReturn == null ? mCanReturn : "Y".equalsIgnoreCase(canReturn);
            mTextColor = H5Utils.getString(data, TEXT_COLOR, mTextColor);
            mCursor = H5Utils.parseInt(H5Utils.getString(data, TEXT_CURSOR, "-1"));
            mDisabled = H5Utils.getBoolean(data, TEXT_DISABLED, mDisabled);
            mTextSize = H5Utils.getString(data, TEXT_SIZE, mTextSize);
            mFontFamily = H5Utils.getString(data, TEXT_FONT_FAMILY, mFontFamily);
            mMaxLength = H5Utils.getInt(data, TEXT_MAX_LENGTH, mMaxLength);
            mTextHint = H5Utils.getString(data, TEXT_HINT_TEXT, mTextHint);
            mReturnType = H5Utils.getString(data, TEXT_RETURN_TYPE, mReturnType);
            mSelectStart = H5Utils.getInt(data, TEXT_SELECT_START, mSelectStart);
            mSelectEnd = H5Utils.getInt(data, TEXT_SELECT_END, mSelectEnd);
            mTextAlign = H5Utils.getString(data, TEXT_ALIGN, mTextAlign);
            mTextValue = H5Utils.getString(data, TEXT_VALUE, mTextValue);
            mCanPaste = H5Utils.getBoolean(data, TEXT_CAN_PASTE, mCanPaste);
            mHintColor = H5Utils.getString(data, TEXT_HINT_COLOR, mHintColor);
            mHintSize = H5Utils.getString(data, TEXT_HINT_SIZE, mHintSize);

            renderEditText();
        }
        // The bridge context is stored and success is replied even when data is null.
        mBridgeContext = responseCallback;
        JSONObject result = new JSONObject();
        result.put("success", "YES");
        responseCallback.sendBridgeResult(result);
    }

    @Override
    public void onPushWindow() {
    }

    @Override
    public void onWebViewDestory() {
        H5Log.d(TAG, "onWebViewDestory");
        destroy();
    }

    @Override
    public void onWebViewPause() {
        H5Log.d(TAG, "onWebViewPause");
    }

    @Override
    public void onWebViewResume() {
        H5Log.d(TAG, "onWebViewResume");
    }

    public void setScrollY(int scrollY) {
        // Adds to the total rather than replacing it, so resetViewState undoes every scroll made
        // in one session.
        this.mScrollY += scrollY;
    }

    @Override
    public void triggerPreSnapshot() {
    }

}
