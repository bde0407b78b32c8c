/*
 * Binds the gallery_main_cover layout's controls to twenty typed fields after inflating them
 * straight into a caller-supplied parent. Unlike the other holders here, inflate attaches at once
 * and binds the parent itself, so getRoot returns that parent and lookups search everything under
 * it. The views fall into a normal group of close, orientation, user, heat, card, bulletin and
 * menu controls; a pedestal panel with collection, heat-up, state, tool menu and like views; and a
 * modify group with cancel and save buttons. bind resolves the twenty ids in order and throws
 * naming the first one that is missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.tab3.GalleryTipsView;
import com.beldanex.fans.biz.tab3.GalleryUserView;
import com.beldanex.fans.biz.tab3.HeatView;
import com.beldanex.kui.GalleryLikeView;
import com.beldanex.kui.MenuBar;

public final class GalleryMainCoverBinding {
    /**
     * Typed as plain View because the root is whatever view bind is given, usually the parent
     * passed to inflate.
     */
    @NonNull
    private final View rootView;
    @NonNull
    public final FrameLayout normalGroup;
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final GalleryUserView userView;
    @NonNull
    public final HeatView heatView;
    @NonNull
    public final ImageView btnOrientation;
    @NonNull
    public final TextView settleRoute;
    @NonNull
    public final ImageView idCard;
    @NonNull
    public final ImageView bulletinEntry;
    @NonNull
    public final MenuBar entryMenuBar;
    @NonNull
    public final FrameLayout bulletinContainer;
    @NonNull
    public final GalleryTipsView tipsView;
    @NonNull
    public final LinearLayout pedestalPanel;
    @NonNull
    public final TextView btnLookCollection;
    @NonNull
    public final TextView btnHeatUp;
    @NonNull
    public final TextView hotDupingState;
    @NonNull
    public final MenuBar toolMenuBar;
    @NonNull
    public final GalleryLikeView likeButton;
    @NonNull
    public final LinearLayout modifyGroup;
    @NonNull
    public final TextView btnCancelDecorate;
    @NonNull
    public final TextView btnSaveDecorate;

    /**
     * Private and reached only from bind once all twenty lookups are non-null, so every field of a
     * built instance is set.
     */
    private GalleryMainCoverBinding(@NonNull View rootView,
            @NonNull FrameLayout normalGroup,
            @NonNull ImageView btnClose,
            @NonNull GalleryUserView userView,
            @NonNull HeatView heatView,
            @NonNull ImageView btnOrientation,
            @NonNull TextView settleRoute,
            @NonNull ImageView idCard,
            @NonNull ImageView bulletinEntry,
            @NonNull MenuBar entryMenuBar,
            @NonNull FrameLayout bulletinContainer,
            @NonNull GalleryTipsView tipsView,
            @NonNull LinearLayout pedestalPanel,
            @NonNull TextView btnLookCollection,
            @NonNull TextView btnHeatUp,
            @NonNull TextView hotDupingState,
            @NonNull MenuBar toolMenuBar,
            @NonNull GalleryLikeView likeButton,
            @NonNull LinearLayout modifyGroup,
            @NonNull TextView btnCancelDecorate,
            @NonNull TextView btnSaveDecorate) {
        this.rootView = rootView;
        this.normalGroup = normalGroup;
        this.btnClose = btnClose;
        this.userView = userView;
        this.heatView = heatView;
        this.btnOrientation = btnOrientation;
        this.settleRoute = settleRoute;
        this.idCard = idCard;
        this.bulletinEntry = bulletinEntry;
        this.entryMenuBar = entryMenuBar;
        this.bulletinContainer = bulletinContainer;
        this.tipsView = tipsView;
        this.pedestalPanel = pedestalPanel;
        this.btnLookCollection = btnLookCollection;
        this.btnHeatUp = btnHeatUp;
        this.hotDupingState = hotDupingState;
        this.toolMenuBar = toolMenuBar;
        this.likeButton = likeButton;
        this.modifyGroup = modifyGroup;
        this.btnCancelDecorate = btnCancelDecorate;
        this.btnSaveDecorate = btnSaveDecorate;
    }

    /**
     * After inflate this is the parent given by the caller, which may hold views other than this
     * layout's.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * There is no parentless overload, so this layout can only be inflated straight into a
     * container.
     */
    @NonNull
    public static GalleryMainCoverBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Rejects a null parent with a NullPointerException whose message is just "parent", before
        // any inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent right away, so by the
        // next line they are already children of it.
        inflater.inflate(R.layout.gallery_main_cover, parent);
        // Binds against parent, not the inflated view, so each lookup can match any view under
        // parent with the same id, and the first match wins.
        return bind(parent);
    }

    /**
     * Accepts any View with no cast, so unlike the other holders here it never throws
     * ClassCastException on the root type.
     */
    @NonNull
    public static GalleryMainCoverBinding bind(@NonNull View rootView) {
        int id;
        // id follows each lookup, so a break names the view that failed. If the first nineteen
        // resolve but btnSaveDecorate does not, the message names btnSaveDecorate and the nineteen
        // views found are discarded.
        missingId: {
            id = R.id.normalGroup;
            FrameLayout normalGroup = rootView.findViewById(id);
            if (normalGroup == null) {
                break missingId;
            }
            id = R.id.btnClose;
            ImageView btnClose = rootView.findViewById(id);
            if (btnClose == null) {
                break missingId;
            }
            id = R.id.userView;
            GalleryUserView userView = rootView.findViewById(id);
            if (userView == null) {
                break missingId;
            }
            id = R.id.heatView;
            HeatView heatView = rootView.findViewById(id);
            if (heatView == null) {
                break missingId;
            }
            id = R.id.btnOrientation;
            ImageView btnOrientation = rootView.findViewById(id);
            if (btnOrientation == null) {
                break missingId;
            }
            id = R.id.settleRoute;
            TextView settleRoute = rootView.findViewById(id);
            if (settleRoute == null) {
                break missingId;
            }
            id = R.id.idCard;
            ImageView idCard = rootView.findViewById(id);
            if (idCard == null) {
                break missingId;
            }
            id = R.id.bulletinEntry;
            ImageView bulletinEntry = rootView.findViewById(id);
            if (bulletinEntry == null) {
                break missingId;
            }
            id = R.id.entryMenuBar;
            // entryMenuBar and toolMenuBar share the MenuBar type but use separate ids, so each
            // must exist on its own.
            MenuBar entryMenuBar = rootView.findViewById(id);
            if (entryMenuBar == null) {
                break missingId;
            }
            id = R.id.bulletinContainer;
            FrameLayout bulletinContainer = rootView.findViewById(id);
            if (bulletinContainer == null) {
                break missingId;
            }
            id = R.id.tipsView;
            GalleryTipsView tipsView = rootView.findViewById(id);
            if (tipsView == null) {
                break missingId;
            }
            id = R.id.pedestalPanel;
            LinearLayout pedestalPanel = rootView.findViewById(id);
            if (pedestalPanel == null) {
                break missingId;
            }
            // From here the lookups cover the pedestal panel's controls, although findViewById
            // does not require them to be its children.
            id = R.id.btnLookCollection;
            TextView btnLookCollection = rootView.findViewById(id);
            if (btnLookCollection == null) {
                break missingId;
            }
            id = R.id.btnHeatUp;
            TextView btnHeatUp = rootView.findViewById(id);
            if (btnHeatUp == null) {
                break missingId;
            }
            id = R.id.hotDupingState;
            TextView hotDupingState = rootView.findViewById(id);
            if (hotDupingState == null) {
                break missingId;
            }
            id = R.id.toolMenuBar;
            MenuBar toolMenuBar = rootView.findViewById(id);
            if (toolMenuBar == null) {
                break missingId;
            }
            id = R.id.likeButton;
            GalleryLikeView likeButton = rootView.findViewById(id);
            if (likeButton == null) {
                break missingId;
            }
            // The modify group and its cancel and save buttons come last, so a layout without them
            // fails only after every earlier control has been found.
            id = R.id.modifyGroup;
            LinearLayout modifyGroup = rootView.findViewById(id);
            if (modifyGroup == null) {
                break missingId;
            }
            id = R.id.btnCancelDecorate;
            TextView btnCancelDecorate = rootView.findViewById(id);
            if (btnCancelDecorate == null) {
                break missingId;
            }
            id = R.id.btnSaveDecorate;
            TextView btnSaveDecorate = rootView.findViewById(id);
            if (btnSaveDecorate == null) {
                break missingId;
            }
            // Passes rootView unchanged as the root, so getRoot returns exactly the view bind was
            // given.
            return new GalleryMainCoverBinding(rootView, normalGroup, btnClose, userView, heatView, btnOrientation, settleRoute, idCard, bulletinEntry, entryMenuBar, bulletinContainer, tipsView, pedestalPanel, btnLookCollection, btnHeatUp, hotDupingState, toolMenuBar, likeButton, modifyGroup, btnCancelDecorate, btnSaveDecorate);
        }
        // getResourceName yields the package:type/name form of the failing id for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
