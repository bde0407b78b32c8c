/*
 * Binds the dialog_full_screen_ip_video_processing layout to typed fields for its circular
 * progress bar and progress label. The inflate overloads inflate the layout, optionally add it to
 * a parent, then hand it to bind. bind requires both views, checking progress_bar before
 * progress_text, and throws with the resource name of whichever is absent first.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.ipvideo.FansCircleProgressBar;

public final class DialogFullScreenIpVideoProcessingBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FansCircleProgressBar progressBar;
    @NonNull
    public final TextView progressText;

    /**
     * Reached only through bind, which has already null-checked both views, so both public fields
     * are always set.
     */
    private DialogFullScreenIpVideoProcessingBinding(@NonNull FrameLayout rootView,
            @NonNull FansCircleProgressBar progressBar, @NonNull TextView progressText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogFullScreenIpVideoProcessingBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the root is built without a container's
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogFullScreenIpVideoProcessingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding the view afterwards keeps root pointing at the layout's
        // own FrameLayout, which bind then casts. A null parent with attachToParent true fails at
        // addView.
        View root = inflater.inflate(R.layout.dialog_full_screen_ip_video_processing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogFullScreenIpVideoProcessingBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the constructor and falls through to the throw,
        // with id still holding the id that was not found.
        missingId: {
            id = R.id.progress_bar;
            FansCircleProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.progress_text;
            TextView progressText = rootView.findViewById(id);
            if (progressText == null) {
                break missingId;
            }
            // Throws ClassCastException if the given root is not a FrameLayout.
            return new DialogFullScreenIpVideoProcessingBinding((FrameLayout) rootView, progressBar, progressText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
