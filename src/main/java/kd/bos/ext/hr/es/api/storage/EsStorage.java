/*
 * Contract for an Elasticsearch-backed store: saving documents, paged querying, counting,
 * existence checks, deleting and managing aliases. The query methods take the same EsFilterField
 * list that BaseEsStorage turns into a bool query, and they return page data in an EsResultVo.
 */
package kd.bos.ext.hr.es.api.storage;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ext.hr.es.api.EsPropertyValue;

import org.elasticsearch.cluster.metadata.AliasMetaData;

/**
 * es存储接口
 */
public interface EsStorage {

    void saveStorage(String indexName, Object id, EsPropertyValue[] values);

    EsResultVo query(String indexName, String typeName, String[] selectFileds, List<EsFilterField> filters,
            SortField[] sortFields, boolean score, int start, int size);

    /**
     * objSortValues has the same form as the last-hit sort values that an EsResultVo from an
     * earlier query carries, so a caller can continue from that page.
     */
    EsResultVo searchAfter(String indexName, String typeName, String[] selectFileds, List<EsFilterField> filters,
            SortField[] sortFields, boolean score, int start, int size, Object[] objSortValues);

    int getCount(String indexName, String typeName, List<EsFilterField> filters);

    boolean exist(String indexName, String typeName, List<EsFilterField> filters);

    void delete(String indexName, String typeName, String _id);

    boolean addAliases(String indexName, String aliasName, String routing);

    boolean removeAndAddAliases(String indexName, String aliasName);

    Boolean isAliasExists(String aliasName);

    Map<String, Set<AliasMetaData>> getAliasIndex(String aliasName);
}
