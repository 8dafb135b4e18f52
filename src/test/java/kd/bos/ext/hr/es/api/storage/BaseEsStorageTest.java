/*
 * query builds filters with an anonymous BaseEsStorage, renders the builder as JSON, parses it
 * with fastjson and takes the top-level bool clause; each filter shown here lands under must.
 */
package kd.bos.ext.hr.es.api.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import org.junit.jupiter.api.Test;

/** The mapping and query building rules the storage's jobs rest on. */
class BaseEsStorageTest {

    private final BaseEsStorage storage = new BaseEsStorage() {
    };

    private JSONObject query(EsFilterField... filters) {
        return JSON.parseObject(storage.buidQueryBuilder(Arrays.asList(filters)).toString()).getJSONObject("bool");
    }

    @Test
    void likeIsLowercaseWildcardOnLikeFieldCutToMaxLength() {
        // LIU S is lower-cased, wrapped in stars and matched against the name.like subfield.
        JSONObject wildcard = query(new EsFilterField("name", "like", "LIU S", null)).getJSONArray("must").getJSONObject(0)
                .getJSONObject("wildcard");
        assertEquals("*liu s*", wildcard.getJSONObject("name.like").get("wildcard"));
        // A 60-character value is cut to its first 50 characters before the stars are added.
        String longStr = String.join("", Collections.nCopies(60, "a"));
        wildcard = query(new EsFilterField("name", "like", longStr, null)).getJSONArray("must").getJSONObject(0)
                .getJSONObject("wildcard");
        assertEquals("*" + longStr.substring(0, 50) + "*", wildcard.getJSONObject("name.like").get("wildcard"));
        // An unknown compare type throws with the operator and field named in the message.
        KDException e = assertThrows(KDException.class, () -> query(new EsFilterField("name", "~", "x", null)));
        assertEquals("unsupported compare type:~ of field:name", e.getMessage());
    }
}
