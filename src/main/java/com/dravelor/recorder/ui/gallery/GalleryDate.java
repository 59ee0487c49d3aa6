package com.dravelor.recorder.ui.gallery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time compared by calendar day and month, for the gallery's date sections.
 */
public class GalleryDate {
    private final Calendar calendar = Calendar.getInstance();

    public GalleryDate() {
    }

    public GalleryDate(long timeMillis) {
        calendar.setTimeInMillis(timeMillis);
    }

    public void setTimeMillis(long timeMillis) {
        calendar.setTimeInMillis(timeMillis);
    }

    public long getTimeMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * Same calendar day as other, or a later day.
     */
    public boolean isSameOrAfter(GalleryDate other) {
        return dayIndex() >= other.dayIndex();
    }

    /**
     * On one of the given number of days up to and including today's date.
     */
    public boolean isWithinDays(GalleryDate today, int days) {
        long diff = today.dayIndex() - dayIndex();
        return diff >= 0 && diff < days;
    }

    public boolean isSameMonth(GalleryDate other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    public String formatMonthDay() {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(new Date(getTimeMillis()));
    }

    public String formatYearMonth() {
        return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(new Date(getTimeMillis()));
    }

    /**
     * Days since the epoch in the local time zone.
     */
    private long dayIndex() {
        long millis = calendar.getTimeInMillis();
        return Math.floorDiv(millis + calendar.getTimeZone().getOffset(millis), 24 * 60 * 60 * 1000L);
    }
}
