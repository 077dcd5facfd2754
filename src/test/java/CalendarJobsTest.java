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
}
