package org.obvolix.browser.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.obvolix.browser.R;

public class TimeUtil {

    /**
     * получение текущего времени unix time
     */
    public static long getCurrentTime(){
        return (new Date()).getTime();
    }

    /**
     * определение начального времени unix timestamp
     * для дня заданного timestamp
     * @return начальное время заданного дня
     */
    public static long getStartOfDay(long unixTime){
        long result = 0;

        // Joda DateTime uses the device's default time zone, so day boundaries are local midnights
        // and not UTC ones.
        DateTime dt = new DateTime(unixTime);
        DateTime todayStart = dt.withTimeAtStartOfDay();

        result = todayStart.getMillis();
        return result;
    }

    /**
     * определение конечного unix timestamp
     * для дня заданного timestamp
     * @return конечного времени заданного дня
     */
    public static long getEndOfDay(long unixTime){
        long result = 0;

        long startDt = getStartOfDay(unixTime);
        // начало дня + 23 часа 59 минут 59 секунд 999 мс, последняя миллисекунда дня
        result = startDt + (60 * 60 * (23 * 1000)) + (60 * 59 * 1000) + (59 * 1000) + 999;

        return result;
    }

    /**
     * определение начального unix timestamp
     * для текущего дня
     * @return  начальное время для текущего дня
     */
    public static long getStartOfToday(){
        long result = 0;

        DateTime now = DateTime.now();
        DateTime todayStart = now.withTimeAtStartOfDay();
        result = todayStart.getMillis();

        return result;
    }

    /**
     * определение конечного unix timestamp
     * для текущего дня
     * @return  конечное время для текущего дня
     */
    public static long getEndOfToday(){
        long result = 0;

        result = getEndOfDay(getStartOfToday());

        return result;
    }

    /**
     * определение начального unix timestamp
     * для вчерашнего дня
     * @return начальное время для вчерашнего дня
     */
    public static long getStartOfYesterday(){
        long result = 0;

        DateTime s = DateTime.now().minusDays(1).withTimeAtStartOfDay();
        result = s.getMillis();

        return result;
    }

    /**
     * определение конечного unix timestamp
     * для вчерашнего дня
     * @return конечное время для вчерашнего дня
     */
    public static long getEndOfYesterday(){
        long result = 0;

        result = getEndOfDay(getStartOfYesterday());

        return result;
    }

    /**
     * определение строки с датой для части истории
     */
    public static String getTimeHistoryString(long unixTime, Context context){
        String result = "";

        // получение границ текущего дня
        long start = getStartOfToday();
        // Today and yesterday are checked with inclusive bounds at both ends.
        long end = getEndOfToday();

        if( unixTime >= start && unixTime <= end ){
            // запись сегодняшнего дня
            result = context.getString(R.string.today);
        }
        else { // определение попадания во вчерашний день
            start = getStartOfYesterday();
            end = getEndOfYesterday();
            if( unixTime >= start && unixTime <= end ){
                // запись вчерашнего дня
                result = context.getString(R.string.yesterday);
            }
            else { // другие дни
                // Older entries are formatted in the default time zone as, for example,
                // "05.03.2021".
                Date d1 = new Date(unixTime);
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                result = df.format(d1);
            }
        }
        return result;
    }

    public static long getStartTime() {
        return 0;
    }

    public static float diffDates(Date date1, Date date2){
        float result = 0;

        // If either date is null, the result is 0.
        if( date1 != null && date2 != null ){
            // diff in mliseconds
            float dif = 0;
            if (date1.before(date2)) {
                // The order of the arguments does not matter, because the difference is always
                // taken as non-negative. For example, 1500 ms apart gives 1.5 seconds.
                dif = date2.getTime() - date1.getTime();
            } else {
                dif = date1.getTime() - date2.getTime();
            }

            // diff in secs
            result = dif / 1000.0f;
        }

        return result;
    }

    public static String getDateFromTimestamp(long timeStamp){
        String result = "xx";

        try{
            // This uses month-first order, unlike the day-first format used by
            // getTimeHistoryString. If formatting fails, "xx" is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
            Date netDate = (new Date(timeStamp));
            result = sdf.format(netDate);
        }
        catch(Exception ex){
        }

        return result;
    }

}
