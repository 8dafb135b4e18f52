/*
 * Builds Elasticsearch index names, aliases and index settings scoped to the current tenant and
 * account, and loads the server configuration they rest on. getIndexName, getAIQIndexName and the
 * alias methods all go through getIndexNamePrefix, which calls getServerConfig. That method first
 * parses a per-account system property holding a JSON array of region entries, and falls back to a
 * database-backed service when the property path yields nothing or throws. A RequestContext must
 * be bound to the calling thread, because the account and tenant ids come from it. Nothing is
 * cached, so each name build reloads the configuration. The remaining methods are small standalone
 * string and object helpers.
 */
package kd.bos.ext.hr.es.api.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.common.BosEsErrorCode;
import kd.bos.ext.hr.es.api.common.EsConstants;
import kd.bos.ext.hr.es.me.dao.AISearchEsConfigService;
import kd.bos.ext.hr.es.me.dao.EntityEsConfigService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

public class EsCommonUtils {

    /**
     * Logs which configuration source getServerConfig used and why the system-property path
     * failed.
     */
    private static final Log LOGGER = LogFactory.getLog(EsCommonUtils.class);

    /**
     * Marks AI search indexes, inserted between the entity name and the version, so they never
     * collide with the plain index of the same entity.
     */
    private static final String AI_SEARCH_INDEX_SUFFIX = "aiq";

    /**
     * 获取索引名前缀：索引配置_租户_账套
     *
     * @return
     */
    public static String getIndexNamePrefix(String region) {

        // The index value comes from the params.index setting of the system-property entry,
        // trimmed and lowercased, or from the region itself when that is absent; the database path
        // stores the region unchanged.
        Map<String, String> configMap = getServerConfig(region);
        String index = configMap.get(EsConstants.SERVER_INDEX);
        RequestContext rc = RequestContext.get();
        String tenantId = rc.getTenantId();
        String accountId = rc.getAccountId();

        // The account id is required and is checked before the tenant, so a missing account fails
        // even when a tenant is present.
        if(StringUtils.isEmpty(accountId)) {
            throw new KDException(BosEsErrorCode.esException,
                    "getAccountIdtr error:" + accountId);
        }
        if(StringUtils.isEmpty(tenantId)) {
            // Without a tenant only the account part is lowercased and stripped of underscores;
            // for example index hr and account Acc_01 give hr_acc01.
            return index + "_" + accountId.toLowerCase().replace("_","");
        }
        // With a tenant the whole prefix is lowercased, but underscores are removed only from the
        // account id; for example index hr, tenant T1 and account A_1 give hr_t1_a1.
        return (index + "_" + tenantId + "_" + accountId.replace("_","")).toLowerCase();
    }

    /**
     * 获取Elastic search索引别名
     *
     * @param region
     * @param queryEntityName
     * @return
     */
    public static String getIndexAliasName(String region, String queryEntityName) {
        // The alias has no version suffix, so it stays stable while the versioned index behind it
        // changes; for example prefix hr_t1_a1 and entity person give hr_t1_a1_person. The entity
        // name is not lowercased here.
        return getIndexNamePrefix(region) + "_" + queryEntityName;
    }

    /**
     * 获取Elastic search索引名
     *
     * @param region
     * @param queryEntityName
     * @return
     */
    public static String getIndexName(String region, String queryEntityName) {
        // The version comes from the entity's sync scheme config and is 1 when no config exists;
        // with version 3 the name becomes hr_t1_a1_person_3.
        DynamicObject dyReleaseInfo = EntityEsConfigService.getEsSyncSchemeConfig(queryEntityName);
        int version = 1;
        if (dyReleaseInfo != null) {
            version = dyReleaseInfo.getInt("version");
        }
        return getIndexName(region, queryEntityName, version);
    }

    /**
     * 获取Elastic search索引名
     *
     * @param region
     * @param queryEntityName
     * @return
     */
    public static String getAIQIndexName(String region, String queryEntityName) {
        // Same as getIndexName but reads the version from the AI search config, falling back to 1
        // when none is found.
        DynamicObject dyReleaseInfo = AISearchEsConfigService.queryAISearchEsConfig(queryEntityName);
        int version = 1;
        if (dyReleaseInfo != null) {
            version = dyReleaseInfo.getInt("version");
        }
        return getAIQIndexName(region, queryEntityName, version);
    }

    /**
     * 获取aiq索引别名
     *
     * @param region
     * @param queryEntityName
     * @return
     */
    public static String getAIQIndexAliasName(String region, String queryEntityName) {
        // For example prefix hr_t1_a1 and entity person give hr_t1_a1_person_aiq, with no version
        // part.
        StringBuilder sb = new StringBuilder();
        sb.append(getIndexNamePrefix(region));
        sb.append("_");
        sb.append(queryEntityName);
        sb.append("_");
        sb.append(AI_SEARCH_INDEX_SUFFIX);
        return sb.toString();
    }

    /**
     * 获取Elastic search索引名
     *
     * @param region
     * @param queryEntityName
     * @param version
     * @return
     */
    public static String getAIQIndexName(String region, String queryEntityName, int version) {
        // For example prefix hr_t1_a1, entity person and version 2 give hr_t1_a1_person_aiq_2.
        StringBuilder sb = new StringBuilder();
        sb.append(getIndexNamePrefix(region));
        sb.append("_");
        sb.append(queryEntityName);
        sb.append("_");
        sb.append(AI_SEARCH_INDEX_SUFFIX);
        sb.append("_");
        sb.append(version);
        return sb.toString();
    }

    /**
     * 获取Elastic search索引名
     *
     * @param region
     * @param queryEntityName
     * @param version
     * @return
     */
    public static String getIndexName(String region, String queryEntityName, int version) {

        // For example prefix hr_t1_a1, entity person and version 3 give hr_t1_a1_person_3; this is
        // the name the alias of getIndexAliasName is expected to cover.
        return getIndexNamePrefix(region) + "_" + queryEntityName + "_" + String.valueOf(version);
    }

    /**
     * 加载索引库的设置配置参数
     *
     * @return
     */
    public static Map<String, Object> getIndexSettings(String region) {
        // Both config paths store every setting as a string, so the five numeric settings are
        // parsed here, and a non-numeric configured value throws NumberFormatException. Connection
        // entries and the refresh interval are not copied.
        Map<String, Object> result = new HashMap<>(16);
        Map<String, String> configMap = getServerConfig(region);
        result.put(EsConstants.SERVER_TOTAL_FIELDS, Integer.valueOf(configMap.get(EsConstants.SERVER_TOTAL_FIELDS)));
        result.put(EsConstants.SERVER_NEST_FIELDS_LIMIT, Integer.valueOf(configMap.get(EsConstants.SERVER_NEST_FIELDS_LIMIT)));
        result.put(EsConstants.SERVER_REPLICAS_NUMBER, Integer.valueOf(configMap.get(EsConstants.SERVER_REPLICAS_NUMBER)));
        result.put(EsConstants.SERVER_SHARDS_NUMBER, Integer.valueOf(configMap.get(EsConstants.SERVER_SHARDS_NUMBER)));
        result.put(EsConstants.SERVER_MAX_RESULT, Integer.valueOf(configMap.get(EsConstants.SERVER_MAX_RESULT)));
        result.put(EsConstants.SERVER_STOPWORDS_TYPE, configMap.get(EsConstants.SERVER_STOPWORDS_TYPE));
        result.put(EsConstants.SERVER_STOPWORDS_STOPWORDS, configMap.get(EsConstants.SERVER_STOPWORDS_STOPWORDS));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TYPE, configMap.get(EsConstants.SERVER_REVERSE_ANALYZER_TYPE));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TOKENIZER, configMap.get(EsConstants.SERVER_REVERSE_ANALYZER_TOKENIZER));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_FILTER, configMap.get(EsConstants.SERVER_REVERSE_ANALYZER_FILTER));
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TYPE, configMap.get(EsConstants.SERVER_COMPANY_ANALYZER_TYPE));
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TOKENIZER, configMap.get(EsConstants.SERVER_COMPANY_ANALYZER_TOKENIZER));
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_FILTER, configMap.get(EsConstants.SERVER_COMPANY_ANALYZER_FILTER));
        return result;
    }

    /**
     * 获取异常堆栈
     * @param ex
     * @return
     */
    public static String getStackTrace(Exception ex){
        StringWriter sw = new StringWriter();
        // The PrintWriter is created with auto-flush so the trace reaches the StringWriter before
        // it is read.
        ex.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    public static String getIdByEntityNamePkId(String entityName, Object pkId) {

        // Concatenates with no separator, so entity person and pkId 101 give person101, and a null
        // pkId gives personnull.
        return entityName + String.valueOf(pkId);
    }

    /**
     * 语种字段进行后缀拼接
     *
     * @param propertyName
     * @param lang
     * @return
     */
    public static String getLangPN(String propertyName, Lang lang) {
        // With a null lang the property name is returned unchanged; otherwise an underscore and
        // lang.toString() in lowercase are appended, so each language gets its own field.
        String result = "";
        if (lang == null) {
            result = propertyName;
        } else {
            result = propertyName + "_" + lang.toString().toLowerCase();
        }
        return result;
    }

    /**
     * 包含大写字母
     *
     * @param str
     * @return
     */
    public static boolean containsUppercase(String str) {
        // The pattern is compiled on each call and matches only ASCII A to Z, so non-ASCII
        // uppercase letters are not detected; a null str throws from matcher.
        Pattern p = Pattern.compile("[A-Z]");
        return p.matcher(str).find();
    }

    /**
     * 拼音字段定义
     *
     * @param propertyName
     * @return
     */
    public static String getPinyinPN(String propertyName) {
        // For example name gives name_py.
        return propertyName + "_" + EsConstants.PINYIN_FIELD_SUFFIX;
    }

    /**
     * 取系统属性定义的ES最大搜索结果返回条数，如果没有则返回默认最大条数，1000条
     *
     * @return
     */
    public static int getMaxMatchSize() {
        // The property es.maxmatchsize overrides the default of 1000; a non-numeric value makes
        // parseInt throw.
        String sizeStr = System.getProperty(EsConstants.MAX_MATCH_SIZE_STR, EsConstants.DEFULT_MAX_MATCH_SIZE);
        return Integer.parseInt(sizeStr);
    }

    /**
     * 获取elasticsearch的服务配置，先取系统属性配置，取不到再从数据库获取
     *
     * @return
     */
    public static Map<String, String> getServerConfig(String region) throws KDException {
        // Any exception from the system-property path is logged and swallowed, including a
        // KDException for a missing host or port, and the database path is tried instead. Only the
        // database path can make this method fail.
        Map<String, String> result = null;
        try {
            result = getServerConfigByMc(region);
        } catch (Exception ex) {
            LOGGER.error("getServerConfigByMc error.", ex);
        }
        if (result == null) {
            LOGGER.info("getServerConfigByMc result is null,go to getServerConfigByDb.");
            result = getServerConfigByDb(region);
        } else {
            LOGGER.info("getServerConfigByMc result success,return mc config.");
        }

        return result;
    }

    /**
     * 从系统属性获取es服务器配置，按区域编号（region）选取对应配置，
     * 以实现多个ES服务区域配置。
     *
     * @param region
     * @return
     * @throws KDException
     */
    private static Map<String, String> getServerConfigByMc(String region) throws KDException {
        String accountId = RequestContext.get().getAccountId();

        // The property name is per account; for example account 123 reads es_biz_123_list, which
        // must hold a JSON array of region entries.
        String paramKey = String.format("es_biz_%s_list", accountId);
        String esConfigStr = System.getProperty(paramKey);
        if (StringUtils.isEmpty(esConfigStr)) {
            LOGGER.info("getServerConfigByMc fail,getProperty is null,paramKey:{}.", paramKey);
            return null;
        }
        // Malformed JSON throws here and is caught by getServerConfig, which then falls back to
        // the database.
        JSONArray jsonArray = JSONArray.parseArray(esConfigStr);
        JSONObject jsonObject = getEsConfigByNumber(jsonArray, region);
        if (jsonObject == null) {
            LOGGER.info("getServerConfigByMc fail,number:{} es config not exist.", region);
            return null;
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(18);

        // Host and port are mandatory once a matching region entry exists, so a partial entry
        // fails instead of silently using database values.
        String ipStr = jsonObject.getString("host");
        if (StringUtils.isEmpty(ipStr)) {
            throw new KDException(BosEsErrorCode.esException,
                    paramKey + " configuration error: ip can't be empty.");
        }
        result.put(EsConstants.SERVER_IP, ipStr.trim().toLowerCase());

        String portStr = jsonObject.getString("port");
        if (StringUtils.isEmpty(portStr)) {
            throw new KDException(BosEsErrorCode.esException,
                    paramKey + " configuration error: port can't be empty.");
        }
        result.put(EsConstants.SERVER_PORT, portStr.trim().toLowerCase());
        //http端口与端口取相同值
        result.put(EsConstants.SERVER_HTTP_PORT, portStr.trim().toLowerCase());

        // The JSON key is userName in camel case. It and the other optional connection values are
        // stored only when present, so callers must handle missing map keys.
        String username = jsonObject.getString("userName");
        if (username != null) {
            result.put(EsConstants.SERVER_USERNAME, username);
        }

        String urls = jsonObject.getString("urls");
        if (urls != null){
            result.put(EsConstants.SERVER_URLS, urls);
        }

        // Schema falls back to http only when the key is absent; an explicit JSON null leaves the
        // schema entry out.
        String schema = getJsonPropertyWithDef(jsonObject,"schema", EsConstants.DEFAULT_SCHEMA);
        if(schema != null){
            result.put(EsConstants.SERVER_SCHEMA, schema);
        }

        String passwordEncStr = jsonObject.getString("passwd");
        if (passwordEncStr != null) {
            // The stored password is encrypted and is decrypted with the platform encrypter before
            // it is put in the map. Unlike the database path, an empty string is also decoded
            // here.
            String password = EncrypterFactory.getEncrypter().decode(passwordEncStr);
            result.put(EsConstants.SERVER_PW, password);
        }

        // params may be missing; getJsonPropertyWithDef accepts a null object, and then every
        // setting below takes its default.
        JSONObject paramObject = jsonObject.getJSONObject("params");
        String enableStr = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_ENABLE, "true");
        result.put(EsConstants.SERVER_ENABLE, enableStr.trim().toLowerCase());

        // The index prefix defaults to the region number, so regions without an explicit index
        // still get distinct index names.
        String indexStr = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_INDEX, region);
        result.put(EsConstants.SERVER_INDEX, indexStr.trim().toLowerCase());

        String clusterNameStr = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_CLUSTERNAME, "kd-application");
        result.put(EsConstants.SERVER_CLUSTERNAME, clusterNameStr);

        //elasticsearch.server index配置
        String totalFieldsStr = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_TOTAL_FIELDS,
                String.valueOf(EsConstants.DEFAULT_TOTAL_FIELDS));
        // Index settings stay strings here; getIndexSettings parses the numeric ones later.
        result.put(EsConstants.SERVER_TOTAL_FIELDS, totalFieldsStr);

        String shardsNumberStr = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_SHARDS_NUMBER,
                String.valueOf(EsConstants.DEFAULT_SHARDS_NUMBER));
        result.put(EsConstants.SERVER_SHARDS_NUMBER, shardsNumberStr);

        String replicasNumberStr = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_REPLICAS_NUMBER,
                String.valueOf(EsConstants.DEFAULT_REPLICAS_NUMBER));
        result.put(EsConstants.SERVER_REPLICAS_NUMBER, replicasNumberStr);

        String refreshIntervalStr = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_REFRESH_INTERVAL,
                String.valueOf(EsConstants.DEFAULT_REFRESH_INTERVAL));
        result.put(EsConstants.SERVER_REFRESH_INTERVAL, refreshIntervalStr);

        String maxResultStr = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_MAX_RESULT,
                String.valueOf(EsConstants.DEFAULT_MAX_RESULT));
        result.put(EsConstants.SERVER_MAX_RESULT, maxResultStr);

        String stopwordsType = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_STOPWORDS_TYPE,
                String.valueOf(EsConstants.DEFAULT_STOPWORDS_TYPE));
        result.put(EsConstants.SERVER_STOPWORDS_TYPE, stopwordsType);

        String stopwords = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_STOPWORDS_STOPWORDS,
                String.valueOf(EsConstants.DEFAULT_STOPWORDS_STOPWORDS));
        result.put(EsConstants.SERVER_STOPWORDS_STOPWORDS, stopwords);

        String reverseAnalyzerType = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_REVERSE_ANALYZER_TYPE,
                String.valueOf(EsConstants.DEFAULT_REVERSE_ANALYZER_TYPE));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TYPE, reverseAnalyzerType);

        String reverseAnalyzerTokenizer = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_REVERSE_ANALYZER_TOKENIZER,
                String.valueOf(EsConstants.DEFAULT_REVERSE_ANALYZER_TOKENIZER));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TOKENIZER, reverseAnalyzerTokenizer);

        String reverseAnalyzerFilter = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_REVERSE_ANALYZER_FILTER,
                String.valueOf(EsConstants.DEFAULT_REVERSE_ANALYZER_FILTER));
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_FILTER, reverseAnalyzerFilter);

        String companyAnalyzerType = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_COMPANY_ANALYZER_TYPE,
                String.valueOf(EsConstants.DEFAULT_COMPANY_ANALYZER_TYPE));
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TYPE, companyAnalyzerType);

        String companyAnalyzerTokenizer = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_COMPANY_ANALYZER_TOKENIZER,
                "standard");
        // The company analyzer tokenizer defaults to the literal standard, the same value the
        // database path uses.
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TOKENIZER, companyAnalyzerTokenizer);

        String nestFieldsLimitStr = getJsonPropertyWithDef(paramObject, EsConstants.SERVER_NEST_FIELDS_LIMIT,
                String.valueOf(EsConstants.DEFAULT_NEST_LIMIT));
        result.put(EsConstants.SERVER_NEST_FIELDS_LIMIT, nestFieldsLimitStr);

        String companyAnalyzerFilter = getJsonPropertyWithDef(paramObject,
                EsConstants.SERVER_COMPANY_ANALYZER_FILTER,
                String.valueOf(EsConstants.DEFAULT_COMPANY_ANALYZER_FILTER));
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_FILTER, companyAnalyzerFilter);

        return result;
    }

    /**
     * 取JSONArray中的对象
     * @param jsonArray
     * @param region
     * @return
     */
    private static JSONObject getEsConfigByNumber(JSONArray jsonArray, String region) {

        // A null or empty array makes the caller return null, which sends getServerConfig to the
        // database path.
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        }

        // Entries are matched on their number property and the first match wins, so later entries
        // with the same number are ignored; region must not be null.
        for (int idx = 0; idx < jsonArray.size(); idx++) {
            JSONObject jsonObject = jsonArray.getJSONObject(idx);
            String number = jsonObject.getString("number");
            if (region.equals(number)) {
                return jsonObject;
            }
        }

        return null;
    }

    /**
     * 取JSON属性，如果没有定义缺省值，使用提供的缺省值
     *
     * @param jsonObject
     * @param key
     * @param defValue
     * @return
     */
    private static String getJsonPropertyWithDef(JSONObject jsonObject, String key, String defValue) {
        // The default applies only when the object is null or lacks the key; a present key returns
        // its value as is, even when empty.
        if (jsonObject == null || !jsonObject.containsKey(key)) {
            return defValue;
        }
        return jsonObject.getString(key);
    }

    /**
     * 从数据库获取es服务配置
     *
     * @param region
     * @return
     */
    public static Map<String, String> getServerConfigByDb(String region) {
        // This key text is used only in error messages.
        String key = String.format("%s.%s", EsConstants.SERVER_PREFIX, region);

        // The service call takes no region, so every region gets the same host and credentials;
        // the region only sets the index entry.
        DynamicObject esConfigDyo = (DynamicObject)
                DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSQueryService", "getEsConfigDyo");
        if (esConfigDyo == null) {
            throw new KDException(BosEsErrorCode.esException,
                    key + " the fulltext service is not configured.");
        }

        Map<String, String> result = Maps.newHashMapWithExpectedSize(18);

        String ipStr = esConfigDyo.getString("ip");
        if (StringUtils.isEmpty(ipStr)) {
            throw new KDException(BosEsErrorCode.esException,
                    key + " configuration error: ip can't be empty.");
        }
        result.put(EsConstants.SERVER_IP, ipStr.trim().toLowerCase());

        String portStr = esConfigDyo.getString("port");
        if (StringUtils.isEmpty(portStr)) {
            throw new KDException(BosEsErrorCode.esException,
                    key + " configuration error: port can't be empty.");
        }
        result.put(EsConstants.SERVER_PORT, portStr.trim().toLowerCase());
        //http端口与端口取相同值
        result.put(EsConstants.SERVER_HTTP_PORT, portStr.trim().toLowerCase());

        String username = esConfigDyo.getString("username");
        if (username != null) {
            result.put(EsConstants.SERVER_USERNAME, username);
        }
        String encPwd = esConfigDyo.getString("password");
        // Unlike the system-property path, an empty password is skipped rather than decoded.
        if (StringUtils.isNotEmpty(encPwd)) {
            String password = EncrypterFactory.getEncrypter().decode(encPwd);
            result.put(EsConstants.SERVER_PW, password);
        }

        // All remaining settings are fixed defaults, and no urls entry is written.
        result.put(EsConstants.SERVER_SCHEMA, EsConstants.DEFAULT_SCHEMA);
        result.put(EsConstants.SERVER_ENABLE, "true");
        result.put(EsConstants.SERVER_INDEX, region);
        result.put(EsConstants.SERVER_CLUSTERNAME, "kd-application");

        //elasticsearch.server index配置
        result.put(EsConstants.SERVER_TOTAL_FIELDS,String.valueOf(EsConstants.DEFAULT_TOTAL_FIELDS));
        result.put(EsConstants.SERVER_SHARDS_NUMBER, String.valueOf(EsConstants.DEFAULT_SHARDS_NUMBER));
        result.put(EsConstants.SERVER_REPLICAS_NUMBER, String.valueOf(EsConstants.DEFAULT_REPLICAS_NUMBER));
        result.put(EsConstants.SERVER_REFRESH_INTERVAL, String.valueOf(EsConstants.DEFAULT_REFRESH_INTERVAL));
        result.put(EsConstants.SERVER_MAX_RESULT, String.valueOf(EsConstants.DEFAULT_MAX_RESULT));
        result.put(EsConstants.SERVER_STOPWORDS_TYPE, EsConstants.DEFAULT_STOPWORDS_TYPE);
        result.put(EsConstants.SERVER_STOPWORDS_STOPWORDS, EsConstants.DEFAULT_STOPWORDS_STOPWORDS);
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TYPE, EsConstants.DEFAULT_REVERSE_ANALYZER_TYPE);
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_TOKENIZER, EsConstants.DEFAULT_REVERSE_ANALYZER_TOKENIZER);
        result.put(EsConstants.SERVER_REVERSE_ANALYZER_FILTER, EsConstants.DEFAULT_REVERSE_ANALYZER_FILTER);
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TYPE, EsConstants.DEFAULT_COMPANY_ANALYZER_TYPE);
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_TOKENIZER, "standard");
        result.put(EsConstants.SERVER_COMPANY_ANALYZER_FILTER, EsConstants.DEFAULT_COMPANY_ANALYZER_FILTER);
        result.put(EsConstants.SERVER_NEST_FIELDS_LIMIT, String.valueOf(EsConstants.DEFAULT_NEST_LIMIT));

        return result;
    }

    /**
     * A null array returns null and an empty array returns an empty string; for example a and b
     * joined with a comma give a,b.
     */
    public static String joinStr(String[] strs, String joinStr) {
        if (strs == null) {
            return null;
        }
        StringBuilder strSb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if (i > 0) {
                strSb.append(joinStr);
            }
            strSb.append(strs[i]);
        }
        return strSb.toString();
    }

    /**
     * Only round brackets are checked, with a stack that counts open ones. For example (a(b))
     * gives true, )( gives false at its first character and ((a) gives false at the end. An empty
     * string is false and a null exp throws.
     */
    public static boolean bracketMatch(String exp) {
        if (exp.length() == 0) {
            return false;
        }
        Stack<Character> stack = new Stack<>();
        char ch;
        for (int i = 0; i < exp.length(); i++) {
            ch = exp.charAt(i);
            switch (ch) {
                case '(':
                    stack.push(ch);
                    break;
                case ')':
                    if (!stack.empty()) {
                        stack.pop();
                    } else {
                        return false;
                    }
                    break;

            }
        }
        return stack.empty();
    }

    /**
     * True for arrays of both primitives and objects; false for null and for collections.
     */
    public static boolean isArray(Object obj){
            if(null==obj){
                return false;
            }
            return obj.getClass().isArray();
    }

}
