/*
 * A plain EventBus message with public mutable fields. Subscribers match on tag and type together.
 */
package com.brinedor.locker.applock.model;

/**
 * Posted on EventBus by the ad managers and the drag-wall view: tag names the ad or the request,
 * type its kind (0 a native ad, 3 and 4 the main-wall strategy, 7 and 8 AdMob app-install and
 * content).
 */
public class AdEvent {
    public String tag;
    public int type;
}
