/*
 * Enum of the app's local notifications. Each constant fixes the time of day it is due, the string
 * resources for its title and body, the id given to the notification, the work name it is
 * scheduled under and a type label. NotificationWorker finds a constant by its enum name.
 */
package com.utility.push.notification;

import com.gold.miner.mania.R;

/** The app's local notifications: when each is shown, its text, and its id. */
public enum NotificationWork {
    /**
     * Due at 20:00 each day (hour 20, minute 0) with notification id 1001; the title is the app
     * name.
     */
    EVERYDAY(20, 0, "everyday_notification", R.string.app_name, R.string.push_everyday_body, 1001, "everyday");

    private final int hour;
    private final int minute;
    private final String id;
    private final int titleRes;
    private final int bodyRes;
    private final int notificationId;
    private final String type;

    NotificationWork(int hour, int minute, String id, int titleRes, int bodyRes, int notificationId, String type) {
        this.hour = hour;
        this.minute = minute;
        this.id = id;
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.notificationId = notificationId;
        this.type = type;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /** The unique work name the notification is scheduled under. */
    public String getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getBodyRes() {
        return bodyRes;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }
}
