/*
 * Edits a gallery theme's short introduction (up to 20 characters) and longer detail (up to 150),
 * and returns both to the calling activity. Values from the arguments prefill the fields, and each
 * field's watcher keeps its length counter current. The introduction watcher enables save only
 * while that field is non-empty. Save finishes with RESULT_OK and both texts; cancel finishes with
 * RESULT_CANCELED and no data. Page, exposure, focus and click events are logged.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.biz.gallery.contract.GalleryThemeContract;
import com.beldanex.fans.biz.gallery.presenter.GalleryThemePresenter;
import com.beldanex.fans.biz.gallery.utils.FilterEmojiTextWatcher;
import com.beldanex.fans.foundation.logger.SpmManager;

public class GalleryThemeFragment extends BaseMvpFragment<GalleryThemeContract.View, GalleryThemeContract.Presenter> implements GalleryThemeContract.View {
    /**
     * Enforced by the LengthFilter on each field and shown as the limit in that field's counter.
     */
    private final static int THEME_CHARACTER_LIMITATION = 20;
    private final static int THEME_CHARACTER_DETAIL_LIMITATION = 150;
    private TextView cancelTv;
    private TextView saveTv;
    /**
     * Set only when the argument bundle holds the key; null leaves the matching field empty.
     */
    private String introduction;
    private String introductionDetail;
    private TextView introductionNumberTv;
    private EditText introductionEt;
    private TextView detailNumberTv;
    private EditText detailEt;

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        cancelTv = mContentView.findViewById(R.id.gallery_bar_left_tv);
        cancelTv.setOnClickListener(v -> {
            SpmManager.click(v, "a2811.b37363.c95718.d197834");
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
        });
        saveTv = mContentView.findViewById(R.id.gallery_bar_right_btn);
        saveTv.setOnClickListener(v -> {
            SpmManager.click(v, "a2811.b37363.c95718.d197836");
            save();
        });
        // Save starts disabled. Because this comes after setOnClickListener, the
        // setClickable(false) stays in effect until the introduction watcher enables it.
        setSaveEnable(false);
        introductionEt = mContentView.findViewById(R.id.gallery_theme_introduction_et);
        introductionNumberTv = mContentView.findViewById(R.id.gallery_theme_introduction_number_tv);
        detailEt = mContentView.findViewById(R.id.gallery_theme_detail_et);
        detailNumberTv = mContentView.findViewById(R.id.gallery_theme_detail_number_tv);

        introductionEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(THEME_CHARACTER_LIMITATION)});
        // Attached before the prefill below, so setText on a saved introduction also runs
        // afterTextChanged and enables save.
        introductionEt.addTextChangedListener(new FilterEmojiTextWatcher(this.getContext()) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                introductionNumberTv.setText(String.format(getResources().getString(R.string.gallery_theme_edit_text_limit), s.length(), THEME_CHARACTER_LIMITATION));
                // Only the introduction decides whether save is enabled; the detail may be empty.
                if (s.length() > 0) {
                    setSaveEnable(true);
                } else {
                    setSaveEnable(false);
                }
            }
        });

        detailEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(THEME_CHARACTER_DETAIL_LIMITATION)});
        detailEt.addTextChangedListener(new FilterEmojiTextWatcher(this.getContext()) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                detailNumberTv.setText(String.format(getResources().getString(R.string.gallery_theme_edit_text_limit), s.length(), THEME_CHARACTER_DETAIL_LIMITATION));

            }
        });

        // Skips the prefill when the incoming text equals the hint string, so the hint is not put
        // into the field as real content.
        if (!TextUtils.isEmpty(introduction) && !getResources().getString(R.string.gallery_theme_edit_text_hint).equals(introduction)) {
            String replaceIntroduction = introduction;
            if (replaceIntroduction.contains("\n")) {
                // Newlines are removed, so a value with one line break becomes a single line. The
                // length filter also applies to setText, so the result is still capped at 20
                // characters.
                replaceIntroduction = introduction.replaceAll("\n", "");
            }
            introductionEt.setText(replaceIntroduction);
        }
        if (!TextUtils.isEmpty(introductionDetail)) {
            detailEt.setText(introductionDetail);
        }
        // Refreshes both counters for the case where no prefill ran and no watcher fired, giving
        // length 0 against 20 and against 150.
        introductionNumberTv.setText(String.format(getResources().getString(R.string.gallery_theme_edit_text_limit), introductionEt.getText().length(), THEME_CHARACTER_LIMITATION));
        detailNumberTv.setText(String.format(getResources().getString(R.string.gallery_theme_edit_text_limit), detailEt.getText().length(), THEME_CHARACTER_DETAIL_LIMITATION));
        exposeEventTrack();
        editTextEventTrack();
    }

    /**
     * Returns the current texts of both fields; the detail may be an empty string.
     */
    private void save() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("gallery_key_introduction", introductionEt.getText().toString());
        bundle.putString("gallery_key_introduction_detail", detailEt.getText().toString());
        data.putExtras(bundle);
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }

    @Override
    public GalleryThemeContract.View getBaseView() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_theme_fragment;
    }

    @Override
    public GalleryThemeContract.Presenter onCreatePresenter() {
        return new GalleryThemePresenter();
    }

    @Override
    public void onParseArguments(Bundle bundle) {
        super.onParseArguments(bundle);
        if (bundle.containsKey("gallery_key_introduction")) {
            introduction = bundle.getString("gallery_key_introduction");
        }
        if (bundle.containsKey("gallery_key_introduction_detail")) {
            introductionDetail = bundle.getString("gallery_key_introduction_detail");
        }
    }

    /**
     * Toggles clickability and swaps the background drawable together, so the button's look
     * matches whether a tap does anything.
     */
    private void setSaveEnable(boolean enable) {
        saveTv.setClickable(enable);
        if (enable) {
            saveTv.setBackgroundResource(R.drawable.shape_gallery_trigger_enable);
        } else {
            saveTv.setBackgroundResource(R.drawable.shape_gallery_trigger_disable);
        }
    }


    private void exposeEventTrack() {
        SpmManager.onPageCreate(this, "a2811.b37363");
        SpmManager.expose(this, "a2811.b37363.c95718");
        SpmManager.expose(introductionEt, "a2811.b37363.c95718.d197833");
        SpmManager.expose(cancelTv, "a2811.b37363.c95718.d197834");
        SpmManager.expose(saveTv, "a2811.b37363.c95718.d197836");
    }

    /**
     * Logs a click on the introduction field each time it gains focus, not on every tap.
     */
    private void editTextEventTrack() {
        introductionEt.setOnFocusChangeListener((view, isFocus) -> {
            if (isFocus) {
                SpmManager.click(view, "a2811.b37363.c95718.d197833");
            }
        });
    }

}
