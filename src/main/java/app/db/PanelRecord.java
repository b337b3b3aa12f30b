/*
 * Holds one row of Panel_Master as strings; TableHelper copies each column into it in getPanel and
 * getPanels and reads it back for insertPanel and updatePanel, where id picks the row to update
 * and is not itself written.
 */
package app.db;

public class PanelRecord {

    /**
     * Text form of the Panel_Master Id, used by TableHelper in the WHERE clause of updates and
     * deletes.
     */
    private String id;
    private String mobileNumber;
    private String productName;
    private String activateStatus;
    private String alarmStatus;
    private String bikeStatus;
    private String siteName;

    /**
     * Getters and setters pass values through unchanged with no checks; a null field stays null
     * and TableHelper writes it as NULL.
     */
    public String getActivateStatus()
    {
        return this.activateStatus;
    }

    public String getAlarmStatus()
    {
        return this.alarmStatus;
    }

    public String getId()
    {
        return this.id;
    }

    public String getMobileNumber()
    {
        return this.mobileNumber;
    }

    public String getProductName()
    {
        return this.productName;
    }

    public String getSiteName()
    {
        return this.siteName;
    }

    public String getBikeStatus() { return this.bikeStatus; }

    public void setActivateStatus(String activateStatus)
    {
        this.activateStatus = activateStatus;
    }

    public void setAlarmStatus(String alarmStatus)
    {
        this.alarmStatus = alarmStatus;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    // The value is accepted but not kept.
    public void setPanelName(String panelName)
    {
    }

    // No column holds the PIN: the value is accepted but not kept.
    public void setPin(String pin)
    {
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public void setSiteName(String siteName)
    {
        this.siteName = siteName;
    }

    public void setBikeStatus(String bikeStatus)
    {
        this.bikeStatus = bikeStatus;
    }

}
