/*
 * Shared constants for the Elasticsearch helpers, read by EsCommonUtils. The DEFAULT_* values are
 * fallbacks used when a server entry leaves out a setting. The SERVER_* names are keys in the
 * config map that the getServerConfig methods build. The dotted index.* and analysis.* keys also
 * become the keys of the index settings map built by getIndexSettings. The es.* names are system
 * property names. DEFULT_MAX_MATCH_SIZE is a String because it is passed as the default of
 * System.getProperty and parsed afterwards.
 */
package kd.bos.ext.hr.es.api.common;

/**
 * es常量类
 */
public interface EsConstants {
    /**
     * 默认搜索条数
     */
    String DEFULT_MAX_MATCH_SIZE = "1000";
    /**
     * 批处理条数
     */
    int BATCH_SIZE = 5000;
    /**
     * 隐藏关键词带通配符查询字符串最大长度
     */
    int MAX_LIKESTR_LEN = 50;
    /**
     * 通用实体数据表
     */
    String TABLE_DATA = "t_data";
    /**
     * 查询字段
     */
    String TABLE_DATA_FIELDS = "entityname,pkid";
    /**
     * 字段类型
     */
    String TABLE_DATA_FIELDS_TYPE = "string,string";
    /**
     * 实体名字段
     */
    String ENTITY_NAME_FIELD = "entityname";
    /**
     * PKID字段名称
     */
    String ENTITY_PKID_FIELD = "pkid";
    /**
     * 拼音字段后缀名称
     */
    String PINYIN_FIELD_SUFFIX = "py";
    /**
     * es主键字段名称
     */
    String ESID_FIELD = "_id";
    /**
     * es允许最大查询返回条数（按照ES默认值配置，超过则不允许）
     */
    int ES_MAX_QUERY_SIZE = 10000;
    /**
     * es单个索引默认最大字段数
     */
    int DEFAULT_TOTAL_FIELDS = 8000;
    /**
     * 默认NEST字段数上限
     */
    int DEFAULT_NEST_LIMIT = 100;
    /**
     * 默认刷新间隔
     */
    int DEFAULT_REFRESH_INTERVAL = 60;
    /**
     * 默认分片数量
     */
    int DEFAULT_SHARDS_NUMBER = 5;
    /**
     * 默认副本数量
     */
    int DEFAULT_REPLICAS_NUMBER = 2;
    /**
     * 默认最大返回结果数量
     */
    int DEFAULT_MAX_RESULT = 1000000;
    /**
     * 默认连接协议
     */
    String DEFAULT_SCHEMA = "http";
    /**
     * 默认停用词类型
     */
    String DEFAULT_STOPWORDS_TYPE = "stop";
    /**
     * 默认停用词
     */
    String DEFAULT_STOPWORDS_STOPWORDS = "(";
    /**
     * 倒叙索引分析器类型
     */
    String DEFAULT_REVERSE_ANALYZER_TYPE = "custom";
    /**
     * 倒叙索引分析器切分器
     */
    String DEFAULT_REVERSE_ANALYZER_TOKENIZER = "keyword";
    /**
     * 倒叙索引分析器过滤器
     */
    String DEFAULT_REVERSE_ANALYZER_FILTER = "lowercase";
    /**
     * 公司索引分析器类型
     */
    String DEFAULT_COMPANY_ANALYZER_TYPE = "custom";
    /**
     * 公司索引分析器切分器
     */
    String DEFAULT_COMPANY_ANALYZER_TOKENIZER = "ik_smart";
    /**
     * 公司索引分析器过滤器
     */
    String DEFAULT_COMPANY_ANALYZER_FILTER = "company_stopwords";
    /**
     * 最大搜索数
     */
    String MAX_MATCH_SIZE_STR = "es.maxmatchsize";
    /**
     * 是否显示es日志
     */
    String ES_OPT_LOG_OUT = "es.withoptlogout";
    /**
     * ES业务服务器识别串
     */
    String ES_SERVER_LIST = "es.serverlist";
    /**
     * 存储类型
     */
    String ES_STORAGE_TYPE = "es.storagetype";
    /**
     * ES配置相关键前缀
     */
    String SERVER_PREFIX = "elasticsearch.server";
    /**
     * IP地址键
     */
    String SERVER_IP = "ip";
    /**
     * 端口键
     */
    String SERVER_PORT = "port";
    /**
     * 端口键
     */
    String SERVER_HTTP_PORT = "httpport";
    /**
     * 索引名称后缀键
     */
    String SERVER_INDEX = "index";
    /**
     * 是否启用ES键
     */
    String SERVER_ENABLE = "enable";
    /**
     * 集群名称键
     */
    String SERVER_CLUSTERNAME = "clustername";
    /**
     * 最大字段数
     */
    String SERVER_TOTAL_FIELDS = "index.mapping.total_fields.limit";
    /**
     * NEST字段键
     */
    String SERVER_NEST_FIELDS_LIMIT = "index.mapping.nested_fields.limit";
    /**
     * 刷新间隔
     */
    String SERVER_REFRESH_INTERVAL = "index.refresh_interval";
    /**
     * 返回结果上限
     */
    String SERVER_MAX_RESULT = "index.max_result_window";
    /**
     * 分片数键
     */
    String SERVER_SHARDS_NUMBER = "number_of_shards";
    /**
     * 副本数键
     */
    String SERVER_REPLICAS_NUMBER = "number_of_replicas";
    /**
     * 停用词类型键
     */
    String SERVER_STOPWORDS_TYPE = "analysis.filter.company_stopwords.type";
    /**
     * 停用词键
     */
    String SERVER_STOPWORDS_STOPWORDS = "analysis.filter.company_stopwords.stopwords";
    /**
     * 倒叙索引分析器类型键
     */
    String SERVER_REVERSE_ANALYZER_TYPE = "analysis.analyzer.reverse_analyzer.type";
    /**
     * 倒叙索引分析器切分器键
     */
    String SERVER_REVERSE_ANALYZER_TOKENIZER = "analysis.analyzer.reverse_analyzer.tokenizer";
    /**
     * 倒叙索引分析器过滤器键
     */
    String SERVER_REVERSE_ANALYZER_FILTER = "analysis.analyzer.reverse_analyzer.filter";
    /**
     * 公司索引分析器类型键
     */
    String SERVER_COMPANY_ANALYZER_TYPE = "analysis.analyzer.company_analyzer.type";
    /**
     * 公司索引分析器切分器键
     */
    String SERVER_COMPANY_ANALYZER_TOKENIZER = "analysis.analyzer.company_analyzer.tokenizer";
    /**
     * 公司索引分析器过滤器键
     */
    String SERVER_COMPANY_ANALYZER_FILTER = "analysis.analyzer.company_analyzer.filter";
    /**
     * 用户名键
     */
    String SERVER_USERNAME = "username";

    /**
     * 密码键
     */
    String SERVER_PW = "password";

    /**
     * Holds only the literal key text accountId; the account id that goes into index names and
     * into the es_biz_%s_list property name comes from RequestContext.
     */
    String ACCOUNT_ID="accountId";

    /**
     * Holds only its literal key text; the tenant id used in index name prefixes comes from
     * RequestContext.
     */
    String TENNAT_STRING="tennatString";

    /**
     * Key for the urls value copied from a system-property server entry; it is set only when that
     * entry has a urls property, and the database path never sets it, so readers must allow it to
     * be missing.
     */
    String SERVER_URLS="urls";

    //连接协议，默认都是http，非http的用schema定义连接协议，如https
    String SERVER_SCHEMA="schema";

}
