/*
 * Keeps app flags and counters in one SharedPreferences file named "CreativeArtStudio", opened in
 * mode 0 (private). Every public method goes through a few private typed helpers, which return
 * false, 0 or null for a missing key. Writes use apply(), so the in-memory value changes at once
 * and the disk write is queued. The "DeviceId" key holds a boolean as text passed through
 * PrefValueCodec: saveDeviceId encodes it and isDeviceRegistered decodes it, while hasDeviceId
 * only checks that something is stored.
 */
package app.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ja.PrefValueCodec;

public class AppPrefs {
    public static boolean isRatingHidden(Context context) {
        return readBoolean(context, "HideRating");
    }

    public static boolean shouldShowHelpRate(Context context) {
        return readBoolean(context, "ShowHelpRate");
    }

    public static int getNeedUpdate(Context context) {
        return readInt(context, "NeedUpdate");
    }

    public static int getSaveImage(Context context) {
        return readInt(context, "SaveImage");
    }

    public static boolean hasDeviceId(Context context) {
        // Only presence is tested, so a stored value that encodes "false" still counts here.
        String str = readString(context, "DeviceId");
        return !TextUtils.isEmpty(str);
    }

    public static boolean isDeviceRegistered(Context context) {
        String str = readString(context, "DeviceId");
        if (!TextUtils.isEmpty(str)) {
            // The stored text is whatever saveDeviceId encoded, so it has to be decoded before
            // parsing; parseBoolean gives true only for a case-insensitive "true" and false for
            // any other text.
            str = PrefValueCodec.getInstance().decode(context, str);
            try {
                return Boolean.parseBoolean(str);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Caps the counter at 5. Counts 0 to 4 are raised by one and the method returns true; at 5 or
     * more nothing is written and it returns false. On a fresh install the first five calls return
     * true and the sixth returns false, leaving the stored value at 5.
     */
    public static boolean tryIncrementOpenEditor(Context context) {
        int count = readInt(context, "OpenEditor");
        if (count < 5) {
            writeInt(context, "OpenEditor", count + 1);
            return true;
        }
        return false;
    }

    /** How many times the editor has been opened, as tryIncrementOpenEditor counts it. */
    public static int getOpenCount(Context context) {
        return readInt(context, "OpenEditor");
    }

    /** True on the first catalog load only, when the pack thumbnails are fetched into the cache. */
    public static boolean shouldRunPostLoad(Context context) {
        // The flag is set on the first call, so that call alone returns true. Because apply()
        // updates the in-memory map at once, a second call right after already sees the flag and
        // returns false.
        if (readBoolean(context, "PostLoad")) {
            return false;
        }
        writeBoolean(context, "PostLoad", true);
        return true;
    }

    public static boolean isTutorialHomeShown(Context context) {
        return readBoolean(context, "TutorialHome");
    }

    public static boolean isTutorialStickerShown(Context context) {
        return readBoolean(context, "TutorialSticker");
    }

    public static boolean isTutorialStickerTabShown(Context context) {
        return readBoolean(context, "TutorialStickerTab");
    }

    public static void clearDeviceId(Context context) {
        // After removal, hasDeviceId and isDeviceRegistered both return false until saveDeviceId
        // runs again.
        removePref(context, "DeviceId");
    }

    private static boolean readBoolean(Context context, String key) {
        return context.getSharedPreferences("CreativeArtStudio", 0).getBoolean(key, false);
    }

    private static void writeBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CreativeArtStudio", 0).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static void setRatingHidden(Context context, boolean hidden) {
        writeBoolean(context, "HideRating", hidden);
    }

    private static int readInt(Context context, String key) {
        return context.getSharedPreferences("CreativeArtStudio", 0).getInt(key, 0);
    }

    private static void writeInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CreativeArtStudio", 0).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void setShowHelpRate(Context context, boolean show) {
        writeBoolean(context, "ShowHelpRate", show);
    }

    public static void setNeedUpdate(Context context, int needUpdate) {
        writeInt(context, "NeedUpdate", needUpdate);
    }

    private static String readString(Context context, String str) {
        // A missing key gives null; callers pass the result to TextUtils.isEmpty, which treats
        // null and "" alike.
        return context.getSharedPreferences("CreativeArtStudio", 0).getString(str, null);
    }

    private static void writeString(Context context, String str, String str2) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CreativeArtStudio", 0).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public static void saveDeviceId(Context context, boolean z) {
        // Both branches store a value under DeviceId, so the stored entry alone doesn't say which
        // one ran; only the decoded text does, which isDeviceRegistered reads back.
        if (z) {
            writeString(context, "DeviceId", PrefValueCodec.getInstance().encode(context, "true"));
        } else {
            writeString(context, "DeviceId", PrefValueCodec.getInstance().encode(context, "false"));
        }
    }

    private static void removePref(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("CreativeArtStudio", 0).edit();
        edit.remove(str);
        edit.apply();
    }

    public static void setSaveImage(Context context, int count) {
        writeInt(context, "SaveImage", count);
    }

    public static void setTutorialHomeShown(Context context, boolean shown) {
        writeBoolean(context, "TutorialHome", shown);
    }

    public static void setTutorialStickerShown(Context context, boolean shown) {
        writeBoolean(context, "TutorialSticker", shown);
    }

    public static void setTutorialStickerTabShown(Context context, boolean shown) {
        writeBoolean(context, "TutorialStickerTab", shown);
    }
}
