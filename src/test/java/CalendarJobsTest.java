import static org.junit.Assert.*;

import org.junit.Test;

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
        Thread.sleep (1500);
        assertEquals (menu.STATE_LOGO, menu.getState ());
        waitForState (menu, menu.STATE_SPLASH);
        assertEquals (menu.STATE_SPLASH, menu.getState ());
        key (FIRE);
        assertEquals (menu.STATE_MENU, menu.getState ());
        assertTrue (texts (menu).contains ("Calendar 64 ffffff"));
    }

    @Test
    public void editingAnEventKeepsTheListOnItsDay () throws Exception
    {
        CalendarCanvas c = openCalendar ();
        keys (new int[] {UP, UP, UP, UP, UP, DOWN});
        int day = ((byte[][]) get (c, "dayGrid"))[1][getInt (c, "gridCol")];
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
        assertSame (c, current ());
        assertEquals ("party", selectedLabel ());
        assertTrue (texts (c).elementAt (0).toString ().startsWith (day + " "));
        assertEquals ("party", new String (records ("cc_notes")[0], 12, 5));
    }
}
