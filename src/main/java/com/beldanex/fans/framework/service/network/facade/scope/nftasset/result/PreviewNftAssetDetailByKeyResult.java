/*
 * Response for previewing an asset by key: a flat MobileBaseResult subclass of public fields close
 * to NftAssetDetailResult. It has no third-party button, third-party url or usage restriction
 * fields, and adds tenant plus an isEncodeSuccess flag. Primitive flags such as enableSend,
 * timeLimit, userTransferRestricted and isEncodeSuccess start false, so an unset flag reads as
 * false rather than absent. bOwner, the counts and the lists start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.MobileUserSocialInfo;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 预览接口结果对象
 */

public class PreviewNftAssetDetailByKeyResult extends MobileBaseResult implements Serializable {

    /**
     * 是否可转赠
     */
    public boolean enableSend = false;


    /**
     * bizMark
     */
    public String bizMark;

    /**
     * transferTime
     */
    public String transferTime;

    /**
     * 转赠时间相关
     */
    public boolean timeLimit = false;

    /**
     * 是否是用户限制后的转赠链接
     */
    public boolean userTransferRestricted = false;

    /**
     * 用户限制后的转赠链接的过期时间
     */
    public Date userTransferRestrictionDeadline;

    /**
     * Limit message placed with the transfer limit fields above; unlike those primitive flags it
     * has no default and stays null if not filled.
     */
    public String limitMsg;
    /**
     * Day count for the same limit fields; an Integer that may be null, so unboxing it without a
     * check throws NullPointerException.
     */
    public Integer limitDay;

    /**
     * msgId
     */
    public String msgId;

    /**
     * title
     */
    public String title;

    /**
     * skuId
     */
    public String skuId;

    /**
     * nftId
     */
    public String nftId;

    /**
     * nftName
     */
    public String nftName;

    /**
     * 如果是orderTypeFlag则此处存储orderTime
     */
    public String orderTime;

    /**
     * txHash
     */
    public String txHash;

    /**
     * nftId类型信息
     */
    public String nodeType;

    /**
     * 状态
     */
    public String status;

    /**
     * 分配时间
     */
    public Long moldTime;

    /**
     * 是否是自己收藏的
     */
    public Boolean bOwner;

    /**
     * 分享点击我的分享出差文案
     *
     */
    public String promptMsg;

    /**
     * 机构艺术品
     */
    public List<NftAssetItem> items;

    /**
     * 模板生成描述
     */
    public String description;

    /**
     * 唯一hashId
     */
    public String uniHash;

    /**
     * 发行id
     */
    public String contractId;

    /**
     * 来源节点
     */
    public String fromBcid;

    /**
     * 当前节点
     */
    public String currentBcid;

    /**
     * 发布时间
     */
    public String publishTime;

    /**
     * 收藏时间
     */
    public Date receiveTime;

    /**
     * 模板生成描述
     */
    public String remark;

    /**
     * 显示新标签
     */
    public String displayLabel;

    /**
     * 资产id为:信用双钱包用户的ID，目前使用uid
     */
    public String bizId;

    /**
     * itemUrl
     */
    public String itemUrl;

    /**
     * miniImageUrl
     */
    public String miniImageUrl;
    /**
     * 作者
     */
    public String author;

    /**
     * Business type text, as in NftAssetDetailResult; it has no default and stays null until
     * assigned.
     */
    public String bizType;

    /**
     * entityId所属的生产方。
     * 如下：
     * 1. Q2BQuantum，代表是量子链发出的藏品
     */
    public String tenant;

    /**
     * 是否加密成功。false 代表加密钱包id失败。 其他业务继续
     */
    public boolean isEncodeSuccess = false;

    /**
     * 最大超时时间,单位天
     */
    public Integer overduePeriod;

    /**
     * 来源
     */
    public String issuer;
    /**
     * 去使用。用于兼容横版竖版的文案
     */
    public String toUse;

    /**
     * 创建者信息
     */
    public MobileUserSocialInfo producerInfo;

    /**
     * 收藏者信息
     */
    public MobileUserSocialInfo collectorInfo;

}
