/*
 * Checks LicenseInfo's toString: a serial or an address is shown depending on the constructor, and
 * the expiry prints as month/day/year with a one-based, unpadded month.
 */
package com.zentedor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class LicenseInfoTest
{
    private static Calendar march5th2027()
    {
        Calendar expiry = Calendar.getInstance();
        // clear() drops the current time of day, so the calendar holds only the date set next.
        expiry.clear();
        expiry.set(2027, Calendar.MARCH, 5);
        return expiry;
    }

    @Test
    void showsTheSerialAndTheMonthAsAPersonReadsIt()
    {
        // Calendar.MARCH is month 2 counting from zero, so the expected text shows 3/5/2027;
        // TYPE_PRO prints as 2.
        LicenseInfo info = new LicenseInfo(7, 2, LicenseInfo.TYPE_PRO, march5th2027(), 1234L);
        assertEquals("productID => 7, productVersion => 2, licenseType => 2, exp date => 3/5/2027, serial num => 1234",
                info.toString());
    }

    @Test
    void showsTheAddressAndNoSerial() throws Exception
    {
        InetAddress address = InetAddress.getByAddress(new byte[] { (byte) 192, 0, 2, 1 });
        LicenseInfo info = new LicenseInfo(7, 2, LicenseInfo.TYPE_BASIC, march5th2027(), address);
        assertEquals("productID => 7, productVersion => 2, licenseType => 1, exp date => 3/5/2027, ip => 192.0.2.1",
                info.toString());
    }

    @Test
    void defaultsToTodayWithNeitherSerialNorAddress()
    {
        Calendar today = Calendar.getInstance();
        // The no-argument constructor is expected to give product -1, version 1, type 1 and
        // today's date.
        assertEquals("productID => -1, productVersion => 1, licenseType => 1, exp date => "
                + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR),
                new LicenseInfo().toString());
    }
}
