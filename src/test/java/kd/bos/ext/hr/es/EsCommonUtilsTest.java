/*
 * Configuration reaches EsCommonUtils through the es_biz_Acct_01_list system property and the
 * Store data set. That property is JVM-wide state shared by all tests, so each test sets or clears
 * it before reading.
 */
package kd.bos.ext.hr.es;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.common.util.EsCommonUtils;
import kd.bos.stub.Store;

import org.junit.jupiter.api.Test;

/** Index names from the config services, the server config (system property, else the hrcs service), helpers. */
class EsCommonUtilsTest {

    /**
     * Property for account Acct_01 that the utilities read; it holds a JSON array of server
     * entries.
     */
    private static final String KEY = "es_biz_Acct_01_list";

    @Test
    void indexNamesUseTheConfiguredVersions() {
        System.setProperty(KEY, Store.load("../example/data/es-hr.json").getJSONArray("esConfig").toJSONString());
        // Names join region hr, tenant t1, account acct01 and entity with underscores;
        // getIndexName then adds the entity's version, _2 for hrpi_person and _1 for hrpi_other.
        assertEquals("hr_t1_acct01_hrpi_person", EsCommonUtils.getIndexAliasName("hr", "hrpi_person"));
        assertEquals("hr_t1_acct01_hrpi_person_2", EsCommonUtils.getIndexName("hr", "hrpi_person"));
        assertEquals("hr_t1_acct01_hrpi_other_1", EsCommonUtils.getIndexName("hr", "hrpi_other"));
        // AIQ names put aiq before the version, which is 3 here.
        assertEquals("hr_t1_acct01_hrpi_person_aiq_3", EsCommonUtils.getAIQIndexName("hr", "hrpi_person"));
        // With no tenant id, the tenant part drops out of the name together with its underscore.
        RequestContext.get().setTenantId(null);
        assertEquals("hr_acct01_hrpi_person_aiq", EsCommonUtils.getAIQIndexAliasName("hr", "hrpi_person"));
    }

    @Test
    void serverConfigFromPropertyElseFromTheHrcsService() {
        System.setProperty(KEY, Store.load("../example/data/es-hr.json").getJSONArray("esConfig").toJSONString());
        // Settings values keep their JSON types, so the shard count compares as the integer 1.
        Map<String, Object> settings = EsCommonUtils.getIndexSettings("hr");
        assertEquals(1, settings.get("number_of_shards"));
        assertEquals("company_stopwords", settings.get("analysis.analyzer.company_analyzer.filter"));
        // Server config values are strings, so the db shard count reads as "5", and index equals
        // the server number db.
        Map<String, String> db = EsCommonUtils.getServerConfig("db");
        assertEquals("127.0.0.1", db.get("ip"));
        assertEquals("5", db.get("number_of_shards"));
        assertEquals("db", db.get("index"));
        // Replacing the property switches the config at once; the entry's host is read back under
        // ip.
        System.setProperty(KEY, "[{\"number\": \"np\", \"host\": \"127.0.0.2\", \"port\": \"9202\"}]");
        assertEquals("127.0.0.2", EsCommonUtils.getServerConfig("np").get("ip"));
    }

    @Test
    void missingServerConfigIsRefused() {
        // Both sources are emptied, so resolving any index name throws.
        Store.load("../example/data/es-noconfig.json");
        System.clearProperty(KEY);
        KDException e = assertThrows(KDException.class, () -> EsCommonUtils.getIndexName("hr", "hrpi_person"));
        assertEquals("elasticsearch.server.hr the fulltext service is not configured.", e.getMessage());
    }

    @Test
    void bracketMatch() {
        // Balanced means each ) closes an earlier ( and none stay open; an empty string is
        // rejected too.
        assertTrue(EsCommonUtils.bracketMatch("(a and (b or c))"));
        assertFalse(EsCommonUtils.bracketMatch("(a or b))"));
        assertFalse(EsCommonUtils.bracketMatch("((a)"));
        assertFalse(EsCommonUtils.bracketMatch(""));
    }
}
