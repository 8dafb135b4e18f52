// Stand-in for the platform's multi-select drop-down field property.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
