/*
 * Holds one product license's product id, version, type code, expiration date and either a serial
 * number or an IP address, and renders them as a one-line summary. Constructors pass every value
 * through the setters, so the null-date default in setExpirationDate also applies at construction.
 * toString reads the fields back through the getters and leaves out the serial number when it is
 * negative and the IP address when it is null.
 */
package com.zentedor.util;

import java.net.InetAddress;
import java.util.Calendar;

public class LicenseInfo
{
    private int productId = -1;
    private int productVersion = 1;
    private int licenseType = LicenseInfo.TYPE_STANDARD;
    private Calendar expirationDate = null;
    /**
     * The value -1 marks no serial number; the IP-address constructor never sets this field, so
     * those licenses keep -1 and toString omits the serial.
     */
    private long serialNumber = -1;
    private InetAddress ipAddress = null;

    /**
     * Codes overlap: BASIC, TRIAL and STANDARD are all 1, PRO and PROFESSIONAL are 2, PREMIUM and
     * ENTERPRISE are 3, so a stored type cannot show which name in a group was used.
     */
    public static final int TYPE_NONE         = 0;
    public static final int TYPE_BASIC        = 1;
    public static final int TYPE_PRO          = 2;
    public static final int TYPE_PREMIUM      = 3;
    public static final int TYPE_TRIAL        = 1;
    public static final int TYPE_STANDARD     = 1;
    public static final int TYPE_PROFESSIONAL = 2;
    public static final int TYPE_ENTERPRISE   = 3;

    public LicenseInfo()
    {
        // Passing null makes the default license expire at the moment it is built.
        this(-1, 1, LicenseInfo.TYPE_STANDARD, null, -1);
    }

    public LicenseInfo(int productId, int productVersion, int licenseType, Calendar expirationDate, long serialNumber)
    {
        this.setProductId(productId);
        this.setProductVersion(productVersion);
        this.setLicenseType(licenseType);
        this.setExpirationDate(expirationDate);
        this.setSerialNumber(serialNumber);
        this.setIpAddress(null);
    }

    public LicenseInfo(int productId, int productVersion, int licenseType, Calendar expirationDate, InetAddress ipAddress)
    {
        this.setProductId(productId);
        this.setProductVersion(productVersion);
        this.setLicenseType(licenseType);
        this.setExpirationDate(expirationDate);
        this.setIpAddress(ipAddress);
    }

    public int getProductId()
    {
        return productId;
    }

    /**
     * @param productId The productId to set.
     */
    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    /**
     * @return Returns the productVersion.
     */
    public int getProductVersion()
    {
        return productVersion;
    }

    /**
     * @param productVersion The productVersion to set.
     */
    public void setProductVersion(int productVersion)
    {
        this.productVersion = productVersion;
    }

    /**
     * @return Returns the licenseType.
     */
    public int getLicenseType()
    {
        return licenseType;
    }

    /**
     * @param licenseType The licenseType to set.
     */
    public void setLicenseType(int licenseType)
    {
        this.licenseType = licenseType;
    }

    /**
     * @return Returns the expirationDate.
     */
    public Calendar getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * @param expirationDate The expirationDate to set.
     */
    public void setExpirationDate(Calendar expirationDate)
    {
        // Null becomes the current date and time, so the field is never null after construction
        // and toString can call get on it directly. A non-null Calendar is kept as the same
        // object, so the caller's later changes show through.
        if (null == expirationDate)
        {
            this.expirationDate = Calendar.getInstance();
        }
        else
        {
            this.expirationDate = expirationDate;
        }
    }

    /**
     * @return Returns the serialNumber.
     */
    public long getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * @param serialNumber The serialNumber to set.
     */
    public void setSerialNumber(long serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public InetAddress getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(InetAddress ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("productID => " + this.getProductId());
        buffer.append(", productVersion => " + this.getProductVersion());
        buffer.append(", licenseType => " + this.getLicenseType());
        // Calendar.MONTH counts from 0, hence the +1, so the first month prints as 1. Fields are
        // not zero-padded, so the fifth day of the third month prints as 3/5 and then the year.
        buffer.append(", exp date => " + ((this.getExpirationDate().get(Calendar.MONTH) + 1) + "/" + this.getExpirationDate().get(Calendar.DAY_OF_MONTH) + "/" + this.getExpirationDate().get(Calendar.YEAR)));
        // Zero is printed; only negatives such as the default -1 are skipped.
        if (this.getSerialNumber() >= 0)
        {
            buffer.append(", serial num => " + this.getSerialNumber());
        }

        if (this.getIpAddress() != null)
        {
            buffer.append(", ip => " + this.getIpAddress().getHostAddress());
        }

        return buffer.toString();
    }
}
