// Stand-in for the platform's state of a data object: whether it was read from the database.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private final boolean fromDatabase;

    public DataEntityState(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }
}
