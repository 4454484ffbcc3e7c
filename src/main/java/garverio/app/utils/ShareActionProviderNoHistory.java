/*
 * Declares an empty class with no fields or methods.
 */
package garverio.app.utils;

public class ShareActionProviderNoHistory {
}
