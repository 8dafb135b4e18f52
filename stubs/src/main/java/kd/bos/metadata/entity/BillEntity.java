// Stand-in for the platform's bill (header) entity item.
package kd.bos.metadata.entity;

public class BillEntity extends Entity<Object, Object> {
}
