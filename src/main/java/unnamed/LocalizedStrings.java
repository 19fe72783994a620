/*
 * Maps numeric string ids and error code names to display texts kept in one Hashtable, which the
 * constructor fills from parallel arrays. getText turns an id into its decimal string and looks it
 * up in overrides first, then in the built-in table. If neither has it, the key itself is
 * returned.
 */
package unnamed;

import java.util.Hashtable;

public final class LocalizedStrings {
    /**
     * Holds a single entry, so languageIndex must stay 0 or getText throws an array index
     * exception.
     */
    private String[] languages = new String[]{"en"};
    public int languageIndex = 0;
    public Hashtable overrides = new Hashtable();
    /**
     * Parallel to translations: the id at each index gets the text at the same index, so both
     * arrays must keep the same length and order. The same holds for errorCodes and errorMessages.
     */
    public int[] stringIds = new int[]{0, 1000, 1001, 1002, 2005, 2006, 2000, 2002, 2003, 2004, 2001, 2008, 2007, 2009, 2010, 2011, 2012, 2013, 1008, 1009, 2014, 2015, 2016, 2017, 2018, 2019};
    public String[] translations = new String[]{"", "Выбрать", "Отмена", "Опции", "Группы каналов", "Каналы", "Выход", "Пуск", "Стоп", "Log", "Test1", "Назад", "Выбрать", "Clear log", "О программе", "Info", "Избранное", "Добавить в избранное", "Добавлено", "", "Вверх", "Вниз", "Удалить", "Новый", "Редактировать", "Сброс данных счетчика"};
    public String[] errorCodes = new String[]{"C_NONICK", "C_NOAUTH", "C_EXNICK", "C_SRVERR", "M_STORAG", "M_COMERR", "C_SHNICK", "C_BDPASS", "M_TIMOUT", "C_BDNICK"};
    public String[] errorMessages = new String[]{"Nickname doesn\'t exist", "Wrong password", "Nickname exists", "Server error", "Storage error", "Communication error", "Nickname too short", "Bad password", "Connection problem. Please try again", "Bad character in nickname"};
    public Hashtable strings;

    public LocalizedStrings() {
        super();
        this.strings = new Hashtable();
        int index;
        for(index = 0; index < this.stringIds.length; ++index) {
            this.strings.put(Integer.toString(this.stringIds[index]), this.translations[index]);
        }

        for(index = 0; index < this.errorCodes.length; ++index) {
            this.strings.put(this.errorCodes[index], this.errorMessages[index]);
        }
    }

    public final String getText(int id) {
        return this.getTextFor(id, this.languages[this.languageIndex]);
    }

    private String getTextFor(int id, String language) {
        return this.lookup(Integer.toString(id));
    }

    private String lookup(String key) {
        // Colons become underscores before either table is searched, but a miss returns the key as
        // it was passed in. Example: getText(42) finds no entry and returns "42".
        String normalizedKey = key.replace(':', '_');
        String text = (String)this.overrides.get(normalizedKey);
        if((text == null) && ((text = (String)this.strings.get(normalizedKey)) == null)) {
            return key;
        }

        return text;
    }
}
