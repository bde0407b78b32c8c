/*
 * Shows a screen whose openEngine view launches FansEngineActivity; the lifecycle overrides only
 * call through to the base class.
 */
package com.beldanex.fans.biz.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseFragment;
import com.beldanex.fans.biz.tab3.FansEngineActivity;

public class UnityFragment extends FansBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_unity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each click starts a new FansEngineActivity from the hosting activity; requireActivity
        // throws if the fragment is detached at click time.
        view.findViewById(R.id.openEngine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), FansEngineActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
