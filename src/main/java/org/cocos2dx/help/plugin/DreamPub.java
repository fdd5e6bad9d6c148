/*
 * Static helpers for the game side. One forwards a verified purchase to Umeng's game analytics.
 * The other two turn the clock into local day numbers, so comparing today's number with a stored
 * one tells whether a calendar day has passed.
 */
package org.cocos2dx.help.plugin;

import com.umeng.analytics.game.UMGameAgent;

import java.util.TimeZone;

import app.task.DebugLog;

/**
 * The game's helpers for PubAdjust: local day numbers for the launch streak, and the paid purchase
 * handed on to Umeng's game analytics.
 */
public class DreamPub {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Umeng's pay channel for the game's store purchases. */
    private static final int PAY_SOURCE = 1;

    /** Reports a verified purchase of one goodId for usd dollars to Umeng. */
    public static void of_umeng_pay_adjust(String orderId, String goodId, double usd) {
        DebugLog.info("umeng pay", orderId, goodId, usd);
        UMGameAgent.pay(usd, goodId, 1, usd, PAY_SOURCE);
    }

    /** Today's number: whole days since the epoch in the local time zone. */
    public static long of_get_today_number() {
        long now = System.currentTimeMillis();
        // Adding the zone's offset at this instant, daylight saving included, before dividing
        // makes the number change at local midnight. For example, an offset of 3600000 ms moves
        // 23:30 UTC to 00:30 local, the next day's number.
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MS;
    }

    /** Yesterday's number, so that tomorrow's yesterday is today's today. */
    public static long of_get_yesterday_number() {
        return of_get_today_number() - 1;
    }
}
