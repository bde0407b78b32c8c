/*
 * Holds the detail of one item as the mobile client receives it, extending MobileBaseResult so the
 * shared result fields travel with it. All fields are public and set directly; boxed fields stay
 * null unless set, while the three primitive boolean flags start false. Nested ItemActivityInfo,
 * ItemSubscribeInfo and ItemReservationInfo objects carry grouped sub-data. The same type is also
 * returned by the preview service's item-detail call.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.item.model.ItemActivityInfo;
import com.beldanex.fans.framework.service.network.facade.scope.item.model.ItemReservationInfo;
import com.beldanex.fans.framework.service.network.facade.scope.item.model.ItemSubscribeInfo;

import java.io.Serializable;
import java.util.List;

public class GetNftItemDetailResult extends MobileBaseResult implements Serializable {

    public String bizMark;

    public String itemId;

    public String itemType;

    public String itemName;

    /**
     * Typed Long here, whereas ItemViewModel carries itemPrice as a String, so values moved
     * between the two need converting.
     */
    public Long itemPrice;

    public Long itemPersonalLimitBuyNum;

    public Long itemNum;

    public Long itemRemainNum;

    //商品运营标签
    public String itemOperationLabel;

    public String itemBuyStatus;

    public Long produceAmount;    //发行数量

    public String creatorName;   //创作者用户名

    public String creatorAvatar; //创作者头像

    /**
     * Boxed Boolean, so null is possible and is distinct from false; unboxing it directly throws
     * when it is null.
     */
    public Boolean isIosPayShow; //是否展示iOS支付

    // 艺术品下关联的活动信息
    public ItemActivityInfo itemActivityInfo;

    public String merchantNo;

    public String skuId;

    public String nftMediaType;

    public String itemDesc;

    //新头像相关信息
    public String producerAvatarType;

    public String producerName;

    public String producerAvatar;

    public String nftMediaUrl;

    public String itemCoverImg;

    public List<String> itemIntroImgs;

    public String itemBackgroundValue;

    public String itemBackgroundType;

    public String creatorIntro;

    /**
     * A Long here but a Date in ItemViewModel.saleStartTime, so mapping one to the other needs a
     * conversion.
     */
    public Long saleStartTime;

    // 产品的销售方式
    public String saleModel;

    // nft备注
    public String nftRemark;
    // 发行方名称
    public String issuerName;

    // 作者的粉丝uid
    public String producerFansUid;

    // 作者的关注状态
    public String followStatus;

    public ItemSubscribeInfo itemSubscribeInfo;

    // 后端系统时间
    public Long backendSystemTime;

    // 是否超出限购且存在待支付订单
    public boolean exceedLimitAndHasWaitPayOrder = false;

    // 是否展示sku数字藏品的首页入口
    public boolean showSkuHomepageEntry = false;

    // 是否可见
    public boolean visible = false;

    public ItemReservationInfo itemReservationInfo;
}
