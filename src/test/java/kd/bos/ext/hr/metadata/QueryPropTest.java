/*
 * Checks how a query property fills its entity type from the query entity in design-query.json and
 * how it turns a stored person into binding values. Setting the complex type loads the query
 * entity's table alias, route key, name and number properties and property list. A nesting counter
 * in QueryLocalCacheMgr, keyed by trace and entity, limits that list to id when it is too deep.
 * getBindingBasedataValue returns number, display value and edit-search value, where "number-name"
 * joins the named fields with a dash.
 */
package kd.bos.ext.hr.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.ext.hr.metadata.prop.QueryLocalCacheMgr;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.stub.Store;

class QueryPropTest {
    private DynamicObject bob;

    @BeforeEach
    void load() {
        Store.load("../example/data/design-query.json");
        // Person 12 is Bob, number P002, in org Head office.
        bob = Store.find("hr_person", 12);
    }

    private static QueryProp prop(String displayProp, String editSearchProp) {
        QueryProp prop = new QueryProp();
        prop.setName("person");
        prop.setBaseEntityId("hr_qperson");
        prop.setDisplayProp(displayProp);
        prop.setEditSearchProp(editSearchProp);
        prop.setComplexType(new RefEntityType("hr_qperson"));
        return prop;
    }

    private static String describe(QueryProp prop) {
        BasedataEntityType type = (BasedataEntityType) prop.getComplexType();
        return type.getAlias() + " " + type.getDBRouteKey() + " " + type.getNameProperty() + " " + type.getNumberProperty() + " "
                + type.getProperties().stream().map(p -> p.getName()).collect(Collectors.joining(","));
    }

    @Test
    void fillsTheTypeFromTheQueryEntityAndBindsValues() {
        QueryProp prop = prop("name", "number-name");
        // All five properties of the query entity are added, with name and number taken from the
        // display and search props.
        assertEquals("t_hr_person hr name number id,number,name,org,manager", describe(prop));
        assertArrayEquals(new Object[] {"P002", "Bob", "P002-Bob"}, (Object[]) prop.getBindingBasedataValue(bob, "name"));
        assertEquals("Bob", prop.getDisplayValue(bob));
        QueryProp byOrg = prop("org.name", null);
        // A dotted display prop follows the org reference; with no editSearchProp the third value
        // falls back to the number.
        assertArrayEquals(new Object[] {"P002", "Head office", "P002"}, (Object[]) byOrg.getBindingBasedataValue(bob, "org.name"));
        assertEquals("Head office", byOrg.getDisplayValue(bob));
        // An empty display prop gives three empty strings.
        assertArrayEquals(new Object[] {"", "", ""}, (Object[]) byOrg.getBindingBasedataValue(bob, ""));
        prop.setBaseEntityId("hrpi_employee");
        // After the base entity changes to hrpi_employee, the third value is just the number
        // instead of P002-Bob.
        assertArrayEquals(new Object[] {"P002", "Bob", "P002"}, (Object[]) prop.getBindingBasedataValue(bob, "name"));
    }

    @Test
    void addsOnlyTheIdWhenNestedTooDeep() {
        QueryLocalCacheMgr.putCache("qp_trace-1_hr_qperson", "3");
        try {
            // A counter of 3 counts as too deep, so only id is added, while the search prop stays
            // as written.
            assertEquals("t_hr_person hr name number-name id", describe(prop("name", "number-name")));
            assertEquals("t_hr_person hr name name id", describe(prop("name", null)));
        } finally {
            // Reset in finally so that a failed assertion cannot leave the counter high for later
            // tests.
            QueryLocalCacheMgr.putCache("qp_trace-1_hr_qperson", "0");
        }
        // a load that fails still lowers the counter
        new QueryProp().setComplexType(new RefEntityType("hr_qmissing"));
        assertEquals("0", QueryLocalCacheMgr.getCache("qp_trace-1_hr_qmissing"));
    }
}
