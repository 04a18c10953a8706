/*
 * Stand-in for OpenIM's list of customisable points: here the tribe @-message page and the chat
 * page's operations.
 */
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    TRIBE_ACTIVITY_AT_MSG_UI,
    CHATTING_FRAGMENT_OPERATION_POINTCUT
}
