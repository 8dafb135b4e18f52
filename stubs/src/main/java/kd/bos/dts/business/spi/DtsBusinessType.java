// Stand-in for the platform's data transfer business type, found by ServiceLoader.
package kd.bos.dts.business.spi;

public interface DtsBusinessType {
    String getBusinessTypeCode();

    String getBusinessTypeName();
}
