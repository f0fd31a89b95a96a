// Stand-in for the SD-card scanner SDK's scan rule (pelmelix sdcardscanner).
package pelmelix.common.sdcardscanner;

/**
 * Files whose extension (without the dot, any case) is in extensions match the rule; an empty or
 * null list matches every file. Folders named in skipDirs are not entered.
 */
public class ScanRule {
    public int type;
    public String[] skipDirs;
    public String[] extensions;

    public ScanRule(int type, String[] skipDirs, String[] extensions) {
        this.type = type;
        this.skipDirs = skipDirs;
        this.extensions = extensions;
    }

    public boolean matches(String name) {
        if (extensions == null || extensions.length == 0) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (String e : extensions) {
            if (e != null && e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public boolean skips(String dirName) {
        if (skipDirs != null) {
            for (String d : skipDirs) {
                if (d != null && d.equalsIgnoreCase(dirName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
