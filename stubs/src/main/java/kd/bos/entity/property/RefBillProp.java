// Stand-in for the platform's reference-to-bill property.
package kd.bos.entity.property;

public class RefBillProp extends BasedataProp {
}
