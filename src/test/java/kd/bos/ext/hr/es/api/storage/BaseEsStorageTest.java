package kd.bos.ext.hr.es.api.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.EsDataType;
import kd.bos.ext.hr.es.api.EsMappingProperty;

import org.elasticsearch.common.Strings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.junit.jupiter.api.Test;

/** The mapping and query building rules the storage's jobs rest on. */
class BaseEsStorageTest {

    private final BaseEsStorage storage = new BaseEsStorage() {
    };

    private JSONObject query(EsFilterField... filters) {
        return JSON.parseObject(storage.buidQueryBuilder(Arrays.asList(filters)).toString()).getJSONObject("bool");
    }

    @Test
    void mappingWritesTextAnalyzersAndNestedProperties() throws Exception {
        XContentBuilder builder = XContentFactory.jsonBuilder().startObject();
        storage.getFieldsMapping(builder, "t_data", new EsMappingProperty[]{
                new EsMappingProperty("name", EsDataType.TEXT),
                new EsMappingProperty("number", EsDataType.KEYWORD),
                new EsMappingProperty("jobs", EsDataType.NESTED, new EsMappingProperty("years", EsDataType.LONG))});
        JSONObject props = JSON.parseObject(Strings.toString(builder.endObject()))
                .getJSONObject("t_data").getJSONObject("properties");
        assertEquals(JSON.parseObject("{'type':'text','analyzer':'company_analyzer',"
                + "'fields':{'like':{'type':'text','analyzer':'reverse_analyzer'}}}"), props.get("name"));
        assertEquals(JSON.parseObject("{'type':'keyword'}"), props.get("number"));
        assertEquals(JSON.parseObject("{'type':'nested','properties':{'years':{'type':'long'}}}"), props.get("jobs"));
    }

    @Test
    void filtersAreAndedAndNotEqualIsMustNot() {
        assertNull(storage.buidQueryBuilder(null));
        assertNull(storage.buidQueryBuilder(Collections.emptyList()));
        JSONObject bool = query(new EsFilterField("age", "<", 45), new EsFilterField("number", "!=", "A000"),
                new EsFilterField("jobs.title", "in", new Object[]{"engineer", "analyst"}, "jobs"));
        assertEquals(2, bool.getJSONArray("must").size());
        assertEquals(45, bool.getJSONArray("must").getJSONObject(0).getJSONObject("range").getJSONObject("age").get("to"));
        assertEquals("A000", bool.getJSONArray("must_not").getJSONObject(0).getJSONObject("term")
                .getJSONObject("number").get("value"));
        JSONObject nested = bool.getJSONArray("must").getJSONObject(1).getJSONObject("nested");
        assertEquals("jobs", nested.get("path"));
        assertEquals("[\"engineer\",\"analyst\"]", nested.getJSONObject("query").getJSONObject("terms")
                .getString("jobs.title"));
    }

    @Test
    void likeIsLowercaseWildcardOnLikeFieldCutToMaxLength() {
        JSONObject wildcard = query(new EsFilterField("name", "like", "LIU S")).getJSONArray("must").getJSONObject(0)
                .getJSONObject("wildcard");
        assertEquals("*liu s*", wildcard.getJSONObject("name.like").get("wildcard"));
        String longStr = String.join("", Collections.nCopies(60, "a"));
        wildcard = query(new EsFilterField("name", "like", longStr)).getJSONArray("must").getJSONObject(0)
                .getJSONObject("wildcard");
        assertEquals("*" + longStr.substring(0, 50) + "*", wildcard.getJSONObject("name.like").get("wildcard"));
        KDException e = assertThrows(KDException.class, () -> query(new EsFilterField("name", "~", "x")));
        assertEquals("unsupported compare type:~ of field:name", e.getMessage());
    }
}
