/*
 * Receives Firebase Cloud Messaging pushes and only logs them, writing the sender and, when the
 * message has a notification payload, its body; nothing is shown to the user.
 */
package com.mivetor.appointmentmanager.PushNotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivetor.appointmentmanager.logger.Log;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //Displaying data in log
        if (remoteMessage.getNotification() != null) {
            // Data-only messages have no notification part, so getNotification() returns null and
            // only the sender line is logged.
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
