import java.io.DataInputStream;
import java.io.InputStream;

/** Подсистема, хранящая и загружающая построчный текст.
 * 
 */
public final class TextLoader {
	
	/** Текущий язык. */
	public static int localeIndex = 0;

	/**
	 * Same order as localeCodes.
	 */
	public static final String[] loadingTexts = new String[] {
		"Loading...",
		"Chargement...",
		"Caricando...",
		"Laden...",
		"Cargando...",
		"Nahrávám...",
		"Nahrávam..."
	};

	/** Список доступных языков. Для обращения по индексам.
	 * 
	 */
	public static final String[] localeCodes = new String[] {
		"en",
		"fr",
		"it",
		"de",
		"es",
		"cz",
		"sk"
	};

	/** Список языковых алиясов.
	 * 
	 */
	public static final String[][] localeAliases = new String[][] {
		new String[]{"en", "uk"},
		new String[]{"fr"},
		new String[]{"it"},
		new String[]{"de", "ge"},
		new String[]{"es"},
		new String[]{"cz", "cs"},
		new String[]{"sr", "sk"}
	};

	/** Хранилище.
	 *
	 */
	private static String[] texts;


	// ---------- доп методы ----------


	/** Отобразить текст с нужным номером.
	 *
	 * @param id   номер строки
	 */
	public static final String getText(int id) {
		// недосчёт
		if (texts == null) {
			// Never returns null. Errors come back as visible text in place of the string.
			return "TXT NOT LOADOD";
		}

		if (id < 0) {
			return "TXT.ADD E: ID = " + id + " < 0";
		}
		if (id > texts.length - 1) {
			return "TXT.ADD E: ID = " + id + " > data.lenght = " + (texts.length - 1);
		}

        try {
			return texts[id];
        } catch(Exception e) {
            System.out.println(" >>> TXT.ADD E:" + e);

			// метод не должен возвращать null
			return "TXT.ADD E:" + id;
        }
	} // end public static final String getText(int id)






	// ---------- доп методы ----------

	/** Определяем локаль.
	 *
	 * @return номер локали в списке localeCodes[] или -1
	 */
	public static final int detectLocale() {
			// вначале - принудительную из JAD
			String lc = null;

			String property;

			if ((property = Rooter.app.getAppProperty("Force-Locale")) != null) {
				// A forced locale matches only localeCodes, not the aliases.
				lc = (property.substring(0, 2)).toLowerCase();

				for (int i = 0; i < localeCodes.length; i++){
					if (localeCodes[i].equals(lc)) {
						return i;
					}
				}
			}

			// затем - системную
			if ((property = System.getProperty("microedition.locale")) != null && property.length() >= 2) {
				// "de_DE" gives "de", found in the alias row at index 3. Row i of localeAliases
				// maps to localeCodes index i.
				lc = (property.substring(0, 2)).toLowerCase();

				for (int i = 0; i < localeAliases.length; i++) {
					for (int u = 0; u < localeAliases[i].length; u++) {
						if (localeAliases[i][u].equals(lc)) {
							return i;
						}
					} // end for(int u = 0; u < localeAliases[i].length; u++)
				} // end for(int i = 0; i < localeAliases.length; i++)
			} // end if system locale is set
		return -1;
	} // end public static final int detectLocale()





	/** Загрузить словарь с поддержкой локалей. Не вернёт null.
	 * 
	 * @param lang номер требуемого языка, требует списков
	 * @return номер загруженного языка локали
	 */
	public static final int loadTexts(int lang) {
        try {
			if (lang < 0 || lang >= localeCodes.length) {
				// Out-of-range requests fall back to index 0, English.
				lang = 0;
			}
        } catch (Exception e) { }

		InputStream in = null;
        try {
			// если текст написан на заданной локали

			if ((in = (new Object()).getClass().getResourceAsStream("/Res/" + localeCodes[lang] + ".lng")) != null) {
				// читаем словарь
				DataInputStream dis = new DataInputStream(in);

				// читанём список
				texts = null;
				System.gc();
				// Exactly 122 strings are read. A shorter file throws, leaving texts null, so
				// getText reports not loaded.
				texts = new String[122];

				for (int i = 0; i < texts.length; i++){
					texts[i] = dis.readUTF();

					Thread.yield();
					// A 25 ms pause per string lets other threads run, so a load takes at least
					// about 3 s for 122 strings.
					try {Thread.sleep(25); } catch (Exception e) { }
				}

				// Updated only after a full read. A missing resource keeps the previous texts and
				// index.
				localeIndex = lang;
			} // end if(in != null)
        } catch (Exception e) {
            texts = null;
        } finally {
            try { in.close(); } catch (Exception e) { }
        }

		return localeIndex;
	} // end public static final int loadTexts(int lang)
} // end public final class TextLoader
