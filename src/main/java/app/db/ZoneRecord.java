/*
 * Holds one Zone_Master row for TableHelper; unlike the other record types, its id is also written
 * by insertZone and updateZone, so it decides the row's key.
 */
package app.db;

public class ZoneRecord {
    String id;
    /**
     * Defaults to 0; getZone looks a zone up by this index within a panel, and getZones sorts by
     * it.
     */
    int zoneIndex;
    String panelId;
    String zoneStatus;
    String zoneName;
    String zoneEdit;

    public String getZoneEdit() {
        return zoneEdit;
    }

    public String getId() {
        return id;
    }

    public int getZoneIndex() {
        return zoneIndex;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getPanelId() {
        return panelId;
    }

    public String getZoneStatus() {
        return zoneStatus;
    }

    public void setZoneEdit(String zoneEdit) {
        this.zoneEdit = zoneEdit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setZoneIndex(int zoneIndex) {
        this.zoneIndex = zoneIndex;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public void setZoneStatus(String zoneStatus){
        this.zoneStatus = zoneStatus;
    }
}
