/*
 * Asks ChartTimeTool for the list of Dates that make up a day, week or month, and for the period
 * before or after one. Only the first and last entries are compared, as midnight and 23:59:59
 * bounds. A fixed yyyy-MM-dd HH:mm:ss format in Locale.US parses the inputs and prints the
 * results.
 */
package com.norribex.ui.myview;

import static org.junit.Assert.assertEquals;

import com.norribex.RobolectricBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The chart's periods: a day, a week from the locale's first day, a month, and the ones before and after. */
public class ChartTimeToolTest extends RobolectricBase {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Built with the default locale when the test object is created, and these cases expect its
     * weeks to start on Sunday.
     */
    private final ChartTimeTool tool = new ChartTimeTool();

    private Date at(String text) throws Exception {
        return format.parse(text);
    }

    private String range(List<Date> times) {
        return format.format(times.get(0)) + " / " + format.format(times.get(times.size() - 1));
    }

    @Test
    public void dayWeekAndMonth() throws Exception {
        Date tuesday = at("2024-03-05 09:07:30");
        assertEquals("2024-03-05 00:00:00 / 2024-03-05 23:59:59", range(tool.getCurrentTime(EnumTimeType.Day, tuesday)));
        assertEquals("2024-03-03 00:00:00 / 2024-03-09 23:59:59", range(tool.getCurrentTime(EnumTimeType.Week, tuesday)));
        // A Sunday at midnight is the first instant of its own week.
        assertEquals("2024-03-03 00:00:00 / 2024-03-09 23:59:59", range(tool.getCurrentTime(EnumTimeType.Week, at("2024-03-03 00:00:00"))));
        assertEquals("2024-02-01 00:00:00 / 2024-02-29 23:59:59", range(tool.getCurrentTime(EnumTimeType.Mouth, at("2024-02-10 12:00:00"))));
    }

    @Test
    public void weekStartsOnTheLocalesFirstDay() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // The tool keeps the first weekday of the locale current when it is constructed. Restoring
        // the default right after therefore still leaves this one starting on Monday.
        ChartTimeTool monday = new ChartTimeTool();
        Locale.setDefault(before);
        assertEquals("2024-03-04 00:00:00 / 2024-03-10 23:59:59", range(monday.getCurrentTime(EnumTimeType.Week, at("2024-03-05 09:07:30"))));
        // Sunday 23:00 falls in the week that began the Monday before.
        assertEquals("2024-03-04 00:00:00 / 2024-03-10 23:59:59", range(monday.getCurrentTime(EnumTimeType.Week, at("2024-03-10 23:00:00"))));
    }

    @Test
    public void previousAndNextPeriods() throws Exception {
        assertEquals("2025-01-01 00:00:00 / 2025-01-01 23:59:59", range(tool.getNextTime(EnumTimeType.Day, at("2024-12-31 23:59:59"))));
        // In 2024, a leap year, the day before March 1 is February 29.
        assertEquals("2024-02-29 00:00:00 / 2024-02-29 23:59:59", range(tool.getUpTime(EnumTimeType.Day, at("2024-03-01 00:00:00"))));
        assertEquals("2024-02-25 00:00:00 / 2024-03-02 23:59:59", range(tool.getUpTime(EnumTimeType.Week, at("2024-03-05 09:00:00"))));
        // The month after January 31 is the whole of February, not a date shifted by one month.
        assertEquals("2024-02-01 00:00:00 / 2024-02-29 23:59:59", range(tool.getNextTime(EnumTimeType.Mouth, at("2024-01-31 10:00:00"))));
        assertEquals("2023-12-01 00:00:00 / 2023-12-31 23:59:59", range(tool.getUpTime(EnumTimeType.Mouth, at("2024-01-31 10:00:00"))));
    }
}
