package app.club.autoearpickup;

/**
 * Sliding window of timed samples that counts how many are "pressed" (near). Nodes come from and
 * return to a private pool.
 */
class ShakeWindow {
    private Aphone1 head, tail;
    private int size;
    private int pressedCount;
    private final Aphone pool = new Aphone();

    void clear() {
        while (head != null) {
            Aphone1 next = head.next;
            pool.recycle(head);
            head = next;
        }
        tail = null; size = 0; pressedCount = 0;
    }

    /**
     * Remove samples older than the cutoff.
     */
    void evictBefore(long cutoff) {
        // Eviction only runs while the buffer holds at least four samples
        while (size >= 4 && head != null && (cutoff - head.timestamp) > 0) {
            Aphone1 oldest = head;
            if (oldest.pressed) pressedCount--;
            size--;
            head = oldest.next;
            if (head == null) tail = null;
            pool.recycle(oldest);
        }
    }

    void add(long timestamp, boolean isNear) {
        // Keep about half a second of samples
        evictBefore(timestamp - 500000000L);

        Aphone1 e = pool.obtain();
        e.timestamp = timestamp;
        e.pressed = isNear;
        e.next = null;
        if (tail != null) tail.next = e;
        tail = e;
        if (head == null) head = e;
        size++;
        if (isNear) pressedCount++;
    }

    boolean isTriggered() {
        if (tail == null || head == null) return false;
        long timeSpan = tail.timestamp - head.timestamp;
        // 75% of the samples (1/2 + 1/4)
        int minPressedCount = (size >> 1) + (size >> 2);
        // Also requires the window to span at least a quarter second, so a short burst of samples
        // cannot trigger it.
        return timeSpan >= 250000000L
                && pressedCount >= minPressedCount;
    }
}
