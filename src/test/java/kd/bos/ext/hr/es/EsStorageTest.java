package kd.bos.ext.hr.es;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.EsBatchValue;
import kd.bos.ext.hr.es.api.EsDataType;
import kd.bos.ext.hr.es.api.EsMappingProperty;
import kd.bos.ext.hr.es.api.EsPropertyValue;
import kd.bos.ext.hr.es.api.common.util.EsCommonUtils;
import kd.bos.ext.hr.es.api.storage.EsFilterField;
import kd.bos.ext.hr.es.api.storage.EsResultVo;
import kd.bos.ext.hr.es.api.storage.SortField;
import kd.bos.ext.hr.es.api.storage.highlevel.EsAccess;
import kd.bos.ext.hr.es.api.storage.highlevel.EsStorageImpl;
import kd.bos.stub.Store;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.http.HttpServerTransport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The storage against a real Elasticsearch runner on 127.0.0.1 (started once for the class). */
class EsStorageTest {

    private static final String TYPE = "t_data";
    /**
     * Ascending sort on the keyword field number, giving the stable row order A000, A001 and so on
     * that the list assertions rely on.
     */
    private static final SortField[] BY_NUMBER = {new SortField("number", null, true)};
    private static ElasticsearchClusterRunner runner;
    private static RestHighLevelClient client;
    private static EsStorageImpl storage;
    private static JSONObject data;

    @BeforeAll
    static void start() throws Exception {
        data = Store.load("../example/data/es-hr.json");
        runner = new ElasticsearchClusterRunner();
        // Binding to loopback makes the published address match the host the config gives the
        // clients.
        runner.onBuild((i, settings) -> settings.put("network.host", "127.0.0.1"));
        // Node data goes into a new temp directory under target, created if missing, so a run
        // never picks up old cluster state.
        runner.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1)
                .basePath(Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "es-runner").toString())
                .useLogger().disableESLogger());
        // Waits for at least yellow health, reachable by one node because only replicas stay
        // unassigned.
        runner.ensureYellow();
        // The HTTP port is known only once the node is up, so it is read from the bound transport
        // and written into the config before the config is published.
        int port = runner.getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
        JSONArray conf = data.getJSONArray("esConfig");
        conf.getJSONObject(0).put("port", String.valueOf(port));
        System.setProperty("es_biz_Acct_01_list", conf.toJSONString());
        // Storage and client are built only after the property holds the live port; building them
        // earlier would resolve a port with no node.
        storage = new EsStorageImpl("hr");
        client = EsAccess.createRestHighLevelClient(EsCommonUtils.getServerConfig("hr"));
    }

    @AfterAll
    static void stop() throws Exception {
        // client stays null if start failed before creating it; the runner is closed first and
        // then cleaned.
        if (client != null) {
            client.close();
        }
        runner.close();
        runner.clean();
    }

    /**
     * Mapping given to every prepared index: text name, keyword number, date birthday, long age,
     * and nested jobs with keyword title and long years.
     */
    private static EsMappingProperty[] mapping() {
        return new EsMappingProperty[]{new EsMappingProperty("name", EsDataType.TEXT),
                new EsMappingProperty("number", EsDataType.KEYWORD), new EsMappingProperty("birthday", EsDataType.DATE),
                new EsMappingProperty("age", EsDataType.LONG), new EsMappingProperty("jobs", EsDataType.NESTED,
                new EsMappingProperty("title", EsDataType.KEYWORD), new EsMappingProperty("years", EsDataType.LONG))};
    }

    /** The data file's documents as the storage takes them (dates as Timestamps, nested objects and arrays). */
    private static List<EsBatchValue> docs() {
        List<EsBatchValue> result = new ArrayList<>();
        for (Object d : data.getJSONArray("docs")) {
            List<EsPropertyValue> values = new ArrayList<>();
            ((JSONObject) d).getJSONObject("values").forEach((name, v) -> {
                // An object or array becomes one NESTED property: an object adds its fields to
                // nests one by one, while an array adds one list of fields per element.
                if (v instanceof JSONObject || v instanceof JSONArray) {
                    EsPropertyValue pv = new EsPropertyValue(name, null, EsDataType.NESTED);
                    for (Object item : v instanceof JSONArray ? (JSONArray) v : Collections.singletonList(v)) {
                        List<EsPropertyValue> element = new ArrayList<>();
                        ((JSONObject) item).forEach((k, x) -> element.add(new EsPropertyValue(k, x)));
                        pv.nests.addAll(v instanceof JSONArray ? Collections.singletonList(element) : element);
                    }
                    values.add(pv);
                } else {
                    // Only birthday is converted, from a yyyy-mm-dd hh:mm:ss string to a
                    // Timestamp; other scalars pass on as fastjson parsed them.
                    values.add(new EsPropertyValue(name, "birthday".equals(name) ? Timestamp.valueOf((String) v) : v));
                }
            });
            // The data file's id becomes the document id.
            result.add(new EsBatchValue(((JSONObject) d).get("id"), values.toArray(new EsPropertyValue[0])));
        }
        return result;
    }

    /** A new index of the entity with the mapping, holding the data file's documents. */
    private static String prepare(String entity) {
        String index = EsCommonUtils.getIndexName("hr", entity);
        storage.createIndex("hr", index, null);
        storage.addMappingIndex(index, TYPE, mapping());
        List<EsBatchValue> docs = docs();
        // The first document goes through single-document saveStorage and the rest through
        // batchSave, so both write paths fill the same index.
        storage.saveStorage(index, docs.get(0).getId(), docs.get(0).getValues());
        storage.batchSave(index, TYPE, docs.subList(1, docs.size()).toArray(new EsBatchValue[0]));
        return index;
    }

    private static List<Map<String, Object>> all(String index) {
        // Up to 100 rows from offset 0, every field, no filter, sorted by number.
        return storage.query(index, TYPE, null, null, BY_NUMBER, false, 0, 100).getResultData();
    }

    private static List<Object> numbers(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> r.get("number")).collect(Collectors.toList());
    }

    @Test
    void indexAdmin() {
        String index = prepare("e1");
        assertTrue(EsAccess.isIndexExist(client, index));
        Map<String, Object> settings = new java.util.HashMap<>(Collections.singletonMap("index.max_result_window", 5000));
        storage.updateIndexSetting("hr", index, settings);
        storage.delMappingIndex(index, TYPE, new EsMappingProperty("age", EsDataType.LONG));
        List<Map<String, Object>> rows = all(index);
        assertEquals(5, rows.size());
        // Deleting the age mapping leaves the age key in each of the five rows, with a null value.
        assertTrue(rows.stream().allMatch(r -> r.containsKey("age") && r.get("age") == null));
        storage.refreshDataBase(index);
        assertTrue(storage.deleteIndex(index));
        assertFalse(EsAccess.isIndexExist(client, index));
    }

    @Test
    void write() {
        String index = prepare("e2");
        List<Map<String, Object>> rows = all(index);
        assertEquals(Arrays.asList("A000", "A001", "A002", "A003", "A004"), numbers(rows));
        // The Timestamp comes back as an ISO string with an offset; comparing instants keeps the
        // check independent of that offset and of the JVM zone.
        assertEquals(Timestamp.valueOf("1990-01-02 08:00:00").toInstant(),
                OffsetDateTime.parse((String) rows.get(1).get("birthday")).toInstant());
        // A single jobs object comes back as a map, and an array of two as a list of two.
        assertEquals("manager", ((Map<?, ?>) rows.get(0).get("jobs")).get("title"));
        assertEquals(2, ((List<?>) rows.get(1).get("jobs")).size());
        // The nested filter on jobs.title under path jobs sets age 40 on each document holding an
        // engineer job: the second and third rows change while the others keep 39, 24 and 45.
        storage.updateByQuery(index, TYPE, Collections.singletonList(new EsFilterField("jobs.title", "=", "engineer", "jobs")),
                new EsPropertyValue[]{new EsPropertyValue("age", 40)});
        assertEquals(Arrays.asList(39, 40, 40, 24, 45), all(index).stream().map(r -> r.get("age")).collect(Collectors.toList()));
        // A batchSave with no values must not throw.
        storage.batchSave(index, TYPE);
        storage.delete(index, TYPE, "p4");
        // The id delete and the birthday query together remove two of the five documents.
        storage.deleteByQuery(index, TYPE, Collections.singletonList(new EsFilterField("birthday", ">=", "1999-01-01", null)));
        assertEquals(Arrays.asList("A000", "A001", "A002"), numbers(all(index)));
        // A non-numeric age cannot go into the long field; the message gives failures out of batch
        // size and the failed id in brackets.
        KDException e = assertThrows(KDException.class, () -> storage.batchSave(index, TYPE,
                new EsBatchValue("px", new EsPropertyValue("age", "many"))));
        assertTrue(e.getMessage().startsWith("ES batch save data failure! 1 of 1 failed: [px] "), e.getMessage());
    }

    @Test
    void query() throws IOException {
        String index = prepare("e3");
        JSONObject q = data.getJSONObject("query");
        String[] select = q.getJSONArray("select").toArray(new String[0]);
        // Filters are combined so each must hold: age below 45, number not A000, and a jobs entry
        // titled engineer or analyst, which leaves three documents.
        List<EsFilterField> filters = Arrays.asList(new EsFilterField("age", "<", 45, null),
                new EsFilterField("number", "!=", "A000", null),
                new EsFilterField("jobs.title", "in", Arrays.asList("engineer", "analyst"), "jobs"));
        // Birthday descending, then number ascending as a tiebreak, so paging order is fixed; a
        // page of two returns A003 then A002.
        SortField[] sorts = {new SortField("birthday", null, false), new SortField("number", null, true)};
        EsResultVo page = storage.query(index, TYPE, select, filters, sorts, false, 0, 2);
        assertEquals(Arrays.asList("A003", "A002"), numbers(page.getResultData()));
        // The last hit's sort values are what searchAfter resumes from.
        assertNotNull(page.getObjSortValues());
        // Resuming after A002 yields the one remaining match, A001.
        page = storage.searchAfter(index, TYPE, select, filters, sorts, false, 0, 2, page.getObjSortValues());
        assertEquals(Collections.singletonList("A001"), numbers(page.getResultData()));
        // A page past the last hit has no hits and null sort values, which tells a caller to stop.
        assertNull(storage.searchAfter(index, TYPE, select, filters, sorts, false, 0, 2, page.getObjSortValues()).getObjSortValues());
        // getCount applies the same filters without paging and finds all three.
        assertEquals(3, storage.getCount(index, TYPE, filters));
        // like works regardless of case: the value is lower-cased and matched by wildcard on the
        // name.like subfield.
        assertTrue(storage.exist(index, TYPE, Collections.singletonList(new EsFilterField("name", "like", "LIU S", null))));
        assertFalse(storage.exist(index, TYPE, Collections.singletonList(new EsFilterField("name", "like", "nobody", null))));
        // Each matched term is wrapped in the given tags, and both names containing San come back
        // in number order.
        List<Map<String, Object>> hl = EsAccess.queryHighLight(client, index, TYPE, new String[]{"name", "pkid"},
                storage.buidQueryBuilder(Collections.singletonList(new EsFilterField("name", "match", "San", null))), BY_NUMBER,
                false, "<em>", "</em>", 0, 10);
        assertEquals(Arrays.asList("Zhang <em>San</em>", "Zhao Liu <em>San</em>"),
                hl.stream().map(r -> r.get("name").toString()).collect(Collectors.toList()));
        // Eight more documents, n0 to n7, raise the index from five to thirteen, and queryAll
        // returns all of them.
        storage.batchSave(index, TYPE, IntStream.range(0, 8)
                .mapToObj(i -> new EsBatchValue("n" + i, new EsPropertyValue("age", i))).toArray(EsBatchValue[]::new));
        assertEquals(13, EsAccess.queryAll(client, index, TYPE).size());
        // A copy of the hr config pointing at port 1, which the runner does not use, makes
        // queryAll raise a KDException whose cause is the IOException.
        Map<String, String> closed = new java.util.HashMap<>(EsCommonUtils.getServerConfig("hr"));
        closed.put("port", "1");
        try (RestHighLevelClient dead = EsAccess.createRestHighLevelClient(closed)) {
            assertInstanceOf(IOException.class, assertThrows(KDException.class, () -> EsAccess.queryAll(dead, index, TYPE)).getCause());
        }
    }

    @Test
    void alias() {
        // Version 1 and current-version indices of hrpi_person share one alias: addAliases
        // attaches the first, then removeAndAddAliases moves the alias to the current index and
        // makes it the write index.
        String alias = EsCommonUtils.getIndexAliasName("hr", "hrpi_person");
        String first = EsCommonUtils.getIndexName("hr", "hrpi_person", 1);
        String current = EsCommonUtils.getIndexName("hr", "hrpi_person");
        storage.createIndex("hr", first, null);
        storage.createIndex("hr", current, null);
        assertFalse(storage.isAliasExists(alias));
        assertTrue(storage.addAliases(first, alias, null));
        assertTrue(storage.isAliasExists(alias));
        assertEquals(Collections.singleton(first), storage.getAliasIndex(alias).keySet());
        assertTrue(storage.removeAndAddAliases(current, alias));
        assertEquals(Collections.singleton(current), storage.getAliasIndex(alias).keySet());
        assertTrue(storage.getAliasIndex(alias).get(current).iterator().next().writeIndex());
    }
}
