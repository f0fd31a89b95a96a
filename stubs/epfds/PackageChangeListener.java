// Stand-in for the feeds SDK's package install/remove listener (epfds.PackageChangeListener).
package epfds;

public interface PackageChangeListener {
    void onPackageChanged(int act, String packageName);
}
