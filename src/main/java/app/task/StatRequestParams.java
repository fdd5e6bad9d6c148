/*
 * Gathers the common request parameters for statistics calls into four shared maps: app, network,
 * system and device. Each synchronized getter creates its map once, refills it on every call and
 * returns that same instance. Callers therefore share one live map, and keys from earlier calls
 * persist when a later fill stops early. init starts the background public-IP lookup, whose result
 * lands in remoteIp and is picked up by later getNetParams calls. The telephony helpers try the
 * default SIM first and then fall back to per-slot values from TelephonyUtils.
 */
package app.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共参数
 *
 */

public class StatRequestParams {

    /**
     * Empty until the background fetch succeeds; while empty, getNetParams falls back to a local
     * address and retries the fetch.
     */
    static String remoteIp = "";
    /**
     * Prevents overlapping fetches. It is set under the class lock in fetchRemoteIp and cleared by
     * the fetcher thread when it ends, whether or not the fetch worked; volatile so other threads
     * see that clear.
     */
    static volatile boolean fetchingRemoteIp = false;

    /**
     * The gid result is not used here; only the call itself happens before the IP fetch starts.
     */
    public static void init(){
        DeviceInfo.getGid(AdFixedConfigStore.context);
        fetchRemoteIp();
    }

    // 开发者app信息
    private static ConcurrentHashMap<String, String> appParams;



    // 开发者网络信息
    private static ConcurrentHashMap<String, String> netParams;


    // 开发者系统信息
    private static ConcurrentHashMap<String, String> sysParams;


    // 开发者手机信息
    private static ConcurrentHashMap<String, String> deviceParams;

	/**
	 * 应用信息参数
	 *
	 */
	public synchronized static ConcurrentHashMap<String, String> getAppParams() {
		// The map is created once and reused; later calls overwrite keys but never remove them.
		if (null == appParams) {
			appParams = new ConcurrentHashMap<String, String>();
		}
		// ConcurrentHashMap rejects null values, so a null from any helper below throws, ends the
		// fill at that key and lands in the catch; keys already put keep their values.
		try {
            // 应用的pid
            String pid = AdConstants.pid;
            // pid comes from AdConstants first, then the stored _pid setting, else the empty
            // string; putPidAndUid repeats this same rule.
            if (TextUtils.isEmpty(pid)) {
                if (null != AdFixedConfigStore.configStore) {
                    pid = AdFixedConfigStore.configStore.getString("_pid", "");
                } else {
                    pid = "";
                }
            }
			appParams.put("_pid",  pid);
            // 应用用户id
            String uid = HashUtils.md5(DeviceInfo.getTid()+pid);
            appParams.put("_uid", uid);
            // 渠道id
            appParams.put("_pubid", AdConstants.pubId);
			appParams.put("_sdkv", String.valueOf(3163));

            // 版本号
            appParams.put("_ver", "v3");
            // Without a context, the app name, package, key and version are skipped, and any
            // values from an earlier call stay in place.
            if(AdFixedConfigStore.context!=null){
                // 应用名
                appParams.put("_app_name", DeviceInfo.getAppName(AdFixedConfigStore.context));
                // 应用包名
                appParams.put("_app_pkg", DeviceInfo.getAppPackage(AdFixedConfigStore.context));
                // 应用app key
                String appKey = "";
                // A key set in AdConstants wins over the APP_KEY meta-data value from AppUtils; a
                // null or empty result becomes an empty string so the put cannot fail.
                if (TextUtils.isEmpty(AdConstants.appKey)) {
                    appKey = AppUtils.getMetaData("APP_KEY");
                } else {
                    appKey = AdConstants.appKey;
                }

				if (TextUtils.isEmpty(appKey)) {
                    appKey = "";
                }
                appParams.put("_appkey", appKey);
                appParams.put("_appv", DeviceInfo.getAppVersion(AdFixedConfigStore.context));
            }else {
                DebugLog.warn("Statistics RequestParams getAppInfo AppStart.mApp is null");
            }
		} catch (Exception e) {
			DebugLog.warn("Statistics RequestParams getAppInfo error");
		}
		return appParams;
	}


	/**
	 * 返回网络信息
	 */
	public synchronized static ConcurrentHashMap<String, String> getNetParams() {
		if (null == netParams) {
			netParams = new ConcurrentHashMap<String, String>();
		}
		try {
            // 本机ip
            netParams.put("_cell_ip", getCellIp());
			// While no public IP is known, each call restarts the background lookup and reports
			// AdConstants.deviceIp, or else a local address, as _dev_ip. fetchRemoteIp takes the
			// class lock this getter already holds, which Java allows, and it only logs if a fetch
			// is running. Once the fetcher stores a value, that value is used instead.
			if (TextUtils.isEmpty(remoteIp)) {
				// 远程ip
                fetchRemoteIp();

                String ip = AdConstants.deviceIp;
                if (TextUtils.isEmpty(ip)) {
                    ip = getCellIp();
                }
				netParams.put("_dev_ip", ip);
			} else {
                netParams.put("_dev_ip", remoteIp);
			}

            // The telephony helpers read AdFixedConfigStore.context directly, so they are reached
            // only after this check.
            if (null != AdFixedConfigStore.context) {
                // 联网类型

                netParams.put("_net_type", String.valueOf(AppUtils.getNetworkType(AdFixedConfigStore.context)));
                // wifi ip
                netParams.put("_wifi_ip", getWifiIp(AdFixedConfigStore.context));
                // 运营商名称
                netParams.put("_operator", getOperatorName());
                // sim卡国别
                netParams.put("_pcode", getCountryCode());
                // 运营商代码
                netParams.put("_mcode", getOperatorCode());
            } else {
                DebugLog.warn("Statistics RequestParams getNetInfo error");
            }
		} catch (Exception e) {
			DebugLog.warn("Statistics RequestParams getNetInfo AppStart.mApp is null");
		}
		return netParams;
	}


	/**
	 * os信息
	 */
	public synchronized static ConcurrentHashMap<String, String> getSystemParams() {
		if (null == sysParams) {
			sysParams = new ConcurrentHashMap<String, String>();
		}
		try {
			// 区域
			sysParams.put("_reg", TextUtils.isEmpty(AdConstants.region) ? DeviceInfo.getRegion().toLowerCase() : AdConstants.region.toLowerCase());
			// 系统语言
			sysParams.put("_lang", AdConstants.language);
			// 系统版本
			sysParams.put("_osv", DeviceInfo.getOsVersion());
			// 系统时区
			sysParams.put("_tzone", DeviceInfo.getTimezone());
			// 系统类型
			sysParams.put("_os_type", "1");
		} catch (Exception e) {
			DebugLog.warn("Statistics RequestParams getSystemInfo error");
		}
		return sysParams;
	}


	/**
	 * 手机信息
	 */
	public synchronized static ConcurrentHashMap<String, String> getDeviceParams() {
		if (null == deviceParams) {
			deviceParams = new ConcurrentHashMap<String, String>();
		}
		try {
			// _model joins model and manufacturer with a single space.
			deviceParams.put("_model", DeviceInfo.getModel() + " " +
					DeviceInfo.getManufacturer());
			deviceParams.put("_tid", DeviceInfo.getTid());
			// The http.agent system property may be absent, so null becomes an empty string.
			String userAgent = System.getProperty("http.agent");
            deviceParams.put("_user_agent", TextUtils.isEmpty(userAgent) ? "" : userAgent);
            if(AdFixedConfigStore.context!=null){
                deviceParams.put("_resolution", DeviceInfo.getResolution(AdFixedConfigStore.context));
                String gid = DeviceInfo.getGid(AdFixedConfigStore.context);
                deviceParams.put("_gid", TextUtils.isEmpty(gid) ? "" : gid);
                String androidId = DeviceInfo.getAndroidId(AdFixedConfigStore.context);
                deviceParams.put("_android_id", TextUtils.isEmpty(androidId) ? "" : androidId);
            }else {
                DebugLog.warn("Statistics RequestParams getDeviceInfo AppStart.mApp is null");
            }

		} catch (Exception e) {
			DebugLog.warn("Statistics RequestParams getDeviceInfo error");
		}
		return deviceParams;
	}


	/**
	 * get device's wifi ip,wifi ip like this:192.168.1.4
	 */
	private static String getWifiIp(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The int holds the address low byte first: 0x0401A8C0 gives bytes C0, A8, 01, 04,
			// which is 192.168.1.4. Zero means no address and yields an empty string.
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			if (0 != ipAddress) {
				return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
			}
		} catch (Exception e) {
			DebugLog.warn("Statistics RequestParams getWifiIp error");
		}
		return "";
	}

	/**
	 * Returns the first non-loopback IPv4 address across all interfaces in enumeration order,
	 * which may belong to any interface, wifi included. If none is found it falls back to the wifi
	 * address. A SocketException while listing the interfaces yields an empty string.
	 */
	public static String getCellIp() {
		String ipAddress = null;
		try {
			for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
				NetworkInterface netInterface = (NetworkInterface) interfaces.nextElement();
				for (Enumeration<InetAddress> internetAddresses = netInterface.getInetAddresses(); internetAddresses.hasMoreElements(); ) {
					InetAddress internetAddress = internetAddresses.nextElement();
					if (!internetAddress.isLoopbackAddress() && internetAddress instanceof Inet4Address) {
						ipAddress = internetAddress.getHostAddress();
						if (!TextUtils.isEmpty(ipAddress)) {
							return ipAddress;
						}
					}
				}
			}
			if (TextUtils.isEmpty(ipAddress)) {
				ipAddress = getWifiIp(AdFixedConfigStore.context);
			}
		} catch (SocketException e) {
			DebugLog.warn("Statistics RequestParams getCellIp error");
			if (TextUtils.isEmpty(ipAddress)) {
				ipAddress = "";
			}
		}
		return ipAddress;
	}


	/**
	 * fetch the device's public ip on a background thread.
	 */
	public static synchronized void fetchRemoteIp() {
		// Starts at most one fetch thread at a time: the flag is set under the class lock before
		// the thread starts, so a second caller sees it and only logs.
		if (fetchingRemoteIp) {
			DebugLog.warn("Statistics RequestParams getRemoteIping...");
		} else {
			fetchingRemoteIp = true;
			new Thread(new RemoteIpFetcher()).start();
		}
	}


	/**
	 * check params is completed.
	 */
	public static boolean checkParams(ConcurrentHashMap<String, String> params) {
		// Only _pid decides completeness and no other key is checked; a missing or empty _pid
		// returns false and logs.
		boolean complete = false;
		if (params.containsKey("_pid") && !TextUtils.isEmpty(params.get("_pid"))) {
			complete = true;
		} else {
			complete = false;
			DebugLog.info("Statistics [checkParams] _pid is empty");
		}
		return complete;
	}

	/**
	 * put new pid and uid in params when pid or uid is changed.
	 */
	public static void putPidAndUid(ConcurrentHashMap<String, String> params) {
        // 应用的pid
        String pid = AdConstants.pid;
        // Applies the getAppParams pid and uid rule to a caller-supplied map, so an existing
        // parameter set can be refreshed after pid changes.
        if (TextUtils.isEmpty(pid)) {
            if (null != AdFixedConfigStore.configStore) {
                pid = AdFixedConfigStore.configStore.getString("_pid", "");
            } else {
                pid = "";
            }
        }
        params.put("_pid",  pid);
        // 应用用户id
        String uid = HashUtils.md5(DeviceInfo.getTid()+pid);
		params.put("_uid", uid);
	}


	/**
	 * 移动运营商名称
	 */
	private static String getOperatorName() {
		// The default SIM's operator name comes first, then the network operator name for slot 0
		// and slot 1, then the SIM operator name for slots 0 and 1. The first non-empty value
		// wins, and otherwise the result is an empty string, including when a per-slot lookup
		// throws.
		TelephonyManager tm = (TelephonyManager) AdFixedConfigStore.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			if (!TextUtils.isEmpty(tm.getSimOperatorName())) {
				return tm.getSimOperatorName();
			} else {
				try {
					String networkOperator = TelephonyUtils.getNetworkOperatorName(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(networkOperator)) {
						return networkOperator;
					}
					networkOperator = TelephonyUtils.getNetworkOperatorName(AdFixedConfigStore.context, 1);
					if (!TextUtils.isEmpty(networkOperator)) {
						return networkOperator;
					}
					String simOperator = TelephonyUtils.getSimOperatorName(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(simOperator)) {
						return simOperator;
					}
					simOperator = TelephonyUtils.getSimOperatorName(AdFixedConfigStore.context,1);
					if (!TextUtils.isEmpty(simOperator)) {
						return simOperator;
					}

				} catch (Exception e) {
					DebugLog.warn("Statistics get_operator fail");
				}
			}
		} else {
			DebugLog.warn("Statistics RequestParams getNetInfo TelephonyManager is Null");
		}

		return "";
	}

	/**
	 * sim卡国别
	 */
	private static String getCountryCode() {
		// Same fallback order as getOperatorName, applied to country ISO codes.
		TelephonyManager tm = (TelephonyManager) AdFixedConfigStore.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
				return tm.getSimCountryIso();
			} else {
				try {
					String networkCountryIso = TelephonyUtils.getNetworkCountryIso(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(networkCountryIso)) {
						return networkCountryIso;
					}
					networkCountryIso = TelephonyUtils.getNetworkCountryIso(AdFixedConfigStore.context, 1);
					if (!TextUtils.isEmpty(networkCountryIso)) {
						return networkCountryIso;
					}
					String simCountryIso = TelephonyUtils.getSimCountryIso(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(simCountryIso)) {
						return simCountryIso;
					}
					simCountryIso = TelephonyUtils.getSimCountryIso(AdFixedConfigStore.context, 1);
					if (!TextUtils.isEmpty(simCountryIso)) {
						return simCountryIso;
					}

				} catch (Exception e) {
					DebugLog.warn("Statistics get_pcode fail");
				}
			}
		} else {
			DebugLog.warn("Statistics RequestParams getNetInfo TelephonyManager is Null");
		}

		return "";
	}

	/**
	 * 运营商代码
	 */
	private static String getOperatorCode() {
		// Same fallback order again, for numeric operator codes.
		TelephonyManager tm = (TelephonyManager) AdFixedConfigStore.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			if (!TextUtils.isEmpty(tm.getSimOperator())) {
				return tm.getSimOperator();
			} else {
				try {
					String networkOperatorCode = TelephonyUtils.getNetworkOperator(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(networkOperatorCode)) {
						return networkOperatorCode;
					}
					networkOperatorCode = TelephonyUtils.getNetworkOperator(AdFixedConfigStore.context, 1);
					if (!TextUtils.isEmpty(networkOperatorCode)) {
						return networkOperatorCode;
					}
					String simOperatorCode = TelephonyUtils.getSimOperator(AdFixedConfigStore.context, 0);
					if (!TextUtils.isEmpty(simOperatorCode)) {
						return simOperatorCode;
					}
					simOperatorCode = TelephonyUtils.getSimOperator(AdFixedConfigStore.context, 1);
					if (!TextUtils.isEmpty(simOperatorCode)) {
						return simOperatorCode;
					}

				} catch (Exception e) {
					DebugLog.warn("Statistics get_mcode fail");
				}
			}
		} else {
			DebugLog.warn("Statistics RequestParams getNetInfo TelephonyManager is Null");
		}

		return "";
	}

}
