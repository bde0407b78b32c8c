/*
 * Test screen that loads 3D model resources into the AR view page by page, driven by script
 * messages from the AR scene. On creation the model list comes from subdirectories of a fixed
 * local test folder (intent extra "local") or from an RPC that lists 3D model file ids; both fill
 * resources and split it into pages of pageSize. A "ModelCheckTest" message builds a gallery from
 * the current page, resolving each remote entry's zip id and URL by RPC, downloads it, advances
 * pageIndex with wraparound and answers through g_GetGalleryInfo. A "getGalleryInfo" message lets
 * the user choose the page first, and "LoadModel" adds a single model.
 */
package com.beldanex.fans.biz.argallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.container.fragment.IBaseFragment;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.NftAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.PreviewNftAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftExtModelFile;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.PreviewNftModelByFileIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.QueryNftModelFileIdListRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.PreviewNftModelByFileIdResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.QueryNftModelFileIdListResult;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.RpcInvoker;
import com.beldanex.kui.ProgressDialog;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.IAr3dEventMessage;

import java.io.File;
import java.util.Arrays;

/***
 * 用于测试3D模型的Fragment。主要用来测试展馆资源，按页加载模型
 */
public class ArModelBrowserFragment extends ArBaseFragment implements IBaseFragment {

    private static final Logger logger = LogManager.getLogger("ArModelBrowserFragment");

    /**
     * Each immediate subdirectory of this folder is treated as one model resource, named by its
     * directory name.
     */
    private static final String TEST_FORLDER = "/data/data/com.beldanex.fans/files/remas_local_test";

    /**
     * Full model list shared by all pages; null until loaded, and once set it is reused instead of
     * listed or fetched again.
     */
    private ResourceInfo[] resources;
    /**
     * Model picker built once by loadLocalResources and shown again on later calls.
     */
    private Dialog dialog;
    private ArGallery gallery = null;
    /**
     * Read from the intent in onViewCreated; decides whether a collection gets its resource as a
     * local path or as a remote URI.
     */
    private boolean isLoadFromLocal = false;

    /**
     * Zero-based page to fetch next; fetchGallery advances it after a successful download and
     * showSelectPageDialog overwrites it.
     */
    private int pageIndex = 0;
    private int pageCount = 0;
    private final int pageSize = 15;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "local" intent extra picks the local test folder over the RPC list; the local path
        // shows no progress indicator.
        isLoadFromLocal = getActivity().getIntent().getBooleanExtra("local", false);

        if (isLoadFromLocal) {
           loadFromLocal();
        } else {
            ProgressDialog.startAnimating(requireActivity());
            // The completion runs for a cached list, an RPC failure and a success alike, so the
            // progress is stopped in each case.
            this.fetchAllFileIds(()-> {
                ProgressDialog.stopAnimating();
            });
        }
    }

    /**
     * Only ExecuteScript3dEventMessage is handled here, dispatched on its script name; other
     * message types and unknown script names go to the base class.
     */
    @Override
    public void on3dEventMessage(IAr3dEventMessage msg) {
        // parse the app message
        if (!(msg instanceof ExecuteScript3dEventMessage)) {
            super.on3dEventMessage(msg);
            return;
        }

        ExecuteScript3dEventMessage scriptMsg = (ExecuteScript3dEventMessage)msg;
        JSONObject params = new JSONObject();
        // With no script description params stays empty, so resourceId and resourcePath below read
        // as null.
        if (scriptMsg.getScriptDesc() != null && scriptMsg.getScriptDesc().length() > 0) {
            params = JSON.parseObject(scriptMsg.getScriptDesc());
        }

        if (scriptMsg.getScriptName().equals("LoadModel")) {
            if (this.getProductId().equals("2429")) {  // 产品 2429 时弹出本地文件列表
                this.loadLocalResources();
                return;
            }

            String name = params.getString("resourceId");
            String path = params.getString("resourcePath");
            // The model is registered with the AR view first, then the script is told to load it
            // under the same name and path.
            this.getArView().doArAddModel(name, path);

            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("path", path);
            // The JSON text goes between double quotes unchanged, so name "a" and path "/m" yield
            // a g_LoadLocalModel call whose quoted argument is a JSON object holding both keys.
            String script = String.format("g_LoadLocalModel (\"%s\")", data.toString());
            this.getArView().doArExecuteScript(script, true);
        } else if (scriptMsg.getScriptName().equals("ModelCheckTest")) {
            logger.debug("Lua message: " + scriptMsg.getScriptName());
            this.fetchNextGallery();
       } else if (scriptMsg.getScriptName().equals("getGalleryInfo")) {
            logger.debug("Lua message: " + scriptMsg.getScriptName());
            this.showSelectPageDialog();
       } else {
            super.on3dEventMessage(scriptMsg);
        }
    }

    @Override
    protected String getProductId() {
        return "2426";
    }

    /**
     * Lists the local test folder only on first use, and returns without showing anything if the
     * folder is missing or has no subdirectories.
     */
    private void loadLocalResources() {
        if (this.resources == null) {
            File testDir = new File(TEST_FORLDER);
            if (!testDir.exists()) {
                return;
            }

            // listFiles returns null when the path cannot be listed as a directory, which is
            // handled together with the empty case.
            File[] files = testDir.listFiles(File::isDirectory);
            if (files == null || files.length == 0) {
                return;
            }

            // Only subdirectories are listed, so every slot in the array is filled.
            this.resources = new ResourceInfo[files.length];
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    ResourceInfo res = new ResourceInfo();
                    res.zipFileId = file.getName();
                    res.zipFileUrl = file.getAbsolutePath(); // 本地资源
                    resources[i] = res;
                }
            }
        }

        // The dialog and its labels are built once from the resources present at that time; later
        // calls only show it again.
        if (this.dialog == null) {
            String[] items = new String[resources.length];
            for (int i = 0; i < resources.length; i++) {
                items[i] = resources[i].zipFileId;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle("选择模型");
            builder.setItems(items, (dialog2, which) -> {
                // Every choice is loaded under the fixed name "scene", with the directory's
                // absolute path as its location.
                String name = "scene";
                String path = resources[which].zipFileUrl;

                this.getArView().doArAddModel(name, path);

                JSONObject data = new JSONObject();
                data.put("name", name);
                data.put("path", path);
                String script = String.format("g_LoadLocalModel (\"%s\")", data.toString());
                this.getArView().doArExecuteScript(script, true);
                dialog.dismiss();
            });
            dialog = builder.create();
        }
        this.dialog.show();

    }

    /**
     * Uses the directory name as file id, file name and zip id, so fetchGallery takes the
     * directory path directly and makes no lookup RPC for these entries.
     */
    private void loadFromLocal() {
        File testDir = new File(TEST_FORLDER);
        if (!testDir.exists()) {
            return;
        }
        File[] files = testDir.listFiles(File::isDirectory);
        if (files == null || files.length == 0) {
            return;
        }
        this.resources = new ResourceInfo[files.length];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                String name = file.getName();
                ResourceInfo res = new ResourceInfo();
                res.fileId = name;
                res.fileName = name;
                res.zipFileId = name;
                res.zipFileUrl = file.getAbsolutePath(); // 本地资源
                resources[i] = res;
            }
        }
        // Pages round up: 32 folders with pageSize 15 give 32 / 15 = 2, plus 1 for the remainder
        // of 2, so 3 pages.
        pageCount = resources.length / pageSize;
        if (resources.length % pageSize != 0) {
            pageCount += 1;
        }
        pageIndex = 0;
    }

    /**
     * Loads the remote list of 3D model file ids at most once per fragment; completion runs on
     * every path so the caller can stop its progress.
     */
    private void fetchAllFileIds(Runnable completion) {
        logger.debug("fetchAllFileIds enter");

        // 已经获取过了，就不用重复获取了
        if (this.resources != null) {
            logger.debug("fetchAllFileIds successfully with cache");
            completion.run();
            return;
        }

        // 获取3D模型的文件ID列表
        RpcInvoker invoker = new RpcInvoker(requireActivity());
        NftAssetService nftService = invoker.getService(NftAssetService.class);
        // The request asks only for files of type THREE_DIMENSIONS; the outcome is read in the
        // completion registered below.
        invoker.invoke(0, () -> {
            QueryNftModelFileIdListRequest request = new QueryNftModelFileIdListRequest();
            request.fileType = "THREE_DIMENSIONS";
            return nftService.queryNftModelFileIdList(request);
        });
        invoker.completion(() -> {
            // failed?
            if (!invoker.isSuccessful()) {
                logger.debug("fetchAllFileIds failed with error: " + invoker.getCode());
                FansToastUtil.showBizFailed(invoker.getMessage());
                // On failure resources stays null, so a later fetchNextGallery answers the script
                // with QUEST_GALLERY_ERROR.
                completion.run();
                return;
            }

            // successful
            QueryNftModelFileIdListResult qressult = (QueryNftModelFileIdListResult)invoker.getResult();
            int count = qressult.result.size();
            // Remote entries carry only file id and name here; fetchGallery fills in their zip id
            // and URL later.
            this.resources = new ResourceInfo[qressult.result.size()];
            int index = 0;
            for (NftExtModelFile model : qressult.result) {
                ResourceInfo resInfo = new ResourceInfo();
                resInfo.fileId = model.fileId;
                resInfo.fileName = model.fileName;
                this.resources[index++] = resInfo;
            }
            // Same rounding as the local list: 15 ids make 1 page and 16 make 2.
            pageCount = count / pageSize;
            if (count % pageSize != 0) {
                pageCount += 1;
            }
            this.pageIndex = 0;
            FansToastUtil.showTips(String.format("共有 %d 个模型，分 %d 页", this.resources.length, this.pageCount));

            logger.debug("fetchAllFileIds finished, pageCount: " + this.pageCount);
            completion.run();
        });
    }


    interface FetchGalleryListener {
        void onFinished(ArError error);
    }

    /**
     * Builds a gallery from one page of resources inside the RPC call, then downloads its
     * resources and calls listener with null on success, QUEST_GALLERY_ERROR if the call fails or
     * DOWNLOAD_ERROR if the download fails.
     */
    private void fetchGallery(ResourceInfo[] resources, FetchGalleryListener listener) {
        if (resources == null || listener == null) {
            throw new RuntimeException("fetchGallery arguments MUST not be null.");
        }
        logger.debug("fetchGallery with %d resources", resources.length);

        RpcInvoker invoker = new RpcInvoker(requireActivity());
        PreviewNftAssetService nftService = invoker.getService(PreviewNftAssetService.class);
        invoker.invoke(0, () -> {
            ArUser creator = new ArUser("");
            creator.setNickname("ModelTester");

            ArGallery gallery = new ArGallery("");
            gallery.setType("3D");
            gallery.setCreator(creator);
            gallery.setName("3D Model Browser");
            gallery.setTitle("3D Model Browser");
            gallery.setIntroduction("3D Model Browser");
            gallery.setSerialNumber("123456");

            PreviewNftModelByFileIdRequest request = new PreviewNftModelByFileIdRequest();
            // One request object is reused, its fileId replaced for each resource that still needs
            // a lookup, and the lookups run one after another.
            for (ResourceInfo res : resources) {
                // 如果需要请求 zipFileId, zipFileUrl
                if (res.zipFileId == null || res.zipFileId.length() == 0) {
                    logger.debug("fetchGallery, query zip file: %s started", res.fileId);

                    // 通过 fileId 获取 zipId
                    // 通过 fileId 获取 zipUrl
                    request.fileId = res.fileId;
                    // The zip id, URL and digest are written back into the ResourceInfo shared
                    // with resources, since copyOfRange copies references, so fetching this page
                    // again skips the lookup.
                    PreviewNftModelByFileIdResult result = nftService.previewNftModelByFileId(request);
                    res.zipFileId = result.modelFileId;
                    res.zipFileUrl = result.modelUrl;
                    res.zipFileDegist = result.modelMd5;

                    logger.debug("fetchGallery, query zip file: %s finished", res.fileId);
                }
                // Only entries with both a zip id and a URL become collections, each using its
                // file id as collection id and title.
                if (res.zipFileId.length() != 0 && res.zipFileUrl.length() != 0) {
                    ArCollection col = new ArCollection(res.fileId);
                    col.setType("3D");
                    col.setTitle(res.fileId);
                    col.setIntroduction(res.fileName);
                    col.setAuthor(creator);
                    col.setResourceId(res.zipFileId);
                    // Remote entries give a download URI; local entries give the directory path
                    // and carry no digest.
                    if(!this.isLoadFromLocal){
                        col.setResourceUri(res.zipFileUrl);
                    } else {
                        col.setResourcePath(res.zipFileUrl);
                    }

                    col.setResourceDigest(res.zipFileDegist);
                    gallery.addCollection(col);
                }
            }

            // The gallery is wrapped so the completion below can read it back through
            // invoker.getResult().
            FetchGalleryResult result = new FetchGalleryResult(gallery);
            result.bizStatusCode = 10000;
            result.bizStatusMessage = "";
            return result;
        });
        invoker.completion(() -> {
            // failed?
            if (!invoker.isSuccessful()) {
                logger.debug("fetchGallery failed with error: " + invoker.getCode());
                FansToastUtil.showBizFailed(invoker.getMessage());
                listener.onFinished(ArError.QUEST_GALLERY_ERROR);
                return;
            }

            // successful
            this.gallery = ((FetchGalleryResult)invoker.getResult()).gallery;
            logger.debug("fetchGallery successfully, pageIndex = " + this.pageIndex);

            logger.debug("fetchGallery start downloading 3D model resources");
            gallery.downloadResources((downloadResourceError)-> {
                if (downloadResourceError != null) {
                    logger.debug("fetchGallery finish downloading 3D model resources with code: " + downloadResourceError.getCode());
                    FansToastUtil.showBizFailed("展馆资源下载出错");
                    listener.onFinished(ArError.DOWNLOAD_ERROR);
                } else {
                    FansToastUtil.showTips(String.format("第 %d/%d 页模型加载完成", this.pageIndex + 1, this.pageCount));
                    // pageIndex advances only after a successful download and wraps: finishing
                    // page 3 of 3 makes it 3, which resets to 0.
                    this.pageIndex += 1;
                    if (this.pageIndex >= this.pageCount) {
                        this.pageIndex = 0;
                    }
                    logger.debug("fetchGallery finish downloading 3D model resources successfully");
                    listener.onFinished(null);
                }
            });
        });
    }

    /**
     * Fetches the page at pageIndex and always answers the script through g_GetGalleryInfo, with
     * either the gallery JSON or an error JSON.
     */
    private void fetchNextGallery() {
        logger.debug("fetchNextGallery, pageIndex = " + this.pageIndex);
        if (this.resources == null) {
            String errorJson = ArError.QUEST_GALLERY_ERROR.toJSONObject().toJSONString();
            String script = String.format("g_GetGalleryInfo (\"%s\")", errorJson);
            this.getArView().doArExecuteScript(script, true);
            return;
        }

        // The last page may be short: with 32 resources and pageIndex 2, start is 30 and newSize
        // is min(15, 2) = 2, copying indices 30 and 31.
        int start = pageIndex * this.pageSize;
        int newSize = Math.min(this.pageSize, this.resources.length - start);
        ResourceInfo[] newResources = Arrays.copyOfRange(this.resources, start, start + newSize);
        ProgressDialog.startAnimating(requireActivity());
        this.fetchGallery(newResources, (error)->{
            logger.debug("fetchNextGallery finished with %d collections",
                    this.gallery != null && this.gallery.getCollections() != null ? this.gallery.getCollections().size() : -1);
            ProgressDialog.stopAnimating();

            if (error == null) {
                // Every backslash-quote pair is removed from the JSON text before it is placed
                // inside the double-quoted script argument.
                String galleryJson = ArUtils.toJSONObject(this.gallery).toJSONString().replace("\\\"", "");
                String script = String.format("g_GetGalleryInfo (\"%s\")", galleryJson);
                this.getArView().doArExecuteScript(script, true);
            } else {
                String errorJson = error.toJSONObject().toJSONString();
                String script = String.format("g_GetGalleryInfo (\"%s\")", errorJson);
                this.getArView().doArExecuteScript(script, true);
            }
        });
    }

    /**
     * Lists pages numbered from 1; choosing an item sets pageIndex to its zero-based position and
     * fetches that page, while Cancel answers the script with USER_CANCELLED. With pageCount 0 the
     * list is empty.
     */
    private void showSelectPageDialog() {
        String[] items = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            items[i] = String.valueOf(i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Selec page");
        builder.setItems(items, (dialog2, which) -> {
            this.pageIndex = which;
            fetchNextGallery();
        });
        builder.setNegativeButton("Cancel", (dialog2, which) -> {
            String errorJson = ArError.USER_CANCELLED.toJSONObject().toJSONString();
            String script = String.format("g_GetGalleryInfo (\"%s\")", errorJson);
            this.getArView().doArExecuteScript(script, true);
            dialog2.dismiss();
        });
        builder.create().show();
    }
}
