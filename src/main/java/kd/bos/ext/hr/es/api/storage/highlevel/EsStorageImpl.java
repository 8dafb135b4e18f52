/*
 * Wraps an Elasticsearch high-level REST client behind the storage interface, covering index and
 * mapping setup, document bulk saves, queries, counts, deletes, updates and alias switching. The
 * constructor resolves a client for a region from a static cache keyed by server address, so every
 * instance pointing at the same server shares one client. Callers' filter lists are turned into an
 * Elasticsearch query by buidQueryBuilder before each search, count, delete or update. Saves
 * flatten EsPropertyValue arrays into plain maps through buidPropertyValue, then send them in
 * chunks. I/O failures surface as KDException with the ES error code.
 */
package kd.bos.ext.hr.es.api.storage.highlevel;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.EsBatchValue;
import kd.bos.ext.hr.es.api.EsDataType;
import kd.bos.ext.hr.es.api.EsMappingProperty;
import kd.bos.ext.hr.es.api.EsPropertyValue;
import kd.bos.ext.hr.es.api.common.BosEsErrorCode;
import kd.bos.ext.hr.es.api.common.EsConstants;
import kd.bos.ext.hr.es.api.common.util.EsCommonUtils;
import kd.bos.ext.hr.es.api.storage.BaseEsStorage;
import kd.bos.ext.hr.es.api.storage.EsFilterField;
import kd.bos.ext.hr.es.api.storage.EsResultVo;
import kd.bos.ext.hr.es.api.storage.EsStorage;
import kd.bos.ext.hr.es.api.storage.SortField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.MapUtils;
import org.elasticsearch.action.admin.indices.alias.IndicesAliasesRequest;
import org.elasticsearch.action.admin.indices.alias.get.GetAliasesRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.GetAliasesResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.cluster.metadata.AliasMetaData;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;

public class EsStorageImpl extends BaseEsStorage implements EsStorage{
	private static final Log logger = LogFactory.getLog(EsStorageImpl.class);
	
	/**
	 * Set once in the constructor and taken from the shared cache, so it must not be closed by a
	 * single instance.
	 */
	private RestHighLevelClient client = null;
	
	/**
	 * ISO-8601 pattern with milliseconds and a zone offset such as +08:00, applied to Timestamp
	 * values in the JVM default time zone.
	 */
	private static String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
	
	/**
	 * Shared across all instances; the key is ip and port concatenated with no separator.
	 */
	static Map<String, RestHighLevelClient> clientCacheMap = new ConcurrentHashMap<>(8);
	
	public EsStorageImpl(String region){
		client = getClient(region);
	}
	
	private RestHighLevelClient getClient(String region){
		Map<String, String> configMap = EsCommonUtils.getServerConfig(region);
		String port = configMap.get(EsConstants.SERVER_PORT);
		String ip = configMap.get(EsConstants.SERVER_IP);
		// computeIfAbsent builds the client only on the first request for a given address; later
		// regions resolving to the same ip and port reuse it.
		return clientCacheMap.computeIfAbsent(ip + port, key -> {
            return EsAccess.createRestHighLevelClient(configMap);
        });
	}
	

	public void createIndex(String region, String indexName,Map<String,Object> settingsMap) {
		// A null or empty settings map falls back to the region's default index settings.
		if(MapUtils.isEmpty(settingsMap)){
			settingsMap = EsCommonUtils.getIndexSettings(region);
		}
		// Creation is skipped when the index already exists, so repeated calls do not fail and do
		// not apply new settings.
		if(!EsAccess.isIndexExist(client, indexName)){
			EsAccess.createIndex(client, indexName, settingsMap);
		}
	}

	public void updateIndexSetting(String region, String indexName,Map<String,Object> settingsMap) {
		if(MapUtils.isEmpty(settingsMap)){
			settingsMap = EsCommonUtils.getIndexSettings(region);
		}
		// Unlike createIndex, nothing happens when the index is absent.
		if(EsAccess.isIndexExist(client, indexName)){
			EsAccess.updateIndexSettings(client, new String[]{indexName}, settingsMap);
		}
	}

	public void addMappingIndex(String indexName, String typeName,
			EsMappingProperty... esMappingIndexs) {
		XContentBuilder jsonBuilder;
		try {
			// The field mappings are written inside one outer JSON object, which is closed before
			// the builder is passed on.
			jsonBuilder = XContentFactory.jsonBuilder().startObject();
			getFieldsMapping(jsonBuilder,typeName, esMappingIndexs);
			jsonBuilder.endObject();
			EsAccess.createIndexMapping(client, indexName,typeName,jsonBuilder);
		} catch (IOException e) {
			logger.info("ES create index failure! index name:{}",indexName);
			throw new KDException(e, BosEsErrorCode.esException,"ES create index failure:" + e.getMessage());
		}
	}

	public void delMappingIndex(String indexName, String typeName,
			EsMappingProperty... esMappingIndexs) {
		// Each listed property is mapped to null and applied to every document through a match-all
		// update, which clears the values but leaves the mapping in place.
		Map<String, Object> upMap = new HashMap<>(8);
		for(EsMappingProperty index: esMappingIndexs){
			upMap.put(index.getPropertyName(), null);
		}
		EsAccess.updateByQuery(client, indexName, typeName, QueryBuilders.matchAllQuery(), upMap);
		
	}

	public void refreshDataBase(String indexName) {
		EsAccess.refreshIndex(client, indexName);
	}
	
	@Override
	public void saveStorage(String indexName, Object id, EsPropertyValue[] values) {
		try {
			// A single document goes through the bulk path as a one-element batch under the
			// TABLE_DATA type; any failure, including the bulk failure exception, is rewrapped
			// here.
			batchSave(indexName,EsConstants.TABLE_DATA,new EsBatchValue(id,values));
		} catch (Exception e) {
			logger.info("ES save data failure! index name:{}",indexName);
			throw new KDException(e, BosEsErrorCode.esException,"ES save data failure:" + e.getMessage());
		}
	}

	public void batchSave(String indexName,String typeName,EsBatchValue... values) {
		List<BulkItemResponse> failureRespList = new ArrayList<BulkItemResponse>();
		List<Map<String,Object>> mapList = new ArrayList<>();
		// batchFlag counts documents in the current chunk, while saveSize counts all documents for
		// the failure message.
		int batchFlag = 0;
		int saveSize = 0;
		for(EsBatchValue bv : values){
			batchFlag ++;
	        // With BATCH_SIZE = N, document N+1 triggers a flush of the first N; batchFlag
	        // restarts at 1 because the current document starts the next chunk.
	        if (batchFlag > EsConstants.BATCH_SIZE) {
	            failureRespList.addAll(EsAccess.batchSave(client, indexName, typeName, mapList));
	            batchFlag = 1;
	            mapList.clear();
	        }
	        Map<String, Object> map = buidPropertyValue(bv.getValues());
	        // The document id is stored as an ordinary field, which is what delete matches on.
	        map.put(EsConstants.ESID_FIELD, bv.getId());
	        saveSize ++;
	        mapList.add(map);
		}
		// The last partial chunk is always sent; with no values the list is empty. Failures from
		// every chunk are gathered and raised together, so chunks sent earlier are not rolled
		// back.
		failureRespList.addAll(EsAccess.batchSave(client, indexName, typeName, mapList));
		if(!failureRespList.isEmpty()){
			logger.info("ES batch save data failure! index name:{}",indexName);
			throw new KDException(BosEsErrorCode.esException,buildBulkFailureMessage(saveSize, failureRespList));
		}
	}
	
	/**
	 * Converts property values to a field map; a repeated property name keeps only the last value.
	 */
	private Map<String,Object> buidPropertyValue(Object[] upFields){
		Map<String, Object> map = new HashMap<>();
		for(Object object : upFields){
			EsPropertyValue pv = (EsPropertyValue)object;
			String name = pv.getPropertyName();
			Object value = pv.getValue();
			//对时间类型数据进行特殊处理，使其符合ES的要求
			if(value instanceof Timestamp){
				Timestamp timestamp = (Timestamp)value;  
		        SimpleDateFormat df = new SimpleDateFormat(strDateFormat);//设置日期格式  
				String strDate = df.format(timestamp);
				map.put(name, strDate);
			}else{
				// Each List in nests becomes one sub-object through recursion, giving an array of
				// objects; loose EsPropertyValue entries are collected into a single object with
				// values copied as they are, without timestamp formatting.
				if(EsDataType.NESTED == pv.getDataType()){
					List<Object> nestList = new ArrayList<>();
					Map<String,Object> nestMap = new HashMap<String,Object>();
					for(Object nestObject : pv.nests){
						if(nestObject instanceof List<?>){
							List<?> nestObjectList = (List<?>)nestObject;
							nestList.add(buidPropertyValue(nestObjectList.toArray()));
						}else if(nestObject instanceof EsPropertyValue){
							EsPropertyValue nestPropertyValue = (EsPropertyValue)nestObject;
							nestMap.put(nestPropertyValue.getPropertyName(), nestPropertyValue.getValue());
						}
					}
					// When both kinds appear, the list wins and the single object is dropped; when
					// nests yields neither, the original value is kept.
					if(nestList.size() > 0){
						value = nestList;
					}else if(nestMap.size() > 0){
						value = nestMap;
					}
				}
				map.put(name, value);
			}
		}
		return map;
	}

	@Override
	public EsResultVo query(String indexName, String typeName,
			String[] selectFileds, List<EsFilterField> filters,
			SortField[] sortFields, boolean score, int start, int size) {
		// Filters are converted to one query; paging uses start and size with no search-after
		// cursor.
		QueryBuilder queryBuilder = buidQueryBuilder(filters);
		return EsAccess.query(client, indexName, typeName, selectFileds, queryBuilder, sortFields, score, start, size,null);
	}
	
	@Override
	public EsResultVo searchAfter(String indexName, String typeName,String[] selectFileds,
			List<EsFilterField> filters, SortField[] sortFields,
			boolean score, int start, int size,Object[] objSortValues) {
		QueryBuilder queryBuilder = buidQueryBuilder(filters);
		// The start argument is ignored and 0 is passed, because paging continues from
		// objSortValues, the sort values of the previous page's last hit.
		return EsAccess.query(client, indexName, typeName, selectFileds, queryBuilder, sortFields, score, 0, size,objSortValues);
	}

	@Override
	public int getCount(String indexName, String typeName,
			List<EsFilterField> filters) {
		long count = EsAccess.getCount(client, indexName, typeName, buidQueryBuilder(filters));
		// Narrowing to int wraps counts above Integer.MAX_VALUE.
		return (int)count;
	}
    
    @Override
	public boolean exist(String indexName, String typeName,
			List<EsFilterField> filters) {
    	long count = EsAccess.getCount(client, indexName, typeName, buidQueryBuilder(filters));
		// Uses the same count request as getCount and tests only whether it is positive.
		return count > 0 ? true : false;
	}

	@Override
	public void delete(String indexName, String typeName, String _id) {
		// Matches the stored id field rather than the Elasticsearch document id, so every document
		// carrying that value is deleted.
		TermQueryBuilder queryBuilder = QueryBuilders.termQuery(EsConstants.ESID_FIELD, _id);
		EsAccess.deleteByQuery(client, indexName,typeName,queryBuilder);
	}


	public void deleteByQuery(String indexName, String typeName,
			List<EsFilterField> filters) {
		EsAccess.deleteByQuery(client, indexName,typeName,buidQueryBuilder(filters));
	}

	public void updateByQuery(String indexName, String typeName,
			List<EsFilterField> filters, EsPropertyValue[] upFields) {
		Map<String, Object> upMap = new HashMap<>(8);
		// Duplicate property names keep the last value; values are passed without the Timestamp
		// conversion done on save.
		for(EsPropertyValue fv: upFields){
			upMap.put(fv.getPropertyName(), fv.getValue());
		}
		EsAccess.updateByQuery(client, indexName, typeName, buidQueryBuilder(filters), upMap);
	}
	
	
	public boolean deleteIndex(String indexName){
		return EsAccess.deleteIndex(client, indexName);
	}
	
	@Override
	public boolean addAliases(String indexName,String aliasName,String routing){
		IndicesAliasesRequest request = new IndicesAliasesRequest();  
		// A single ADD action with the given routing value; the result is whether the cluster
		// acknowledged it.
		IndicesAliasesRequest.AliasActions aliasAction =  
		        new IndicesAliasesRequest.AliasActions(IndicesAliasesRequest.AliasActions.Type.ADD)  
		                .index(indexName)  
		                .alias(aliasName)
		                .routing(routing);  
		request.addAliasAction(aliasAction); 
		try {
			AcknowledgedResponse indicesAliasesResponse = client.indices().updateAliases(request, RequestOptions.DEFAULT);
			return indicesAliasesResponse.isAcknowledged();
		} catch (IOException e) {
			throw new KDException(e,BosEsErrorCode.esException);
		}
		
	}
	
	@Override
	public boolean removeAndAddAliases(String indexName,String aliasName){
		// Lists the indices currently holding the alias so each can be detached.
		Map<String, Set<AliasMetaData>> map =  getAliasIndex(aliasName);
		IndicesAliasesRequest request = new IndicesAliasesRequest();  
		if(map != null){
			Iterator<Entry<String, Set<AliasMetaData>>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Set<AliasMetaData>> entry = iter.next();
				String oldIndex = entry.getKey();
				// A remove action is queued for every current index, including the target index if
				// it already holds the alias.
				IndicesAliasesRequest.AliasActions removeAliasAction =  
				        new IndicesAliasesRequest.AliasActions(IndicesAliasesRequest.AliasActions.Type.REMOVE)  
				                .index(oldIndex)  
				                .alias(aliasName);
				request.addAliasAction(removeAliasAction);
			}
		}
		// The add action goes into the same request, so the cluster applies removal and addition
		// together and the alias is not left without an index between them.
		IndicesAliasesRequest.AliasActions addAliasAction =  
		        new IndicesAliasesRequest.AliasActions(IndicesAliasesRequest.AliasActions.Type.ADD)  
		                .index(indexName)  
		                .alias(aliasName)
		                .writeIndex(true);
		request.addAliasAction(addAliasAction);
		try {
			AcknowledgedResponse indicesAliasesResponse = client.indices().updateAliases(request, RequestOptions.DEFAULT);
			return indicesAliasesResponse.isAcknowledged();
		} catch (IOException e) {
			throw new KDException(e,BosEsErrorCode.esException);
		}
		
	}
	
	@Override
	public Boolean isAliasExists(String aliasName){
		GetAliasesRequest request = new GetAliasesRequest(new String[]{aliasName});
		try {
			return client.indices().existsAlias(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e,BosEsErrorCode.esException);
		}
	}
	
	@Override
	public Map<String, Set<AliasMetaData>> getAliasIndex(String aliasName){
		GetAliasesRequest request = new GetAliasesRequest(new String[]{aliasName});
		try {
			GetAliasesResponse getAliasesResponse = client.indices().getAlias(request, RequestOptions.DEFAULT);
			return getAliasesResponse.getAliases();
		} catch (IOException e) {
			throw new KDException(e,BosEsErrorCode.esException);
		}
	}
}
