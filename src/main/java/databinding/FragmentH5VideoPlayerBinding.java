/*
 * Binds the fragment_h5_video_player layout to its VideoPlayView and a FrameLayout meant to hold
 * web content, both under a FrameLayout root. inflate creates the tree, adds it to a parent only
 * when requested, and calls bind. bind requires both views, video first, and throws naming
 * whichever is missing first.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.mediadetail.VideoPlayView;

public final class FragmentH5VideoPlayerBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final VideoPlayView videoContainer;
    @NonNull
    public final FrameLayout webContainer;

    /**
     * Private and called only from bind after both lookups succeed.
     */
    private FragmentH5VideoPlayerBinding(@NonNull FrameLayout rootView, @NonNull VideoPlayView videoContainer,
            @NonNull FrameLayout webContainer) {
        this.rootView = rootView;
        this.videoContainer = videoContainer;
        this.webContainer = webContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentH5VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is neither attached nor given parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentH5VideoPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Uses attachToRoot false so the root returned is the layout's FrameLayout. When
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.fragment_h5_video_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentH5VideoPlayerBinding bind(@NonNull View rootView) {
        int id;
        // id holds video_container until that view is found, then web_container. A break therefore
        // reports exactly the view that failed.
        missingId: {
            id = R.id.video_container;
            VideoPlayView videoContainer = rootView.findViewById(id);
            if (videoContainer == null) {
                break missingId;
            }
            id = R.id.web_container;
            FrameLayout webContainer = rootView.findViewById(id);
            if (webContainer == null) {
                break missingId;
            }
            // A root that is not a FrameLayout throws ClassCastException here.
            return new FragmentH5VideoPlayerBinding((FrameLayout) rootView, videoContainer, webContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
