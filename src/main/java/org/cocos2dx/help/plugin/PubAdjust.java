/*
 * Maps named game events to Adjust event tokens and sends them, adding revenue for verified
 * purchases and for coin spending. The constructor fills a lookup list and then records a launch.
 * Every other method resolves names through of_get_by_id, and an unknown name makes tracking do
 * nothing. Purchase, coin and launch-streak counters persist in the shared-preferences file
 * pub_adjust_count, so milestone events such as money_pay_N, coinuse_N and run_N fire from totals
 * that survive restarts.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import java.util.ArrayList;

public class PubAdjust {
    /**
     * Pairs a lookup name with the Adjust event token and the dollar price used as revenue;
     * entries that are not purchases carry a price of 0.
     */
    public class PubAdjustEvent{
        public String name;
        public String adjust_id;
        public double money_dollar;

        public  PubAdjustEvent (String as_name,String as_id,double af_price){
            name = as_name;
            adjust_id = as_id;
            money_dollar = af_price;
        }
    }

    /**
     * Lookup table searched linearly by name. Its insertion order matters to of_track_coinpay,
     * which stops at the first threshold it matches.
     */
    ArrayList<PubAdjustEvent> list_events = new ArrayList<>();
    /**
     * Supplies the SharedPreferences that hold the persisted counters.
     */
    Activity _activity;
    public PubAdjust(Activity act){
        // The activity and the event list must be set before of_track_run_game, which reads
        // preferences and looks names up. As a result, each construction counts as one run.
        _activity = act;
        of_init_data();
        of_track_run_game();
    }
    public void of_verify(final String as_orderid , final String as_goodid,
            final String as_token , final String as_preload){
        // Only a passed verification leads to revenue tracking; failed and unknown results send
        // nothing.
        AdjustPurchase.verifyPurchase(as_goodid, as_token, as_preload, new OnADJPVerificationFinished() {
            @Override
            public void onVerificationFinished(ADJPVerificationInfo result) {
                if(result.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed){
                    of_track_moneypay(as_orderid, as_goodid);
                }
                else if(result.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed){
                }
                else if(result.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown){
                }
            }
        });
    }
    /**
     * Sends the generic money_pay event and the product's own event, both with the product's
     * dollar price and the order id. It then reports to DreamPub and raises the persisted purchase
     * count. Unknown product ids send nothing. Example: buying coin525 sends both events with 4.99
     * USD, and a stored count of 2 becomes 3 and fires money_pay_3.
     */
    public void of_track_moneypay(final String as_orderid , final String as_goodid){
        PubAdjustEvent lds_item = of_get_by_id(as_goodid);
        if(lds_item != null){
            // money_pay is registered in of_init_data, so this lookup finds it once the
            // constructor has run.
            PubAdjustEvent lds_moneypay = of_get_by_id("money_pay");
            AdjustEvent event = new AdjustEvent(lds_moneypay.adjust_id);
            event.setRevenue(lds_item.money_dollar, "USD");
            event.setOrderId(as_orderid);
            Adjust.trackEvent(event);

            event = new AdjustEvent(lds_item.adjust_id);
            event.setRevenue(lds_item.money_dollar, "USD");
            event.setOrderId(as_orderid);
            Adjust.trackEvent(event);

            DreamPub.of_umeng_pay_adjust(as_orderid, as_goodid, lds_item.money_dollar);

            of_track("money_pay_times");
            String ls_key = "paymoney_count";
            SharedPreferences preferences = _activity.getSharedPreferences("pub_adjust_count",0);
            // From the ninth purchase on, names such as money_pay_9 have no entry, so of_track
            // skips them while the count keeps rising.
            long ll_count = preferences.getLong(ls_key, 0) + 1;
            SharedPreferences.Editor se = preferences.edit();
            se.putLong(ls_key, ll_count);
            // commit writes synchronously, so the new count is stored before the milestone event
            // is sent.
            se.commit();
            String ls_adjust_key2 = "money_pay_" + ll_count;
            of_track(ls_adjust_key2);
        }
    }

    /**
     * Sends a plain event without revenue; names absent from list_events are ignored.
     */
    public void of_track(String as_key){
        PubAdjustEvent lds_item = of_get_by_id(as_key);
        if(lds_item != null){
            AdjustEvent event = new AdjustEvent(lds_item.adjust_id);
            Adjust.trackEvent(event);
        }
    }
    public void of_track_facebook(String as_key){
        // An indexOf of 0 means the key begins with facebook_. Any other key is dropped, and a
        // prefixed key with no entry is ignored by of_track.
        if(as_key.indexOf("facebook_") == 0){
            of_track(as_key);
        }
    }
    public void of_track_run_game(){
        // run_times is sent on every call, before any streak logic.
        of_track("run_times");

        long ll_today_number = DreamPub.of_get_today_number();
        long ll_yesterday_number = DreamPub.of_get_yesterday_number();
        String ls_key = "run_continue_days_count";
        String ls_last_day_key = "run_continue_last_day";
        SharedPreferences preferences = _activity.getSharedPreferences("pub_adjust_count",Context.MODE_PRIVATE);
        SharedPreferences.Editor se = preferences.edit();
        long ll_last_count = preferences.getLong(ls_key,0);
        // A missing stored day or count reads as 0; day numbers are only compared for equality.
        long ll_last_day = preferences.getLong(ls_last_day_key,0);
        long ll_count = 1;
        // A streak grows only when the last recorded day is yesterday and stays as it is when it
        // is today; any other day resets it to 1. Example: stored 3 with yesterday recorded gives
        // 4 and run_4.
        if(ll_last_day == ll_yesterday_number){
            ll_count = ll_last_count + 1;
        }else if(ll_last_day == ll_today_number){
            ll_count = ll_last_count;
        }

        String ls_track_id = "run_" + ll_count;
        // Each run_N fires at most once, and only when the streak grew. A second launch on the
        // same day keeps the count, fails ll_count > ll_last_count and sends nothing. When
        // ll_count is 1 there is no run_1 entry, so nothing is sent, but the flag is still
        // written.
        boolean lb_have_track = preferences.getBoolean(ls_track_id, false);
        if(!lb_have_track && ll_count > ll_last_count){
            of_track(ls_track_id);
            se.putBoolean(ls_track_id, true);
        }
        // The count and today's day number are saved on every call, whatever was sent.
        se.putLong(ls_key, ll_count);
        se.putLong(ls_last_day_key, ll_today_number);
        se.commit();

    }
    public void of_track_coinpay(String as_key,Double ad_value){
        // Only the key coinuse_adjust, matched ignoring case, is handled; any other key does
        // nothing.
        if(as_key.equalsIgnoreCase("coinuse_adjust")){
            PubAdjustEvent lds_item = of_get_by_id(as_key);
            if(lds_item != null){
                AdjustEvent event = new AdjustEvent(lds_item.adjust_id);
                // Revenue here is reported in the unit "coin", not a currency.
                event.setRevenue(ad_value, "coin");
                Adjust.trackEvent(event);

                String ls_key = "coinused_count";
                SharedPreferences preferences = _activity.getSharedPreferences("pub_adjust_count",Context.MODE_PRIVATE);
                long ll_last_count = preferences.getLong(ls_key,0);
                // The cast truncates the sum: a stored 250 plus 60.5 saves 310.
                long ll_count = (long) (ll_last_count + ad_value);
                SharedPreferences.Editor se = preferences.edit();
                se.putLong(ls_key, ll_count);
                se.commit();

                // Finds the first coinuse_N threshold crossed by this spend, meaning one above the
                // old total and at most the new one; going from 250 to 310 picks coinuse_300. The
                // return stops the scan, so a spend crossing several thresholds, such as 250 to
                // 600, fires only the first in list order, coinuse_300.
                for(int i = 0;i < list_events.size();i++){
                    String ls_name = list_events.get(i).name;
                    String ls_prefix = "coinuse_";
                    if(ls_name.indexOf(ls_prefix) == 0){
                        String ls_count = ls_name.substring(ls_prefix.length());
                        try {
                            // coinuse_adjust also has the prefix, but its suffix is not a number.
                            // parseLong throws, the stack trace is printed and the scan continues.
                            long ll_threshold = Long.parseLong(ls_count);
                            if(ll_threshold > ll_last_count && ll_threshold <= ll_count){
                                Adjust.trackEvent(new AdjustEvent(list_events.get(i).adjust_id));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * Case-insensitive linear search that returns the first entry with a matching name, or null
     * when none matches.
     */
    public PubAdjustEvent of_get_by_id(String as_id){
        for(int i = 0;i < list_events.size();i++){
            if(list_events.get(i).name.equalsIgnoreCase(as_id)){
                return list_events.get(i);
            }
        }
        return null;
    }
    /**
     * Called from the constructor. The coinuse thresholds are added in ascending order, which
     * decides the one of_track_coinpay picks first. A second call would append duplicates, and
     * lookups would still return the first copy.
     */
    public void of_init_data(){
        list_events.add(new PubAdjustEvent("coinuse_adjust","ykxjrp",0));
        list_events.add(new PubAdjustEvent("coinuse_100","uhvxkq",0));
        list_events.add(new PubAdjustEvent("coinuse_300","bybfas",0));
        list_events.add(new PubAdjustEvent("coinuse_500","qjpbj4",0));
        list_events.add(new PubAdjustEvent("coinuse_1000","72hhqh",0));
        list_events.add(new PubAdjustEvent("coinuse_2000","rk3w42",0));

        list_events.add(new PubAdjustEvent("money_pay","l92exz",0));
        list_events.add(new PubAdjustEvent("money_pay_times","hnlyo0",0));
        list_events.add(new PubAdjustEvent("money_pay_1","esufav",0));
        list_events.add(new PubAdjustEvent("money_pay_2","o30ond",0));
        list_events.add(new PubAdjustEvent("money_pay_3","go8x3o",0));
        list_events.add(new PubAdjustEvent("money_pay_4","nzthe6",0));
        list_events.add(new PubAdjustEvent("money_pay_5","lltlwy",0));
        list_events.add(new PubAdjustEvent("money_pay_6","tkan7o",0));
        list_events.add(new PubAdjustEvent("money_pay_7","rhtxtx",0));
        list_events.add(new PubAdjustEvent("money_pay_8","rli9oa",0));

        // Product ids carry their dollar price, which of_track_moneypay sends as revenue.
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin100","z81r4h",0.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin525","qynwpz",4.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin1100","clcsbm",9.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin2300","tqpr5t",19.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin6000","p7xu7b",49.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin12500","9u08wr",99.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.themea0199","b6m5zy",1.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.themeb0199","q6yk1u",1.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.gift","49duu3",4.99));
        list_events.add(new PubAdjustEvent("g7_cpba1705002.gift.0099","fgn57c",0.99));
        list_events.add(new PubAdjustEvent("g7_cpba1705002.gift.0999","3vksjo",9.99));
        list_events.add(new PubAdjustEvent("g7_cpba1705002.gift.4999","dta6um",49.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin2400","a00000",19.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin5200","a00000",39.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.coin14000","a00000",99.99));

        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.christmas2999","hu36iu",29.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.christmas0499","8j3sx4",4.99));
        list_events.add(new PubAdjustEvent("com.dorvalia.candywitch.noads0099","ko7zyc",0.99));

        list_events.add(new PubAdjustEvent("facebook_invite","2rskfa",0));
        list_events.add(new PubAdjustEvent("facebook_login","2n91cr",0));
        list_events.add(new PubAdjustEvent("facebook_logout","2lvgbc",0));

        // run_ entries start at 2, so a streak of 1 sends no streak event.
        list_events.add(new PubAdjustEvent("run_times","etxg2f",0));
        String ls_keyreg = "run_";
        list_events.add(new PubAdjustEvent(ls_keyreg + "2","dxxtby",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "3","ezx1bk",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "4","p2bg2h",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "5","o27775",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "6","8ejhii",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "7","visch7",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "8","1un8qs",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "9","t82e0j",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "10","yg9yy2",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "11","7eiek8",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "12","nzk21u",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "13","5vlfgu",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "14","74icg9",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "15","i64535",0));

        // No method here builds the start_level_ or succ_level_200 names; they are sent only when
        // a caller passes the exact name to of_track.
        ls_keyreg = "start_level_";
        list_events.add(new PubAdjustEvent(ls_keyreg + "20","8u37co",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "50","dqrbnv",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "70","hvqaro",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "90","45fsn0",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "110","9q2dar",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "130","72h21x",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "150","582fns",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "170","2ohcei",0));
        list_events.add(new PubAdjustEvent(ls_keyreg + "190","gua8pl",0));
        list_events.add(new PubAdjustEvent("succ_level_200","yo00j0",0));
    }
}
