/*
 * Server side of an HTML calendar control that shows one month of working-calendar data together
 * with to-do items. bindData and the client-callable getDataByMonth(Map) both call the private
 * getDataByMonth. That method fetches a 42-day window from the hrcs calendar service and gathers
 * to-do items from each registered service. It then sorts and labels the items and pushes the
 * result to the client as the control's data property. The current user's calendar format,
 * timezone and date format are always appended, and openNewPage opens the configured NewPage form
 * modally.
 */
package kd.bos.ext.hr.calendar;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.DispatchServiceHelper;

@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.calendar.WorkingCalendar")
public class WorkingCalendar extends Html {


	private static final Log LOGGER = LogFactory.getLog(WorkingCalendar.class);
	/**
	 * Form id that openNewPage opens; it is set through the NewPage property, and an empty value
	 * turns opening off.
	 */
	private String newPage;
	private static final String colon = ":";


	//props属性
	   @KSMethod
	    @SimplePropertyAttribute(name = "NewPage")
	    public String getNewPage() {
		   return newPage;
	   }

	   public void setNewPage(String newPage) {
		  this.newPage= newPage;
	   }

	   @Override
	   public void bindData(BindingContext bindingContext) {
	       super.bindData(bindingContext);
		   // The first render uses today's date, and the work plan id, app filter and extra params
		   // come from the custom params of the form that hosts the control.
		   Long wpId = getView().getFormShowParameter().getCustomParam("wpId");
		   String app = getView().getFormShowParameter().getCustomParam("app");
		   Map<String, Object> customParamMap = getView().getFormShowParameter().getCustomParam("params");
		   this.clientViewProxy.setEntryProperty(this.getKey(), "data", this.getDataByMonth(new Date(), wpId, app, customParamMap));
	   }

	   /**
	    * Client-triggered reload for another month: argMap carries date as yyyy-MM, wpId, app and
	    * optional params as a JSON string; a date that fails strict parsing is logged and no data
	    * is sent.
	    */
	   public void getDataByMonth(Map<String,String> argMap){
		   String dateStr = argMap.get("date");
		   Date date;
		   try{
			   date = parseDate(dateStr,"yyyy-MM");
		   }catch(ParseException ex){
			  LOGGER.error(ex.getMessage());
			  return;
		   }
		   Long wpId = Long.valueOf(argMap.get("wpId"));
		   String app = argMap.get("app");
		   String customParam = argMap.get("params");
		   Map<String, Object> customParamMap = null;
		   // Empty params leave the map null, so params later goes back to the client as an empty
		   // string.
		   if(!StringUtils.isEmpty(customParam))
		      customParamMap = (Map<String, Object>)SerializationUtils.fromJsonString(customParam, Map.class);
		   this.clientViewProxy.setEntryProperty(this.getKey(), "data", this.getDataByMonth(date, wpId, app, customParamMap));
	   }

	   /**
	    * Builds the payload for one month. Without a positive wpId only the user format keys are
	    * filled; otherwise the fetched calendar data becomes the map and the to-do, wpId, app and
	    * params keys are added to it.
	    */
	   private Map<String, Object> getDataByMonth(Date month, Long wpId, String app, Map<String, Object> customParamMap){
		   Map<String, Object> calendarDataMap = Maps.newHashMapWithExpectedSize(16);
		   if(wpId != null && wpId > 0L) {
		   // The window covers the whole 42-cell grid, not just the month, so leading and trailing
		   // days also get data.
		   Map<String, Date> rangeMap = this.getRangeMap(month);
		   Date rangeStart = rangeMap.get("rangeStart");
		   Date rangeEnd = rangeMap.get("rangeEnd");
		   calendarDataMap = (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSCalendarService", "getCalendarData", new Object[]{wpId, rangeStart, rangeEnd});
		   DynamicObject[] services = (DynamicObject[])DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSCalendarService", "getService", new Object[0]);
		   Map<String, List<Map<String, String>>> toDoMap = Maps.newHashMapWithExpectedSize(31);
		   for(DynamicObject service : services) {
		     // When app is given, only services whose app matches are called; an empty app calls
		     // every service.
		     if(!StringUtils.isEmpty(app) && !Objects.equals(app, service.getString("app")))
		       continue;
		     Map<String, List<Map<String, String>>> toDoMapByService;
		     try{
		       toDoMapByService = (Map<String, List<Map<String, String>>>)DispatchServiceHelper.invokeBizService(service.getString("cloud"), service.getString("app"), service.getString("service"), service.getString("method"), new Object[]{rangeStart, rangeEnd, customParamMap});
		     }catch(RuntimeException ex) {
		       LOGGER.error("service--error:{}", ex.getMessage());
		       continue;
		     }
		     // Results are keyed by day; lists for the same key from later services are appended
		     // to the first list stored, which is changed in place.
		     toDoMapByService.forEach((key,value) -> {
		       List<Map<String, String>> toDOList = toDoMap.get(key);
		       if(toDOList != null) {
		         toDOList.addAll(value);
		       } else {
		         toDoMap.put(key, value);
		       }
		     });

		   }
		   // Sorting and labelling both expect every item to carry numeric startTime and endTime
		   // strings.
		   this.sortedToDoData(toDoMap);
		   this.handleToDoData(toDoMap);
		   calendarDataMap.put("toDoData", toDoMap);
		   calendarDataMap.put("wpId", wpId.toString());
		   calendarDataMap.put("app", app);
		   // params is echoed back as JSON so the client can send it again with the next month
		   // request.
		   calendarDataMap.put("params", customParamMap == null ? "" : SerializationUtils.toJsonString(customParamMap));
		   }

		   // Formatting info for the current user is added whatever the wpId.
		   IInteService intService = new InteServiceImpl();
		   long currUserId = RequestContext.get().getCurrUserId();
		   Map<String, Object> userFormat = intService.getUserFormat(currUserId);
		   calendarDataMap.put("calendarFormat", userFormat.get("calendarFormat"));
		   DynamicObject userTimezone = intService.getUserTimezone(currUserId);
		   calendarDataMap.put("userTimezone", userTimezone.get("number"));
		   calendarDataMap.put("dateFormat", intService.getDateFormat(currUserId));
		   return calendarDataMap;
	   }


	   /**
	    * Opens the NewPage form as a modal, and a non-empty id from the client is parsed as a Long
	    * and used as its primary key; nothing happens when NewPage is empty.
	    */
	   public void openNewPage(Map<String,String> argMap){
		   String id = argMap.get("id");
		   if (!StringUtils.isEmpty(newPage)) {
			     BaseShowParameter parameter = new BaseShowParameter();
			     parameter.getOpenStyle().setShowType(ShowType.Modal);
			     parameter.setFormId(newPage);
			     if (!StringUtils.isEmpty(id)) {
			       parameter.setPkId(Long.valueOf(id));
			     }
			     this.getView().showForm(parameter);
			   }

	 }
	 /**
	  * Orders each day's items: all-day items (startTime 0 and endTime 86399, in seconds of the
	  * day) come first, the rest by ascending startTime, so an item starting at 32400 follows an
	  * all-day one.
	  */
	 private void sortedToDoData(Map<String, List<Map<String, String>>> toDoMap){
		    toDoMap.forEach((key,value) -> value.sort((x1, x2) -> {
		       int startTime = Integer.parseInt(x1.get("startTime"));
		       int endTime = Integer.parseInt(x1.get("endTime"));
		       int startTime2 = Integer.parseInt(x2.get("startTime"));
		       int endTime2 = Integer.parseInt(x2.get("endTime"));
		       boolean isAll1 = (startTime == 0) && (endTime == 86399);
		       boolean isAll2 = (startTime2 == 0) && (endTime2 == 86399);
		       if(isAll1 != isAll2){
		          return isAll1 ? -1 : 1;
		       }
		       return Integer.compare(startTime, startTime2);

		    }));
	}
	 /**
	  * Adds a timeRange label to each item: all for a full-day item, otherwise start-end, e.g.
	  * 32400 and 37800 give 9:00-10:30.
	  */
	 private void handleToDoData(Map<String, List<Map<String, String>>> toDoMap) {
	     toDoMap.forEach((key, value) -> value.forEach(toDo -> {
	       int startTime = Integer.parseInt(toDo.get("startTime"));
	       int endTime = Integer.parseInt(toDo.get("endTime"));
	       String timeRange = "";
	       if (startTime == 0 && endTime == 86399) {
	         timeRange = "all";
	       } else {
	         timeRange = getTimeRange(startTime) + "-" + getTimeRange(endTime);
	       }
	       toDo.put("timeRange", timeRange);
	     }));

	   }
	 /**
	  * Turns seconds since midnight into H:mm, with -1 giving an empty string; 32700 gives hour 9
	  * and minute 5, shown as 9:05, and hours are not padded.
	  */
	 private String getTimeRange(int time) {
	     if (time == -1)
	       return "";
	     int hour = time / 3600;
	     int min = (time - (hour * 3600)) / 60;
	     String minStr = String.valueOf(min);
	     if (minStr.length() == 1) {
	       minStr = StringUtils.leftPad(minStr, 2, '0');
	     }
	     return hour + colon + minStr;
	   }

	 /**
	  * Computes a Monday-first 42-day grid around the month: if the 1st is a Wednesday,
	  * DAY_OF_WEEK 4 gives weekDay 3 and the start moves back 2 days to Monday; a Sunday maps to 7
	  * and moves back 6.
	  */
	 private Map<String, Date> getRangeMap(Date month) {
	     Map<String, Date> rangeMap = Maps.newHashMapWithExpectedSize(8);
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTime(month);
	     calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
	     int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	     if(weekDay == 0)
	       weekDay = 7;
	     int lastMonthDay = weekDay - 1;
	     calendar.add(Calendar.DAY_OF_MONTH, -lastMonthDay);
	     Date rangeStart = calendar.getTime();
	     // Resets to the original month because the calendar was moved back above; both bounds
	     // keep the time of day of month.
	     calendar.setTime(month);
	     // Days past the month's end needed to fill 42 cells: a 31-day month with 2 leading days
	     // gives 42 - 31 - 2 = 9, so rangeEnd is the last day plus 9 and start to end spans 42
	     // days inclusive.
	     int nextMonthDay = 42 - calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - lastMonthDay;
	     calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	     calendar.add(Calendar.DAY_OF_MONTH, nextMonthDay);
	     Date rangeEnd = calendar.getTime();
	     rangeMap.put("rangeStart", rangeStart);
	     rangeMap.put("rangeEnd", rangeEnd);
	     return rangeMap;
	   }

	 /**
	  * Strict parse in the JVM default timezone: with lenient off, a value such as 2024-13 throws
	  * instead of rolling into the next year.
	  */
	 private static Date parseDate(String str, String fmt) throws ParseException {
	     SimpleDateFormat df = new SimpleDateFormat(fmt);
	     TimeZone timezone = TimeZone.getDefault();
	     df.setTimeZone(timezone);
	     df.setLenient(false);
	     return df.parse(str);
	   }
}
