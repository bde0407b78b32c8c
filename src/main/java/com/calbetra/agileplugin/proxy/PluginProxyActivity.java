/*
 * Hosts an activity loaded from a plugin inside an activity declared by the host: on creation it
 * makes sure the named plugin is ready, starting its install when it is not, then loads the
 * plugin's activity class through the plugin class loader and binds an instance to the host
 * activity and a plugin context. Once mInitSuccess is set, lifecycle, input, menu, dialog and
 * navigation callbacks are forwarded to that plugin activity. Until then the inherited Activity
 * behavior runs and a loading layout is shown. When the install finishes asynchronously, setup
 * reruns with force true. A plugin activity that is itself a proxy starts a further level of the
 * same setup. Bundles and intents passed into the plugin get the plugin's class loader so their
 * parcelled values can be read.
 */
package com.calbetra.agileplugin.proxy;

import a.a.aspect.DexAOPEntry;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.cloudgame.paassdk.R;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.event.ActivityEvent;
import com.calbetra.agileplugin.event.EventLink;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.alipay.dexaop.stub.android.app.Activity_onRequestPermissionsResult_int$ArjavalangString$Arint_stub;

import logging.Logger;
import model.PluginInfo;
import trace.ActivityTrace;
import trace.TraceManager;
import utils.LogTags;
import utils.PluginInstaller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Subclasses supply only the plugin name and the activity class name; all routing depends on
 * mInitSuccess, mPluginActivityObject, mRealActivity and mSavedInstanceState, which this class
 * reads and assigns but does not declare.
 */
public abstract class PluginProxyActivity extends SuperProxyActivity
		implements Activity_onRequestPermissionsResult_int$ArjavalangString$Arint_stub {
	/**
	 * 代理Activity
	 */
	public static final int ACTIVITY_TYPE_PROXY = 2;
	/**
	 * TAG
	 */
	private String TAG = "APlugin";

	/**
	 * 插件中Activity的ActivityInfo，可能为空
	 */
	private ActivityInfo mActivityInfo = null;

	/**
	 * 获取插件名称
	 *
	 * @return 插件名称
	 */
	public abstract String getPluginName();

	/**
	 * 获取对应的Activity类名
	 *
	 * @return Activity类名
	 */
	public abstract String getActivityName();

	/**
	 * initPluginActivity uses this to choose between setting up directly and starting the plugin
	 * first.
	 */
	public boolean isPluginReady() {
		return AgilePluginManager.instance().isPluginReady(getPluginName());
	}

	/**
	 * Keeps the current mActivityInfo; onCreate calls this with false and
	 * PluginProxyActivityCallback with true.
	 */
	public void initPluginActivity(boolean force) {
		initPluginActivity(null, force);
	}

	/**
	 * An outer proxy calls this reflectively from initAfterPluginReady when this proxy is its
	 * plugin activity, passing down its own mActivityInfo.
	 */
	public void initPluginActivity(ActivityInfo activityInfo) {
		initPluginActivity(activityInfo, false);
	}

	/**
	 * 初始化待启动的插件Activity
	 *
	 * @param activityInfo 不为空时替换当前的ActivityInfo
	 * @param force true-初始化完成后重建宿主Activity
	 */
	public void initPluginActivity(ActivityInfo activityInfo, boolean force) {
		if (activityInfo != null) {
			mActivityInfo = activityInfo;
		}
		// A ready plugin is set up on the calling thread; otherwise the plugin is started and
		// setup runs from its completion callback.
		if(isPluginReady()) {
			initAfterPluginReady(force);
		} else {
			Logger.error(TAG, "plugin for " + getActivityName() + " has not ready, start init it.");
			Intent intent = getIntent();
			// Plugin details from the launching intent's agile_plugin_info extra are preferred;
			// with no intent, or when parsing yields null, the proxy is built from the plugin name
			// alone.
			PluginInfo pluginInfo = intent != null ? PluginInfo.parse(intent.getStringExtra("agile_plugin_info")) : null;
			PluginProxy pluginProxy = pluginInfo == null ? new PluginProxy(getPluginName()) : new PluginProxy(pluginInfo);
			pluginProxy.startAndDoInit(new Runnable() {
				@Override
				public void run() {
					Logger.info(TAG, "plugin init complete.");
					// force is always true on this path, matching the rule that the host activity
					// is rebuilt after a deferred setup.
					initAfterPluginReady(true);
				}
			});
		}
	}

	/**
	 * Resolves the plugin activity class, creates and binds an instance, then hands it on: a
	 * nested proxy gets its own initPluginActivity call, while a plain plugin activity is reported
	 * through PluginProxy.initCallback together with the host activity. If the class cannot be
	 * found nothing further happens.
	 */
	private void initAfterPluginReady(boolean force) {
		Class<?> realClazz= getRealActivityClazz();
		if (realClazz != null) {
			Activity realActivityObj = initActivityObject(realClazz);
			// 优先使用插件包中声明的ActivityInfo
			ActivityInfo activityInfo = getPluginActivityInfo();
			if (activityInfo != null) {
				mActivityInfo = activityInfo;
			}
			if(PluginProxy.isProxyActivity(realActivityObj)) {
				try {
					Logger.info(TAG, "start install next level plugin...");
					// The public initPluginActivity(ActivityInfo) of the nested proxy receives
					// this proxy's mActivityInfo, so setup continues one level deeper with force
					// false; a failed reflective call is only logged.
					Method initPlugin = realClazz.getMethod("initPluginActivity", ActivityInfo.class);
					initPlugin.invoke(realActivityObj, new Object[]{mActivityInfo});
				} catch (Exception e) {
					Logger.warn(TAG, "invoke install plugin fail: ", e);
				}
			} else if (PluginProxy.isPluginActivity(realActivityObj)){
				Logger.info(TAG, "plugin activity: " + getActivityName() +" init complete.");
				PluginProxy.initCallback(mActivityInfo, mRealActivity, realActivityObj, force);
			}
		}
	}

	/**
	 * Uses the plugin's optimized-startup lookup when the plugin is flagged for it, otherwise
	 * loadOwnClass on the plugin class loader; any exception is logged and the result is null.
	 */
	private Class<?> getRealActivityClazz() {
		PluginClassLoader pluginClassLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
		final String activityName = getActivityName();
		Class<?> realClazz = null;
		try {
			if(AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()) {
				realClazz = PluginProxy.getOptComponentClazz(this, pluginClassLoader, getPluginName(), getActivityName());
			} else {
				realClazz = pluginClassLoader.loadOwnClass(activityName);
			}
		} catch (Exception e) {
			Logger.warn(TAG, "get real activity class fail: ", e);
		}
		if(realClazz == null) {
			Logger.error(TAG, "activity init fail, can not found class: " + activityName);
		}
		return realClazz;
	}

	/**
	 * Instantiates through the public no-argument constructor, then reflectively calls the
	 * instance's public initContext with the host activity and an attach context that the plugin
	 * context creates from the host's base context; any failure is logged and returns null.
	 */
	private Activity initActivityObject(Class<?> realClazz) {
		if(realClazz == null) {
			Logger.error(TAG, "activity init fail, can not found activity: " + getActivityName());
			return null;
		}
		try {
			Activity realActivityObj = (Activity)realClazz.newInstance();
			Context context = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginContext().createAttachContext(mRealActivity.getBaseContext());
			Method initContext = realClazz.getMethod("initContext", new Class[]{Activity.class, Context.class});
			initContext.setAccessible(true);
			initContext.invoke(realActivityObj, new Object[]{mRealActivity, context});
			return realActivityObj;
		} catch (Exception e) {
			Logger.warn(TAG, "activity init fail: " + getActivityName(), e);
			return null;
		}
	}

	/**
	 * Posts a creation event, tries setup when not yet initialized, then checks mInitSuccess again
	 * because setup of a ready plugin may have completed inside that call. The saved state is kept
	 * in mSavedInstanceState for replay by recreate and for onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Refreshed first so every later log from this activity names the plugin.
		TAG = LogTags.getTag(getPluginName());
		EventLink.post(ActivityEvent.create(getPluginName(), 3, getActivityName()));
		if (!mInitSuccess) {//如果未初始化，则初始化。
			ActivityTrace.record(getActivityName());
			initPluginActivity(false);
		}
		mSavedInstanceState = savedInstanceState;
		//初始化成功
		if (mInitSuccess) {
			hideLoadingView();
			//设置插件intent和bundle的ClassLoader为插件Activity的ClassLoader
			Intent realIntent = getIntent();
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (realIntent != null) {
				realIntent.setExtrasClassLoader(pluginClassLoader);
			}
			// The saved state gets the same loader so the plugin's own Parcelable entries can be
			// unparcelled when the plugin reads them.
			Bundle pluginSavedState = mSavedInstanceState;
			pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (pluginSavedState != null) {
				pluginSavedState.setClassLoader(pluginClassLoader);
			}
			// The theme from mActivityInfo, or 0 when none is known, is applied to the plugin
			// activity before its onCreate runs.
			ActivityImpl.setThemeResource(mPluginActivityObject, getThemeResource());
			ActivityImpl.onCreate(mPluginActivityObject, mSavedInstanceState);
		} else {
			// Without a plugin activity the loading layout is shown and the inherited onCreate
			// runs with null, so the saved state is not handed to it.
			showLoadingView();
			super.onCreate(null);
		}
	}

	/**
	 * Each lifecycle callback from here either forwards to the plugin activity, some through
	 * ActivityImpl, or falls back to the inherited behavior; the two paths never both run.
	 */
	@Override
	public void onStart() {
		if (mInitSuccess) {
			ActivityImpl.onStart(mPluginActivityObject);
		} else {
			super.onStart();
		}
	}

	@Override
	public void onPause() {
		if (mInitSuccess) {
			ActivityImpl.onPause(mPluginActivityObject);
		} else {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mInitSuccess) {
			ActivityImpl.onResume(mPluginActivityObject);
		} else {
			super.onResume();
		}
	}

	@Override
	public void onStop() {
		if (mInitSuccess) {
			ActivityImpl.onStop(mPluginActivityObject);
		} else {
			super.onStop();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The bundle from the platform gets the plugin loader too, while the fallback hands the
		// inherited implementation null instead of the bundle.
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (savedInstanceState != null) {
				savedInstanceState.setClassLoader(pluginClassLoader);
			}
			ActivityImpl.onPostCreate(mPluginActivityObject, savedInstanceState);
		} else {
			super.onPostCreate(null);
		}
	}

	@Override
	public void onPostResume() {
		if (mInitSuccess) {
			ActivityImpl.onPostResume(mPluginActivityObject);
		} else {
			super.onPostResume();
		}
	}

	@Override
	public void onRestart() {
		if (mInitSuccess) {
			ActivityImpl.onRestart(mPluginActivityObject);
		} else {
			super.onRestart();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (savedInstanceState != null) {
				savedInstanceState.setClassLoader(pluginClassLoader);
			}
			ActivityImpl.onRestoreInstanceState(mPluginActivityObject,savedInstanceState);
		}else{
			// Before setup, the bundle's mParcelledData is replaced through reflection with a
			// freshly obtained Parcel, so its parcelled entries are dropped, and the inherited
			// restore is never called; a null bundle or refused reflection only prints the
			// exception.
			try{
				Field f_mParcelledData= BaseBundle.class.getDeclaredField("mParcelledData");
				f_mParcelledData.setAccessible(true);
				f_mParcelledData.set(savedInstanceState, Parcel.obtain());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (outState != null) {
				outState.setClassLoader(pluginClassLoader);
			}
			ActivityImpl.onSaveInstanceState(mPluginActivityObject,outState);
		} else {
			// Before setup, the inherited save writes into outState.
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		TraceManager.getInstance().getClass();
		if (mInitSuccess) {
			ActivityImpl.onDestroy(mPluginActivityObject);
		} else {
			super.onDestroy();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Notification callbacks like this one run on the plugin activity first and then always on
		// the inherited implementation too.
		if (mInitSuccess) {
			ActivityImpl.onNewIntent(mPluginActivityObject, intent);
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mInitSuccess) {
			ActivityImpl.onActivityResult(mPluginActivityObject, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mInitSuccess) {
			mPluginActivityObject.onWindowFocusChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (mInitSuccess) {
			mPluginActivityObject.onWindowAttributesChanged(params);
		} else {
			super.onWindowAttributesChanged(params);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mInitSuccess) {
			mPluginActivityObject.onConfigurationChanged(newConfig);
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onContentChanged() {
		if (mInitSuccess) {
			mPluginActivityObject.onContentChanged();
		}
		super.onContentChanged();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		if (mInitSuccess) {
			ActivityImpl.onTitleChanged(mPluginActivityObject, title, color);
		}
		super.onTitleChanged(title, color);
	}

	@Override
	public void onBackPressed() {
		if (mInitSuccess) {
			mPluginActivityObject.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onUserLeaveHint() {
		if (mInitSuccess) {
			ActivityImpl.onUserLeaveHint(mPluginActivityObject);
		}
		super.onUserLeaveHint();
	}

	@Override
	public void onLowMemory() {
		if (mInitSuccess) {
			mPluginActivityObject.onLowMemory();
		} else {
			super.onLowMemory();
		}

	}

	@Override
	public void onTrimMemory(int level) {
		if (mInitSuccess) {
			mPluginActivityObject.onTrimMemory(level);
		} else {
			super.onTrimMemory(level);
		}
	}

	@Override
	public void onUserInteraction() {
		if (mInitSuccess) {
			mPluginActivityObject.onUserInteraction();
		}
		super.onUserInteraction();
	}

	@Override
	public void onStateNotSaved() {
		if (mInitSuccess) {
			ActivityImpl.onStateNotSaved(mPluginActivityObject);
		}
		super.onStateNotSaved();
	}

	/**
	 * Input handlers return the plugin activity's result as is; the inherited handler is consulted
	 * only before setup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onTrackballEvent(event);
		} else {
			return super.onTrackballEvent(event);
		}
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onGenericMotionEvent(event);
		} else {
			return super.onGenericMotionEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onKeyMultiple(keyCode, repeatCount, event);
		} else {
			return super.onKeyMultiple(keyCode, repeatCount, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onKeyLongPress(keyCode, event);
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.onKeyShortcut(keyCode, event);
		} else {
			return super.onKeyShortcut(keyCode, event);
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (mInitSuccess) {
			mPluginActivityObject.onAttachedToWindow();
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		if (mInitSuccess) {
			mPluginActivityObject.onDetachedFromWindow();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Query callbacks take the plugin's answer only when it is true or non-null and otherwise fall
	 * back to the inherited result, so a false or null from the plugin never hides the host's own
	 * answer.
	 */
	@Override
	public boolean onSearchRequested() {
		if (mInitSuccess) {
			if(mPluginActivityObject.onSearchRequested()) {
				return true;
			}
		}
		return super.onSearchRequested();
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onCreateThumbnail(outBitmap, canvas)) {
				return true;
			}
		}
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public CharSequence onCreateDescription() {
		if (mInitSuccess) {
			CharSequence retValue = mPluginActivityObject.onCreateDescription();
			if(retValue != null) {
				return retValue;
			}
		}
		return super.onCreateDescription();
	}

	@Override
	public void onChildTitleChanged(Activity childActivity, CharSequence title) {
		if (mInitSuccess) {
			ActivityImpl.onChildTitleChanged(mPluginActivityObject, childActivity, title);
		}
		super.onChildTitleChanged(childActivity, title);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch event is posted to EventLink before dispatch whether or not the plugin is
		// ready.
		EventLink.post(ActivityEvent.create(getPluginName(), 2, ev));
		if (mInitSuccess) {
			return mPluginActivityObject.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are posted the same way before dispatch.
		EventLink.post(ActivityEvent.create(getPluginName(), 1, event));
		if (mInitSuccess) {
			return ActivityImpl.dispatchKeyEvent(mPluginActivityObject, event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if (mInitSuccess) {
			return mPluginActivityObject.dispatchTrackballEvent(ev);
		} else {
			return super.dispatchTrackballEvent(ev);
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.dispatchPopulateAccessibilityEvent(event);
		} else {
			return super.dispatchPopulateAccessibilityEvent(event);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (mInitSuccess) {
			Object retValue = mPluginActivityObject.onRetainNonConfigurationInstance();
			if(retValue != null) {
				return retValue;
			}
		}
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	@Deprecated
	public Dialog onCreateDialog(int id) {
		if (mInitSuccess) {
			Dialog dialog = ActivityImpl.onCreateDialog(mPluginActivityObject, id);
			if (dialog != null) {
				return dialog;
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	@Deprecated
	public Dialog onCreateDialog(int id, Bundle args) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (args != null) {
				// Dialog arguments get the plugin loader so plugin Parcelables inside them can be
				// read.
				args.setClassLoader(pluginClassLoader);
			}
			Dialog dialog = ActivityImpl.onCreateDialog(mPluginActivityObject, id, args);
			if (dialog != null) {
				return dialog;
			}
		}
		return super.onCreateDialog(id, null);
	}

	@Override
	@Deprecated
	public void onPrepareDialog(int id, Dialog dialog) {
		if (mInitSuccess) {
			ActivityImpl.onPrepareDialog(mPluginActivityObject, id, dialog);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onPrepareOptionsMenu(menu)) {
				return true;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onPreparePanel(featureId, view, menu)) {
				return true;
			}
		}
		return super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onCreateOptionsMenu(menu)) {
				return true;
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (mInitSuccess) {
			mPluginActivityObject.onOptionsMenuClosed(menu);
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mInitSuccess) {
			if( mPluginActivityObject.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (mInitSuccess) {
			mPluginActivityObject.onCreateContextMenu(menu, v, menuInfo);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onContextItemSelected(item)) {
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		if (mInitSuccess) {
			mPluginActivityObject.onContextMenuClosed(menu);
		}
		super.onContextMenuClosed(menu);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onCreatePanelMenu(featureId, menu)) {
				return true;
			}
		}
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		if (mInitSuccess) {
			View view = mPluginActivityObject.onCreatePanelView(featureId);
			if (view != null) {
				return view;
			}
		}
		return super.onCreatePanelView(featureId);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onMenuItemSelected(featureId, item)) {
				return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (mInitSuccess) {
			if(mPluginActivityObject.onMenuOpened(featureId, menu)) {
				return true;
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (mInitSuccess) {
			mPluginActivityObject.onPanelClosed(featureId, menu);
		}
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (mInitSuccess) {
			View view = mPluginActivityObject.onCreateView(name, context, attrs);
			if (view != null) {
				return view;
			}
		}
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Unlike the three-argument overload, a null view from the plugin is returned as is rather
	 * than falling back.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (mInitSuccess) {
			return mPluginActivityObject.onCreateView(parent, name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		if (mInitSuccess) {
			return mPluginActivityObject.dispatchKeyShortcutEvent(event);
		} else {
			return super.dispatchKeyShortcutEvent(event);
		}
	}


	@Override
	public void onAttachFragment(Fragment fragment) {
		if (mInitSuccess) {
			mPluginActivityObject.onAttachFragment(fragment);
		} else {
			super.onAttachFragment(fragment);
		}
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		if (mInitSuccess) {
			ActionMode retValue = mPluginActivityObject.onWindowStartingActionMode(callback);
			if(retValue != null) {
				return retValue;
			}
		}
		return super.onWindowStartingActionMode(callback);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (mInitSuccess) {
			mPluginActivityObject.onActionModeStarted(mode);
		}
		super.onActionModeStarted(mode);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		if (mInitSuccess) {
			mPluginActivityObject.onActionModeFinished(mode);
		}
		super.onActionModeFinished(mode);
	}

	@Override
	public void startActivity(Intent intent) {
		startActivity(intent, (Bundle) null);
	}

	/**
	 * After setup the intent is prepared for the plugin and offered to DynamicProxyHelper; when
	 * the helper reports it handled the launch the inherited startActivity is skipped. Before
	 * setup the intent launches unchanged.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
			PluginInstaller.checkIntent(intent, plugin);
			if(DynamicProxyHelper.startActivityWithContext(plugin, this, intent,options)) {
				return;
			}
		}
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, (Bundle) null);
	}

	/**
	 * Same prepare-then-offer flow as startActivity, with the request code passed to the helper.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (mInitSuccess) {
			AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			PluginInstaller.checkIntent(intent, plugin);
			if(DynamicProxyHelper.startActivityForResult(plugin, this, intent, requestCode, options)) {
				return;
			}
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		startActivityFromFragment(fragment, intent, requestCode, null);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
			PluginInstaller.checkIntent(intent, plugin);
			if(DynamicProxyHelper.startActivityForFragment(plugin, this, fragment, intent, requestCode, options)) {
				return;
			}
		}
		super.startActivityFromFragment(fragment, intent, requestCode, options);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		startActivityFromChild(child, intent, requestCode, null);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
			PluginInstaller.checkIntent(intent, plugin);
			if(DynamicProxyHelper.startActivityWithResultView(plugin, this, child, intent, requestCode, options)) {
				return;
			}
		}
		super.startActivityFromChild(child, intent, requestCode, options);
	}

	@Override
	public void startActivities(Intent[] intents) {
		startActivities(intents, null);
	}

	/**
	 * Every intent in the batch is prepared, but no helper is consulted, so the inherited method
	 * always performs the launch.
	 */
	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		if (mInitSuccess) {
			for (Intent intent : intents) {
				PluginInstaller.checkIntent(intent, AgilePluginManager.instance().getPlugin(getPluginName()));
			}
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
		}
		super.startActivities(intents, options);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		return startActivityIfNeeded(intent, requestCode, null);
	}

	/**
	 * The intent is prepared after setup, but the inherited method always performs the launch and
	 * supplies the result.
	 */
	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			PluginInstaller.checkIntent(intent, AgilePluginManager.instance().getPlugin(getPluginName()));
		}
		return super.startActivityIfNeeded(intent, requestCode, options);
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent) {
		return startNextMatchingActivity(intent, null);
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent, Bundle options) {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
			PluginInstaller.checkIntent(intent, AgilePluginManager.instance().getPlugin(getPluginName()));
		}
		return super.startNextMatchingActivity(intent, options);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, null);
	}

	/**
	 * Only the options get the plugin loader; the IntentSender and fill-in intent pass through
	 * unchanged.
	 */
	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		if (mInitSuccess) {
			ClassLoader pluginClassLoader = mPluginActivityObject.getClassLoader();
			if (options != null) {
				options.setClassLoader(pluginClassLoader);
			}
		}
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues,
				extraFlags, options);
	}

	/**
	 * After setup, class lookups through this proxy resolve with the plugin activity's loader.
	 */
	@Override
	public ClassLoader getClassLoader() {
		if (mInitSuccess) {
			return mPluginActivityObject.getClassLoader();
		} else {
			return super.getClassLoader();
		}
	}

	/**
	 * Returns the plugin package's own declared entry whose name equals getActivityName(); null
	 * when the plugin or its PackageInfo is missing, no entry matches, or any exception occurs,
	 * for example a null activities array. Named apart from Activity's own hidden final
	 * getActivityInfo().
	 */
	public ActivityInfo getPluginActivityInfo() {
		try {
            AgilePlugin plugin = AgilePluginManager.instance().getPlugin(getPluginName());
            if (plugin == null) {
                return null;
            }
            PackageInfo packageInfo = plugin.getPackageInfo();
            if (packageInfo == null) {
                return null;
            }
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.equals(getActivityName())) {
                    return activityInfo;
                }
            }
		} catch (Exception e) {
		}
        return null;
    }

	/**
	 * ActivityInfo.getThemeResource returns the activity theme, or the application theme when the
	 * activity sets none; 0 is returned when no info is known.
	 */
	public int getThemeResource() {
		if (mActivityInfo != null) {
			return mActivityInfo.getThemeResource();
		}
		return 0;
	}

	@Override
	public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		if (mInitSuccess) {
			ActivityImpl.onApplyThemeResource(mPluginActivityObject, theme, resid, first);
		}
		super.onApplyThemeResource(theme, resid, first);
	}

	/**
	 * Callers get the plugin activity after setup and the proxy itself before it.
	 */
	public Activity getPluginActivity() {
		if(mInitSuccess) {
			return mPluginActivityObject;
		} else {
			return this;
		}
	}

	public int getActivityType() {
		return ACTIVITY_TYPE_PROXY;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (mInitSuccess) {
			return mPluginActivityObject.dispatchGenericMotionEvent(ev);
		} else {
			return super.dispatchGenericMotionEvent(ev);
		}
	}

	/**
	 * A real recreate happens once set up, or when the plugin's declared entry sets
	 * agile_force_recreate; otherwise onCreate through onWindowFocusChanged are replayed on this
	 * same instance, which lets onCreate retry setup without rebuilding the host.
	 */
	@Override
	public void recreate() {
		ActivityInfo activityInfo = getPluginActivityInfo();
		boolean mForceRecreate = false;
		if (activityInfo != null && activityInfo.metaData != null){
			// Read from the plugin package's entry, not the host manifest; missing meta-data means
			// false.
			mForceRecreate = activityInfo.metaData.getBoolean("agile_force_recreate", false);
		}
		Logger.debug(TAG, "do recreate, init success = " + mInitSuccess + ", force recreate: " + mForceRecreate);
		if(mInitSuccess || mForceRecreate) {
			super.recreate();
		} else {
			int state = getActivityState();
			// Replay only for getActivityState values 3 to 5; any other state leaves the activity
			// untouched.
			if(state >= 3 && state < 6) {
				onCreate(mSavedInstanceState);
				onStart();
				onPostCreate(mSavedInstanceState);
				onResume();
				onPostResume();
				onWindowFocusChanged(hasWindowFocus());
			}
		}
	}

	/**
	 * With force the host activity is recreated and the passed values are not stored here; without
	 * it the plugin activity and its info are stored and mInitSuccess turns on, which switches
	 * every forwarding method to the plugin path.
	 */
	public void initCallback(ActivityInfo mActivityInfo, Activity mPluginActivityObject, boolean force) {
		if (force) {
			mRealActivity.recreate();
		} else {
			this.mActivityInfo = mActivityInfo;
			mInitSuccess = true;
			this.mPluginActivityObject = mPluginActivityObject;
		}
	}

	/**
	 * An outer proxy calls this reflectively on the new instance: it records the host activity
	 * passed down and attaches the plugin context, so it must run before this object uses its
	 * Context.
	 */
	public void initContext(Activity mainActivity, Context pluginContext) {
		mRealActivity  = mainActivity;
		attachBaseContext(pluginContext);
	}

	/**
	 * Logs when getActivityState is 1 or higher, then requests the feature in either case and
	 * returns that result.
	 */
	public boolean _requestWindowFeature(int flag) {
		if (getActivityState() >= 1) {
			Logger.debug(TAG,"requestWindowFeature recreate");
			Logger.error(TAG, "need to recreate: " + getActivityName() + ", flag is " + flag);
			return requestWindowFeature(flag);
		} else {
			return requestWindowFeature(flag);
		}
	}

	/**
	 * Sets the loading layout and decides from the host manifest whether to reveal it: a host
	 * activity with no theme always shows the container, while a themed one shows it only when its
	 * meta-data sets agile_show_loading_view, and then with a transparent background. Any
	 * exception is printed and ignored.
	 */
	public void showLoadingView() {
		try {
			setContentView(R.layout.agileplugin_activity_proxy);
			boolean showLoadingView = false;
			ViewGroup parent  = (ViewGroup) findViewById(R.id.parent);
			// 在加载容器中加入一个1x1的不可见SurfaceView
			try {
				// A 1x1 invisible SurfaceView is appended to the container; if this fails the
				// exception is printed and the rest still runs.
				SurfaceView sfView = new SurfaceView(this);
				sfView.setVisibility(View.INVISIBLE);
				parent.addView(sfView, 1, 1);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				// Read from this component's host manifest entry, unlike recreate, which reads the
				// plugin package.
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				if (info.theme != 0){
					if (info.metaData != null){
						showLoadingView = info.metaData.getBoolean("agile_show_loading_view", false);
					}
					if (!showLoadingView){
						return;
					} else {
						parent.setBackgroundColor(0);
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			parent.setVisibility(View.VISIBLE);
			AgilePluginManager.instance().getLoadingViewProvider();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the container and removes its first child; nothing happens when the loading layout was
	 * never set.
	 */
	private void hideLoadingView() {
		ViewGroup parent  = (ViewGroup) findViewById(R.id.parent);
		if (parent != null){
			parent.setVisibility(View.INVISIBLE);
			parent.removeViewAt(0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
												 int[] grantResults) {
		// The class is abstract, so getClass() always names a subclass and calls go to the private
		// handler.
		if (getClass() != PluginProxyActivity.class) {
			__onRequestPermissionsResult_stub_private(requestCode, permissions, grantResults);
			return;
		}
		DexAOPEntry.android_app_Activity_onRequestPermissionsResult_proxy(PluginProxyActivity.class, this, requestCode, permissions, grantResults);
	}

	/**
	 * Entry point of the implemented stub interface, routed to the same private handler.
	 */
	@Override
	public void __onRequestPermissionsResult_stub(int requestCode, String[] permissions,
												  int[] grantResults) {
		__onRequestPermissionsResult_stub_private(requestCode, permissions, grantResults);
	}


	/**
	 * Does nothing below API 23; from API 23 it forwards to the plugin activity after setup,
	 * otherwise to the inherited implementation.
	 */
	private void __onRequestPermissionsResult_stub_private(int requestCode, String[] permissions,
														   int[] grantResults) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mInitSuccess) {
				mPluginActivityObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
}
