// Stand-in for the platform's design-time entity metadata record class.
package kd.bos.metadata.entity;

public class DesignEntityMeta {
}
