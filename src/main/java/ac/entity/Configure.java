/*
 * Data holder exposing only a read-only long id; nothing here sets it.
 */
package ac.entity;

public class Configure {
    private long id;

    public long getId() {
        return id;
    }
}
