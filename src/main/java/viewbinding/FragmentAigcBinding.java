package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.mediadetail.VideoPlayView;

/** View binding of R.layout.fragment_aigc (the AIGC result screen). */
public final class FragmentAigcBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView backImage;
    @NonNull
    public final TextView myCreate;
    @NonNull
    public final TextView saveButton;
    @NonNull
    public final TextView publishButton;
    @NonNull
    public final TextView guideTip;
    @NonNull
    public final TextView recreateButton;
    @NonNull
    public final ImageView resultImage;
    @NonNull
    public final RelativeLayout actionLayout;
    @NonNull
    public final RecyclerView imageList;
    @NonNull
    public final VideoPlayView videoView;
    @NonNull
    public final FrameLayout pagViewContainer;
    @NonNull
    public final LinearLayout publishVideo;

    private FragmentAigcBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage, @NonNull TextView myCreate, @NonNull TextView saveButton, @NonNull TextView publishButton, @NonNull TextView guideTip, @NonNull TextView recreateButton, @NonNull ImageView resultImage, @NonNull RelativeLayout actionLayout, @NonNull RecyclerView imageList, @NonNull VideoPlayView videoView, @NonNull FrameLayout pagViewContainer, @NonNull LinearLayout publishVideo) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.myCreate = myCreate;
        this.saveButton = saveButton;
        this.publishButton = publishButton;
        this.guideTip = guideTip;
        this.recreateButton = recreateButton;
        this.resultImage = resultImage;
        this.actionLayout = actionLayout;
        this.imageList = imageList;
        this.videoView = videoView;
        this.pagViewContainer = pagViewContainer;
        this.publishVideo = publishVideo;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAigcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAigcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_aigc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAigcBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.back_image;
            ImageView backImage = rootView.findViewById(id);
            if (backImage == null) {
                break missingId;
            }
            id = R.id.my_create;
            TextView myCreate = rootView.findViewById(id);
            if (myCreate == null) {
                break missingId;
            }
            id = R.id.save_button;
            TextView saveButton = rootView.findViewById(id);
            if (saveButton == null) {
                break missingId;
            }
            id = R.id.publish_button;
            TextView publishButton = rootView.findViewById(id);
            if (publishButton == null) {
                break missingId;
            }
            id = R.id.guide_tip;
            TextView guideTip = rootView.findViewById(id);
            if (guideTip == null) {
                break missingId;
            }
            id = R.id.recreate_button;
            TextView recreateButton = rootView.findViewById(id);
            if (recreateButton == null) {
                break missingId;
            }
            id = R.id.result_image;
            ImageView resultImage = rootView.findViewById(id);
            if (resultImage == null) {
                break missingId;
            }
            id = R.id.action_layout;
            RelativeLayout actionLayout = rootView.findViewById(id);
            if (actionLayout == null) {
                break missingId;
            }
            id = R.id.image_list;
            RecyclerView imageList = rootView.findViewById(id);
            if (imageList == null) {
                break missingId;
            }
            id = R.id.video_view;
            VideoPlayView videoView = rootView.findViewById(id);
            if (videoView == null) {
                break missingId;
            }
            id = R.id.pag_view_container;
            FrameLayout pagViewContainer = rootView.findViewById(id);
            if (pagViewContainer == null) {
                break missingId;
            }
            id = R.id.publish_video;
            LinearLayout publishVideo = rootView.findViewById(id);
            if (publishVideo == null) {
                break missingId;
            }
            return new FragmentAigcBinding((ConstraintLayout) rootView, backImage, myCreate, saveButton, publishButton, guideTip, recreateButton, resultImage, actionLayout, imageList, videoView, pagViewContainer, publishVideo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
