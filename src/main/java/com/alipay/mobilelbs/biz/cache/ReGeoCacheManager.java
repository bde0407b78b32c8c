/*
 * Keeps reverse-geocode results in memory and mirrors them to SharedPreferences. The outer key is
 * a string that LBSSwitchConfig builds from latitude, longitude and level, and the inner key is
 * the level as a string. The disk copy is a Base64 string of the Java-serialized LRUCache. Adding
 * a result marks the cache dirty and queues a save on the LBSLogManager handler; the save copies
 * the cache under the instance lock and serializes the copy outside it. The constructor queues a
 * load on the same handler, which merges the disk copy with anything added in the meantime. Each
 * lookup first resizes the cache to the currently configured size.
 */
package com.alipay.mobilelbs.biz.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.Base64;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobilelbs.biz.core.log.LBSLogManager;
import com.alipay.mobilelbs.biz.model.LBSModel;
import com.alipay.mobilelbs.biz.model.ReGeocodeModel;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;
import com.alipay.mobilelbs.biz.util.LBSUtil;
import com.alipay.mobilelbs.biz.util.LRUCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于经纬度的地址信息管理
 * 存储结构设计简述: 
 * {经纬度坐标+regeocodeversion,{level,ReGeocodeModel}}
 */
public class ReGeoCacheManager {
	//日志tag标签
    private static final String TAG = "ReGeoCacheManager";
    /**
     * Set by addReGeocodeResultToCache and cleared by saveCacheToSharedPreference just before it
     * queues a write; while it is false, a save call writes nothing.
     */
    private AtomicBoolean isCacheUpdate = new AtomicBoolean(false);
    //Regeo全局缓存,size可通过lbsconfigment配置
    private LRUCache<String, Map<String, ReGeocodeModel>> mReGeocodeCache;

    /**
     * 缓存到sp中的文件名
     */
    private static final String REGEOCODE_SP_FILENAME = "regeocode_sp_filename";

    /**
     * 缓存到sp中的文件key
     */
    private static final String REGEOCODE_SP_KEYNAME = "regeocode_sp_keyname";

    /**
     * Capacity comes from the config at construction; the disk load finishes later on the handler
     * thread, so lookups made right after construction see only results added in memory.
     */
    public ReGeoCacheManager() {
        mReGeocodeCache = new LRUCache<String, Map<String, ReGeocodeModel>>(
                LBSSwitchConfig.getConfigRegeoCacheSize());
        getCacheFromSharedPreference();
    }

    /**
     * Rebuilds the cache only when the configured size differs from the current capacity; a
     * negative config gives capacity 0, which turns off both adding and lookup.
     */
    private void initCacheMap() {
        int newcachesize = LBSSwitchConfig.getConfigRegeoCacheSize();
        int oldsize = mReGeocodeCache.getmCacheSize();
        if (newcachesize == oldsize) {
            return;
        }
        LRUCache<String, Map<String, ReGeocodeModel>> temp =
                new LRUCache<String, Map<String, ReGeocodeModel>>(newcachesize < 0 ? 0 : newcachesize);

        //新size大于0时，将旧缓存迁移到新的map中
        if (newcachesize > 0) {
            if (mReGeocodeCache.getmCacheSize() < newcachesize) {
                //直接putall就好了
                temp.putAll(mReGeocodeCache);
            } else {
                //只保留最后newcachesize个元素
                Set<Entry<String, Map<String, ReGeocodeModel>>> entrySet = mReGeocodeCache.entrySet();
                Iterator<Entry<String, Map<String, ReGeocodeModel>>> iterator = entrySet.iterator();
                // delta counts the entries not yet reached and drops entries while it exceeds the
                // new size: with 50 entries and a new size of 30, the first 20 in iteration order
                // are skipped and the last 30 copied, while 20 entries and size 30 are all copied.
                int delta = mReGeocodeCache.size();
                while (iterator.hasNext()) {
                    Entry<String, Map<String, ReGeocodeModel>> next = iterator.next();
                    if (delta > newcachesize) {
                        delta--;
                        continue;
                    }
                    if (next == null) {
                        continue;
                    }
                    temp.put(next.getKey(), next.getValue());
                }
            }
        }
        // Clearing the old outer map leaves the inner maps intact, because temp holds the same
        // inner map objects.
        mReGeocodeCache.clear();
        mReGeocodeCache = temp;

    }
    /**
     * 向缓存中添加reGeocodeResult
     * 
     * @param latitude
     *            :纬度
     * @param longitude
     *            :经度
     * @param result
     *            :查询结果
     * @param level
     *            :反查地址的地址详细程度,小于6时按6处理
     * 
     */
    public synchronized void addReGeocodeResultToCache(double latitude, double longitude, ReGeocodeResult result,
                                                       int level) {
        if (result == null) {
            LoggerFactory.getTraceLogger().info(TAG, "addReGeocodeResultToCache, result == null");
            return;
        }
        // Capacity 0 means caching is off by config, so nothing is stored or saved.
        if (mReGeocodeCache.getmCacheSize() == 0) {
            return;
        }
        // Levels below 6 share the level-6 slot; the lookup clamps the same way, so a result added
        // at level 3 is found by a lookup at level 5.
        if (level < 6) {
            level = 6;
        }
        // Level 10 and 11 entries are stored only when the street number or POI list that those
        // levels need is present.
        if (level == 10 && result.getStreetNumber() == null) {
            return;
        }
        if (level == 11 && result.getPois() == null) {
            return;
        }
        String streetNumberBusiness = LBSSwitchConfig.getRegeoKeyByRegeoVersionAndLatLonPoint(latitude, longitude, level);
        ReGeocodeModel reGeocodemodel = new ReGeocodeModel(result);
        // An existing inner map is changed in place, replacing any model already stored for this
        // level; the outer put is needed only for a new key.
        Map<String, ReGeocodeModel> innermap = mReGeocodeCache.get(streetNumberBusiness);
        if (innermap == null) {
            innermap = new HashMap<String, ReGeocodeModel>();
            innermap.put(String.valueOf(level), reGeocodemodel);
            mReGeocodeCache.put(streetNumberBusiness, innermap);
        } else {
            innermap.put(String.valueOf(level), reGeocodemodel);
        }
        // The flag must be set before the save call, because saveCacheToSharedPreference returns
        // without writing while it is false.
        isCacheUpdate.set(true);
        saveCacheToSharedPreference();
    }

    /**
     * 缓存中获取reGeocodeResult
     * @param latitude
     * @param longitude
     * @param level
     * @return 如果没有查到，则为null
     * 
     */
    public synchronized ReGeocodeResult getRegeocodeResultFromCache(double latitude, double longitude, int level) {
        if (level < 6) {
            level = 6;
        }
        // Resizing is done on reads, so a changed config size, or the capacity brought in by a
        // disk load, is brought into line at the next lookup.
        initCacheMap();
        // Both caching being off and an empty cache answer null before any key is built.
        if (mReGeocodeCache.getmCacheSize() == 0) {
            return null;
        }
        if (mReGeocodeCache.isEmpty()) {
            return null;
        }
        String streetNumberBusiness = LBSSwitchConfig.getRegeoKeyByRegeoVersionAndLatLonPoint(latitude, longitude, level);
        Map<String, ReGeocodeModel> map = mReGeocodeCache.get(streetNumberBusiness);
        if (map == null) {
            return null;
        }
        ReGeocodeModel reGeocodemodel = map.get(String.valueOf(level));
        if (reGeocodemodel == null) {
            return null;
        }
        // Converts the stored model back into a ReGeocodeResult.
        return reGeocodemodel.initReGeoResultFromReGeocodeModel();
    }

    /**
     * 直接通过locationlist从缓存中看是否有reGeocodeResult，如果有则直接填充好lbslocation及reGeocodelevel并一起return
     * 
     * @param list
     * @param level
     * @return 如果没有查到，则为null
     */
    public synchronized LBSModel getRegeocodeResultByLocationList(List<LBSLocation> list, int level) {
        // Locations are tried in list order and nulls are skipped. Only the first location with a
        // cached result is changed: its level is set and its address fields are filled. Without a
        // hit the method returns null.
        for (int i = 0; i < list.size(); i++) {
            LBSLocation mbliLocation = list.get(i);
            if (mbliLocation == null) {
                continue;
            }
            ReGeocodeResult result = getRegeocodeResultFromCache(mbliLocation.getLatitude(), mbliLocation.getLongitude(), level);
            if (result != null) {
                //设置反查等级
                mbliLocation.setReGeocodeLevel(level);
                //根据level填充adcode和cityadcode
                LBSUtil.chooseAdcodeByRegeoCodeLevel(result, level);
                //填充mbliocation中的地址详细信息
                LBSUtil.fillLBSLocationWithRegeocodeResult(mbliLocation, result);
                LBSModel lbsModel = new LBSModel();
                lbsModel.setmLBSLocation(mbliLocation);
                lbsModel.setmReGeocodeResult(result);
                return lbsModel;
            }
        }
        return null;
    }

    /**
     * Nothing is loaded when disk caching is off or the handler is null; otherwise the load runs
     * later on the handler thread, and an empty or unreadable store leaves memory as it is.
     */
    public void getCacheFromSharedPreference() {
        if (LBSSwitchConfig.isConfigRegeoCacheToSpClosed()) {
            //关闭缓存落磁盘
            return;
        }
        Handler mActlLocationHandler = LBSLogManager.getmLogHandler();
        if (mActlLocationHandler != null) {
            mActlLocationHandler.post(new Runnable() {
                @Override
                public void run() {
                    LRUCache<String, Map<String, ReGeocodeModel>> cacheFromSP = getCacheFromSP();
                    if (cacheFromSP == null) {
                        return;
                    }
                    adjustLRUCache(cacheFromSP);
                }
            });
        }
    }
    
    /**
     * 将读取到的lru和当前的lru做实时调整
     * @param cacheFromSP
     */
    private synchronized void adjustLRUCache(LRUCache<String, Map<String, ReGeocodeModel>> cacheFromSP) {
		// Merges the in-memory cache into the loaded one and then adopts the loaded one. For a key
		// present in both, the disk models win per level and memory only fills missing levels:
		// disk {6, 8} and memory {8, 10} give 6 and 8 from disk and 10 from memory. Keys found
		// only in memory are added whole.
		Set<Entry<String, Map<String, ReGeocodeModel>>> entrySet = this.mReGeocodeCache.entrySet();
		//遍历当前lru的所有键值对
		for(Entry<String, Map<String, ReGeocodeModel>> entry : entrySet){
			if(entry == null){
				continue;
			}
			if(cacheFromSP.containsKey(entry.getKey())){
				Map<String, ReGeocodeModel> spMap = cacheFromSP.get(entry.getKey());
				Map<String, ReGeocodeModel> cacheMap = entry.getValue();
				if(cacheMap == null){
					continue;
				}
				if(spMap == null){
					spMap = new HashMap<>();
					cacheFromSP.put(entry.getKey(), spMap);
				}
				Set<Entry<String, ReGeocodeModel>> cacheEntrySet = cacheMap.entrySet();
				for(Entry<String, ReGeocodeModel> spreGeoEntry : cacheEntrySet){
					if(spreGeoEntry == null){
						continue;
					}
					if(spMap.containsKey(spreGeoEntry.getKey())){
						continue;
					}
					spMap.put(spreGeoEntry.getKey(), spreGeoEntry.getValue());
				}
			}else{
				cacheFromSP.put(entry.getKey(), entry.getValue());
			}
		}
		// The adopted cache keeps whatever capacity it was deserialized with until the next
		// lookup's initCacheMap resets it to the config.
		this.mReGeocodeCache.clear();
		this.mReGeocodeCache = cacheFromSP;
	}

	/**
     * 用于保存当前lru至磁盘
     */
    public void saveCacheToSharedPreference() {
        if (LBSSwitchConfig.isConfigRegeoCacheToSpClosed()) {
            //关闭缓存落磁盘
            return;
        }
        if (isCacheUpdate.get()) {
            isCacheUpdate.set(false);
        } else {
            return;
        }
        Handler mActlLocationHandler = LBSLogManager.getmLogHandler();
        if (mActlLocationHandler != null) {
            mActlLocationHandler.post(new Runnable() {
                @Override
                public void run() {
                	// The copy is made under the instance lock and serialized without it, so adds
                	// and lookups are not held up by disk I/O and cannot change the maps while
                	// they are being written.
                	LRUCache<String, Map<String, ReGeocodeModel>> cloneLRUCache = cloneLRUCache();
                    saveCacheToSP(cloneLRUCache);
                }
            });
        }
    }
    
    /**
     * Deep copy with the same capacity: new outer cache, new inner HashMaps and a clone of each
     * model.
     */
    private synchronized LRUCache<String, Map<String, ReGeocodeModel>> cloneLRUCache(){
    	LRUCache<String, Map<String, ReGeocodeModel>> cloneLru = new LRUCache<>(this.mReGeocodeCache.getmCacheSize());
    	Set<Entry<String, Map<String, ReGeocodeModel>>> entrySet = this.mReGeocodeCache.entrySet();
		for(Entry<String, Map<String, ReGeocodeModel>> entry : entrySet){
			if(entry == null){
				continue;
			}
			Map<String, ReGeocodeModel> cacheMap = entry.getValue();
			Map<String, ReGeocodeModel> newCloneMap = new HashMap<>();
			Set<Entry<String, ReGeocodeModel>> cacheEntrySet = cacheMap.entrySet();
			for(Entry<String, ReGeocodeModel> spreGeoEntry : cacheEntrySet){
				if(spreGeoEntry == null){
					continue;
				}
				ReGeocodeModel regeo = spreGeoEntry.getValue();
				newCloneMap.put(spreGeoEntry.getKey(), regeo.clone());
			}
			cloneLru.put(entry.getKey(), newCloneMap);
		}
    	return cloneLru;
    }
    
    /**
     * The whole cache is stored as one Base64 string under a single key and committed
     * synchronously on the handler thread; any throwable is logged and swallowed.
     */
    private void saveCacheToSP(LRUCache<String, Map<String, ReGeocodeModel>> cacheFromSP) {
        try {
            SharedPreferences sp = LauncherApplicationAgent.getInstance().getApplicationContext()
                    .getSharedPreferences(REGEOCODE_SP_FILENAME, Context.MODE_PRIVATE);
            Editor spEditor = sp.edit();
            //序列化后以Base64字符串保存
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
            objectOutputStream.writeObject(cacheFromSP);
            String lruString = Base64.encode(baos.toByteArray());
            objectOutputStream.close();
            baos.close();
            spEditor.putString(REGEOCODE_SP_KEYNAME, lruString);
            spEditor.commit();
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "saveCacheToSP error, msg=" + t);
        }
    }

    /**
     * 从sp中读取并反序列化缓存
     * @return 没有缓存或读取失败时为null
     */
    private LRUCache<String, Map<String, ReGeocodeModel>> getCacheFromSP() {
        try {
            SharedPreferences sp = LauncherApplicationAgent.getInstance().getApplicationContext()
                    .getSharedPreferences(REGEOCODE_SP_FILENAME, Context.MODE_PRIVATE);
            // A missing key reads as an empty string and gives null, as do the decoding,
            // deserialization and class errors caught below.
            String lruCacheContent = sp.getString(REGEOCODE_SP_KEYNAME, "");
            if (TextUtils.isEmpty(lruCacheContent)) {
                return null;
            }
            byte[] lruByteByteArray = Base64.decode(lruCacheContent);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(lruByteByteArray);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            LRUCache<String, Map<String, ReGeocodeModel>> lruCache = (LRUCache<String, Map<String, ReGeocodeModel>>) objectInputStream
                    .readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
            return lruCache;
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "getCacheFromSP, msg=" + t);
            return null;
        }
    }
}
