/*
 * Wraps the feed_guide layout, exposing its single guide_view child next to the FrameLayout root.
 * inflate builds the view, adds it to a parent only on request, and passes it to bind. bind throws
 * a NullPointerException naming guide_view if that child is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class FeedGuideBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final View guideView;

    /**
     * Only bind calls this, after guide_view has been found.
     */
    private FeedGuideBinding(@NonNull FrameLayout rootView, @NonNull View guideView) {
        this.rootView = rootView;
        this.guideView = guideView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedGuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params but never attaches here; the attach is done by hand below.
        // That needs a non-null parent.
        View root = inflater.inflate(R.layout.feed_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedGuideBinding bind(@NonNull View rootView) {
        int id;
        // The block has one lookup, so on exit id is always guide_view.
        missingId: {
            id = R.id.guide_view;
            View guideView = rootView.findViewById(id);
            if (guideView == null) {
                break missingId;
            }
            // A root that is not a FrameLayout throws ClassCastException here, even though
            // guide_view was found.
            return new FeedGuideBinding((FrameLayout) rootView, guideView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
