/*
 * Checks the rules the calendar's jobs rest on. Each test drives the MIDlet through MidletHarness
 * and asserts on canvas fields, painted text or stored bytes. The rules covered are the month
 * grid, moving across month and year ends, repeat rules, appointment times under a time-zone
 * offset, empty and deleted entries, text wrapping and the choice of language.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules that the jobs rest on: the month grid, moving, repeat rules, appointment times,
 * empty texts, deleting, wrapping and the choice of language.
 */
public class CalendarRulesTest extends MidletHarness
{
    @Test
    public void gridForMonthsStartingOnSundayAndSaturday () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        // Fetched once before goTo, so the checks hold only while the canvas refills these same
        // arrays.
        byte[][] days = (byte[][]) get (c, "dayGrid"), out = (byte[][]) get (c, "outOfMonth");
        // August 2027 starts on a Sunday: day 1 is in the top-left cell, 31 falls on the Tuesday
        // of row 4, and the 1 of September after it is flagged out of month.
        goTo (2027, 7, 1);
        assertEquals (1, days[0][0]);
        assertEquals (0, out[0][0]);
        assertEquals (31, days[4][2]);
        assertEquals (1, days[4][3]);
        assertEquals (1, out[4][3]);
        // May 2027 starts on a Saturday, so row 0 begins with 25 April and 31 May falls in a sixth
        // row.
        goTo (2027, 4, 1);
        assertEquals (25, days[0][0]);
        assertEquals (1, out[0][5]);
        assertEquals (1, days[0][6]);
        assertEquals (0, out[0][6]);
        assertEquals (31, days[5][1]);
        assertEquals (1, days[5][2]);
        assertEquals (1, out[5][2]);
    }

    @Test
    public void movingCrossesYearEndsAndClampsToShorterMonths () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        // 1 January 2027 is a Friday, in column 5. Left crosses into 31 December 2026, in column
        // 4, and 1 from 1 January goes to 1 December, a Tuesday.
        goTo (2027, 0, 1);
        key (LEFT);
        assertCursor (c, 2026, 11, 31, 4);
        key (RIGHT);
        assertCursor (c, 2027, 0, 1, 5);
        key (Canvas.KEY_NUM1);
        assertCursor (c, 2026, 11, 1, 2);
        key (Canvas.KEY_NUM3);
        assertCursor (c, 2027, 0, 1, 5);
        goTo (2027, 7, 1);
        key (LEFT);
        assertCursor (c, 2027, 6, 31, 6);
        key (RIGHT);
        assertCursor (c, 2027, 7, 1, 0);
        // From 31 March 2028, 1 clamps to 29 February, since 2028 is a leap year.
        goTo (2028, 2, 31);
        key (Canvas.KEY_NUM1);
        assertCursor (c, 2028, 1, 29, 2);
    }

    private void assertCursor (CalendarCanvas c, int year, int month, int day, int column) throws Exception
    {
        assertEquals (year, getInt (c, "year"));
        assertEquals (month, getInt (c, "month"));
        assertEquals (day, cursorDay ());
        assertEquals (column, getInt (c, "gridCol"));
    }

    @Test
    public void repeatRulesListAndMarkTheirDays () throws Exception
    {
        openCalendar ();
        goTo (2027, 0, 13);
        key (FIRE);
        addEvent ("Once", 0, 0);
        addEvent ("Weekly", 1, 0);
        addEvent ("Monthly", 2, 1);
        addEvent ("Yearly", 3, 0);
        key (SOFT2);
        // The rows are the Event header, its events in the order added, then the Appointment and
        // Note headers; * means the month view marks the day.
        assertEquals ("Event Once Weekly Monthly Yearly Appointment Note *", listOn (2027, 0, 13));
        assertEquals ("Event Appointment Note ", listOn (2027, 0, 14));
        assertEquals ("Event Weekly Appointment Note *", listOn (2027, 0, 27));
        assertEquals ("Event Monthly Appointment Note *", listOn (2027, 1, 13));
        assertEquals ("Event Weekly Appointment Note *", listOn (2027, 1, 17));
        // 13 January 2028 is a Thursday, so the weekly event is absent while the monthly and
        // yearly ones show.
        assertEquals ("Event Monthly Yearly Appointment Note *", listOn (2028, 0, 13));
    }

    /** The day's list rows, then * when the month view marks the day with an event. */
    private String listOn (int year, int month, int day) throws Exception
    {
        goTo (year, month, day);
        key (FIRE);
        String[] rows = (String[]) get (calendar (), "rowLabels");
        String s = "";
        for (int i = 0; i < rows.length; i ++) s += rows[i] + " ";
        key (SOFT2);
        CalendarCanvas c = calendar ();
        return s + (((byte[][]) get (c, "eventLevels"))[getInt (c, "gridRow")][getInt (c, "gridCol")] > 0 ? "*" : "");
    }

    @Test
    public void appointmentTimesCrossMidnightThroughTheOffset () throws Exception
    {
        TimeZone zone = TimeZone.getDefault ();
        // At GMT+2, 01:00 local on 1 January 1970 is 23:00 UTC on the day before, a negative time
        // value.
        TimeZone.setDefault (TimeZone.getTimeZone ("GMT+02:00"));
        try
        {
            CalendarCanvas c = openCalendar ();
            key (FIRE);
            selectRow ("Appointment");
            key (FIRE);
            assertEquals (time (9, 0), c.startField.getDate ());
            c.appointmentField.setString ("Early");
            c.startField.setDate (time (1, 0));
            ok ();
            // Fire reopens the new appointment and OK saves it unchanged; this must round-trip
            // without the start-after-end Alert.
            key (FIRE);
            ok ();
            assertSame (c, current ());
            assertTrue (texts (c).contains ("01:00 - 09:00  Early 10 88"));
            byte[] r = records ("cc_notes")[0];
            // Start and end are stored as local hour and minute, 01:00 and 09:00.
            assertArrayEquals (new byte[] {1, 0, 9, 0}, new byte[] {r[6], r[7], r[8], r[9]});
        }
        finally
        {
            TimeZone.setDefault (zone);
        }
    }

    @Test
    public void emptyTextsStoreNothing () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        key (FIRE);
        addEvent ("   ", 0, 0);
        addNote ("");
        assertSame (c, current ());
        assertArrayEquals (new String[] {"Event", "Appointment", "Note"}, (String[]) get (c, "rowLabels"));
        assertEquals (0, records ("cc_notes").length);
    }

    @Test
    public void deletingLeavesTheOtherRecordsInPlace () throws Exception
    {
        openCalendar ();
        key (FIRE);
        addNote ("A");
        addNote ("B");
        addNote ("C");
        selectRow ("B");
        // B is deleted; then left switches back from Delete, so fire edits C.
        keys (new int[] {RIGHT, FIRE});
        selectRow ("C");
        keys (new int[] {LEFT, FIRE});
        calendar ().noteField.setString ("D");
        ok ();
        byte[][] r = records ("cc_notes");
        assertEquals (3, r.length);
        assertEquals ("A", new String (r[0], 12, 1));
        // B's record stays in its place with a zeroed header, and the edit of C stays in the third
        // record.
        assertArrayEquals (new byte[10], Arrays.copyOf (r[1], 10));
        assertEquals ("D", new String (r[2], 12, 1));
    }

    @Test
    public void wrapTextBreaksAtHyphensAndNewlines () throws Exception
    {
        startClean ();
        Font f = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // At a width that ends at "well-k", the line breaks after the hyphen, which stays on the
        // first line.
        assertArrayEquals (new String[] {"well-", "known"}, midlet.wrapText ("well-known", f, f.stringWidth ("well-k")));
        // At 116 pixels "two three" stays on one line, but the newline still breaks after "one".
        assertArrayEquals (new String[] {"one", "two three"}, midlet.wrapText ("one\ntwo three", f, 116));
        assertEquals (0, midlet.wrapText ("", f, 116).length);
    }

    @Test
    public void languageComesFromOptionsElseFromTheLocale () throws Exception
    {
        try
        {
            System.setProperty ("microedition.locale", "xx-XX");
            assertTrue (texts (startAtMenu ()).contains ("Calendar 64 ffffff"));
            System.setProperty ("microedition.locale", "it-IT");
            RecordStore rs = RecordStore.openRecordStore ("cc_options", true);
            // A stored language of 3 (Français) wins over the Italian locale; the record is
            // written before start, so it is there when the MIDlet starts.
            rs.addRecord (new byte[] {3, 1, 0, 0, 0, 0, 0, 0}, 0, 8);
            rs.closeRecordStore ();
            start ();
            assertTrue (texts (toMenu ()).contains ("Calendrier 64 ffffff"));
        }
        finally
        {
            System.getProperties ().remove ("microedition.locale");
        }
    }
}
