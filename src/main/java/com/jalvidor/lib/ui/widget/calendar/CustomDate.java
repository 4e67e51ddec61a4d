/*
 * Holds a year, month and day as public fields, with value equality and a zero-padded text form.
 * DateCalendar relies on equals to find dates in its marked lists.
 */
package com.jalvidor.lib.ui.widget.calendar;

import java.io.Serializable;

/**
 * A calendar day; month is 1 to 12.
 */
public class CustomDate implements Serializable {

    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomDate)) {
            return false;
        }
        CustomDate other = (CustomDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Packs the date into one number, e.g. 2019-03-05 gives 20190305; equal dates always give
        // equal hashes.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        // Zero-pads each field, e.g. year 7, month 3, day 5 gives "0007-03-05".
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
