/*
 * Draws a month grid of eight equal rows (title, weekday initials, six weeks) and seven columns,
 * reading the shown month, the selected day, the event days and the indicator flag from a
 * CompactCalendarController. Touches go through a GestureDetector: a single tap is turned back
 * into a day number by inverting the grid layout used in onDraw, and a mostly horizontal fling
 * moves the shown month by one. Each change made through this view is followed by invalidate() so
 * the next onDraw repaints from that state, and the listener, when set, is told after the change.
 */
package com.alravio.withu.modules.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import calendar.CalendarEventList;
import event.Event2;

/**
 * A month calendar: a title, the weekday initials and the days of the shown month. Days with
 * events get a dot below their number. A tap selects a day, a horizontal fling shows the next or
 * previous month; both are reported to the listener.
 */
public class CompactCalendarView extends View {

    public interface CalendarListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    public final CompactCalendarController controller = new CompactCalendarController();
    public CalendarListener listener;
    public final GestureDetector gestureDetector;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fill of the selected day, ring around today and colour of unselected event dots; fixed once
     * the view is built.
     */
    public final int accentColor;

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // The theme's colorAccent is used only when it resolves to a colour integer (type at or
        // above TYPE_FIRST_COLOR_INT); a reference or a missing attribute falls back to a fixed
        // RGB value.
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT ? value.data : Color.rgb(63, 81, 181);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Size is 14 scaled pixels, so the day numbers follow the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed, or the detector never reports the tap or
                // fling that follows it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left unhandled; a leftward fling (negative velocityX)
                // shows the next month, a rightward one the previous month.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                scrollMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void addEvent(Event2 event) {
        controller.eventsContainer.addEvent(event);
        invalidate();
    }

    /** Selects the day of this date and shows its month. */
    public void setCurrentDate(Date date) {
        controller.selectedDay.setTime(date);
        controller.currentMonth.setTime(date);
        // The shown month is the date moved to day 1 at midnight, which firstDayColumn and the
        // event lookup in onDraw rely on.
        CompactCalendarController.toFirstDayOfMonth(controller.currentMonth);
        invalidate();
    }

    public void scrollMonth(int months) {
        // Calendar.add rolls the year over, e.g. December plus 1 gives January of the next year;
        // day 1 stays day 1 since every month has it.
        controller.currentMonth.add(Calendar.MONTH, months);
        invalidate();
        if (listener != null) listener.onMonthScroll(controller.currentMonth.getTime());
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        // A title row, a weekday row and six week rows.
        return getHeight() / 8f;
    }

    private void onTap(float x, float y) {
        // Rows 0 and 1 hold the title and the weekday initials, so week rows start at 2.
        int row = (int) (y / cellHeight()) - 2;
        int column = (int) (x / cellWidth());
        if (row < 0 || column < 0 || column > 6) return;
        // Inverts the onDraw layout: with the first day in column 3, a tap in week row 1, column 2
        // gives 1*7 + 2 - 3 + 1 = 7. Cells before day 1 or after the last day give numbers outside
        // 1..max and are ignored below.
        int day = row * 7 + column - controller.firstDayColumn() + 1;
        if (day < 1 || day > controller.currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) return;
        // Cloned so the shown month keeps day 1.
        Calendar clicked = (Calendar) controller.currentMonth.clone();
        clicked.set(Calendar.DAY_OF_MONTH, day);
        controller.selectedDay.setTime(clicked.getTime());
        invalidate();
        if (listener != null) listener.onDayClick(clicked.getTime());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super only runs when the detector does not handle the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = cellWidth();
        float cellH = cellHeight();
        // Descent plus ascent is negative, so subtracting half of it moves the baseline down and
        // centres the text vertically on the given y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        Calendar month = controller.currentMonth;

        textPaint.setColor(Color.DKGRAY);
        textPaint.setFakeBoldText(true);
        String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
        canvas.drawText(title, getWidth() / 2f, cellH / 2 - textOffset, textPaint);

        // Starts from the locale's first weekday so the initials line up with the columns
        // firstDayColumn counts from.
        Calendar weekday = Calendar.getInstance();
        weekday.set(Calendar.DAY_OF_WEEK, weekday.getFirstDayOfWeek());
        SimpleDateFormat dayName = new SimpleDateFormat("EEEEE", Locale.getDefault());
        for (int column = 0; column < 7; column++) {
            canvas.drawText(dayName.format(weekday.getTime()), cellW * (column + 0.5f), cellH * 1.5f - textOffset, textPaint);
            weekday.add(Calendar.DAY_OF_WEEK, 1);
        }
        textPaint.setFakeBoldText(false);

        // Indexed by day of month, 1..31; index 0 stays unused.
        boolean[] hasEvents = new boolean[32];
        Calendar scratch = Calendar.getInstance();
        for (CalendarEventList dayEvents : controller.eventsContainer.getMonthEvents(month.getTimeInMillis())) {
            // Days whose list is empty get no dot.
            if (dayEvents.events.isEmpty()) continue;
            scratch.setTimeInMillis(dayEvents.timeInMillis);
            hasEvents[scratch.get(Calendar.DAY_OF_MONTH)] = true;
        }

        Calendar today = Calendar.getInstance();
        Calendar selected = controller.selectedDay;
        boolean todayMonth = sameMonth(today, month);
        boolean selectedMonth = sameMonth(selected, month);
        // 42% of the smaller cell side keeps neighbouring circles from touching.
        float radius = Math.min(cellW, cellH) * 0.42f;
        int firstColumn = controller.firstDayColumn();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Index counts cells from the top-left week cell; e.g. first column 3 puts day 1 at
            // index 3 and day 5 at index 7, the start of the second week row, with its centre 3.5
            // cell heights down.
            int index = firstColumn + day - 1;
            float cx = cellW * (index % 7 + 0.5f);
            float cy = cellH * (index / 7 + 2.5f);
            // Selected day and today only count when they fall in the shown month, since the day
            // number alone would match in any month.
            boolean isSelected = selectedMonth && selected.get(Calendar.DAY_OF_MONTH) == day;
            boolean isToday = todayMonth && today.get(Calendar.DAY_OF_MONTH) == day;
            textPaint.setColor(Color.DKGRAY);
            // Selection wins over today: a selected today gets the filled circle, not the ring.
            if (isSelected) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(accentColor);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (isToday) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(accentColor);
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
            // On a selected day the dot is drawn only when the controller's flag allows it, and
            // then in white so it shows on the accent fill.
            if (hasEvents[day] && (!isSelected || controller.shouldDrawIndicatorsBelowSelectedDays)) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(isSelected ? Color.WHITE : accentColor);
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, circlePaint);
            }
        }
    }

    /**
     * Compares year and month only; day and time are ignored.
     */
    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
}
