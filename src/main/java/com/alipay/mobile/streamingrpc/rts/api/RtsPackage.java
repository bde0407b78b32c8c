/*
 * Groups the enums shared by the RTS API: operation results, connection states, message priority
 * and message topic type. Each constant carries an explicit int code read through its accessor.
 * These codes are separate from ordinal(). In RtsState they start at -2, so RtsStateInit has
 * ordinal 1 but state() -1; compare codes through the accessors.
 */
package com.alipay.mobile.streamingrpc.rts.api;

public class RtsPackage {
    /**
     * RTS各种基本操作结果状态值;
     */
    public enum RtsOpResult {
        /**
         * 操作成功;
         */
        RtsOpResultNone(0),
        /**
         * 操作参数错误;
         */
        RtsOpResultParamError(1),
        /**
         * 对应rts还没创建;
         */
        RtsOpResultRtsNotExist(2),
        /**
         * 对应rts作状态错误;
         */
        RtsOpResultRtsStateError(3),

        /**
         * Code 4. In this enum result() happens to equal ordinal() only because the constants are
         * declared in code order.
         */
        RtsOpResultFail(4);

        /**
         * Never reassigned after the constructor, so each constant's code is fixed.
         */
        private int result;

        RtsOpResult(int result) {
            this.result = result;
        }

        public int result() {
            return result;
        }
    }

    /**
     * RTS基本状态;
     */
    public enum RtsState {
        /**
         * 未知错误;
         */
        RtsStateError(-2),

        /**
         * 初始状态;
         */
        RtsStateInit(-1),
        /**
         * 连接中;
         */
        RtsStateConnecting(0),
        /**
         * 已上线;
         */
        RtsStateOnline(1),
        /**
         * 已下线,但正在重新上线;
         */
        RtsStateReConnecting(2),
        /**
         * 已下线(不在上线流程中),被动;
         */
        RtsStateOffline(3);

        /**
         * Codes run from -2 for RtsStateError to 3 for RtsStateOffline, matching declaration order
         * shifted by two.
         */
        private int state;

        RtsState(int state) {
            this.state = state;
        }

        public int state() {
            return state;
        }
    }

    /**
     * 主题消息优先级;
     */
    public enum MessagePrio {
        /**
         * 优先级低;
         */
        MessagePrioLow(0),
        /**
         * 优先级高;
         */
        MessagePrioHigh(1);

        /**
         * Numeric form of the priority: 0 for low, 1 for high.
         */
        private int prio;

        MessagePrio(int prio) {
            this.prio = prio;
        }

        public int prio() {
            return prio;
        }
    }

    /**
     * 消息主题类型;
     */
    public enum MessageType {
        /**
         * 一对一私信;
         */
        MessageTypePrivate(0),
        /**
         * 会议消息;
         */
        MessageTypeMeeting(1),
        /**
         * 主题消息;
         */
        MessageTypeTopic(2);

        /**
         * Numeric form of the topic type, e.g. MessageTypeTopic.type() returns 2.
         */
        private int type;

        MessageType(int type) {
            this.type = type;
        }

        public int type() {
            return type;
        }
    }
}
