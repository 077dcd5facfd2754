/**
 * Texts of the menu screens. Each table has one entry per language, in the order of
 * CCalendarN40.localeCodes: en da fr de es it ru.
 */
public class TextKeys
{
    /**
     * Every table here is read by language index, so each must keep seven entries in the same
     * order; a missing or extra entry would show another language's text or fail with an index
     * error. The tests reach the menu items in this order: Calendar first, Options one step down,
     * Help two steps down, About two steps up and Exit one step up, wrapping round from the top.
     */
    public static final String[] MENU_CALENDAR = {"Calendar", "Kalender", "Calendrier", "Kalender", "Calendario", "Calendario", "Календарь"};
    public static final String[] MENU_OPTIONS = {"Options", "Indstillinger", "Options", "Optionen", "Opciones", "Opzioni", "Настройки"};
    public static final String[] MENU_HELP = {"Help", "Hjælp", "Aide", "Hilfe", "Ayuda", "Aiuto", "Помощь"};
    public static final String[] MENU_ABOUT = {"About", "Om", "À propos", "Über", "Acerca de", "Informazioni", "О программе"};
    public static final String[] MENU_EXIT = {"Exit", "Afslut", "Quitter", "Beenden", "Salir", "Esci", "Выход"};

    /**
     * The exit test finds EXIT_QUESTION's English entry drawn at x 64, the middle of the 128-pixel
     * test screen, once Exit is chosen.
     */
    public static final String[] HINT_SELECT = {"Select", "Vælg", "Choisir", "Wählen", "Elegir", "Scegli", "Выбор"};
    public static final String[] HINT_CHANGE = {"Change", "Skift", "Changer", "Ändern", "Cambiar", "Cambia", "Изменить"};
    /**
     * Refers to the very same array as Texts.BACK, not a copy, so changing an entry of either
     * changes both. Initialising this class initialises Texts first, and Texts reads nothing from
     * here, so the field is never null.
     */
    public static final String[] HINT_BACK = Texts.BACK;
    public static final String[] HINT_YES = {"Yes", "Ja", "Oui", "Ja", "Sí", "Sì", "Да"};
    public static final String[] HINT_NO = {"No", "Nej", "Non", "Nein", "No", "No", "Нет"};
    public static final String[] EXIT_QUESTION = {"Exit?", "Afslut?", "Quitter ?", "Beenden?", "¿Salir?", "Uscire?", "Выйти?"};

    /**
     * The stored language option indexes LANGUAGE_NAMES and is one higher than the index into the
     * language tables: the rules test stores 3, which names Français, and the menu then shows the
     * entry at index 2, "Calendrier". In the options test, each fire press steps one name along,
     * so three presses from Auto reach 3.
     */
    public static final String[] LANGUAGE = {"Language", "Sprog", "Langue", "Sprache", "Idioma", "Lingua", "Язык"};
    /**
     * After a weekday is changed in Options, the French month view draws Monday's name "Lu" at x
     * 27 with the colour that Sunday's name has by default, so this option changes how the
     * day-name row is coloured.
     */
    public static final String[] WEEKDAYS = {"Weekdays", "Ugedage", "Jours", "Wochentage", "Días", "Giorni", "Дни недели"};

    /**
     * Indexed by options[0]: 0 follows the device locale, then each language named in itself.
     */
    public static final String[] LANGUAGE_NAMES = {"Auto", "English", "Dansk", "Français", "Deutsch", "Español", "Italiano", "Русский"};

    /**
     * Same array as Texts.WEEKDAYS: the first index is the language and the second the weekday,
     * with 0 for Sunday. This matches the grid column the month view gives a date, which the jobs
     * test checks as today's DAY_OF_WEEK minus 1.
     */
    public static final String[][] DAY_NAMES = Texts.WEEKDAYS;

    /**
     * One help string per language. Each \n starts a new paragraph, one per screen, and the rules
     * test shows wrapText breaking at a newline even when the rest would fit. The keys described
     * must match those the canvases handle, which the jobs test presses: 1/3 for months, 0 for
     * markers, 7/9 for backgrounds and * for the compact view.
     */
    public static final String[] HELP_TEXT = {
        "Menu: 2/8 or up/down move, left soft key, fire or 5 opens, right soft key exits.\n"
        + "Calendar: arrows move the day, 1/3 go to the previous/next month, 0 sets a marker, 7/9 change the background, * toggles the compact view, fire or left soft key opens the day, right soft key returns to the menu.\n"
        + "Day: up/down select, fire or left soft key adds or edits, left/right switch between New and Delete, right soft key returns.\n"
        + "Options: up/down pick the row, left/right pick the day, fire changes it, right soft key saves.\n"
        + "Help, About: up/down scroll, right soft key returns.",
        "Menu: 2/8 eller op/ned flytter, venstre valgtast, OK eller 5 åbner, højre valgtast afslutter.\n"
        + "Kalender: pilene flytter dagen, 1/3 går til forrige/næste måned, 0 sætter et mærke, 7/9 skifter baggrund, * skifter til kompakt visning, OK eller venstre valgtast åbner dagen, højre valgtast går til menuen.\n"
        + "Dag: op/ned vælger, OK eller venstre valgtast tilføjer eller redigerer, venstre/højre skifter mellem Ny og Slet, højre valgtast går tilbage.\n"
        + "Indstillinger: op/ned vælger række, venstre/højre vælger dag, OK ændrer, højre valgtast gemmer.\n"
        + "Hjælp, Om: op/ned ruller, højre valgtast går tilbage.",
        "Menu : 2/8 ou haut/bas déplacent, touche gauche, OK ou 5 ouvre, touche droite quitte.\n"
        + "Calendrier : les flèches déplacent le jour, 1/3 vont au mois précédent/suivant, 0 pose un repère, 7/9 changent le fond, * bascule la vue compacte, OK ou touche gauche ouvre le jour, touche droite revient au menu.\n"
        + "Jour : haut/bas choisissent, OK ou touche gauche ajoute ou modifie, gauche/droite passent de Nouveau à Supprimer, touche droite revient.\n"
        + "Options : haut/bas choisissent la ligne, gauche/droite le jour, OK change, touche droite enregistre.\n"
        + "Aide, À propos : haut/bas font défiler, touche droite revient.",
        "Menü: 2/8 oder auf/ab bewegen, linke Softtaste, OK oder 5 öffnet, rechte Softtaste beendet.\n"
        + "Kalender: Pfeile bewegen den Tag, 1/3 gehen zum vorigen/nächsten Monat, 0 setzt eine Markierung, 7/9 wechseln den Hintergrund, * schaltet die kompakte Ansicht, OK oder linke Softtaste öffnet den Tag, rechte Softtaste führt zum Menü.\n"
        + "Tag: auf/ab wählen, OK oder linke Softtaste fügt hinzu oder ändert, links/rechts wechseln zwischen Neu und Löschen, rechte Softtaste geht zurück.\n"
        + "Optionen: auf/ab wählen die Zeile, links/rechts den Tag, OK ändert, rechte Softtaste speichert.\n"
        + "Hilfe, Über: auf/ab blättern, rechte Softtaste geht zurück.",
        "Menú: 2/8 o arriba/abajo mueven, tecla izquierda, OK o 5 abre, tecla derecha sale.\n"
        + "Calendario: las flechas mueven el día, 1/3 van al mes anterior/siguiente, 0 pone una marca, 7/9 cambian el fondo, * alterna la vista compacta, OK o tecla izquierda abre el día, tecla derecha vuelve al menú.\n"
        + "Día: arriba/abajo eligen, OK o tecla izquierda añade o edita, izquierda/derecha cambian entre Nuevo y Borrar, tecla derecha vuelve.\n"
        + "Opciones: arriba/abajo eligen la fila, izquierda/derecha el día, OK cambia, tecla derecha guarda.\n"
        + "Ayuda, Acerca de: arriba/abajo desplazan, tecla derecha vuelve.",
        "Menu: 2/8 o su/giù spostano, tasto sinistro, OK o 5 apre, tasto destro esce.\n"
        + "Calendario: le frecce spostano il giorno, 1/3 vanno al mese precedente o successivo, 0 mette un segno, 7/9 cambiano lo sfondo, * attiva la vista compatta, OK o tasto sinistro apre il giorno, tasto destro torna al menu.\n"
        + "Giorno: su/giù scelgono, OK o tasto sinistro aggiunge o modifica, sinistra/destra passano tra Nuovo ed Elimina, tasto destro torna.\n"
        + "Opzioni: su/giù scelgono la riga, sinistra/destra il giorno, OK cambia, tasto destro salva.\n"
        + "Aiuto, Informazioni: su/giù scorrono, tasto destro torna.",
        "Меню: 2/8 или вверх/вниз - выбор, левая клавиша, OK или 5 - открыть, правая клавиша - выход.\n"
        + "Календарь: стрелки двигают день, 1/3 - предыдущий или следующий месяц, 0 ставит метку, 7/9 меняют фон, * - компактный вид, OK или левая клавиша открывает день, правая клавиша - в меню.\n"
        + "День: вверх/вниз - выбор, OK или левая клавиша добавляет или правит, влево/вправо - Новое или Удалить, правая клавиша - назад.\n"
        + "Настройки: вверх/вниз - строка, влево/вправо - день, OK меняет, правая клавиша сохраняет.\n"
        + "Помощь, О программе: вверх/вниз - прокрутка, правая клавиша - назад."};

    /**
     * One sentence per language, the same seven languages in the same order as the other tables.
     */
    public static final String[] ABOUT_TEXT = {
        "Month calendar for the phone: events that repeat weekly, monthly or yearly, appointments, notes, day markers and a background for each month, in seven languages.",
        "Månedskalender til telefonen: begivenheder, der gentages hver uge, måned eller år, aftaler, noter, dagsmærker og en baggrund for hver måned, på syv sprog.",
        "Calendrier mensuel pour le téléphone : événements répétés chaque semaine, mois ou année, rendez-vous, notes, repères de jour et un fond pour chaque mois, en sept langues.",
        "Monatskalender für das Telefon: Ereignisse, die sich wöchentlich, monatlich oder jährlich wiederholen, Termine, Notizen, Tagesmarkierungen und ein Hintergrund für jeden Monat, in sieben Sprachen.",
        "Calendario mensual para el teléfono: eventos que se repiten cada semana, mes o año, citas, notas, marcas de día y un fondo para cada mes, en siete idiomas.",
        "Calendario mensile per il telefono: eventi che si ripetono ogni settimana, mese o anno, appuntamenti, note, segni del giorno e uno sfondo per ogni mese, in sette lingue.",
        "Календарь на месяц для телефона: события с повтором каждую неделю, месяц или год, встречи, заметки, метки дней и фон для каждого месяца, на семи языках."};
}
