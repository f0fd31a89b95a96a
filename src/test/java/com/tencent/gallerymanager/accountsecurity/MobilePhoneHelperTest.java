package com.tencent.gallerymanager.accountsecurity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the account page shows a bound phone number. */
@RunWith(RobolectricTestRunner.class)
public class MobilePhoneHelperTest {

    /** Eleven or more digits hide the four before the last four; short, non-numeric or empty values pass as they are. */
    @Test
    public void masksOnlyFullNumericPhoneNumbers() {
        assertEquals("138****5678", MobilePhoneHelper.maskPhone("13812345678"));
        assertEquals("86138****5678", MobilePhoneHelper.maskPhone("8613812345678"));
        assertEquals("1234567890", MobilePhoneHelper.maskPhone("1234567890"));
        assertEquals("+8613812345678", MobilePhoneHelper.maskPhone("+8613812345678"));
        assertEquals("", MobilePhoneHelper.maskPhone(""));
        assertEquals(null, MobilePhoneHelper.maskPhone(null));
    }
}
