/*
 * Static no-op hook; calling prepare() at any time has no effect.
 */
package popup;

/**
 * Hook run before NotificationBuilder creates a notification channel. Nothing needs preparing
 * for a channel here, so it does nothing.
 */
public class ChannelHelper {
    public static void prepare() {
    }
}
