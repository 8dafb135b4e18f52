/*
 * Turns an activity scheme reference written as number$$version into the set of activity primary
 * keys listed in that scheme. It fetches the scheme through the hrcs IHRCSActivityService business
 * service and reads its actschemeentry rows; empty input gives an empty set, while bad format or
 * an unknown scheme throws KDBizException.
 */
package kd.bos.ext.hr.wf.plugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

public class ActivityWFDesignerExtendPlugin {

    public Set<String> getActivityIds(Object value) {
        Set<String> activities = new HashSet();

        if(value == null || (value instanceof String) && StringUtils.isEmpty((String) value)){
            return activities;
        }

        // The regex matches a literal "$$": "S001$$2" gives ["S001","2"], while "S001" or "S001$$"
        // (trailing empties dropped) gives one part and "a$$b$$c" three, all rejected below.
        String[] info = ((String) value).split("\\$\\$");
        if(info == null || info.length != 2){
            throw new KDBizException(ResManager.loadKDString("活动方案格式填写错误。", "ActivityWFDesignerExtendPlugin_1", "bos-ext-hr", new Object[0]));
        }

        // Only the entry activity and its id are requested, followed by the scheme number and
        // version.
        DynamicObject schemeDyn = (DynamicObject) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityService", "getActivitySchemeByNumberAndVersion", new Object[]{"actschemeentry.activity,actschemeentry.activity.id" ,info[0], info[1]});

        if(schemeDyn != null){
            DynamicObjectCollection dynColl = (DynamicObjectCollection) schemeDyn.get("actschemeentry");
            for(DynamicObject entry : dynColl){
                // Keys are stored as strings, so an activity listed twice appears once.
                activities.add(String.valueOf(entry.getDynamicObject("activity").getPkValue()));
            }
        }else{
            throw new KDBizException(String.format(ResManager.loadKDString("编码为%1$s版本为%2$s的活动方案不存在。", "ActivityWFDesignerExtendPlugin_2", "bos-ext-hr", new Object[0]), info[0], info[1]));
        }

        return activities;
    }
}
