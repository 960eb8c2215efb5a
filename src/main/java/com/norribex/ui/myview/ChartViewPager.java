/*
 * Draws one period's readings (a day, week or month) as two polylines, PM2.5 and PM10, against a
 * value grid and a time axis, and pages between periods. Every loader fetches a list from CemDb
 * for a date and direction and hands it to showDatas. showDatas replaces datas, has updateAxis
 * recompute the period bounds and labels from the first reading's time, redraws and notifies the
 * listener. getShownDate, the first reading's time, anchors every later query, so paging and
 * reload depend on what is currently shown. A horizontal swipe of more than 40 dp in onTouchEvent
 * calls showPrevious or showNext.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.database.CemDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 测量图表: the stored readings of one day, week or month as PM2.5 and PM10 lines over the
 * period's time axis. A horizontal swipe pages to the previous (right swipe) or next (left swipe)
 * period that has readings; showPrevious() and showNext() do the same without a gesture.
 */
public class ChartViewPager extends View {

    public interface OnChartViewTimeListener {
        /**
         * @param type 0 day, 1 week, 2 month
         */
        void onChartTime(int type);
    }

    private static final int PM25_COLOR = Color.parseColor("#FFD54F");
    private static final int PM10_COLOR = Color.parseColor("#4FC3F7");
    private static final int AXIS_COLOR = Color.argb(160, 255, 255, 255);
    /**
     * Number of intervals on the value axis; onDraw draws GRID_COUNT + 1 grid lines and sizes each
     * interval to a multiple of 10.
     */
    private static final int GRID_COUNT = 4;

    /**
     * Replaced whole by showDatas; the first entry's time_created, in seconds, fixes the shown
     * period.
     */
    private final List<NoteContentDetailBean> datas = new ArrayList<>();
    private EnumTimeType timeType = EnumTimeType.Day;
    /**
     * Passed unchanged to the listener on each non-empty load; setType stores it beside timeType
     * without checking that they agree.
     */
    private int type = 0;
    private OnChartViewTimeListener listener;

    //当前周期: 起止时间(ms)和横轴标签
    private long periodStart;
    /**
     * Both in milliseconds, taken from the first and last dates of getCurrentTime; readings
     * outside them are not drawn, and toX maps this span onto the plot width.
     */
    private long periodEnd;
    /**
     * Parallel to labels: labels.get(i) is drawn at the x of labelTimes.get(i).
     */
    private final List<Long> labelTimes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    /**
     * Minimum horizontal move before a swipe stops the parent from intercepting.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public ChartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        // Gives the axis a period around the current time before any readings load.
        updateAxis();
    }

    public void setOnChartViewTimeListener(OnChartViewTimeListener listener) {
        this.listener = listener;
    }

    /**
     * The readings shown, oldest first; empty before any are loaded.
     */
    public List<NoteContentDetailBean> getChartViewData() {
        // A copy, so callers changing it do not change the chart.
        return new ArrayList<>(datas);
    }

    /**
     * Switches to days, weeks or months (type 0, 1, 2) and shows the period around the shown
     * readings, or the latest period when none are shown.
     */
    public void setType(EnumTimeType timeType, int type) {
        this.timeType = timeType;
        this.type = type;
        // With no readings shown the date is null, the same value startChart passes to reach the
        // latest period.
        Date date = getShownDate();
        List<NoteContentDetailBean> list = CemDb.getDb().getTmpInfo(date, Enum_ChartOrientation.None, timeType);
        // With no result the old readings stay, the axis is redone for the new time type, and the
        // listener is not called.
        if (list != null) {
            showDatas(list);
        } else {
            updateAxis();
            invalidate();
        }
    }

    /**
     * Shows the stored readings of the shown period again; none left empties the chart.
     */
    public void reload() {
        Date date = getShownDate();
        // With nothing shown there is no query and the list is empty; showDatas then clears the
        // chart without notifying the listener.
        List<NoteContentDetailBean> list = date == null ? null : CemDb.getDb().getTmpInfo(date, Enum_ChartOrientation.None, timeType);
        showDatas(list == null ? new ArrayList<NoteContentDetailBean>() : list);
    }

    /**
     * Shows the period of the latest stored reading.
     */
    public void startChart() {
        List<NoteContentDetailBean> list = CemDb.getDb().getTmpInfo(null, Enum_ChartOrientation.None, timeType);
        if (list != null) {
            showDatas(list);
        }
    }

    /**
     * Shows the period of the list's last reading: the stored readings of that period, with any
     * given reading of the same id in place of the stored one (its values may not be saved yet).
     */
    public void addDatas(List<NoteContentDetailBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // time_created is in seconds, hence the factor of 1000; the last reading in the list picks
        // the period.
        Date date = new Date(list.get(list.size() - 1).getTime_created() * 1000);
        List<NoteContentDetailBean> stored = CemDb.getDb().getTmpInfo(date, Enum_ChartOrientation.None, timeType);
        // With no stored readings for that period the chart stays as it is, even though the given
        // list has readings.
        if (stored == null) {
            return;
        }
        List<NoteContentDetailBean> merged = new ArrayList<>(stored);
        for (NoteContentDetailBean bean : list) {
            for (int i = 0; i < merged.size(); i++) {
                // Only stored readings are replaced, each by a given reading with the same nonzero
                // id; given readings with id 0 or with no stored match are dropped.
                if (bean.getId() != 0 && merged.get(i).getId() == bean.getId()) {
                    merged.set(i, bean);
                }
            }
        }
        // Oldest first, so the first entry, which getShownDate reads, is the earliest and the
        // lines run left to right.
        Collections.sort(merged, new Comparator<NoteContentDetailBean>() {
            @Override
            public int compare(NoteContentDetailBean a, NoteContentDetailBean b) {
                return Long.compare(a.getTime_created(), b.getTime_created());
            }
        });
        showDatas(merged);
    }

    /**
     * Pages to the nearest earlier period with readings.
     * @return false when there is none (the view keeps what it shows)
     */
    public boolean showPrevious() {
        return page(Enum_ChartOrientation.Left);
    }

    /**
     * Pages to the nearest later period with readings.
     * @return false when there is none (the view keeps what it shows)
     */
    public boolean showNext() {
        return page(Enum_ChartOrientation.Right);
    }

    /**
     * Queries in the given direction from the shown period's anchor; a null result means there is
     * no such period and leaves datas untouched.
     */
    private boolean page(Enum_ChartOrientation orientation) {
        Date date = getShownDate();
        if (date == null) {
            return false;
        }
        List<NoteContentDetailBean> list = CemDb.getDb().getTmpInfo(date, orientation, timeType);
        if (list == null) {
            return false;
        }
        showDatas(list);
        return true;
    }

    private Date getShownDate() {
        if (datas.isEmpty()) {
            return null;
        }
        return new Date(datas.get(0).getTime_created() * 1000);
    }

    private void showDatas(List<NoteContentDetailBean> list) {
        // The list's entries are copied into datas; the caller's list itself is not kept.
        datas.clear();
        datas.addAll(list);
        updateAxis();
        invalidate();
        // An empty load redraws without a notification.
        if (listener != null && !datas.isEmpty()) {
            listener.onChartTime(type);
        }
    }

    //计算当前周期的起止时间和横轴标签
    private void updateAxis() {
        Date date = getShownDate();
        if (date == null) {
            // With nothing shown, the current time anchors the period.
            date = new Date();
        }
        ChartTimeTool tool = ChartTimeTool.getInstance();
        List<Date> times = tool.getCurrentTime(timeType, date);
        periodStart = times.get(0).getTime();
        // Only the first and last of the returned dates are used, as the period bounds.
        periodEnd = times.get(times.size() - 1).getTime();
        List<Date> points = new ArrayList<>(tool.getDataList(timeType, new Date(periodStart), null));

        labelTimes.clear();
        labels.clear();
        SimpleDateFormat format;
        int step = 1;
        if (timeType == EnumTimeType.Week) {
            format = new SimpleDateFormat("EEE", Locale.ENGLISH);
        } else if (timeType == EnumTimeType.Mouth) {
            format = new SimpleDateFormat("d", Locale.ENGLISH);
            // Month labels every fifth point: 30 points give labels at indexes 0, 5, …, 25, six in
            // all.
            step = 5;
        } else {
            format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }
        for (int i = 0; i < points.size(); i += step) {
            labelTimes.add(points.get(i).getTime());
            labels.add(format.format(points.get(i)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        // Margins: 30 dp on the left for value labels, 10 dp on the right, and a text line plus 8
        // dp above and below for the legend and the time labels.
        float left = getPaddingLeft() + 30 * density;
        float right = getWidth() - getPaddingRight() - 10 * density;
        float top = getPaddingTop() + textHeight + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 8 * density;
        // A view too small for the margins draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }

        //纵轴: 0 到最大值, 每格为 10 的倍数
        int max = 0;
        for (NoteContentDetailBean bean : datas) {
            max = Math.max(max, Math.max(bean.getPm2p5(), bean.getPm10()));
        }
        // Each interval is a quarter of the maximum, rounded up to a multiple of 10 and at least
        // 10: max 87 gives (87 + 39) / 40 * 10 = 30 and yMax 120; no readings, or all zero, give
        // 10 and yMax 40.
        int step = Math.max(10, (max + GRID_COUNT * 10 - 1) / (GRID_COUNT * 10) * 10);
        int yMax = step * GRID_COUNT;
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= GRID_COUNT; i++) {
            // i = 0 is the bottom line labelled 0, and i = GRID_COUNT is the top line labelled
            // yMax.
            float y = bottom - (bottom - top) * i / GRID_COUNT;
            canvas.drawLine(left, y, right, y, axisPaint);
            // Shifted down by a third of the text size so the digits sit centered on the line.
            canvas.drawText(String.valueOf(step * i), left - 4 * density, y + textHeight / 3, textPaint);
        }

        //横轴标签
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++) {
            float x = toX(labelTimes.get(i), left, right);
            canvas.drawLine(x, bottom, x, bottom + 3 * density, axisPaint);
            canvas.drawText(labels.get(i), x, bottom + textHeight + 4 * density, textPaint);
        }

        //图例
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(PM10_COLOR);
        canvas.drawText("PM10", right, textHeight, textPaint);
        // PM10 is right-aligned at the plot's right edge, and PM2.5 ends left of it by the width
        // of PM10 plus two spaces.
        float pm10Width = textPaint.measureText("PM10  ");
        textPaint.setColor(PM25_COLOR);
        canvas.drawText("PM2.5", right - pm10Width, textHeight, textPaint);
        // Restores white so the axis labels on the next draw are not tinted.
        textPaint.setColor(Color.WHITE);

        // PM10 is drawn after PM2.5 and lies over it where the lines cross.
        drawLine(canvas, true, left, right, top, bottom, yMax);
        drawLine(canvas, false, left, right, top, bottom, yMax);
    }

    private void drawLine(Canvas canvas, boolean pm25, float left, float right, float top, float bottom, int yMax) {
        linePaint.setColor(pm25 ? PM25_COLOR : PM10_COLOR);
        path.reset();
        boolean first = true;
        for (NoteContentDetailBean bean : datas) {
            long time = bean.getTime_created() * 1000;
            // Readings outside the period bounds are skipped, so the path joins only in-period
            // points.
            if (time < periodStart || time > periodEnd) {
                continue;
            }
            float x = toX(time, left, right);
            // Value scaled against yMax: with a plot height of 200, value 30 and yMax 120, the
            // point is 50 px above the bottom.
            float y = bottom - (bottom - top) * (pm25 ? bean.getPm2p5() : bean.getPm10()) / yMax;
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
            // Each point gets a filled dot; the style goes back to stroke so the path is drawn as
            // a line.
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, 2.5f * density, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
        }
        // Drawn once after the loop; with a single point only its dot shows, because a path with
        // just a moveTo draws no line.
        canvas.drawPath(path, linePaint);
    }

    private float toX(long time, float left, float right) {
        // A zero or inverted span would divide by zero or flip the axis, so every time maps to the
        // left edge instead.
        if (periodEnd <= periodStart) {
            return left;
        }
        // Linear mapping: with a span of 86,400,000 ms, a time 43,200,000 ms after the start lands
        // midway between left and right.
        return left + (right - left) * (time - periodStart) / (float) (periodEnd - periodStart);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down event makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX() - downX;
                // Once a horizontal move beyond the touch slop outweighs the vertical one, the
                // parent may no longer intercept, so a scrolling parent does not take the swipe.
                if (Math.abs(mx) > touchSlop && Math.abs(mx) > Math.abs(event.getY() - downY) && getParent() != null) {
                    //横向滑动时不让父布局拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe counts when it moves more than 40 dp horizontally and more across than
                // down; right swipes go back in time and left swipes forward, and a failed page
                // leaves the chart as it is.
                if (Math.abs(dx) > 40 * density && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        showPrevious();
                    } else {
                        showNext();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
