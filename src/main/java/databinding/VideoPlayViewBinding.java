/*
 * Holds the views of the video_play_view layout: a FrameLayout root, the player container, a cover
 * image, two progress bars and an error view. A caller inflates the layout or hands an existing
 * root to bind, and both paths construct the binding only through bind. bind resolves all five
 * children first, so a returned binding always has every field set. getRoot gives the root to add
 * or pass on.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.commonerror.FansErrorView;

public final class VideoPlayViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout playerContainer;
    @NonNull
    public final ImageView cover;
    @NonNull
    public final ProgressBar loadingView;
    @NonNull
    public final FansErrorView errorView;
    @NonNull
    public final ProgressBar progressBar;

    private VideoPlayViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout playerContainer,
            @NonNull ImageView cover, @NonNull ProgressBar loadingView, @NonNull FansErrorView errorView,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.playerContainer = playerContainer;
        this.cover = cover;
        this.loadingView = loadingView;
        this.errorView = errorView;
        this.progressBar = progressBar;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoPlayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches to the parent, which serves only to size the root's layout
        // parameters. When attaching is asked for, the root is added just below, and a null parent
        // throws there.
        View root = inflater.inflate(R.layout.video_play_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoPlayViewBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its ID before the lookup, so the first absent child leaves id pointing
        // at it when the break skips the constructor. The order is player_container, cover,
        // loading_view, error_view, progress_bar.
        missingId: {
            id = R.id.player_container;
            FrameLayout playerContainer = rootView.findViewById(id);
            if (playerContainer == null) {
                break missingId;
            }
            id = R.id.cover;
            ImageView cover = rootView.findViewById(id);
            if (cover == null) {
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
            // Any root type other than FrameLayout makes this cast throw ClassCastException.
            return new VideoPlayViewBinding((FrameLayout) rootView, playerContainer, cover, loadingView,
                    errorView, progressBar);
        }
        // This runs only after a break and converts the recorded numeric ID into its resource name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
