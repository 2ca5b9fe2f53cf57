package app.club.autoearpickup;

/**
 * A (timestamp, pressed) sample node in the shake window's linked list.
 */
public class Aphone1 {
    /**
     * Sample node in a singly linked list. next is null at the tail.
     */
    long timestamp;
    boolean pressed;
    Aphone1 next;

    Aphone1() {}
}
