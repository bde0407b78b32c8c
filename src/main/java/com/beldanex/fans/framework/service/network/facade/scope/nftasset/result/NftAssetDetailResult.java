/*
 * Response object for one nft asset's detail view, made only of public fields with no logic. It
 * extends MobileBaseResult and groups transfer rules, third-party button settings, chain
 * identifiers, display text and two MobileUserSocialInfo records. Defaults differ by type:
 * primitive flags start false, the two Boolean flags with initializers, isShowThirdPartyBtn and
 * useRestricted, start false but can later be set to null, and every other field starts null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.MobileUserSocialInfo;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Fields mirror much of PreviewNftAssetDetailByKeyResult, but the two classes share no parent
 * besides MobileBaseResult, so a new field must be added to each one separately. Times are held in
 * mixed forms: Date for receiveTime and the restriction deadline, String for transferTime,
 * publishTime and orderTime, and Long for moldTime.
 */
public class NftAssetDetailResult extends MobileBaseResult implements Serializable{


    /**
     * 是否可转赠
     */
    public boolean enableSend = false;

    /**
     * thirdPartyText 跳转半屏按钮文案
     */
    public String thirdPartyText;

    /**
     * thirdPartyUrl 跳转的url
     */
    public String thirdPartyUrl;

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
     * Message text placed with timeLimit under the transfer time note; it has no default, so it
     * stays null when no limit text is filled in.
     */
    public String limitMsg;
    /**
     * Day count grouped with timeLimit and limitMsg; being an Integer, it can be null, and reading
     * it as an int without a check throws NullPointerException.
     */
    public Integer limitDay;

    /**
     * 是否是用户限制后的转赠链接
     */
    public boolean userTransferRestricted = false;

    /**
     * 用户限制后的转赠链接的过期时间
     */
    public Date userTransferRestrictionDeadline;


    /**
     * 支付宝云母expired:是否过期
     */
    public boolean thirdPartyUrlExpired = false;
    /**
     * msgId
     */
    public String msgId;

    /**
     * title
     */
    public String title;

    /**
     * 发行方
     */
    public String issuer;

    /**
     * itemUrl
     */
    public String itemUrl;

    /**
     * miniImageUrl
     */
    public String miniImageUrl;

    /**
     * 收藏时间
     */
    public Date receiveTime;

    /**
     *SkuId
     */
    public String skuId;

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
     * nftId
     */
    public String nftId;

    /**
     * nftName
     */
    public String nftName;
    /**
     * 发布时间
     */
    public String publishTime;

    /**
     * 模板生成描述
     */
    public String remark;

    /**
     * 如果是orderTypeFlag则此处存储orderTime
     */
    public String orderTime;

    /**
     * txHash
     */
    public String txHash;
    /**
     * 显示新标签
     */
    public String displayLabel;

    /**
     * 作者
     */
    public String author;
    /**
     * @Description 资产id为:信用双钱包用户的ID，目前使用uid
     */
    public String bizId;
    /**
     * @Description 业务类型：redpkg, failRedpkg, coupon, ticket
     */
    public String bizType;

    /**
     * @Description nodeType:赋予nftId类型信息
     * cc:藏品
     * avatar:头像挂件
     * ticket:票包
     */
    public String nodeType;

    /**
     * @Description status:资产状态，主要提供下架展示，后期赋予其他的业务含义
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
     * 是否用于独资展示
     */
    public Boolean isShowThirdPartyBtn = false;

    /**
     * 是否收藏限制
     */
    public Boolean useRestricted = false;

    /**
     * 创建者信息
     */
    public MobileUserSocialInfo producerInfo;

    /**
     * 收藏者信息
     */
    public MobileUserSocialInfo collectorInfo;

    /**
     * 最大超时时间,单位天
     */
    public Integer overduePeriod;

    /**
     * 去使用。用于兼容横版竖版的文案
     */
    public String toUse;

}
