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
     * Returns null when the slot has no usable SIM or the reflective call fails. The method
     * receives the slot's subscription id, not the slot index. The five getters below follow the
     * same pattern.
     */
    public static String getSimOperatorName(Context context, int slotId) {
       String opName=null;
        if (isSimStateValid(context, slotId)){
              opName = (String) invokeTelephonyMethod(context, "getSimOperatorName", TelephonyUtils.getSubId(context,slotId));
        }
        return opName;
    }
    public static String getSimCountryIso(Context context, int slotId) {
        String cid=null;
        if (isSimStateValid(context, slotId)){
            cid = (String) invokeTelephonyMethod(context, "getSimCountryIso", TelephonyUtils.getSubId(context,slotId));
        }
        return cid;
    }

    public static String getSimOperator(Context context, int slotId) {
        String cid=null;
        if (isSimStateValid(context, slotId)){
            cid = (String) invokeTelephonyMethod(context, "getSimOperator", TelephonyUtils.getSubId(context,slotId));
        }

        return cid;
    }

    public static String getNetworkOperatorName(Context context, int slotId) {
        String cid=null;
        if (isSimStateValid(context, slotId)){
             cid = (String) invokeTelephonyMethod(context, "getNetworkOperatorName", TelephonyUtils.getSubId(context,slotId));
        }

        return cid;
    }
    public static String getNetworkCountryIso(Context context, int slotId) {
        String cid=null;
        if (isSimStateValid(context, slotId)){
            cid = (String) invokeTelephonyMethod(context, "getNetworkCountryIso", TelephonyUtils.getSubId(context,slotId));
        }

        return cid;
    }
    public static String getNetworkOperator(Context context, int slotId) {
        String cid=null;
        if (isSimStateValid(context, slotId)){
            cid = (String) invokeTelephonyMethod(context, "getNetworkOperator", TelephonyUtils.getSubId(context,slotId));
        }

        return cid;
    }
    /**
     * Passes the slot index straight to getSimState. Only ABSENT and UNKNOWN count as invalid, so
     * any other state counts as valid. A null result, for example when no such overload exists,
     * also counts as invalid.
     */
    public static boolean isSimStateValid(Context context, int slotId) {
        Object icc = invokeTelephonyMethod(context, "getSimState", slotId);
        if (null != icc) {
            // The reflective call returns a boxed value, so it goes through toString and parseInt.
            int simState = Integer.parseInt(icc.toString());
            return (TelephonyManager.SIM_STATE_ABSENT == simState || TelephonyManager.SIM_STATE_UNKNOWN == simState) ? false : true;
        }
        return false;
    }


   /**
     * Invokes a TelephonyManager method taking one int argument by reflection.
     *
     * @param context
     * @param methodNamem
     * @param slotId
     * @return the result, or null
     */
    public static Object invokeTelephonyMethod(Context context, String methodNamem, int slotId) {
        // The method is looked up on the runtime class, so an int overload declared only by a
        // device subclass is found too. Any exception, including a missing method, gives null.
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
            Method m = c.getMethod(methodNamem,int.class);
            Object telephony = m.invoke(mTelephonyManager,slotId);
            if (telephony != null) {
                return telephony;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    /**
     * Returns the first subscription id for the slot. It returns -1 when the service, the method
     * or a usable array is missing; an empty array throws inside the try and also ends at -1.
     */
    public static int getSubId(Context context, int slotId){
        int subId=-1;
        SubscriptionManager telephonyManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getMethod("getSubId",int.class);
            Object telephony = m.invoke(telephonyManager,slotId);
            if (telephony != null) {
                int[] subids=(int[])telephony;
                Log.d(TAG,"slotId:"+slotId+";"+subids[0]);
                return ((int[]) telephony)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return subId;
    }

}
