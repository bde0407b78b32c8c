/*
 * Returns everything a space detail view needs: show and open status strings, space resources, the
 * visiting user and owner, like count with display text and a liked flag, ownership, a
 * limited-time task flag, a render info string, the exhibit, and booth lists. Merchant booths come
 * in seven separate MobileSpaceMediaBooth lists by kind, advertising, picture ad, link, video ad,
 * visual ad, music and brand wall, while product booths use MobileSpaceSkuBooth.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceMediaBooth;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceOwnerInfoModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceResourceModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceSkuBooth;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceUserInfoModel;

import java.util.List;
import java.util.Map;

/**
 * buttonConfigMap is a plain String-to-String map, so the button types its Javadoc describes are
 * not checked by the compiler, and renderInfo travels as a single string. Every field starts null,
 * so an absent booth list and an empty one differ, and a null hasThumbUp or hasOwn is not the same
 * as false.
 */
public class MobileQuerySpaceDetailResult extends MobileBaseResult {
    /**
     * 空间状态
     */
    public String spaceShowStatus;
    /**
     * 空间打开状态
     */
    public String spaceOpenStatus;

    /**
     * 空间资源
     */
    public List<MobileSpaceResourceModel> spaceResourceList;

    /**
     * 用户信息
     */
    public MobileSpaceUserInfoModel visitUserInfo;

    /**
     * 点赞数
     */
    public Integer thumbNum;
    /**
     * 点赞数（有万的话的字符串
     */
    public String thumbNumStr;
    /**
     * 是否点赞
     */
    public Boolean hasThumbUp;

    /**
     * 是否拥有
     * 通过alipayPlatUid 后端判定
     */
    public Boolean hasOwn;

    /**
     * 是否含有限时任务
     */
    public Boolean hasLimitTimeTask;
    /**
     * 主人信息
     */
    public MobileSpaceOwnerInfoModel ownerUserInfo;

    /**
     * renderInfo轻结构
     */
    public String renderInfo;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> advertisingScreenList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> pictureAdScreenBoothList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> linkBoothList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> videoAdScreenBoothList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> visualAdScreenBoothList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> musicBoothList;

    /**
     * 商家展位
     */
    public List<MobileSpaceMediaBooth> brandWallBoothList;

    /**
     * 商品展位
     */
    public List<MobileSpaceSkuBooth> skuBoothList;

    /**
     * 展示信息
     */
    public MobileSpaceResourceModel exhibit;
    
    /**
     * 展位按钮配置
     * 0：展出/撤展按钮（boothExhibitButton）
     * 如撤展，则地图上展位恢复空白状态（准备撤展）；如展出，则地图上展位上出现改商家内容（准备展出）；
     *
     * 1：开始互动按钮（boothMessageButton）
     * 触发信息互动功能，比如摇一摇
     *
     * 展位左上角显示text的按钮 (boothAdIcon)
     * isTxt=1，按钮内容为广告图标
     * isTxt=2，按钮内容为签到图标
     *
     * 展位右下角显示text的按钮（boothNameTxt）
     * 触发Deeplink跳转，且按钮内容为txt
     *
     * 注：其他配置的type请直接忽略，目前如果为2的话，只会是MobileSpaceSkuBooth
     */
    public Map<String, String> buttonConfigMap;
}
