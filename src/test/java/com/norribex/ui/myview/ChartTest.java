/*
 * Stores four readings, opens the main screen and checks the chart's data and period label. The
 * mode switches between day, week and month, and the chart pages by swipes and by showPrevious and
 * showNext. shows compares the pm2p5 values in the order the chart holds them, and swipe feeds a
 * down, move and up gesture to the chart.
 */
package com.norribex.ui.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The chart shows the stored readings by day, week and month and pages between periods. */
public class ChartTest extends RobolectricBase {

    private ChartViewPager chart;
    private TextView label;

    private void shows(String period, Integer... pm2p5) {
        List<Integer> shown = new ArrayList<>();
        for (NoteContentDetailBean b : chart.getChartViewData()) {
            shown.add(b.getPm2p5());
        }
        assertEquals(List.of(pm2p5), shown);
        assertEquals(period, label.getText().toString());
    }

    /** A finger moved across the chart by dx pixels. */
    private void swipe(float dx) {
        // The gesture starts at x 300 and covers dx over 100 ms, halfway at 50 ms. A positive dx
        // moves to the earlier period.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
    }

    @Test
    public void pagesThroughDaysWeeksAndMonths() {
        saveReading("2024-03-01 10:00", 11, 0);
        saveReading("2024-03-05 18:00", 22, 0);
        // This reading is saved after the 18:00 one yet shown first for 2024-03-05, so the chart
        // orders by time and not by save order.
        saveReading("2024-03-05 09:00", 21, 0);
        saveReading("2024-04-20 12:00", 41, 0);
        MainActivity main = startMain();
        chart = main.findViewById(R.id.measure_chart_viewpager);
        label = main.findViewById(R.id.measure_data_time);
        // The chart opens on the day of the latest reading.
        shows("2024-04-20", 41);

        click(main.findViewById(R.id.id_measure_week));
        shows("2024-04-14～2024-04-20", 41);
        swipe(400);
        // The empty weeks between 2024-04-14 and 2024-03-03 are skipped, and each week runs Sunday
        // to Saturday here.
        shows("2024-03-03～2024-03-09", 21, 22);
        chart.showPrevious();
        shows("2024-02-25～2024-03-02", 11);
        // At the earliest period showPrevious returns false and the view stays where it was.
        assertFalse(chart.showPrevious());
        shows("2024-02-25～2024-03-02", 11);
        swipe(-400);
        shows("2024-03-03～2024-03-09", 21, 22);

        click(main.findViewById(R.id.id_measure_month));
        shows("2024-03-01～2024-03-31", 11, 21, 22);
        chart.showNext();
        shows("2024-04-01～2024-04-30", 41);
        assertFalse(chart.showNext());

        click(main.findViewById(R.id.id_measure_day));
        shows("2024-04-20", 41);
        chart.showPrevious();
        shows("2024-03-05", 21, 22);
    }
}
