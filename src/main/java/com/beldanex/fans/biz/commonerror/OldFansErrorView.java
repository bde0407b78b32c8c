/*
 * Inflates an error layout with an icon, a message and a refresh button, and configures them
 * through setters that each return the view so calls can be chained. setStyle applies a preset
 * icon, message, button text and analytics event name for each style; later calls such as
 * setContent or setImage override parts of that preset. Whenever the view becomes visible,
 * onVisibilityChanged logs the event chosen by the last setStyle together with the current page
 * name, so setStyle and setPageName should run before the view is shown.
 */
package com.beldanex.fans.biz.commonerror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 常见错误操作界面
 */
public class OldFansErrorView extends LinearLayout {
    private static final String LOGGER_EVENT_NAME_EMPTY = "exception_view_empty";
    private static final String LOGGER_EVENT_NAME_NETWORK = "exception_view_network";
    /**
     * Holds the same string as the network event, so throttling errors are logged under the
     * network event name.
     */
    private static final String LOGGER_EVENT_NAME_LIMIT = "exception_view_network";
    private static final String LOGGER_EVENT_NAME_SYSTEM = "exception_view_system";
    private ImageView iconIv;
    private TextView contentTv;
    private TextView refreshTv;
    private Context mContext;
    /**
     * Null until setStyle runs; onVisibilityChanged passes whatever value it holds to the logger.
     */
    private String loggerEventName;
    /**
     * Sent as "pageName" with each visibility event; stays null if setPageName is never called.
     */
    private String pageName;

    public OldFansErrorView(Context context) {
        super(context);
        initView(context);
    }

    public OldFansErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OldFansErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化必要的View
     */
    private void initView(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_error_old, this);
        iconIv = view.findViewById(R.id.common_error_iv);
        contentTv = view.findViewById(R.id.common_error_content_tv);
        refreshTv = view.findViewById(R.id.common_error_refresh_tv);
    }

    /**
     * 设置错误状态
     *
     * @param style 状态类型
     * @return 当前FansErrorView
     */
    public OldFansErrorView setStyle(OldErrorType.Style style) {
        // Switching on a null style throws NullPointerException. NETWORK_BUSY pairs the system
        // icon with the network event name. Only SYSTEM_ERROR and CONTENT_EMPTY hide the button;
        // the other cases leave its visibility unchanged, so a button hidden earlier stays hidden.
        switch (style) {
            case SYSTEM_LIMITING:
                loggerEventName = LOGGER_EVENT_NAME_LIMIT;
                setCustomView(R.drawable.error_network_old, OldErrorType.Content.SYSTEM_LIMITING, OldErrorType.BtnStr.REFRESH);
                break;
            case CLICK_LOAD_MORE:
                loggerEventName = LOGGER_EVENT_NAME_SYSTEM;
                setCustomView(R.drawable.error_network_old, OldErrorType.Content.CLICK_LOAD_MORE, OldErrorType.BtnStr.REFRESH);
                break;
            case LOAD_ERROR:
                loggerEventName = LOGGER_EVENT_NAME_SYSTEM;
                setCustomView(R.drawable.error_network_old, OldErrorType.Content.LOAD_ERROR, OldErrorType.BtnStr.REFRESH);
                break;
            case NETWORK_ERROR:
                loggerEventName = LOGGER_EVENT_NAME_NETWORK;
                setCustomView(R.drawable.error_network_old, OldErrorType.Content.NETWORK_ERROR, OldErrorType.BtnStr.REFRESH);
                break;
            case NETWORK_BUSY:
                loggerEventName = LOGGER_EVENT_NAME_NETWORK;
                setCustomView(R.drawable.error_system_old, OldErrorType.Content.NETWORK_BUSY, OldErrorType.BtnStr.REFRESH);
                break;
            case SYSTEM_ERROR:
                loggerEventName = LOGGER_EVENT_NAME_SYSTEM;
                setCustomView(R.drawable.error_system_old, OldErrorType.Content.SYSTEM_ERROR, OldErrorType.BtnStr.REFRESH);
                showRefreshBtn(false);
                break;
            case CONTENT_EMPTY:
                loggerEventName = LOGGER_EVENT_NAME_EMPTY;
                setCustomView(R.drawable.error_empty_old, OldErrorType.Content.CONTENT_EMPTY, OldErrorType.BtnStr.REFRESH);
                showRefreshBtn(false);
                break;
            default:
        }
        return this;
    }

    /**
     * 自定义图片
     *
     * @param imageRes 图片资源
     * @return 当前FansErrorView
     */
    public OldFansErrorView setImage(int imageRes) {
        // Skips when the layout had no view with that id.
        if (iconIv == null) return this;
        iconIv.setImageResource(imageRes);
        return this;
    }

    /**
     * 自定义内容
     *
     * @param content 内容
     * @return 当前FansErrorView
     */
    public OldFansErrorView setContent(String content) {
        // Content that StringUtils.isEmpty rejects leaves the current text, such as the preset
        // from setStyle.
        if (contentTv != null && !StringUtils.isEmpty(content)) {
            contentTv.setText(content);
        }
        return this;
    }

    /**
     * 是否显示刷新按钮
     *
     * @param show 是否显示
     * @return 当前FansErrorView
     */
    public OldFansErrorView showRefreshBtn(boolean show) {
        if (refreshTv != null) {
            // GONE also removes the button from the layout, not just from sight.
            refreshTv.setVisibility(show ? VISIBLE : GONE);
        }
        return this;
    }

    /**
     * 自定义文字
     *
     * @param refreshStr 刷新按钮文字
     * @return 当前FansErrorView
     */
    public OldFansErrorView setRefreshBtnStr(String refreshStr) {
        if (refreshTv != null && !StringUtils.isEmpty(refreshStr)) {
            refreshTv.setText(refreshStr);
        }
        return this;
    }

    /**
     * Shared by every setStyle case; it sets only images and text, never the button's visibility
     * or the event name.
     */
    private void setCustomView(int iconRes, String msg, String btntxt) {
        if (iconIv != null) {
            iconIv.setImageResource(iconRes);
        }
        if (contentTv != null && !StringUtils.isEmpty(msg)) {
            contentTv.setText(msg);
        }
        if (refreshTv != null && !StringUtils.isEmpty(btntxt)) {
            refreshTv.setText(btntxt);
        }
    }

    /**
     * 设置显示或隐藏
     *
     * @param visible 是否可视
     * @return 当前FansErrorView
     */
    public OldFansErrorView visible(int visible) {
        // Going through setVisibility means a change to VISIBLE triggers the log event in
        // onVisibilityChanged.
        setVisibility(visible);
        return this;
    }

    /**
     * 设置刷新按钮监听事件
     *
     * @param onClickListener 刷新事件监听
     * @return 当前FansErrorView
     */
    public OldFansErrorView refreshClickListener(OnClickListener onClickListener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (refreshTv != null && onClickListener != null) {
            refreshTv.setOnClickListener(onClickListener);
        }
        return this;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Called for changes to this view or an ancestor, so each such change to VISIBLE logs one
        // event.
        if (visibility == VISIBLE) {
            Map<String, String> data = new HashMap<>();
            data.put("pageName", pageName);
            MPLogger.event(loggerEventName, data);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
