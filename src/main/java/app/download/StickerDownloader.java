/*
 * Fetches an archive over HTTP into the given file and, on success, extracts it and reports the
 * extracted file paths. A download error and an extraction error both end in onFailed. The
 * response handler calls onStarted first, then either onCompleted or onFailed.
 */
package app.download;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import network.FileDownloader;
import util.AppUtils;
import util.Logger;

/**
 * Downloads a sticker or frame pack archive and unpacks it into the pack's folder, /s/title or
 * /f/title next to the archive, which is kept.
 */
public class StickerDownloader {
    private final Context context;

    public StickerDownloader(Context context) {
        this.context = context;
    }

    public void download(FragmentActivity activity, String url, String fileName, final String name, final String title, final Callback callback, final boolean isFrame) {
        FileDownloader.download(activity, url, null, new FileAsyncHttpResponseHandler(new File(fileName)) {
            @Override
            public void onStart() {
                callback.onStarted();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    // Frames and stickers go under separate roots, /f/ and /s/, each in a folder
                    // named by title.
                    callback.onCompleted(unpack(file, AppUtils.getStorageDir(context, isFrame ? "/f/" : "/s/", title)));
                } catch (IOException e) {
                    // Any files written before the error stay in the folder.
                    Logger.log("unpack failed: " + name);
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.log("download failed: " + name);
                callback.onFailed();
            }
        });
    }

    /** Writes each file of the flat archive into folder; returns their paths. */
    private List<String> unpack(File archive, File folder) throws IOException {
        List<String> paths = new ArrayList<>();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the last part of the entry's name is kept, so nested entries land flat in
                // the folder. A repeated name overwrites the earlier file, and that path then
                // appears twice in the returned list.
                File out = new File(folder, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry; the buffer is reused across entries.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                paths.add(out.getAbsolutePath());
            }
        }
        return paths;
    }

    public interface Callback {
        void onStarted();

        void onFailed();

        void onCompleted(List<String> paths);
    }
}
