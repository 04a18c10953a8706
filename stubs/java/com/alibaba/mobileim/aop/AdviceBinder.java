/*
 * Stand-in for OpenIM's registry of UI customisations: one advice class per point, made on demand
 * with its (Pointcut) constructor.
 */
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> ADVICES = new HashMap<>();

    public static void bindAdvice(PointCutEnum point, Class<?> advice) {
        ADVICES.put(point, advice);
    }

    /** The advice bound to the point, or null when none is. */
    public static Object getAdvice(PointCutEnum point) {
        Class<?> advice = ADVICES.get(point);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(new Pointcut(point));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
