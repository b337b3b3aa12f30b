package app.utils;

import android.Manifest;

/**
 * Product models, the permissions the app needs, the slider images and the registration endpoint.
 */
public class AppConfig {
    /**
     * Index 0 has ten zones and 1 five zones (both with a hooter), 2, 6 and 9 have two users, and
     * 12 is the bike unit with start/stop, vibration sensor and GPS.
     */
    public static final String[] MODELS = {
            "10 Zone Alarm Panel", "5 Zone Alarm Panel", "2 User GSM Alarm", "GSM Alarm",
            "Motion Alarm", "Wireless Alarm", "2 User Motion Alarm", "Motion Alarm Plus",
            "Wireless Motion Alarm", "2 User Shutter Alarm", "Shutter Alarm", "Wireless Shutter Alarm",
            "Bike Security Unit", "Wireless Alarm Plus"};

    public static final String[] PERMISSIONS = {
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] sliderImageUrls = {
            "file:///android_asset/slide1.png", "file:///android_asset/slide2.png",
            "file:///android_asset/slide3.png"};

    /**
     * The registration endpoint; the system property registration.url replaces the default.
     */
    public static String registrationUrl() {
        return System.getProperty("registration.url", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec");
    }
}
