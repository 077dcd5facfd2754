/*
 * Runs a phone calendar program. The MIDlet keeps the language and weekday settings, stores them
 * in a record store, and switches the display between a menu canvas and a calendar canvas. On
 * first show, the menu canvas starts a worker thread that steps from a logo image to a splash
 * image to the menu. Each step comes after two seconds or on any key, and the thread stops once
 * the menu is reached. In the menu, keys drive a state machine over the menu, options, help,
 * credits and exit confirmation, and paint draws whichever screen the state selects. All localized
 * text is chosen by one index, taken from the saved language setting or, when that is zero, from
 * the device locale.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CCalendarN40 extends MIDlet
{
    /**
     * Set in the constructor and cleared in exitApp; the nested menu canvas reaches showInfo,
     * wrapText and exitApp through it.
     */
    private static CCalendarN40 instance;
    private CalendarCanvas infoCanvas; //основной вьювер
    /**
     * Stays true until the first showMenu call, so only the first display leaves the menu canvas
     * in STATE_NONE and lets the worker play the logo and splash.
     */
    private boolean firstRun = true;
    private MenuCanvas menuCanvas; //меню
    /**
     * Byte 0 set to 0 means follow the device locale, and a value n means table column n-1. Bytes
     * 1 to 7 hold 0 or 1 each. loadOptions replaces the whole array.
     */
    private byte[] options = new byte[8]; //[язык, затем 7 флагов дней недели]
    /**
     * Column in the localized tables derived from the device locale; it is 0 when the locale
     * property is missing or its code is not listed.
     */
    private int localeIndex;

    /**
     * Each code takes exactly three characters, so a match position divided by 3 gives the column;
     * "fr " is found at 6, giving column 2.
     */
    private static final String localeCodes = "en da fr de es it ru ";  //по шаблону "xx "

    /**
     * Order matters: locale and options must be ready before any text is localized. The calendar
     * canvas must exist before MenuCanvas, whose constructor calls loadMenuText, which uses
     * owner.infoCanvas.updateLabels.
     */
    public CCalendarN40 ()
    {
        instance = this;
        detectLocale();
        loadOptions();
        infoCanvas = new CalendarCanvas (this);
        menuCanvas = new MenuCanvas (this);
    }

    //определяем индекс языка по локали устройства
    public void detectLocale ()
    {
        String loc = null;
        // Only the first two characters, lowercased, are compared, so a value like en_US or EN-gb
        // selects en; a missing property raises NullPointerException, caught below.
        try { loc = System.getProperty ("microedition.locale").substring (0, 2).toLowerCase (); }
        catch (NullPointerException e) { }
        if (loc == null) { localeIndex = 0;  return; }
        // The search string is two letters plus a space, and in this template that pattern occurs
        // only at multiples of 3, so any hit divides evenly.
        localeIndex = localeCodes.indexOf (loc + " ");
        localeIndex = localeIndex < 0 ? ( 0 ) : ( localeIndex / 3 );
    }

    //индекс текущего языка: из настроек, а при 0 - по локали
    public int getLanguageIndex ()
    {
        // Same rule as localize: a setting of 0 defers to the locale, otherwise the column is the
        // setting minus one, so a setting of 3 gives column 2.
        return options[0] == 0 ? localeIndex : options[0] - 1;
    }

    //строка на текущем языке
    public String localize (String[] s)
    {
        // The array must have an entry at every index that localeIndex or options[0]-1 can reach.
        return options[0] == 0 ? s[localeIndex] : s[options[0] - 1];
    }

    //смотри выше
    public String[] localizeTable (String[][] t)
    {
        return options[0] == 0 ? t[localeIndex] : t[options[0] - 1];
    }

    /**
     * Opens the cc_options store without creating it and reads record 1 as the whole options
     * array. A missing store or any error falls back to locale-based language with only the first
     * weekday flag set.
     */
    private void loadOptions ()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore ("cc_options", false);
            options = rs.getRecord (1);
            rs.closeRecordStore ();
        }
        catch (Exception e) { options = new byte[] {0,1,0,0,0,0,0,0}; }
    }

    /**
     * Creates the store on the first save. It overwrites record 1 when any record exists,
     * otherwise adds the first record, which RMS numbers 1 so loadOptions finds it.
     */
    private void saveOptions ()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore ("cc_options", true);
            if (rs.getNumRecords () > 0) rs.setRecord (1, options, 0, options.length);
            else rs.addRecord (options, 0, options.length);
        }
        // A failed write keeps the settings in use; they are written again on the next save.
        catch (Exception e) { }
        // rs is still null when opening failed; the exception this raises is swallowed here as
        // well.
        try { rs.closeRecordStore (); } catch (Exception e) { }
    }

    public void startApp ()
    {
        // Called at launch and again on each resume after a pause, so resuming always shows the
        // menu canvas.
        showMenu ();
    }

    public void showInfo ()
    {
        // The calendar is moved back to today on every visit, before it becomes the current
        // screen.
        infoCanvas.resetToToday ();
        Display.getDisplay (this).setCurrent (infoCanvas);
    }

    public void showMenu ()
    {
        if (!firstRun) menuCanvas.setState (menuCanvas.STATE_MENU); //при повторном показе возвращаемся в главное меню
        firstRun = false;
        Display.getDisplay (this).setCurrent (menuCanvas);
    }

    public void pauseApp () {}
    public void destroyApp (boolean unconditional) {}

    /**
     * Static so a canvas can end the program without holding a reference. The instance is cleared
     * after notifyDestroyed, so no MIDlet method may be reached through it afterwards.
     */
    public static void exitApp ()
    {
        instance.destroyApp (true);
        instance.notifyDestroyed ();
        instance = null;
    }

    //разбивает текст на строки, не шире screenWidth
    public String[] wrapText (String text, Font font, int screenWidth)
    {
        // Splits after spaces and hyphens, which stay at the end of their word, and at newlines,
        // which are dropped and always close a line. Trace for "ab cd\nef" with room to spare: "ab
        // " ends at the space, "cd" runs to the newline and closes the line "ab cd", and "ef"
        // forms the second line.
        int s1 = 0;  //начало слова
        String word = ""; //само слово
        String line = ""; //строка, составляемая из слов.
        Vector vctText = new Vector (); //результат
        boolean forcedNewLine = false; //вставлена строка вручную \n
        int s2, s3 = 0, s4 = 0, s5 = 0, s6 = 0;

        // p1 and p2 hold the next newline and hyphen positions and only move forward as words are
        // consumed, so each search resumes where the previous one ended.
        int p1 = text.indexOf ("\n", s1);
        int p2 = text.indexOf ('-', s1);

        //идем по тексту слева направо, выделяя слова
        while (s1 < text.length ())
        {
            s2 = text.indexOf (' ', s1); //пробел - признак того, что слово закончилось
            if (p2 > -1 && (s2 == -1 || p2 < s2)) //дефис тоже считается концом слова
            {
                s2 = p2;
                p2 = text.indexOf ('-', s2 + 1); //итератор, ищет дальнейшие дефисы в тексте
            }

            //новая порция: решаем какую из ситуаций юзать
            if (s2 > 0 && (p1 == -1 || s2 < p1)) { word = text.substring (s1, s2 + 1); s5 = s2 + 1; }
            else if (p1 > -1 && (s2 == -1 || p1 < s2)) { word = text.substring (s1, p1); s5 = p1; forcedNewLine = true; }
            else { word = text.substring (s1); forcedNewLine = true; s5 = text.length (); }

            //если длина объединенного с полученным словом кусочка строки меньше допустимой, добавляем
            if (font.stringWidth (line + word) < screenWidth) line += word;
            else //недостаточно для добавления слова в строку без ее переноса
            {
                // A word that does not fit closes the current line untrimmed and starts the next;
                // the width test is strict, so a line exactly screenWidth wide also wraps.
                vctText.addElement (line);
                line = word;
            }

            //после добавления/переноса
            s1 = s5;
            if (forcedNewLine)
            {
                // Skips the newline character itself; for the final word it just moves s1 past the
                // end, which ends the loop.
                s1 += 1;
                //строка заканчивается: убираем пробелы по краям
                vctText.addElement (line.trim ());
                p1 = text.indexOf ("\n", s1);
                line = "";
                forcedNewLine = false;
            }
        }

        // A text that ends with a space or hyphen leaves its last line here.
        if (line.length () > 0) vctText.addElement (line.trim ());

        String[] arrText = new String[vctText.size ()];
        vctText.copyInto (arrText);
        return arrText;
    }

    /**
     * Draws white small bold text at the bottom-left corner of the menu canvas with a dark blue
     * outline, as a left softkey label.
     */
    public void drawHintLeft (Graphics g, String info)
    {
        g.setColor (0xFFFFFF);
        g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawOutlinedText (g, info, 2, menuCanvas.getHeight () - 1,
                Graphics.LEFT | Graphics.BOTTOM, 0x0000AA);
    }

    /**
     * Mirror of drawHintLeft, anchored 2 pixels in from the bottom-right corner for the right
     * softkey label.
     */
    public void drawHintRight (Graphics g, String info)
    {
        g.setColor (0xFFFFFF);
        g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawOutlinedText (g, info, menuCanvas.getWidth () - 2, menuCanvas.getHeight () - 1,
                Graphics.RIGHT | Graphics.BOTTOM, 0x0000AA);
    }

    /**
     * Draws the text four times in outlineColor at one-pixel diagonal offsets, then once on top in
     * the color current on entry, and leaves that color set. Callers pick the text color with
     * setColor beforehand.
     */
    public void drawOutlinedText (Graphics g, String t, int x, int y, int anchor, int outlineColor)
    {
        int c = g.getColor ();
        
        g.setColor (outlineColor);
        g.drawString (t, x - 1, y - 1, anchor);
        g.drawString (t, x + 1, y - 1, anchor);
        g.drawString (t, x - 1, y + 1, anchor);
        g.drawString (t, x + 1, y + 1, anchor);

        g.setColor (c);
        g.drawString (t, x, y, anchor);
    }

    public boolean isWeekdayEnabled (int day)
    {
        // day runs 0 to 6; byte 0 holds the language, so weekday flags start at index 1.
        return options[day + 1] > 0;
    }

    /**
     * Menu screens as a state machine held in state. setState switches screens, keyPressed routes
     * keys by state, paint draws by state, and a worker thread advances the intro screens on a
     * timer.
     */
    public static class MenuCanvas extends FullCanvas implements Runnable
    {
        //время последнего нажатия, используется для смены логотипа и заставки
        private long lastInputTime;

        /**
         * The worker compares itself with this field on each pass, so replacing or clearing it
         * ends the old loop.
         */
        private Thread thread;
        private boolean stopRequested;
        //состояния меню
        public final byte STATE_NONE = -1;
        /**
         * LOGO, SPLASH and MENU are consecutive values, and both keyPressed and run advance the
         * intro by adding 1 to the state, so they must stay adjacent and in this order.
         */
        public final byte STATE_LOGO = 0;
        public final byte STATE_SPLASH = 1;
        public final byte STATE_MENU = 2;
        public final byte STATE_OPTIONS = 3;
        public final byte STATE_HELP = 4;
        public final byte STATE_CREDITS = 5;
        public final byte STATE_CONFIRM_EXIT = 6;

        private byte state;
        public byte pendingState;
        private byte pendingAction;
        private long frameCounter;    //счетчик кадров
        private String[] menuItems;   //пункты меню
        private int listOffset;
        private int selectedItem;     //выбранный пункт в меню

        //помощь
        private String[] helpLines;
        //авторы (о программе)
        private String[] creditLines;

        /**
         * Help and credits both show this many wrapped lines and cap scrolling so the last page
         * stays full.
         */
        private final byte visibleLineCount = 8; //количество видимых строк текста
        private int scrollOffset = 0;  //скроллинг страниц типа текст

        private Image backgroundImage;

        private int settingsFocus; //0 - язык, 1 - дни недели
        /**
         * Day column, 0 to 6, that has focus while settingsFocus is 1; it maps to
         * owner.options[weekdayFocus + 1].
         */
        private int weekdayFocus;

        private final CCalendarN40 owner;

        public MenuCanvas (CCalendarN40 owner)
        {
            this.owner = owner;
            // STATE_NONE makes the worker's first pass switch to the logo.
            state = STATE_NONE;
            menuItems = new String[5]; //календарь, настройки, помощь, о программе, выход
            // Needs owner.infoCanvas already built, because loadMenuText refreshes its labels.
            loadMenuText();
        }

        /**
         * Rebuilds every language-dependent string: the five item labels, plus help and credits
         * wrapped to 116 pixels in the small bold font. Called at construction and after each
         * language change.
         */
        private void loadMenuText ()
        {
            menuItems[0] = owner.localize (TextKeys.MENU_CALENDAR);
            menuItems[1] = owner.localize (TextKeys.MENU_OPTIONS);
            menuItems[2] = owner.localize (TextKeys.MENU_HELP);
            menuItems[3] = owner.localize (TextKeys.MENU_ABOUT);
            menuItems[4] = owner.localize (TextKeys.MENU_EXIT);
            creditLines = owner.wrapText (owner.localize (TextKeys.ABOUT_TEXT), Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 116);
            helpLines = owner.wrapText (owner.localize (TextKeys.HELP_TEXT), Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 116);
            owner.infoCanvas.updateLabels ();
        }

        public byte getState () { return state; }

        /**
         * Loads the full-screen image for logo and splash, stops the worker on entering the menu,
         * and resets focus for options. A failed image load keeps the previous image but still
         * switches state, and the splash image stays behind the menu because paint draws whatever
         * was last loaded.
         */
        public void setState (byte state)
        {
            try
            {
                switch (state)
                {
                    case STATE_LOGO  : backgroundImage = Image.createImage ("/logo.png"); break;
                    case STATE_SPLASH: backgroundImage = Image.createImage ("/splash.png"); break;
                    case STATE_MENU  : stopThread (); break;
                    case STATE_OPTIONS:
                        settingsFocus = 0;
                        weekdayFocus = 0;
                        break;
                }
            }
            catch (Exception e) { }
            this.state = state;
            if (state == STATE_HELP || state == STATE_CREDITS) scrollOffset = 0; //сброс помощи и авторов на самое начало
            repaint ();
        }

        /**
         * Every key restarts the intro timer; keys do nothing until the worker has moved the state
         * off STATE_NONE.
         */
        protected void keyPressed (int k)
        {
            lastInputTime = System.currentTimeMillis();
            if (getState() == STATE_NONE) return;

            if (getState() == STATE_LOGO || getState() == STATE_SPLASH)
            {
                lastInputTime = System.currentTimeMillis ();
                //любая клавиша пропускает логотип и заставку
                setState ((byte)(getState () + 1));
            }
            else if (getState() == STATE_MENU)
            {
                if (k == KEY_SOFTKEY2)
                {
                    setState (STATE_CONFIRM_EXIT);
                }
                else if (k == KEY_SOFTKEY1 || getGameAction(k) == Canvas.FIRE || k == KEY_NUM5)
                {
                    switch (selectedItem)
                    {
                        // Case numbers follow the order menuItems is filled in loadMenuText.
                        case 0: CCalendarN40.instance.showInfo (); break;
                        case 1: setState (STATE_OPTIONS); break;
                        case 2: scrollOffset = 0; setState (STATE_HELP); break;
                        case 3: setState (STATE_CREDITS); break;
                        case 4: setState (STATE_CONFIRM_EXIT); break;
                    }
                }
                else if (getGameAction(k) == Canvas.UP || k == KEY_NUM2)
                {
                    // Up and down wrap around the five items, so up from the first selects exit.
                    selectedItem = (selectedItem > 0) ? (selectedItem - 1) : (menuItems.length - 1);
                    repaint();
                }
                else if (getGameAction(k) == Canvas.DOWN || k == KEY_NUM8)
                {
                    selectedItem = (selectedItem < menuItems.length - 1) ? (selectedItem + 1) : (0);
                    repaint();
                }
            }
            else if (getState() == STATE_CONFIRM_EXIT)
            {
                // Right softkey cancels back to the menu; left softkey, fire or 5 confirms and
                // ends the program.
                if (k == KEY_SOFTKEY2)
                {
                    setState (STATE_MENU);
                }
                if (k == KEY_SOFTKEY1 || getGameAction(k) == Canvas.FIRE || k == KEY_NUM5)
                {
                    CCalendarN40.exitApp ();
                }
            }
            else
            {
                if (state == STATE_OPTIONS)
                {
                    //переключение между выбором языка и дней недели
                    if (getGameAction(k) == Canvas.UP || k == KEY_NUM2)
                    {
                        // With only two fields, up and down both toggle focus; entering the
                        // weekday row always starts at the first day.
                        settingsFocus --;
                        if (settingsFocus < 0) settingsFocus = 1;
                        if (settingsFocus == 1) weekdayFocus = 0;
                    }
                    else if (getGameAction(k) == Canvas.DOWN || k == KEY_NUM8)
                    {
                        settingsFocus ++;
                        if (settingsFocus > 1) settingsFocus = 0;
                        if (settingsFocus == 1) weekdayFocus = 0;
                    }

                    //для дней недели смена фокуса влево/вправо по кругу
                    if (settingsFocus == 1)
                    {
                        // Left and right wrap across the seven days: 0 follows 6, and 6 follows 0.
                        if (getGameAction(k) == Canvas.LEFT || k == KEY_NUM4) weekdayFocus = (weekdayFocus > 0) ? (weekdayFocus - 1) : (6);
                        if (getGameAction(k) == Canvas.RIGHT || k == KEY_NUM6) weekdayFocus = (weekdayFocus < 6) ? (weekdayFocus + 1) : (0);
                    }

                    //действие: либо меняет язык, либо включает/выключает день
                    if (k == KEY_SOFTKEY1 || getGameAction(k) == Canvas.FIRE || k == KEY_NUM5)
                    {
                        if (settingsFocus == 0)
                        {
                            //увеличиваем номер языка и возвращаемся к нулю после последнего
                            owner.options[0] ++;
                            // Wraps past the last LANGUAGE_NAMES entry back to 0, the locale-based
                            // setting; with N names the values run 0 to N-1 and start over.
                            if (owner.options[0] >= TextKeys.LANGUAGE_NAMES.length) owner.options[0] = 0;
                            // Reloading at once switches the menu, help, credits and calendar
                            // labels to the new language without a restart.
                            loadMenuText();
                        }
                        if (settingsFocus == 1)
                        {
                            // Flips the weekday flag between 0 and 1.
                            owner.options[weekdayFocus + 1] = (byte) (1 - owner.options[weekdayFocus + 1]);
                        }
                    }

                    repaint ();
                }
                
                //помощь и авторы - только скролл
                if (state == STATE_HELP)
                {
                    if (getGameAction(k) == Canvas.UP || k == KEY_NUM2)
                    {
                        scrollOffset = (scrollOffset > 0) ? (scrollOffset - 1) : (0);
                    }
                    else if (getGameAction(k) == Canvas.DOWN || k == KEY_NUM8)
                    {
                        // The limit keeps the last page full: 12 lines with 8 visible stop at
                        // offset 4. Shorter text gives a negative limit, which the next line
                        // clamps to 0.
                        scrollOffset = (scrollOffset < helpLines.length - visibleLineCount) ? scrollOffset + 1 : helpLines.length - visibleLineCount;
                        if (scrollOffset < 0) scrollOffset  = 0;
                    }
                    repaint();
                }
                if (state == STATE_CREDITS)
                {
                    if (getGameAction (k) == Canvas.UP || k == KEY_NUM2)
                    {
                        scrollOffset = (scrollOffset > 0) ? (scrollOffset - 1) : (0);
                    }
                    else if (getGameAction (k) == Canvas.DOWN || k == KEY_NUM8)
                    {
                        // Same limit as help, over creditLines.
                        scrollOffset = (scrollOffset < creditLines.length - visibleLineCount) ? scrollOffset + 1 : creditLines.length - visibleLineCount;
                        if (scrollOffset < 0) scrollOffset = 0;
                    }
                    repaint();
                }
                
                // The right softkey leaves options, help or credits; only options is written to
                // the record store, so the other two return without saving.
                if (k == KEY_SOFTKEY2)
                {
                    if (state == STATE_OPTIONS) owner.saveOptions ();
                    setState (STATE_MENU);
                }
            }
        }

        /**
         * Runs on every showNotify, so each time the canvas appears a fresh worker is started and
         * any older one is told to stop.
         */
        public void startThread ()
        {
            if (thread != null) stopThread ();
            stopRequested = false;
            thread = new Thread (this);
            thread.start ();
        }

        public void stopThread ()
        {
            // The run loop checks this flag and the thread field once per pass, so the thread
            // leaves its loop after its current 50 ms sleep, even when a new one has started.
            stopRequested = true;
            thread = null;
            System.gc ();
        }

        protected void showNotify ()
        {
          // Restarting the timer here gives the logo its full two seconds after the canvas
          // appears.
          lastInputTime = System.currentTimeMillis();
          startThread();
        }

        protected void hideNotify () {}

        /**
         * Paints in layers: a dark blue fill, the last loaded background image centered, a
         * translucent white panel in every state after the splash, then the current state's screen
         * with softkey hints at the bottom.
         */
        protected void paint (Graphics g)
        {
          resetClip (g);
          //фон
          g.setColor (0xFFFFFF);
          g.setColor (0x000066);
          g.fillRect (0, 0, getWidth (), getHeight ());
          if (backgroundImage != null) g.drawImage (backgroundImage, getWidth () / 2, getHeight () / 2, Graphics.VCENTER | Graphics.HCENTER);

          if (getState() != STATE_NONE && getState() != STATE_LOGO && getState() != STATE_SPLASH)
          {
              if (getState () == STATE_CONFIRM_EXIT)
              {
                  owner.infoCanvas.fillTranslucentRect (g, 5, 100, 122, 116, 0xAAFFFFFF);
              }
              else
              {
                  owner.infoCanvas.fillTranslucentRect (g, 5, 13, 122, 116, 0xAAFFFFFF);
              }
          }
          
          if (getState() == STATE_MENU)
          {
              g.setFont (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              // Items are centered. Item i's text top sits at 16 + i*19 + 5, so item 0 is at 21
              // and item 1 at 40, and each two-line item moves every later item down 2 more
              // pixels.
              int x = getWidth () / 2;
              int y = 16;
              int menuSpacing = 19;
              for (int i = 0; i < menuItems.length; i ++)
              {
                  String[] itemPart = { menuItems[i] };
                  // A label wider than the canvas minus 30 pixels is wrapped and drawn as two
                  // lines around the row's middle; only the first two wrapped parts are drawn.
                  if (g.getFont ().stringWidth (menuItems[i]) > getWidth () - 30)
                      itemPart = CCalendarN40.instance.wrapText (menuItems[i], g.getFont (), getWidth () - 30);

                  if (i == selectedItem)
                  {
                      g.setColor (0xFFFFFF);
                      if (itemPart.length == 1)
                      {
                          owner.infoCanvas.fillTranslucentRect (g, 5, y + selectedItem * menuSpacing - 0, 122, y + (selectedItem + 1) * menuSpacing - 1, 0x666666FF);
                          owner.drawOutlinedText (g, menuItems[i], x, y + i * menuSpacing + 5, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
                      }
                      else
                      {
                          owner.infoCanvas.fillTranslucentRect (g, 5, y + selectedItem * menuSpacing - 3, 122, y + (selectedItem + 1) * menuSpacing - 2 + 5, 0x666666FF);
                          owner.drawOutlinedText (g, itemPart[0], x, y + i * menuSpacing + 8, Graphics.BOTTOM | Graphics.HCENTER, 0x0000AA);
                          owner.drawOutlinedText (g, itemPart[1], x, y + i * menuSpacing + 10, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
                          y += 2;
                      }
                  }
                  else 
                  {
                      g.setColor (0x0000AA);
                      if (itemPart.length == 1)
                      {
                         g.drawString (menuItems[i], x, y + i * menuSpacing + 5, Graphics.TOP | Graphics.HCENTER);
                      }
                      else
                      {
                          g.drawString (itemPart[0], x, y + i * menuSpacing + 8, Graphics.BOTTOM | Graphics.HCENTER);
                          g.drawString (itemPart[1], x, y + i * menuSpacing + 10, Graphics.TOP | Graphics.HCENTER);
                          y += 2;
                      }
                  }
              }
              owner.drawHintLeft (g, owner.localize (TextKeys.HINT_SELECT));
              owner.drawHintRight (g, owner.localize(TextKeys.MENU_EXIT));
              owner.infoCanvas.resetClip (g);
          }

          if (getState() == STATE_OPTIONS)
          {
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              int y = 16;
              g.setColor (0xFFFFFF);
              owner.drawOutlinedText (g, menuItems[1], getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              y += 18;
              
              g.setColor (0x0000AA);
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              if (settingsFocus == 0)
              {
                  g.setColor (0xFFFFFF);
                  owner.infoCanvas.fillTranslucentRect (g, 5, y - 2, 122, y + 12, 0x666666FF);
                  owner.drawOutlinedText (g, owner.localize (TextKeys.LANGUAGE) + ":", getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              }
              else
              {
                  g.setColor (0x0000AA);
                  g.drawString (owner.localize (TextKeys.LANGUAGE) + ":", getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER);
              }
              y += 15;
              g.setColor (0x0000AA);
              // options[0] indexes LANGUAGE_NAMES directly, so entry 0 is shown for the
              // locale-based setting and entry n for column n-1.
              g.drawString (TextKeys.LANGUAGE_NAMES[owner.options[0]], getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER);
              y += 20;

              if (settingsFocus == 1)
              {
                  g.setColor (0xFFFFFF);
                  owner.infoCanvas.fillTranslucentRect (g, 5, y - 2, 122, y + 12, 0x666666FF);
                  owner.drawOutlinedText (g, owner.localize (TextKeys.WEEKDAYS) + ":", getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              }
              else
              {
                  g.setColor (0x0000AA);
                  g.drawString (owner.localize (TextKeys.WEEKDAYS) + ":", getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER);
              }
              y += 15;
              
              int xX;            //центр столбца дня
              int wX, hX, r1, r2; //ширина и высота маркера, его левый край и верх

              for (int i = 0; i < 7; i ++) //цикл по дням недели, i = порядковый номер
              {
                  g.setColor (owner.isWeekdayEnabled (i) ? 0xFF1155 : 0xFF8800);
                  // Splits the width less 9 pixels into 14 halves, takes the odd ones as column
                  // centers and shifts them 6 right; on a 128-pixel canvas, day 0 centers at 14
                  // and day 6 at 116.
                  xX = (getWidth () - 9) * (i * 2 + 1) / 14 + 6;

                  wX = 16;
                  hX = 10;
                  r1 = xX - 9;
                  // With the layout above, day names sit at y 84 and the 16 by 10 marker cell at y
                  // 100.
                  r2 = y + 16;

                  if (settingsFocus == 1 && weekdayFocus == i)
                      owner.infoCanvas.fillTranslucentRect (g, r1, y - 3, r1 + wX - 1, y + 26, 0x666666FF);

                  owner.drawOutlinedText (g, owner.localizeTable (TextKeys.DAY_NAMES)[i], xX, y, Graphics.TOP | Graphics.HCENTER, 0x000066);

                  // The clip limits markersImage to one 16 by 10 cell. Drawing the image 3*hX and
                  // 5*hX pixels higher shows its fourth and sixth 10-pixel rows; the sixth is
                  // drawn only for enabled days, over the fourth.
                  setClipRect (g, r1, r2, wX, hX);

                  g.drawImage (owner.infoCanvas.markersImage, r1, r2 - 3 * hX, Graphics.TOP | Graphics.LEFT);
                  if (owner.isWeekdayEnabled (i)) g.drawImage (owner.infoCanvas.markersImage, r1, r2 - 5 * hX, Graphics.TOP | Graphics.LEFT);

                  // Restores the full-canvas clip before the next column draws its name and
                  // highlight.
                  resetClip (g);
              } 
              
              owner.drawHintLeft (g, owner.localize (TextKeys.HINT_CHANGE));
              owner.drawHintRight (g, owner.localize (TextKeys.HINT_BACK));
          }

          if (getState() == STATE_HELP)
          {
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              int y = 16;
              int spacing = 11;
              g.setColor (0xFFFFFF);
              owner.drawOutlinedText (g, menuItems[2], getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              y += 3;
              g.setColor (0x0000AA);
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              for (int i = 0; i < visibleLineCount; i ++)
              {
                  // Lines are 11 pixels apart starting at y 29, so the eighth lands at 106; the
                  // bound check leaves unused rows blank when the text is shorter than a page.
                  if (i + scrollOffset < helpLines.length && scrollOffset >= 0) g.drawString (helpLines[i + scrollOffset], getWidth () / 2, y + i * spacing + 10, Graphics.TOP | Graphics.HCENTER);
              }
              owner.drawHintRight (g, owner.localize (TextKeys.HINT_BACK));
          }

          if (getState() == STATE_CREDITS)
          {
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              int y = 16;
              int spacing = 11;
              g.setColor (0xFFFFFF);
              owner.drawOutlinedText (g, menuItems[3], getWidth () / 2, y, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              y += 3;
              g.setColor (0x0000AA);
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              for (int i = 0; i < visibleLineCount; i ++)
              {
                  if (i + scrollOffset < creditLines.length && scrollOffset >= 0) g.drawString(creditLines[i + scrollOffset], getWidth () / 2, y + i * spacing + 10, Graphics.TOP | Graphics.HCENTER);
              }
              owner.drawHintRight (g, owner.localize (TextKeys.HINT_BACK));
          }

          if (getState() == STATE_CONFIRM_EXIT)
          {
              g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
              g.setColor (0xFFFFFF);
              owner.drawOutlinedText (g, owner.localize (TextKeys.EXIT_QUESTION), getWidth () / 2, 104, Graphics.TOP | Graphics.HCENTER, 0x0000AA);
              owner.drawHintLeft (g, owner.localize (TextKeys.HINT_YES));
              owner.drawHintRight (g, owner.localize (TextKeys.HINT_NO));
          }

        }

        private void setClipRect (Graphics g, int x, int y, int w, int h)
        {
            // setClip replaces the clip, and the following clipRect intersects with that same
            // rectangle, so the result is exactly the given area.
            g.setClip (x, y, w, h);
            g.clipRect(x, y, w, h);
        }

        private void resetClip(Graphics g)
        {
          setClipRect(g, 0, 0, getWidth(), getHeight());
        }

        /**
         * Polls every 50 ms. The first pass moves STATE_NONE to the logo, then logo and splash
         * each advance after more than 2000 ms without a key, ending at the menu, whose setState
         * stops this thread. In any other state a pass only counts frames.
         */
        public void run ()
        {
          while (!stopRequested && thread == Thread.currentThread ())
          {
            frameCounter ++;

            if (getState() == STATE_NONE)
            {
              lastInputTime = System.currentTimeMillis();
              setState (STATE_LOGO);
            }
            if (getState() == STATE_LOGO || getState() == STATE_SPLASH)
            {
              if (System.currentTimeMillis() - lastInputTime > 2000)
              {
                lastInputTime = System.currentTimeMillis();
                setState ((byte)(getState() + 1));
              }
            }
            try { Thread.sleep (50); }
              catch (Exception e) { }
          }
        }
    }

}
