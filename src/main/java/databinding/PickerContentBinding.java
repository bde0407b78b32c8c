/*
 * Wraps the picker_content layout: its root plus the empty view, the empty text and the list
 * container, all as non-null typed fields. Callers inflate through one of the two inflate methods
 * or pass an existing root to bind. bind resolves every child before the private constructor runs,
 * so a partly bound instance cannot exist.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class PickerContentBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final FrameLayout listContainer;

    private PickerContentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout emptyView, @NonNull TextView emptyText, @NonNull FrameLayout listContainer) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.emptyText = emptyText;
        this.listContainer = listContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, and the parent only shapes the root's layout
        // parameters. When attachToParent is true, the root is added by hand and the parent must
        // not be null.
        View root = inflater.inflate(R.layout.picker_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerContentBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so a break from this block reports the first missing
        // child in the order empty_view, empty_text, list_container.
        missingId: {
            id = R.id.empty_view;
            LinearLayout emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }
            id = R.id.empty_text;
            TextView emptyText = rootView.findViewById(id);
            if (emptyText == null) {
                break missingId;
            }
            id = R.id.list_container;
            FrameLayout listContainer = rootView.findViewById(id);
            if (listContainer == null) {
                break missingId;
            }
            // The root must be a LinearLayout. Any other type throws ClassCastException here even
            // when all three children exist.
            return new PickerContentBinding((LinearLayout) rootView, emptyView, emptyText, listContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
