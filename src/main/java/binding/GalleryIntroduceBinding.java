/*
 * Binds the gallery_introduce_fragment layout: it inflates the layout or takes an existing
 * LinearLayout root, finds its close button, title, submit button, content input and limit text,
 * and keeps them as fields for the caller.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class GalleryIntroduceBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView submitButton;
    @NonNull
    public final EditText contentInput;
    @NonNull
    public final TextView limitText;

    private GalleryIntroduceBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
            @NonNull TextView titleView, @NonNull TextView submitButton, @NonNull EditText contentInput,
            @NonNull TextView limitText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleView = titleView;
        this.submitButton = submitButton;
        this.contentInput = contentInput;
        this.limitText = limitText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GalleryIntroduceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GalleryIntroduceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false and added by hand afterwards, so its
        // layout params come from parent; with attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.gallery_introduce_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleryIntroduceBinding bind(@NonNull View rootView) {
        int id;
        // The views are looked up in a fixed order, and id is set before each lookup, so the
        // exception names the first missing view even when several are absent.
        missingId: {
            id = R.id.closeButton;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.titleView;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.submitButton;
            TextView submitButton = rootView.findViewById(id);
            if (submitButton == null) {
                break missingId;
            }
            id = R.id.contentInput;
            // The lookup result is cast to EditText, so a view of another type under this id
            // throws ClassCastException instead of reaching the missing-id path.
            EditText contentInput = rootView.findViewById(id);
            if (contentInput == null) {
                break missingId;
            }
            id = R.id.limitText;
            TextView limitText = rootView.findViewById(id);
            if (limitText == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new GalleryIntroduceBinding((LinearLayout) rootView, closeButton, titleView, submitButton,
                    contentInput, limitText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
