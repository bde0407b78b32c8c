/*
 * Binds the fragment_video_scroll layout: a swipe-refresh layout, a ViewPager2 of videos, an
 * update-loading overlay, a footer loading view, an error view and a back button. inflate creates
 * the ConstraintLayout root and forwards it to bind. bind resolves the six ids in order and stops
 * at the first missing one, so a built instance has all six views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.feed.FansSwipeRefreshLayout;
import com.beldanex.kui.FooterLoadingView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class FragmentVideoScrollBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Looked up by id from the root like the other fields; bind does not require viewPager to be
     * nested inside it.
     */
    @NonNull
    public final FansSwipeRefreshLayout refreshLayout;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final ConstraintLayout updateLoadingContent;
    @NonNull
    public final FooterLoadingView footer;
    @NonNull
    public final FansErrorView errorView;
    @NonNull
    public final ImageView back;

    /**
     * Only bind constructs this, after all six references have been null-checked.
     */
    private FragmentVideoScrollBinding(@NonNull ConstraintLayout rootView, @NonNull FansSwipeRefreshLayout refreshLayout, @NonNull ViewPager2 viewPager, @NonNull ConstraintLayout updateLoadingContent, @NonNull FooterLoadingView footer, @NonNull FansErrorView errorView, @NonNull ImageView back) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.viewPager = viewPager;
        this.updateLoadingContent = updateLoadingContent;
        this.footer = footer;
        this.errorView = errorView;
        this.back = back;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVideoScrollBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is left detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVideoScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so root is the layout's ConstraintLayout for bind's cast. A null
        // parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_video_scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVideoScrollBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it on the missing view. If
        // refresh_layout and view_pager resolve but update_loading_content does not, the message
        // names update_loading_content and footer, error_view and back are not looked up.
        missingId: {
            id = R.id.refresh_layout;
            FansSwipeRefreshLayout refreshLayout = rootView.findViewById(id);
            if (refreshLayout == null) {
                break missingId;
            }
            id = R.id.view_pager;
            // ViewPager2 is declared final, so the element with this id must be a ViewPager2
            // itself or the assignment throws ClassCastException.
            ViewPager2 viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }
            id = R.id.update_loading_content;
            ConstraintLayout updateLoadingContent = rootView.findViewById(id);
            if (updateLoadingContent == null) {
                break missingId;
            }
            id = R.id.footer;
            FooterLoadingView footer = rootView.findViewById(id);
            if (footer == null) {
                break missingId;
            }
            id = R.id.error_view;
            FansErrorView errorView = rootView.findViewById(id);
            if (errorView == null) {
                break missingId;
            }
            id = R.id.back;
            ImageView back = rootView.findViewById(id);
            if (back == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout; any other type throws ClassCastException.
            return new FragmentVideoScrollBinding((ConstraintLayout) rootView, refreshLayout, viewPager, updateLoadingContent, footer, errorView, back);
        }
        // Reached only through a break, never after a successful return.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
