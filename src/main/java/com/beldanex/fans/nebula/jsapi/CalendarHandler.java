/*
 * Adds an event with one alert reminder to the device calendar for a bridge call, and returns the
 * new event id as a string. handleEvent checks the parameters and fills in defaults, stores the
 * bridge context in a field the other methods read, then requests calendar read and write
 * permission. Once permission is granted, the insert runs and its result is sent from the
 * callback. The event goes to the first row of the calendars table, or to id 0 when that table is
 * empty.
 */
package com.beldanex.fans.nebula.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.rxpermissions3.RxPermissions;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.nebula.JsapiException;

import io.reactivex.functions.Consumer;

public class CalendarHandler implements EventHandler {

    private static final String CALENDER_URL = "content://com.android.calendar/calendars";
    private static final String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static final String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
    /**
     * Codes sent to the page: 14 when permission is refused, 25 for any other failure.
     */
    private static final int ERROR_NO_PERMISSION = 14;
    private static final int ERROR_UNKNOWN = 25;

    /**
     * Overwritten on every call; checkPermission, getCalendarAccountId and addCalendarEvent read
     * it here instead of taking it as an argument.
     */
    private H5BridgeContext bridgeContext = null;

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        // A missing params object, startTimestamp or title, or an end before the start, each give
        // an invalid-parameter result but still count as handled.
        if (event.getParam() == null) {
            Helper.setInvalidParameterResult(bridgeContext);
            return true;
        }

        this.bridgeContext = bridgeContext;

        if (!event.getParam().containsKey("startTimestamp")) {
            Helper.setInvalidParameterResult(bridgeContext);
            return true;
        }
        long startTimestamp = event.getParam().getLong("startTimestamp");
        // Without endTimestamp the event has zero length; for example, start 1000 gives dtend
        // 1000.
        long endTimestamp = startTimestamp;
        if (event.getParam().containsKey("endTimestamp")) {
            endTimestamp = event.getParam().getLong("endTimestamp");
        }

        if (endTimestamp < startTimestamp) {
            Helper.setInvalidParameterResult(bridgeContext);
            return true;
        }

        // Default reminder fires 5 minutes before the start.
        long alertMinutes = 5;
        if (event.getParam().containsKey("alertMinutes")) {
            alertMinutes = event.getParam().getLong("alertMinutes");
        }

        if (!event.getParam().containsKey("title")) {
            Helper.setInvalidParameterResult(bridgeContext);
            return true;
        }
        String title = event.getParam().getString("title");
        // Optional notes and url default to empty strings.
        String description = "";
        if (event.getParam().containsKey("notes")) {
            description = event.getParam().getString("notes");
        }
        String customAppUri = "";
        if (event.getParam().containsKey("url")) {
            customAppUri = event.getParam().getString("url");
        }

        String urlString = customAppUri;


        // Copies that the anonymous Runnable can capture, because the originals are reassigned and
        // so are not effectively final.
        long finalEndTimestamp = endTimestamp;
        String finalDescription = description;
        long finalAlertMinutes = alertMinutes;
        // The result is sent later from the permission callback, so handleEvent returns true
        // before the event exists.
        checkPermission(new Runnable() {
            @Override
            public void run() {
                try {
                    long eventId = addCalendarEvent(title, finalDescription, startTimestamp, finalEndTimestamp, finalAlertMinutes, urlString);
                    JSONObject data = new JSONObject();
                    data.put("eventId", Long.toString(eventId));
                    Helper.setResult(bridgeContext, data);
                } catch (JsapiException e) {
                    // Every JsapiException from the insert chain turns into this one message.
                    Helper.setResult(bridgeContext, ERROR_UNKNOWN, "添加日历提醒失败");
                }
            }
        });

        return true;
    }


    /**
     * 获取日历账户id，此处若有多个账户，默认取第一个账户
     */
    private int getCalendarAccountId() {
        // -1 means failure; addCalendarEvent rejects any negative id.
        if (bridgeContext == null || bridgeContext.getActivity() == null) {
            return -1;
        }
        Context context = bridgeContext.getActivity();
        Cursor userCursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            userCursor = resolver
                    .query(Uri.parse(CALENDER_URL), null, null, null, null);

            if (userCursor == null) {
                return -1;
            }

            if (userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                // An empty table yields 0 from addCalendarAccount, which passes the negative-id
                // check in addCalendarEvent.
                return addCalendarAccount();
            }

        } catch (Exception e) {
            // Query errors, such as a refused provider access, also give -1.
            return -1;
        } finally {
            // Runs on every exit, including the returns inside try, so the cursor is always
            // closed.
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    /**
     * Performs two inserts in order: the event, then a reminder keyed by the id parsed from the
     * event's URI. It throws when the context is missing, the calendar id is negative, or either
     * insert returns null.
     */
    private long addCalendarEvent(String title, String description, long startTimestamp, long endTimestamp, long alertMinutes, String customAppUri) throws JsapiException {
        if (bridgeContext == null || bridgeContext.getActivity() == null) {
            throw new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR);
        }

        Context context = bridgeContext.getActivity();
        int calId = getCalendarAccountId();
        if (calId < 0) {
            // 获取账户id失败直接返回
            throw new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR);
        }

        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("description", description);
        // 插入账户的id
        event.put("calendar_id", calId);
        //设置事件发生时间，开始时间用dtstart，结束时间用dtend， 毫秒:
        event.put("dtstart", startTimestamp);
        event.put("dtend", endTimestamp);

        // 设置有闹钟提醒
        event.put(CalendarContract.Events.HAS_ALARM, 1);

        //设置自定义应用的URI
        event.put("customAppUri", customAppUri);

        //时区
        event.put("eventTimezone", "Asia/Shanghai");

        // insert returns null when the provider rejects the row.
        Uri newEvent = context.getContentResolver().insert(
                Uri.parse(CALENDER_EVENT_URL), event);

        if (newEvent == null) {
            throw new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR);
        }

        // 事件提醒的设定
        long id = ContentUris.parseId(newEvent);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        // 提前alertMinutes分钟有提醒
        values.put(CalendarContract.Reminders.MINUTES, alertMinutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        // If this second insert fails, the event row already added stays in place, yet the caller
        // still gets an error.
        if (context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values) == null) {
            throw new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR);
        }

        // Returns the event id, not the reminder id.
        return id;
    }

    /**
     * 获取日历读写权限
     */
    private void checkPermission(Runnable runnable) {
        // With no activity, nothing at all is sent back over the bridge.
        if (bridgeContext == null || bridgeContext.getActivity() == null) {
            return;
        }

        Activity activity = bridgeContext.getActivity();
        // RxPermissions needs a FragmentActivity; any other activity gets the generic failure
        // result.
        if (activity instanceof FragmentActivity) {
            FragmentActivity activity2 = (FragmentActivity) activity;
            new RxPermissions(activity2).request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean grant) throws Exception {
                            // grant is true only when both calendar permissions are granted.
                            if (grant) {
                                runnable.run();
                            } else {
                                // Falls back to a built-in message when the string resource is
                                // empty.
                                String denyMessage = activity.getString(R.string.permission_no_calendar);
                                Helper.setResult(bridgeContext, ERROR_NO_PERMISSION,
                                        StringUtils.isEmpty(denyMessage) ? "\"鲸探\"想要访问你的日历，用于设置提醒等功能" : denyMessage);
                            }
                        }
                    });
        } else {
            Helper.setResult(bridgeContext, ERROR_UNKNOWN, "添加日历提醒失败");
        }
    }

    /**
     * 不添加日历账户，直接返回 0
     */
    private int addCalendarAccount() {
        return 0;
    }
}
