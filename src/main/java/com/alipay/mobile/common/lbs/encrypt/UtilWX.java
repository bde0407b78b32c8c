/*
 * Wraps the security-guard static data store and static data encrypt components to decrypt strings
 * (Get) and encrypt them (Put). Both methods follow the same path. They reject null or empty input
 * or a null DataContext, then fetch and cache the two components in static fields shared by all
 * instances. They take the key from extData when present, otherwise from the store by index, and
 * call the encrypt component with it. A missing component or key, or a SecException, yields null,
 * so the return value does not show which step failed.
 */
package com.alipay.mobile.common.lbs.encrypt;

import android.content.ContextWrapper;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alipay.mobile.common.logging.api.LoggerFactory;

public class UtilWX
{
    
    public final static String NEW_DYNAMIC_PREFIX = "0000_";    
    private final static String TAG = "LBSEncrypt";
    
    /**
     * Passed to SecurityGuardManager.getInstance on every Get and Put.
     */
    private ContextWrapper context;

    public UtilWX(ContextWrapper context)
    {
        this.context = context;
    }

    /**
     * Static, so the components are fetched once and reused by every UtilWX; volatile, so a
     * component stored by one thread is seen by the others.
     */
    private volatile static IStaticDataStoreComponent staticDataStoreComponent;
    private volatile static IStaticDataEncryptComponent staticDataEncryptComponent;
    
    public String Get(String dataNotBase64, DataContext dataCtx)
    {
        // Example: Get("", ctx) returns null at once without touching security guard.
        if (dataNotBase64 == null || dataNotBase64.length() <= 0 || dataCtx == null)
        {
            return null;
        }        
        try
        {
            // Get fetches the manager once and reuses it for both component lookups, while Put
            // calls getInstance again for each lookup it needs.
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            if(staticDataStoreComponent == null) {
            	staticDataStoreComponent = securityGuardManager.getStaticDataStoreComp();
            }
            if (staticDataStoreComponent != null)
            {
                String cryptKey = null;
                if (dataCtx.extData != null)
                {
                    // When extData is set it becomes the key directly and the store is not
                    // consulted.
                    cryptKey = new String(dataCtx.extData);
                } else
                {
                    // A negative index is clamped, so index -1 reads the key at index 0.
                    cryptKey = staticDataStoreComponent.getAppKeyByIndex(dataCtx.index < 0 ? 0 : dataCtx.index, "");
                }
                if (cryptKey != null)
                {
                    if(staticDataEncryptComponent == null) {
                        staticDataEncryptComponent = securityGuardManager.getStaticDataEncryptComp();
                    }
                    if(staticDataEncryptComponent != null) {
                        // Returns the component's result as is, which may itself be null.
                        return staticDataEncryptComponent.staticSafeDecrypt(16, cryptKey, dataNotBase64, "");
                    }
                } 
            }
        } catch (SecException e) {
        	LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        return null;
    }

    public String Put(String dataNotBase64, DataContext dataCtx)
    {
        // Same input rules as Get: null, empty data or a null context give null.
        if (dataNotBase64 == null || dataNotBase64.length() <= 0 || dataCtx == null)
        {
            return null;
        }
        try
        {
            if(staticDataStoreComponent == null)
            {
                staticDataStoreComponent = SecurityGuardManager.getInstance(context).getStaticDataStoreComp();
            }
            if (staticDataStoreComponent != null)
            {
                String cryptKey = null;
                if (dataCtx.extData != null)
                {
                    cryptKey = new String(dataCtx.extData);
                } else
                {
                    cryptKey = staticDataStoreComponent.getAppKeyByIndex(dataCtx.index < 0 ? 0 : dataCtx.index, "");
                }
                if (cryptKey != null)
                {
                	if(staticDataEncryptComponent == null) {
	                    staticDataEncryptComponent = SecurityGuardManager.getInstance(context).getStaticDataEncryptComp();
                    }
                    if (staticDataEncryptComponent != null)
                    {
                        // Uses the same mode constant, key choice and empty trailing argument as
                        // Get.
                        return staticDataEncryptComponent.staticSafeEncrypt(16, cryptKey, dataNotBase64, "");
                    }
                }
            }
        } catch (SecException e)
        {
			// The exception is logged and swallowed, and the method falls through to return null.
			LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        return null;
    }
    
}
