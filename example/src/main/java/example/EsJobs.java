/*
 * Runs the "es-" jobs against the HR Elasticsearch storage. "es-names" only prints helper and
 * naming results, while the four server jobs start or reuse a local server, build an EsStorageImpl
 * and a high-level client for the region, run one scenario and end the process. run stores the
 * input, region and type in fields that every scenario and helper reads, so they must be set
 * before anything else. startServer writes the server's real port back into the first "esConfig"
 * entry and then publishes "esConfig" as the account's system property, so the storage and client
 * created afterwards find that server. The lower helpers turn input JSON into the storage's
 * mapping, document, filter and sort types.
 */
package example;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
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
import kd.bos.lang.Lang;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.http.HttpServerTransport;

/**
 * The Elasticsearch storage as an HR app calls it, against a real server: the runner is started on 127.0.0.1 (unless
 * one already answers on the configured port), its data kept in a temp folder, and closed at the end.
 */
public class EsJobs implements Main.Jobs {

    /**
     * Only these jobs need a server; "es-names" is handled before this list is checked.
     */
    private static final List<String> JOBS = List.of("es-index", "es-write", "es-query", "es-alias");

    /**
     * Input of the current run; all scenario methods and helpers read it instead of taking it as
     * an argument.
     */
    private JSONObject in;
    private String region;
    private String type;
    /**
     * Created in run after the server is up, because the storage and client read the server config
     * that startServer sets.
     */
    private EsStorageImpl storage;
    private RestHighLevelClient client;

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        // Jobs without the "es-" prefix are left for other handlers, and the fields stay
        // untouched.
        if (!job.startsWith("es-")) {
            return false;
        }
        in = input;
        region = input.getString("region");
        type = input.getString("type");
        if ("es-names".equals(job)) {
            names();
            return true;
        }
        if (!JOBS.contains(job)) {
            return false;
        }
        // runner is null when a server already answered on the configured port; that server is
        // then used and never closed here.
        ElasticsearchClusterRunner runner = startServer();
        // The exit code is 0 on success and 1 when a RuntimeException or IOException was caught
        // and printed.
        int status = 0;
        try {
            storage = new EsStorageImpl(region);
            client = EsAccess.createRestHighLevelClient(EsCommonUtils.getServerConfig(region));
            switch (job) {
                case "es-index":
                    index();
                    break;
                case "es-write":
                    write();
                    break;
                case "es-query":
                    query();
                    break;
                default:
                    alias();
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 1;
        } finally {
            // The client is closed before the runner, and clean() then deletes the runner's temp
            // data folder.
            if (client != null) {
                client.close();
            }
            if (runner != null) {
                runner.close();
                runner.clean();
            }
        }
        // the storage keeps its cached clients (and their I/O threads) open as a server would: the host ends the process
        System.exit(status);
        return true;
    }

    /** createIndex, addMappingIndex, updateIndexSetting, delMappingIndex, refreshDataBase, deleteIndex. */
    private void index() throws IOException {
        // The index name comes from the region and the "entity" value.
        String index = EsCommonUtils.getIndexName(region, in.getString("entity"));
        storage.createIndex(region, index, null);
        // flat_settings=true returns dotted setting keys, which makes the printouts easy to
        // compare.
        print("createIndex " + index + ", settings", get("/" + index + "/_settings?flat_settings=true"));
        storage.addMappingIndex(index, type, mapping(in.getJSONArray("mapping")));
        print("addMappingIndex", get("/" + index + "/_mapping"));
        storage.updateIndexSetting(region, index, in.getJSONObject("settings"));
        print("updateIndexSetting", get("/" + index + "/_settings/index.max_result_window?flat_settings=true"));
        // The first document is saved before delMappingIndex, so the following print shows what
        // removing fields from the mapping does to a stored document.
        storage.saveStorage(index, docId(0), values(0));
        storage.delMappingIndex(index, type, mapping(in.getJSONArray("unmap")));
        print("delMappingIndex " + in.getJSONArray("unmap") + ", documents", all(index));
        storage.refreshDataBase(index);
        print("refreshDataBase", "done");
        print("deleteIndex", storage.deleteIndex(index));
        // Checked through the client after deleteIndex, so it shows whether the index is really
        // gone.
        print("index exists", EsAccess.isIndexExist(client, index));
    }

    /** saveStorage, batchSave, updateByQuery, delete, deleteByQuery; a failing batch. */
    private void write() {
        // Without the batch, the index starts with no documents, and each print below shows the
        // effect of a single call.
        String index = prepare(false);
        storage.saveStorage(index, docId(0), values(0));
        print("saveStorage", all(index));
        // batchSave adds documents 1 to n-1; document 0 was saved on its own just before.
        storage.batchSave(index, type, batch());
        print("batchSave", all(index));
        JSONObject update = in.getJSONObject("update");
        List<EsPropertyValue> upFields = new ArrayList<>();
        // Each key of the update's "values" becomes one field assignment for updateByQuery.
        update.getJSONObject("values").forEach((k, v) -> upFields.add(new EsPropertyValue(k, v)));
        storage.updateByQuery(index, type, filters(update.getJSONArray("filters")), upFields.toArray(new EsPropertyValue[0]));
        print("updateByQuery", all(index));
        storage.delete(index, type, in.getString("deleteId"));
        print("delete " + in.getString("deleteId"), all(index));
        storage.deleteByQuery(index, type, filters(in.getJSONArray("deleteFilters")));
        print("deleteByQuery", all(index));
        // "badDoc" is expected to be rejected; the KDException message is printed, and other
        // exceptions reach run's catch.
        try {
            JSONObject bad = in.getJSONObject("badDoc");
            storage.batchSave(index, type, new EsBatchValue(bad.get("id"), values(bad.getJSONObject("values"))));
        } catch (KDException e) {
            print("batchSave badDoc", e.getMessage());
        }
    }

    /** Query with filters, sorts and paging, searchAfter, getCount, exist, queryHighLight, queryAll. */
    private void query() {
        // The batch documents are stored first and document 0 after them, so all documents are
        // present before any query.
        String index = prepare(true);
        storage.saveStorage(index, docId(0), values(0));
        JSONObject q = in.getJSONObject("query");
        String[] select = q.getJSONArray("select").toArray(new String[0]);
        List<EsFilterField> filters = filters(q.getJSONArray("filters"));
        SortField[] sorts = sorts(q.getJSONArray("sorts"));
        int size = q.getIntValue("size");
        EsResultVo page = storage.query(index, type, select, filters, sorts, false, 0, size);
        print("query page 1", page.getResultData());
        print("cursor", page.getObjSortValues());
        // searchAfter continues from the last sort values of page 1 instead of an offset.
        page = storage.searchAfter(index, type, select, filters, sorts, false, 0, size, page.getObjSortValues());
        print("searchAfter page 2", page.getResultData());
        // The same query with the offset set to size reaches the second page by paging, e.g. size
        // 2 gives documents 3 and 4, for comparison with searchAfter.
        print("query from " + size, storage.query(index, type, select, filters, sorts, false, size, size).getResultData());
        print("getCount", storage.getCount(index, type, filters));
        print("exist " + in.getJSONArray("existFilters"), storage.exist(index, type, filters(in.getJSONArray("existFilters"))));
        JSONObject h = in.getJSONObject("highlight");
        // The highlight query gets its own select list and filters, wraps matches in <em> tags and
        // returns up to 10 hits from offset 0.
        print("queryHighLight", EsAccess.queryHighLight(client, index, type, h.getJSONArray("select").toArray(new String[0]),
                storage.buidQueryBuilder(filters(h.getJSONArray("filters"))), sorts, false, "<em>", "</em>", 0, 10));
        print("queryAll", EsAccess.queryAll(client, index, type));
    }

    /** addAliases, isAliasExists, getAliasIndex, removeAndAddAliases to the entity's current version. */
    private void alias() {
        String entity = in.getString("entity");
        String alias = EsCommonUtils.getIndexAliasName(region, entity);
        // Version 1 of the entity's index and its current version are both created, so the alias
        // can be moved from one to the other.
        String first = EsCommonUtils.getIndexName(region, entity, 1);
        String current = EsCommonUtils.getIndexName(region, entity);
        storage.createIndex(region, first, null);
        storage.createIndex(region, current, null);
        // Checked before and after addAliases, so the output shows the alias appearing.
        print("isAliasExists " + alias, storage.isAliasExists(alias));
        print("addAliases " + first, storage.addAliases(first, alias, null));
        print("isAliasExists " + alias, storage.isAliasExists(alias));
        print("getAliasIndex", aliases(alias));
        // removeAndAddAliases moves the alias to the current index, and the second getAliasIndex
        // shows the move.
        print("removeAndAddAliases " + current, storage.removeAndAddAliases(current, alias));
        print("getAliasIndex", aliases(alias));
    }

    /** Index names and aliases, server config, index settings and helpers (no server needed). */
    private void names() {
        for (Object exp : in.getJSONArray("expressions")) {
            // Each expression is printed with its bracketMatch result.
            print("bracketMatch " + exp, EsCommonUtils.bracketMatch((String) exp));
        }
        print("getLangPN", EsCommonUtils.getLangPN("name", Lang.zh_CN));
        print("getPinyinPN", EsCommonUtils.getPinyinPN("name"));
        print("getMaxMatchSize", EsCommonUtils.getMaxMatchSize());
        // Sets or clears the account's server property before the config lookups, so a missing
        // "esConfig" is seen by getServerConfig.
        setServerProperty();
        String entity = in.getString("entity");
        // The first KDException stops the remaining lookups, and its message is printed in their
        // place.
        try {
            for (Object r : in.getJSONArray("regions")) {
                print("getServerConfig " + r, EsCommonUtils.getServerConfig((String) r));
            }
            print("getIndexSettings", EsCommonUtils.getIndexSettings(region));
            print("getIndexAliasName", EsCommonUtils.getIndexAliasName(region, entity));
            print("getIndexName", EsCommonUtils.getIndexName(region, entity));
            print("getAIQIndexAliasName", EsCommonUtils.getAIQIndexAliasName(region, entity));
            print("getAIQIndexName", EsCommonUtils.getAIQIndexName(region, entity));
        } catch (KDException e) {
            print("KDException", e.getMessage());
        }
    }

    /** Creates the entity's index with its mapping; with the documents of the batch if asked. */
    private String prepare(boolean withDocs) {
        // Creates the index and its mapping; withDocs also adds documents 1 to n-1 of "docs".
        String index = EsCommonUtils.getIndexName(region, in.getString("entity"));
        storage.createIndex(region, index, null);
        storage.addMappingIndex(index, type, mapping(in.getJSONArray("mapping")));
        if (withDocs) {
            storage.batchSave(index, type, batch());
        }
        return index;
    }

    private List<Map<String, Object>> all(String index) {
        // Reads up to 100 documents with no select list and no filters, sorted ascending by
        // "number", so the mapping must contain that field.
        return storage.query(index, type, null, null, new SortField[]{new SortField("number", null, true)}, false, 0, 100)
                .getResultData();
    }

    private Object aliases(String alias) {
        JSONObject result = new JSONObject();
        // Maps each index to an alias name, marked when it is the write index; when an index has
        // several aliases, the last one written is the one kept.
        storage.getAliasIndex(alias).forEach((index, metas) -> metas.forEach(m -> result.put(index,
                m.alias() + (Boolean.TRUE.equals(m.writeIndex()) ? " (write index)" : ""))));
        return result;
    }

    // ---- the server ----

    private ElasticsearchClusterRunner startServer() throws IOException {
        // Only the first "esConfig" entry's port is checked and, when a server is started,
        // rewritten.
        JSONObject conf = in.getJSONArray("esConfig").getJSONObject(0);
        int port = conf.getIntValue("port");
        ElasticsearchClusterRunner runner = null;
        if (!answers(port)) {
            runner = new ElasticsearchClusterRunner();
            runner.onBuild((i, settings) -> settings.put("network.host", "127.0.0.1"));
            // The base HTTP port is set one below the configured port, the data goes to a fresh
            // temp directory, and Elasticsearch's own logging is turned off.
            runner.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).baseHttpPort(port - 1)
                    .basePath(Files.createTempDirectory("es-runner").toString()).useLogger().disableESLogger());
            // Blocks until the cluster health is at least yellow, so the node can take requests
            // before any job runs.
            runner.ensureYellow();
            // The port the node actually bound is read back and written into the config as a
            // string, replacing the configured value.
            port = runner.getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
            conf.put("port", String.valueOf(port));
        }
        System.err.println("Elasticsearch on 127.0.0.1:" + port);
        // Runs on both paths, so the system property always reflects the final "esConfig".
        setServerProperty();
        return runner;
    }

    private static boolean answers(int port) {
        try {
            // A server counts only if it answers 200 with a body containing "cluster_name", as the
            // Elasticsearch root endpoint does; a refused or failed connection returns false.
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            con.setConnectTimeout(1000);
            return con.getResponseCode() == 200
                    && new String(con.getInputStream().readAllBytes()).contains("cluster_name");
        } catch (IOException e) {
            return false;
        }
    }

    /** The platform's system property naming the account's ES servers, from the input's "esConfig". */
    private void setServerProperty() {
        // The property key contains the current account id, so it must match the account that
        // RequestContext reports when the storage reads it.
        String key = "es_biz_" + RequestContext.get().getAccountId() + "_list";
        if (in.containsKey("esConfig")) {
            System.setProperty(key, in.getJSONArray("esConfig").toJSONString());
        } else {
            System.clearProperty(key);
        }
    }

    /**
     * Sends a raw GET through the low-level client and parses the JSON response body.
     */
    private Object get(String path) throws IOException {
        return JSON.parse(new String(client.getLowLevelClient().performRequest(new Request("GET", path)).getEntity()
                .getContent().readAllBytes()));
    }

    // ---- input to the storage's types ----

    static EsMappingProperty[] mapping(JSONArray props) {
        EsMappingProperty[] result = new EsMappingProperty[props.size()];
        for (int i = 0; i < result.length; i++) {
            Object p = props.get(i);
            JSONObject prop = p instanceof JSONObject ? (JSONObject) p : new JSONObject().fluentPut("name", p);
            JSONArray children = prop.getJSONArray("properties");
            result[i] = new EsMappingProperty(prop.getString("name"),
                    prop.containsKey("type") ? EsDataType.valueOf(prop.getString("type")) : null,
                    children == null ? new EsMappingProperty[0] : mapping(children));
        }
        return result;
    }

    private Object docId(int i) {
        return in.getJSONArray("docs").getJSONObject(i).get("id");
    }

    private EsPropertyValue[] values(int i) {
        return values(in.getJSONArray("docs").getJSONObject(i).getJSONObject("values"));
    }

    private EsBatchValue[] batch() {
        JSONArray docs = in.getJSONArray("docs");
        // Document 0 is left out of the batch because the scenarios save it separately; e.g. 4
        // docs give 3 batch values.
        EsBatchValue[] result = new EsBatchValue[docs.size() - 1];
        for (int i = 1; i < docs.size(); i++) {
            result[i - 1] = new EsBatchValue(docId(i), values(i));
        }
        return result;
    }

    /** A document's values: "date" fields of the mapping as Timestamps, nested objects or arrays as nests. */
    private EsPropertyValue[] values(JSONObject doc) {
        List<EsPropertyValue> result = new ArrayList<>();
        JSONObject types = new JSONObject();
        // Builds a name-to-type lookup from the top-level mapping entries only, and reads each
        // entry as an object.
        in.getJSONArray("mapping").forEach(p -> types.put(((JSONObject) p).getString("name"), ((JSONObject) p).getString("type")));
        doc.forEach((name, value) -> {
            // A nested object becomes one NESTED value whose nests are its fields; an array
            // becomes one NESTED value with a field list per element.
            if (value instanceof JSONArray || value instanceof JSONObject) {
                EsPropertyValue pv = new EsPropertyValue(name, null, EsDataType.NESTED);
                if (value instanceof JSONObject) {
                    ((JSONObject) value).forEach((k, v) -> pv.nests.add(new EsPropertyValue(k, v)));
                } else {
                    for (Object item : (JSONArray) value) {
                        List<EsPropertyValue> element = new ArrayList<>();
                        ((JSONObject) item).forEach((k, v) -> element.add(new EsPropertyValue(k, v)));
                        pv.nests.add(element);
                    }
                }
                result.add(pv);
            } else if ("DATE".equals(types.getString(name))) {
                // A "DATE" field's string must be in the java.sql.Timestamp text format, or
                // valueOf throws IllegalArgumentException.
                result.add(new EsPropertyValue(name, Timestamp.valueOf((String) value)));
            } else {
                result.add(new EsPropertyValue(name, value));
            }
        });
        return result.toArray(new EsPropertyValue[0]);
    }

    static List<EsFilterField> filters(JSONArray list) {
        List<EsFilterField> result = new ArrayList<>();
        // A null list gives an empty filter list; each filter carries a field, a comparison "cp",
        // a value and an optional path.
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject f = list.getJSONObject(i);
            result.add(new EsFilterField(f.getString("field"), f.getString("cp"), f.get("value"), f.getString("path")));
        }
        return result;
    }

    static SortField[] sorts(JSONArray list) {
        SortField[] result = new SortField[list.size()];
        for (int i = 0; i < result.length; i++) {
            JSONObject s = list.getJSONObject(i);
            // A missing "asc" reads as false, so that sort is descending.
            result[i] = new SortField(s.getString("name"), s.getString("path"), s.getBooleanValue("asc"));
        }
        return result;
    }

    private static void print(String what, Object value) {
        // Strings print as they are; other values print as JSON with sorted keys and nulls kept.
        System.out.println(what + ": " + (value instanceof String ? value
                : JSON.toJSONString(value, SerializerFeature.MapSortField, SerializerFeature.WriteMapNullValue)));
    }
}
