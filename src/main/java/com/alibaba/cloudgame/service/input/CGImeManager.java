/*
 * Keeps one manager that places a 1x1 CGEditText in a caller's FrameLayout, opens the soft
 * keyboard on it and turns typing into calls on a CGImeListener. Inserted text becomes onSendData,
 * a lone newline or Enter becomes an ENTER pair, and shrinking text becomes a DEL pair. showInput
 * posts work to a main-looper handler, which builds or reuses the edit text, focuses it and shows
 * the keyboard 200 ms later. When the edit text reports a possible hide, a check 600 ms later
 * compares the visible frame with the window height and, if the keyboard is gone, notifies the
 * listener and runs hideInput. resetSofkeyboardHeight separately measures the keyboard once and
 * sends the height to the remote service for mBizId.
 */
package com.alibaba.cloudgame.service.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.model.CGInputConfig;
import com.alibaba.cloudgame.service.model.CGInputProperties;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 键盘输入的管理服务。
 */
public class CGImeManager {

    public static String TAG = "CGImeManager";
    /**
     * Message codes for the main handler: build and focus the edit text, then show the keyboard.
     */
    private static final int MSG_SHOW_INPUT = 1;
    private static final int MSG_SHOW_SHOW_SOFT_INPUT = 2;
    /**
     * Built eagerly; the private constructor makes this the only instance.
     */
    private static final CGImeManager INSTANCE = new CGImeManager();

    /**
     * Created by resetSofkeyboardHeight and closed and dropped after the first positive height is
     * sent, or when a different Activity asks for a measurement.
     */
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private WeakReference<Activity> mKeyboardHeightActivity;
    /**
     * Becomes true only after showSoftInput returns without an exception, and hideInput clears it.
     * Delete forwarding and the hide check depend on it.
     */
    private boolean mShowingInput = false;
    private InputMethodManager mInputMethodManager;
    private CGEditText mCGEditText;
    /**
     * Held weakly so the manager does not keep the container alive; the show and hide steps stop
     * quietly once it is cleared.
     */
    private WeakReference<FrameLayout> mContainer;
    private CGInputProperties mCGInputProperties;
    /**
     * The last height sent to the service; it stays 0 until a measurement succeeds.
     */
    private int mKeyboardHeight;
    private CGImeListener mCGImeListener;
    private String mBizId;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_INPUT) {
                showInputInner();
            } else if (msg.what == MSG_SHOW_SHOW_SOFT_INPUT) {
                showSoftInput();
            }
        }
    };

    private void showInputInner() {
        // Each guard leaves the state untouched, so a later showInput can try again.
        if (mContainer == null) {
            LogUtil.e(TAG, "showInputInner 展示容器未null");
            return;
        }
        FrameLayout rootContainer = mContainer.get();
        if (rootContainer == null) {
            LogUtil.e(TAG, "showInputInner 获取展示容器失败");
            return;
        }
        if (isShowingInput()) {
            LogUtil.e(TAG, "showInputInner 输入框正在展示");
            return;
        }
        // Created once and reused until hideInput removes it from its parent and nulls it.
        if (mCGEditText == null) {
            mCGEditText = new CGEditText(rootContainer.getContext());
            mCGEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            // No-extract-UI keeps the IME from covering the screen with its own editor; the SEND
            // action reaches mOnEditorActionListener as IME_ACTION_SEND.
            mCGEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
            mCGEditText.setFocusable(true);
            mCGEditText.setFocusableInTouchMode(true);
            mCGEditText.setEnabled(true);
            // The underline filter is installed only when KeyboardHeightUtil.isSogou returns
            // false.
            if (!KeyboardHeightUtil.isSogou()) {
                // 搜狗输入法下不设置过滤器
                mCGEditText.setFilters(new InputFilter[]{mInputFilter});
            }
            // At 1x1 pixel the box is practically invisible; what the user types is seen only
            // through the watcher and key callbacks.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
            rootContainer.addView(mCGEditText, layoutParams);
        }
        // Properties are applied on every show. An empty hint or text, or an aInputType of 0 or
        // less, leaves the current value in place.
        if (mCGInputProperties != null) {
            if (!TextUtils.isEmpty(mCGInputProperties.hint)) {
                mCGEditText.setHint(mCGInputProperties.hint);
            }
            if (!TextUtils.isEmpty(mCGInputProperties.text)) {
                mCGEditText.setText(mCGInputProperties.text);
            }
            if (mCGInputProperties.aInputType > 0) {
                mCGEditText.setInputType(mCGInputProperties.aInputType);
            }
        }
        // Removing before adding keeps a reused edit text from holding the watcher twice, which
        // would send every character twice.
        mCGEditText.removeTextChangedListener(mTextWatcherTheEditTextIsInVisible);
        mCGEditText.addTextChangedListener(mTextWatcherTheEditTextIsInVisible);
        mCGEditText.setOnEditorActionListener(mOnEditorActionListener);
        mCGEditText.setCGEditTextListener(mCGEditTextListener);

        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) rootContainer.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Focus comes first. Any pending keyboard request is dropped so only one runs, 200 ms
        // later.
        mCGEditText.requestFocus(); // 要先获取输入焦点之后再展示输入法
        mHandler.removeMessages(MSG_SHOW_SHOW_SOFT_INPUT);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_SHOW_SOFT_INPUT, 200);
    }

    private void showSoftInput() {
        // Does nothing if the edit text or the InputMethodManager is missing when the delayed
        // message arrives.
        View view = mCGEditText;
        if (view != null && mInputMethodManager != null) {
            mCGEditText.requestFocus(); // 要先获取输入焦点之后再展示输入法

            try {
                mInputMethodManager.showSoftInput(mCGEditText, 0);
                mShowingInput = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TextWatcher mTextWatcherTheEditTextIsInVisible = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.e(TAG, "onTextChanged,s=" + s + ", start=" + start + " before=" + before + " count=" + count);
            // The inserted part runs from start+before to start+count. For example, "ab" becoming
            // "abc" with start 0 gives before 2 and count 3, so the change is 1 and "c" is sent.
            // An equal-length replacement gives 0 and sends nothing.
            int changeLength = count - before;
            if (changeLength > 0) {
                CharSequence inputStr = s.subSequence(start + before, start + count);
                if (TextUtils.equals(inputStr, "\n")) {
                    LogUtil.e(TAG, "onTextChanged, 发送回车键");
                    mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                } else {
                    LogUtil.e(TAG, "onTextChanged, 发送字符串：" + inputStr);
                    mCGImeListener.onSendData(inputStr.toString());
                }
            } else if (changeLength < 0) {
                if (isShowingInput()) {
                    LogUtil.e(TAG, "onTextChanged, 发送删除按键：");
                    mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            LogUtil.e(TAG, "onEditorAction, actionId=" + actionId + " event=" + event);
            // A null event means the IME's action button was used rather than a hardware key. That
            // sends an ENTER pair, and SEND also reports the keyboard hidden. With a key event it
            // returns false so EditText handles it as usual.
            if (event == null) {
                mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                mCGImeListener.onSendKeyboardEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mCGImeListener.onKeyBoardHide();
                }
                return true;
            }
            return false;
        }
    };
    private CGEditText.CGEditTextListener mCGEditTextListener = new CGEditText.CGEditTextListener() {
        @Override
        public void onKeyBoardHide() {
            // Removing before posting restarts the 600 ms timer, so repeated reports lead to a
            // single check.
            if (isShowingInput()) {
                mHandler.removeCallbacks(mHideRunnable);
                mHandler.postDelayed(mHideRunnable, 600L);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            LogUtil.e(TAG, "onKeyDown event=" + event);
            // DEL and ENTER are forwarded only when the box is empty. If the box holds "a", DEL
            // returns false, EditText deletes the "a" and the watcher sends the DEL pair. If the
            // box is empty, the event goes straight to the listener and is consumed if the
            // listener returns true.
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER) {
                return mCGEditText.getText().length() == 0 && mCGImeListener.onSendKeyboardEvent(event);
            }
            // Every other key is forwarded and consumed, so EditText never applies it.
            mCGImeListener.onSendKeyboardEvent(event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            LogUtil.e(TAG, "onKeyUp event=" + event);
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER) {
                return mCGEditText.getText().length() == 0 && mCGImeListener.onSendKeyboardEvent(event);
            }
            mCGImeListener.onSendKeyboardEvent(event);
            return true;
        }
    };

    // 可见区域底部低于窗口高度的4/5时认为软键盘正在展示
    private boolean testSoftShowing(Context context) {
        // With a decor height of 2000 the threshold is 1600: a visible bottom of 1500 counts as
        // showing, and 1800 does not. A non-Activity context always gives false.
        boolean isShowing = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int height = activity.getWindow().getDecorView().getHeight();

            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            isShowing = height * 4 / 5 > outRect.bottom;
            LogUtil.e(TAG, "testSoftShowing: isShowing=" + isShowing + " screenHeight=" + height + " bottom="
                    + outRect.bottom);
        }
        return isShowing;
    }

    /**
     * Cancels pending show steps and detaches every callback before clearing the text, so the
     * clear does not send DEL. It then hides the keyboard, removes the view and drops the
     * listener, so setCGImeListener is needed again before the next showInput.
     */
    public void hideInput() {
        LogUtil.e(TAG, "hideInput mShowingInput=" + mShowingInput);
        mHandler.removeMessages(MSG_SHOW_INPUT);
        mHandler.removeMessages(MSG_SHOW_SHOW_SOFT_INPUT);
        if (mCGEditText != null) {
            mCGEditText.removeTextChangedListener(mTextWatcherTheEditTextIsInVisible);
            mCGEditText.setOnEditorActionListener(null);
            mCGEditText.setOnKeyListener(null);
            mCGEditText.setCGEditTextListener(null);

            mCGEditText.getText().clear();
            mCGEditText.clearFocus();
            mInputMethodManager.hideSoftInputFromWindow(mCGEditText.getWindowToken(), 0);
            ViewGroup parent = (ViewGroup) mCGEditText.getParent();
            parent.removeView(mCGEditText);
            mCGEditText = null;
        }

        mCGImeListener = null;
        mShowingInput = false;
    }

    public void resetSofkeyboardHeight(Context context) {
        // Needs an Activity and a non-empty mBizId; otherwise it only logs.
        if (!(context instanceof Activity) || TextUtils.isEmpty(mBizId)) {
            LogUtil.e(TAG, "resetSoftInputHeight get soft height fail. context" + context);
            return;
        }
        if (mKeyboardHeightProvider != null && (mKeyboardHeightActivity == null
                || mKeyboardHeightActivity.get() != context)) {
            mKeyboardHeightProvider.setKeyboardHeightObserver(null);
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider = null;
        }
        if (mKeyboardHeightProvider == null) {
            mKeyboardHeightActivity = new WeakReference<>((Activity) context);
            mKeyboardHeightProvider = new KeyboardHeightProvider((Activity) context);
            mKeyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {

                @Override
                public void onKeyboardHeightChanged(int height, int orientation) {
                    LogUtil.d(TAG, "onKeyboardHeightChanged, height=" + height + " orientation=" + orientation);
                    // Zero heights are ignored, so the provider keeps listening until the keyboard
                    // is measured.
                    if (height > 0) {
                        CGISVProtocol serviceProvider = CloudGameService.getMultipInstanceService(mBizId,
                                CGISVProtocol.class);
                        if (serviceProvider == null) {
                            LogUtil.e(TAG, "resetSoftInputHeight 发送输入法高度失败。" + "height=" + height + " orientation="
                                    + orientation);
                            // Without a service the provider stays open, so a later height change
                            // retries the send.
                            return;
                        }
                        // The provider is closed and dropped before sending, so each provider
                        // reports at most one height.
                        mKeyboardHeightProvider.setKeyboardHeightObserver(null);
                        mKeyboardHeightProvider.close();
                        mKeyboardHeightProvider = null;
                        mKeyboardHeight = height;

                        CGInputConfig inputConfig = new CGInputConfig();
                        inputConfig.what = CGInputConfig.ImeModeType.MSG_IME_CLIENT_INFO;
                        inputConfig.mKeyboardHeight = height;
                        serviceProvider.remoteBusSetInput(inputConfig);

                        HashMap<String, Object> extraInfo = new HashMap<>();
                        extraInfo.put("height", inputConfig.mKeyboardHeight);
                        CGGameEventUtil.reportMonitorChainGamingEvent("running",
                                "softInput",
                                "showKeyboard", null, null,
                                "展示输入法", extraInfo, mBizId);
                    }
                }
            });
        }
        // start is called on every call, including when the provider already existed.
        mKeyboardHeightProvider.start();
    }

    public void showInput(FrameLayout container) {
        LogUtil.e(TAG, "showInput");
        mContainer = new WeakReference<>(container);
        // Cancelling a pending hide check keeps it from tearing down the new session. The build
        // step then runs on the main thread.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeMessages(MSG_SHOW_INPUT);
        mHandler.obtainMessage(MSG_SHOW_INPUT).sendToTarget();
    }

    /**
     * Does nothing once the container is gone. When the keyboard is still visible it does nothing
     * and schedules no recheck; otherwise it notifies the listener and then runs hideInput.
     */
    Runnable mHideRunnable = new Runnable() {
        public void run() {
            if (mContainer == null) {
                return;
            }
            FrameLayout container = mContainer.get();
            if (container == null) {
                return;
            }
            boolean isShowing = testSoftShowing(container.getContext());
            if (!isShowing) {
                if (mCGImeListener != null) {
                    mCGImeListener.onKeyBoardHide();
                }
                hideInput();
            }
        }
    };
    /**
     * The source from the previous filter call; a source equal to it is accepted unchanged without
     * checking its spans.
     */
    private CharSequence mLastFilterSource;
    private InputFilter mInputFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null accepts the source as is, and returning "" rejects it.
            if (source == null) {
                return null;
            } else if (source.equals(mLastFilterSource)) {
                LogUtil.e(TAG, "source equals mLastFilterSource");
                return null;
            }
            mLastFilterSource = source;
            // 带下划线的组合文本不写入输入框
            SpannableString ss = new SpannableString(source);
            // Any UnderlineSpan rejects the whole source, so composing text never enters the box
            // and only committed text reaches the watcher.
            Object[] objs = ss.getSpans(0, ss.length(), Object.class);
            if (objs != null) {
                for (Object obj : objs) {
                    if (obj instanceof UnderlineSpan) {
                        return "";
                    }
                }
            }
            return null;
        }
    };

    public static CGImeManager getInstance() {
        return INSTANCE;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public boolean isShowingInput() {
        return mShowingInput;
    }

    public CGImeManager setBizId(String bizId) {
        mBizId = bizId;
        return this;
    }

    /**
     * The watcher, editor-action and key callbacks use it without a null check, so set it before
     * showInput.
     */
    public CGImeManager setCGImeListener(CGImeListener CGImeListener) {
        mCGImeListener = CGImeListener;
        return this;
    }

    /**
     * Read on the next showInputInner; it does not change an edit text that is already shown.
     */
    public CGImeManager setCGInputProperties(CGInputProperties CGInputProperties) {
        mCGInputProperties = CGInputProperties;
        return this;
    }

    private CGImeManager() {
    }
}
