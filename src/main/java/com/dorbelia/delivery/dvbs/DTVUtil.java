/*
 * Formats java.util.Date values for display in the device's default time zone, and measures how
 * far a UTC timestamp string lies from the current clock. Each method stands alone and keeps no
 * state. Day and month names come from switch statements over the Date getters rather than a
 * locale-aware formatter, so the names are always these English abbreviations.
 */
package com.dorbelia.delivery.dvbs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class DTVUtil {

/////////////////////////////////////////////////////////////////////////////////////
//   
//  Public 
//
/////////////////////////////////////////////////////////////////////////////////////
	
	public DTVUtil() {

    }

	/**
	 * Parses utcTime as "yyyy-MM-dd HH:mm:ss" in UTC and returns its distance from now in
	 * milliseconds, positive when it lies ahead; for example, a time one minute in the future
	 * gives about 60000. Null, empty or unparsable input returns 0, the same value as an exact
	 * match.
	 */
	public long GetDifferenceTime(String utcTime, Integer offsetTime) {
		
		long diff =0;

		if (utcTime == null || utcTime.equals("")) return 0;
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Without this, the string would be read in the default time zone, shifting the result
			// by the device's UTC offset.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date tdtdate = sdf.parse(utcTime);		

			Date sysnow = new Date();
			
			diff = tdtdate.getTime() - sysnow.getTime();

			
		}
		catch(Exception e)
		{
			return 0;
		}
		
		return diff;
    }

	public String GetDateFormat(Date sTime, Date eTime) {
		String returnval = "";
		
		
		// Day, date and month come from sTime in the default time zone. eTime contributes only its
		// HH:mm, so an event ending the next day shows just the end time.
		int day = sTime.getDay();
		int date = sTime.getDate();
		int month = sTime.getMonth();	
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		
		
		// Date.getDay() counts from 0 = Sunday
		switch (day) {
	         case 0:
	        	 returnval = "Sun";
                 break;

	         case 1:
	        	 returnval = "Mon";
	             break;
	         case 2:
	        	 returnval = "Tue";
	             break;
	         case 3:
	        	 returnval = "Wed";
	             break;
	         case 4:
	        	 returnval = "Thu";
	             break;
	         case 5:
	        	 returnval = "Fri";
	             break;
	         case 6:
	        	 returnval = "Sat";
	             break;
		}
		
		// The day of month is not zero-padded, giving for example "Wed  5  Mar  20:00 ~ 21:30".
		returnval += "  " + date + "  ";
		
		// Calendar month constants run from 0 to 11, matching Date.getMonth().
		switch (month) {
	         case Calendar.JANUARY:
	        	 returnval += "Jan";
	             break;
	             
	         case Calendar.FEBRUARY:
	        	 returnval += "Feb";
	             break;
	             
	         case Calendar.MARCH:
	        	 returnval += "Mar";
	             break;
	             
	         case Calendar.APRIL:
	        	 returnval += "Apr";
	             break;
	             
	         case Calendar.MAY:
	        	 returnval += "May";
	             break;
	         
	         case Calendar.JUNE:
	        	 returnval += "Jun";
	             break;
	         
	         case Calendar.JULY:
	        	 returnval += "Jul";
	             break;
	             
	         case Calendar.AUGUST:
	        	 returnval += "Aug";
	             break;
	         
	         case Calendar.SEPTEMBER:
	        	 returnval += "Sep";
	             break;
	         
	         case Calendar.OCTOBER:
	        	 returnval += "Oct";
	             break;
	             
	         case Calendar.NOVEMBER:
	        	 returnval += "Nov";
	             break;
	         
	         case Calendar.DECEMBER:
	        	 returnval += "Dec";
	             break;
	         
	         
	         
		}
		
		returnval += "  " + format.format(sTime) + " ~ " + format.format(eTime);
		
		return returnval;
    }

	/**
	 * Shifts the current clock by timeInterval milliseconds and formats it with the time first and
	 * an upper-case month; for example, an interval of 0 at 20:00 on Wednesday the 5th of March
	 * gives "20:00  Wed  5  MAR".
	 */
	public String GetCurTime(long timeInterval) {

		
		Date now = new Date(); 
		
		// A negative interval moves the displayed time backwards.
		long adjTime = now.getTime() + timeInterval;
		
		Date nDate = new Date(adjTime);
		
		int day = nDate.getDay();
		int date = nDate.getDate();
		int month = nDate.getMonth();	
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String returnval = "";
		
		returnval = format.format(nDate);
		
		returnval += "  ";
		
		// Date.getDay() counts from 0 = Sunday
		switch (day) {
	         case 0:
	        	 returnval += "Sun";
                 break;

	         case 1:
	        	 returnval += "Mon";
	             break;
	         case 2:
	        	 returnval += "Tue";
	             break;
	         case 3:
	        	 returnval += "Wed";
	             break;
	         case 4:
	        	 returnval += "Thu";
	             break;
	         case 5:
	        	 returnval += "Fri";
	             break;
	         case 6:
	        	 returnval += "Sat";
	             break;
		}
		
		returnval += "  " + date + "  ";
		
		switch (month) {
	         case Calendar.JANUARY:
	        	 returnval += "JAN";
	             break;
	             
	         case Calendar.FEBRUARY:
	        	 returnval += "FEB";
	             break;
	             
	         case Calendar.MARCH:
	        	 returnval += "MAR";
	             break;
	             
	         case Calendar.APRIL:
	        	 returnval += "APR";
	             break;
	             
	         case Calendar.MAY:
	        	 returnval += "MAY";
	             break;
	         
	         case Calendar.JUNE:
	        	 returnval += "JUN";
	             break;
	         
	         case Calendar.JULY:
	        	 returnval += "JUL";
	             break;
	             
	         case Calendar.AUGUST:
	        	 returnval += "AUG";
	             break;
	         
	         case Calendar.SEPTEMBER:
	        	 returnval += "SEP";
	             break;
	         
	         case Calendar.OCTOBER:
	        	 returnval += "OCT";
	             break;
	             
	         case Calendar.NOVEMBER:
	        	 returnval += "NOV";
	             break;
	         
	         case Calendar.DECEMBER:
	        	 returnval += "DEC";
	             break;
	         
	         
	         
		}
    	
		return returnval;
    }
	
/////////////////////////////////////////////////////////////////////////////////////
//   
//  Private
// 
//
/////////////////////////////////////////////////////////////////////////////////////
	
	private static final boolean DEBUG = false;
	private static final String TAG = "DTVUtil";
}
