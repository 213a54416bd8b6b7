/*
 * Holds the single shared, mutable entry list both adapters read.
 */
package gallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryItems {
    public static List<GalleryItem> items = new ArrayList<>();
}
