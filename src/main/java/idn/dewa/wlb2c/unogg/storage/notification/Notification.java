/*
 * Mutable holder for one stored notification. NotificationDataSource fills it from a row in
 * cursorToNotification and writes it back in insertNotification. Fields left unset stay null, or
 * false for the two flags.
 */
package idn.dewa.wlb2c.unogg.storage.notification;

public class Notification {

    private String username;
    private String title;
    private String body;
    private String webBody;
    /**
     * Stored as integer 1 or 0; on reading, only 1 counts as true.
     */
    private boolean isLink;
    private String linkUri;
    /**
     * updateIsRead marks every row that carries this id, so rows sharing an id change together.
     */
    private String messageId;
    private String notifMessage;
    private String notifType;
    private String notifImage;
    /**
     * Kept and sorted as text. getAllNotif orders by it descending, so newest-first holds only if
     * the format sorts correctly as a string.
     */
    private String date;
    /**
     * Stored as 1 or 0; countAllUnreadNotif counts the rows holding 0.
     */
    private boolean isRead;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getWebBody() {
        return webBody;
    }

    public void setWebBody(String webBody) {
        this.webBody = webBody;
    }

    public boolean getIsLink() {
        return isLink;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNotifMessage() {
        return notifMessage;
    }

    public void setNotifMessage(String notifMessage) {
        this.notifMessage = notifMessage;
    }

    public String getNotifType() {
        return notifType;
    }

    public void setNotifType(String notifType) {
        this.notifType = notifType;
    }

    public String getNotifImage() {
        return notifImage;
    }

    public void setNotifImage(String notifImage) {
        this.notifImage = notifImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
