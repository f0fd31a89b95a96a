// Stand-in for the hot-fix SDK's config listener: no patch configuration here.
package sdk.ext.hotfix.tinker.config;

public class TinkerConfigProvider {
}
