/*
 * Callback interface that receives a search query string to act on.
 */
package garverio.app.utils;

public interface SearchPerformListener {
	void performSearch(String query);
}
