/*
 * One no-argument callback, which ShakeDetector calls each time its window triggers.
 */
package app.club.autoearpickup.Interface;

/**
 * Told by ShakeDetector when the phone is shaken.
 */
public interface ShakeListener {
    void onShake();
}
