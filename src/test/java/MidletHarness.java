import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs CCalendarN40 in MicroEmulator's Headless host, with its real record stores (in memory),
 * forms and canvases, and drives it by the key codes that the host sends.
 */
public abstract class MidletHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final String[] STORES = {"cc_marker", "cc_image", "cc_notes", "cc_options"};
    private static boolean hostStarted;

    static
    {
        // One zone on every machine, so that the times of day in the forms are the same.
        TimeZone.setDefault (TimeZone.getTimeZone ("GMT"));
    }

    protected CCalendarN40 midlet;

    /** Starts the MIDlet on empty record stores. */
    protected void startClean () throws Exception
    {
        if (hostStarted)
        {
            for (int i = 0; i < STORES.length; i ++)
            {
                try { RecordStore.deleteRecordStore (STORES[i]); }
                catch (Exception e) { }
            }
        }
        start ();
    }

    /** Starts the MIDlet again, keeping the record stores. */
    protected void start () throws Exception
    {
        if (hostStarted) ((Common) MIDletBridge.getMicroEmulator ()).initMIDlet (true);
        else Headless.main (new String[] {"--quiet", "--appclassloader", "system", "--resizableDevice", "128", "128", "CCalendarN40"});
        hostStarted = true;
        midlet = (CCalendarN40) MIDletBridge.getCurrentMIDlet ();
        settle ();
    }

    /** Starts on empty stores and skips the logo and the splash with a key each. */
    protected CCalendarN40.MenuCanvas startAtMenu () throws Exception
    {
        startClean ();
        return toMenu ();
    }

    protected CCalendarN40.MenuCanvas toMenu () throws Exception
    {
        CCalendarN40.MenuCanvas menu = (CCalendarN40.MenuCanvas) current ();
        waitForState (menu, menu.STATE_LOGO);
        keys (new int[] {FIRE, FIRE});
        return menu;
    }

    protected void waitForState (CCalendarN40.MenuCanvas menu, byte state) throws Exception
    {
        for (int i = 0; i < 100 && menu.getState () != state; i ++) Thread.sleep (20);
    }

    /** Waits until the host has handled every event queued so far, and those they queue. */
    protected void settle () throws Exception
    {
        round ();
        round ();
    }

    private void round () throws Exception
    {
        final Object done = new Object ();
        final boolean[] ran = new boolean[1];
        synchronized (done)
        {
            try
            {
                Display.getDisplay (midlet).callSerially (new Runnable ()
                {
                    public void run ()
                    {
                        synchronized (done) { ran[0] = true; done.notifyAll (); }
                    }
                });
            }
            catch (NullPointerException e)
            {
                // the MIDlet has ended and handles no more events
            }
            for (int i = 0; i < 500 && !ran[0] && MIDletBridge.getCurrentMIDlet () == midlet; i ++) done.wait (20);
        }
        // An ending MIDlet clears its instance last.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet () != midlet && get (midlet, "instance") != null; i ++) Thread.sleep (20);
    }

    protected DisplayAccess access ()
    {
        return MIDletBridge.getMIDletAccess (midlet).getDisplayAccess ();
    }

    protected void keys (int[] codes) throws Exception
    {
        for (int i = 0; i < codes.length; i ++)
        {
            access ().keyPressed (codes[i]);
            settle ();
        }
    }

    protected void key (int code) throws Exception
    {
        keys (new int[] {code});
    }

    protected Displayable current ()
    {
        return Display.getDisplay (midlet).getCurrent ();
    }

    protected CalendarCanvas calendar () throws Exception
    {
        return (CalendarCanvas) get (midlet, "infoCanvas");
    }

    /** Presses the OK command of the form that is shown. */
    protected void ok () throws Exception
    {
        Displayable form = current ();
        access ().commandAction ((Command) get (calendar (), "okCommand"), form);
        settle ();
    }

    /** Opens Calendar from the main menu, with the cursor on today. */
    protected CalendarCanvas openCalendar () throws Exception
    {
        startAtMenu ();
        key (FIRE);
        return (CalendarCanvas) current ();
    }

    protected int cursorDay () throws Exception
    {
        CalendarCanvas c = calendar ();
        return ((byte[][]) get (c, "dayGrid"))[getInt (c, "gridRow")][getInt (c, "gridCol")];
    }

    /** In the month view, steps with 1 and 3 to that month, then with the arrows to that day. */
    protected void goTo (int year, int month, int day) throws Exception
    {
        CalendarCanvas c = calendar ();
        int steps = year * 12 + month - getInt (c, "year") * 12 - getInt (c, "month");
        for (; steps > 0; steps --) key (Canvas.KEY_NUM3);
        for (; steps < 0; steps ++) key (Canvas.KEY_NUM1);
        keys (new int[] {UP, UP, UP, UP, UP});
        for (int i = 0; i < 7 && cursorDay () != 1; i ++) key (LEFT);
        for (int i = 1; i < 31 && cursorDay () != day; i ++) key (RIGHT);
    }

    /** Moves the day list's selection to the row with that label. */
    protected void selectRow (String label) throws Exception
    {
        String[] rows = (String[]) get (calendar (), "rowLabels");
        while (getInt (calendar (), "selectedRow") > 0) key (UP);
        for (int i = 0; i < rows.length && !selectedLabel ().equals (label); i ++) key (DOWN);
        if (!selectedLabel ().equals (label)) throw new AssertionError ("no row " + label);
    }

    /** On the Event header, fills the event form and presses OK. */
    protected void addEvent (String text, int rule, int icon) throws Exception
    {
        selectRow ("Event");
        key (FIRE);
        CalendarCanvas c = calendar ();
        c.eventField.setString (text);
        c.repeatChoice.setSelectedIndex (rule, true);
        c.iconChoice.setSelectedIndex (icon, true);
        ok ();
    }

    /** On the Note header, fills the note form and presses OK. */
    protected void addNote (String text) throws Exception
    {
        selectRow ("Note");
        key (FIRE);
        calendar ().noteField.setString (text);
        ok ();
    }

    /** A time of day as a phone's time field gives it: on 1 January 1970, local time. */
    protected static Date time (int hour, int minute)
    {
        Calendar cal = Calendar.getInstance ();
        cal.set (1970, 0, 1, hour, minute, 0);
        cal.set (Calendar.MILLISECOND, 0);
        return cal.getTime ();
    }

    protected String selectedLabel () throws Exception
    {
        return ((String[]) get (calendar (), "rowLabels"))[getInt (calendar (), "selectedRow")];
    }

    protected static Object get (Object o, String name) throws Exception
    {
        for (Class c = o.getClass (); ; c = c.getSuperclass ())
        {
            try
            {
                Field f = c.getDeclaredField (name);
                f.setAccessible (true);
                return f.get (o);
            }
            catch (NoSuchFieldException e)
            {
                if (c.getSuperclass () == null) throw e;
            }
        }
    }

    protected static int getInt (Object o, String name) throws Exception
    {
        return ((Number) get (o, name)).intValue ();
    }

    protected static byte[][] records (String store) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore (store, true);
        byte[][] r = new byte[rs.getNumRecords ()][];
        for (int i = 0; i < r.length; i ++) r[i] = rs.getRecord (i + 1);
        rs.closeRecordStore ();
        return r;
    }

    /** Paints the canvas and returns what it wrote, each as "text x colour". */
    protected Vector texts (final Displayable canvas) throws Exception
    {
        final Vector out = new Vector ();
        Graphics g = new Graphics ()
        {
            int color;
            Font font = Font.getDefaultFont ();
            public void setColor (int c) { color = c & 0xFFFFFF; }
            public int getColor () { return color; }
            public void setFont (Font f) { font = f; }
            public Font getFont () { return font; }
            public void drawString (String s, int x, int y, int anchor) { out.addElement (s + " " + x + " " + Integer.toHexString (color)); }
            public void setClip (int x, int y, int w, int h) { }
            public void clipRect (int x, int y, int w, int h) { }
            public void drawImage (Image i, int x, int y, int anchor) { }
            public void fillRect (int x, int y, int w, int h) { }
            public void drawRect (int x, int y, int w, int h) { }
        };
        canvas.getClass ().getDeclaredMethod ("paint", new Class[] {Graphics.class}).invoke (canvas, new Object[] {g});
        return out;
    }
}
