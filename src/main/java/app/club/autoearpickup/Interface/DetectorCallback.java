/*
 * Four callbacks: a readiness signal with no argument, then a result index, a status and a failure
 * reason, each passed as an int.
 */
package app.club.autoearpickup.Interface;

/**
 * What VoiceDetector reports to its owner.
 */
public interface DetectorCallback {
    void onVoiceReady();

    void onVoiceResult(int index);

    void onVoiceStatus(int status);

    void onVoiceFailure(int reason);
}
