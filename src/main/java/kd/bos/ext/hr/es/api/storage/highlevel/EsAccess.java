/*
 * Wraps the Elasticsearch RestHighLevelClient in static helpers used by the rest of the module. It
 * builds clients from a single host or a config map, and manages indices: existence checks,
 * creation, mappings, settings, refresh and deletion. It also writes documents as bulk upserts,
 * updates or deletes by query, and reads with paging, search_after cursors, sorting, highlighting
 * and counting. The class keeps no client state: callers create a client once and pass it to every
 * method. Nearly every IOException from the client is rethrown as a KDException with
 * BosEsErrorCode.esException; deleteIndex instead uses its own ioError code. The two search paths
 * share the sort helper.
 */
package kd.bos.ext.hr.es.api.storage.highlevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.common.BosEsErrorCode;
import kd.bos.ext.hr.es.api.common.EsConstants;
import kd.bos.ext.hr.es.api.common.util.EsCommonUtils;
import kd.bos.ext.hr.es.api.storage.EsResultVo;
import kd.bos.ext.hr.es.api.storage.SortField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshResponse;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.elasticsearch.search.sort.NestedSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * 存放high level client接口操作
 */
public class EsAccess {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private EsAccess() {
    }

    private static final Log logger = LogFactory.getLog(EsAccess.class);

    /**
     * System property read once per document inside batchSave. If it is unset, each update retries
     * on version conflict 5 times. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException before any request is sent.
     */
    private static final String RETRY_ON_CONFLICT_KEY = "fulltext.retryonconflict";

    /**
     * Error code used only by deleteIndex, for any failure other than a 404 from the server.
     */
    private static final ErrorCode ioError = new ErrorCode("bos.dts IoError", "%s io error");

    // 批量更新修改最大字节数为10MB
    private static final long MAX_BULK_SIZE = 10 * 1000 * 1000;

    /**
     * 创建 RestHighLevelClient
     *
     * @param ip       ip
     * @param port     port
     * @param username username
     * @param password password
     */
    public static RestHighLevelClient createRestHighLevelClient(String ip, int port, String username, String password) {
        // Credentials are attached only when both username and password are non-null. When either
        // is null, the unauthenticated branch builds the host with EsConstants.DEFAULT_SCHEMA. The
        // authenticated branch uses the two-argument HttpHost constructor and so takes HttpHost's
        // default scheme, http.
        if (username != null && password != null) {
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
            return new RestHighLevelClient(
                    RestClient.builder(new HttpHost(ip, port)).setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
                        @Override
                        public HttpAsyncClientBuilder customizeHttpClient(final HttpAsyncClientBuilder httpClientBuilder) {
                            // Auth caching is disabled so the client does not reuse a cached auth
                            // scheme. The provider registered under AuthScope.ANY answers every
                            // host and realm with the same username and password.
                            httpClientBuilder.disableAuthCaching();
                            return httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                        }
                    }));
        } else {
            return new RestHighLevelClient(RestClient.builder(new HttpHost(ip, port, EsConstants.DEFAULT_SCHEMA)));
        }
    }

    /**
     * 创建 RestHighLevelClient
     * 为了兼容ES集群IP配置方式和单IP配置方式。
     *
     * @return RestHighLevelClient
     */
    public static RestHighLevelClient createRestHighLevelClient(final Map<String, String> connConfig) {
        // Same credential rule as the single-host overload, but the host list comes from
        // getHttpHosts. This lets one config map describe either a comma-separated cluster URL
        // list or a single ip/port/schema.
        String username = connConfig.get(EsConstants.SERVER_USERNAME);
        String password = connConfig.get(EsConstants.SERVER_PW);
        final List<HttpHost> httpHosts = getHttpHosts(connConfig);
        if (username != null && password != null) {
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));

            return new RestHighLevelClient(
                    RestClient.builder(httpHosts.toArray(new HttpHost[0])).setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
                        @Override
                        public HttpAsyncClientBuilder customizeHttpClient(final HttpAsyncClientBuilder httpClientBuilder) {
                            httpClientBuilder.disableAuthCaching();
                            return httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                        }
                    }));

        } else {
            return new RestHighLevelClient(RestClient.builder(httpHosts.toArray(new HttpHost[0])));
        }
    }

    /**
     * 获取ES所有节点httpHost
     *
     * @param connConfig 配置
     * @return httpHosts
     */
    private static List<HttpHost> getHttpHosts(Map<String, String> connConfig) {
        List<HttpHost> httpHosts = new ArrayList<>(10);

        int port = Integer.parseInt(connConfig.get(EsConstants.SERVER_PORT));
        String ip = connConfig.get(EsConstants.SERVER_IP);
        String urls = connConfig.get(EsConstants.SERVER_URLS);
        //ES集群方式下获取协议方式 http/https
        String schema = connConfig.get(EsConstants.SERVER_SCHEMA);

        logger.info("connect to es:ip{},urls:{}", ip, urls);
        if (StringUtils.isNotEmpty(urls)) {
            String[] urlArr = urls.split(",");
            for (String url : urlArr) {
                try {
                    // A URL that HttpHost.create rejects is only logged and skipped, so one
                    // malformed entry does not stop the other hosts from being used.
                    httpHosts.add(HttpHost.create(url));
                } catch (Exception exception) {
                    logger.warn("HttpHost.create exception:url:{}", url);
                }
            }
        }

        // If no URL parsed, whether because the list was empty or because every entry failed, the
        // single host built from ip, port and schema is the fallback. The returned list therefore
        // always holds at least one host.
        if (CollectionUtils.isEmpty(httpHosts)) {
            httpHosts.add(new HttpHost(ip, port, schema));
        }

        return httpHosts;
    }


    /**
     * 判断index是否存在
     */
    public static boolean isIndexExist(RestHighLevelClient client, String index) {
        // Sends a GET-index existence check, which returns a plain true/false rather than an error
        // for a missing index. Only I/O failures escape, wrapped as KDException.
        final GetIndexRequest req = new GetIndexRequest(index);
        try {
            return client.indices().exists(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }


    /**
     * 创建索引
     */
    public static void createIndex(RestHighLevelClient client, String index, Map<String, Object> settings) {
        // Applies only settings; mappings are added later through createIndexMapping. Unlike the
        // mapping and settings methods, the acknowledged flag of the response is not checked here.
        final CreateIndexRequest req = new CreateIndexRequest(index);
        req.settings(settings);
        try {
            client.indices().create(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }

    /**
     * 创建字段映射
     */
    public static void createIndexMapping(RestHighLevelClient client, String index, String type, XContentBuilder fieldsMapping) {
        // Puts the mapping under the given type name. The res variable can only be null if the
        // call threw, and that path rethrows, so the acknowledged check below always has a
        // response. A response that is not acknowledged is turned into a KDException carrying the
        // index name and the response text.
        final PutMappingRequest req = new PutMappingRequest(index);
        req.type(type);
        req.source(fieldsMapping);
        AcknowledgedResponse res = null;
        try {
            res = client.indices().putMapping(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
        if (!res.isAcknowledged()) {
            throw new KDException(BosEsErrorCode.esException, "Failed to create index:" + index + res.toString());
        }
    }

    /**
     * 修改索引设置
     *
     * @param indexs        索引集合
     * @param indexSettings 设置集合
     */
    public static void updateIndexSettings(RestHighLevelClient client, String[] indexs, Map<String, Object> indexSettings) {
        // The shard-count key is dropped before the update because the number of shards is fixed
        // once an index exists. Note that this removes the entry from the caller's map itself.
        if (indexSettings.containsKey(EsConstants.SERVER_SHARDS_NUMBER)) {
            indexSettings.remove(EsConstants.SERVER_SHARDS_NUMBER);
        }
        final UpdateSettingsRequest req = new UpdateSettingsRequest(indexs);
        req.settings(indexSettings);
        AcknowledgedResponse res = null;
        try {
            res = client.indices().putSettings(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
        if (!res.isAcknowledged()) {
            throw new KDException(BosEsErrorCode.esException, "failed to update indexs settings:" + res.toString());
        }
    }


    /**
     * 批量存储数据
     */
    public static List<BulkItemResponse> batchSave(RestHighLevelClient client, String index, String type, List<Map<String, Object>> listMap) {
        // Returns only the failed item responses. An empty result means every document was
        // written, or that the input was empty. An I/O error on any chunk throws, and chunks sent
        // before it stay written.
        List<BulkItemResponse> failureRes = new ArrayList<>();
        if (kd.bos.orm.util.CollectionUtils.isEmpty(listMap)) {
            return failureRes;
        }
        BulkRequest req = new BulkRequest();
        // IMMEDIATE refresh makes each chunk searchable as soon as its bulk call returns, at the
        // cost of one refresh per chunk.
        req.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);

        List<BulkRequest> listBulkRequest = new ArrayList<>();
        int count = 0;
        Object id = null;
        for (Map<String, Object> map : listMap) {
            // The id field is taken out of the caller's map so it is not stored inside _source. A
            // map without that field produces the document id "null" through String.valueOf.
            id = map.get(EsConstants.ESID_FIELD);
            map.remove(EsConstants.ESID_FIELD, id);
            IndexRequest indexRequest = new IndexRequest(index, type, String.valueOf(id)).source(map);
            // The same IndexRequest serves as both upsert and partial doc. A missing document is
            // created whole, and an existing one has these fields merged into it while its other
            // fields are kept.
            UpdateRequest updateRequest = new UpdateRequest(index, type, String.valueOf(id)).upsert(indexRequest);

            updateRequest.doc(indexRequest);

            updateRequest.retryOnConflict(Integer.parseInt(System.getProperty(RETRY_ON_CONFLICT_KEY, "5")));
            req.add(updateRequest);

            // The estimate is taken after adding, so a chunk is closed once it reaches
            // MAX_BULK_SIZE and can exceed it by at most one document. For example, five documents
            // of about 4,000,000 bytes each reach about 12,000,000 on the third add, giving chunks
            // of 3 and 2.
            long size = req.estimatedSizeInBytes();

            count ++;
            if (size >= MAX_BULK_SIZE) {
                listBulkRequest.add(req);
                count = 0;
                req = new BulkRequest();
                req.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
            }
        }
        // count is reset whenever a chunk is closed, so a trailing request is queued only if it
        // actually holds documents. When the last document fills a chunk exactly, no empty bulk is
        // sent.
        if (count > 0) {
            listBulkRequest.add(req);
        }

        BulkResponse res = null;
        // Chunks are sent one after another on the calling thread. The log lines report the last
        // id and the size of the whole input list, not those of the current chunk.
        for (BulkRequest bulkRequest : listBulkRequest) {
            try {
                res = client.bulk(bulkRequest, RequestOptions.DEFAULT);
                logger.info("ES batch save data success! index name: {}, last line of batch data id: {}, batch size: {}", index,
                        String.valueOf(id), String.valueOf(listMap.size()));
            } catch (IOException e) {
                logger.error("ES batch save data failure! index name: {}, last line of batch data id: {}, batch size: {}", index,
                        String.valueOf(id), String.valueOf(listMap.size()));
                throw new KDException(e, BosEsErrorCode.esException);
            }

            // Item-level failures, such as a mapping conflict on one document, do not throw. They
            // are gathered across all chunks so the caller can decide what to retry.
            if (res.hasFailures()) {
                for (BulkItemResponse resp : res.getItems()) {
                    if (resp.isFailed()) {
                        failureRes.add(resp);
                    }
                }
            }
        }
        return failureRes;
    }


    /**
     * 根据查询条件批量更新数据：通用方法
     */
    public static long updateByQuery(RestHighLevelClient client, String index, String type, QueryBuilder filterQb, Map<String, Object> updateData) {
        // The caller's filter is ANDed with a match on the document type, so only documents of
        // that type are touched. filterQb is passed straight into must, so the caller must supply
        // a real query.
        final UpdateByQueryRequest req = new UpdateByQueryRequest(index);
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        queryBuilder.must(QueryBuilders.typeQuery(type));
        queryBuilder.must(filterQb);
        req.setQuery(queryBuilder);

        // Builds one painless assignment per key, separated by semicolons with no trailing one.
        // For example, {name, age} becomes "ctx._source.name = params.name;ctx._source.age =
        // params.age". The values travel as script params, not as script text. Keys are spliced
        // into the script as written, so they must be valid field paths.
        int upFlag = 0, upSize = updateData.size();
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : updateData.entrySet()) {
            upFlag++;
            final String key = entry.getKey();
            sb.append("ctx._source.").append(key).append(" = params.").append(key);
            if (upFlag < upSize) {
                sb.append(";");
            }
        }
        req.setScript(new Script(ScriptType.INLINE, "painless", sb.toString(), updateData));
        // setRefresh(true) refreshes the touched shards when the operation finishes, so the
        // updated values are searchable on return. The method returns the number of documents
        // updated.
        req.setRefresh(true).indices(index);
        BulkByScrollResponse res;
        try {
            res = client.updateByQuery(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
        return res.getUpdated();
    }


    /**
     * 根据查询条件批量删除数据：通用方法
     */
    public static long deleteByQuery(RestHighLevelClient client, String index, String type, QueryBuilder filterQb) {
        // Uses the same type-plus-filter bool query as updateByQuery and refreshes on completion.
        // It returns the count of documents deleted, which is 0 when nothing matched.
        final DeleteByQueryRequest req = new DeleteByQueryRequest(index);
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        queryBuilder.must(QueryBuilders.typeQuery(type));
        queryBuilder.must(filterQb);
        req.setQuery(queryBuilder).setRefresh(true).indices(index);
        BulkByScrollResponse res = null;
        try {
            res = client.deleteByQuery(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
        return res.getDeleted();
    }


    /**
     * 索引更新刷新，使最近更新的数据可以被搜索到。
     */
    public static void refreshIndex(RestHighLevelClient client, String index) {

        // A refresh whose response reports failed shards throws a KDException carrying the
        // response text. That exception is not an IOException, so it passes through the catch
        // unchanged.
        RefreshRequest req = new RefreshRequest(index);

        try {
            RefreshResponse refreshResponse = client.indices().refresh(req, RequestOptions.DEFAULT);
            if (refreshResponse.getFailedShards() > 0) {
                throw new KDException(BosEsErrorCode.esException, "refresh failed:" + refreshResponse.toString());
            }
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }


    /**
     * 查询索引下匹配所有数据
     */
    public static List<Map<String, Object>> queryAll(RestHighLevelClient client, String indexName, String typeName) {
        // A single request capped at EsCommonUtils.getMaxMatchSize(), with no scrolling. An index
        // holding more documents than that cap returns only that many. Only _source maps are
        // returned, without document ids.
        final SearchRequest req = new SearchRequest(indexName);
        final SearchSourceBuilder builder = new SearchSourceBuilder();
        if (StringUtils.isNotEmpty(typeName)) {
            req.types(typeName);
        }
        builder.query(QueryBuilders.matchAllQuery()).size(EsCommonUtils.getMaxMatchSize());
        req.source(builder);
        SearchResponse res = null;
        try {
            res = client.search(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }

        SearchHit[] hits = res.getHits().getHits();

        final List<Map<String, Object>> result = new ArrayList<>(16);
        for (SearchHit hit : hits) {
            result.add(hit.getSourceAsMap());
        }
        return result;
    }


    /**
     * 根据查询条件data查询索引:通用方法
     *
     * @param selectFields 根据条件查询列
     * @param filterQb     复杂查询条件
     * @param sortFields   排序
     * @param score        未使用
     * @param start        从第几条开始检索
     * @param size         返回多少条数据
     * @param objSortValues   从第几条开始检索
     */
    public static EsResultVo query(RestHighLevelClient client, String index, String type, String[] selectFields, QueryBuilder filterQb, SortField[] sortFields, boolean score, int start, int size, Object[] objSortValues) {
        // Returns the page's _source maps together with the sort values of its last hit. The
        // caller passes those values back as objSortValues to fetch the next page through
        // search_after. The sort values are null when the page is empty, which signals the end.
        // Paging this way is only meaningful when sortFields are given.
        SearchHit[] hits = querySearchHits(client, index, type, selectFields, filterQb, sortFields, score, start, size, objSortValues);
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (SearchHit hit : hits) {
            result.add(hit.getSourceAsMap());
        }

        Object[] objSortValuesResult = null;
        if (hits != null && hits.length > 0) {
            objSortValuesResult = hits[hits.length - 1].getSortValues();
        }

        EsResultVo esResultVo = new EsResultVo();
        esResultVo.setResultData(result);
        esResultVo.setObjSortValues(objSortValuesResult);
        return esResultVo;
    }

    /**
     * 根据查询条件data查询索引:通用方法
     *
     * @param selectFields 根据条件查询列
     * @param filterQb     复杂查询条件
     * @param sortFields   排序
     * @param score        未使用
     * @param start        从第几条开始检索
     * @param size         返回多少条数据
     * @param objSortValues   从第几条开始检索
     */
    private static SearchHit[] querySearchHits(RestHighLevelClient client, String index, String type, String[] selectFields, QueryBuilder filterQb, SortField[] sortFields, boolean score, int start, int size, Object[] objSortValues) {
        // A null filter means match_all. Otherwise the filter is wrapped in constant_score, so
        // every hit scores the same and order depends only on sortFields. The score argument is
        // not read.
        QueryBuilder queryBuilder = null;
        if (null == filterQb) {
            queryBuilder = QueryBuilders.matchAllQuery();
        } else {
            // constantScoreQuery：使用此规定将标准中constant_score中的包裹查询封装，设置每个文档的score为1不进行相关性评分结果排序。
            queryBuilder = QueryBuilders.constantScoreQuery(filterQb);
        }

        SearchRequest req = new SearchRequest(index);
        if (StringUtils.isNotEmpty(type)) {
            req.types(type);
        }
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        // Passing null as the exclude list means only selectFields restricts _source. A null
        // selectFields array returns whole documents.
        sourceBuilder.query(queryBuilder).from(start).size(size).fetchSource(selectFields, null);

        // When a cursor is supplied, Elasticsearch expects from to be 0, so callers paging with
        // search_after should pass start as 0.
        if (objSortValues != null) {
            sourceBuilder.searchAfter(objSortValues);
        }

        //排序设置
        sort(sortFields, sourceBuilder);

        req.source(sourceBuilder);

        SearchResponse searchResponse = null;

        try {
            searchResponse = client.search(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }

        return searchResponse.getHits().getHits();
    }

    /**
     * Sort fields are applied in array order, so earlier entries take priority, and null entries
     * are skipped. Ascending sorts put documents missing the field first, and descending sorts put
     * them last, so missing values always rank as the lowest. A non-blank path turns the entry
     * into a nested sort on that nested object path.
     */
    private static void sort(SortField[] sortFields, SearchSourceBuilder builder) {
        if (sortFields != null && sortFields.length != 0) {
            for (SortField info : sortFields) {
                if (null == info) {
                    continue;
                }
                if (info.isAsc()) {
                    if (StringUtils.isNotBlank(info.getPath())) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(info.getPath());
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.ASC).setNestedSort(nestedSort).missing("_first");
                        builder.sort(sortBuilderOrder);
                    } else {
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.ASC).missing("_first");
                        builder.sort(sortBuilderOrder);
                    }
                } else {
                    if (StringUtils.isNotBlank(info.getPath())) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(info.getPath());
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.DESC).setNestedSort(nestedSort).missing("_last");

                        builder.sort(sortBuilderOrder);
                    } else {
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.DESC).missing("_last");

                        builder.sort(sortBuilderOrder);
                    }
                }
            }
        }
    }

    /**
     * 查询索引：通用方法,增加高亮
     *
     * @param selectFields 根据条件查询列
     * @param filterQB     复杂查询条件
     * @param sortFields   排序
     * @param score        未使用
     * @param preTag       高亮的前置标记，如 <strong>
     * @param postTag      高亮的后置标记，如</strong>
     * @param start        从第几条开始检索
     * @param size         返回多少条数据
     */
    public static List<Map<String, Object>> queryHighLight(RestHighLevelClient client, String index, String type, String[] selectFields, QueryBuilder filterQB, SortField[] sortFields, boolean score, String preTag, String postTag, int start, int size) {

        // constantScoreQuery：使用此规定将标准中constant_score中的包裹查询封装，设置每个文档的score为1不进行相关性评分结果排序。
        QueryBuilder queryBuilder = null == filterQB ? QueryBuilders.matchAllQuery() : QueryBuilders.constantScoreQuery(filterQB);
        // Builds the same query, type filter, paging and sorting as querySearchHits, but without a
        // search_after cursor. selectFields must not be null here, because highLighMatch iterates
        // over it.
        SearchRequest req = new SearchRequest(index);
        if (StringUtils.isNotEmpty(type)) {
            req.types(type);
        }
        SearchSourceBuilder ssb = new SearchSourceBuilder();
        ssb.query(queryBuilder).from(start).size(size).fetchSource(selectFields, null);

        sort(sortFields, ssb);

        List<String> highLightFields = highLighMatch(selectFields, preTag, postTag, ssb);

        req.source(ssb);

        SearchResponse searchResponse = null;

        try {
            searchResponse = client.search(req, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }

        // Hits come back with their highlighted fragments copied over the plain _source values by
        // queryResult.
        return queryResult(type, highLightFields, searchResponse);
    }

    /**
     * For each hit, every requested highlight field that actually matched replaces its _source
     * value. The replacement is all its fragments joined with no separator, tags included. Fields
     * that did not match keep their original stored value.
     */
    private static List<Map<String, Object>> queryResult(String type, List<String> highLightFields, SearchResponse searchResponse) {
        SearchHit[] hits = searchResponse.getHits().getHits();

        final List<Map<String, Object>> result = new ArrayList<>(16);
        for (SearchHit hit : hits) {
            Map<String, Object> source = hit.getSourceAsMap();

            //需要额外处理高亮字段
            Map<String, HighlightField> highlightFields = hit.getHighlightFields();
            for (String field : highLightFields) {
                HighlightField nameField = highlightFields.get(field);
                if (nameField != null) {
                    Text[] fragments = nameField.fragments();
                    StringBuilder nameTmp = new StringBuilder();
                    for (Text text : fragments) {
                        nameTmp.append(text.toString());
                    }
                    source.put(field, nameTmp.toString());
                }
            }

            result.add(source);
        }
        return result;
    }

    /**
     * The entity-name and primary-key fields are compared case-insensitively and left out, so they
     * are always returned unmarked. Every other selected field is highlighted with the shared pre
     * and post tags. The caller receives the list so it knows which fields to overwrite in the
     * results.
     */
    private static List<String> highLighMatch(String[] selectFields, String preTag, String postTag, SearchSourceBuilder ssb) {
        List<String> highLightFields = new ArrayList<>();
        //排除非高亮字段
        for (String field : selectFields) {
            if (!field.equalsIgnoreCase(EsConstants.ENTITY_NAME_FIELD) && !field.equalsIgnoreCase(EsConstants.ENTITY_PKID_FIELD))
                highLightFields.add(field);
        }

        //设置匹配对象
        HighlightBuilder hb = new HighlightBuilder();
        hb.preTags(preTag).postTags(postTag);
        for (String field : highLightFields) {
            hb.field(field);
        }
        ssb.highlighter(hb);
        return highLightFields;
    }


    /**
     * 根据条件获取索引文档总量：通用方法
     */
    public static long getCount(RestHighLevelClient client, String index, String type, QueryBuilder filterQb) {
        // Uses the same null-to-match_all and constant_score rule as the search methods. Size 0
        // asks for no documents, only the total hit count, which is returned as is.
        QueryBuilder queryBuilder = null;
        if (null == filterQb) {
            queryBuilder = QueryBuilders.matchAllQuery();
        } else {
            // constantScoreQuery：使用此规定将标准中constant_score中的包裹查询封装，设置每个文档的score为1不进行相关性评分结果排序。
            queryBuilder = QueryBuilders.constantScoreQuery(filterQb);
        }

        SearchRequest req = new SearchRequest(index);
        if (StringUtils.isNotEmpty(type)) {
            req.types(type);
        }
        SearchSourceBuilder builder = new SearchSourceBuilder();
        builder.query(queryBuilder).size(0);
        req.source(builder);
        try {
            SearchResponse searchResponse = client.search(req, RequestOptions.DEFAULT);
            return searchResponse.getHits().getTotalHits();
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }

    /**
     * 删除索引
     */
    public static boolean deleteIndex(RestHighLevelClient client, String indexName) {
        // Waits up to five minutes for acknowledgement and one minute for the master node.
        // lenientExpandOpen tolerates a missing name and expands wildcards to open indices only.
        // If the server still answers 404, the method logs and returns false instead of throwing.
        DeleteIndexRequest request = new DeleteIndexRequest(indexName);
        request.timeout(TimeValue.timeValueMinutes(5));
        request.masterNodeTimeout(TimeValue.timeValueMinutes(1));
        request.indicesOptions(IndicesOptions.lenientExpandOpen());

        try {
            AcknowledgedResponse deleteIndexResponse = client.indices().delete(request, RequestOptions.DEFAULT);
            return deleteIndexResponse.isAcknowledged();
        } catch (ElasticsearchException exception) {
            if (exception.status() == RestStatus.NOT_FOUND) {
                EsAccess.logger.warn("HighLevelAccess not found deleteIndex: " + indexName);
                return false;
            }
            throw new KDException(exception, ioError, "deleteIndex error");
        } catch (IOException exception) {
            throw new KDException(exception, ioError, "deleteIndex error");
        }
    }


}
