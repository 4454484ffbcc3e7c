package garverio.app.utils;

/**
 * Klasse mit statischen Methoden für Bezirke
 *
 */
public class Bezirksutil {

	/**
	 * Parallel arrays: a title at index i maps to the key at the same index, so both must keep
	 * equal length and order.
	 */
	private static String dataArray[] = { "Vinschgau", "Burggrafenamt",
		"Wipptal", "Salten-Schlern", "Bozen", "Überetsch-Unterland",
		"Eisacktal", "Pustertal" };
	private static String keyArray[] = { "vinschgau", "burggrafenamt",
		"wipptal", "salten", "bozen", "ueberetsch",
		"eisacktal", "pustertal" };

	
	/**
	 * Returns the shared array itself; a caller that writes into it changes the lookup for
	 * everyone.
	 */
	public static String[] getDataArray() {
		return dataArray;
	}

	
	/**
	 * 
	 * Holt den Bezirkskey für einen Bezirks title, oder null wenn unbekannt.
	 * 
	 */
	public static String getBezirkKeyForString(String bezirkTitle) {
		// Matching is exact and case-sensitive, e.g. "Bozen" yields "bozen" but "bozen" yields
		// null.
		for (int i = 0; i < dataArray.length; i++) {
			if (dataArray[i].equals(bezirkTitle)) {
				return keyArray[i];
			}
		}
		return null;
	}
	
}
