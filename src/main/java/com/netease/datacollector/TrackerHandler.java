/*
 * Records tracked events into SQLite and drives batched uploads on the looper passed in, handing
 * network work to an UploadHandler on a shared background looper. Event, location and screen
 * messages build event JSON and save it. A flush message, or a table reaching 100 rows, starts an
 * upload, and the upload handler answers with success or failure. The uploading flag allows one
 * batch in flight: it is set before events are marked and cleared by the reply, by a failure on
 * the way, or when the request cannot be queued.
 */
package com.netease.datacollector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

class TrackerHandler extends Handler {

    static final int MSG_UPLOAD = 0x00;
    static final int MSG_RESERVED_1 = 0x01;
    static final int MSG_RESERVED_2 = 0x02;
    static final int MSG_FLUSH = 0x03;
    static final int MSG_TRACK_EVENT = 0x04;
    static final int MSG_RESERVED_5 = 0x05;
    static final int MSG_UPLOAD_SUCCESS = 0x06;
    static final int MSG_UPLOAD_FAILURE = 0x07;
    static final int MSG_SET_OPT_OUT = 0X17;
    static final int MSG_LOCATION = 0X18;
    static final int MSG_SCREEN = 0X19;
    public static final String TAG = "h";

    /**
     * Static, so every TrackerHandler shares one upload thread, whose looper runs UploadHandler
     * messages apart from the tracker's own looper.
     */
    private static final HandlerThread handlerThread = DataTracker.makeHandlerThread(
            UploadHandler.class.getSimpleName());

    private String appKey;
    private String userId;
    private String sdkVersion;
    private Context context;
    private String sdkChannel;
    private Handler uploadHandler;
    private String lastScreenName;
    /**
     * True from the start of a batch until its result arrives, and while it is set
     * uploadPendingEvents returns at once.
     */
    private boolean uploading;
    private InfoProxy infoProxy;
    boolean enabled;
    boolean optOut;

    public TrackerHandler(Context context,String appKey, String sdkVersion, String sdkChannel,
                          Looper mainLooper) {
        this(context, appKey, sdkVersion, sdkChannel, mainLooper, true, false);
    }

    TrackerHandler(Context context, String appKey, String sdkVersion, String sdkChannel,
                   Looper mainLooper, boolean enabled, boolean optOut) {
        super(mainLooper);

        this.context = context;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.sdkChannel = sdkChannel;
        this.enabled = enabled;
        this.optOut = optOut;
        this.userId = "";
        this.lastScreenName = "";
        this.uploading = false;

        this.uploadHandler = new UploadHandler(this, handlerThread.getLooper());
    }

    private void flushIfFull() {
        // Counts rows of every channel, including already marked ones, so 100 rows in total
        // trigger an upload even when fewer are pending here.
        if (DADatabase.getDatabase(context).getEventDao().getEventCount() >= 100L) {
            uploadPendingEvents();
        }
    }

    private void setOptOut(Boolean value) {
        optOut = value;
    }

    private void recordEvent(String eventId, int costTime, double latitude, double longitude, String category, String label, Map<String, String> attributes, boolean autoUpload) {
        long occurTime = System.currentTimeMillis() / 1000;
        final String eventJsonBuilt = JsonBuilder.buildEventJson(eventId, occurTime, costTime, userId, latitude, longitude, category, label, attributes, sdkChannel);

        DADatabase.getDatabase(context).getEventDao().saveEventWithJsonString(eventJsonBuilt, sdkChannel);

        flushIfFull();
    }

    private void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    private boolean isUploading() {
        return uploading;
    }

    private void uploadPendingEvents() {
        if (isUploading()) return;

        DADatabase database = DADatabase.getDatabase(context);

        long unmarkCount = database.getEventDao().unmarkEventCount(sdkChannel);
        // Nothing pending for this channel means no upload number or header is spent on an empty
        // batch.
        if (unmarkCount <= 0) {
            return;
        }
        try {
            // The counter increment, the header save and the marking share one transaction, so if
            // any step fails all of them roll back together.
            database.getDB().beginTransaction();
            setUploading(true);

            long uploadNum = database.getInfoDao().incrementUploadNumberByOneAsNewUploadNumber();

            // The info table's persisted_time, in seconds, is sent as persistedTime alongside the
            // current upload time.
            long lastUploadTs = database.getInfoDao().getPersistedTimestamp();
            long nowMs = System.currentTimeMillis();
            long nowS = nowMs / 1000;

            String headJson = JsonBuilder.buildHeaderJson(uploadNum, lastUploadTs, nowS, appKey,
                    sdkVersion, sdkChannel, context, infoProxy != null ? infoProxy.getCustomDeviceId() : "");
            long id = database.getHeadDao().saveMetricsWithJsonString(headJson, uploadNum, sdkChannel);
            boolean markSuccess = id != -1;
            if (markSuccess) {
                markSuccess = database.getEventDao().markEventsForUpload(id, sdkChannel);
            }
            if (markSuccess) {
                database.getDB().setTransactionSuccessful();
            } else {
                setUploading(false);
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back everything above.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setUploading(false);
            return;
        } finally {
            database.getDB().endTransaction();
        }
        // Runs outside the transaction, only after the batch has been committed.
        String jsonToBeUploaded = database.jsonStringForUploading(sdkChannel);
        DataTracker.UploadRequest request = new DataTracker.UploadRequest(jsonToBeUploaded, DataTracker.uploadUrl());
        // If the message cannot be queued, no reply will ever come, so the flag is cleared here to
        // let a later flush try again.
        if (!uploadHandler.sendMessage(uploadHandler.obtainMessage(UploadHandler.MSG_UPLOAD, request))) {
            setUploading(false);
        }
    }

    public void setInfoProxy(InfoProxy infoProxy) {
        this.infoProxy = infoProxy;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            switch (msg.what) {
            case TrackerHandler.MSG_UPLOAD:
            case TrackerHandler.MSG_RESERVED_1:
            case TrackerHandler.MSG_RESERVED_2:
            case TrackerHandler.MSG_RESERVED_5:
            break;
            case TrackerHandler.MSG_FLUSH:
                uploadPendingEvents();
            break;
            case TrackerHandler.MSG_TRACK_EVENT:
                // A non-EventData obj throws ClassCastException, which the catch below only
                // prints.
                final EventData request = (EventData) msg.obj;
                String eventId = request.getEventId();
                int costTime = request.getCostTime();
                double latitude = request.getLatitude();
                double longitude = request.getLongitude();
                String category = request.getCategory();
                String label = request.getLabel();
                Map<String, String> attributes = request.getAttributes();
                boolean autoUpload = request.isAutoUpload();
                recordEvent(eventId, costTime, latitude, longitude, category, label, attributes, autoUpload);
            break;
            // Upload finished.
            case TrackerHandler.MSG_UPLOAD_SUCCESS:
                // Success deletes the channel's uploaded events and header and then falls through,
                // so the failure case clears the flag for both outcomes. After a failure the
                // marked events stay and are resent with the next batch.
                DADatabase.getDatabase(context).deleteUploadedData(sdkChannel);
                // Upload failed.
            case TrackerHandler.MSG_UPLOAD_FAILURE:
                setUploading(false);
            break;
            case TrackerHandler.MSG_SET_OPT_OUT:
                setOptOut((Boolean) msg.obj);
            break;
            case TrackerHandler.MSG_LOCATION:
                // The pair carries latitude in first and longitude in second. JsonBuilder omits
                // both when either one is 0.
                final DataTracker.UploadRequest uploadRequestLoation = (DataTracker.UploadRequest) msg.obj;
                recordEvent("da_location", 0,
                        (Double) uploadRequestLoation.first,
                        (Double) uploadRequestLoation.second,
                        "",
                        "",
                        null,
                        true);
            break;
            case TrackerHandler.MSG_SCREEN:
                // Each screen event records the new name and the previous one, which is an empty
                // string for the first screen. The 0.0 coordinates keep location out of the JSON.
                String screenName = (String) msg.obj;
                Map<String, String> screenAttributes = new HashMap<>();
                screenAttributes.put("screenName", screenName);
                screenAttributes.put("lastScreenName", lastScreenName);
                lastScreenName = screenName;
                recordEvent("da_screen", 0, 0.0, 0.0, "", "", screenAttributes, true);
            break;
            }
        } catch (final Throwable t) {
            t.printStackTrace();
            // If deleting the uploaded data throws, the fall-through never runs, so the flag is
            // cleared here instead.
            if (msg.what == TrackerHandler.MSG_UPLOAD_SUCCESS) {
                setUploading(false);
            }
            t.toString();
            t.getLocalizedMessage();
        }
    }

}
