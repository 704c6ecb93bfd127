/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * the phone's lights and vibrator, which the emulator does not have; the calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }

    /**
     * Does nothing, unlike the phone, where startVibra runs the vibrator.
     */
    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
