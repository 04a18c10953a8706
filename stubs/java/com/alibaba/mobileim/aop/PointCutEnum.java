/*
 * Stand-in for OpenIM's list of customisable points: here only the tribe @-message page.
 */
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    TRIBE_ACTIVITY_AT_MSG_UI
}
