/*
 * Fills a working-plan preview control from the custom params of the form that shows it. bindData
 * copies the start and end dates, the work type, holiday, other-day and holiday-range lists and
 * the calendar format. It then adds the current user's timezone number and date format and sends
 * everything to the client as property v.
 */
package kd.bos.ext.hr.calendar;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.script.annotations.KSObject;

@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.calendar.WorkingPlanPreview")
public class WorkingPlanPreview extends Control {
	@Override
	public void bindData(BindingContext bindingContext) {
		Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
	    Object startDate = getView().getFormShowParameter().getCustomParam("startDate");
	    Object endDate = getView().getFormShowParameter().getCustomParam("endDate");
	    Object workTypeList = getView().getFormShowParameter().getCustomParam("workTypeList");
	    Object holidayList = getView().getFormShowParameter().getCustomParam("holidayList");
	    Object otherDayList = getView().getFormShowParameter().getCustomParam("otherDayList");
	    Object holidayRangeList = getView().getFormShowParameter().getCustomParam("holidayRangeList");
	    // Start and end dates are always sent, even when null, while the four lists below are sent
	    // only when present.
	    data.put("startDate", startDate);
	    data.put("endDate", endDate);
	    if(null != workTypeList) {
	      data.put("workTypeList", workTypeList);
	    }
	    if(null != holidayList) {
	      data.put("holidayList", holidayList);
	    }
	    if(null != otherDayList) {
	      data.put("otherDayList", otherDayList);
	    }
	    if(null != holidayRangeList) {
	      data.put("holidayRangeList", holidayRangeList);
	    }
	    data.put("calendarFormat", getView().getFormShowParameter().getCustomParam("calendarFormat"));
	    IInteService intService = new InteServiceImpl();
	    long currUserId = RequestContext.get().getCurrUserId();
	    DynamicObject userTimezone = intService.getUserTimezone(currUserId);
	    // The timezone is sent as the number field of the user's timezone object.
	    data.put("userTimezone", userTimezone.get("number"));
	    data.put("dateFormat", intService.getDateFormat(currUserId));
	    // The client receives the payload wrapped in a one-element array.
	    this.clientViewProxy.setEntryProperty(this.getKey(), "v", new Object[]{data});
	}

}
