package app.club.autoearpickup;

/**
 * Sliding window of timed samples that counts how many are accelerating. Nodes come from and
 * return to a private pool.
 */
class ShakeWindow {
    private Sample head, tail;
    private int size;
    private int acceleratingCount;
    private final SamplePool pool = new SamplePool();

    void clear() {
        while (head != null) {
            Sample next = head.next;
            pool.recycle(head);
            head = next;
        }
        tail = null; size = 0; acceleratingCount = 0;
    }

    /**
     * Remove samples older than the cutoff.
     */
    void evictBefore(long cutoff) {
        // Eviction only runs while the buffer holds at least four samples
        while (size >= 4 && head != null && (cutoff - head.timestamp) > 0) {
            Sample oldest = head;
            if (oldest.accelerating) acceleratingCount--;
            size--;
            head = oldest.next;
            if (head == null) tail = null;
            pool.recycle(oldest);
        }
    }

    void add(long timestamp, boolean accelerating) {
        // Keep about half a second of samples
        evictBefore(timestamp - 500000000L);

        Sample e = pool.obtain();
        e.timestamp = timestamp;
        e.accelerating = accelerating;
        e.next = null;
        if (tail != null) tail.next = e;
        tail = e;
        if (head == null) head = e;
        size++;
        if (accelerating) acceleratingCount++;
    }

    boolean isTriggered() {
        if (tail == null || head == null) return false;
        long timeSpan = tail.timestamp - head.timestamp;
        // 75% of the samples (1/2 + 1/4)
        int minAcceleratingCount = (size >> 1) + (size >> 2);
        // Also requires the window to span at least a quarter second, so a short burst of samples
        // cannot trigger it.
        return timeSpan >= 250000000L
                && acceleratingCount >= minAcceleratingCount;
    }
}
