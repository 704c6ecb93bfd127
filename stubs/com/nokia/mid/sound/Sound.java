/*
 * Stand-in for the phone's Nokia sound API (com.nokia.mid.sound), which no registry serves:
 * the phone's tune player, which the emulator does not have; it plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    /**
     * Plays nothing, unlike Nokia's Sound, which plays the tune given.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
