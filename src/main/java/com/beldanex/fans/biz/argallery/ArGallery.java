/*
 * Models an AR gallery with its collections and fetches both the gallery and its 3D resources.
 * fetch queries the gallery service and turns the reply into either an ArError or an ArGallery
 * built by ArUtils. downloadResources then builds a fetch request for each downloadable 3D item,
 * including those inside "DIR" groups, runs them as one batch, and stores each returned local path
 * on the matching collection. ARGALLERY is a static slot that ArCommand consumes and
 * ArGalleryFragment reads for page parameters.
 */
package com.beldanex.fans.biz.argallery;

import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileArGalleryThemeQueryResult;
import com.beldanex.fans.remas.ResourceManagerFactory;
import com.beldanex.fans.remas.model.FetchRequest;
import com.beldanex.fans.remas.model.Resource;

import java.util.ArrayList;
import java.util.List;

public class ArGallery {

    /**
     * Cleared by ArCommand.getGalleryInfo after its first answer, so it holds a gallery only until
     * the scene asks for it.
     */
    public static ArGallery ARGALLERY = null;

    /**
     * Stays null until the first addCollection, so getCollections can return null.
     */
    private List<ArCollection> collections;
    private String serialNumber = "";
    private String name = "";
    private ArUser creator;
    private boolean isMine = false;
    /**
     * Shuttling is allowed and the type is "2D" unless the server result sets otherwise.
     */
    private boolean canShuttle = true;
    private int totalCollectionCount = 0;
    private String title = "";
    private String introduction = "";
    private String type = "2D";
    private String skinId = "";

    private String skinUrl;

    private final String id;

    public ArGallery(String galleryId) {
        this.id = galleryId;
    }

    public String getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArUser getCreator() {
        return creator;
    }

    public void setCreator(ArUser creator) {
        this.creator = creator;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public boolean canShuttle() {
        return canShuttle;
    }

    public void setCanShuttle(boolean canShuttle) {
        this.canShuttle = canShuttle;
    }

    public int getTotalCollectionCount() {
        return totalCollectionCount;
    }

    public void setTotalCollectionCount(int totalCollectionCount) {
        this.totalCollectionCount = totalCollectionCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSkinUrl() {
        return skinUrl;
    }

    public void setSkinUrl(String skinUrl) {
        this.skinUrl = skinUrl;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public List<ArCollection> getCollections() {
        return collections;
    }

    public void addCollection(ArCollection collection) {
        if (collections == null) {
            collections = new ArrayList<>();
        }
        collections.add(collection);
    }

    public interface FetchGalleryCallback {
        void onCompleted(ArError error, ArGallery gallery);
    }

    public interface DownloadResourceCallback {
        void onCompleted(ArError error);
    }

    public static void fetch(String id, FetchGalleryCallback callback) {
        GalleryManager.getInstance().queryArGalleryThemeById(id, (nativeResult, mobileArGalleryThemeQueryResult)
                -> onFetched(callback, nativeResult, mobileArGalleryThemeQueryResult));
    }

    private static void onFetched(FetchGalleryCallback callback, NativeResult nativeResult, MobileArGalleryThemeQueryResult mobileArGalleryThemeQueryResult) {
        if (!nativeResult.isSuccess()) {
            // A failed call becomes an error with the negated network code, e.g. code 7 becomes
            // -7, unlike the positive local codes in ArError.
            callback.onCompleted(new ArError(nativeResult.code * -1, nativeResult.customMessage), null);
        } else if (mobileArGalleryThemeQueryResult != null && mobileArGalleryThemeQueryResult.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
            // A successful call can still carry a business failure, which is reported with the
            // server's own status code and message.
            callback.onCompleted(new ArError(mobileArGalleryThemeQueryResult.bizStatusCode, mobileArGalleryThemeQueryResult.bizStatusMessage), null);
        } else {
            // Also reached when the result object is null; ArUtils then receives null.
            callback.onCompleted(null, ArUtils.createGalleryFrom(mobileArGalleryThemeQueryResult));
        }
    }

    public void downloadResources(DownloadResourceCallback callback) {
        List<FetchRequest> requests = new ArrayList<>();
        // Requests are built from the current collections, so these must be filled before this
        // call; an empty request list is still passed to batchFetch.
        buildFetchRequests(requests, getCollections());
        ResourceManagerFactory.getDefault().batchFetch(requests, (error, resources) ->
                onResourceDownloaded(callback, error, resources));
    }

    private void onResourceDownloaded(DownloadResourceCallback callback, ArError error, List<Resource> resources) {
        // The error is reported only when a callback exists; otherwise processing continues with
        // the resources.
        if (error != null && callback != null) {
            callback.onCompleted(error);
            return;
        }

        // With no resources there is nothing to map, and the callback is told the download
        // succeeded.
        if (resources == null || resources.size() == 0) {
            if (callback != null)
                callback.onCompleted(null);
            return;
        }

        for (Resource resource : resources) {
            if (getCollections() == null)
                break;

            ArCollection collection = null;
            // For each top-level entry, the direct subitems of a DIR are searched before the entry
            // itself, and the first match wins.
            for (ArCollection c : getCollections()) {
                if ("DIR".equals(c.getType()) && c.getSubitems() != null) {
                    for (ArCollection subcollection : c.getSubitems()) {
                        if (resource.getFileId().equals(subcollection.getResourceId())) {
                            collection = subcollection;
                            break;
                        }
                    }
                }

                if (collection != null)
                    break;

                if (resource.getFileId().equals(c.getResourceId())) {
                    collection = c;
                    break;
                }
            }

            if (collection != null) {
                String resourcePath = resource.getLocalPath();
                // Appends a trailing slash, e.g. "/data/res/a1" becomes "/data/res/a1/", so every
                // stored path ends with a slash.
                if (!resourcePath.endsWith("/")) {
                    resourcePath += "/";
                }
                collection.setResourcePath(resourcePath);
            }
        }

        if (callback != null)
            callback.onCompleted(null);
    }

    /**
     * Walks DIR entries recursively and adds a request only for 3D items with both a resource id
     * and a URI; the digest is copied as is.
     */
    private void buildFetchRequests(List<FetchRequest> requests, List<ArCollection> collections) {
        if (collections == null || collections.size() == 0)
            return;

        if (requests == null)
            return;

        for (ArCollection collection : collections) {
            if ("DIR".equals(collection.getType())) {
                buildFetchRequests(requests, collection.getSubitems());
            } else if ("3D".equals(collection.getType())) {
                String resourceId = collection.getResourceId();
                if (resourceId == null || resourceId.length() == 0)
                    continue;

                String resourceUri = collection.getResourceUri();
                if (resourceUri == null || resourceUri.length() == 0)
                    continue;

                FetchRequest request = new FetchRequest();
                request.fileId = resourceId;
                request.url = resourceUri;
                request.digest = collection.getResourceDigest();
                requests.add(request);
            }
        }
    }
}
