/*
 * Stand-in for SMSSDK's event callback.
 */
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
