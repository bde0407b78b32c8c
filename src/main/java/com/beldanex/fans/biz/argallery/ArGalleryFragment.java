/*
 * Supplies the AR scene's product id from the launching intent, plus the page tracking id and
 * parameters for the AR gallery screen.
 */
package com.beldanex.fans.biz.argallery;

import android.app.Activity;

import com.beldanex.fans.basic.container.fragment.IBaseFragment;
import com.beldanex.fans.biz.gallery.GalleryUtils;

import java.util.HashMap;

public class ArGalleryFragment extends ArBaseFragment implements IBaseFragment {

    @Override
    protected String getProductId() {
        // Uses the intent's "pid" extra when present; otherwise, including when the fragment is
        // detached, the fixed default id is returned.
        Activity activity = getActivity();
        if (activity != null && activity.getIntent().hasExtra("pid")) {
            return activity.getIntent().getStringExtra("pid");
        } else {
            return "2426";
        }
    }

    @Override
    public HashMap<String, String> getExtParam() {
        // Fills the exhibition and user ids from the static gallery when it is set; an exception
        // partway through, such as a missing creator, leaves only the parameters put so far.
        HashMap<String, String> params = new HashMap<>();
        try {
            ArGallery gallery = ArGallery.ARGALLERY;
            if (gallery != null) {
                params.put("exhibition_id", gallery.getId());
                params.put("u_fansid", gallery.getCreator().getId());
                params.put("m_fansid", GalleryUtils.getUid());
            }
        } catch (Exception e) {
        }
        return params;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b44752";
    }

}
