/*
 * Single-method callback that hands implementers a context, an item name and an integer amount.
 */
package app.task;

import android.content.Context;

public interface RewardListener {
	public void onReward(Context context, String itemName, int itemAmount);
}
