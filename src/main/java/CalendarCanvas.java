/*
 * Shows a six-week month grid on a full-screen canvas and keeps per-day markers, events,
 * appointments and notes, plus a chosen background picture for each month, in three record stores.
 * buildMonthGrid lays out the day numbers from one known date and its weekday, then fills the
 * marker, note, reminder and event grids from the loaded records, and paint draws only from those
 * grids. Key presses move the cursor, change month or open the day list, whose rows rebuildRowList
 * builds from the same note records. The form OK handler copies form values into shared fields
 * (noteText, entryId, editIndex, times, repeat and icon) that the save methods read before the
 * list is rebuilt. Markers are written back when the month changes, the menu opens or the list
 * closes, so any new path that leaves the grid needs saveMarker first.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The FullCanvas base gives the whole screen, soft-key area included, to paint. The class also
 * listens for OK and Back on its note, event and appointment forms, so one commandAction handles
 * all three.
 */
public class CalendarCanvas extends FullCanvas
        implements CommandListener {
    /**
     * Supplies localized strings, weekday enablement, text wrapping, soft-key hints and the menu
     * that this canvas calls into.
     */
    private CCalendarN40 midlet;
    public static final byte ROWS = 6;
    public static final byte COLUMNS = 7;
    /**
     * Day number shown in each cell. Column 0 is the weekday that Calendar.DAY_OF_WEEK - 1 gives
     * as 0, as set up by resetToToday.
     */
    private byte[][] dayGrid = new byte[ROWS][COLUMNS];
    /**
     * 1 for cells holding days of the previous or next month, 0 for days of the shown month. Many
     * loops test this because those cells can repeat a day number of the month.
     */
    private byte[][] outOfMonth = new byte[ROWS][COLUMNS];
    /**
     * Marker 0 to 3 per cell, cycled by key 0 and stored per month by saveMarker.
     */
    private byte[][] markers = new byte[ROWS][COLUMNS];
    /**
     * 1 where the cell's day has at least one note.
     */
    private byte[][] noteFlags = new byte[ROWS][COLUMNS];
    /**
     * 0 for no event; otherwise 1 + 10 * icon index of the event that lit the cell last, so the
     * tens give the icon and any non-zero value gives the event mark.
     */
    private byte[][] eventLevels = new byte[ROWS][COLUMNS];
    /**
     * 1 where the cell's day has at least one appointment.
     */
    private byte[][] reminderFlags = new byte[ROWS][COLUMNS];
    private static final byte TYPE_MARKER = 0;
    private static final byte TYPE_NOTE = 1;
    private static final byte TYPE_TASK = 2;
    private static final byte KIND_EVENT = 0;
    private static final byte KIND_APPOINTMENT = 1;
    private static final byte KIND_NOTE = 2;
    /**
     * Full year and 0-based month, as Calendar.MONTH returns and as the MONTHS table is indexed.
     */
    private int year;
    private int month;
    /**
     * day and weekday are the known date and its column that buildMonthGrid starts from; the
     * month-change keys set them before each rebuild.
     */
    private int day;
    private int weekday;
    /**
     * Cursor cell in the grid; keys keep it on a cell of the shown month.
     */
    private int gridRow;
    private int gridCol;
    /**
     * Background for the lower part of the screen; its height fixes where the grid starts in
     * paint.
     */
    private Image tableImage;
    private static final byte DEFAULT_PAD = 4;
    private Image monthImage;
    /**
     * Starts at -1 so the first paint always loads a month picture.
     */
    private int loadedImageIndex = -1;
    private Image digitsImage;
    public Image markersImage;

    /**
     * Lengths of months 0 to 11; daysInMonth adds the extra February day.
     */
    private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * One 34-byte array per stored month: year high part, year low part, month, then one marker
     * byte per day.
     */
    private Vector markerRecords;
    /**
     * Pairs of elements: a 10-byte header at even index 2n and its text at 2n + 1, matching record
     * id n + 1 in the notes store.
     */
    private Vector noteRecords;
    /**
     * One 4-byte array per month: year high part, year low part, month, picture index.
     */
    private Vector imageRecords;
    /**
     * Text taken from the form just confirmed; the save methods store it as the pair's string.
     */
    private String noteText;
    /**
     * The day number and the column of the list being shown.
     */
    private int selectedDay;
    private int selectedColumn;
    public Form noteForm = new Form("");
    public TextField noteField = new TextField("Note:", "", 80, TextField.ANY);
    public Form eventForm = new Form("");
    public TextField eventField = new TextField("Event:", "", 80, TextField.ANY);
    public ChoiceGroup repeatChoice;
    public ChoiceGroup iconChoice;

    public Form appointmentForm = new Form("");
    public TextField appointmentField = new TextField("Appointment:", "", 80, TextField.ANY);
    public DateField startField = new DateField("Start ", DateField.TIME);
    public DateField endField = new DateField("End ", DateField.TIME);

    /**
     * Chooses what paint draws and which block of keyPressed runs; the shown code sets VIEW_GRID
     * and VIEW_LIST.
     */
    private byte viewMode;
    private static final byte VIEW_GRID = 0;
    private static final byte VIEW_DAY = 1;
    private static final byte VIEW_LIST = 2;
    /**
     * Lines of the selected entry's text, wrapped to the detail pane width on each list paint.
     */
    private String[] wrappedLines;
    private Image buttonsImage;
    /**
     * 0 shows the New button and hint, 1 Delete; fire on an entry deletes it when this is 1.
     */
    private int deleteMode;
    /**
     * Index 0 to 3 of the month picture to show; paint loads "/im<n>.png" whenever it differs from
     * loadedImageIndex.
     */
    private int monthImageIndex;
    private Command okCommand;
    private Command backCommand;
    private final byte cellHeightUnits = 4;
    private final byte cellWidthUnits = 4;
    /**
     * First wrapped line shown in the detail pane; up and down reset it to 0.
     */
    private int scrollOffset;
    /**
     * Per-day id of the entry being edited or created, stored as header byte 4 and used to find
     * the saved row again.
     */
    private int entryId;
    /**
     * Parallel arrays, one slot per list row, filled by rebuildRowList. Header rows have id -1;
     * entry rows carry the header's id, kind and times.
     */
    private byte[] rowKinds;
    private byte[] rowRecordIds;
    private byte[] startHours;
    private byte[] startMinutes;
    private byte[] endHours;
    private byte[] endMinutes;
    private String[] rowLabels;
    /**
     * Pair number of each entry row in noteRecords, so the header sits at Vector index 2 * value.
     */
    private int[] rowRecordIndex;
    /**
     * -1 makes the next save append a pair; otherwise it is the even Vector index of the pair to
     * overwrite.
     */
    private int editIndex;
    private int selectedRow;
    /**
     * Local start and end time of the appointment form, set by commandAction and stored as header
     * bytes 6 to 9.
     */
    private byte apptStartHour;
    private byte apptStartMinute;
    private byte apptEndHour;
    private byte apptEndMinute;
    /**
     * Selected repeat and icon choice indices, copied by commandAction for saveEvent.
     */
    private byte repeatRule = 0;
    private byte iconIndex = 0;
    private Image scrollbarImage;
    private Image arrowsImage;
    /**
     * Icon images for icon choices 1 to 3.
     */
    private Image[] eventImages = new Image[3];
    /**
     * When true the grid view shows only pictures and ignores all keys but star, 7 and 9.
     */
    private boolean compactMode = false;

    /**
     * Loads images and stored records and puts fields on the forms. OK and Back commands and the
     * choice items are added later by updateLabels, which has to run before the forms are shown.
     */
    public CalendarCanvas(CCalendarN40 m) {
        this.midlet = m;
        // All images load inside one try, so a missing file leaves that image and every later one
        // null.
        try {
            tableImage = Image.createImage("/table.png");
            monthImage = null;
            digitsImage = Image.createImage("/digits.png");
            markersImage = Image.createImage("/markers.png");
            for (int i = 0; i < eventImages.length; i++) {
                // Files event0 to event2 back icon choices 1 to 3.
                eventImages[i] = Image.createImage("/event" + i + ".png");
            }
            buttonsImage = Image.createImage("/buttons.png");
            scrollbarImage = Image.createImage("/scrollbar.png");
            arrowsImage = Image.createImage("/arrows.png");
        } catch (Exception ignored) {
        }
        
     
        // Each loader opens its store without creating it, so on a first run each Vector simply
        // starts empty.
        loadMarkers();
        loadNotes();
        loadImages();
        noteForm.append(noteField);
        noteForm.setCommandListener(this);
        // Labels here are placeholders that updateLabels replaces together with the items.
        repeatChoice = new ChoiceGroup("1", ChoiceGroup.EXCLUSIVE);
        iconChoice = new ChoiceGroup("2", ChoiceGroup.EXCLUSIVE);
        eventForm.append(eventField);
        eventForm.append(repeatChoice);
        eventForm.append(iconChoice);
        eventForm.setCommandListener(this);

        appointmentForm.append(appointmentField);
        appointmentForm.append(startField);
        appointmentForm.append(endField);
        appointmentForm.setCommandListener(this);
    }

    /**
     * Sets every localized label, command and choice item. It can be called again because it first
     * removes the commands it added last time and empties both choice groups, so nothing appears
     * twice.
     */
    public void updateLabels() {

        // Failures while removing are ignored.
        try {
            noteForm.removeCommand(okCommand);
            noteForm.removeCommand(backCommand);
            eventForm.removeCommand(okCommand);
            eventForm.removeCommand(backCommand);
            appointmentForm.removeCommand(okCommand);
            appointmentForm.removeCommand(backCommand);

        } catch (Exception e) {
        }

        noteField.setLabel(midlet.localize(Texts.NOTE) + ":");
        // Fresh Command objects are made on each call; the removals above use the previous ones.
        okCommand = new Command(midlet.localize(Texts.OK), Command.OK, 1);
        backCommand = new Command(midlet.localize(Texts.BACK), Command.CANCEL, 2);
        noteForm.addCommand(okCommand);
        noteForm.addCommand(backCommand);

        eventField.setLabel(midlet.localize(Texts.EVENT) + ":");
        repeatChoice.setLabel(midlet.localize(Texts.REPEAT) + ":");
        // Items are deleted from the front until none are left.
        while (repeatChoice.size() > 0)
            repeatChoice.delete(0);

        // The append order fixes the repeat indices used by the records: 0 matches one date, 1 a
        // column of the grid, 2 a day number in any month, 3 a month and day in any year.
        repeatChoice.append(midlet.localize(Texts.REPEAT_ONCE), null);
        repeatChoice.append(midlet.localize(Texts.REPEAT_WEEKLY), null);
        repeatChoice.append(midlet.localize(Texts.REPEAT_MONTHLY), null);
        repeatChoice.append(midlet.localize(Texts.REPEAT_YEARLY), null);
        iconChoice.setLabel(midlet.localize(Texts.ICON) + ":");
        while (iconChoice.size() > 0)
            iconChoice.delete(0);

        // Index 0 is no icon; index n from 1 shows eventImages[n - 1]. The same n is stored as
        // header byte 7 and later drawn from row n + 2 of the markers strip.
        iconChoice.append(midlet.localize(Texts.ICON_NONE), null);
        try {
            for (byte i = 0; i < eventImages.length; i++)
                iconChoice.append("", eventImages[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        eventForm.addCommand(okCommand);
        eventForm.addCommand(backCommand);

        appointmentField.setLabel(midlet.localize(Texts.APPOINTMENT) + ":");
        startField.setLabel(midlet.localize(Texts.START) + ":");
        endField.setLabel(midlet.localize(Texts.END) + ":");
        appointmentForm.addCommand(okCommand);
        appointmentForm.addCommand(backCommand);

    }

    /**
     * Every command ends by showing this canvas again, except a failed appointment time check. A
     * Back (CANCEL) command therefore leaves without saving anything.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            if (d == noteForm) {
                // Blank or whitespace-only text saves nothing, and the list stays as it was.
                if (noteField.getString().trim().length() > 0) {
                    noteText = noteField.getString().trim();
                    saveNote();
                    rebuildRowList();
                    selectedRow = 0;
                    // The saved entry is found again by its id and kind so the list keeps it
                    // selected.
                    for (int i = 0; i < rowRecordIds.length; i++) {
                        if (rowRecordIds[i] == entryId && rowKinds[i] == KIND_NOTE) {
                            selectedRow = i;
                        }
                    }
                }
            }
            if (d == eventForm) {
                if (eventField.getString().trim().length() > 0) {
                    noteText = eventField.getString().trim();

                    // The choice indices are stored as they are, in the order set by updateLabels.
                    repeatRule = (byte) repeatChoice.getSelectedIndex();
                    iconIndex = (byte) iconChoice.getSelectedIndex();

                    saveEvent();
                    rebuildRowList();
                    selectedRow = 0;
                    for (int i = 0; i < rowRecordIds.length; i++) {
                        if (rowRecordIds[i] == entryId && rowKinds[i] == KIND_EVENT) {
                            selectedRow = i;
                        }
                    }
                }
            }


            if (d == appointmentForm) {
                // Appointments are saved even with empty text; only the time order is checked.
                noteText = appointmentField.getString().trim();
                // The field's value is taken as milliseconds from midnight UTC. Adding the raw
                // offset gives local time, wrapped once into one day. E.g. an offset of +2 h
                // (7,200,000 ms) and a value of 27,000,000 ms give 34,200,000 ms, that is 570
                // minutes or 09:30.
                TimeZone timeZone = TimeZone.getDefault();
                long t = startField.getDate().getTime() + timeZone.getRawOffset();
                if (t < 0) {
                    t += 24 * 60 * 60 * 1000;
                }
                if (t >= 24 * 60 * 60 * 1000) {
                    t -= 24 * 60 * 60 * 1000;
                }
                // Milliseconds to whole minutes, then the hour and the minute within the hour.
                long minutes = t / 1000 / 60;
                apptStartHour = (byte) (minutes / 60);
                apptStartMinute = (byte) (minutes % 60);

                // The end time is converted in the same way.
                t = endField.getDate().getTime() + timeZone.getRawOffset();
                if (t < 0) {
                    t += 24 * 60 * 60 * 1000;
                }
                if (t >= 24 * 60 * 60 * 1000) {
                    t -= 24 * 60 * 60 * 1000;
                }
                minutes = t / 1000 / 60;
                apptEndHour = (byte) (minutes / 60);
                apptEndMinute = (byte) (minutes % 60);

                // A start after the end shows an error and returns before saving, leaving the form
                // on screen after the alert. Local times are compared, as the field's time may lie
                // on the day before or after.
                if (apptStartHour * 60 + apptStartMinute > apptEndHour * 60 + apptEndMinute) {
                    Alert alert = new Alert(midlet.localize(Texts.ERROR), midlet.localize(Texts.ERROR), null, AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert, appointmentForm);
                    return;
                }

                // Saving uses the editIndex and entryId set when keyPressed opened the form.
                saveAppointment();
                rebuildRowList();
                selectedRow = 0;
                for (int i = 0; i < rowRecordIds.length; i++) {
                    if (rowRecordIds[i] == entryId && rowKinds[i] == KIND_APPOINTMENT) {
                        selectedRow = i;
                    }
                }

            }
        }

        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Record ids are read as 1 to getNumRecords, so Vector index n stands for record id n + 1,
     * which writeMarkerRecord relies on when it overwrites.
     */
    private void loadMarkers() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("cc_marker", false);
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            markerRecords = new Vector(recordStore.getNumRecords());
            for (int i = 0; i < recordStore.getNumRecords(); i++) {
                byte[] bytes = recordStore.getRecord(i + 1);
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);
                // Each record goes into a fresh 34-byte array: 3 header bytes and one byte for
                // each of up to 31 days. A shorter stored record leaves the rest at 0.
                byte[] record = new byte[34];
                dis.read(record);

                markerRecords.addElement(record);
                dis.close();
                bais.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // Any failure, including a store that does not exist yet, starts with no markers.
            markerRecords = new Vector();
        }
    }

    /**
     * i == -1 adds the element just appended to the end of markerRecords as a new record; any
     * other i replaces record id i + 1. Errors are ignored, so memory and store can differ after a
     * failed write.
     */
    private void writeMarkerRecord(int i) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("cc_marker", true);
            boolean newRecord = (i == -1);
            if (i == -1) i = markerRecords.size() - 1;
            byte[] bytes = (byte[]) markerRecords.elementAt(i);
            if (newRecord) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(i + 1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
        }
        // Closing has its own try so it runs even after a failed write.
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Finds this month's record by year and month, with the last match winning. It then builds a
     * new 34-byte record from the marker grid and replaces or appends it, in memory and in the
     * store.
     */
    public void saveMarker() {
        int i = -1;
        byte[] record = new byte[34];
        for (int n = 0; n < markerRecords.size(); n++) {
            record = (byte[]) markerRecords.elementAt(n);
            // Years are split into hundreds and remainder, e.g. 1999 is stored as 19 and 99 and
            // read back as 19 * 100 + 99.
            if (record[0] * 100 + record[1] == year && record[2] == month) {
                i = n;
            }
        }


        record = new byte[34];
        record[0] = (byte) (year / 100);
        record[1] = (byte) (year % 100);
        record[2] = (byte) month;

        // One byte per day of the month follows the year/month header
        int index = 3;
        // newWeek is true before day 1 and again from the next month's day 1, and bytes are copied
        // only in between. Day 1 of the month is always in row 0, and previous-month cells never
        // hold 1, so a 1 with j > 0 marks the next month. E.g. a 30-day month fills record[3] to
        // record[32] and leaves record[33] at 0.
        boolean newWeek = true;
        for (int j = 0; j < markers.length; j++) {
            for (int k = 0; k < markers[j].length; k++) {
                if (newWeek && dayGrid[j][k] == 1) {
                    newWeek = false;
                }
                if (!newWeek) {
                    if (j > 0 && dayGrid[j][k] == 1) {
                        newWeek = true;

                    } else {
                        record[index++] = markers[j][k];

                    }
                }
            }
        }

        if (i >= 0) {
            markerRecords.setElementAt(record, i);
        } else {
            markerRecords.addElement(record);
        }

        // i is -1 for an appended record, which writeMarkerRecord turns into a new store record.
        writeMarkerRecord(i);
    }

    /**
     * Each store record is a 10-byte header followed by a UTF string, and it becomes two Vector
     * elements, which is why the capacity is doubled.
     */
    private void loadNotes() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("cc_notes", false);
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            noteRecords = new Vector(recordStore.getNumRecords() * 2);
            for (int i = 0; i < recordStore.getNumRecords(); i++) {
                byte[] bytes = recordStore.getRecord(i + 1);
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);
                byte[] record = new byte[10];
                dis.read(record);
                noteRecords.addElement(record);
                // Reads the length-prefixed string that writeNoteRecord wrote after the header.
                String s = dis.readUTF();
                noteRecords.addElement(s);
                dis.close();
                bais.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            noteRecords = new Vector();
        }
    }

    /**
     * i is the even Vector index of a header, or -1 for the pair just appended, found at size - 2.
     * An existing pair goes to record id i / 2 + 1, e.g. index 6 to record 4.
     */
    private void writeNoteRecord(int i) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("cc_notes", true);
            ByteArrayOutputStream baos = null;

            boolean newRecord = (i == -1);

            if (i == -1) i = noteRecords.size() - 2;

            baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Header bytes are written raw, then the text with writeUTF, the same layout loadNotes
            // reads.
            dos.write((byte[]) noteRecords.elementAt(i));
            dos.writeUTF((String) noteRecords.elementAt(i + 1));
            byte[] bytes = baos.toByteArray();
            if (newRecord) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord((i / 2) + 1, bytes, 0, bytes.length);
            }

            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Appointment header: bytes 0 to 2 are year and month, 3 the day (selectedDay), 4 the entry
     * id within that day, 5 KIND_APPOINTMENT, and 6 to 9 start hour, start minute, end hour and
     * end minute in local time. editIndex -1 appends; otherwise that pair is overwritten.
     */
    public void saveAppointment() {
        int i = editIndex;

        byte[] record = new byte[10];
        record[0] = (byte) (year / 100);
        record[1] = (byte) (year % 100);
        record[2] = (byte) (month);
        record[3] = (byte) (selectedDay);
        // entryId is kept as a byte, the same width rowRecordIds holds.
        record[4] = (byte) (entryId);
        record[5] = KIND_APPOINTMENT;

        record[6] = apptStartHour;
        record[7] = apptStartMinute;
        record[8] = apptEndHour;
        record[9] = apptEndMinute;
        // Lights the reminder mark for this day right away, without a full rebuild. Only in-month
        // cells are tested because cells of the neighbouring months can carry the same number.
        for (int j = 0; j < dayGrid.length; j++) {
            for (int k = 0; k < dayGrid[j].length; k++) {
                if (outOfMonth[j][k] != 1 && dayGrid[j][k] == selectedDay) {
                    reminderFlags[j][k] = 1;
                }
            }
        }

        if (i >= 0) {
            noteRecords.setElementAt(record, i);
            noteRecords.setElementAt(noteText, i + 1);
        } else {
            noteRecords.addElement(record);
            noteRecords.addElement(noteText);
        }
        // editIndex -1 makes writeNoteRecord add a new store record; otherwise it overwrites the
        // pair's record.
        writeNoteRecord(i);

    }


    /**
     * Writes kind KIND_EVENT, which the event form and its list rows use. Byte 6 is the repeat
     * choice index (the repeat rule), byte 7 the icon choice index (0 for none), and byte 8 the
     * cursor column used by repeat rule 1.
     */
    public void saveEvent() {
        int i = editIndex;

        byte[] record = new byte[10];
        record[0] = (byte) (year / 100);
        record[1] = (byte) (year % 100);
        record[2] = (byte) (month);
        record[3] = (byte) (selectedDay);
        record[4] = (byte) (entryId);
        record[5] = KIND_EVENT;

        record[6] = repeatRule;
        record[7] = iconIndex;
        // gridCol equals selectedColumn while the list is open: keyPressed copies it when the list
        // opens, and list keys do not move the cursor.
        record[8] = (byte) gridCol;

        if (i >= 0) {
            noteRecords.setElementAt(record, i);
            noteRecords.setElementAt(noteText, i + 1);
        } else {
            noteRecords.addElement(record);
            noteRecords.addElement(noteText);
        }
        writeNoteRecord(i);
      

        // Unlike the note and appointment saves, this clears eventLevels for the whole grid and
        // recomputes it from every event record, since one repeating event can light many cells.
        for (int j = 0; j < dayGrid.length; j++)
            for (int k = 0; k < dayGrid[j].length; k++)
                eventLevels[j][k] = 0;
        for (int n = 0; n < noteRecords.size() / 2; n++) {
            byte[] note = (byte[]) noteRecords.elementAt(n * 2);
            // Event records taken: rule 0 only in this year and month, rules 1 and 2 in any month,
            // rule 3 in this month of any year. Each clause tests byte 5, so notes and
            // appointments never pass.
            if ((note[0] * 100 + note[1] == year && note[2] == month && note[6] == 0 && note[5] == KIND_EVENT)
                    || (note[6] == 1 && note[5] == KIND_EVENT) || (note[6] == 2 && note[5] == KIND_EVENT)
                    || (note[2] == month && note[6] == 3 && note[5] == KIND_EVENT)
                    ) {

                int noteDay = note[3];

                for (int j = 0; j < dayGrid.length; j++) {
                    for (int k = 0; k < dayGrid[j].length; k++) {
                        // For rules 0, 2 and 3 the in-month cell with the record's day number is
                        // lit. When two events share a cell, the later record in the Vector sets
                        // the level.
                        if (outOfMonth[j][k] != 1 && dayGrid[j][k] == noteDay) {
                            if (note[0] * 100 + note[1] == year && note[2] == month && note[6] == 0 && note[5] == KIND_EVENT) {
                                // Level is 1 + 10 * icon: icon 0 gives 1, which shows only the
                                // event mark, and icon 3 gives 31, which also draws strip row 5.
                                eventLevels[j][k] = (byte) (1 + (note[7] * 10));
                            }
                            if (note[6] == 2 && note[5] == KIND_EVENT) {
                                eventLevels[j][k] = (byte) (1 + (note[7] * 10));
                            }
                            if (note[2] == month && note[6] == 3 && note[5] == KIND_EVENT) {
                                eventLevels[j][k] = (byte) (1 + (note[7] * 10));
                            }
                        }
                        // Rule 1 ignores the day number and lights every in-month cell in the
                        // column stored in byte 8, in any month, including months before the event
                        // was made.
                        if (outOfMonth[j][k] != 1 && note[6] == 1 && note[5] == KIND_EVENT && note[8] == k) {
                            eventLevels[j][k] = (byte) (1 + (note[7] * 10));

                        }

                    }
                }
            }
        }
    }

    /**
     * Writes kind KIND_NOTE with bytes 6 to 9 left at 0; only the text carries content.
     */
    public void saveNote() {
        int i = editIndex;

        byte[] record = new byte[10];
        record[0] = (byte) (year / 100);
        record[1] = (byte) (year % 100);
        record[2] = (byte) (month);
        record[3] = (byte) (selectedDay);
        record[4] = (byte) (entryId);
        record[5] = KIND_NOTE;


        for (int j = 0; j < dayGrid.length; j++) {
            for (int k = 0; k < dayGrid[j].length; k++) {
                // Lights the note mark for this day without a full rebuild.
                if (outOfMonth[j][k] != 1 && dayGrid[j][k] == selectedDay) {
                    noteFlags[j][k] = 1;
                }
            }
        }

        if (i >= 0) {
            noteRecords.setElementAt(record, i);
            noteRecords.setElementAt(noteText, i + 1);
        } else {
            noteRecords.addElement(record);
            noteRecords.addElement(noteText);
        }
        writeNoteRecord(i);

    }

    /**
     * Rebuilds the list for the day in selectedDay (column selectedColumn). Row 0 is the KIND_EVENT
     * header followed by its entries, then the KIND_APPOINTMENT header and entries, then the
     * KIND_NOTE header and entries. Headers have id -1, so the arrays hold entries + 3. This also
     * refreshes that day's grid flags. It leaves selectedRow at 0, so callers wanting another row
     * set it afterwards.
     */
    private void rebuildRowList() {
        // Three parallel Vectors collect, in store order, the matching headers, their pair numbers
        // as strings and their texts.
        Vector rows = new Vector();
        Vector positions = new Vector();
        Vector labels = new Vector();
        // First clears the selected day's own flags so removed entries stop showing; the loops
        // below set them again from what still matches.
        for (int i = 0; i < dayGrid.length; i++) {
            for (int j = 0; j < dayGrid[i].length; j++) {
                if (outOfMonth[i][j] != 1 && dayGrid[i][j] == selectedDay) {
                    noteFlags[i][j] = 0;
                    reminderFlags[i][j] = 0;
                    eventLevels[i][j] = 0;
                }
            }
        }
        // Notes, appointments and rule-0 events must match the exact date. Rule-1 events need byte
        // 8 equal to selectedColumn, rule-2 events the day number, and rule-3 events the month and
        // day.
        for (int i = 0; i < noteRecords.size() / 2; i++) {
            byte[] record = (byte[]) noteRecords.elementAt(i * 2);
            if ((record[0] * 100 + record[1] == year && record[2] == month && record[3] == selectedDay && record[5] == KIND_NOTE) ||
                    (record[0] * 100 + record[1] == year && record[2] == month && record[3] == selectedDay && record[5] == KIND_APPOINTMENT) ||
                    (record[0] * 100 + record[1] == year && record[2] == month && record[3] == selectedDay && record[6] == 0 && record[5] == KIND_EVENT) ||
                    (record[6] == 1 && record[8] == selectedColumn && record[5] == KIND_EVENT) ||
                    (record[3] == selectedDay && record[6] == 2 && record[5] == KIND_EVENT) ||
                    (record[2] == month && record[3] == selectedDay && record[6] == 3 && record[5] == KIND_EVENT)
                    ) {
                rows.addElement(record);
                positions.addElement(String.valueOf(i));
                labels.addElement(noteRecords.elementAt(i * 2 + 1));
            }
        }
        // Three extra slots hold the headers. E.g. two events and one note give 6 rows: event
        // header, two events, appointment header, note header, note.
        rowKinds = new byte[rows.size() + 3];
        rowRecordIds = new byte[rows.size() + 3];
        startHours = new byte[rows.size() + 3];
        startMinutes = new byte[rows.size() + 3];
        endHours = new byte[rows.size() + 3];
        endMinutes = new byte[rows.size() + 3];
        rowLabels = new String[rows.size() + 3];
        rowRecordIndex = new int[rows.size() + 3];
        // selectedRow serves as the write position while the arrays fill.
        selectedRow = 0;
        rowKinds[selectedRow] = KIND_EVENT;
        rowRecordIds[selectedRow] = -1;
        rowLabels[selectedRow] = midlet.localize(Texts.EVENT);
        selectedRow++;
        for (int i = 0; i < rows.size(); i++) {
            byte[] record = (byte[]) rows.elementAt(i);
            if (record[5] == KIND_EVENT) {
                rowKinds[selectedRow] = KIND_EVENT;
                rowRecordIds[selectedRow] = record[4];
                // For KIND_EVENT rows the time arrays are reused: startHours holds the repeat byte,
                // startMinutes the icon, and endHours the column. keyPressed reads them back into
                // the form choices.
                startHours[selectedRow] = record[6];
                startMinutes[selectedRow] = record[7];
                endHours[selectedRow] = record[8];
                rowLabels[selectedRow] = (String) labels.elementAt(i);
                // The pair number goes back to an int so deletes and edits can find the header at
                // twice this index.
                rowRecordIndex[selectedRow] = Integer.parseInt((String) positions.elementAt(i));
                for (int j = 0; j < dayGrid.length; j++) {
                    for (int k = 0; k < dayGrid[j].length; k++) {
                        // Rule-1 events light every in-month cell in their stored column; other
                        // rules light the cell with their day number.
                        if (outOfMonth[j][k] != 1 && dayGrid[j][k] == record[3] && record[6] !=1) {
                            eventLevels[j][k] = (byte) (1 + (record[7] * 10));
                        }
                        if (outOfMonth[j][k] != 1 && record[6] == 1 && record[8] == k) {
                            eventLevels[j][k] = (byte) (1 + (record[7] * 10));
                        }
                    }
                }
                selectedRow++;
            }
        }
        rowKinds[selectedRow] = KIND_APPOINTMENT;
        rowRecordIds[selectedRow] = -1;
        rowLabels[selectedRow] = midlet.localize(Texts.APPOINTMENT);
        selectedRow++;
        for (int i = 0; i < rows.size(); i++) {
            byte[] record = (byte[]) rows.elementAt(i);
            if (record[5] == KIND_APPOINTMENT) {
                rowKinds[selectedRow] = KIND_APPOINTMENT;
                rowRecordIds[selectedRow] = record[4];
                // Appointment times are copied for the list text, the detail pane and the edit
                // form.
                startHours[selectedRow] = record[6];
                startMinutes[selectedRow] = record[7];
                endHours[selectedRow] = record[8];
                endMinutes[selectedRow] = record[9];
                rowLabels[selectedRow] = (String) labels.elementAt(i);
                rowRecordIndex[selectedRow] = Integer.parseInt((String) positions.elementAt(i));
                for (int j = 0; j < dayGrid.length; j++) {
                    for (int k = 0; k < dayGrid[j].length; k++) {
                        if (outOfMonth[j][k] != 1 && dayGrid[j][k] == record[3]) {
                            reminderFlags[j][k] = 1;
                        }
                    }
                }
                selectedRow++;
            }
        }
        rowKinds[selectedRow] = KIND_NOTE;
        rowRecordIds[selectedRow] = -1;
        rowLabels[selectedRow] = midlet.localize(Texts.NOTE);
        selectedRow++;
        for (int i = 0; i < rows.size(); i++) {
            byte[] record = (byte[]) rows.elementAt(i);
            if (record[5] == KIND_NOTE) {
                rowKinds[selectedRow] = KIND_NOTE;
                rowRecordIds[selectedRow] = record[4];
                rowLabels[selectedRow] = (String) labels.elementAt(i);
                rowRecordIndex[selectedRow] = Integer.parseInt((String) positions.elementAt(i));
                for (int j = 0; j < dayGrid.length; j++) {
                    for (int k = 0; k < dayGrid[j].length; k++) {
                        if (outOfMonth[j][k] != 1 && dayGrid[j][k] == record[3]) {
                            noteFlags[j][k] = 1;
                        }
                    }
                }
                selectedRow++;
            }
        }
        selectedRow = 0;
    }

    /**
     * Same layout as the marker loader but with 4-byte records; Vector index n stands for record
     * id n + 1.
     */
    private void loadImages() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("cc_image", false);
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;

            imageRecords = new Vector(recordStore.getNumRecords());
            for (int i = 0; i < recordStore.getNumRecords(); i++) {
                byte[] bytes = recordStore.getRecord(i + 1);
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);
                byte[] record = new byte[4];
                dis.read(record);

                imageRecords.addElement(record);
                dis.close();
                bais.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            imageRecords = new Vector();
        }
    }

    /**
     * Same scheme as writeMarkerRecord: -1 adds the last element, any other i overwrites record id
     * i + 1, and errors are ignored.
     */
    private void writeImageRecord(int i) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("cc_image", true);
            boolean newRecord = (i == -1);
            if (i == -1) i = imageRecords.size() - 1;
            byte[] bytes = (byte[]) imageRecords.elementAt(i);
            if (newRecord) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(i + 1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Stores monthImageIndex for this year and month, replacing the month's record if one exists
     * or appending otherwise.
     */
    public void saveImage() {
        int i = -1;
        byte[] record = new byte[4];
        for (int n = 0; n < imageRecords.size(); n++) {
            record = (byte[]) imageRecords.elementAt(n);
            if (record[0] * 100 + record[1] == year && record[2] == month) {
                i = n;
            }
        }


        record = new byte[4];
        record[0] = (byte) (year / 100);
        record[1] = (byte) (year % 100);
        record[2] = (byte) month;
        record[3] = (byte) monthImageIndex;

        if (i >= 0) {
            imageRecords.setElementAt(record, i);
        } else {
            imageRecords.addElement(record);
        }

        writeImageRecord(i);
    }

    /**
     * Returns the picture index of the last record for this year and month, or -1 when there is
     * none; buildMonthGrid then keeps month % 4.
     */
    public int getStoredImageIndex() {
        byte imageIndex = -1;
        byte[] record = new byte[4];
        for (int i = 0; i < imageRecords.size(); i++) {
            record = (byte[]) imageRecords.elementAt(i);
            if (record[0] * 100 + record[1] == year && record[2] == month) {
                imageIndex = record[3];
            }
        }
        return imageIndex;
    }

    /**
     * serviceRepaints waits for the pending paint to finish, so the screen is current before the
     * next key is handled.
     */
    protected void refresh() {
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        resetClip(g);

       
        // The month picture is loaded only when its index changes. Dropping the old image and
        // collecting first lowers peak memory. loadedImageIndex changes only after a successful
        // load, so a failed load is tried again on the next paint.
        if (monthImageIndex != loadedImageIndex) {
            monthImage = null;
            System.gc();
            try {
                monthImage = Image.createImage("/im" + monthImageIndex + ".png");
                loadedImageIndex = monthImageIndex;
            } catch (IOException e) {
            }
        }

        // The grid layout below is measured from tableTop.
        int tableHeight = tableImage.getHeight();
        // tableTop is the y at which the table image starts so that its bottom meets the bottom of
        // the screen; the grid is laid out from there.
        int tableTop = this.getHeight() - tableHeight;
        // Compact view draws the table image twice, one copy 12 px above the top and one 12 px
        // below its usual place, with the month picture centred vertically, and nothing else.
        if (compactMode) {
            g.drawImage(tableImage, 0, -12, Graphics.TOP | Graphics.LEFT);
            g.drawImage(tableImage, 0, tableTop + 12, Graphics.TOP | Graphics.LEFT);

            if (monthImage != null) {
                g.drawImage(monthImage, 0, this.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            return;
        } else {
            if (monthImage != null) {
                g.drawImage(monthImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (compactMode) {
                return;
            } else {

                // Grid view: table, weekday names, title, cursor bands, day digits and marks, in
                // that order so later ones draw on top.
                g.drawImage(tableImage, 0, tableTop, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                if (viewMode == VIEW_GRID) {
                    for (int i = 0; i < COLUMNS; i++) {
                        // Columns that midlet.isWeekdayEnabled reports true get the first colour,
                        // others the second.
                        g.setColor(midlet.isWeekdayEnabled(i) ? 0xff1155 : 0xff8800);
                        // width * (2i + 1) / 14 is the centre of column i of seven equal columns;
                        // on a 128-px screen column 0 centres at 9 and column 3 at 64.
                        g.drawString(midlet.localizeTable(Texts.WEEKDAYS)[i], getWidth() * (i * 2 + 1) / 14, tableTop + 1, Graphics.TOP | Graphics.HCENTER);
                    }



                    g.setColor(0x66ee00);
                    g.drawString(midlet.localizeTable(Texts.MONTHS)[month] + " " + year, getWidth() / 2, tableTop + 1 + 10 + 48, Graphics.TOP | Graphics.HCENTER);

                    // The cursor box spans 15 px around the column centre and one 8-px row. Rows
                    // start 10 px below tableTop, and six rows take 48 px, so the month title sits
                    // just below them.
                    int posX1 = getWidth() * (gridCol * 2 + 1) / 14 - 7;
                    int posX2 = getWidth() * (gridCol * 2 + 1) / 14 + 8;
                    int posY1 = tableTop + 10 + 8 * (gridRow) - 1;
                    int posY2 = tableTop + 10 + 8 * (gridRow + 1) + 0;

                    // Colour 0x666666FF is ARGB with alpha 0x66. A full-width row band and a
                    // six-row column band cross at the cursor, and the opaque box drawn next
                    // covers the crossing.
                    fillTranslucentRect(g, 0, posY1, this.getWidth(), posY2, 0x666666FF);
                    fillTranslucentRect(g, posX1, tableTop + 10, posX2, tableTop + 10 + 48, 0x666666FF);

                    g.setColor(0xeeeeee);
                    g.fillRect(posX1, posY1, posX2 - posX1, posY2 - posY1);
                    g.setColor(0x000088);
                    g.drawRect(posX1, posY1, posX2 - posX1, posY2 - posY1);
                    String t = "";
                    for (int i = 0; i < dayGrid.length; i++) {
                        for (int j = 0; j < dayGrid[i].length; j++) {
                            // The digit style row is outOfMonth * 2 + (enabled ? 1 : 0), from 0 to
                            // 3; e.g. an in-month day in an enabled column uses row 1, and a
                            // next-month day in a disabled column uses row 2.
                            drawDigits(g, dayGrid[i][j], getWidth() * (j * 2 + 1) / 14, tableTop + 10 + 8 * i + 1, outOfMonth[i][j] * 2 + (midlet.isWeekdayEnabled(j) ? 1 : 0));
                            if (markers[i][j] > 0 || noteFlags[i][j] > 0 || eventLevels[i][j] > 0 || reminderFlags[i][j] > 0) {
                                // The 16 x 10 mark area shares its top-left corner with the cursor
                                // box of the cell.
                                int iconWidth = 16, iconHeight = 10;
                                int markersX = getWidth() * (j * 2 + 1) / 14 - 7;
                                int markersY = tableTop + 10 + 8 * i - 1;
                                setClipRect(g, markersX, markersY, iconWidth, iconHeight);
                                // The strip rows are 10 px: row 0 is drawn for a note flag, 1 for
                                // an event, 2 for a reminder, row m + 2 for marker m and row n + 2
                                // for icon n. Drawing the strip that many rows higher through the
                                // 16x10 clip shows just that row. E.g. icon 2 (level 21) draws at
                                // markersY - 40.
                                if (eventLevels[i][j] >= 10) {
                                    g.drawImage(markersImage, markersX, markersY - iconHeight * (eventLevels[i][j] / 10 + 2), Graphics.TOP | Graphics.LEFT);
                                }
                                if (markers[i][j] > 0) {
                                    g.drawImage(markersImage, markersX, markersY - iconHeight * (markers[i][j] + 2), Graphics.TOP | Graphics.LEFT);
                                }
                                if (noteFlags[i][j] > 0) {
                                    g.drawImage(markersImage, markersX, markersY, Graphics.TOP | Graphics.LEFT);
                                }

                                if (eventLevels[i][j] > 0) {
                                    g.drawImage(markersImage, markersX, markersY - iconHeight, Graphics.TOP | Graphics.LEFT);
                                }
                                if (reminderFlags[i][j] > 0) {
                                    g.drawImage(markersImage, markersX, markersY - 2 * iconHeight, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                    }
                    // Marks leave a small clip behind, so the full clip is restored before later
                    // drawing.
                    resetClip(g);

                } else if (viewMode == VIEW_LIST) {

                    // List view: the area above the table gets translucent white (alpha 0xAA) so
                    // the rows stay readable over the picture.
                    fillTranslucentRect(g, 0, 0, this.getWidth(), tableTop - 0, 0xAAFFFFFF);

                 
                    // The top 10 px of the table image are reused as a header bar for the date
                    // title.
                    setClipRect(g, 0, 0, this.getWidth(), 10);
                    g.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    resetClip(g);
                    g.setColor(0x66ee00);

                    g.drawString(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);

                    g.setColor(0x000088);
                    int dy = 13;
                    int rowH = 12;

                    // Four rows fit at once. Once the selection passes row 3 it stays the bottom
                    // visible row, e.g. selectedRow 5 shows rows 2 to 5.
                    int startRow = 0;
                    if (selectedRow >= 4) {
                        startRow = selectedRow - 4 + 1;
                    }


                    // arrowsImage holds a 2 x 2 grid of tiles. The up arrow comes from its top row
                    // and the down arrow from its bottom row. The right column is used when rows
                    // are hidden above or below, respectively, and the left one otherwise.
                    int arrowW = arrowsImage.getWidth() / 2;
                    int arrowH = arrowsImage.getHeight() / 2;
                    int scrollX = this.getWidth() - scrollbarImage.getWidth() - 2;
                    int scrollY = 11;
                    setClipRect(g, scrollX, scrollY, arrowW, arrowH);
                    g.drawImage(arrowsImage, scrollX - (startRow > 0 ? arrowW : 0), scrollY, Graphics.TOP | Graphics.LEFT);
                    scrollY += arrowH + 1;
                    resetClip(g);
                    g.drawImage(scrollbarImage, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                    scrollY += scrollbarImage.getHeight() + 1;
                    setClipRect(g, scrollX, scrollY, arrowW, arrowH);
                    g.drawImage(arrowsImage, scrollX - (startRow + 4 < rowLabels.length ? arrowW : 0), scrollY - arrowH, Graphics.TOP | Graphics.LEFT);
                    resetClip(g);

                    for (int i = startRow; i - startRow < 4 && i < rowLabels.length; i++) {
                        if (i == selectedRow) {
                            fillTranslucentRect(g, 0, dy - 2, getWidth(), dy + rowH - 2, 0x666666FF);
                        }
                        String s = rowLabels[i];
                        // Appointment entries get their times as a prefix, zero padded, e.g. 9 and
                        // 5 become "09:05". A single time is shown when start equals end.
                        if (rowRecordIds[i] > -1 && rowKinds[i] == KIND_APPOINTMENT) {
                            if (startHours[i] == endHours[i] && startMinutes[i] == endMinutes[i]) {
                                s = (startHours[i] < 10 ? "0" + startHours[i] : "" + startHours[i]) + ":" + (startMinutes[i] < 10 ? "0" + startMinutes[i] : "" + startMinutes[i]) + "  " + s;


                            } else {
                                s = (startHours[i] < 10 ? "0" + startHours[i] : "" + startHours[i]) + ":" +
                                        (startMinutes[i] < 10 ? "0" + startMinutes[i] : "" + startMinutes[i]) + " - " +
                                        (endHours[i] < 10 ? "0" + endHours[i] : "" + endHours[i]) + ":" +
                                        (endMinutes[i] < 10 ? "0" + endMinutes[i] : "" + endMinutes[i]) + "  " + s;
                            }
                        }
                        // Characters are dropped from the end until the text plus "..." fits
                        // within the width less 20 px.
                        int w = getWidth() - 20;


                        if (g.getFont().stringWidth(s) > w) {
                            while (g.getFont().stringWidth(s + "...") > w) {
                                s = s.substring(0, s.length() - 1);
                            }
                            s += "...";
                        }
                        // Headers are drawn outlined in white at x 5; entries plain at x 10.
                        if (rowRecordIds[i] == -1) {
                            g.setColor(0xffffff);
                            drawOutlinedString(g, s, 5, dy, Graphics.TOP | Graphics.LEFT, 0x000066);


                        } else {
                            g.setColor(0x000088);
                            g.drawString(s, 10, dy, Graphics.TOP | Graphics.LEFT);
                        }
                        dy += rowH;
                    }
                    g.setColor(0x000088);
                    // The detail pane below tableTop shows the selected note's full text; headers
                    // show no pane.
                    if (rowKinds[selectedRow] == KIND_NOTE && rowRecordIds[selectedRow] > -1) {
                        g.setColor(0x66ee00);
                        g.drawString(midlet.localize(Texts.NOTE), (getWidth() - buttonsImage.getWidth()) / 2, tableTop + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x000088);

                        // Wraps to 122 px and shows four lines from scrollOffset, 11 px apart.
                        wrappedLines = midlet.wrapText(rowLabels[selectedRow], Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 120 + 2);
                        for (int i = 0; i < 4; i++) {
                            if (i + scrollOffset < wrappedLines.length && scrollOffset >= 0) {
                                g.drawString(wrappedLines[scrollOffset + i], 2, 12 + tableTop + i * 11, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        // Two 10-px buttons sit at the right of tableTop. Both are first drawn
                        // from the image's top row. The one chosen by deleteMode is then drawn
                        // again with the image 10 px higher, so it shows from the second row.
                        int buttonSize = 10;
                        int x = getWidth() - (2 * buttonSize);
                        setClipRect(g, x, tableTop, 2 * buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop, Graphics.TOP | Graphics.LEFT);
                        setClipRect(g, x + (deleteMode * buttonSize), tableTop, buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop - buttonSize, Graphics.TOP | Graphics.LEFT);
                        resetClip(g);

                        midlet.drawHintLeft(g, (deleteMode == 0 ? midlet.localize(Texts.NEW) : midlet.localize(Texts.DELETE)));
                    }

                    if (rowKinds[selectedRow] == KIND_EVENT && rowRecordIds[selectedRow] > -1) {
                       
                        g.setColor(0x66ee00);
                        g.drawString(midlet.localize(Texts.EVENT), (getWidth() - buttonsImage.getWidth()) / 2, tableTop + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x000088);

                        wrappedLines = midlet.wrapText(rowLabels[selectedRow], Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 120 + 2);
                        for (int i = 0; i < 4; i++) {
                            if (i + scrollOffset < wrappedLines.length && scrollOffset >= 0) {
                                g.drawString(wrappedLines[scrollOffset + i], 2, 12 + tableTop + i * 11, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        int buttonSize = 10;
                        int x = getWidth() - (2 * buttonSize);
                        setClipRect(g, x, tableTop, 2 * buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop, Graphics.TOP | Graphics.LEFT);
                        setClipRect(g, x + (deleteMode * buttonSize), tableTop, buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop - buttonSize, Graphics.TOP | Graphics.LEFT);
                        resetClip(g);

                        midlet.drawHintLeft(g, (deleteMode == 0 ? midlet.localize(Texts.NEW) : midlet.localize(Texts.DELETE)));


                    }

                    if (rowKinds[selectedRow] == KIND_APPOINTMENT && rowRecordIds[selectedRow] > -1) {

                        
                        g.setColor(0x66ee00);
                        g.drawString(midlet.localize(Texts.APPOINTMENT), (getWidth() - buttonsImage.getWidth()) / 2, tableTop + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x000088);
                        // The range text is built first and replaced by a single time when start
                        // equals end.
                        String s = (startHours[selectedRow] < 10 ? "0" + startHours[selectedRow] : "" + startHours[selectedRow]) + ":" +
                                (startMinutes[selectedRow] < 10 ? "0" + startMinutes[selectedRow] : "" + startMinutes[selectedRow]) + " - " +
                                (endHours[selectedRow] < 10 ? "0" + endHours[selectedRow] : "" + endHours[selectedRow]) + ":" +
                                (endMinutes[selectedRow] < 10 ? "0" + endMinutes[selectedRow] : "" + endMinutes[selectedRow]) + "  " + rowLabels[selectedRow];
                        if (startHours[selectedRow] == endHours[selectedRow] && startMinutes[selectedRow] == endMinutes[selectedRow]) {
                            s = (startHours[selectedRow] < 10 ? "0" + startHours[selectedRow] : "" + startHours[selectedRow]) + ":" +
                                    (startMinutes[selectedRow] < 10 ? "0" + startMinutes[selectedRow] : "" + startMinutes[selectedRow]) + "  " + rowLabels[selectedRow];

                        }
                        wrappedLines = midlet.wrapText(s, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 120 + 2);
                        for (int i = 0; i < 4; i++) {
                            if (i + scrollOffset < wrappedLines.length && scrollOffset >= 0) {
                                g.drawString(wrappedLines[scrollOffset + i], 2, 12 + tableTop + i * 11, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        int buttonSize = 10;
                        int x = getWidth() - (2 * buttonSize);
                        setClipRect(g, x, tableTop, 2 * buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop, Graphics.TOP | Graphics.LEFT);
                        setClipRect(g, x + (deleteMode * buttonSize), tableTop, buttonSize, buttonSize);
                        g.drawImage(buttonsImage, x, tableTop - buttonSize, Graphics.TOP | Graphics.LEFT);
                        resetClip(g);

                        midlet.drawHintLeft(g, (deleteMode == 0 ? midlet.localize(Texts.NEW) : midlet.localize(Texts.DELETE)));


                    }
                    // On a header row the left hint is Add, drawn after any entry hint.
                    if (rowRecordIds[selectedRow] == -1) {
                        String hint = midlet.localize(Texts.ADD);
                        midlet.drawHintLeft(g, hint);


                    }

                    String option = midlet.localize(Texts.MENU);
                    midlet.drawHintRight(g, option);


                } else {

                    // This branch draws a date title and the current wrappedLines with the same
                    // button pair and hints.
                    g.setColor(0x66ee00);
                    drawOutlinedString(g, selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year, (getWidth() - buttonsImage.getWidth()) / 2, tableTop + 2, Graphics.TOP | Graphics.HCENTER, 0x000066);

                    g.setColor(0x000088);

                    for (int i = 0; i < 4; i++) {
                        if (i + scrollOffset < wrappedLines.length && scrollOffset >= 0) {
                            g.drawString(wrappedLines[scrollOffset + i], 3, tableTop + 17 + i * 13, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    int buttonSize = 10;
                    int x = getWidth() - (2 * buttonSize);
                    setClipRect(g, x, tableTop, 2 * buttonSize, buttonSize);
                    g.drawImage(buttonsImage, x, tableTop, Graphics.TOP | Graphics.LEFT);
                    setClipRect(g, x + (deleteMode * buttonSize), tableTop, buttonSize, buttonSize);
                    g.drawImage(buttonsImage, x, tableTop - buttonSize, Graphics.TOP | Graphics.LEFT);
                    resetClip(g);


                    String hint = deleteMode == 0 ? midlet.localize(Texts.NEW) : midlet.localize(Texts.DELETE);
                    midlet.drawHintLeft(g, hint);
                    String option = midlet.localize(Texts.MENU);
                    midlet.drawHintRight(g, option);

                 
                }

            }
        }

    }


    public void drawDigits(Graphics g, int n, int x, int y, int line) {

        int h = 6, w = 5;
        x -= 5;
        setClipRect(g, x, y, w, h);
        if (n > 9) {
            g.drawImage(digitsImage, x - w * (n / 10), y - h * line, Graphics.TOP | Graphics.LEFT);
        }
        x += 7;
        setClipRect(g, x, y, w, h);
        g.drawImage(digitsImage, x - w * (n % 10), y - h * line, Graphics.TOP | Graphics.LEFT);


    }


    /**
     * Setting the clip and then intersecting it with the same rectangle leaves exactly that
     * rectangle as the clip.
     */
    public void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.clipRect(x, y, w, h);
    }


    public void resetClip(Graphics g) {
        setClipRect(g, 0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * DirectGraphics.fillPolygon takes an ARGB colour, so the alpha byte blends with what is
     * below. The arguments are two opposite corners, not a width and height.
     */
    public void fillTranslucentRect(Graphics g, int x1, int y1, int x2, int y2, int color) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(new int[]{x1, x2, x2, x1}, 0, new int[]{y1, y1, y2, y2}, 0, 4, color);
    }

    /**
     * The outline is the text drawn at four diagonal 1-px offsets in the outline colour; the text
     * itself then goes on top in the colour set before the call.
     */
    public void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(oldColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * In grid mode, star, right soft key, 7 and 9 run first, and compact mode stops there. The
     * list block handles every key in list mode and returns. Otherwise fire or the left soft key
     * opens the list, and the remaining keys move the cursor or change month, ending in one
     * refresh.
     */
    protected void keyPressed(int keyCode) {
        // actualKey records that the cursor left the month and in which direction; x is the column
        // where the adjoining month's day should land.
        int actualKey = -1, previousIndex = -1, x = -1;
        if (viewMode == VIEW_GRID) {
            if (keyCode == KEY_STAR) {
                compactMode = !compactMode;
            }

            // Markers are saved before the menu opens, since anything done from the menu may
            // rebuild the grid.
            if (keyCode == KEY_SOFTKEY2) {
                saveMarker();
                midlet.showMenu();
                return;
            }

            // The picture index cycles through 0 to 3 in both directions and is stored for this
            // year and month.
            if (keyCode == KEY_NUM7) {
                monthImageIndex--;
                if (monthImageIndex < 0)
                    monthImageIndex = 3;
                saveImage();
            }

            if (keyCode == KEY_NUM9) {
                monthImageIndex++;
                if (monthImageIndex >= 4)
                    monthImageIndex = 0;
                saveImage();
            }
            if (compactMode) {
                refresh();
                return;
            }
        }

        if (viewMode == VIEW_LIST) {
            if (keyCode == KEY_SOFTKEY2) {
                // buildMonthGrid needs the day and weekday of one date, and the cursor cell gives
                // both. It reloads the markers, so they are saved first.
                saveMarker();
                day = dayGrid[gridRow][gridCol];
                weekday = gridCol;
                buildMonthGrid();
                viewMode = VIEW_GRID;
            }

            // Soft key 1 or fire acts on the selected row. A header opens an empty form, an entry
            // in delete mode is deleted, and any other entry opens in its form for editing.
            if (keyCode == KEY_SOFTKEY1 || getGameAction(keyCode) == FIRE) {

                // A new entry gets the highest id of its kind in the
                // list plus 1, or 0 when there is none, e.g. ids 0 and 2 give 3. Ids are unique
                // only within the day's list.
                if (rowRecordIds[selectedRow] == -1 && rowKinds[selectedRow] == KIND_APPOINTMENT) {
                    entryId = -1;
                    for (int i = 0; i < rowRecordIds.length; i++) {
                        if (rowRecordIds[i] > entryId && rowKinds[i] == KIND_APPOINTMENT) {
                            entryId = rowRecordIds[i];
                        }
                    }
                    entryId++;
                    appointmentForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year);
                    appointmentField.setString("");
                    Date d = new Date();

                    // New appointments start and end at 09:00 local: 32,400,000 ms minus the raw
                    // offset, wrapped into one day. With an offset of +2 h the fields get
                    // 25,200,000 ms, which commandAction turns back into 09:00.
                    long t = 9 * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset();
                    if (t < 0) {
                        t += 24 * 60 * 60 * 1000;
                    }
                    if (t >= 24 * 60 * 60 * 1000) {
                        t -= 24 * 60 * 60 * 1000;
                    }
                    d.setTime(t);

                    startField.setDate(d);

                    d.setTime(t);

                    endField.setDate(d);
                    // -1 makes the save append a new pair.
                    editIndex = -1;
                    Display.getDisplay(midlet).setCurrent(appointmentForm);
                }

                if (rowRecordIds[selectedRow] > -1 && rowKinds[selectedRow] == KIND_APPOINTMENT) {
                    if (deleteMode != 0) {
                        // Deleting overwrites the header with zeros in place and keeps the text,
                        // so every later pair keeps its Vector index and record id. After the
                        // rebuild the cursor stays on the same row number, stepping back one if
                        // that row no longer exists.
                        noteRecords.setElementAt(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, rowRecordIndex[selectedRow] * 2);
                        writeNoteRecord(rowRecordIndex[selectedRow] * 2);
                        int row = selectedRow;
                        rebuildRowList();
                        selectedRow = row;
                        if (selectedRow >= rowLabels.length) {
                            selectedRow--;
                        }
                        refresh();
                        return;
                    }

                    entryId = rowRecordIds[selectedRow];
                    appointmentForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year);
                    appointmentField.setString(rowLabels[selectedRow]);
                    Date d = new Date();
                    TimeZone timeZone = TimeZone.getDefault();
                    // The reverse of the conversion in commandAction: 14:30 with an offset of +1 h
                    // gives 52,200,000 - 3,600,000 = 48,600,000 ms.
                    long t = startHours[selectedRow] * 60 * 60 * 1000 + startMinutes[selectedRow] * 60 * 1000 - timeZone.getRawOffset();
                    if (t < 0) {
                        t += 24 * 60 * 60 * 1000;
                    }
                    if (t >= 24 * 60 * 60 * 1000) {
                        t -= 24 * 60 * 60 * 1000;
                    }
                    d.setTime(t);

                    startField.setDate(d);

                    t = endHours[selectedRow] * 60 * 60 * 1000 + endMinutes[selectedRow] * 60 * 1000 - timeZone.getRawOffset();
                    if (t < 0) {
                        t += 24 * 60 * 60 * 1000;
                    }
                    if (t >= 24 * 60 * 60 * 1000) {
                        t -= 24 * 60 * 60 * 1000;
                    }
                    d = new Date(t);

                    endField.setDate(d);
                    // The even Vector index of the header, which the save overwrites together with
                    // the text after it.
                    editIndex = rowRecordIndex[selectedRow] * 2;
                    Display.getDisplay(midlet).setCurrent(appointmentForm);
                }


                if (rowRecordIds[selectedRow] == -1 && rowKinds[selectedRow] == KIND_EVENT) {
                    entryId = -1;
                    for (int i = 0; i < rowRecordIds.length; i++) {
                        if (rowRecordIds[i] > entryId && rowKinds[i] == KIND_EVENT) {
                            entryId = rowRecordIds[i];
                        }
                    }
                    entryId++;
                    // Event form titles leave out the year, unlike the note and appointment forms.
                    eventForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month]);
                    eventField.setString("");
                    for (int i = 0; i < repeatChoice.size(); i++) {
                        // New events default to repeat rule 0 (this date only)
                        // and no icon.
                        repeatChoice.setSelectedIndex(i, (i == 0));
                    }
                    for (int i = 0; i < iconChoice.size(); i++) {
                        iconChoice.setSelectedIndex(i, (i == 0));
                    }
                    editIndex = -1;
                    Display.getDisplay(midlet).setCurrent(eventForm);
                }

                if (rowRecordIds[selectedRow] > -1 && rowKinds[selectedRow] == KIND_EVENT) {
                    if (deleteMode != 0) {
                        noteRecords.setElementAt(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, rowRecordIndex[selectedRow] * 2);
                        writeNoteRecord(rowRecordIndex[selectedRow] * 2);
                        int row = selectedRow;
                        rebuildRowList();
                        selectedRow = row;
                        if (selectedRow >= rowLabels.length) {
                            selectedRow--;
                        }
                        refresh();
                        return;
                    }


                    entryId = rowRecordIds[selectedRow];
                    eventForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month]);
                    eventField.setString(rowLabels[selectedRow]);
                    for (int i = 0; i < repeatChoice.size(); i++) {
                        // For these rows startHours holds the repeat byte and startMinutes the
                        // icon byte, as filled by rebuildRowList.
                        repeatChoice.setSelectedIndex(i, (startHours[selectedRow] == i));
                    }
                    for (int i = 0; i < iconChoice.size(); i++) {
                        iconChoice.setSelectedIndex(i, (startMinutes[selectedRow] == i));
                    }
                    editIndex = rowRecordIndex[selectedRow] * 2;
                    Display.getDisplay(midlet).setCurrent(eventForm);
                }


                if (rowRecordIds[selectedRow] == -1 && rowKinds[selectedRow] == KIND_NOTE) {
                    entryId = -1;
                    for (int i = 0; i < rowRecordIds.length; i++) {
                        if (rowRecordIds[i] > entryId && rowKinds[i] == KIND_NOTE) {
                            entryId = rowRecordIds[i];
                        }
                    }
                    entryId++;
                    noteForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year);
                    noteField.setString("");
                    editIndex = -1;
                    Display.getDisplay(midlet).setCurrent(noteForm);
                }

                if (rowRecordIds[selectedRow] > -1 && rowKinds[selectedRow] == KIND_NOTE) {
                    if (deleteMode != 0) {
                        noteRecords.setElementAt(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, rowRecordIndex[selectedRow] * 2);
                        writeNoteRecord(rowRecordIndex[selectedRow] * 2);
                        int row = selectedRow;
                        rebuildRowList();
                        selectedRow = row;
                        if (selectedRow >= rowLabels.length) {
                            selectedRow--;
                        }
                        refresh();
                        return;
                    }

                    entryId = rowRecordIds[selectedRow];
                    noteForm.setTitle(selectedDay + " " + midlet.localizeTable(Texts.MONTHS)[month] + " " + year);
                    noteField.setString(rowLabels[selectedRow]);
                    editIndex = rowRecordIndex[selectedRow] * 2;
                    Display.getDisplay(midlet).setCurrent(noteForm);
                }
            }

            // Up and down stop at the first and last rows, and the detail pane restarts at its
            // first line.
            if (getGameAction(keyCode) == UP || keyCode == KEY_NUM2) {
                selectedRow = selectedRow > 0 ? selectedRow - 1 : 0;
                scrollOffset = 0;
            } else if (getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) {
                selectedRow = selectedRow < rowLabels.length - 1 ? selectedRow + 1 : rowLabels.length - 1;
                scrollOffset = 0;
            }
            // Left or right on an entry toggles delete mode; headers ignore it. The mode stays
            // when moving to another entry and is cleared only when the list opens.
            if (rowRecordIds[selectedRow] > -1 && (getGameAction(keyCode) == LEFT || getGameAction(keyCode) == RIGHT)) {
                deleteMode = deleteMode == 0 ? 1 : 0;

            }
            refresh();
            return;
        }

        if (keyCode == KEY_SOFTKEY1 || getGameAction(keyCode) == FIRE) {

            viewMode = VIEW_LIST;

            // The list always opens in New mode.
            deleteMode = 0;
            // The list and any new records use the day number and column of the cursor.
            selectedDay = dayGrid[gridRow][gridCol];
            selectedColumn = gridCol;
            rebuildRowList();
            refresh();
            return;
        }

        // Key 1 goes to the previous month and keeps the day number, cut down to that month's
        // length.
        if (keyCode == KEY_NUM1) {
            saveMarker();
            previousIndex = dayGrid[gridRow][gridCol];

            month--;
            if (month < 0) {
                month = 11;
                year--;
            }

            // The column of day 1 in row 0, minus one with wrap, is the column of the previous
            // month's last day; that day and column are what buildMonthGrid needs.
            for (int i = 0; i < dayGrid[0].length; i++) {
                if (dayGrid[0][i] == 1) {
                    weekday = i;
                }
            }
            weekday--;
            if (weekday < 0) {
                weekday = COLUMNS - 1;
            }
            day = daysInMonth(month, year);

            monthImageIndex = month % 4;
            buildMonthGrid();

            // A day past the new month's end is cut down, e.g. 31 becomes 28 when the month has 28
            // days.
            day = previousIndex > day ? day : previousIndex;



            // The cursor moves to the in-month cell with the kept day number.
            for (int i = 0; i < dayGrid.length; i++) {
                for (int j = 0; j < dayGrid[i].length; j++) {
                    if (outOfMonth[i][j] == 0 && dayGrid[i][j] == day) {
                        gridRow = i;
                        gridCol = j;
                    }
                }
            }

        }
        // Key 3 goes to the next month in the same way.
        if (keyCode == KEY_NUM3) {
            saveMarker();
            previousIndex = dayGrid[gridRow][gridCol];
            day = daysInMonth(month, year);

            // The column of this month's last day plus one, wrapped, is the column of the next
            // month's day 1, built below with day = 1.
            for (int i = 0; i < dayGrid.length; i++) {
                for (int j = 0; j < dayGrid[i].length; j++) {
                    if (outOfMonth[i][j] == 0 && dayGrid[i][j] == day) {
                        weekday = j;
                    }
                }
            }
            weekday++;
            if (weekday > COLUMNS - 1) {
                weekday = 0;
            }

            day = 1;
            month++;
            if (month > 11) {
                month = 0;
                year++;
            }

            monthImageIndex = month % 4;
            buildMonthGrid();

            day = daysInMonth(month, year);
            day = previousIndex > day ? day : previousIndex;

            for (int i = 0; i < dayGrid.length; i++) {
                for (int j = 0; j < dayGrid[i].length; j++) {
                    if (outOfMonth[i][j] == 0 && dayGrid[i][j] == day) {
                        gridRow = i;
                        gridCol = j;
                    }
                }
            }

        }
        // Moving left onto a previous-month cell, or past column 0 of row 0, switches to the
        // previous month with its last day in column x.
        if (getGameAction(keyCode) == LEFT) {
            if (gridCol > 0) {
                gridCol--;
                if (outOfMonth[gridRow][gridCol] == 1) {
                    x = gridCol;
                    weekday = x;
                    actualKey = KEY_NUM1;
                }
            } else {
                if (gridRow == 0) {
                    x = 6;
                    weekday = x;
                    actualKey = KEY_NUM1;
                } else {
                    // Otherwise the cursor wraps to the end of the row above.
                    gridCol = COLUMNS - 1;
                    gridRow--;
                }
            }
            // The grid is rebuilt from the previous month's last day in column x, which also puts
            // the cursor on that day.
            if (actualKey != -1) {
                saveMarker();
                if (month > 0) {
                    month--;
                } else {
                    month = 11;
                    year--;
                }
                day = daysInMonth(month, year);
                monthImageIndex = month % 4;
                buildMonthGrid();
            }
        }
        // Moving right onto a next-month cell, or past column 6 on the month's last day, switches
        // to the next month with day 1 in column x.
        if (getGameAction(keyCode) == RIGHT) {
            if (gridCol < COLUMNS - 1) {
                gridCol++;
                if (outOfMonth[gridRow][gridCol] == 1) {

                    actualKey = KEY_NUM3;
                    x = gridCol;
                    weekday = x;
                }
            } else {
                // At column 6 the month continues on the next row unless this cell is its last
                // day.
                if (dayGrid[gridRow][gridCol] == daysInMonth(month, year)) {
                    actualKey = KEY_NUM3;
                    x = 0;
                    weekday = x;
                } else {
                    gridCol = 0;
                    gridRow++;
                }
            }
            if (actualKey != -1) {
                saveMarker();
                if (month < 11) {
                    month++;
                } else {
                    month = 0;
                    year++;
                }
                day = 1;
                monthImageIndex = month % 4;
                buildMonthGrid();
            }
        }
        // Moving up into the leading previous-month cells of row 0 slides right to day 1.
        if (getGameAction(keyCode) == UP) {
            if (gridRow > 0) {
                gridRow--;
                while (outOfMonth[gridRow][gridCol] == 1) {
                    gridCol++;
                }
            }
        }
        // Moving down into trailing next-month cells: if column 0 of that row is trailing too, the
        // row holds none of the month and the cursor stays; otherwise it slides left to the last
        // day.
        if (getGameAction(keyCode) == DOWN) {
            if (gridRow < ROWS - 1) {
                gridRow++;
                if (outOfMonth[gridRow][gridCol] == 1) {
                    if (outOfMonth[gridRow][0] == 1)
                        gridRow--;
                    else
                        while (outOfMonth[gridRow][gridCol] == 1) {
                            gridCol--;
                        }
                }
            }
        }
        // The marker cycles 0, 1, 2, 3, 0, and value m is drawn from strip row m + 2. It stays in
        // memory until saveMarker runs.
        if (keyCode == KEY_NUM0) {


            byte m = markers[gridRow][gridCol];
            byte n = (m < 3) ? ++m : (byte) 0;
            markers[gridRow][gridCol] = n;

        }
        refresh();

    }

    /**
     * m is 0-based. February gets a 29th day when y is divisible by 4, so month 1 of such a year
     * gives 29.
     */
    public int daysInMonth(int m, int y) {
        int days = DAYS_IN_MONTH[m];
        if (m == 1 && y % 4 == 0) {
            days++;
        }
        return days;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 makes column 0 Sunday.
     * Today's date and column are the known point buildMonthGrid starts from, and the cursor lands
     * on today.
     */
    public void resetToToday() {
        compactMode = false;
        viewMode = VIEW_GRID;

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // The default picture is month % 4 unless buildMonthGrid finds a stored one.
        monthImageIndex = month % 4;

        buildMonthGrid();
    }

    /**
     * Needs year, month, day and weekday to describe one day of the month and its column. It lays
     * out six rows (the previous month's tail, the month, the next month's head), restores stored
     * markers, relights the flags from the note records and picks the month picture.
     */
    public void buildMonthGrid() {
        // Step back from the known weekday of the current day to find the grid start
        int i = weekday;

        // After stepping back day times with wrap, i is (weekday - day) mod 7, the column just
        // before day 1. E.g. day 10 in column 2 gives i = 6, so day 1 falls in column 0.
        for (int j = 0; j < day; j++) {
            if (--i == -1) {
                i = 6;
            }
        }

        // first is the number for cell (0,0). -i gives i + 1 leading cells numbered up to 0, e.g.
        // i = 2 gives -2, -1, 0 and day 1 in column 3. i = 6 would fill a whole row with earlier
        // days, so the grid starts on day 1 instead.
        int first = -i;
        if (first == -6) {
            first = 1;
        }
        // k is the Vector index of this month's marker record, or -1 when there is none.
        int k = -1;
        byte[] record = new byte[34];
        for (int n = 0; n < markerRecords.size(); n++) {
            record = (byte[]) markerRecords.elementAt(n);
            if (record[0] * 100 + record[1] == year && record[2] == month) {
                k = n;
            }
        }

        if (k >= 0) {
            record = (byte[]) markerRecords.elementAt(k);
        }

        // l is the previous month's length, December of the year before for January. Leading cells
        // show l + first, e.g. l = 30 and first = -2 give 28.
        int l = month > 0 ? daysInMonth(month - 1, year) : daysInMonth(11, year - 1);
        boolean isNext = false;
        for (i = 0; i < dayGrid.length; i++) {
            for (int j = 0; j < dayGrid[i].length; j++) {
                markers[i][j] = 0;
                noteFlags[i][j] = 0;
                eventLevels[i][j] = 0;
                reminderFlags[i][j] = 0;
                if (first < 1) {
                    dayGrid[i][j] = (byte) (l + first);
                    outOfMonth[i][j] = 1;
                } else {
                    dayGrid[i][j] = (byte) first;
                    outOfMonth[i][j] = 0;
                    // The cursor goes to the cell of day; trailing cells with the same number are
                    // skipped.
                    if (first == day && !isNext) {
                        gridRow = i;
                        gridCol = j;

                    }
                    if (isNext) {
                        outOfMonth[i][j] = 1;
                    } else {
                        if (k >= 0) {
                            // The marker for day first sits at record byte first + 2, after the 3
                            // header bytes.
                            markers[i][j] = record[first + 2];
                        }
                    }
                }

                first++;
                // After the month's last day, numbering restarts at 1 for next-month cells.
                if (first > daysInMonth(month, year)) {
                    first = 1;
                    isNext = true;
                }
            }
        }
        // Records of this year and month set note and reminder flags by kind, and events follow
        // the same repeat rules as in saveEvent.
        for (int n = 0; n < noteRecords.size() / 2; n++) {
            byte[] r = (byte[]) noteRecords.elementAt(n * 2);
            if ((r[0] * 100 + r[1] == year && r[2] == month) ||
                    (r[0] * 100 + r[1] == year && r[2] == month && r[6] == 0 && r[5] == KIND_EVENT) ||
                    (r[6] == 1 && r[5] == KIND_EVENT) ||
                    (r[6] == 2 && r[5] == KIND_EVENT) ||
                    (r[2] == month && r[6] == 3 && r[5] == KIND_EVENT)
                    ) {
                // selectedDay is used here for the record's day, so after the call it holds the
                // last matching record's day; keyPressed sets it again when the list opens.
                selectedDay = r[3];
                for (int j = 0; j < dayGrid.length; j++) {
                    for (int kk = 0; kk < dayGrid[j].length; kk++) {
                        if (outOfMonth[j][kk] != 1 && dayGrid[j][kk] == selectedDay) {

                            if (r[5] == KIND_NOTE) {
                                noteFlags[j][kk] = 1;
                            }
                            if (r[5] == KIND_APPOINTMENT) {
                                reminderFlags[j][kk] = 1;
                            }
                            if (r[0] * 100 + r[1] == year && r[2] == month && r[6] == 0 && r[5] == KIND_EVENT) {
                                eventLevels[j][kk] = (byte) (1 + (r[7] * 10));

                            }
                            if (r[6] == 2 && r[5] == KIND_EVENT) {
                                eventLevels[j][kk] = (byte) (1 + (r[7] * 10));

                            }
                            if (r[2] == month && r[6] == 3 && r[5] == KIND_EVENT) {
                                eventLevels[j][kk] = (byte) (1 + (r[7] * 10));

                            }
                        }
                        if (outOfMonth[j][kk] != 1 && r[6] == 1 && r[5] == KIND_EVENT && r[8] == kk) {
                            eventLevels[j][kk] = (byte) (1 + (r[7] * 10));

                        }

                    }
                }
            }
        }
        // A stored picture for this year and month overrides the month % 4 default.
        int imageIndex = getStoredImageIndex();
        if (imageIndex >= 0) {
            monthImageIndex = imageIndex;
        }

    }
}
