/*
 * Binds the auth_permission_item layout, a LinearLayout root holding one required text view, and
 * gives typed access to both. inflate builds the view and then defers to bind, which checks that
 * the text view is there.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class AuthPermissionItemBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView permissionText;

    private AuthPermissionItemBinding(@NonNull LinearLayout rootView, @NonNull TextView permissionText) {
        this.rootView = rootView;
        this.permissionText = permissionText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AuthPermissionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthPermissionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the result is the layout's own root, which bind
        // needs; attaching is done by hand afterwards.
        View root = inflater.inflate(R.layout.auth_permission_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthPermissionItemBinding bind(@NonNull View rootView) {
        int id = R.id.permission_text;
        TextView permissionText = rootView.findViewById(id);
        // A missing text view fails at once, with the view's resource name in the message.
        if (permissionText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a LinearLayout or this cast fails.
        return new AuthPermissionItemBinding((LinearLayout) rootView, permissionText);
    }
}
