// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity;

public class EntryType extends EntityType {
    private final boolean card;
    private final int newRows;

    public EntryType(String name, EntityType parent, boolean card, int newRows) {
        super(name, parent);
        this.card = card;
        this.newRows = newRows;
    }

    public boolean isCard() {
        return card;
    }

    public int getNewRows() {
        return newRows;
    }
}
