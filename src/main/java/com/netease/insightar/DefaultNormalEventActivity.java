/*
 * Activity that hosts an InsightNormalEventFragment for one event id. The two start methods put
 * the settings into Intent extras under fixed string keys. onCreate reads them back, using true as
 * the default for both flags and null for a missing path, and places the fragment into the
 * fragmentParent container. Window focus changes are passed on to the fragment.
 */
package com.netease.insightar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.netease.insightar.core.ui.base.ArInsightFragment;

/**
 * 实现一个非相机事件的Activity
 */
public class DefaultNormalEventActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; it is null before then, which is why onWindowFocusChanged checks it.
     */
    ArInsightFragment eventFragment;

    /**
     * 调用该方法，启动该Activity
     * @param context 上下文
     * @param eventId
     */
    public static void start(Context context, String eventId) {
        // Only the event id is set, so onCreate falls back to its defaults: online resource, no
        // local path, and downloads allowed on any network.
        Intent intent = new Intent(context, DefaultNormalEventActivity.class);
        intent.putExtra("key_event_id", eventId);
        context.startActivity(intent);
    }

    /**
     * 调用该方法，启动该Activity
     * @param context 上下文
     * @param eventId
     * @param isOnlineResource 是否为在线资源
     * @param sdCardEventPath 非在线资源需要配置的事件本地路径
     * @param arDownloadEventOnAll 是否允许在非wifi环境下载，默认true， 即允许；false， 即不允许
     */
    public static void start(Context context, String eventId, boolean isOnlineResource, String sdCardEventPath, boolean arDownloadEventOnAll) {
        // The keys must match the ones read in onCreate; a mismatch silently gives the default
        // values.
        Intent intent = new Intent(context, DefaultNormalEventActivity.class);
        intent.putExtra("key_is_online_resource", isOnlineResource);
        intent.putExtra("key_event_id", eventId);
        intent.putExtra("key_local_path", sdCardEventPath);
        intent.putExtra("key_download_event_on_all", arDownloadEventOnAll);
        context.startActivity(intent);
    }

    /**
     * 根据需要，实现Activity onCreate()方法
     * 1.获取Intent中参数，创建Fragment实例,(必须参数 eventid, 其他参数根据需求传入, 如无了解，默认即可）
     * 2.将fragment 放到 activity 中对应viewgroup下
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //step 2. 创建一个fragment或使用其子类，初始化配置相关参数
        setContentView(R.layout.insight_ar_activity_fragment);
        //Intent 传入的参数有：是否为在线资源、eventid、本地存放路径
        Intent intent = getIntent();
        // A missing extra counts as an online resource.
        boolean isOnlineResource = intent.getBooleanExtra("key_is_online_resource", true);
        // getStringExtra returns null for a missing key, so the short start path passes a null
        // local path.
        eventFragment = InsightNormalEventFragment
                .newInstance(intent.getStringExtra("key_event_id"),
                        isOnlineResource,intent.getStringExtra("key_local_path"),
                        intent.getBooleanExtra("key_download_event_on_all", true));
        //step 3. 将fragment 放到 activity 中对应viewgroup下
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentParent, eventFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 调用sdk中ArInsightFragment子类对应生命周期方法
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded so the fragment can react to focus changes of the hosting window.
        if (eventFragment != null) {
            eventFragment.windowFocusChanged(hasFocus);
        }
    }
}
