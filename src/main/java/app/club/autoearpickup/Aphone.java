package app.club.autoearpickup;

/**
 * Free list of Aphone1 nodes. Recycled nodes keep their old fields, so callers must overwrite all
 * of them.
 */
public class Aphone {
    private Aphone1 head;

    Aphone() {}

    Aphone1 obtain() {
        // An empty pool allocates a new node instead of failing.
        if (head == null) return new Aphone1();
        Aphone1 e = head;
        head = e.next;
        return e;
    }

    void recycle(Aphone1 e) {
        e.next = head;
        head = e;
    }
}
