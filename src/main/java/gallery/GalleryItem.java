/*
 * Plain data for one entry: image and thumbnail URLs, cache key, view type.
 */
package gallery;

public class GalleryItem {
    public String imageUrl;
    public String thumbnailUrl;
    public int viewType;
    public String cacheKey;

    public GalleryItem(int viewType) {
        this.viewType = viewType;
    }
}
