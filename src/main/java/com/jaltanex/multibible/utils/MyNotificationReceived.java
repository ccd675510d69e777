/*
 * Receives arriving OneSignal notifications and does nothing with them; the handler is empty.
 */
package com.jaltanex.multibible.utils;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyNotificationReceived implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
    }

}
