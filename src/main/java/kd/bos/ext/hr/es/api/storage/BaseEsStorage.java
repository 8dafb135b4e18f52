/*
 * Builds Elasticsearch index mappings and queries for the subclasses that store data.
 * getFieldsMapping writes a type's properties. It gives every text field an analyzer and a like
 * subfield, and it recurses into nested fields. buidQueryBuilder turns EsFilterField conditions
 * into one bool query that and-joins them, wraps filters that have a nested path, and sends "!="
 * to mustNot. buildBulkFailureMessage summarizes the failed items of a bulk save. The "like"
 * comparison queries the like subfield that the mapping writes, so both must use the same name.
 */
package kd.bos.ext.hr.es.api.storage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.ext.hr.es.api.EsDataType;
import kd.bos.ext.hr.es.api.EsMappingProperty;
import kd.bos.ext.hr.es.api.common.BosEsErrorCode;
import kd.bos.ext.hr.es.api.common.EsConstants;
import kd.bos.ext.hr.es.api.common.util.EsCommonUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * es存储基类：字段映射、查询条件、批量失败信息
 */
public abstract class BaseEsStorage {

    /**
     * 文本字段的分词器（索引设置中定义）
     */
    protected static final String COMPANY_ANALYZER = "company_analyzer";

    /**
     * 整值小写分词器（索引设置中定义），用于like子字段
     */
    protected static final String REVERSE_ANALYZER = "reverse_analyzer";

    /**
     * 文本字段的like子字段名
     */
    protected static final String LIKE_FIELD = "like";

    /**
     * 写入类型的字段映射：{typeName: {properties: {...}}}
     * 文本字段用company_analyzer分词，另有reverse_analyzer的like子字段；嵌套字段写其下级字段
     */
    protected void getFieldsMapping(XContentBuilder builder, String typeName, EsMappingProperty[] properties)
            throws IOException {
        // Writes typeName as a field name, so the builder must already be inside an open object.
        builder.startObject(typeName);
        writeProperties(builder, properties);
        builder.endObject();
    }

    /**
     * Recurses for nested properties, so each nesting level writes its own properties object
     * inside the parent field's object; for example, edu with the child school gives
     * {edu:{type:..., properties:{school:{...}}}}.
     */
    private void writeProperties(XContentBuilder builder, EsMappingProperty[] properties) throws IOException {
        builder.startObject("properties");
        for (EsMappingProperty property : properties) {
            builder.startObject(property.getPropertyName());
            builder.field("type", property.getDataType().getEsType());
            if (EsDataType.TEXT == property.getDataType()) {
                builder.field("analyzer", COMPANY_ANALYZER);
                // The like subfield indexes the same value with reverse_analyzer under name.like,
                // which is the field the like filter queries.
                builder.startObject("fields").startObject(LIKE_FIELD).field("type", "text")
                        .field("analyzer", REVERSE_ANALYZER).endObject().endObject();
            } else if (EsDataType.NESTED == property.getDataType()) {
                writeProperties(builder, property.getProperties());
            }
            builder.endObject();
        }
        builder.endObject();
    }

    /**
     * 过滤条件全部满足（and）；无条件返回null（查询全部）
     */
    public QueryBuilder buidQueryBuilder(List<EsFilterField> filters) {
        // Null means no restriction, so callers must handle a null result rather than add it to
        // another query.
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        for (EsFilterField filter : filters) {
            QueryBuilder fieldQuery = buildFieldQuery(filter);
            // The nested wrap happens before must or mustNot is chosen, so "!=" on a nested field
            // excludes a document when any of its nested objects matches the term.
            if (StringUtils.isNotBlank(filter.getPath())) {
                fieldQuery = QueryBuilders.nestedQuery(filter.getPath(), fieldQuery, ScoreMode.None);
            }
            if ("!=".equals(filter.getCompareType())) {
                queryBuilder.mustNot(fieldQuery);
            } else {
                queryBuilder.must(fieldQuery);
            }
        }
        return queryBuilder;
    }

    private QueryBuilder buildFieldQuery(EsFilterField filter) {
        String name = filter.getFieldName();
        Object value = filter.getValue();
        // A null compare type throws NullPointerException here, because switching on a null String
        // does.
        switch (filter.getCompareType()) {
            case "=":
            case "!=":
                // For "!=" the same term query is built, and buidQueryBuilder negates it through
                // mustNot.
                return QueryBuilders.termQuery(name, value);
            case "in":
                // An array value is wrapped as a list; any other value is cast to Collection, so a
                // scalar value throws ClassCastException.
                return QueryBuilders.termsQuery(name,
                        EsCommonUtils.isArray(value) ? Arrays.asList((Object[]) value) : (Collection<?>) value);
            case "like":
                // The value is lower-cased, cut to EsConstants.MAX_LIKESTR_LEN characters and
                // wrapped in *, so "AbC" searches name.like for "*abc*". Lower-casing matters
                // because wildcard patterns are not analyzed.
                String likeStr = String.valueOf(value).toLowerCase();
                if (likeStr.length() > EsConstants.MAX_LIKESTR_LEN) {
                    likeStr = likeStr.substring(0, EsConstants.MAX_LIKESTR_LEN);
                }
                return QueryBuilders.wildcardQuery(name + "." + LIKE_FIELD, "*" + likeStr + "*");
            case "match":
                return QueryBuilders.matchQuery(name, value);
            case ">":
                return QueryBuilders.rangeQuery(name).gt(value);
            case ">=":
                return QueryBuilders.rangeQuery(name).gte(value);
            case "<":
                return QueryBuilders.rangeQuery(name).lt(value);
            case "<=":
                return QueryBuilders.rangeQuery(name).lte(value);
            default:
                throw new KDException(BosEsErrorCode.esException,
                        "unsupported compare type:" + filter.getCompareType() + " of field:" + name);
        }
    }

    /**
     * 批量保存失败信息：失败条数与每条的主键和原因
     */
    protected String buildBulkFailureMessage(int saveSize, List<BulkItemResponse> failures) {
        // For example, saveSize 10 with two failures gives "ES batch save data failure! 2 of 10
        // failed: [id1] reason1 [id2] reason2".
        StringBuilder sb = new StringBuilder("ES batch save data failure! ");
        sb.append(failures.size()).append(" of ").append(saveSize).append(" failed:");
        for (BulkItemResponse failure : failures) {
            sb.append(" [").append(failure.getId()).append("] ").append(failure.getFailureMessage());
        }
        return sb.toString();
    }
}
