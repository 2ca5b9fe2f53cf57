/*
 * A plain data node for one accelerometer reading: its event time, whether it was strong, and a
 * link to the next node.
 */
package app.club.autoearpickup;

/**
 * A (timestamp, accelerating) sample node in the shake window's linked list.
 */
public class Sample {
    /**
     * Sample node in a singly linked list. next is null at the tail.
     */
    long timestamp;
    boolean accelerating;
    Sample next;

    Sample() {}
}
