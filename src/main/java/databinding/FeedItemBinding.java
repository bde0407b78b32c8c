/*
 * Binds the feed_item layout, whose root is a ConstraintLayoutInViewPager, to its
 * feed_h5_container FrameLayout. inflate creates the view tree, adds it to the parent only when
 * asked, and calls bind. bind looks up the container and either returns a holder or throws naming
 * the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.beldanex.fans.biz.feed.ConstraintLayoutInViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class FeedItemBinding {
    /**
     * Typed as the custom root class so callers can reach its own members through getRoot without
     * casting.
     */
    @NonNull
    private final ConstraintLayoutInViewPager rootView;
    @NonNull
    public final FrameLayout feedH5Container;

    private FeedItemBinding(@NonNull ConstraintLayoutInViewPager rootView, @NonNull FrameLayout feedH5Container) {
        this.rootView = rootView;
        this.feedH5Container = feedH5Container;
    }

    @NonNull
    public ConstraintLayoutInViewPager getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces an unattached view with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so bind receives the item root itself; attachToParent with a
        // null parent throws at addView.
        View root = inflater.inflate(R.layout.feed_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedItemBinding bind(@NonNull View rootView) {
        int id;
        // With one required view, reaching the code after this block always means
        // feed_h5_container was not found.
        missingId: {
            id = R.id.feed_h5_container;
            FrameLayout feedH5Container = rootView.findViewById(id);
            if (feedH5Container == null) {
                break missingId;
            }
            // The cast requires the root to be a ConstraintLayoutInViewPager; any other root
            // throws ClassCastException.
            return new FeedItemBinding((ConstraintLayoutInViewPager) rootView, feedH5Container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
