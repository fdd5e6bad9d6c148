package app.task;

/**
 * Stores the public IP text returned by the IP service (the REMOTE_IP_URL setting) in
 * StatRequestParams.remoteIp.
 */
final class RemoteIpFetcher implements Runnable {
    @Override
    public void run() {
        try {
            StatRequestParams.remoteIp = HttpHelper.getInstance().get(Constants.remoteIpUrl);
            DebugLog.info("Statistics RequestParams getRemoteIp: " + StatRequestParams.remoteIp);
        } catch (Exception e) {
            DebugLog.error(e);
        }
        // Cleared after success or failure so a later fetchRemoteIp can start again.
        StatRequestParams.fetchingRemoteIp = false;
    }
}
