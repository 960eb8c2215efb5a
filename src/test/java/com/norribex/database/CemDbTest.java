/*
 * Stores NoteContentDetailBean rows through CemDb.saveTmp and checks which ones getTmpInfo returns
 * for a day or a month: the period of a given date, or the nearest period before (Left) or after
 * (Right) it that holds readings. In these cases only rows with cacheFlag 1 and a flag other than
 * 2 count as stored readings, results come back in time order, and an empty result is null rather
 * than an empty list. The second test checks that deleteTmpInfo removes only the named user's row.
 */
package com.norribex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.ui.myview.EnumTimeType;
import com.norribex.ui.myview.Enum_ChartOrientation;
import com.norribex.util.ToolUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The chart's period queries: stored readings of a period, or of the nearest one before or after. */
public class CemDbTest extends RobolectricBase {

    private static void save(String time, int pm2p5, int flag, int cacheFlag) {
        NoteContentDetailBean b = new NoteContentDetailBean();
        b.setTime_created(ToolUtil.getLongTime(time));
        b.setPm2p5(pm2p5);
        b.setFlag(flag);
        b.setCacheFlag(cacheFlag);
        CemDb.getDb().saveTmp(b);
    }

    /**
     * getLongTime gives seconds, so the value is scaled to milliseconds for the Date the query
     * takes.
     */
    private static Date at(String time) {
        return new Date(ToolUtil.getLongTime(time) * 1000);
    }

    private static List<Integer> pm(List<NoteContentDetailBean> list) {
        List<Integer> out = new ArrayList<>();
        for (NoteContentDetailBean b : list) {
            out.add(b.getPm2p5());
        }
        return out;
    }

    @Test
    public void periodsWithReadings() {
        CemDb db = CemDb.getDb();
        // With nothing stored, even the latest-period query (null date) returns null.
        assertNull(db.getTmpInfo(null, Enum_ChartOrientation.None, EnumTimeType.Day));
        save("2024-03-05 18:00", 3, 1, 1);
        save("2024-03-01 10:00", 1, 0, 1);
        save("2024-03-05 00:00", 2, 0, 1);
        save("2024-03-05 12:00", 99, 2, 1);   // marked for deletion
        save("2024-03-06 12:00", 98, 0, 0);   // not a stored reading
        save("2024-04-20 12:00", 4, 1, 1);

        // A null date picks the period of the newest reading, 2024-04-20, whose only row has PM2.5
        // 4.
        assertEquals(List.of(4), pm(db.getTmpInfo(null, Enum_ChartOrientation.None, EnumTimeType.Day)));
        // 5 March holds 00:00 (2), 18:00 (3) and 12:00 (99, flag 2); the flagged row is left out
        // and the rest are sorted by time, even though 18:00 was saved first.
        assertEquals(List.of(2, 3), pm(db.getTmpInfo(at("2024-03-05 09:00"), Enum_ChartOrientation.None, EnumTimeType.Day)));
        // The month of 5 March adds the 1 March row; the 6 March row is absent because its
        // cacheFlag is 0.
        assertEquals(List.of(1, 2, 3), pm(db.getTmpInfo(at("2024-03-05 09:00"), Enum_ChartOrientation.None, EnumTimeType.Mouth)));
        assertNull(db.getTmpInfo(at("2024-03-06 09:00"), Enum_ChartOrientation.None, EnumTimeType.Day));
        assertNull(db.getTmpInfo(at("2024-05-01 09:00"), Enum_ChartOrientation.None, EnumTimeType.Day));

        // Left from 5 March skips back to 1 March, the nearest earlier day with a reading; from 1
        // March there is none, so the result is null.
        assertEquals(List.of(1), pm(db.getTmpInfo(at("2024-03-05 00:00"), Enum_ChartOrientation.Left, EnumTimeType.Day)));
        assertNull(db.getTmpInfo(at("2024-03-01 10:00"), Enum_ChartOrientation.Left, EnumTimeType.Day));
        // Right from 5 March passes over 6 March, whose only row is not a stored reading, and
        // lands on 20 April.
        assertEquals(List.of(4), pm(db.getTmpInfo(at("2024-03-05 00:00"), Enum_ChartOrientation.Right, EnumTimeType.Day)));
        assertNull(db.getTmpInfo(at("2024-04-20 12:00"), Enum_ChartOrientation.Right, EnumTimeType.Mouth));
    }

    @Test
    public void deletingByTimeKeepsOtherUsersReadings() {
        for (String user : new String[]{"u1", "u2"}) {
            NoteContentDetailBean b = new NoteContentDetailBean();
            b.setUser_id(user);
            b.setTime_created(1709600000);
            b.setCacheFlag(1);
            CemDb.getDb().saveTmp(b);
        }
        // Both rows share one time, so only the user id keeps the delete to u1's row.
        CemDb.getDb().deleteTmpInfo("u1", 1709600000L);
        List<NoteContentDetailBean> left = DataSupport.findAll(NoteContentDetailBean.class);
        assertEquals(1, left.size());
        assertEquals("u2", left.get(0).getUser_id());
    }
}
