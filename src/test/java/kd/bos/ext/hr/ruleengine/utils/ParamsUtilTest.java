/*
 * Checks ParamsUtil's parameter lists for rule scene 1 of rule-scene.json: the grouped tree, the
 * flat list and the admin-org labels. It also checks the shared error raised for scene 2, whose
 * business object cannot be found. byNumber indexes entries by "number", and children parses the
 * nested list that a tree node holds as a JSON string.
 */
package kd.bos.ext.hr.ruleengine.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

class ParamsUtilTest {

    @BeforeEach
    void load() {
        Store.load("../example/data/rule-scene.json");
    }

    /**
     * Entries without a number, such as group nodes, are dropped. Collectors.toMap throws on a
     * repeated number, so two parameters sharing a number also fail the test.
     */
    static Map<String, Map<String, String>> byNumber(List<Map<String, String>> params) {
        return params.stream().filter(p -> p.get("number") != null)
                .collect(Collectors.toMap(p -> p.get("number"), p -> p));
    }

    static List<Map<String, String>> children(Map<String, String> node) {
        // A node's children are stored as a JSON string, not as a list.
        return SerializationUtils.fromJsonStringToList(node.get("children"), Map.class);
    }

    @Test
    void treeGroupsPlainBaseDataAndBusinessObjects() {
        List<Map<String, String>> tree = ParamsUtil.getInputParam(1L);
        // The input tree has the basic-property group, then the base-data group, then one node per
        // business object ("Employee").
        assertEquals(List.of("基本属性", "基础资料", "Employee"), tree.stream().map(m -> m.get("text")).collect(Collectors.toList()));
        Map<String, Map<String, String>> basic = byNumber(children(tree.get(0)));
        assertEquals("mul_enum", basic.get("level").get("typeDetail"));
        assertEquals("yyyy-MM-dd", basic.get("effdate").get("dateFormat"));
        // The output tree has the same first two groups but no business-object node.
        assertEquals(List.of("基本属性", "基础资料"), ParamsUtil.getOutputParam(1L).stream().map(m -> m.get("text")).collect(Collectors.toList()));
    }

    @Test
    void flatListClassifiesFields() {
        Map<String, Map<String, String>> flat = byNumber(ParamsUtil.getInputParamData(1L));
        assertEquals("adminorg", flat.get("dept.haos_adminorghr.id").get("typeDetail"));
        assertEquals("person", flat.get("applicant.bos_user.id").get("category"));
        assertEquals("Full name", flat.get("emp.hrpi_employee.name").get("text"));
        assertEquals("number", flat.get("emp.hrpi_employee.age").get("type"));
        assertEquals("yyyy-MM-dd", flat.get("emp.hrpi_employee.birthday").get("dateFormat"));
        assertEquals("enum", flat.get("emp.hrpi_employee.gender").get("typeDetail"));
        assertEquals("boolean", flat.get("emp.hrpi_employee.isleader").get("type"));
        assertEquals("mul_dynamicobject", flat.get("emp.hrpi_employee.tags.id").get("typeDetail"));
        // The employee's admin-org field sits at level 2 and carries its own children. Those
        // children are not in the flat list itself.
        assertEquals("2", flat.get("emp.hrpi_employee.adminorg").get("level"));
        // 16 is the number of flat entries that have a number plus the numbered children of the
        // admin-org node.
        assertEquals(16, flat.size() + byNumber(children(flat.get("emp.hrpi_employee.adminorg"))).size());
        assertEquals("mul_dynamicobject", byNumber(ParamsUtil.getOutputParamData(1L)).get("approver.bos_user.id").get("typeDetail"));
    }

    @Test
    void adminOrgParamsAndMissingBusinessObject() {
        // Each admin-org key maps to its label path, joined with dots. The adminorg.id key and the
        // adminorg.haos_adminorghr.id key get the same label.
        assertEquals(Map.of("dept.haos_adminorghr.id", "Department",
                "emp.hrpi_employee.adminorg.id", "Employee.Department.Department",
                "emp.hrpi_employee.adminorg.haos_adminorghr.id", "Employee.Department.Department",
                "emp.hrpi_employee.adminorg.haos_adminorghr.parentorg.id", "Employee.Department.Parent org"),
                ParamsUtil.getAdminOrgParam(1L));
        // Scene 2 refers to the business object "lost". getInputParam, getAdminOrgParam and
        // getInputValueParamMap each throw KDBizException with this same message.
        KDBizException e = assertThrows(KDBizException.class, () -> ParamsUtil.getInputParam(2L));
        assertEquals("编码lost对应的业务对象不存在。", e.getMessage());
        assertEquals(e.getMessage(), assertThrows(KDBizException.class, () -> ParamsUtil.getAdminOrgParam(2L)).getMessage());
        assertEquals(e.getMessage(), assertThrows(KDBizException.class, () -> ParamsUtil.getInputValueParamMap(2L)).getMessage());
    }
}
