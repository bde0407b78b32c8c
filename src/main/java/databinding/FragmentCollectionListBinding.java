/*
 * Holds typed references to the fragment_collection_list layout: a top bar with back button and
 * count text, a content container, and a bottom bar with clear and next buttons. inflate creates
 * the ConstraintLayout root and passes it to bind. bind checks the seven ids in layout order and
 * either builds the holder or throws naming the first id that did not resolve.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class FragmentCollectionListBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout topBar;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView countText;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final LinearLayout bottomBar;
    @NonNull
    public final TextView clearButton;
    @NonNull
    public final TextView nextButton;

    /**
     * Called only by bind after all seven lookups succeed, so each public field is non-null.
     */
    private FragmentCollectionListBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout topBar, @NonNull ImageView backButton, @NonNull TextView countText, @NonNull FrameLayout contentContainer, @NonNull LinearLayout bottomBar, @NonNull TextView clearButton, @NonNull TextView nextButton) {
        this.rootView = rootView;
        this.topBar = topBar;
        this.backButton = backButton;
        this.countText = countText;
        this.contentContainer = contentContainer;
        this.bottomBar = bottomBar;
        this.clearButton = clearButton;
        this.nextButton = nextButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCollectionListBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the layout with no parent, so it is neither attached nor given parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCollectionListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Leaves attaching to the addView below, so bind gets the layout root. A null parent with
        // attachToParent true throws there.
        View root = inflater.inflate(R.layout.fragment_collection_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCollectionListBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so after a break it names the failed view. If
        // top_bar, back_button and count_text resolve but content_container does not, the message
        // names content_container and the later three are never looked up.
        missingId: {
            id = R.id.top_bar;
            FrameLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }
            // findViewById searches the whole subtree, so back_button is found whether or not it
            // sits inside top_bar.
            id = R.id.back_button;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.count_text;
            TextView countText = rootView.findViewById(id);
            if (countText == null) {
                break missingId;
            }
            id = R.id.content_container;
            FrameLayout contentContainer = rootView.findViewById(id);
            if (contentContainer == null) {
                break missingId;
            }
            id = R.id.bottom_bar;
            LinearLayout bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                break missingId;
            }
            id = R.id.clear_button;
            TextView clearButton = rootView.findViewById(id);
            if (clearButton == null) {
                break missingId;
            }
            id = R.id.next_button;
            TextView nextButton = rootView.findViewById(id);
            if (nextButton == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new FragmentCollectionListBinding((ConstraintLayout) rootView, topBar, backButton, countText, contentContainer, bottomBar, clearButton, nextButton);
        }
        // Runs only after a break, with id still set to the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
