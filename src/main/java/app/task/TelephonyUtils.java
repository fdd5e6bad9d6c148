/*
 * Reads per-SIM-slot telephony values by calling TelephonyManager and SubscriptionManager methods
 * through reflection. Each getter checks the slot's SIM state, maps the slot to a subscription id
 * with getSubId, then invokes the named TelephonyManager method with that id. A missing method or
 * any failure yields null, so callers must treat null and empty alike.
 */
package app.task;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * device Info
 *
 */
public class TelephonyUtils {
    private static final String TAG =TelephonyUtils.class.getSimpleName();

    /**
     * Returns null when the slot has no valid SIM or the call fails; the five getters below follow
     * the same pattern with different method names.
     */
    public static String getSimOperatorName(Context context, int slotId) {
       String opName=null;
        if (isSimStateValid(context, slotId)){
              opName = (String) invokeTelephonyMethod(context, "getSimOperatorName", TelephonyUtils.getSubId(context,slotId));
        }
        return opName;
    }
    public static String getSimCountryIso(Context context, int slotId) {
        String countryIso=null;
        if (isSimStateValid(context, slotId)){
            countryIso = (String) invokeTelephonyMethod(context, "getSimCountryIso", TelephonyUtils.getSubId(context,slotId));
        }
        return countryIso;
    }

    public static String getSimOperator(Context context, int slotId) {
        String operator=null;
        if (isSimStateValid(context, slotId)){
            operator = (String) invokeTelephonyMethod(context, "getSimOperator", TelephonyUtils.getSubId(context,slotId));
        }

        return operator;
    }

    public static String getNetworkOperatorName(Context context, int slotId) {
        String operatorName=null;
        if (isSimStateValid(context, slotId)){
             operatorName = (String) invokeTelephonyMethod(context, "getNetworkOperatorName", TelephonyUtils.getSubId(context,slotId));
        }

        return operatorName;
    }
    public static String getNetworkCountryIso(Context context, int slotId) {
        String countryIso=null;
        if (isSimStateValid(context, slotId)){
            countryIso = (String) invokeTelephonyMethod(context, "getNetworkCountryIso", TelephonyUtils.getSubId(context,slotId));
        }

        return countryIso;
    }
    public static String getNetworkOperator(Context context, int slotId) {
        String operator=null;
        if (isSimStateValid(context, slotId)){
            operator = (String) invokeTelephonyMethod(context, "getNetworkOperator", TelephonyUtils.getSubId(context,slotId));
        }

        return operator;
    }
    /**
     * Passes the slot index, not a subscription id, to getSimState(int). Any state other than
     * absent or unknown counts as valid, so a locked SIM passes. A null result, from a failure or
     * a missing method, gives false.
     */
    public static boolean isSimStateValid(Context context, int slotId) {
        Object state = invokeTelephonyMethod(context, "getSimState", slotId);
        if (null != state) {
            // The reflective call returns a boxed int, so its string form parses back to the state
            // code.
            int simState = Integer.parseInt(state.toString());
            return (TelephonyManager.SIM_STATE_ABSENT == simState || TelephonyManager.SIM_STATE_UNKNOWN == simState) ? false : true;
        }
        return false;
    }


   /**
     * Invokes a TelephonyManager method taking one int argument by reflection.
     *
     * @param context
     * @param methodName
     * @param arg
     * @return the result, or null
     */
    public static Object invokeTelephonyMethod(Context context, String methodName, int arg) {
        // Class.forName on the runtime class name resolves the actual manager class, and getMethod
        // finds only public methods, inherited ones included. Every exception, including one from
        // a null manager, returns null.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod(methodName,int.class);
            Object result = m.invoke(telephonyManager,arg);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    /**
     * getSubId(int) on SubscriptionManager returns an int array, of which only the first element
     * is used. A failure, a null result or an empty array, whose index error is caught, leaves
     * INVALID_SUBSCRIPTION_ID.
     */
    public static int getSubId(Context context, int slotId){
        int subId=SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            Class<?> c = Class.forName(subscriptionManager.getClass().getName());
            Method m = c.getMethod("getSubId",int.class);
            Object result = m.invoke(subscriptionManager,slotId);
            if (result != null) {
                int[] subIds=(int[])result;
                Log.d(TAG,"slotId:"+slotId+";"+subIds[0]);
                return subIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return subId;
    }

}
