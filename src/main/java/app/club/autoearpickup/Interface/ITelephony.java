/*
 * A one-method interface whose endCall reports its outcome as a boolean.
 */
package app.club.autoearpickup.Interface;

/**
 * The hidden telephony interface that TelephonyManager.getITelephony() hands back; only endCall is
 * used.
 */
public interface ITelephony {
    boolean endCall();
}
