// Stand-in for the auth SDK's class-integrity check (pelmelix.common.security.check.ClassChecker): there is no integrity data for this build, so it only rejects a missing class.
package pelmelix.common.security.check;

public class ClassChecker {
    public static void check(Class<?> c) {
        if (c == null) {
            throw new SecurityException("class missing");
        }
    }

    public static void checkPair(Class<?> a, Class<?> b) {
        check(a);
        check(b);
    }
}
