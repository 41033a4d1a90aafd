/*
 * Holds one album in public fields that callers fill; getItems hands back the live images list
 * itself, so adding to it changes the bucket.
 */
package media;

import java.util.ArrayList;
import java.util.List;

/** A device album: its image ids, orientations and URIs in the same order, and its items. */
public class ImageBucket {
    public int bucketId;
    public String bucketName;
    public long coverImageId;
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<String> imageUris = new ArrayList<>();
    public List<ImageItem> images = new ArrayList<>();

    public List<ImageItem> getItems() {
        return images;
    }
}
