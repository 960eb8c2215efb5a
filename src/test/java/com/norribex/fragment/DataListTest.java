/*
 * Covers the data list under the measure tab: its rows, swipe to delete, and the time filter with
 * its picker. Readings are saved locally, the app is started and the list is opened from the
 * measure screen, and rows reads the PM2.5 text of the rows on screen. swipeDelete drags a row
 * left with touch events and taps its Delete, while pick sets a date in the TimeFragment's picker
 * through its pickerView field and confirms it. A deleted uploaded reading stays stored with flag
 * 2 while an unsent one is removed, and the chart behind the list must end with the same readings.
 */
package com.norribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.R;
import com.norribex.ui.myview.ChartViewPager;
import com.norribex.ui.myview.DeleteListview;
import com.norribex.util.ToolUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The data list, its swipe to delete and its time filter. */
public class DataListTest extends RobolectricBase {

    private MainActivity main;
    private DeleteListview list;

    /**
     * Reads the row back by its database id; this gives null once the row has been removed.
     */
    private static NoteContentDetailBean stored(NoteContentDetailBean b) {
        return DataSupport.where("id=?", String.valueOf(b.getId())).findFirst(NoteContentDetailBean.class);
    }

    /**
     * Only the children currently laid out are read, so it lists the visible rows in screen order.
     */
    private List<String> rows() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.item_data_pm2p5)).getText().toString());
        }
        return shown;
    }

    /** Slides a row open with a finger and taps its Delete. */
    private void swipeDelete(int row) {
        View item = list.getChildAt(row);
        // Touches at the row's mid-height and at 90% of the list width, so the drag runs leftwards
        // inside the list.
        float y = item.getTop() + item.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each, 200 px in all, with rising event times; UP ends at the same x.
        // The row must be left scrolled open, shown by a positive scrollX, before its Delete is
        // tapped.
        for (int dx = 20; dx <= 200; dx += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 200, y, 0));
        assertTrue(item.getScrollX() > 0);
        item.findViewById(R.id.item_data_delete).performClick();
        idle();
    }

    /** Picks a time in the open picker and confirms it. */
    private void pick(int id, String time) {
        click(main.findViewById(id));
        // The picker is kept in TimeFragment's pickerView field, read by reflection.
        TimePickerView picker = ReflectionHelpers.getField(time(), "pickerView");
        Calendar c = Calendar.getInstance();
        // getLongTime gives seconds, so the value is multiplied by 1000 for the Calendar.
        c.setTimeInMillis(ToolUtil.getLongTime(time) * 1000);
        picker.setDate(c);
        // The picker dialog's confirm button is found by its "submit" tag in the dialog's decor
        // view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle();
    }

    /**
     * This is null once the time screen is closed, which the test uses to see that it was
     * dismissed.
     */
    private TimeFragment time() {
        return (TimeFragment) data().getChildFragmentManager().findFragmentById(R.id.data_time_container);
    }

    private DataFragment data() {
        return (DataFragment) main.getSupportFragmentManager().findFragmentByTag("MeasureFragment")
                .getChildFragmentManager().findFragmentById(R.id.measure_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDeletesAndFiltersByTime() {
        // The 2024-03-01 reading is not listed at first; it appears only after the filter's start
        // is moved back to that day.
        saveReading("2024-03-01 10:00", 11, 0);
        NoteContentDetailBean sent = saveReading("2024-03-05 09:00", 21, 1);
        NoteContentDetailBean late = saveReading("2024-03-05 12:00", 22, 0);
        saveReading("2024-03-05 18:00", 23, 0);
        NoteContentDetailBean unsent = saveReading("2024-03-05 20:00", 24, 0);
        main = startMain();
        // Uploaded after the chart was loaded, as the start's batch upload marks its readings:
        // the chart's copy still says unsent.
        NoteContentDetailBean uploaded = stored(late);
        uploaded.setFlag(1);
        uploaded.setEvent_id("22");
        uploaded.update(uploaded.getId());
        click(main.findViewById(R.id.measure_data_list));
        list = main.findViewById(R.id.data_list);
        assertEquals(List.of("21", "22", "23", "24"), rows());

        // Row 0 is the sent reading, which is kept with flag 2. late then becomes row 0 and also
        // gets flag 2, although only the database marks it uploaded, so the delete reads the
        // stored row rather than the chart's copy. That leaves 23 and 24, and row 1, the unsent
        // one, is removed outright.
        swipeDelete(0);
        assertEquals(2, stored(sent).getFlag());
        swipeDelete(0);
        assertEquals(2, stored(late).getFlag());
        swipeDelete(1);
        assertNull(stored(unsent));
        assertEquals(List.of("23"), rows());
        // The chart drops the deleted readings too, leaving only the 23 reading.
        List<NoteContentDetailBean> charted = ((ChartViewPager) main.findViewById(R.id.measure_chart_viewpager)).getChartViewData();
        assertEquals(1, charted.size());
        assertEquals(23, charted.get(0).getPm2p5());

        // Start not after end: a later start or an earlier end is refused.
        click(main.findViewById(R.id.data_time_filter));
        String now = text(R.id.time_end_tv);
        // Start is set to 03-01; an end before it is then refused, and the end keeps its earlier
        // text.
        pick(R.id.time_start_tv, "2024-03-01 00:00");
        pick(R.id.time_end_tv, "2024-02-01 00:00");
        assertEquals(now, text(R.id.time_end_tv));
        // With the end at 03-05 23:00, a start of 03-06 falls after the end and is refused, so the
        // start stays 03-01.
        pick(R.id.time_end_tv, "2024-03-05 23:00");
        pick(R.id.time_start_tv, "2024-03-06 00:00");
        assertEquals("2024-03-01 00:00", text(R.id.time_start_tv));
        assertEquals("2024-03-05 23:00", text(R.id.time_end_tv));
        click(main.findViewById(R.id.time_ok));
        assertNull(time());
        // The chosen range covers 11 and 23; the other readings in it were deleted.
        assertEquals(List.of("11", "23"), rows());

        // Back: the picker, then the time screen, then the list.
        click(main.findViewById(R.id.data_time_filter));
        click(main.findViewById(R.id.time_start_tv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first back only closes the picker dialog, the second closes the time screen, and the
        // third closes the data list.
        main.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.onBackPressed();
        idle();
        assertNull(time());
        main.onBackPressed();
        idle();
        assertNull(data());

        // Opened again, it lists what the chart shows.
        click(main.findViewById(R.id.measure_data_list));
        list = main.findViewById(R.id.data_list);
        // Opened again, the list shows what the chart holds, still only the 23 reading.
        assertEquals(List.of("23"), rows());
    }
}
