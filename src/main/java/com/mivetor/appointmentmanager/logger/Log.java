package com.mivetor.appointmentmanager.logger;

/**
 * The app's own logger. Hands each message on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
