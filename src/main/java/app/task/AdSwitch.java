/*
 * A single static flag, on by default, that the game may turn off.
 */
package app.task;

/**
 * Switches of the self-ad code: whether shows and clicks are reported to the server.
 */
public class AdSwitch {
    public static boolean isReportEnabled = true;
}
