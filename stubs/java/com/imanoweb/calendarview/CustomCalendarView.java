// Stand-in for CustomCalendarView of the calendar library com.imanoweb.calendarview, which is not
// served. Written from its caller Main/calenderview: it draws the month of currentCalendar as a
// grid of day cells with previous/next month buttons, reports taps and month changes to the
// CalendarListener and marks the days it is told hold appointments.
package com.imanoweb.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {

    public Calendar currentCalendar;
    /** Raw "yyyy-MM-dd HH:mm" dates of the shown month that hold appointments; may be null. */
    public ArrayList<String> arrCurrentMonthDates;

    private CalendarListener calendarListener;
    private Date selectedDate;
    private final TextView txtMonth;
    private final LinearLayout liDays;
    private final HashMap<Integer, TextView> dayCells = new HashMap<>();

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout liTitle = new LinearLayout(context);
        Button btnPrevious = new Button(context);
        btnPrevious.setText("<");
        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        Button btnNext = new Button(context);
        btnNext.setText(">");
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        txtMonth = new TextView(context);
        txtMonth.setGravity(Gravity.CENTER);
        txtMonth.setTextColor(Color.BLACK);
        liTitle.addView(btnPrevious);
        liTitle.addView(txtMonth, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        liTitle.addView(btnNext);
        addView(liTitle);

        liDays = new LinearLayout(context);
        liDays.setOrientation(VERTICAL);
        addView(liDays);

        currentCalendar = Calendar.getInstance();
        refreshCalendar(currentCalendar);
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Draws the month of the given calendar afresh, without marks. */
    public void refreshCalendar(Calendar calendar) {
        currentCalendar = calendar;
        txtMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        liDays.removeAllViews();
        dayCells.clear();

        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = first.getFirstDayOfWeek();
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = 0; i < 7; i++) {
            row.addView(newCell(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0)
                row = newRow();
            TextView txtDay = newCell("");
            if (cell >= offset) {
                final int day = cell - offset + 1;
                txtDay.setText(String.valueOf(day));
                txtDay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDay(day);
                    }
                });
                dayCells.put(day, txtDay);
            }
            row.addView(txtDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int cell = offset + days; cell % 7 != 0; cell++) {
            row.addView(newCell(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Marks the cell of the given day when it lies in the shown month. */
    public void markMonthApptDates(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR)
                || calendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH))
            return;
        TextView txtDay = dayCells.get(calendar.get(Calendar.DAY_OF_MONTH));
        txtDay.setBackgroundColor(Color.rgb(255, 183, 77));
        txtDay.setTextColor(Color.BLACK);
    }

    /** Whether the last tapped day has an entry in arrCurrentMonthDates. */
    public boolean DoesDayExists() {
        if (selectedDate == null || arrCurrentMonthDates == null)
            return false;
        String strDay = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
        for (String strDate : arrCurrentMonthDates) {
            if (strDate != null && strDate.startsWith(strDay))
                return true;
        }
        return false;
    }

    private void selectDay(int day) {
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDate = calendar.getTime();
        if (calendarListener != null)
            calendarListener.onDateSelected(selectedDate);
    }

    private void changeMonth(int months) {
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.add(Calendar.MONTH, months);
        refreshCalendar(currentCalendar);
        if (calendarListener != null)
            calendarListener.onMonthChanged(currentCalendar.getTime());
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        liDays.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView txtCell = new TextView(getContext());
        txtCell.setText(text);
        txtCell.setGravity(Gravity.CENTER);
        txtCell.setTextColor(Color.BLACK);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        txtCell.setPadding(0, padding, 0, padding);
        return txtCell;
    }
}
