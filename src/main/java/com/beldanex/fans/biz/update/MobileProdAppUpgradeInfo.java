/*
 * Converts the mobile product server's numeric upgrade code into the shared UPGRADE_TYPE. The
 * class is public, and setUpgradeCode lets a code be applied after construction.
 */
package com.beldanex.fans.biz.update;

/**
 * Description: 移动产品服务端升级信息
 */
public class MobileProdAppUpgradeInfo extends AppUpgradeInfo {
    public static final int UPGRADE_CODE_INVALID = 0;

    // 检测未找到版本升级或版本没有比本地的更加新
    public static final int UPGRADE_CODE_NO_UPGRADE = 20301;

    // app内检测发现新版本，一键升级
    public static final int UPGRADE_CODE_DETECT_UPGRADE = 20302;

    // app内检测更新，发现有新版本并且提示版本号升级
    public static final int UPGRADE_CODE_REMIND_UPGRADE =  20303;

    // app内检测更新，发现有新版本并且强制版本升级，不可关闭
    public static final int UPGRADE_CODE_FORCED_UPGRADE =  20304;

    /**
     * Goes through setUpgradeType, so a forced code also sets the force flag, while a later
     * non-forced code does not clear it.
     */
    public void setUpgradeCode(int upgradeCode) {
        this.setUpgradeType(getUpgradeType(upgradeCode));
    }

    public MobileProdAppUpgradeInfo() {
        super(UPGRADE_TYPE.INVALID);
    }

    public MobileProdAppUpgradeInfo(int upgradeCode) {
        super(getUpgradeType(upgradeCode));
    }

    /**
     * Codes 20301 to 20304 map in order to NO_UPGRADE, DETECT_UPGRADE, REMIND_UPGRADE and
     * FORCED_UPGRADE. Any other value, such as 0 or 20305, gives INVALID.
     */
    private static UPGRADE_TYPE getUpgradeType(int upgradeCode) {
        UPGRADE_TYPE upgradeType;
        switch (upgradeCode) {
            case UPGRADE_CODE_NO_UPGRADE:
                upgradeType = UPGRADE_TYPE.NO_UPGRADE;
                break;

            case UPGRADE_CODE_DETECT_UPGRADE:
                upgradeType = UPGRADE_TYPE.DETECT_UPGRADE;
                break;

            case UPGRADE_CODE_REMIND_UPGRADE:
                upgradeType = UPGRADE_TYPE.REMIND_UPGRADE;
                break;

            case UPGRADE_CODE_FORCED_UPGRADE:
                upgradeType = UPGRADE_TYPE.FORCED_UPGRADE;
                break;
            default:
                upgradeType = UPGRADE_TYPE.INVALID;
                break;
        }
        return upgradeType;
    }

}
