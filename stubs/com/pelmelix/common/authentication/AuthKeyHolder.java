// Stand-in for the auth SDK's key holder (com.pelmelix.common.authentication.AuthKeyHolder): only named as a class by the checks; no key is held here.
package com.pelmelix.common.authentication;

final class AuthKeyHolder {
    private AuthKeyHolder() {
    }
}
