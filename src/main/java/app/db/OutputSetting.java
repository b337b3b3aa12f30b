/*
 * Plain data holder for one alert setting: a row id, the owning panel's id, a status and a type.
 * Each is a String stored and returned unchanged, with no validation or defaults, so an unset
 * field reads as null.
 */
package app.db;

/**
 * Holds one Alert_Master row, such as the "usersms" or "sounder" setting of a panel.
 */
public class OutputSetting {
    private String id;
    private String panelId;
    private String status;
    private String type;

    public String getId() {
        return id;
    }

    public String getPanelId() {
        return panelId;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
