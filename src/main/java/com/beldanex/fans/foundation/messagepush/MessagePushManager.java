/*
 * Process-wide singleton that binds the push tokens to the logged-in user's identifier. On
 * creation it takes the current user from the member service and registers a listener, so binding
 * happens whenever both a user id and a token are known: either when a token arrives or when a
 * user logs in. Logout and account unsubscription unbind both tokens with the old user id, then
 * clear it so later binds do nothing until the next login.
 */
package com.beldanex.fans.foundation.messagepush;

import android.text.TextUtils;

import com.alipay.pushsdk.data.PushOsType;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.MemberServiceListener;
import com.beldanex.fans.framework.service.member.User;
import com.mpaas.mps.adapter.api.MPPush;

public class MessagePushManager {

    private static final Logger logger = LogManager.getLogger(MessagePushManager.class);

    private PushOsType channel = PushOsType.UNKNOWN;

    /**
     * volatile because callbacks read these without locking, while writes go through the
     * synchronized setters.
     */
    private volatile String token;
    private volatile String channelToken;
    private volatile String userId;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static MessagePushManager instance = new MessagePushManager();
    }

    public static MessagePushManager getInstance() {
        return Holder.instance;
    }

    private MessagePushManager() {
        MemberService memberService =
                (MemberService) MicroContextFactory.getInstance()
                        .findService(MicroServiceType.MEMBER);

        // Without a member service no user id is ever set, so tokens are stored but never bound.
        if (memberService != null) {
            User user = memberService.getCurrentUserInfo();
            if (user != null) {
                setUserId(user.getUserIdentifier());
            }
            memberService.registerListener(
                    new MemberServiceListener() {
                        @Override
                        public void onLogin(User user) {
                            logger.debug("onLogin");
                            if (user != null) {
                                setUserId(user.getUserIdentifier());
                            }
                            // If the callback gives no user, the previously stored user id is
                            // used.
                            bindUserId(userId, token);
                            bindUserId(userId, channelToken);
                        }

                        @Override
                        public void onLogout(User user) {
                            logger.debug("onLogout");
                            // Unbinding must come before setUserId("") because it needs the old
                            // id; the empty id then makes bindUserId return early.
                            unbindUserId(userId, token);
                            unbindUserId(userId, channelToken);
                            setUserId("");
                        }

                        @Override
                        public void onConfirmUnsubscribeAccount(User user) {
                            logger.debug("onConfirmUnsubscribeAccount");
                            unbindUserId(userId, token);
                            unbindUserId(userId, channelToken);
                            setUserId("");
                        }
                    });
        }
    }

    public void onTokenReceive(String token) {
        setToken(token);
        bindUserId(userId, token);
    }

    public void onChannelTokenReceive(String token, PushOsType channel) {
        setChannelToken(token, channel);
        // Binds the channel token just received, which is the same value now stored in
        // channelToken.
        bindUserId(userId, token);
    }

    private void bindUserId(String userId, String token) {
        // A token that arrives before login is skipped here and bound later by onLogin.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        try {
            // SDK failures are logged and not passed on to the callback that triggered the bind.
            MPPush.bind(BaseUtil.getBaseContext(), userId, token);
        } catch (Exception e) {
            MessagePushManager.logger.error("bind userId: " + e);
        }
    }

    private void unbindUserId(String userId, String token) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        try {
            MPPush.unbind(BaseUtil.getBaseContext(), userId, token);
        } catch (Exception e) {
            MessagePushManager.logger.error("unbind userId: " + e);
        }
    }

    private synchronized void setToken(String token) {
        this.token = token;
    }

    private synchronized void setChannelToken(String channelToken, PushOsType channel) {
        this.channelToken = channelToken;
        this.channel = channel;
    }

    private synchronized void setUserId(String userId) {
        this.userId = userId;
    }
}
