// Stand-in for the cloud-game SDK's log message builder: a chained StringBuilder.
package com.alibaba.cloudgame;

public class MessageBuilder {
    private final StringBuilder builder = new StringBuilder();

    public static MessageBuilder start(Object first) {
        return new MessageBuilder().append(first);
    }

    public MessageBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
