/*
 * An EditText that offers every key press to a listener first and falls back to normal EditText
 * handling when the listener declines it. Its input connection is wrapped so that an IME request
 * to delete exactly one character before the cursor becomes a DEL key down/up pair. Each
 * finishComposingText call queues a message 500 ms ahead on a main-looper handler, replacing any
 * queued one, and that handler tells the listener the keyboard was hidden. The isFinish flag
 * stops the handler from repeating that report while it stays true.
 */
package com.alibaba.cloudgame.service.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 转发按键事件并检测键盘隐藏的输入框。
 */
public class CGEditText extends EditText {

    /**
     * The message code the hide-report handler reacts to; other codes are ignored.
     */
    private static final int POST_HIDE_KEYBORED = 1;
    /**
     * Bound to the main looper, so onKeyBoardHide always reaches the listener on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == POST_HIDE_KEYBORED) {
                // Skipped when no listener is set or when isFinish is already true, so a burst of
                // finishComposingText calls produces at most one report.
                if (mCGEditTextListener != null && !isFinish) {
                    isFinish = true;
                    mCGEditTextListener.onKeyBoardHide();
                }
            }
        }
    };
    /**
     * Receives key events before the EditText and also receives the hide report; when it is null,
     * keys go straight to EditText.
     */
    private CGEditTextListener mCGEditTextListener;

    public CGEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true return from the listener consumes the event; false lets EditText process it as
        // usual.
        if (mCGEditTextListener != null && mCGEditTextListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mCGEditTextListener != null && mCGEditTextListener.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public CGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every connection the IME gets is wrapped, so the delete conversion and hide detection
        // below apply to all IME traffic for this view.
        return new MyInputConnectionProxy(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * Returns this for chaining; passing null turns off key forwarding and the hide report.
     */
    public CGEditText setCGEditTextListener(CGEditTextListener listener) {
        mCGEditTextListener = listener;
        return this;
    }

    /**
     * Set to true once the hide report has been delivered; it is package-private, so other classes
     * in the package can read or reset it.
     */
    boolean isFinish;

    public class MyInputConnectionProxy extends InputConnectionWrapper {

        public MyInputConnectionProxy(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        private boolean checkSurroundingText(int beforeLength, int afterLength) {
            // Only the exact pair (1, 0) is converted. For example, (1, 0) sends DEL down then DEL
            // up and returns true only if both sends succeed, while (2, 0) or (1, 1) returns false
            // and the normal deletion runs.
            if (beforeLength == 1 && afterLength == 0) {
                // 单个字符的删除转为删除按键事件
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return false;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // When the key pair was sent, the text is left for the key handling to change instead
            // of being deleted here.
            if (checkSurroundingText(beforeLength, afterLength)) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            if (checkSurroundingText(beforeLength, afterLength)) {
                return true;
            }
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }

        @Override
        public boolean finishComposingText() {
            // 用finishComposingText来检测隐藏键盘
            // 每次发生输入事件，检查是否已经为隐藏状态。
            boolean success = super.finishComposingText();
            // Dropping any queued hide message first keeps at most one in the queue.
            mHandler.removeMessages(POST_HIDE_KEYBORED);
            // The report goes out only after 500 ms with no further finishComposingText.
            mHandler.sendEmptyMessageDelayed(POST_HIDE_KEYBORED, 500);
            return success;
        }
    }

    public interface CGEditTextListener {

        void onKeyBoardHide();

        /**
         * Return true to consume the event so EditText never sees it.
         */
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }
}
