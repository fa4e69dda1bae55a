/*
 * Read-only holder for one notification row: id, title, message, read flag as text, date and type,
 * all fixed by the constructor.
 */
package idn.dewa.wlb2c.unogg.storage;

public class DataModel {

    private int notifId;
    private String notifTitle;
    private String notifMessage;
    private String isRead;
    private String notifDate;
    private String type;

    /**
     * Values are kept exactly as passed; nothing is checked or converted, so a null argument stays
     * null.
     */
    public DataModel(int notifId, String notifTitle, String notifMessage, String isRead, String notifDate, String type) {
        this.notifId = notifId;
        this.notifTitle = notifTitle;
        this.notifMessage = notifMessage;
        this.isRead = isRead;
        this.notifDate = notifDate;
        this.type = type;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getNotifMessage() {
        return notifMessage;
    }

    // "true" or "false", as IDGGDB keeps it
    public String getIsRead() {
        return isRead;
    }

    public String getNotifDate() {
        return notifDate;
    }

    public String getType() {
        return type;
    }
}
