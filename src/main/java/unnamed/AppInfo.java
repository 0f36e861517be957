/*
 * Mutable holder for one listed app; AppListAdapter reads the name for a row's text, the image
 * link for its icon, and the store link as the target opened when that row is tapped.
 */
package unnamed;

public class AppInfo {
    private String description;
    private String imageUrl;
    private String label;
    private String name;
    private String storeUrl;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
