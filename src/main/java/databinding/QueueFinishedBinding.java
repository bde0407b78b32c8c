/*
 * Binds the view_boyu_game_queue_finished layout: a LinearLayout root with a countdown text and
 * two text views used as buttons. Both inflate methods end in bind, which checks each child as it
 * goes and throws straight away on the first one it cannot find. Only when all three are present
 * does the private constructor receive them.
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

public final class QueueFinishedBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView countDownText;
    @NonNull
    public final TextView quitButton;
    @NonNull
    public final TextView enterButton;

    private QueueFinishedBinding(@NonNull LinearLayout rootView, @NonNull TextView countDownText, @NonNull TextView quitButton, @NonNull TextView enterButton) {
        this.rootView = rootView;
        this.countDownText = countDownText;
        this.quitButton = quitButton;
        this.enterButton = enterButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QueueFinishedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QueueFinishedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is kept out of the inflater and done by hand, so a null parent with
        // attachToParent true throws a NullPointerException at addView.
        View root = inflater.inflate(R.layout.view_boyu_game_queue_finished, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QueueFinishedBinding bind(@NonNull View rootView) {
        // Lookups run in the order count_down_text, quit_button, enter_button. The exception names
        // whichever is missing first, turned from numeric ID to resource name.
        TextView countDownText = rootView.findViewById(R.id.count_down_text);
        if (countDownText == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.count_down_text));
        }
        TextView quitButton = rootView.findViewById(R.id.quit_button);
        if (quitButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.quit_button));
        }
        TextView enterButton = rootView.findViewById(R.id.enter_button);
        if (enterButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.enter_button));
        }
        // Passing a root that is not a LinearLayout ends in a ClassCastException at this cast,
        // after all three lookups have succeeded.
        return new QueueFinishedBinding((LinearLayout) rootView, countDownText, quitButton, enterButton);
    }
}
