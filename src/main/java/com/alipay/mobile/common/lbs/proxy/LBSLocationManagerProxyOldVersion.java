/*
 * Implements the location-manager proxy API as a lazily created singleton that passes each
 * location call to a LBSLocationProxyInterface delegate obtained once in the constructor. The
 * requestLocationUpdates overloads fill in defaults (30 s interval, 31 s timeout, isForeground
 * false, bizType null) and funnel into the doRequestLocationUpdates chain. That chain adds
 * needHighAccuracy false, neededLocationInfo "F" and needLastLocation false before calling the
 * delegate. The continuous, once and continue variants likewise converge on one delegate call
 * each. Every delegating method copies the field to a local, and when it is null logs an error and
 * returns a fallback.
 */
package com.alipay.mobile.common.lbs.proxy;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.service.LBSLocationProxyInterface;

import java.util.concurrent.TimeUnit;

public class LBSLocationManagerProxyOldVersion extends AbsLBSLocationManagerProxy {

	private static final String TAG = "LBSLocationManagerProxyOldVersion";
	/**
	 * Assigned only in the constructor; every delegating method reads it into a local before its
	 * null check and call.
	 */
	private LBSLocationProxyInterface mLocationProxyInterface;

	private LBSLocationManagerProxyOldVersion() {
		mLocationProxyInterface = reflectProxyInterface();
	}

	private static volatile LBSLocationManagerProxyOldVersion instance;

	/**
	 * Returns the one shared instance, building it on the first call; the volatile field and class
	 * lock keep concurrent first calls from creating two.
	 */
	public static LBSLocationManagerProxyOldVersion newInstance() {

		if (instance == null) {
			synchronized (LBSLocationManagerProxyOldVersion.class) {
				if (instance == null) {
					instance = new LBSLocationManagerProxyOldVersion();
				}
			}
		}
		return instance;
	}

	/**
	 * The default timeout is one second longer than the default interval: 31000 ms against 30000
	 * ms.
	 */
	private static final long LOCATION_TIME_OUT = TimeUnit.SECONDS
			.toMillis(31); // 31s
	private static final long DEFAULT_LOCATION_INTERVAL = TimeUnit.SECONDS
			.toMillis(30); // 30s
	private static final boolean IS_NEED_ADDRESS = true;
	
	@Override
	public void requestLocationUpdates(LBSLocationListener listener,
			boolean isAllowGratyLocation, long locationInterval, Context context) {

		// The caller's isAllowGratyLocation value is passed in the needAddress position, alongside
		// the caller's interval and the 31 s timeout.
		doRequestLocationUpdates(context, false/* isForeground */, listener,
				locationInterval, LOCATION_TIME_OUT,
				isAllowGratyLocation/* isAllowGratyLocation */, null);
	}

	@Override
	public void requestLocationUpdates(LBSLocationListener listener,
			 boolean isAllowGratyLocation, Context context) {

		doRequestLocationUpdates(context, false/* isForeground */, listener,
				DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT,
				isAllowGratyLocation/* isAllowGratyLocation */, null);
	}


	/**
	 * 定位，定位间隔30s
	 * @param context  上下文
	 * @param listener 监听
	 */
	@Override
	public  void requestLocationUpdates(Context context, LBSLocationListener listener){
		// Uses both defaults and IS_NEED_ADDRESS (true) for needAddress, so the request asks for
		// an address.
		doRequestLocationUpdates(context, false/* isForeground */, listener,
				DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT,
				IS_NEED_ADDRESS/* isAllowGratyLocation */, null);
	}


	/**
	 * 定位，使用指定的定位间隔
	 * @param context  上下文
	 * @param locationInterval 定位间隔
	 * @param listener 监听
	 */
	@Override
	public  void requestLocationUpdates(Context context, long locationInterval, LBSLocationListener listener){
		doRequestLocationUpdates(context, false/* isForeground */, listener,
				locationInterval, LOCATION_TIME_OUT,
				IS_NEED_ADDRESS/* isAllowGratyLocation */, null);
	}

	/**
	 * 定位，定位间隔30s
	 * @param context  上下文
	 * @param listener 监听
	 * @param locationTimeout 定位超时时间
	 */
	@Override
	public void requestLocationUpdates(Context context, LBSLocationListener listener, long locationTimeout){
		// Keeps the 30 s default interval but uses the caller's timeout in place of 31 s.
		doRequestLocationUpdates(context, false/* isForeground */, listener,
				DEFAULT_LOCATION_INTERVAL, locationTimeout,
				IS_NEED_ADDRESS/* isAllowGratyLocation */, null);
	}

	/**
	 * 定位，定位间隔30s
	 * @param context
	 * @param listener
	 * @param isAllowGratyLocation
	 */
	@Override
	@Deprecated
	public void requestLocationUpdates(Context context,
			LBSLocationListener listener, boolean isAllowGratyLocation) {

		// Unlike the other overloads, the flag goes to setSdkLocationFailedisFromAPP on the
		// delegate, and the request itself always uses needAddress true. With no delegate, neither
		// step happens.
		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory
					.getTraceLogger()
					.error(TAG,
							"requestLocationUpdates, mLocationProxyInterface == null");
			return;
		}
		proxy.setSdkLocationFailedisFromAPP(isAllowGratyLocation);
		doRequestLocationUpdates(context, false/* isForeground */, listener,
				DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT,
				IS_NEED_ADDRESS/* isAllowGratyLocation */, null);
	}

	@Override
	@Deprecated
	public void requestLocationUpdates(Context context,
			boolean isAllowGratyLocation, LBSLocationListener listener) {

		doRequestLocationUpdates(context, false/* isForeground */, listener,
				DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT,
				IS_NEED_ADDRESS/* isAllowGratyLocation */, null);
	}

	@Override
	@Deprecated
	public void doRequestLocationUpdates(Context context, boolean isForeground,
			LBSLocationListener listener, long interval, long timeOut,
			boolean needAddress, String bizType) {
		// Adds needHighAccuracy false and neededLocationInfo "F", the same defaults the continuous
		// chain uses.
		doRequestLocationUpdates(context, isForeground, listener, interval,
				timeOut, needAddress, bizType, false, "F");
	}
	
	@Override
	public void doRequestLocationUpdates(Context context, boolean isForeground,
			LBSLocationListener listener, long interval, long timeOut,
			boolean needAddress, String bizType, boolean needHighAccuracy,
			String neededLocationInfo) {
		// Adds needLastLocation false, so every overload in this chain ends in the ten-argument
		// method below.
		doRequestLocationUpdates(context, isForeground, listener, interval, 
	            timeOut, needAddress, bizType, needHighAccuracy, neededLocationInfo, false);
	}

	@Override
	public void doRequestLocationUpdates(Context context, boolean isForeground, LBSLocationListener listener, 
	        long interval, long timeOut, boolean needAddress, String bizType, boolean needHighAccuracy,
	        String neededLocationInfo, boolean needLastLocation) {
		
		// The local copy means the null check and the delegate call see the same reference.
		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory
					.getTraceLogger()
					.error(TAG,
							"doRequestLocationUpdates, mLocationProxyInterface == null");
			return;
		}
		proxy.doRequestLocationUpdates(context, isForeground, listener,
				interval, timeOut, needAddress, bizType, needHighAccuracy, 
				neededLocationInfo, needLastLocation);

	}

	@Override
	public void removeUpdates(Context context, LBSLocationListener listener) {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory.getTraceLogger().error(TAG,
					"removeUpdates, mLocationProxyInterface == null");
			return;
		}
		proxy.removeUpdates(context, listener);
	}

	@Override
	public synchronized LBSLocation getLastKnownLocation(Context context) {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory.getTraceLogger().error(TAG,
					"getLastKnownLocation, mLocationProxyInterface == null");
			// Returns a new empty LBSLocation rather than null when there is no delegate.
			return new LBSLocation();
		}
		return proxy.getLastKnownLocation(context);
	}

	@Override
	public void requestLocationUpdatesContinuous(Context context,
			boolean isForeground, long minTimeInterval, float minDistance,
			LBSLocationListener listener) {
		// The token defaults to the listener's class name, for example "a.B" for a listener of
		// class a.B, or null when the listener is null.
		requestLocationUpdatesContinuous(context, isForeground,
				minTimeInterval, minDistance, listener,
				listener != null ? listener.getClass().getName() : null);
	}

	@Override
	public void requestLocationUpdatesContinuous(Context context,
			boolean isForeground, long minTimeInterval, float minDistance,
			LBSLocationListener listener, String token, boolean needHighAccuracy, 
			String neededLocationInfo) {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory
					.getTraceLogger()
					.error(TAG,
							"requestLocationUpdatesContinuous, mLocationProxyInterface == null");
			return;
		}
		proxy.requestLocationUpdatesContinuous(context, isForeground, 
				minTimeInterval, minDistance, listener, token, needHighAccuracy, neededLocationInfo);

	}

	@Override
	public void requestLocationUpdatesContinuous(Context context,
			boolean isForeground, long minTimeInterval, float minDistance,
			LBSLocationListener listener, String token) {
		// Applies the same "F" and needHighAccuracy false defaults as the one-shot chain before
		// reaching the delegating overload.
		requestLocationUpdatesContinuous(context, isForeground, minTimeInterval, minDistance, 
				listener, token, false, "F");
	}

	@Override
	public void removeUpdatesContinuous(Context context,
			LBSLocationListener listener) {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory
					.getTraceLogger()
					.error(TAG,
							"removeUpdatesContinuous, mLocationProxyInterface == null");
			return;
		}
		proxy.removeUpdatesContinuous(context, listener);
	}

	@Override
	public boolean isEnable() {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory.getTraceLogger().error(TAG,
					"isEnable, mLocationProxyInterface == null");
			// With no delegate this reports true, not false.
			return true;
		}
		return proxy.isEnable();
	}

	@Override
	public void setEnable(boolean enable) {

		LBSLocationProxyInterface proxy = mLocationProxyInterface;
		if (null == proxy) {
			LoggerFactory.getTraceLogger().error(TAG,
					"setEnable, mLocationProxyInterface == null");
			return;
		}
		proxy.setEnable(enable);

	}

	@Override
	public void requestOnceLocation(Context context,
			LBSLocationListener listener, String token,
			String continueNeededLocationInfo, long locationInterval,
			long locationTimeout, boolean isForeground, boolean needAddress,
			boolean performBiz, boolean needHighAccuracy, boolean needLastLocation) {
		// The token goes through as bizType and continueNeededLocationInfo as neededLocationInfo.
		doRequestLocationUpdates(context, isForeground, listener, locationInterval,
				locationTimeout, needAddress, token, needHighAccuracy, continueNeededLocationInfo, needLastLocation);
	}

	@Override
	public LBSLocation getLastKnownLocation(Context context,
			LBSLocationRequest request) {

		// Answers from the single-argument version, so the result is the delegate's last known
		// location or an empty LBSLocation.
		return getLastKnownLocation(context);
	}

	@Override
	public void requestContinueLocation(Context context,
			LBSLocationListener listener, String token,
			String continueNeededLocationInfo, long minTimeInterval,
			float minDistance, boolean isForeground, boolean needHighAccuracy) {

		// Passes token, accuracy and info straight through to the eight-argument continuous
		// overload.
		requestLocationUpdatesContinuous(context, isForeground,
				minTimeInterval, minDistance, listener, token, needHighAccuracy,
				continueNeededLocationInfo);
	}

	/**
	 * Supplies the delegate the constructor stores once; a null result sends every delegating
	 * method down its logged fallback path.
	 */
	private LBSLocationProxyInterface reflectProxyInterface() {

		return null;
	}
}
