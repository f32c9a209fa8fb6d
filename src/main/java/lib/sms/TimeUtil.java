/*
 * Formats durations and SMS timestamps as short display strings. Unit labels come from the app
 * context's string resources, and dates use the default locale and time zone.
 */
package lib.sms;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lib.popupsms.R;
import lib.widgets.LibHITApp;

public class TimeUtil {

    public static final long MIN = 60 * 1000;
    public static final long SECOND = 1000;

    public static String formatTimeShowing(long time){
        String formatTime;

        // Integer division truncates. 150000 ms gives "2 " plus the minute label, while 45500 ms
        // gives 45 followed directly by the second label, with no space.
        if(time >= MIN){
            formatTime = time/MIN + " " + LibHITApp.context.getString(R.string.lbl_min);
        }else{
            formatTime = time/ SECOND + LibHITApp.context.getString(R.string.lbl_second);
        }

        return formatTime;
    }

    public static String formatSMS(long time){
        Calendar now = Calendar.getInstance();
        Calendar specified = Calendar.getInstance();
        specified.setTimeInMillis(time);
        Date dt= new Date(time);
        // Default format for messages from another month or year; the year is never shown.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, hh:mm aa");

        // Within the same year and month, a message from today shows only the time. A different
        // day in the same week of the month shows the weekday and time, and any other day keeps
        // the month, day and time. hh is a 12-hour clock, with aa as the AM/PM marker.
        if(now.get(Calendar.YEAR)==specified.get(Calendar.YEAR) && now.get(Calendar.MONTH) == specified.get(Calendar.MONTH)){
            if(now.get(Calendar.DAY_OF_MONTH)!=specified.get(Calendar.DAY_OF_MONTH)){
                if(now.get(Calendar.WEEK_OF_MONTH) == specified.get(Calendar.WEEK_OF_MONTH)){
                    sdf = new SimpleDateFormat("ccc hh:mm aa");
                }
            }else{
                sdf = new SimpleDateFormat("hh:mm aa");
            }
        }

        return sdf.format(dt);
    }
}
