/*
 * Binds the fragment_fans_engine layout: it inflates the layout or takes an existing root, looks
 * up the two FrameLayouts topContainer and unityContainer, and keeps them as fields so callers
 * reach the views without lookups of their own.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;

public final class FragmentFansEngineBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout topContainer;
    @NonNull
    public final FrameLayout unityContainer;

    private FragmentFansEngineBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout topContainer,
            @NonNull FrameLayout unityContainer) {
        this.rootView = rootView;
        this.topContainer = topContainer;
        this.unityContainer = unityContainer;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFansEngineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFansEngineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false and added by hand afterwards, so its
        // layout params still come from parent; when attachToParent is true, parent must not be
        // null.
        View root = inflater.inflate(R.layout.fragment_fans_engine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFansEngineBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before it runs, so a break leaves id on the first view not found,
        // and the message then names that resource, for example topContainer when it is absent.
        missingId: {
            id = R.id.topContainer;
            FrameLayout topContainer = rootView.findViewById(id);
            if (topContainer == null) {
                break missingId;
            }
            id = R.id.unityContainer;
            FrameLayout unityContainer = rootView.findViewById(id);
            if (unityContainer == null) {
                break missingId;
            }
            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new FragmentFansEngineBinding((ConstraintLayout) rootView, topContainer, unityContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
