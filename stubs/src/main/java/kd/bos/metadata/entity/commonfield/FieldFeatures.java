// Stand-in for the platform's field feature bits: importable (bit 1).
package kd.bos.metadata.entity.commonfield;

public class FieldFeatures {
    private boolean importable = true;

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    public long getValue() {
        return importable ? 1L : 0L;
    }
}
