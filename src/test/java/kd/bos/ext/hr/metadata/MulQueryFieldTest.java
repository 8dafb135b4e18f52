/*
 * Builds the multi-select query field's client editor, server editor and dynamic property from the
 * m_team runtime metadata in design-query.json, and checks the errors it records. Before each test
 * the data is reloaded and team's MulQueryField items are gathered by key. buildDynamicProperty
 * adds problems to buildErrors rather than throwing, so a test calls it before reading them. Each
 * test can also change the metadata or the Store data and read the result again, because the field
 * reads them when asked.
 */
package kd.bos.ext.hr.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.stub.Store;

class MulQueryFieldTest {
    /**
     * Keyed by item key (members, guests, leads, others); a fresh map comes with each test
     * instance.
     */
    private final Map<String, MulQueryField> fields = new HashMap<>();
    private EntityMetadata team;

    @BeforeEach
    void load() {
        Store.load("../example/data/design-query.json");
        team = (EntityMetadata) MetadataDao.readRuntimeMeta("m_team", MetaCategory.Entity);
        team.getItems().stream().filter(i -> i instanceof MulQueryField).forEach(i -> fields.put(i.getKey(), (MulQueryField) i));
    }

    @Test
    void buildsEditorServerEditorPropertyAndDbType() {
        MulQueryField field = fields.get("members");
        assertEquals("{\"id\":\"members\",\"queryEntityId\":\"hr_qperson\",\"displayProp\":\"name\",\"editSearchProp\":\"number\"}",
                JSON.toJSONString(field.createEditor()));
        // SerializeConfig(true) serializes the editor's fields directly instead of going through
        // its getters.
        assertEquals("{\"basedataControllers\":[{\"className\":\"hr.MemberController\",\"enabled\":true}],\"billFormId\":\"hr_qperson_list\","
                + "\"displayProp\":\"name\",\"editSearchProp\":\"number\",\"fieldKey\":\"members\",\"listModel\":\"list\","
                + "\"preciseSearch\":true,\"showFrequent\":true,\"showUsed\":true}",
                JSON.toJSONString(field.buildServerEditor(), new SerializeConfig(true)));
        MulBasedataProp prop = field.buildDynamicProperty();
        assertTrue(prop instanceof MulQueryProp);
        // One joined string checks name, table alias, db-ignore flag, query entity, display prop,
        // search prop, org prop, showUsed and mustInput together.
        assertEquals("members t_hr_team_members false hr_qperson name number org true true", String.join(" ", prop.getName(),
                prop.getAlias(), "" + prop.isDbIgnore(), prop.getBaseEntityId(), prop.getDisplayProp(), prop.getEditSearchProp(),
                prop.getOrgProp(), "" + prop.isShowUsed(), "" + prop.isMustInput()));
        // Each collection item refers to the same query entity through a QueryProp under
        // fbasedataid, stored in column FBasedataId on the hr route.
        QueryProp ref = (QueryProp) prop.getDynamicCollectionItemPropertyType().getProperty("fbasedataid");
        assertEquals("hr_qperson FBasedataId true hr", ref.getBaseEntityId() + " " + ref.getAlias() + " " + ref.isDbIgnore()
                + " " + prop.getDynamicCollectionItemPropertyType().getDBRouteKey());
        assertTrue(field.buildErrors.isEmpty());
        // -5 and 12 are java.sql.Types BIGINT and VARCHAR; changing pkType to 0 on the first item
        // of m_qperson switches the result from one to the other.
        assertEquals(-5, field.getFieldDBType());
        ((JSONObject) Store.data.getJSONObject("metadata").getJSONObject("m_qperson").getJSONArray("items").get(0)).put("pkType", 0);
        assertEquals(12, field.getFieldDBType());
    }

    @Test
    void reportsBuildErrors() {
        // guests gets two errors from a single build, so errors accumulate rather than stopping at
        // the first.
        fields.get("guests").buildDynamicProperty();
        assertEquals("[2 BaseEntityId: “Guests”关联的“查询实体”不存在, 2 BaseEntityId: “Guests”显示属性不能为空]",
                fields.get("guests").buildErrors.toString());
        fields.get("leads").buildDynamicProperty();
        assertEquals("[2 BaseEntityId: “Leads”查询列表关联实体与查询实体不一致!]", fields.get("leads").buildErrors.toString());
        fields.get("others").buildDynamicProperty();
        assertEquals("[2 BaseEntityId: “Others”关联的“查询实体”不能为空]", fields.get("others").buildErrors.toString());
        MulQueryField members = fields.get("members");
        // Pointing members at a list form that does not exist reports that the list is missing.
        members.setBillFormId("hr_nolist");
        members.buildDynamicProperty();
        assertEquals("[2 BaseEntityId: “Members”查询列表不存在!]", members.buildErrors.toString());
    }

    @Test
    void hidesUsedItemsInReportsAndPreciseSearchOutsideLists() {
        // As a report model, members no longer sends showUsed true; guests' editor still has
        // preciseSearch false.
        team.setModelType("ReportFormModel");
        assertFalse(JSON.toJSONString(fields.get("members").buildServerEditor(), new SerializeConfig(true)).contains("\"showUsed\":true"));
        assertTrue(JSON.toJSONString(fields.get("guests").buildServerEditor(), new SerializeConfig(true)).contains("\"preciseSearch\":false"));
    }
}
