/*
 * Class with only a private constructor; the nested Guard class creates one instance when Guard is
 * initialized.
 */
package app.inspector;

public class NonInstantiable {
    private NonInstantiable() {
    }
    private static class Guard {
        static{
            new NonInstantiable();
        }
    }
}
