// Stand-in for the platform's compare-type setting of a filterable property.
package kd.bos.entity.property;

public interface ICompareTypeConfig {
    void setCompareTypeConfig(String compareTypeConfig);
}
