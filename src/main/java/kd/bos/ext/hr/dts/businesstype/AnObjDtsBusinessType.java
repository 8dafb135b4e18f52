/*
 * Declares a DTS business type with code hrptmc_analyseobject and a display name loaded through
 * ResManager under key AnObjDtsBusinessType_0 in bos-ext-hr.
 */
package kd.bos.ext.hr.dts.businesstype;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dts.business.spi.DtsBusinessType;

public class AnObjDtsBusinessType implements DtsBusinessType {

    @Override
    public String getBusinessTypeCode() {
        return "hrptmc_analyseobject";
    }

    @Override
    public String getBusinessTypeName() {
        return ResManager.loadKDString("HR分析对象", "AnObjDtsBusinessType_0","bos-ext-hr");
    }
}
