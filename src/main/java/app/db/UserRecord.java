/*
 * Holds one User_Master row for TableHelper; userIndex is an int read from the user_index column,
 * while id and panelId stay text.
 */
package app.db;

public class UserRecord {
    private String id;
    /**
     * Defaults to 0 until set; getUsers orders users by this value.
     */
    private int userIndex;
    private String mobileNumber;
    private String panelId;

    public String getId() {
        return id;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }
}
