/*
 * Binds the fragment_collection_sort layout to typed fields for its title bar, close and save
 * buttons, grid container, auto-share tips and switch. contentLayout is the root itself, not a
 * separate child. inflate builds the view and forwards it to bind, which checks six ids in order
 * and throws naming the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;

public final class FragmentCollectionSortBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, since bind fills both from the one cast of the root.
     */
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final FrameLayout titleBar;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView saveButton;
    @NonNull
    public final FrameLayout gridContainer;
    @NonNull
    public final FrameLayout autoShareTips;
    @NonNull
    public final Switch autoShareSwitch;

    /**
     * Reached only from bind once all six looked-up views are non-null.
     */
    private FragmentCollectionSortBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout titleBar, @NonNull ImageView closeButton, @NonNull TextView saveButton, @NonNull FrameLayout gridContainer, @NonNull FrameLayout autoShareTips, @NonNull Switch autoShareSwitch) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleBar = titleBar;
        this.closeButton = closeButton;
        this.saveButton = saveButton;
        this.gridContainer = gridContainer;
        this.autoShareTips = autoShareTips;
        this.autoShareSwitch = autoShareSwitch;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCollectionSortBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, giving an unattached root with no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCollectionSortBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so bind receives the ConstraintLayout root; attaching below
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_collection_sort, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCollectionSortBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast comes before any lookup, so a root of another type throws
            // ClassCastException before a missing child could be reported.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            // From here id follows each lookup, so an exit names the failed view. If title_bar,
            // close_button and save_button resolve but grid_container does not, the message names
            // grid_container.
            id = R.id.title_bar;
            FrameLayout titleBar = rootView.findViewById(id);
            if (titleBar == null) {
                break missingId;
            }
            id = R.id.close_button;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.save_button;
            TextView saveButton = rootView.findViewById(id);
            if (saveButton == null) {
                break missingId;
            }
            id = R.id.grid_container;
            FrameLayout gridContainer = rootView.findViewById(id);
            if (gridContainer == null) {
                break missingId;
            }
            id = R.id.auto_share_tips;
            FrameLayout autoShareTips = rootView.findViewById(id);
            if (autoShareTips == null) {
                break missingId;
            }
            id = R.id.auto_share_switch;
            // autoShareSwitch is the platform Switch; a layout element of an incompatible type
            // fails the assignment with ClassCastException.
            Switch autoShareSwitch = rootView.findViewById(id);
            if (autoShareSwitch == null) {
                break missingId;
            }
            // rootView and contentLayout are passed as the same instance.
            return new FragmentCollectionSortBinding((ConstraintLayout) rootView, contentLayout, titleBar, closeButton, saveButton, gridContainer, autoShareTips, autoShareSwitch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
