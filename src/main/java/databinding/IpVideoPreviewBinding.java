/*
 * Holds typed references to the nine views of the ip_video_preview layout, the root plus eight
 * children, so callers reach them without their own lookups. Both inflate methods end in bind, and
 * so does a caller that already has an inflated root. bind finds every required child by ID before
 * it calls the private constructor, so an instance never holds a null view. The root stays private
 * behind getRoot, and the children are public final fields that are set once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.commonerror.FansErrorView;

public final class IpVideoPreviewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final FrameLayout playerView;
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final FansErrorView errorView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final TextView actionButton;

    private IpVideoPreviewBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView backButton,
            @NonNull FrameLayout playerView,
            @NonNull ImageView coverImage,
            @NonNull ProgressBar loadingView,
            @NonNull FansErrorView errorView,
            @NonNull ProgressBar progressBar,
            @NonNull TextView tipText,
            @NonNull TextView actionButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.playerView = playerView;
        this.coverImage = coverImage;
        this.loadingView = loadingView;
        this.errorView = errorView;
        this.progressBar = progressBar;
        this.tipText = tipText;
        this.actionButton = actionButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IpVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IpVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, even when the caller asks to
        // attach. The parent still supplies layout parameters for the root, but adding the root to
        // it is left to the next step.
        View root = inflater.inflate(R.layout.ip_video_preview, parent, false);
        if (attachToParent) {
            // Attaching is done by hand here, so passing attachToParent true with a null parent
            // fails on this call with a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IpVideoPreviewBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching. Breaking out of this labeled block on
        // the first missing child therefore leaves id naming exactly that child. Lookups run in
        // field order: with player_view and tip_text both absent, the error names player_view.
        missingId: {
            id = R.id.back_button;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.player_view;
            FrameLayout playerView = rootView.findViewById(id);
            if (playerView == null) {
                break missingId;
            }
            id = R.id.cover_image;
            ImageView coverImage = rootView.findViewById(id);
            if (coverImage == null) {
                break missingId;
            }
            id = R.id.loading_view;
            ProgressBar loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }
            id = R.id.error_view;
            FansErrorView errorView = rootView.findViewById(id);
            if (errorView == null) {
                break missingId;
            }
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.tip_text;
            TextView tipText = rootView.findViewById(id);
            if (tipText == null) {
                break missingId;
            }
            id = R.id.action_button;
            TextView actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }
            // The root is cast to FrameLayout, so a root of another type fails here with a
            // ClassCastException instead of the missing-ID error.
            return new IpVideoPreviewBinding((FrameLayout) rootView, backButton, playerView, coverImage, loadingView, errorView, progressBar, tipText, actionButton);
        }
        // This is reached only through a break. getResourceName turns the numeric ID into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
