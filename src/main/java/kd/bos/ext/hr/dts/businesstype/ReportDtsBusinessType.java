/*
 * Declares a DTS business type with code hrptmc_reportmanage and a display name loaded through
 * ResManager under key ReportDtsBusinessType_0.
 */
package kd.bos.ext.hr.dts.businesstype;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dts.business.spi.DtsBusinessType;

public class ReportDtsBusinessType implements DtsBusinessType {

    @Override
    public String getBusinessTypeCode() {
        return "hrptmc_reportmanage";
    }

    @Override
    public String getBusinessTypeName() {
        return ResManager.loadKDString("HR报表","ReportDtsBusinessType_0","bos-ext-hr");
    }
}
