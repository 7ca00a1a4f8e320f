package com.zentedor.example;

import com.zentedor.util.LicenseInfo;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Prints a licence's summary. Arguments: product id, version, licence type, expiry as yyyy-MM-dd,
 * and a serial number (all digits) or an address.
 */
public class LicenseSummary
{
    public static void main(String[] args) throws Exception
    {
        int productId = Integer.parseInt(args[0]);
        int productVersion = Integer.parseInt(args[1]);
        int licenseType = Integer.parseInt(args[2]);
        Calendar expirationDate = Calendar.getInstance();
        // Parsed at midnight in the default time zone.
        expirationDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(args[3]));

        LicenseInfo info;
        // matches() needs the whole argument to be digits. Anything else is resolved as a host
        // name or address literal. Too many digits for a long makes parseLong throw.
        if (args[4].matches("\\d+"))
        {
            info = new LicenseInfo(productId, productVersion, licenseType, expirationDate, Long.parseLong(args[4]));
        }
        else
        {
            info = new LicenseInfo(productId, productVersion, licenseType, expirationDate, InetAddress.getByName(args[4]));
        }
        System.out.println(info);
    }
}
