/*
 * Creates one shared manager that loads a location implementation by class name through its own
 * class loader and passes location queries to it. A load failure is logged and leaves the
 * implementation null. While it is null, each getLBSLocation call retries the load first.
 */
package com.alipay.mobile.common.lbs;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class LBSLocationCustomManager {
    private static final String TAG = "LBSLocationCustomManager";
    /**
     * 实现类类名，通过反射加载
     */
    private static final String CASHIER_IMPL_CLASSNAME = "com.alipay.mobilelbs.biz.core.LBSLocationCustomImpl";
    /**
     * 实现的接口对象
     */
    private LBSLocationCustomInterface cashierInterface; 
    /**
     * 单例对象
     */
	private static volatile LBSLocationCustomManager instance;
	
	private LBSLocationCustomManager(){
        initCashierInterface();
    }

	public static LBSLocationCustomManager getInstance(){
		// Double-checked locking: the volatile field lets a thread that skips the lock still see a
		// fully built instance.
		if(instance == null){
			synchronized (LBSLocationCustomManager.class) {
				if(instance == null){
					instance = new LBSLocationCustomManager();
				}
			}
		}
		return instance;
	}
	
	private void initCashierInterface() {
        //初始化实现类
        try {
            cashierInterface = 
                    (LBSLocationCustomInterface)getClass().getClassLoader().loadClass(CASHIER_IMPL_CLASSNAME).newInstance();
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
    }
	
	/**
     * 通过实现类获取定位，实现类不可用时返回null
     * @param request
     */
    public LBSLocation getLBSLocation(LBSLocationRequest request) {
        // A failed constructor load is retried here on every call, so the result stays null until
        // the class can be loaded.
        if(cashierInterface == null){
            initCashierInterface();
        }
        if(cashierInterface != null){
            return cashierInterface.getLBSLocation(request);
        }
        return null;
    }
	
}
