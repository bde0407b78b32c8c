/*
 * Serializable AR-shoot asset record whose public fields are filled from a network result and read
 * directly by callers. Identity rests on key alone: equals and hashCode ignore every other field,
 * so two records with one key but different URLs or titles collapse into one entry in a set or
 * map. dirItemList nests records of this same type, so assets can form a tree.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.asset;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ArShootAssetModel implements Serializable {
  // Hot-patch hook; when set, methods may be redirected to a patch
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * This is the only field equals and hashCode read, so changing it while the object sits in a
   * HashSet or is used as a HashMap key makes it unfindable there.
   */
  public String key;
  public String nftId;
  public String skuId;
  public String skuType;
  public String title;
  public String categoryCode;
  public String categoryName;
  public String specialEffectCode;
  public String specialEffectName;
  public String thumbnailFileId;
  public String thumbnailUrl;
  public String originFileId;
  public String originUrl;
  public String resourceFileId;
  public String resourceUrl;
  public String resourceMd5;
  public String nftBgUrl;
  public List<AssetSubResourceModel> subResourceList;
  /**
   * Holds child records of this same type; toString prints them recursively, so deep nesting gives
   * long output.
   */
  public List<ArShootAssetModel> dirItemList;
  public Boolean isAiPicture;
  public String renderConfigUrl;
  public String bizType;

  /**
   * Equal only to an object of exactly this class with the same key; a subclass instance never
   * matches, and a null key equals another null key.
   */
  @Override
  public boolean equals(Object o) {
    // When a redirect is installed and marks its result supported, that boxed value is returned
    // and the key comparison below never runs; hashCode and toString use the same gate.
    ChangeQuickRedirect redirect = changeQuickRedirect;
    if (redirect != null) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, redirect, false, "7671",
          new Class[]{Object.class}, boolean.class);
      if (result.isSupported) {
        return (Boolean) result.result;
      }
    }
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ArShootAssetModel that = (ArShootAssetModel) o;
    return Objects.equals(key, that.key);
  }

  /**
   * Hashes key alone to stay consistent with equals; Objects.hash wraps it in a one-element array,
   * so a null key gives 31 and a key k gives 31 + k.hashCode().
   */
  @Override
  public int hashCode() {
    ChangeQuickRedirect redirect = changeQuickRedirect;
    if (redirect != null) {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, "7672", new Class[0],
          int.class);
      if (result.isSupported) {
        return (Integer) result.result;
      }
    }
    return Objects.hash(key);
  }

  /**
   * Builds a one-line debug string of every field; string fields are wrapped in single quotes,
   * while the lists, isAiPicture, renderConfigUrl and bizType are not, and nulls print as null.
   */
  @Override
  public String toString() {
    ChangeQuickRedirect redirect = changeQuickRedirect;
    if (redirect != null) {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, "7670", new Class[0],
          String.class);
      if (result.isSupported) {
        return (String) result.result;
      }
    }
    return "ArShootAssetModel{"
        + "key='"
        + key
        + '\''
        + ", nftId='"
        + nftId
        + '\''
        + ", skuId='"
        + skuId
        + '\''
        + ", skuType='"
        + skuType
        + '\''
        + ", title='"
        + title
        + '\''
        + ", categoryCode='"
        + categoryCode
        + '\''
        + ", categoryName='"
        + categoryName
        + '\''
        + ", specialEffectCode='"
        + specialEffectCode
        + '\''
        + ", specialEffectName='"
        + specialEffectName
        + '\''
        + ", thumbnailFileId='"
        + thumbnailFileId
        + '\''
        + ", thumbnailUrl='"
        + thumbnailUrl
        + '\''
        + ", originFileId='"
        + originFileId
        + '\''
        + ", originUrl='"
        + originUrl
        + '\''
        + ", resourceFileId='"
        + resourceFileId
        + '\''
        + ", resourceUrl='"
        + resourceUrl
        + '\''
        + ", resourceMd5='"
        + resourceMd5
        + '\''
        + ", nftBgUrl='"
        + nftBgUrl
        + '\''
        + ", subResourceList="
        + subResourceList
        + ", dirItemList="
        + dirItemList
        + ", isAiPicture="
        + isAiPicture
        + ", renderConfigUrl="
        + renderConfigUrl
        + ", bizType="
        + bizType
        + '}';
  }
}
