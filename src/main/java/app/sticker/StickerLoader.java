/*
 * Loads the sticker and frame catalog from the server and reports the outcome by broadcast.
 * fetchInfo clears the shared LayoutConfig.catalog and LayoutConfig.status, then either fails at
 * once when offline or requests downloadinfo.json. On success, each "common" entry goes to
 * parseStickerSet. That method prunes incomplete local download folders, builds StickerItem lists
 * and installs a new StickerCatalog. Every path ends in finish, which sets the status to 1 or 2
 * and calls broadcastStatus. postReload reruns the whole cycle on the main thread.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.ads.AdResponseParser;
import app.post.AppPrefs;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.sticker.StickerItem;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util.AppUtils;
import util.LayoutConfig;
import util.Logger;
import network.FileDownloader;
import catalog.StickerCatalog;
import server.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerLoader {
    /**
     * Result of AdResponseParser from the latest response, sent as the "update_app" extra; it
     * stays -1 until a callback sets it.
     */
    private int updateCode = -1;
    /**
     * broadcastStatus sends nothing unless both this flag and requested are true; fetchInfo clears
     * both at the start of each cycle.
     */
    private boolean notified;
    private boolean requested;

    /**
     * notified must be set before broadcastStatus runs, because that method returns early while it
     * is false.
     */
    private void finish(Context context, int state, int updateApp) {
        notified = true;
        LayoutConfig.status = state;
        broadcastStatus(context, updateApp);
    }

    private Context getAppContext() {
        return MainApplication.getInstance().getApplicationContext();
    }

    private void parseStickerSet(Context context, JSONObject setObject, String setKey) throws JSONException {
        // Keep valid downloaded sticker folders; incomplete ones are removed with their archive
        File downloadedStickerDir = AppUtils.getStorageDir(context, "/s/", "");
        List validDownloadedStickers = new ArrayList();
        File[] stickerDirs = downloadedStickerDir.listFiles();
        int i = 0;
        while (i < stickerDirs.length) {
            if (stickerDirs[i].isDirectory()) {
                File[] files = stickerDirs[i].listFiles();
                // A folder whose listing comes back null is neither deleted nor counted as
                // downloaded, so its items fall into the not-downloaded branch below.
                if (files != null) {
                    // Fewer than two entries counts as incomplete. For example, folder "Cat"
                    // holding one file is deleted together with the sibling "Cat.dat".
                    if (files.length < 2) {
                        AppUtils.deleteDir(stickerDirs[i].getAbsolutePath());
                        File zipFile = new File(stickerDirs[i].getAbsolutePath() + ".dat");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    } else if (AppUtils.isValidDir(stickerDirs[i])) {
                        validDownloadedStickers.add(stickerDirs[i].getName());
                    } else {
                        AppUtils.deleteDir(stickerDirs[i].getAbsolutePath());
                        File zipFile = new File(stickerDirs[i].getAbsolutePath() + ".dat");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
            }
            i++;
        }
        // Same for downloaded frame folders
        File downloadedFrameDir = AppUtils.getStorageDir(context, "/f/", "");
        List validDownloadedFrames = new ArrayList();
        File[] frameDirs = downloadedFrameDir.listFiles();
        int j = 0;
        while (j < frameDirs.length) {
            if (frameDirs[j].isDirectory()) {
                File[] files = frameDirs[j].listFiles();
                if (files != null) {
                    if (files.length < 2) {
                        AppUtils.deleteDir(frameDirs[j].getAbsolutePath());
                        File zipFile = new File(frameDirs[j].getAbsolutePath() + ".dat");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    } else if (AppUtils.isValidDir(frameDirs[j])) {
                        validDownloadedFrames.add(frameDirs[j].getName());
                    } else {
                        AppUtils.deleteDir(frameDirs[j].getAbsolutePath());
                        File zipFile = new File(frameDirs[j].getAbsolutePath() + ".dat");
                        if (zipFile.exists()) {
                            zipFile.delete();
                        }
                    }
                }
            }
            j++;
        }
        List<StickerItem> stickers = new ArrayList<>();
        List<StickerItem> frames = new ArrayList<>();
        JSONObject setContent = setObject.getJSONObject(setKey);
        JSONArray stickerArray = setContent.getJSONArray("sticker");
        List stickerTypes = toStringList(setContent.getJSONArray("sticker_type"));
        List frameTypes = toStringList(setContent.getJSONArray("frame_type"));
        int stickerIndex = 0;
        while (stickerIndex < stickerArray.length()) {
            JSONObject object = stickerArray.getJSONObject(stickerIndex);
            // The name is trimmed before it is matched and used in paths, so " Cat " in the JSON
            // matches the folder "Cat".
            String name = object.getString("name").trim();
            String type = object.getString("type");
            boolean isNew = object.getBoolean("is_new");
            int rank = object.getInt("thumb");
            // When "bg" is absent, memo is null rather than an empty string.
            String memo = object.optString("bg", null);
            String thumbPath = StickerCatalog.getThumbPath(context, name, false);
            String downloadPath = downloadedStickerDir.getAbsolutePath() + "/" + name + ".dat";
            // Spaces are escaped only in the code path. For "Happy Cat" this gives
            // .../libs/codes/Happy%20Cat.io, while downloadPath keeps the space.
            String codePath = StickerCatalog.getBasePath(context) + "/libs/codes/" + name.replaceAll(" ", "%20") + ".io";
            // Either way the item's image URL is the local ".dat" path, where a download goes, and
            // its thumbnail path is the thumbnail; the constructor sets source type 2 (downloaded)
            // or 1.
            if (validDownloadedStickers.contains(name)) {
                StickerItem item = new StickerItem(downloadPath, codePath, name, type);
                item.setThumbnailPath(thumbPath);
                // The JSON "is_new" flag is stored as the item's locked state.
                item.setLocked(isNew);
                item.setRank(rank);
                item.setMemo(memo);
                stickers.add(item);
            } else {
                // In this branch the rank goes through the constructor rather than through
                // setRank.
                StickerItem item = new StickerItem(thumbPath, codePath, name, type, rank);
                item.setImageUrl(downloadPath);
                item.setLocked(isNew);
                item.setMemo(memo);
                stickers.add(item);
            }
            stickerIndex++;
        }
        JSONArray frameArray = setContent.getJSONArray("frame");
        int frameIndex = 0;
        while (frameIndex < frameArray.length()) {
            JSONObject object = frameArray.getJSONObject(frameIndex);
            String name = object.getString("name").trim();
            String type = object.getString("type");
            boolean isNew = object.getBoolean("is_new");
            int rank = object.getInt("thumb");
            String memo = object.optString("bg", null);
            // The true flag selects the frame variant of the thumbnail path; stickers pass false.
            String thumbPath = StickerCatalog.getThumbPath(context, name, true);
            String downloadPath = downloadedFrameDir.getAbsolutePath() + "/" + name + ".dat";
            String codePath = StickerCatalog.getFrameCodePath(context, name);
            if (validDownloadedFrames.contains(name)) {
                StickerItem item = new StickerItem(downloadPath, codePath, name, type);
                item.setThumbnailPath(thumbPath);
                item.setLocked(isNew);
                item.setRank(rank);
                item.setMemo(memo);
                frames.add(item);
            } else {
                StickerItem item = new StickerItem(thumbPath, codePath, name, type, rank);
                item.setImageUrl(downloadPath);
                item.setLocked(isNew);
                item.setMemo(memo);
                frames.add(item);
            }
            frameIndex++;
        }
        // Both lists are sorted by StickerItem's natural ordering only after every item has been
        // built.
        Collections.sort(stickers);
        Collections.sort(frames);
        // The catalog is swapped in as a whole. Readers therefore see either the null set by
        // fetchInfo or a complete catalog.
        LayoutConfig.catalog = new StickerCatalog(stickers, frames, stickerTypes, frameTypes);
        // The post-load step runs only after the new catalog has been installed.
        if (AppPrefs.shouldRunPostLoad(context)) {
            AppUtils.runPostLoad();
        }
    }

    /**
     * Copies the elements in array order; an empty array gives an empty list.
     */
    private List<String> toStringList(JSONArray array) throws JSONException {
        List result = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /**
     * Exists so that postReload can pass a no-argument method reference.
     */
    private void reloadNow() {
        fetchInfo();
    }

    /**
     * The "status" extra is read back from LayoutConfig.status, where finish writes 1 for success
     * or 2 for failure.
     */
    private void broadcastStatus(Context context, int updateApp) {
        if (!notified) {
            return;
        }
        if (!requested) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.photo.frame.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", LayoutConfig.status);
        intent.putExtra("update_app", updateApp);
        context.sendBroadcast(intent);
    }

    /**
     * Resetting the catalog to null and the status to 0 marks a load in progress for readers of
     * LayoutConfig.
     */
    public void fetchInfo() {
        LayoutConfig.catalog = null;
        LayoutConfig.status = 0;
        requested = false;
        notified = false;
        if (!AppUtils.isNetworkAvailable(getAppContext())) {
            // requested is set before finish, so the offline case still broadcasts status 2 with
            // update_app 0; the ad parser is not consulted.
            requested = true;
            finish(getAppContext(), 2, 0);
            return;
        }
        // Set before the request is issued, so any callback's finish is able to broadcast.
        requested = true;
        FileDownloader.get(getAppContext(), ServerConfig.getBaseUrl() + "downloadinfo.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("meta onFailure");
                // Even on failure the ad loader is finished, and its return value becomes the
                // update_app extra.
                updateCode = AdResponseParser.finishAdLoad(getAppContext(), false);
                finish(getAppContext(), 2, updateCode);
            }

            // A failure with no body to read (no connection, an empty error) is reported here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON-error overload delegates with a null body, so both failure kinds log
                // and broadcast in the same way.
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Logger.log("meta success");
                String packageName = getAppContext().getPackageName();
                // The ad configuration is parsed before the null check, so every finish below
                // carries its result.
                updateCode = AdResponseParser.parseConfig(getAppContext(), response, packageName, 21);
                if (response == null) {
                    finish(getAppContext(), 2, updateCode);
                    return;
                }
                try {
                    // Only keys equal to "common" are parsed. If several elements contain one,
                    // each parse replaces LayoutConfig.catalog and the last one wins.
                    for (int index = 0; index < response.length(); index++) {
                        JSONObject jsonObject = response.getJSONObject(index);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals("common")) {
                                parseStickerSet(getAppContext(), jsonObject, key);
                            }
                        }
                    }
                    // Status 1 is reported only when every element was processed without an
                    // exception. Any exception, JSON or otherwise, reports status 2 instead.
                    finish(getAppContext(), 1, updateCode);
                } catch (JSONException e) {
                    finish(getAppContext(), 2, updateCode);
                } catch (Exception e) {
                    finish(getAppContext(), 2, updateCode);
                }
            }
        });
    }

    /**
     * Posting to the main looper makes fetchInfo start on the main thread, whatever thread calls
     * this.
     */
    public void postReload() {
        new Handler(Looper.getMainLooper()).post(this::reloadNow);
    }
}
