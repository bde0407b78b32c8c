/*
 * Typed holder for the view_boyu_game_queue_waiting layout: a LinearLayout root, two text views
 * and a text view used as a cancel button. inflate creates the views and passes the root to bind.
 * bind resolves the three children in turn, throwing at the first that is absent, and only then
 * calls the private constructor, so fields are never null.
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

public final class QueueWaitingBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView countBeforeText;
    @NonNull
    public final TextView tipsText;
    @NonNull
    public final TextView cancelButton;

    private QueueWaitingBinding(@NonNull LinearLayout rootView, @NonNull TextView countBeforeText, @NonNull TextView tipsText, @NonNull TextView cancelButton) {
        this.rootView = rootView;
        this.countBeforeText = countBeforeText;
        this.tipsText = tipsText;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QueueWaitingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QueueWaitingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is handed to the inflater only so the root gets matching layout parameters.
        // Adding the root to the parent is a separate step that needs a non-null parent.
        View root = inflater.inflate(R.layout.view_boyu_game_queue_waiting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QueueWaitingBinding bind(@NonNull View rootView) {
        // Each failed lookup throws at once with the resource name of that ID. With both tips_text
        // and cancel_button missing, only tips_text is reported.
        TextView countBeforeText = rootView.findViewById(R.id.count_before_text);
        if (countBeforeText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.count_before_text));
        }
        TextView tipsText = rootView.findViewById(R.id.tips_text);
        if (tipsText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tips_text));
        }
        TextView cancelButton = rootView.findViewById(R.id.cancel_button);
        if (cancelButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.cancel_button));
        }
        // This cast needs the root to be a LinearLayout, or it throws ClassCastException.
        return new QueueWaitingBinding((LinearLayout) rootView, countBeforeText, tipsText, cancelButton);
    }
}
