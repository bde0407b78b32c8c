/*
 * Holds typed references to the icon background and the icon inside the collectible_view layout,
 * so callers look them up only once. Both inflate overloads end in bind, which finds each required
 * id in turn and either builds the holder or throws a NullPointerException naming the first id it
 * could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class CollectibleViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final View collectibleIconBackground;
    @NonNull
    public final ImageView collectibleIcon;

    /**
     * Private and called only from bind after every lookup has succeeded, so no field of a built
     * instance is null.
     */
    private CollectibleViewBinding(@NonNull ConstraintLayout rootView, @NonNull View collectibleIconBackground, @NonNull ImageView collectibleIcon) {
        this.rootView = rootView;
        this.collectibleIconBackground = collectibleIconBackground;
        this.collectibleIcon = collectibleIcon;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectibleViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CollectibleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes attachToRoot false even when attaching, so the returned view is the layout root
        // rather than the parent. When attachToParent is true, parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.collectible_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CollectibleViewBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so breaking out leaves it on the failing id. If the
        // background is found but collectible_icon is not, the message names collectible_icon.
        missingId: {
            id = R.id.collectible_icon_background;
            View collectibleIconBackground = rootView.findViewById(id);
            if (collectibleIconBackground == null) {
                break missingId;
            }
            id = R.id.collectible_icon;
            ImageView collectibleIcon = rootView.findViewById(id);
            if (collectibleIcon == null) {
                break missingId;
            }
            // Throws ClassCastException if the root is not a ConstraintLayout.
            return new CollectibleViewBinding((ConstraintLayout) rootView, collectibleIconBackground, collectibleIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
