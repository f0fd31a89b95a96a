/*
 * Holds two public constant arrays of four entries each: integer sizes and version-name strings.
 */
package app.version;

public final class VersionTable
{
    public static final int[] sizes = {3, 2, 2, 2};

    public static final String[] versionNames = {"3.0.0.0", "2.1.0.0", "2.1.0.0", "2.1.0.0"};
}
