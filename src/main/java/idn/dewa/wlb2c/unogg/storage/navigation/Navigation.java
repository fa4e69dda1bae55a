/*
 * Value for one navigation entry, holding the name, page URL and icon URL that
 * NavigationDataSource writes to and reads from the navigation table.
 */
package idn.dewa.wlb2c.unogg.storage.navigation;

public class Navigation {

    private String name;
    private String url;
    private String iconUrl;

    public Navigation(String name, String url, String iconUrl) {
        this.name = name;
        this.url = url;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
