/*
 * Holds one AR gallery item: display text, author, media type, thumbnail URLs, and the 3D
 * resource's id, download URI, digest and local path. ArGallery reads the resource fields to build
 * download requests and writes resourcePath back after the download. Items of type "DIR" group
 * other items through subitems.
 */
package com.beldanex.fans.biz.argallery;

import java.util.ArrayList;
import java.util.List;

public class ArCollection {

    /**
     * Values compared against type: openHUD in ArCommand accepts the last three as media, and
     * ArGallery downloads only items of the first.
     */
    public static final String TYPE_3D = "3D";
    public static final String TYPE_AUDIO = "AUDIO";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_IMAGE = "IMAGE";

    private String id;
    /**
     * The string fields start empty, so their getters return non-null values unless a setter is
     * given null; id, author and subitems have no default.
     */
    private String title = "";
    private String resourceDigest = "";

    public String getResourceDigest() {
        return resourceDigest;
    }

    public void setResourceDigest(String resourceDigest) {
        this.resourceDigest = resourceDigest;
    }

    private String introduction = "";
    private ArUser author;
    private Boolean isMyWork = false;
    private String AC = "";
    private String type = "";
    private String thumbnailUrl = "";
    private String thumbnailBackgroudUrl = "";

    private String resourceId = "";
    private String resourceUri = "";
    private String resourcePath = "";
    /**
     * Stays null until the first addSubitem, so callers must check for null, as ArGallery does
     * before walking a DIR.
     */
    private List<ArCollection> subitems;


    public ArCollection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public ArUser getAuthor() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setAuthor(ArUser author) {
        this.author = author;
    }

    public void setMyWork(Boolean myWork) {
        isMyWork = myWork;
    }

    public void setAC(String AC) {
        this.AC = AC;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnailBackgroudUrl(String thumbnailBackgroudUrl) {
        this.thumbnailBackgroudUrl = thumbnailBackgroudUrl;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Boolean isMyWork() {
        return isMyWork;
    }

    public String getAC() {
        return AC;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public List<ArCollection> getSubitems() {
        return subitems;
    }

    /**
     * Creates the list on first use; the same item added twice is kept twice.
     */
    public void addSubitem(ArCollection collection) {
        if (subitems == null) {
            subitems = new ArrayList<>();
        }
        subitems.add(collection);
    }

}
