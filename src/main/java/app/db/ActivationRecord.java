/*
 * Holds one row of the Activation_Master table as strings; TableHelper fills it from query results
 * in getActivation and getActivations, and reads it back to build the columns for insertActivation
 * and updateActivation.
 */
package app.db;

public class ActivationRecord {
    /**
     * Fields have package access, so other classes in app.db can read them without the getters; id
     * is the table's Id column as text.
     */
    String id;
    String panelId;
    String activationStatus;
    String activationType;
    String activationData;
    String activationDataDays;

    public String getActivationData() {
        return activationData;
    }

    public String getActivationDataDays() {
        return activationDataDays;
    }

    public String getId() {
        return id;
    }

    public String getPanelId() {
        return panelId;
    }

    public String getActivationStatus() {
        return activationStatus;
    }

    public String getActivationType() {
        return activationType;
    }

    public void setActivationData(String activationData) {
        this.activationData = activationData;
    }

    public void setActivationDataDays(String activationDataDays) {
        this.activationDataDays = activationDataDays;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public void setActivationStatus(String activationStatus) {
        this.activationStatus = activationStatus;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }
}
