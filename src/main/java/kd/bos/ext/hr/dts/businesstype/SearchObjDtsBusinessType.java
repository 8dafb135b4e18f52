/*
 * Declares a DTS business type with code hrss_searchobj and a display name loaded through
 * ResManager under key SearchObjDtsBusinessType_0 in bos-ext-hr.
 */
package kd.bos.ext.hr.dts.businesstype;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dts.business.spi.DtsBusinessType;

public class SearchObjDtsBusinessType implements DtsBusinessType {

    @Override
    public String getBusinessTypeCode() {
        return "hrss_searchobj";
    }

    @Override
    public String getBusinessTypeName() {
        return ResManager.loadKDString("HR智能搜索", "SearchObjDtsBusinessType_0","bos-ext-hr");
    }
}
