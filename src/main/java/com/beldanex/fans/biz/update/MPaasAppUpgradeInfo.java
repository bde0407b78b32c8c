/*
 * Maps the numeric upgrade code from a standard merchant server onto the shared UPGRADE_TYPE, so
 * the rest of the app reads only AppUpgradeInfo. Both constructors are package-private, so only
 * code in this package can build these objects.
 */
package com.beldanex.fans.biz.update;

/**
 * Description: 标准商户服务端升级信息
 */
public class MPaasAppUpgradeInfo extends AppUpgradeInfo {
    public static final int UPGRADE_CODE_INVALID = 0;

    // app内检测更新未找到版本升级或版本没有比本地的更加新
    public static final int UPGRADE_CODE_NO_UPGRADE = 201;

    // app内检测更新，发现有新版本并且提示版本号升级
    public static final int UPGRADE_CODE_SINGLE_REMIND =  202;

    // 发现新版本并且提示版本升级
    public static final int UPGRADE_CODE_MULTI_REMIND =  204;

    // 发现新版本并且强制版本升级，不可关闭
    public static final int UPGRADE_CODE_FORCED_1 =  203;
    public static final int UPGRADE_CODE_FORCED_2 =  206;

    MPaasAppUpgradeInfo() {
        super(AppUpgradeInfo.UPGRADE_TYPE.INVALID);
    }

    MPaasAppUpgradeInfo(int upgradeCode) {
        super(getUpgradeType(upgradeCode));
    }

    /**
     * 201 maps to NO_UPGRADE, 202 to DETECT_UPGRADE, 204 to REMIND_UPGRADE, and both 203 and 206
     * to FORCED_UPGRADE. Anything else, including 0, becomes INVALID. For example, a code of 206
     * yields FORCED_UPGRADE, and the constructor then sets the force flag.
     */
    private static AppUpgradeInfo.UPGRADE_TYPE getUpgradeType(int upgradeCode) {
        AppUpgradeInfo.UPGRADE_TYPE upgradeType;
        switch (upgradeCode) {
            case UPGRADE_CODE_NO_UPGRADE:
                upgradeType = AppUpgradeInfo.UPGRADE_TYPE.NO_UPGRADE;
                break;

            case UPGRADE_CODE_SINGLE_REMIND:
                upgradeType = AppUpgradeInfo.UPGRADE_TYPE.DETECT_UPGRADE;
                break;

            case UPGRADE_CODE_MULTI_REMIND:
                upgradeType = UPGRADE_TYPE.REMIND_UPGRADE;
                break;

            case UPGRADE_CODE_FORCED_1:
                // FALL OVER
            case UPGRADE_CODE_FORCED_2:
                upgradeType = AppUpgradeInfo.UPGRADE_TYPE.FORCED_UPGRADE;
                break;
            default:
                upgradeType = AppUpgradeInfo.UPGRADE_TYPE.INVALID;
                break;
        }
        return upgradeType;
    }

}
