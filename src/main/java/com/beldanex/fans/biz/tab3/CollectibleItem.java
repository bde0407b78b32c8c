/*
 * One of the user's collectibles as the arrange screens show it: its image, its heat (text, link,
 * whether it is rising) and its likes. Two items are the same collectible when their keys match,
 * so a selection kept across page loads still finds them.
 */
package com.beldanex.fans.biz.tab3;

import com.beldanex.fans.biz.tab3.base.CollectibleCategory;

import java.io.Serializable;
import java.util.Objects;

public class CollectibleItem implements Serializable {
    private final String id;
    private final CollectibleCategory type;
    private final String imageUrl;
    private final String heatText;
    private final String heatLink;
    private final boolean hot;
    private final int likeCount;
    private final String likeCountText;
    /** The 3D/AR model file of the item (its resource), and that file once fetched. */
    private String modelUrl;
    private transient java.io.File model;

    public CollectibleItem(String id, CollectibleCategory type, String imageUrl, String heatText, String heatLink,
                           boolean hot, int likeCount, String likeCountText) {
        this.id = id;
        this.type = type;
        this.imageUrl = imageUrl;
        this.heatText = heatText;
        this.heatLink = heatLink;
        this.hot = hot;
        this.likeCount = likeCount;
        this.likeCountText = likeCountText;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public java.io.File getModel() {
        return model;
    }

    public void setModel(java.io.File model) {
        this.model = model;
    }

    /** Readies the item's picture before the engine shows it. */
    public CollectibleRenderer getRenderer() {
        return new CollectibleRenderer(imageUrl);
    }

    public String getId() {
        return id;
    }

    public CollectibleCategory getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHeatText() {
        return heatText;
    }

    public String getHeatLink() {
        return heatLink;
    }

    public boolean isHot() {
        return hot;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLikeCountText() {
        return likeCountText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectibleItem && Objects.equals(id, ((CollectibleItem) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
