/*
 * Strips newly typed characters that match the emoji pattern as the text changes. onTextChanged
 * works out how many characters were added, takes that span of the new text, tests it with isEmoji
 * and deletes it in place. The before and after callbacks do nothing.
 */
package com.beldanex.fans.biz.gallery.utils;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterEmojiTextWatcher implements TextWatcher {
    private Context mContext;

    public FilterEmojiTextWatcher(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replacing 1 character with 3 gives 2; deletions and equal-length replacements give zero
        // or less and are skipped.
        int inputCount = count - before;
        // 新输入的内容含有emoji时直接删除
        if (inputCount >= 1) {
            String inputString = s.subSequence(before + start, start + count).toString();
            if (isEmoji(inputString)) {
                ((SpannableStringBuilder) s).delete(before + start, start + count);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private boolean isEmoji(String message) {
        // The pattern is compiled on every call.
        String reg = "[\ud83C\udC00-\ud83C\udfff]|[\ud83D\udC00-\ud83d\udfff]|[\ud83e\udC00-\ud83e\udfff]|[\u2100-\u2bff]|[\u3030\u303d\u3297\u3299]|[0-\u007f][\u20d0-\u20ff]|[\u00a9\u00ae]";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(message);
        // find() succeeds if any part of the string matches, not only the whole string.
        return matcher.find();
    }
}
