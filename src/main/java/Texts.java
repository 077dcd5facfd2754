/**
 * Texts of the month view, the day list and its forms. Each table has one entry per language,
 * in the order of CCalendarN40.localeCodes: en da fr de es it ru.
 */
public class Texts {
    /**
     * The three header rows of the day list are labelled Event, Appointment and Note, in that
     * order, as the jobs test expects of a day with no entries.
     */
    public static final String[] NOTE = {"Note", "Note", "Note", "Notiz", "Nota", "Nota", "Заметка"};
    public static final String[] EVENT = {"Event", "Begivenhed", "Événement", "Ereignis", "Evento", "Evento", "Событие"};
    public static final String[] APPOINTMENT = {"Appointment", "Aftale", "Rendez-vous", "Termin", "Cita", "Appuntamento", "Встреча"};
    public static final String[] OK = {"OK", "OK", "OK", "OK", "Aceptar", "OK", "ОК"};
    public static final String[] BACK = {"Back", "Tilbage", "Retour", "Zurück", "Atrás", "Indietro", "Назад"};
    /**
     * In the day list, left and right switch the fire action between NEW and DELETE; the delete
     * test expects "Delete" drawn at x 2 in white once right is pressed.
     */
    public static final String[] NEW = {"New", "Ny", "Nouveau", "Neu", "Nuevo", "Nuovo", "Новое"};
    public static final String[] DELETE = {"Delete", "Slet", "Supprimer", "Löschen", "Borrar", "Elimina", "Удалить"};
    public static final String[] ADD = {"Add", "Tilføj", "Ajouter", "Hinzufügen", "Añadir", "Aggiungi", "Добавить"};
    public static final String[] MENU = {"Menu", "Menu", "Menu", "Menü", "Menú", "Menu", "Меню"};
    /**
     * Message for an appointment whose start is later than its end; in that case the jobs test
     * expects an Alert and no new record.
     */
    public static final String[] ERROR = {"Error: start after end", "Fejl: start efter slut", "Erreur : début après fin",
            "Fehler: Beginn nach Ende", "Error: inicio tras fin", "Errore: inizio dopo fine", "Ошибка: начало позже конца"};
    public static final String[] START = {"Start", "Start", "Début", "Beginn", "Inicio", "Inizio", "Начало"};
    public static final String[] END = {"End", "Slut", "Fin", "Ende", "Fin", "Fine", "Конец"};
    /**
     * Label and empty choice of the event form's icon; the jobs test picks icon index 2 and finds
     * 2 in byte 7 of the stored record.
     */
    public static final String[] ICON = {"Icon", "Ikon", "Icône", "Symbol", "Icono", "Icona", "Значок"};
    public static final String[] ICON_NONE = {"None", "Ingen", "Aucune", "Keins", "Ninguno", "Nessuna", "Нет"};

    /**
     * The event form's choice, whose index is the repeat rule stored in header byte 6.
     */
    public static final String[] REPEAT = {"Repeat", "Gentag", "Répéter", "Wiederholen", "Repetir", "Ripeti", "Повтор"};
    /**
     * The four repeat choices in index order 0 to 3. For events added on Wednesday 13 January
     * 2027, the rules test lists rule 1 on 27 January and 17 February, rule 2 on 13 February and
     * 13 January 2028, rule 3 on 13 January 2028, and rule 0 only on the 13th itself.
     */
    public static final String[] REPEAT_ONCE = {"This date only", "Kun denne dato", "Cette date seulement",
            "Nur an diesem Datum", "Solo esta fecha", "Solo questa data", "Только эта дата"};
    public static final String[] REPEAT_WEEKLY = {"Every week on this weekday", "Hver uge på denne ugedag",
            "Chaque semaine ce jour-là", "Jede Woche an diesem Wochentag", "Cada semana este día",
            "Ogni settimana in questo giorno", "Каждую неделю в этот день"};
    public static final String[] REPEAT_MONTHLY = {"Every month on this day", "Hver måned på denne dag",
            "Chaque mois ce jour", "Jeden Monat an diesem Tag", "Cada mes este día", "Ogni mese in questo giorno",
            "Каждый месяц в это число"};
    public static final String[] REPEAT_YEARLY = {"Every year on this date", "Hvert år på denne dato",
            "Chaque année à cette date", "Jedes Jahr an diesem Datum", "Cada año en esta fecha",
            "Ogni anno in questa data", "Каждый год в эту дату"};

    /**
     * Short day names, Sunday first.
     */
    public static final String[][] WEEKDAYS = {
            {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"},
            {"Sø", "Ma", "Ti", "On", "To", "Fr", "Lø"},
            {"Di", "Lu", "Ma", "Me", "Je", "Ve", "Sa"},
            {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"},
            {"Do", "Lu", "Ma", "Mi", "Ju", "Vi", "Sá"},
            {"Do", "Lu", "Ma", "Me", "Gi", "Ve", "Sa"},
            {"Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"}};
    /**
     * The first index is the language and the second the month, from 0 for January to 11, the same
     * numbering as java.util.Calendar.MONTH. The tests use that numbering to build the expected
     * title, e.g. "January 2027" for month 0.
     */
    public static final String[][] MONTHS = {
            {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"},
            {"Januar", "Februar", "Marts", "April", "Maj", "Juni", "Juli", "August", "September", "Oktober", "November", "December"},
            {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"},
            {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"},
            {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"},
            {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"},
            {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"}};
}
