/*
 * Hosts a FansErrorView as a whole fragment page, with its button hidden. onParseArguments reads a
 * Style ordinal and optional headline text from the arguments under the IFansError keys, and
 * onViewInflated applies them to the view found in the layout.
 */
package com.beldanex.fans.biz.commonerror;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseFragment;

public class FansErrorFragment extends FansBaseFragment{

    private FansErrorView fansErrorView;
    private ErrorType.Style errorTypeStyle;
    private String errorContent;

    @Override
    public void onParseArguments(Bundle arguments) {
        super.onParseArguments(arguments);
        try {
            // The int is an index into Style.values(): an out-of-range index throws and falls back
            // to SYSTEM_ERROR, and a missing key reads as 0, which is SYSTEM_LIMITING.
            errorTypeStyle = ErrorType.Style.values()[arguments.getInt(IFansError.ERROR_TYPE_STYLE_KEY)];
        } catch (Exception e) {
            errorTypeStyle = ErrorType.Style.SYSTEM_ERROR;
        }
        errorContent = arguments.getString(IFansError.ERROR_CONTENT_KEY);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        fansErrorView = mContentView.findViewById(R.id.container_fev);
        fansErrorView.setStyle(errorTypeStyle);
        // Custom text replaces only the headline that setStyle just set, so it must come after
        // setStyle.
        if(!TextUtils.isEmpty(errorContent)){
            fansErrorView.setContent(errorContent);
        }
        fansErrorView.setVisibility(View.VISIBLE);
        fansErrorView.showButton(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fans_error_frragment_layout;
    }

}
