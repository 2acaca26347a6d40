package popup;

/** The push SDK log under the name PushManager, NotificationPopup and DefaultDialog use. */
public class Logger extends Logger2 {}
