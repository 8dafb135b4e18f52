/*
 * Mutable holder for one page of hits as field maps, plus the sort values of the last hit. A
 * caller passes those sort values back as objSortValues to EsStorage.searchAfter to get the next
 * page.
 */
package kd.bos.ext.hr.es.api.storage;

import java.util.List;
import java.util.Map;

/**
 * 查询结果：一页数据与最后一条的排序值（searchAfter的游标）
 */
public class EsResultVo {

    private List<Map<String, Object>> resultData;

    private Object[] objSortValues;

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public Object[] getObjSortValues() {
        return objSortValues;
    }

    public void setObjSortValues(Object[] objSortValues) {
        this.objSortValues = objSortValues;
    }
}
