/*
 * An interface through which the caller supplies the notifications of a download.
 */
package com.vivo.upgradelibrary.upmode;

import android.app.Notification;

/**
 * Builds the notifications of a download: the first one, each progress step and a failure.
 */
public interface NotifyDealer {
    Notification createNotification(int precent);

    Notification createUpdateNotification(int precent);

    Notification createFailedNotification(String tip);
}
