// Stand-in for the CalendarListener of the calendar library com.imanoweb.calendarview, which is not
// served. Written from its caller Main/calenderview.
package com.imanoweb.calendarview;

import java.util.Date;

public interface CalendarListener {

    /** A day of the shown month was tapped. */
    void onDateSelected(Date date);

    /** The shown month changed; the date lies in the new month. */
    void onMonthChanged(Date time);
}
