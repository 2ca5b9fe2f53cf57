/*
 * Keeps unused Sample nodes on a stack linked through their next fields, so obtain hands back the
 * most recently recycled node first.
 */
package app.club.autoearpickup;

/**
 * Free list of Sample nodes. Recycled nodes keep their old fields, so callers must overwrite all
 * of them.
 */
public class SamplePool {
    private Sample head;

    SamplePool() {}

    Sample obtain() {
        // An empty pool allocates a new node instead of failing.
        if (head == null) return new Sample();
        Sample e = head;
        head = e.next;
        return e;
    }

    /**
     * Since e.next is overwritten here, e must already be unlinked from any list still in use, or
     * that list loses its tail.
     */
    void recycle(Sample e) {
        e.next = head;
        head = e;
    }
}
