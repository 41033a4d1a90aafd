/*
 * Serves either as a type tile, built from a drawable and a title, or as a template, built from a
 * file name. For a template, the isMeme field picks the local folder in getStorageFile, while
 * getUrl takes its own isMeme argument for the server folder. downloadType starts from whether the
 * local file exists and changes afterwards only through setDownloadType. All six fields go through
 * the Parcel, so a Meme passed between screens keeps its state.
 */
package com.fennolor.art.studio.social.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import catalog.StickerCatalog;
import util.AppUtils;

/**
 * A meme or troll template from the content server's memes/list.json, or one of the two type
 * tiles. A meme template is stored in the "/meme/" folder; a troll template in the "/s/Troll/"
 * sticker folder, where the editor's Troll tab finds it.
 */
public class Meme implements Parcelable {
    private int imageResId;
    private boolean isMeme;
    private String titleName;
    private boolean isTitle;
    private String fileName;
    /** 0 not stored, 1 downloading, 2 stored. */
    private int downloadType;

    /** A type tile showing a drawable and a title. */
    public Meme(int imageResId, boolean isMeme, String titleName) {
        // fileName stays null and downloadType 0 here, so only a template should be asked for its
        // file or URLs.
        this.imageResId = imageResId;
        this.isMeme = isMeme;
        this.titleName = titleName;
        this.isTitle = true;
    }

    /** A template; it counts as stored when its file is already there. */
    public Meme(Context context, String fileName, boolean isMeme) {
        this.fileName = fileName;
        this.isMeme = isMeme;
        // The file check runs once, here; a file stored later is not noticed until setDownloadType
        // is called.
        this.downloadType = getStorageFile(context).exists() ? 2 : 0;
    }

    protected Meme(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, with booleans as single
        // bytes; changing one side alone shifts every later field.
        imageResId = in.readInt();
        isMeme = in.readByte() != 0;
        titleName = in.readString();
        isTitle = in.readByte() != 0;
        fileName = in.readString();
        downloadType = in.readInt();
    }

    public static final Creator<Meme> CREATOR = new Creator<Meme>() {
        @Override
        public Meme createFromParcel(Parcel in) {
            return new Meme(in);
        }

        @Override
        public Meme[] newArray(int size) {
            return new Meme[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageResId);
        dest.writeByte((byte) (isMeme ? 1 : 0));
        dest.writeString(titleName);
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeString(fileName);
        dest.writeInt(downloadType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public boolean isMeme() {
        return isMeme;
    }

    public void setIsMeme(boolean isMeme) {
        // Changing the kind also changes the folder getStorageFile looks in, but downloadType
        // keeps its old value.
        this.isMeme = isMeme;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /** The template on the server, memes/meme/file or memes/troll/file. */
    public String getUrl(Context context, boolean isMeme) {
        return StickerCatalog.getBasePath(context) + "/memes/" + (isMeme ? "meme" : "troll") + "/" + fileName;
    }

    /** The template's thumbnail on the server, memes/thumbs/file (one folder for both kinds). */
    public String getThumb(Context context, boolean isMeme) {
        return StickerCatalog.getBasePath(context) + "/memes/thumbs/" + fileName;
    }

    public File getStorageFile(Context context) {
        return AppUtils.getStickerFile(context, isMeme ? "/meme/" : "/s/Troll/", fileName, false);
    }
}
