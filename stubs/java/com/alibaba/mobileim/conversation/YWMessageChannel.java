/*
 * Stand-in for OpenIM's message factory.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        return new YWMessage(body.getContent(), body.getSummary());
    }
}
