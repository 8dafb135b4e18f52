// Stand-in for the platform's design metadata base: id, number (key) and master id.
package kd.bos.metadata;

public class AbstractMetadata {
    private String id;
    private String key;
    private String masterId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
}
