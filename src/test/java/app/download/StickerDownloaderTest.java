package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import catalog.StickerCatalog;
import server.ServerConfig;
import util.AppUtils;

/** A pack archive from the content server, unpacked into the pack's folder. */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloaderTest {

    @Test
    public void downloadedPackUnpacksIntoItsFolder() throws Exception {
        ContentServer server = ContentServer.start();
        ServerConfig.setBaseUrl(server.getBaseUrl());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File archive = new File(AppUtils.getStorageDir(activity, "/s/", ""), "Party Hats.dat");
        final List<String> extracted = new ArrayList<>();

        new StickerDownloader(activity).download(activity,
                StickerCatalog.getBasePath(activity) + "/libs/codes/Party%20Hats.io",
                archive.getAbsolutePath(), "Party Hats", "Party Hats", new StickerDownloader.Callback() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onFailed() {
                        extracted.add("failed");
                    }

                    @Override
                    public void onCompleted(List<String> success) {
                        extracted.addAll(success);
                    }
                }, false);
        long end = System.currentTimeMillis() + 20000;
        while (extracted.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();

        File folder = AppUtils.getStorageDir(activity, "/s/", "Party Hats");
        assertEquals(3, extracted.size());
        assertEquals(new File(folder, "1.png").getAbsolutePath(), extracted.get(0));
        assertTrue(AppUtils.isValidDir(folder));
        assertTrue(archive.isFile());
    }
}
