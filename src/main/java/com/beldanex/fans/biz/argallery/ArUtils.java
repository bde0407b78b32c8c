/*
 * Converts gallery query results into gallery, collection and user objects, and turns those
 * objects back into JSON trees. createGalleryFrom reads the gallery, theme and user models of one
 * result and maps each theme item through createCollectionFrom, which recurses into directory
 * items. The toJSONObject overloads walk the same shape the other way: a gallery to its
 * collections, and each collection to its author and subitems. Most null text fields are written
 * as empty strings. Both directions rename the server type THREE_DIMENSIONS to 3D.
 */
package com.beldanex.fans.biz.argallery;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryThemeItemModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryThemeModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryUserInfoModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileArGalleryThemeQueryResult;

import java.util.List;

public class ArUtils {
    /**
     * Builds the gallery JSON with text fields defaulted to empty strings and flags and counts
     * written as they are. The creator object is always attached and stays empty when the gallery
     * has no creator. Collections are added only when the list is non-null, each through the
     * collection overload. If an exception is thrown while filling, filling stops and the object
     * built so far is returned.
     */
    public static JSONObject toJSONObject(ArGallery arGallery) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", arGallery.getId() == null ? "" : arGallery.getId());
            json.put("serialNumber", arGallery.getSerialNumber() == null ? "" : arGallery.getSerialNumber());
            json.put("name", arGallery.getName() == null ? "" : arGallery.getName());
            JSONObject creator = new JSONObject();
            json.put("creator", creator);
            ArUser author = arGallery.getCreator();
            if (author != null) {
                creator.put("nickname", author.getNickname() == null ? "" : author.getNickname());
                creator.put("avatarUrl", author.getAvatarUrl() == null ? "" : author.getAvatarUrl());
                // Unlike the user overload, a missing avatar type defaults to normal here rather
                // than to an empty string.
                creator.put("avatarType", author.getAvatarType() == null ? "normal" : author.getAvatarType());
            }
            json.put("isMine", arGallery.isMine());
            json.put("canShuttle", arGallery.canShuttle());
            json.put("totalCollectionCount", arGallery.getTotalCollectionCount());
            json.put("title", arGallery.getTitle() == null ? "" : arGallery.getTitle());
            json.put("introduction", arGallery.getIntroduction() == null ? "" : arGallery.getIntroduction());
            json.put("type", arGallery.getType() == null ? "" : arGallery.getType());
            json.put("skinId", arGallery.getSkinId() == null ? "" : arGallery.getSkinId());
            json.put("skinUrl", arGallery.getSkinUrl() == null ? "" : arGallery.getSkinUrl());

            List<ArCollection> collections = arGallery.getCollections();
            if (collections != null) {
                JSONArray collectionsJSONArray = new JSONArray();
                for (ArCollection arCollection : collections) {
                    JSONObject collectionJSONObj = toJSONObject(arCollection);
                    collectionsJSONArray.add(collectionJSONObj);
                }
                json.put("collections", collectionsJSONArray);
            }
        } catch (Exception exception) {
        }
        return json;
    }

    /**
     * Returns an empty object for a null user, so a collection without an author still gets an
     * author key. The id is written without a default.
     */
    public static JSONObject toJSONObject(ArUser arUser) {
        JSONObject jsonObject = new JSONObject();
        if (arUser != null) {
            jsonObject.put("id", arUser.getId());
            jsonObject.put("avatarUrl", arUser.getAvatarUrl() == null ? "" : arUser.getAvatarUrl());
            jsonObject.put("avatarType", arUser.getAvatarType() == null ? "" : arUser.getAvatarType());
            jsonObject.put("nickname", arUser.getNickname() == null ? "" : arUser.getNickname());
        }
        return jsonObject;
    }

    /**
     * Converts one collection and, recursively, its subitems, to the depth of the item tree built
     * by createCollectionFrom. The collection itself must be non-null because it is dereferenced
     * at once.
     */
    public static JSONObject toJSONObject(ArCollection collection) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", collection.getId() == null ? "" : collection.getId());
        jsonObject.put("title", collection.getTitle() == null ? "" : collection.getTitle());
        jsonObject.put("introduction", collection.getIntroduction() == null ? "" : collection.getIntroduction());
        jsonObject.put("author", toJSONObject(collection.getAuthor()));
        jsonObject.put("isMyWork", collection.isMyWork());
        jsonObject.put("AC", collection.getAC() == null ? "" : collection.getAC());
        jsonObject.put("type", collection.getType() == null ? "" : collection.getType());
        jsonObject.put("thumbnailUrl", collection.getThumbnailUrl() == null ? "" : collection.getThumbnailUrl());
        // resourceUri is chosen by type: a 3D collection takes the resource path, any other type
        // takes the resource URI, and a null type leaves the key out. For example, an item whose
        // server type is THREE_DIMENSIONS becomes type 3D in createCollectionFrom and so takes the
        // path branch.
        if (collection.getType() != null) {
            if (collection.getType().equals("3D")) {
                jsonObject.put("resourceUri", collection.getResourcePath());
            } else {
                jsonObject.put("resourceUri", collection.getResourceUri());
            }
        }
        jsonObject.put("resourceId", collection.getResourceId());

        if (collection.getSubitems() != null) {
            JSONArray subitemsJSONArray = new JSONArray();
            for (ArCollection arCollection : collection.getSubitems()) {
                JSONObject subItemObj = toJSONObject(arCollection);
                subitemsJSONArray.add(subItemObj);
            }
            jsonObject.put("subitems", subitemsJSONArray);
        }
        return jsonObject;
    }

    /**
     * Assembles a gallery from the three models in a query result. All three models, the theme's
     * skin type and its item list must be non-null, since each is dereferenced without a check.
     * Collections are added in item-list order.
     */
    public static ArGallery createGalleryFrom(MobileArGalleryThemeQueryResult r) {
        ArGalleryModel galleryModel = r.galleryModel;
        ArGalleryThemeModel themeModel = r.galleryThemeModel;
        ArGalleryUserInfoModel userModel = r.userInfoModel;

        ArGallery gallery = new ArGallery(galleryModel.galleryId);
        gallery.setName(galleryModel.galleryName);
        gallery.setSerialNumber(galleryModel.galleryIdStr);

        gallery.setTitle(themeModel.title);
        gallery.setIntroduction(themeModel.introduction);
        gallery.setMine(r.isOwn);
        gallery.setSkinId(r.galleryThemeModel.arResourceFileId);
        gallery.setSkinUrl(r.galleryThemeModel.arResourceUrl);
        // A skin type of THREE_DIMENSIONS becomes 3D; any other value passes through unchanged.
        gallery.setType(r.galleryThemeModel.skinType.equals("THREE_DIMENSIONS") ? "3D" : r.galleryThemeModel.skinType);
        // A missing count is stored as -1, distinct from a real count of 0.
        gallery.setTotalCollectionCount(r.collectionNum == null ? -1 : r.collectionNum.intValue());

        ArUser creator = new ArUser(userModel.uid);
        creator.setNickname(userModel.nickName);
        creator.setAvatarUrl(userModel.avatar);
        creator.setAvatarType(userModel.avatarType);
        gallery.setCreator(creator);

        for (ArGalleryThemeItemModel itemModel : themeModel.themeItemList) {
            ArCollection collection = createCollectionFrom(itemModel);
            gallery.addCollection(collection);
        }

        return gallery;
    }

    /**
     * Maps one theme item to a collection and uses the NFT id both as the collection id and as the
     * AC value. The author gets an empty id and only a nickname, so its JSON has an empty id and
     * empty avatar fields.
     */
    public static ArCollection createCollectionFrom(ArGalleryThemeItemModel itemModel) {
        ArCollection arCollection = new ArCollection(itemModel.nftId);
        arCollection.setType("THREE_DIMENSIONS".equals(itemModel.nftType) ? "3D" : itemModel.nftType);
        arCollection.setTitle(itemModel.title);
        arCollection.setAC(itemModel.nftId);
        ArUser author = new ArUser("");
        author.setNickname(itemModel.author);
        arCollection.setAuthor(author);
        arCollection.setIntroduction(itemModel.skuDesc);
        // With no owning type, the my-work flag keeps its default; COLLECTION yields false and any
        // other value yields true.
        if (itemModel.itemOwningType != null) {
            arCollection.setMyWork(!itemModel.itemOwningType.equals("COLLECTION"));
        }
        arCollection.setResourceId(itemModel.resourceFileId);
        arCollection.setResourceUri(itemModel.resourceUrl);
        arCollection.setResourceDigest(itemModel.resourceMd5);
        arCollection.setThumbnailUrl(itemModel.thumbnailUrl);
        // Only DIR items have their subitem lists converted, recursively; subitems of any other
        // type are dropped.
        if (itemModel.nftType != null && itemModel.nftType.equals("DIR") && itemModel.subItemList != null) {
            for (ArGalleryThemeItemModel subitem : itemModel.subItemList) {
                ArCollection subCollection = createCollectionFrom(subitem);
                arCollection.addSubitem(subCollection);
            }
        }
        return arCollection;
    }
}
