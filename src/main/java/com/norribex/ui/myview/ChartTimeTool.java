/*
 * Computes time ranges and tick dates for charts by day, week or month, through one shared
 * instance. possTime fills timeList with a period's start and end, shifted by a number of periods.
 * getDataList fills datalist with tick dates, which getFirstTime, getEndTime, getTimeDifference
 * and iscompareTo then read. All methods work on the one Calendar cal, so each sets it before
 * reading. The two lists are reused, so a returned list changes at the next call of the method
 * that filled it.
 */
package com.norribex.ui.myview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChartTimeTool {
	
	private Calendar cal = Calendar.getInstance();
	private static ChartTimeTool instance;
	private ArrayList<Date> datalist = new ArrayList<>();
	private ArrayList<Date> timeList = new ArrayList<>();
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance; the methods
	 * after it are not synchronized.
	 */
	public static synchronized ChartTimeTool getInstance(){
		if (instance == null) {
			instance = new ChartTimeTool();
		}
		return instance;
	}
	
	//获取天数
	private int getDayCountOfMonth(Date date){
		cal.setTime(date);
		return cal.getActualMaximum(Calendar.DATE);
	}
	
	//获取前一天
	private Date getYesterday(Date date){
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		return cal.getTime();
	}
	
	//获取后一天
	private Date getTomorrow(Date date){
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}
	
	//得到下一个周期
	public ArrayList<Date> getNextTime(EnumTimeType type,Date date){
		return possTime(type, date, 1);
	}
	
	//得到上一个周期
	public ArrayList<Date> getUpTime(EnumTimeType type,Date date){
		return possTime(type, date, -1);
	}
	
	//得到当前周期
	public ArrayList<Date> getCurrentTime(EnumTimeType type,Date date){
		return possTime(type, date, 0);
	}
	
	//得到数据表第一个时间点 
	public Date getFirstTime(){
		// datalist is empty until getDataList has run, so this and getEndTime return null before
		// then.
		if (datalist.size() >0) {
			return datalist.get(0);
		}
		return null;
	}
	//得到数据表最后一个时间点 
	public Date getEndTime(){
		if (datalist.size() >0) {
			return datalist.get(datalist.size()-1);
		}
		return null;
	}
	
	/**
	 * pos counts whole periods from the one holding date: -1 for the previous period, 0 for the
	 * current one, 1 for the next.
	 */
	private ArrayList<Date> possTime(EnumTimeType type,Date date,int pos){
		
		// A null date falls back to today's current period, ignoring pos.
		if (date == null) {
			date = new Date();
			pos = 0;
		}
		
		cal.setTime(date);
		switch (type) {
		case Day:
			
			timeList.clear();
			//设置day
			cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	cal.set(Calendar.MILLISECOND, 0);
	    	// The shift comes after zeroing the clock, so pos = 1 from 15:30 on the 4th gives
	    	// 00:00 on the 5th. Milliseconds stay 0 for the end point.
	    	cal.add(Calendar.DAY_OF_YEAR,pos);
	        timeList.add(cal.getTime());
	        
	        cal.set(Calendar.HOUR_OF_DAY, 23);
	    	cal.set(Calendar.MINUTE, 59);
	    	cal.set(Calendar.SECOND, 59);
	    	timeList.add(cal.getTime());
			
			break;
		case Week:
			//设置week
			cal.add(Calendar.WEEK_OF_YEAR, pos);
			// getWeekList moves cal as it fills timeList, so cal is reset to the last day before
			// its end of day is set.
			getWeekList(cal.getTime(), timeList);
			cal.setTime(timeList.get(timeList.size()-1));
	        cal.set(Calendar.HOUR_OF_DAY, 23);
	    	cal.set(Calendar.MINUTE, 59);
	    	cal.set(Calendar.SECOND, 59);
	    	// Replacing the last entry leaves seven dates, each at midnight of its day except the
	    	// seventh, which is at 23:59:59.
	    	timeList.remove(timeList.size()-1);
	    	timeList.add(cal.getTime());
			break;
		case Mouth:
			//设置mouth
    		cal.add(Calendar.MONTH, pos);
    		// Likewise gives one entry per day of the month, with the last moved to 23:59:59.
    		getMouthList(cal.getTime(), timeList);
    		cal.setTime(timeList.get(timeList.size()-1));
    		cal.set(Calendar.HOUR_OF_DAY, 23);
    		cal.set(Calendar.MINUTE, 59);
    		cal.set(Calendar.SECOND, 59);
    		timeList.remove(timeList.size()-1);
	    	timeList.add(cal.getTime());
			break;
		// None and any other type leave timeList as the previous call left it.
		default:
			break;
		}
		return timeList;
	}
	
	/**
	 * 获取指定时间所属月所有的天列表
	 * @param date
	 * @param list
	 */
	private void getMouthList(Date date,ArrayList<Date> list){
		list.clear();
		// getDayCountOfMonth also sets cal to date, which the day-1 setting below relies on. A
		// 30-day month gives 30 entries.
		int count = getDayCountOfMonth(date);
		
		//设置天计数器为1
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
		for(int i=0;i<count;i++){
			list.add(cal.getTime());
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
	}
	
	//获取指定时间所属一周的7天列表
	private void getWeekList(Date date,ArrayList<Date> list){
		
		list.clear();
		cal.setTime(date);
		// Offset example with Monday as the first day: Wednesday gives (4 - 2 + 7) % 7 = 2 and
		// Sunday gives 6, so stepping back lands on Monday. With Sunday first, DAY_OF_WEEK - 1
		// gives 0 to 6.
		boolean isFirstSunday = (cal.getFirstDayOfWeek() == Calendar.SUNDAY);
	    //获取周几
	    int weekDay = cal.get(Calendar.DAY_OF_WEEK);
	    //若一周第一天为星期天，则-1
	    if(isFirstSunday){
	        weekDay = weekDay - 1;
	    }else{
	        //否则从该地区一周的第一天算起（如星期一）
	        weekDay = (weekDay - cal.getFirstDayOfWeek() + 7) % 7;
	    }
		cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
	    //减去多少天 算起第一天
	    cal.add(Calendar.DAY_OF_YEAR, -weekDay);
		for(int i=0;i<7;i++){
			list.add(cal.getTime());
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
	}
	
	//获取日时间戳
	private void getDayList(Date firstDate,Date finalDate,ArrayList<Date> list){
		
		list.clear();
		// With no end date, the range runs from midnight of firstDate to the next midnight.
		if (finalDate == null) {
			cal.setTime(firstDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Clears the milliseconds, which the six-field set below leaves untouched.
			cal.setTimeInMillis(0);
    		cal.set(year, month, day, 0, 0, 0);
    		firstDate = cal.getTime();
    		cal.add(Calendar.DAY_OF_YEAR, 1);
    		finalDate = cal.getTime();
		}
		
		//较小的时间
		if (!firstDate.before(finalDate)) {
			Date temp=firstDate;
			 firstDate=finalDate;
			 finalDate=temp;
		}
		
		//时间间隔
		long timedifference = finalDate.getTime() - firstDate.getTime();
		
		// The span is floored at 4 s so each step is at least one second.
		if (timedifference < 1000*4) {
			timedifference = 1000*4;
		}
		timedifference = timedifference/4;
		
		//获取4个数据
		for(int i=0;i<4;i++){
			// Produces four points from the start at quarter steps, with the end excluded: a 24 h
			// span gives 00:00, 06:00, 12:00 and 18:00.
			long time = i*timedifference + firstDate.getTime();
			list.add(new Date(time));
		}
	}
	//得到与第一个时间的差值
	public long getTimeDifference(Date date){
		if (date!= null && datalist.size() > 0){
			return date.getTime() - datalist.get(0).getTime();
		}
		// Returns -1 when date is null or datalist is empty.
		return -1;
		
	}
	/**
	 * Compares a single calendar field of date with the first data point: day of month for Day,
	 * day of week for Week and month for Mouth. So under Day, the 5th of two different months
	 * counts as a match.
	 */
	public boolean iscompareTo(Date date,EnumTimeType type){
		if (date!= null && datalist.size() > 0) {
			int value,value2;
			cal.setTime(getFirstTime());
			
			switch (type) {
			case Day:
				value = cal.get(Calendar.DAY_OF_MONTH);
				cal.setTime(date);
				value2 = cal.get(Calendar.DAY_OF_MONTH);
				return value == value2;
			case Week:
				value = cal.get(Calendar.DAY_OF_WEEK);
				cal.setTime(date);
				value2 = cal.get(Calendar.DAY_OF_WEEK);
				return value == value2;
			case Mouth:
				value = cal.get(Calendar.MONTH);
				cal.setTime(date);
				value2 = cal.get(Calendar.MONTH);
				return value == value2;

			default:
				break;
			}
		}
		return false;
		
	}
	
	public ArrayList<Date> getTimeList(){
		return timeList;
	}
	public ArrayList<Date> getDataList(EnumTimeType type,Date firstDate,Date finalDate){
		
		switch (type) {
		case Day:
			getDayList(firstDate, finalDate, datalist);
			break;
		case Week:
			getWeekList(firstDate, datalist);
			break;
		case Mouth:
			getMouthList(firstDate, datalist);
			break;
		// None keeps the two given dates as they are, without sorting or truncating them.
		case None:
			datalist.clear();
			datalist.add(firstDate);
			datalist.add(finalDate);
			break;
		default:
			break;
		}
		return datalist;
	}
	
}
