/*
 * Binds the cell_view layout and exposes each of its views as a typed field: a ConstraintLayout
 * root with a CollectibleView, heat and like rows of icon and text, and an arrow icon. inflate
 * produces the view and defers to bind. bind looks up all eight required views and either builds
 * the binding or throws, naming the first absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldanex.fans.biz.tab3.arrange.CollectibleView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class CellViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final CollectibleView collectibleView;
    @NonNull
    public final LinearLayout heatLayout;
    @NonNull
    public final ImageView heatIcon;
    @NonNull
    public final TextView heatText;
    @NonNull
    public final ImageView arrowIcon;
    @NonNull
    public final LinearLayout likeLayout;
    @NonNull
    public final ImageView likeIcon;
    @NonNull
    public final TextView likeText;

    private CellViewBinding(@NonNull ConstraintLayout rootView, @NonNull CollectibleView collectibleView, @NonNull LinearLayout heatLayout, @NonNull ImageView heatIcon, @NonNull TextView heatText, @NonNull ImageView arrowIcon, @NonNull LinearLayout likeLayout, @NonNull ImageView likeIcon, @NonNull TextView likeText) {
        this.rootView = rootView;
        this.collectibleView = collectibleView;
        this.heatLayout = heatLayout;
        this.heatIcon = heatIcon;
        this.heatText = heatText;
        this.arrowIcon = arrowIcon;
        this.likeLayout = likeLayout;
        this.likeIcon = likeIcon;
        this.likeText = likeText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CellViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CellViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so bind gets the layout's own root; a requested attach
        // happens after inflation.
        View root = inflater.inflate(R.layout.cell_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CellViewBinding bind(@NonNull View rootView) {
        // Holds the id of the view being looked up, so when a lookup fails the message still names
        // the view that was missing.
        int id;
        // Breaking out of this labeled block is the only way to reach the throw below; a full set
        // of views returns from inside it.
        missingId: {
            id = R.id.collectible_view;
            CollectibleView collectibleView = rootView.findViewById(id);
            if (collectibleView == null) {
                break missingId;
            }
            id = R.id.heat_layout;
            LinearLayout heatLayout = rootView.findViewById(id);
            if (heatLayout == null) {
                break missingId;
            }
            // Each id is stored before its lookup. If heat_icon is absent, id is heat_icon at the
            // break, and heat_text and the views after it are never searched.
            id = R.id.heat_icon;
            ImageView heatIcon = rootView.findViewById(id);
            if (heatIcon == null) {
                break missingId;
            }
            id = R.id.heat_text;
            TextView heatText = rootView.findViewById(id);
            if (heatText == null) {
                break missingId;
            }
            id = R.id.arrow_icon;
            ImageView arrowIcon = rootView.findViewById(id);
            if (arrowIcon == null) {
                break missingId;
            }
            id = R.id.like_layout;
            LinearLayout likeLayout = rootView.findViewById(id);
            if (likeLayout == null) {
                break missingId;
            }
            id = R.id.like_icon;
            ImageView likeIcon = rootView.findViewById(id);
            if (likeIcon == null) {
                break missingId;
            }
            // like_text is the last required view, so once it is found all eight are present.
            id = R.id.like_text;
            TextView likeText = rootView.findViewById(id);
            if (likeText == null) {
                break missingId;
            }
            // The root is cast to ConstraintLayout, so the layout's outermost view must be one.
            return new CellViewBinding((ConstraintLayout) rootView, collectibleView, heatLayout, heatIcon, heatText, arrowIcon, likeLayout, likeIcon, likeText);
        }
        // getResourceName turns the id into its package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
