// Stand-in for the platform's org view scheme of an org field: its number.
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
    private final String number;

    public OrgViewSchemeProp(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
