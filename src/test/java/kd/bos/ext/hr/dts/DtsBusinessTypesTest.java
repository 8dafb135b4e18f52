/*
 * Checks that Java's ServiceLoader finds exactly three DtsBusinessType providers, in the order
 * they are registered, by joining each code and name; adding, removing or reordering a
 * registration breaks the assertion.
 */
package kd.bos.ext.hr.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import kd.bos.dts.business.spi.DtsBusinessType;

class DtsBusinessTypesTest {

    @Test
    void platformFindsTheThreeTypes() {
        List<String> found = new ArrayList<>();
        ServiceLoader.load(DtsBusinessType.class).forEach(t -> found.add(t.getBusinessTypeCode() + " " + t.getBusinessTypeName()));
        assertEquals("[hrss_searchobj HR智能搜索, hrptmc_analyseobject HR分析对象, hrptmc_reportmanage HR报表]", found.toString());
    }
}
