/*
 * Binds the view_boyu_game_bit_choice layout and exposes its views as typed fields: a LinearLayout
 * root, a choice container, and a radio group of high, medium and low bitrate buttons. inflate
 * builds the view and hands it to bind. bind looks up each required view and fails on the first
 * one it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public final class BitChoiceBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout choiceContainer;
    @NonNull
    public final RadioGroup bitrateGroup;
    @NonNull
    public final RadioButton bitrateHigh;
    @NonNull
    public final RadioButton bitrateMedium;
    @NonNull
    public final RadioButton bitrateLow;

    private BitChoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout choiceContainer, @NonNull RadioGroup bitrateGroup, @NonNull RadioButton bitrateHigh, @NonNull RadioButton bitrateMedium, @NonNull RadioButton bitrateLow) {
        this.rootView = rootView;
        this.choiceContainer = choiceContainer;
        this.bitrateGroup = bitrateGroup;
        this.bitrateHigh = bitrateHigh;
        this.bitrateMedium = bitrateMedium;
        this.bitrateLow = bitrateLow;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BitChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BitChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the layout root itself and not the parent; the
        // view is added to the parent afterwards, and only when asked.
        View root = inflater.inflate(R.layout.view_boyu_game_bit_choice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BitChoiceBinding bind(@NonNull View rootView) {
        // Views are checked in field order, so when several are missing the message names the
        // first, e.g. bitrate_group when both it and bitrate_high are absent.
        LinearLayout choiceContainer = rootView.findViewById(R.id.choice_container);
        if (choiceContainer == null) {
            // The message carries the resource name from getResources, in the package:id/name
            // form.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.choice_container));
        }
        // Every lookup searches the whole tree under rootView, including rootView itself.
        RadioGroup bitrateGroup = rootView.findViewById(R.id.bitrate_group);
        if (bitrateGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bitrate_group));
        }
        RadioButton bitrateHigh = rootView.findViewById(R.id.bitrate_high);
        if (bitrateHigh == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bitrate_high));
        }
        RadioButton bitrateMedium = rootView.findViewById(R.id.bitrate_medium);
        if (bitrateMedium == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bitrate_medium));
        }
        RadioButton bitrateLow = rootView.findViewById(R.id.bitrate_low);
        if (bitrateLow == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bitrate_low));
        }
        // The cast requires the layout's outermost view to be a LinearLayout; choiceContainer is a
        // separate view looked up by its own id.
        return new BitChoiceBinding((LinearLayout) rootView, choiceContainer, bitrateGroup, bitrateHigh, bitrateMedium, bitrateLow);
    }
}
