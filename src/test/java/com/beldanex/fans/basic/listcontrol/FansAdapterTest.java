/*
 * Registers a holder configuration for a view type id and asks a fresh FansAdapter to create a
 * holder of that type. The config combines a settings-item model, view, presenter and layout with
 * a custom holder class. The test checks that the adapter builds that exact holder class.
 */
package com.beldanex.fans.basic.listcontrol;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.settings.list.model.SetItemModel;
import com.beldanex.fans.biz.settings.list.presenter.SetItemPresenter;
import com.beldanex.fans.biz.settings.list.view.SetItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row type whose config names its holder class gets a holder of that class. */
@RunWith(RobolectricTestRunner.class)
public class FansAdapterTest {

    /**
     * This subclass exists so that the type of the returned holder proves that config.holdClass
     * was used.
     */
    public static class RowHolder extends FansViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }

    @Test
    public void aTypeNamingItsHolderGetsThatHolder() {
        FansHolderConfig config = new FansHolderConfig();
        config.holdClass = RowHolder.class;
        config.mClass = SetItemModel.class;
        config.vClass = SetItemView.class;
        config.pClass = SetItemPresenter.class;
        config.resLayout = R.layout.setting_item_layout;
        // Registration is static and keyed by the type id, so an adapter created afterwards finds
        // it without being handed the config.
        FansHolderConfig.registerType(4096, config);
        // This layout is the parent that onCreateViewHolder receives.
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        assertTrue(new FansAdapter().onCreateViewHolder(list, 4096) instanceof RowHolder);
    }
}
