/*
 * Shows a full-page error state built from the fragment's arguments: onParseArguments reads an
 * integer style index and optional text from the bundle into fields, and onViewInflated later
 * applies them to the layout's error view, so parsing has to happen before inflation.
 */
package com.beldanex.fans.biz.commonerror;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseFragment;

public class OldFansErrorFragment extends FansBaseFragment {

    private OldErrorType.Style errorTypeStyle;
    private String errorContent;
    private OldFansErrorView fansErrorView;

    @Override
    public void onParseArguments(Bundle bundle){
        super.onParseArguments(bundle);
        try {
            // The int is used as an ordinal of OldErrorType.Style; a missing key reads as 0
            // (SYSTEM_LIMITING), while an out-of-range value such as 9 throws and falls back to
            // SYSTEM_ERROR.
            errorTypeStyle = OldErrorType.Style.values()[bundle.getInt("fans_error_type_style")];
        } catch (Exception e) {
            errorTypeStyle = OldErrorType.Style.SYSTEM_ERROR;
        }

        errorContent = bundle.getString("fans_error_content");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fans_error_frragment_layout;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        fansErrorView = mContentView.findViewById(R.id.container_fev);
        fansErrorView.setStyle(errorTypeStyle);
        // The custom text only replaces the preset message from setStyle when it is non-empty.
        if (!TextUtils.isEmpty(errorContent)) {
            fansErrorView.setContent(errorContent);
        }
        fansErrorView.setVisibility(View.VISIBLE);
        // The refresh button is hidden for every style, after setStyle has set its text.
        fansErrorView.showRefreshBtn(false);
    }
}
