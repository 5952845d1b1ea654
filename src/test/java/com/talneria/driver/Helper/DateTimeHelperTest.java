/*
 * Checks that DateTimeHelper reads month, day, year and 12-hour time from the server's
 * date-and-time shape and rejects other shapes with ParseException.
 */
package com.talneria.driver.Helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.ParseException;
import java.util.Locale;

public class DateTimeHelperTest {

    @Test
    public void gettersReadTheServerDateFormat() throws ParseException {
        // The default locale is global, and setting it to English keeps Mar and PM fixed whatever
        // the machine's locale is. 14:07 reads as 02:07 PM, with a leading zero.
        Locale.setDefault(Locale.ENGLISH);
        String date = "2024-03-05 14:07:00";
        assertEquals("Mar", DateTimeHelper.INSTANCE.getMonth(date));
        assertEquals("05", DateTimeHelper.INSTANCE.getDate(date));
        assertEquals("2024", DateTimeHelper.INSTANCE.getYear(date));
        assertEquals("02:07 PM", DateTimeHelper.INSTANCE.getTime(date));
    }

    @Test(expected = ParseException.class)
    public void otherShapesAreRefused() throws ParseException {
        DateTimeHelper.INSTANCE.getYear("05/03/2024");
    }
}
