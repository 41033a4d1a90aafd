/*
 * Holds one sticker entry, either a bundled drawable, a thumbnail-backed item or a URL-backed
 * item, and lets it pass between Android components as a Parcelable. The three public constructors
 * set sourceType to 0, 1 or 2 and fill different fields, so several fields stay null depending on
 * which one was used. writeToParcel and the Parcel constructor mirror each other field for field,
 * and compareTo orders items by title.
 */
package com.fennolor.art.studio.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerItem implements Comparable<StickerItem>, Parcelable {

    private int rank;
    private String priceTier;

    private String title;
    private String url;
    private boolean locked;

    public String thumbnailPath;

    /**
     * Set to 0, 1 or 2 by the drawable-id, thumbnail and URL constructors respectively;
     * setSourceType can overwrite it later.
     */
    private int sourceType;

    public String imageUrl;

    /**
     * No constructor sets path, so it stays null unless assigned within the package, yet it is
     * written first to every parcel.
     */
    String path;

    boolean custom = false;
    private String memo;
    public int drawableId;


    @Override
    public int compareTo(StickerItem item) {
        // Plain String ordering is case-sensitive, so "Zebra" sorts before "apple"; both titles
        // must be non-null, and the drawable-id constructor leaves title null.
        return getTitle().compareTo(item.getTitle());
    }

    public String getMemo() {
        return memo;
    }

    public String getPriceTier() {
        return priceTier;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getRank() {
        return rank;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPremium() {
        // Case-sensitive substring match: a tier of "Premium Gold" counts and "premium" does not,
        // while a null tier throws NullPointerException.
        return getPriceTier().contains("Premium");
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
    public void markAsFree() {
        // After this call isPremium returns false, because "Free" does not contain "Premium".
        priceTier = "Free";
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Parcelable requires this so the platform can rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: the Parcel constructor reads the same twelve values
        // in exactly this sequence, so adding or moving a field means changing both places.
        dest.writeString(path);
        // Booleans travel as a byte of 1 or 0 and are read back as true for any non-zero byte.
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeInt(drawableId);
        dest.writeString(thumbnailPath);
        dest.writeString(title);
        dest.writeInt(sourceType);
        dest.writeString(url);
        dest.writeString(priceTier);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(rank);
        dest.writeString(memo);
    }

    protected StickerItem(Parcel in) {
        path = in.readString();
        custom = in.readByte() != 0;
        imageUrl = in.readString();
        drawableId = in.readInt();
        thumbnailPath = in.readString();
        title = in.readString();
        sourceType = in.readInt();
        url = in.readString();
        priceTier = in.readString();
        locked = in.readByte() != 0;
        rank = in.readInt();
        memo = in.readString();
    }

    /**
     * URL-based item: custom, sourceType 2, with no thumbnail path or rank.
     */
    public StickerItem(String imageUrl, String url, String title, String priceTier) {
        this.imageUrl = imageUrl;
        this.custom = true;
        this.title = title;
        this.sourceType = 2;
        this.priceTier = priceTier;
        this.url = url;
    }

    /**
     * Non-custom item holding only its drawable id; title, price tier and thumbnail path stay null.
     */
    public StickerItem(int drawableId) {
        this.drawableId = drawableId;
        this.custom = false;
        sourceType = 0;
    }

    /**
     * Thumbnail-based item: custom, sourceType 1, with a rank and no image URL.
     */
    public StickerItem(String thumbnailPath, String url, String title, String priceTier, int rank) {
        this.thumbnailPath = thumbnailPath;
        this.custom = true;
        this.title = title;
        this.sourceType = 1;
        this.url = url;
        this.priceTier = priceTier;
        this.rank = rank;
    }


}
