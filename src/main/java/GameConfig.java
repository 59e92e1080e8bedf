public final class GameConfig
{
	public static final int menuRowHeight = TextRenderer.mediumFontHeight + 2;
	/**
	 * Integer division drops the remainder: a 16-pixel row fits 9 whole rows in 144 pixels.
	 */
	public static final int menuRows = 144 / menuRowHeight;


	// ---------- Звуки ---------

	/** Имена звуков.
	 *
	 */

	public static final String[] soundNames =
	{
		"menu",
		"click",
		"puk",
		"out",
		"pos",
		"neg",
		"loose",
		"win",
		"onoff"
	};


	/** Таблица типов звуков (индекс формата файла):
	 * 0 - midi
	 * 1 - wav
	 * 2 - mp3
	 * 3 - системный тон, -1 - без звука
	 */
	public static final int[] soundKinds =
	{
		0,
		0,
		2,
		0,
		0,
		0,
		0,
		0,
		0
	};
}
