// Stand-in for the platform's entity (table) item of entity metadata: its primary key type.
package kd.bos.metadata.entity;

public class Entity<A, B> extends EntityItem<A> {
    private int pkType;

    public int getPkType() {
        return pkType;
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
    }
}
