/*
 * Binds the fragment_auth layout's eight required children: agreement text, user and tenant
 * avatars and names, confirm and reject buttons, and a scope RecyclerView. inflate produces the
 * LinearLayout root and forwards it to bind. bind looks each id up in a fixed order and stops at
 * the first absent one, so a built instance always has all eight views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.uiwidget.FansImageView;

public final class FragmentAuthBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView agreementText;
    @NonNull
    public final FansImageView avatar;
    @NonNull
    public final TextView confirmButton;
    @NonNull
    public final TextView nickName;
    @NonNull
    public final TextView rejectButton;
    @NonNull
    public final RecyclerView scopeList;
    @NonNull
    public final FansImageView tenantAvatar;
    @NonNull
    public final TextView tenantName;

    /**
     * Private and reached only from bind once all eight lookups have returned non-null.
     */
    private FragmentAuthBinding(@NonNull LinearLayout rootView, @NonNull TextView agreementText,
            @NonNull FansImageView avatar, @NonNull TextView confirmButton, @NonNull TextView nickName,
            @NonNull TextView rejectButton, @NonNull RecyclerView scopeList,
            @NonNull FansImageView tenantAvatar, @NonNull TextView tenantName) {
        this.rootView = rootView;
        this.agreementText = agreementText;
        this.avatar = avatar;
        this.confirmButton = confirmButton;
        this.nickName = nickName;
        this.rejectButton = rejectButton;
        this.scopeList = scopeList;
        this.tenantAvatar = tenantAvatar;
        this.tenantName = tenantName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root carries no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so root stays the LinearLayout that bind casts; attaching is done
        // by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAuthBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup in progress, so the exception names the first missing view. If
        // agreement_text and avatar are found but confirm_button is not, the lookups stop there
        // and the message names confirm_button even if later ids are also absent.
        missingId:
        {
            id = R.id.agreement_text;
            TextView agreementText = rootView.findViewById(id);
            if (agreementText == null) break missingId;
            id = R.id.avatar;
            FansImageView avatar = rootView.findViewById(id);
            if (avatar == null) break missingId;
            id = R.id.confirm_button;
            TextView confirmButton = rootView.findViewById(id);
            if (confirmButton == null) break missingId;
            id = R.id.nick_name;
            TextView nickName = rootView.findViewById(id);
            if (nickName == null) break missingId;
            id = R.id.reject_button;
            TextView rejectButton = rootView.findViewById(id);
            if (rejectButton == null) break missingId;
            // scopeList is only located here; it gets no adapter or layout manager in this class.
            id = R.id.scope_list;
            RecyclerView scopeList = rootView.findViewById(id);
            if (scopeList == null) break missingId;
            id = R.id.tenant_avatar;
            FansImageView tenantAvatar = rootView.findViewById(id);
            if (tenantAvatar == null) break missingId;
            id = R.id.tenant_name;
            TextView tenantName = rootView.findViewById(id);
            if (tenantName == null) break missingId;
            // Throws ClassCastException if the root is not a LinearLayout, after all lookups have
            // passed.
            return new FragmentAuthBinding((LinearLayout) rootView, agreementText, avatar, confirmButton,
                    nickName, rejectButton, scopeList, tenantAvatar, tenantName);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
