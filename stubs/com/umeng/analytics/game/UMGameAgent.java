/*
 * Stand-in for Umeng's game analytics (com.umeng.analytics.game), an analytics service that is not
 * served and not rebuilt here. It only logs the pays it is handed.
 */
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {

    /** Logs a real-money pay: the money spent, the item bought, how many, its unit price and the pay channel. */
    public static void pay(double money, String item, int number, double price, int source) {
        Log.i("UMGameAgent", "pay " + money + " for " + number + " x " + item + " at " + price + " via " + source);
    }
}
