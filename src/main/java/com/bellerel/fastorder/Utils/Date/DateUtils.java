/*
 * Wraps Joda-Time for parsing and formatting with pattern strings, shifting a date by an amount of
 * a DateUnit, moving to the start or end of a day, and counting whole units between two dates.
 * Each method turns the java.util.Date into a DateTime in the default time zone, works there, and
 * converts back, so callers never hold Joda types. The shift and count methods pick one Joda call
 * per DateUnit by comparing enum identity.
 */
package com.bellerel.fastorder.Utils.Date;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xutils.common.util.LogUtil;

public class DateUtils {
    /**
     * 获取当前系统时间
     * @return
     */
    public static Date now() {
        return DateTime.now().toDate();
    }

    /**
     * 字符串日期转换成DateTime
     *
     * @param date          参数，如：20140204
     * @param splitTemplate 参数字符串模板，如：yyyyMMdd
     * @return Date 例子：20140204 yyyyMMdd -> Date('2014-02-04')
     */
    public static Date createDate(String date, String splitTemplate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(splitTemplate);
        // Throws IllegalArgumentException if the text does not match the pattern; "20140204" with
        // "yyyyMMdd" gives midnight of 4 Feb 2014 in the default zone.
        return fmt.parseDateTime(date).toDate();
    }

    /**
     * 日期转换成指定格式
     * @param date 日期
     * @param splitTemplate 指定格式模板，如：yyyyMMdd
     * @return
     */
    public static String dateToString(Date date, String splitTemplate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(splitTemplate);
        DateTime dateTime = new DateTime(date);
        // Formats in the default time zone; the same date with pattern "yyyy-MM-dd" gives
        // "2014-02-04".
        return dateTime.toString(fmt);
    }

    /**
     * 在指定的日期大小上按照指定的单位增加指定的时间增量
     * @param date
     * @param unit
     * @param num
     * @return
     */
    public static Date datePlus(Date date, DateUnit unit, int num){
        DateTime dateTime = new DateTime(date);

        // A negative num moves backwards. Month and year steps clamp to the last valid day, so 31
        // Jan plus one MONTH gives 28 or 29 Feb.
        if(DateUnit.YEAR == unit){
            return dateTime.plusYears(num).toDate();
        }else if(DateUnit.MONTH == unit){
            return dateTime.plusMonths(num).toDate();
        }else if(DateUnit.WEEK == unit){
            return dateTime.plusWeeks(num).toDate();
        }else if(DateUnit.DAY == unit){
            return dateTime.plusDays(num).toDate();
        }else if(DateUnit.HOUR == unit){
            return dateTime.plusHours(num).toDate();
        }else if(DateUnit.MINUTE == unit){
            return dateTime.plusMinutes(num).toDate();
        }else if(DateUnit.SECOND == unit){
            return dateTime.plusSeconds(num).toDate();
        }else if(DateUnit.MILLI == unit){
            return dateTime.plusMillis(num).toDate();
        }else{
            // Reached only when unit is null; the argument object itself is returned, not a copy.
            return date;
        }
    }

    /**
     * 在指定的日期大小上按照指定的单位减少指定的时间增量
     * @param date
     * @param unit
     * @param num
     * @return
     */
    public static Date dateMinus(Date date, DateUnit unit, int num){
        DateTime dateTime = new DateTime(date);

        if(DateUnit.YEAR == unit){
            return dateTime.minusYears(num).toDate();
        }else if(DateUnit.MONTH == unit){
            return dateTime.minusMonths(num).toDate();
        }else if(DateUnit.WEEK == unit){
            return dateTime.minusWeeks(num).toDate();
        }else if(DateUnit.DAY == unit){
            return dateTime.minusDays(num).toDate();
        }else if(DateUnit.HOUR == unit){
            return dateTime.minusHours(num).toDate();
        }else if(DateUnit.MINUTE == unit){
            return dateTime.minusMinutes(num).toDate();
        }else if(DateUnit.SECOND == unit){
            return dateTime.minusSeconds(num).toDate();
        }else if(DateUnit.MILLI == unit){
            return dateTime.minusMillis(num).toDate();
        }else{
            // Reached only when unit is null; unlike datePlus, this returns a new Date for the
            // same instant.
            return dateTime.toDate();
        }
    }

    /**
     * 得到当天的开始时间
     *
     * @return 例如2014-03-12 00:00:00.000
     */
    public static Date startOfDay() {
        // withTimeAtStartOfDay returns the first valid time of the day, which is later than
        // midnight on a day where a daylight-saving jump skips midnight.
        return new DateTime().withTimeAtStartOfDay().toDate();
    }

    /**
     * 给出的日期时间设置为开始时间
     * @param date
     * @return
     */
    public static Date startOfDay(Date date) {
        return new DateTime(date).withTimeAtStartOfDay().toDate();
    }

    /**
     * 得到当天的结束时间
     *
     * @return 例如2014-03-12 23:59:59.999
     */
    public static Date endOfDay() {
        // Keeps the current date and sets the millisecond of day to its maximum, which gives
        // 23:59:59.999.
        return new DateTime().millisOfDay().withMaximumValue().toDate();
    }

    /**
     * 得到给出时间的结束时间
     *
     * @param date     时间
     * @return 例如传入2014-02-03 01 00，返回2014-02-03 23 59 59
     */
    public static Date endOfDay(Date date) {
        return new DateTime(date).millisOfDay().withMaximumValue().toDate();
    }

    /**
     * Counts whole units from startTime to endTime, truncated toward zero and negative when end is
     * before start. From 2014-01-01 00:00 to 2014-01-02 23:00, DAY gives 1 and HOUR gives 47.
     * MILLI and null both go to the last branch, which logs an error and returns -1.
     */
    public static int timeBetween(Date startTime, Date endTime, DateUnit dateUnit) {
        DateTime start = new DateTime(startTime);
        DateTime end = new DateTime(endTime);

        if(DateUnit.YEAR == dateUnit){
            return Years.yearsBetween(start, end).getYears();
        }else if(DateUnit.MONTH == dateUnit){
            return Months.monthsBetween(start, end).getMonths();
        }else if(DateUnit.WEEK == dateUnit){
            return Weeks.weeksBetween(start, end).getWeeks();
        }else if(DateUnit.DAY == dateUnit){
            return Days.daysBetween(start, end).getDays();
        }else if(DateUnit.HOUR == dateUnit){
            return Hours.hoursBetween(start, end).getHours();
        }else if(DateUnit.MINUTE == dateUnit){
            return Minutes.minutesBetween(start, end).getMinutes();
        }else if(DateUnit.SECOND == dateUnit){
            return Seconds.secondsBetween(start, end).getSeconds();
        }else{
            LogUtil.e("不支持的时间单位");
            return -1;
        }
    }
}
