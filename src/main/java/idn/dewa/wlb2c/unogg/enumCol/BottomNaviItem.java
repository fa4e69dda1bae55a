/*
 * Maps navigation entries to lower-case text labels and back, matching text without regard to
 * case.
 */
package idn.dewa.wlb2c.unogg.enumCol;

public enum BottomNaviItem {

    HOME("home"),
    WITHDRAW("withdraw"),
    DEPOSIT("deposit"),
    PROMO("promotion"),
    HISTORY("history"),
    REFERRAL("referral"),
    TRANSACTION("transaksi"),
    INVOICE("invoice"),
    MEMO("memo"),
    PRIZE("hadiah"),
    TUTORIAL("tutorial"),
    VIP("vip"),
    NEWS("berita"),
    SUPPORT("support"),
    CHANGE_PASS("password"),
    EMPTY("");

    private final String text;

    BottomNaviItem(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Scans values in declaration order, so "Hadiah" returns PRIZE and "" returns EMPTY, while
     * null or unmatched text throws IllegalArgumentException.
     */
    public static BottomNaviItem fromString(String text) {
        for (BottomNaviItem bn : BottomNaviItem.values()) {
            if (bn.text.equalsIgnoreCase(text)) {
                return bn;
            }
        }
        throw new IllegalArgumentException("There is no value in Enum");
    }

}
