/*
 * Declares only a static field of its own type, initially null.
 */
package app.util;

public class InstanceHolder {
    public static InstanceHolder instance;
}
