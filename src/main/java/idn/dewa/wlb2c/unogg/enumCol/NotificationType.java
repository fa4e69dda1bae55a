/*
 * Notification categories, each carrying a text label that toString returns and fromString matches
 * case-insensitively.
 */
package idn.dewa.wlb2c.unogg.enumCol;

public enum NotificationType {

    EMPTY(""),
    INFO("info"),
    PROMOTION("promotion"),
    BONUS("bonus");

    private final String text;

    NotificationType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * For example "BONUS" yields BONUS and "" yields EMPTY, while null or unknown text throws
     * IllegalArgumentException.
     */
    public static NotificationType fromString(String text) {
        for (NotificationType bn : NotificationType.values()) {
            if (bn.text.equalsIgnoreCase(text)) {
                return bn;
            }
        }
        throw new IllegalArgumentException("There is no value in Enum");
    }
}
