/*
 * Drives the calendar MIDlet through its user jobs, each test starting on empty record stores
 * through MidletHarness and pressing the key codes the emulator host sends. Results are read three
 * ways: canvas fields by reflection, the strings a paint call writes as "text x colour", and the
 * raw bytes of the record stores. Each key waits for the host to settle, so every assertion sees
 * the screen that key produced. Many checks rely on the 128-pixel-wide test screen, where x 64 is
 * its middle.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of ../shared/JOBS.md, driven through the MIDlet as a user drives it.
 */
public class CalendarJobsTest extends MidletHarness
{
    @Test
    public void startShowsLogoThenSplashThenMenu () throws Exception
    {
        startClean ();
        CCalendarN40.MenuCanvas menu = (CCalendarN40.MenuCanvas) current ();
        waitForState (menu, menu.STATE_LOGO);
        assertEquals (menu.STATE_LOGO, menu.getState ());
        // The logo must still be showing 1.5 seconds in, so it is not left too early on its own.
        Thread.sleep (1500);
        assertEquals (menu.STATE_LOGO, menu.getState ());
        waitForState (menu, menu.STATE_SPLASH);
        assertEquals (menu.STATE_SPLASH, menu.getState ());
        key (FIRE);
        assertEquals (menu.STATE_MENU, menu.getState ());
        // On the menu, Calendar is drawn at x 64, the middle of the 128-pixel screen, in white.
        assertTrue (texts (menu).contains ("Calendar 64 ffffff"));
    }

    @Test
    public void menuWrapsAroundAndOpensItems () throws Exception
    {
        CCalendarN40.MenuCanvas menu = startAtMenu ();
        key (UP);
        assertTrue (texts (menu).contains ("Exit 64 ffffff"));
        // Up from Calendar wrapped to Exit; 8 and down each move one step, to Calendar and then
        // Options, which 5 opens.
        keys (new int[] {Canvas.KEY_NUM8, DOWN, Canvas.KEY_NUM5});
        assertEquals (menu.STATE_OPTIONS, menu.getState ());
        keys (new int[] {SOFT2, Canvas.KEY_NUM2, SOFT1});
        assertSame (calendar (), current ());
    }

    @Test
    public void monthViewOpensOnToday () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        Calendar today = Calendar.getInstance ();
        assertEquals (today.get (Calendar.DATE), cursorDay ());
        // Columns count Sunday as 0, while DAY_OF_WEEK gives 1 for Sunday, so the expected column
        // is one lower.
        assertEquals (today.get (Calendar.DAY_OF_WEEK) - 1, getInt (c, "gridCol"));
        Vector t = texts (c);
        // Day names sit 18 pixels apart, Sunday at x 9 and Monday at x 27, and the month title is
        // centred at x 64.
        assertTrue (t.contains ("Su 9 ff1155"));
        assertTrue (t.contains ("Mo 27 ff8800"));
        assertTrue (t.contains (Texts.MONTHS[0][today.get (Calendar.MONTH)] + " " + today.get (Calendar.YEAR) + " 64 66ee00"));
    }

    @Test
    public void arrowsAndMonthKeysMoveTheCursor () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        // From 31 January 2027, 3 goes to February and the day clamps to 28, since 2027 is not a
        // leap year. 1 back to January keeps 28, left gives 27 and up a week earlier gives 20;
        // down and right undo both.
        goTo (2027, 0, 31);
        key (Canvas.KEY_NUM3);
        assertEquals (1, getInt (c, "month"));
        assertEquals (28, cursorDay ());
        keys (new int[] {Canvas.KEY_NUM1, LEFT, UP});
        assertEquals (0, getInt (c, "month"));
        assertEquals (20, cursorDay ());
        keys (new int[] {DOWN, RIGHT});
        assertEquals (28, cursorDay ());
    }

    @Test
    public void markersCycleAndAreStoredForTheMonth () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int day = cursorDay (), row = getInt (c, "gridRow"), col = getInt (c, "gridCol");
        // Each press of 0 steps the marker by one: two presses give 2 and two more give 0, so the
        // marker cycles through four values, 0 to 3.
        keys (new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM0});
        assertEquals (2, ((byte[][]) get (c, "markers"))[row][col]);
        key (SOFT2);
        // Leaving to the menu writes the month's markers. Day 1 sits at index 3 of the record, so
        // day d is at d + 2; for example, day 15 is at 17.
        assertEquals (2, records ("cc_marker")[0][day + 2]);
        key (FIRE);
        assertEquals (2, ((byte[][]) get (c, "markers"))[row][col]);
        keys (new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM0});
        assertEquals (0, ((byte[][]) get (c, "markers"))[row][col]);
    }

    @Test
    public void backgroundStepsAndIsStoredForTheMonth () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int year = getInt (c, "year"), month = getInt (c, "month");
        assertEquals (month % 4, getInt (c, "monthImageIndex"));
        key (Canvas.KEY_NUM9);
        int chosen = (month + 1) % 4;
        // 9 steps the index forward and stores a four-byte record: the year split into hundreds
        // and remainder, the month, then the choice. For May 2027 that is {20, 27, 4, 1}.
        assertArrayEquals (new byte[] {(byte) (year / 100), (byte) (year % 100), (byte) month, (byte) chosen}, records ("cc_image")[0]);
        // The next month has no stored choice, so it falls back to its own month % 4; going back
        // with 1 restores the stored one.
        key (Canvas.KEY_NUM3);
        assertEquals ((month + 1) % 12 % 4, getInt (c, "monthImageIndex"));
        key (Canvas.KEY_NUM1);
        assertEquals (chosen, getInt (c, "monthImageIndex"));
        // Two steps back in a cycle of four land where two steps forward would, hence (chosen + 2)
        // % 4.
        keys (new int[] {Canvas.KEY_NUM7, Canvas.KEY_NUM7});
        assertEquals ((chosen + 2) % 4, getInt (c, "monthImageIndex"));
    }

    @Test
    public void starTogglesTheCompactView () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        key (Canvas.KEY_STAR);
        assertTrue (texts (c).isEmpty ());
        key (Canvas.KEY_STAR);
        assertFalse (texts (c).isEmpty ());
    }

    @Test
    public void fireOpensTheDayListAndSoftKeyGoesBack () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int day = cursorDay ();
        key (FIRE);
        assertArrayEquals (new String[] {"Event", "Appointment", "Note"}, (String[]) get (c, "rowLabels"));
        assertEquals (day + " " + Texts.MONTHS[0][getInt (c, "month")] + " " + getInt (c, "year") + " 64 66ee00", texts (c).elementAt (0));
        key (DOWN);
        assertEquals ("Appointment", selectedLabel ());
        key (SOFT2);
        assertEquals (0, getInt (c, "viewMode"));
        assertEquals (day, cursorDay ());
    }

    @Test
    public void eventIsStoredListedAndMarked () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int day = cursorDay (), row = getInt (c, "gridRow"), col = getInt (c, "gridCol");
        key (FIRE);
        addEvent ("Party", 0, 2);
        assertEquals ("Party", selectedLabel ());
        assertTrue (texts (c).contains ("Party 2 88"));
        // The stored record has the day at byte 3, the repeat rule at byte 5 and the icon at byte
        // 7.
        byte[] r = records ("cc_notes")[0];
        assertEquals (day, r[3]);
        assertEquals (0, r[5]);
        assertEquals (2, r[7]);
        key (SOFT2);
        // Back in the month view, the day's cell now holds a nonzero event level, 21 here.
        assertEquals (21, ((byte[][]) get (c, "eventLevels"))[row][col]);
    }

    @Test
    public void appointmentShowsItsTimesAndRefusesStartAfterEnd () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        key (FIRE);
        selectRow ("Appointment");
        key (FIRE);
        assertEquals (time (9, 0), c.startField.getDate ());
        assertEquals (time (9, 0), c.endField.getDate ());
        c.appointmentField.setString ("Gym");
        c.endField.setDate (time (10, 30));
        ok ();
        // Differing times show as a range at x 10; in the next entry, equal times show the start
        // only.
        assertTrue (texts (c).contains ("09:00 - 10:30  Gym 10 88"));
        selectRow ("Appointment");
        key (FIRE);
        c.appointmentField.setString ("Call");
        ok ();
        assertTrue (texts (c).contains ("09:00  Call 10 88"));
        selectRow ("Appointment");
        key (FIRE);
        // A start of 11:00 after an end of 09:00 is refused with an Alert, and no third record is
        // written.
        c.startField.setDate (time (11, 0));
        ok ();
        assertTrue (current () instanceof Alert);
        assertEquals (2, records ("cc_notes").length);
    }

    @Test
    public void noteIsStoredAndShownWrapped () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        key (FIRE);
        String text = "Buy milk, bread and apples for the whole family";
        addNote (text);
        assertEquals (text, selectedLabel ());
        String shown = "";
        Vector t = texts (c);
        // Collects the note's wrapped lines, the strings drawn at x 2 in colour 88, each followed
        // by |.
        for (int i = 0; i < t.size (); i ++)
        {
            String s = (String) t.elementAt (i);
            if (s.endsWith (" 2 88")) shown += s.substring (0, s.length () - 5).trim () + "|";
        }
        assertTrue (shown.indexOf ('|') < shown.length () - 1);
        // Joining the lines with spaces gives the text back, so here each break took the place of
        // one space.
        assertEquals (text, shown.substring (0, shown.length () - 1).replace ('|', ' '));
        // The text bytes start at offset 12 of the record; the text is ASCII, so its byte count
        // equals its length.
        assertEquals (text, new String (records ("cc_notes")[0], 12, text.length ()));
    }

    @Test
    public void editingAnEventKeepsTheListOnItsDay () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        keys (new int[] {UP, UP, UP, UP, UP, DOWN});
        int day = cursorDay ();
        key (FIRE);
        addEvent ("arty", 0, 0);
        keys (new int[] {SOFT2, UP, FIRE});
        addEvent ("xSecond", 0, 0);
        keys (new int[] {SOFT2, DOWN, FIRE});
        selectRow ("arty");
        key (FIRE);
        assertEquals ("arty", c.eventField.getString ());
        c.eventField.setString ("party");
        ok ();
        // After the edit, the day list stays shown and still belongs to the edited event's day,
        // not the other day used last.
        assertSame (c, current ());
        assertEquals ("party", selectedLabel ());
        assertTrue (texts (c).elementAt (0).toString ().startsWith (day + " "));
        // The edit rewrites the first record in place rather than adding a new one.
        assertEquals ("party", new String (records ("cc_notes")[0], 12, 5));
    }

    @Test
    public void deleteRemovesTheEntryFromListStoreAndMark () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int row = getInt (c, "gridRow"), col = getInt (c, "gridCol");
        key (FIRE);
        addNote ("Gone");
        key (RIGHT);
        assertTrue (texts (c).contains ("Delete 2 ffffff"));
        key (FIRE);
        assertArrayEquals (new String[] {"Event", "Appointment", "Note"}, (String[]) get (c, "rowLabels"));
        assertArrayEquals (new byte[10], Arrays.copyOf (records ("cc_notes")[0], 10));
        key (SOFT2);
        assertEquals (0, ((byte[][]) get (c, "noteFlags"))[row][col]);
    }

    @Test
    public void everythingIsKeptAfterARestart () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        int image = (getInt (c, "month") + 1) % 4;
        keys (new int[] {Canvas.KEY_NUM0, Canvas.KEY_NUM9, FIRE});
        addNote ("Keep");
        // Goes back to the month view, to the menu and into Options, where one fire steps the
        // language from Auto to English; it then saves, exits and confirms, which ends the MIDlet.
        keys (new int[] {SOFT2, SOFT2, DOWN, FIRE, FIRE, SOFT2, SOFT2, SOFT1});
        assertNotSame (midlet, MIDletBridge.getCurrentMIDlet ());
        start ();
        toMenu ();
        key (FIRE);
        c = calendar ();
        assertEquals (1, ((byte[][]) get (c, "markers"))[getInt (c, "gridRow")][getInt (c, "gridCol")]);
        assertEquals (image, getInt (c, "monthImageIndex"));
        assertEquals (1, ((byte[]) get (midlet, "options"))[0]);
        key (FIRE);
        selectRow ("Keep");
    }

    @Test
    public void optionsChangeLanguageAndWeekdaysAndAreStored () throws Exception
    {
        CCalendarN40.MenuCanvas menu = startAtMenu ();
        // Options is one step down; three fires step the language from Auto to 3, Français.
        keys (new int[] {DOWN, FIRE, FIRE, FIRE, FIRE});
        assertTrue (texts (menu).contains ("Français 64 aa"));
        assertEquals ("Événement:", calendar ().eventField.getLabel ());
        keys (new int[] {DOWN, RIGHT, FIRE, SOFT2});
        assertArrayEquals (new byte[] {3, 1, 1, 0, 0, 0, 0, 0}, records ("cc_options")[0]);
        // "Options" is spelt the same in French, so this checks that the menu is back, centred at
        // x 64.
        assertTrue (texts (menu).contains ("Options 64 ffffff"));
        keys (new int[] {UP, FIRE});
        // Monday's French name now has the colour that Sunday's name had before the weekday
        // change.
        assertTrue (texts (current ()).contains ("Lu 27 ff1155"));
    }

    @Test
    public void autoLanguageFollowsTheDeviceLocale () throws Exception
    {
        System.setProperty ("microedition.locale", "ru-RU");
        try
        {
            assertTrue (texts (startAtMenu ()).contains ("Календарь 64 ffffff"));
        }
        finally
        {
            System.getProperties ().remove ("microedition.locale");
        }
    }

    @Test
    public void helpScrollsAndGoesBack () throws Exception
    {
        textScrollsAndGoesBack (new int[] {DOWN, DOWN, FIRE, DOWN}, "helpLines");
    }

    @Test
    public void aboutScrollsAndGoesBack () throws Exception
    {
        textScrollsAndGoesBack (new int[] {UP, UP, FIRE, DOWN}, "creditLines");
    }

    /** Opens a text screen with the keys, the last of which scrolls one line down. */
    private void textScrollsAndGoesBack (int[] open, String linesField) throws Exception
    {
        CCalendarN40.MenuCanvas menu = startAtMenu ();
        keys (open);
        String[] lines = (String[]) get (menu, linesField);
        Vector t = texts (menu);
        assertFalse (t.contains (lines[0] + " 64 aa"));
        assertTrue (t.contains (lines[8] + " 64 aa"));
        key (UP);
        assertTrue (texts (menu).contains (lines[0] + " 64 aa"));
        key (SOFT2);
        assertEquals (menu.STATE_MENU, menu.getState ());
    }

    @Test
    public void exitAsksToConfirm () throws Exception
    {
        CCalendarN40.MenuCanvas menu = startAtMenu ();
        key (SOFT2);
        assertEquals (menu.STATE_CONFIRM_EXIT, menu.getState ());
        key (SOFT2);
        assertEquals (menu.STATE_MENU, menu.getState ());
        keys (new int[] {UP, FIRE});
        assertTrue (texts (menu).contains ("Exit? 64 ffffff"));
        key (SOFT1);
        assertNotSame (midlet, MIDletBridge.getCurrentMIDlet ());
    }
}
