/*
 * Throttles location check-ins using timestamps kept in SharedPreferences and hands the actual
 * send to MPLBSReportService. The uploadLocation overloads queue work on a NORMAL-type executor
 * from TaskScheduleService. The work runs through the synchronized uploadLocationEvent, which
 * either only stamps the time or performs a throttled upload. uploadLocationStartUp uses a
 * separate timestamp key and interval, and triggers a fresh location request rather than using a
 * supplied one.
 */
package com.alipay.mobilelbs.biz.mpaas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.common.TaskScheduleService.ScheduleType;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;
import com.alipay.mobilelbs.biz.util.LBSUtil;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 上报地点
 * 
 */
public class MPLBSUploadAction {
	
	private static final String TAG = "LBSUploadAction";

	/**
	 * Runs an upload with the given user id and ignoreSwitch false, so the manifest flag is not
	 * checked. Nothing happens if the location or executor is null.
	 */
	public static void uploadLocation(final LBSLocation location,final String userId){
		if(location==null){
			LoggerFactory.getTraceLogger().info(TAG, "uploadLocation, location=null");
			return;
		}
		TaskScheduleService scheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
		ThreadPoolExecutor executor = scheduleService.acquireExecutor(ScheduleType.NORMAL);
		if(executor==null){
			return;
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				uploadLocationEvent(location,false,userId,false);
			}
		});
	}

    /**
     * Uses the current user id and ignoreSwitch true. When hasReportLocationBizType is true, it
     * only records the time, which delays the next throttled upload.
     */
    public static void uploadLocation(final LBSLocation location,final boolean hasReportLocationBizType){
        if(location==null){
            LoggerFactory.getTraceLogger().info(TAG, "uploadLocation, location=null");
            return;
        }
        TaskScheduleService scheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        ThreadPoolExecutor executor = scheduleService.acquireExecutor(ScheduleType.NORMAL);
        if(executor==null){
            return;
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                uploadLocationEvent(location,hasReportLocationBizType,userId(),true);
            }
        });
    }

    private static String userId(){
        return LoggerFactory.getLogContext().getUserId();
    }

	/**
	 * Synchronized on the class, so concurrent tasks cannot both pass the interval check in
	 * doUpload before either writes the new timestamp.
	 */
	private static synchronized void uploadLocationEvent(LBSLocation location ,final boolean hasReportLocationBizType , String userId , boolean ignoreSwitch){
		LoggerFactory.getTraceLogger().info(TAG, "uploadLocation, hasReportLocationBizType="+hasReportLocationBizType+",isCompensation="+location.isWifiCompensation());
		// hasReportLocationBizType=true时只记录此次上报时间
		if(hasReportLocationBizType){
			updateTime();
		}else{
			doUpload(location , userId ,ignoreSwitch);
		}
	}
	
	/**
	 * 记录上报时间
	 */
	private static void updateTime(){
		LoggerFactory.getTraceLogger().info(TAG, "updateTime");
		Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences("lbs_upload_action_sp", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("lbs_upload_action_time", System.currentTimeMillis());
		editor.commit();
	}
	
	private static void doUpload(LBSLocation location , String userId , boolean ignoreSwitch){
		try {
			Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
			// A true value here disables uploads; the check runs before the interval test.
			boolean isCONFIG_KEY_UPLOAD_LOCATION_SWITCH = LBSSwitchConfig.isCONFIG_KEY_UPLOAD_LOCATION_SWITCH();
			if (isCONFIG_KEY_UPLOAD_LOCATION_SWITCH) {
				LoggerFactory.getTraceLogger().info(TAG, "doUpload switch is close");
				return;
			}
			SharedPreferences sp = context.getSharedPreferences("lbs_upload_action_sp", Activity.MODE_PRIVATE);
			long time = sp.getLong("lbs_upload_action_time", 0);
			// A missing timestamp defaults to 0, so the first call sees the full epoch time and
			// passes. With an interval of 600000 and a last upload 300000 ms ago, the upload is
			// skipped.
			long timeFlag = System.currentTimeMillis() - time;
			if (timeFlag < LBSSwitchConfig.getConfigUploadLocationTime()) {
				LoggerFactory.getTraceLogger().info(TAG, "doUpload interval time less");
				return;
			}
			// The timestamp is written after report returns whether it succeeded or not, so a
			// failed check-in still waits a full interval before retrying.
			MPLBSReportService.report(location, userId, "android-strategy-report", ignoreSwitch);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("lbs_upload_action_time", System.currentTimeMillis());
			editor.commit();
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error(TAG, "doUpload,"+e.getMessage());
		}
	}
	
	/**
	 * 冷启动上报地点
	 */
	public static void uploadLocationStartUp(){
		try {
			if(!MPLBSReportService.needAutoUploadLocation()){
				LoggerFactory.getTraceLogger().info(TAG, "checkIn startup disabled");
				return;
			}
			// Uses its own key and interval, independent of lbs_upload_action_time, so startup
			// reports are throttled separately from the uploadLocation path.
			long time = LBSUtil.getLongWithSp("lbs_start_up_upload_action_sp_time", 0);
			long timeFlag = System.currentTimeMillis() - time;
			if(timeFlag < LBSSwitchConfig.getConfigStartUpUploadTime()){
				LoggerFactory.getTraceLogger().info(TAG, "uploadLocationStartUp interval time less");
				return;
			}

			LoggerFactory.getTraceLogger().info(TAG, "uploadLocationStartUp start");
			MPLBSReportService.reportLocation(MPLBSReportService.REPORT_NAME_START_UP);
			// Stored once reportLocation returns. That method returns nothing and swallows errors,
			// so this does not mean the check-in succeeded.
			LBSUtil.putLongWithSp("lbs_start_up_upload_action_sp_time", System.currentTimeMillis());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
