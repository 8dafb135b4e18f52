/*
 * Looks up one hr_aisearchesconfig row for an entity number, selecting only entitynumber and
 * version. The class is static-only, and its private constructor keeps it from being created.
 */
package kd.bos.ext.hr.es.me.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 实体的AI搜索（aiq）索引配置（version为当前索引版本）
 */
public class AISearchEsConfigService {

    private static final String ENTITY = "hr_aisearchesconfig";

    private AISearchEsConfigService() {
    }

    public static DynamicObject queryAISearchEsConfig(String entityName) {
        return QueryServiceHelper.queryOne(ENTITY, "entitynumber,version",
                new QFilter[]{new QFilter("entitynumber", "=", entityName)});
    }
}
