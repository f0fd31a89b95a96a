package com.pelmelix.common.authentication;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pelmelix.common.errors.ExpiryException;

/** The expiry value is stored as a Pell convergent; any pair that is not one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpiryBooleanTest {

    @Test
    public void bothSidesBuildAValidValueAndAForgedPairIsRefused() {
        for (boolean below : new boolean[]{true, false}) {
            ExpiryBoolean value = new ExpiryBoolean(below);
            // p < 200 is refused whatever q is.
            assertThrows(ExpiryException.class, () -> value.updateValues(199L, 1L));
            // p/q far from sqrt(d) (d is 101..1000) is refused.
            assertThrows(ExpiryException.class, () -> value.updateValues(1000L, 1L));
            assertThrows(ExpiryException.class, () -> value.updateValues(200L, 1000L));
        }
    }
}
