/*
 * Exposes one static INSTANCE field, which stays null until some code assigns it.
 */
package app.util;

public class NetworkUtil {
    public static NetworkUtil INSTANCE;
}
