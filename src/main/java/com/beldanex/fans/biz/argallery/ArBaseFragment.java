/*
 * Runs an AR scene inside a fragment. Once the view is inflated, it creates the AR view, downloads
 * and unzips the scene resource for the product id a subclass supplies, and shows the scene when
 * unzipping ends. The AR view's start, resume, pause, stop and destroy calls follow the fragment
 * lifecycle. Scene results are listened for only between onStart and onStop. Event messages from
 * the scene either close the host activity or run a named command through ArCommand, and the
 * command's result can be sent back into the scene as a script call.
 */
package com.beldanex.fans.biz.argallery;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.biz.argallery.ui.ArHUD;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.kui.ProgressDialog;
import com.netease.insightar.NEArInsight;
import com.netease.insightar.NEArView;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.IAr3dEventMessage;
import com.netease.insightar.exception.ArResourceNotFoundException;

/**
 * Subclasses supply only the product id; the layout, back button, resource loading and scene
 * message handling are shared here.
 */
public abstract class ArBaseFragment extends FansUTFragment implements OnArInsightResultListener {

    /**
     * Assigned in onViewInflated; every lifecycle override dereferences it, so they rely on the
     * view having been inflated before onStart.
     */
    private NEArView arView;
    private ImageView backButton;

    public NEArView getArView() {
        return arView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ar_gallery_layout;
    }

    protected abstract String getProductId();

    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        backButton = mContentView.findViewById(R.id.ar_gallery_back);
        arView = mContentView.findViewById(R.id.ar_gallery_nav);
        // The AR view is created before loadResource starts, because the unzip callback shows the
        // scene on this same view.
        arView.create(false);
        loadResource();
        backButton.setOnClickListener((v) -> {
            requireActivity().finish();
        });
    }

    private void loadResource() {
        // The progress dialog starts when the download starts and stops when unzipping ends; a
        // download error shows a retry toast; the other callbacks do nothing.
        NEArInsight.loadSingleNormalEventResource(getProductId(), new AbsArInsightDataCallback<ArInsightEventResult>() {
            @Override
            public void onNetworkDataSucc(ArInsightEventResult arInsightEventResult) {
            }

            @Override
            public void onNetworkDataError(int i, String s) {
            }

            @Override
            public void onDownloadStart(String s) {
                ProgressDialog.startAnimating(requireActivity());
            }

            @Override
            public void onDownloadProgress(String s, int i) {
            }

            @Override
            public void onDownloadPause(String s) {
            }

            @Override
            public void onDownloadSucc(String s) {
            }

            @Override
            public void unZipStart(String s) {
            }

            @Override
            public void unZipEnd(String s, String s1) {
                ProgressDialog.stopAnimating();
                try {
                    // The two paths reported by unZipEnd are passed straight to the AR view; a
                    // missing resource is only printed, and no scene is shown.
                    arView.doArShowView(s, s1, false);

                } catch (ArResourceNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadResume(String s) {

            }

            @Override
            public void onDownloadError(String s, int i, String s1) {
                FansToastUtil.showBizFailed("资源下载失败，请重试。");
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        arView.start();
        // Registered here and unregistered in onStop, so engine, render and 3D event results
        // arrive only while the fragment is started.
        arView.registerArInsightResultListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        arView.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        arView.pause();

    }

    @Override
    public void onStop() {
        super.onStop();
        arView.stop();
        arView.unregisterArInsightResultListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arView.destroy();

    }

    @Override
    public void onArEngineResult(ArInsightAlgResult arInsightAlgResult) {

    }

    @Override
    public void onArRenderResult(ArInsightRenderResult arInsightRenderResult) {

    }

    @Override
    public void on3dEventMessage(IAr3dEventMessage iArMessage) {
        // 101: leave the AR view, 100: execute a script command
        if (iArMessage.type() == 101) {
            requireActivity().finish();
        } else if (iArMessage.type() == 100) {
            if (iArMessage instanceof ExecuteScript3dEventMessage) {
                ExecuteScript3dEventMessage message = (ExecuteScript3dEventMessage) iArMessage;
                String name = message.getScriptName();
                if (name != null && name.length() != 0) {
                    // "Init" is handled here and never reaches ArCommand: it closes any open HUD
                    // and hides the back button.
                    if (name.equals("Init")) {
                        ArHUD.dismiss();
                        backButton.setVisibility(View.GONE);
                        return;
                    }

                    // A missing or empty script description yields an empty object, so ArCommand
                    // always gets non-null arguments, which its logging line requires.
                    JSONObject args = new JSONObject();
                    if (message.getScriptDesc() != null && message.getScriptDesc().length() > 0) {
                        args = JSON.parseObject(message.getScriptDesc());
                    }

                    // An effectively final copy, so the callback lambda below can read the parsed
                    // arguments.
                    JSONObject finalArgs = args;
                    ArCommand.execute(requireActivity(), name, args, result -> {
                        // For LoadModel, the model is added from the resourceId and resourcePath
                        // in the original arguments, not from the command's result.
                        if (name.equals("LoadModel")) {
                            String resourceId = finalArgs.getString("resourceId");
                            String resourcePath = finalArgs.getString("resourcePath");
                            arView.doArAddModel(resourceId, resourcePath);
                        }

                        if (message.getIdentity() != null && message.getIdentity().length() > 0) {
                            // Example: identity "onResult" and result {"isOpened":true} produce
                            // the script onResult ("{"isOpened":true}"), so the scene receives the
                            // result as one string argument.
                            String script = message.getIdentity() + " (\"" + result + "\")";
                            arView.doArExecuteScript(script, true);
                        }

                    });
                }
            }
        }
    }
}
