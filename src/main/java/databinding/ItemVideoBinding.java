/*
 * Gives typed access to the root of the item_video layout and three of its children. Both inflate
 * methods pass through bind, which looks up each child by ID and builds the private constructor's
 * arguments. A missing child stops construction with an exception, so every field of an instance
 * is non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class ItemVideoBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout videoContainer;
    @NonNull
    public final ImageView cover;
    @NonNull
    public final ProgressBar loading;

    private ItemVideoBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout videoContainer, @NonNull ImageView cover, @NonNull ProgressBar loading) {
        this.rootView = rootView;
        this.videoContainer = videoContainer;
        this.cover = cover;
        this.loading = loading;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent only for layout parameters and is never asked to attach.
        // Attaching happens below when requested, and a null parent with attachToParent true
        // throws there.
        View root = inflater.inflate(R.layout.item_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVideoBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this labeled block early keeps id set to the first child that was not found.
        // With cover and loading both missing, the message names cover, because it is checked
        // first.
        missingId: {
            id = R.id.video_container;
            FrameLayout videoContainer = rootView.findViewById(id);
            if (videoContainer == null) {
                break missingId;
            }
            id = R.id.cover;
            ImageView cover = rootView.findViewById(id);
            if (cover == null) {
                break missingId;
            }
            id = R.id.loading;
            ProgressBar loading = rootView.findViewById(id);
            if (loading == null) {
                break missingId;
            }
            // A root that is not a ConstraintLayout fails this cast with a ClassCastException
            // rather than the missing-ID error.
            return new ItemVideoBinding((ConstraintLayout) rootView, videoContainer, cover, loading);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
