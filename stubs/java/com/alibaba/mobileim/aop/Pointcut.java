/*
 * Stand-in for OpenIM's point of customisation that an advice is bound to.
 */
package com.alibaba.mobileim.aop;

public class Pointcut {
    private final PointCutEnum point;

    public Pointcut(PointCutEnum point) {
        this.point = point;
    }

    public PointCutEnum getPoint() {
        return point;
    }
}
