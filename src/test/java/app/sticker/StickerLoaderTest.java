package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fennolor.art.studio.sticker.StickerItem;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.ServerConfig;
import util.AppUtils;
import util.LayoutConfig;

/** The catalog load from the content server, and the one broadcast that reports it. */
@RunWith(RobolectricTestRunner.class)
public class StickerLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = ContentServer.start();
        ServerConfig.setBaseUrl(server.getBaseUrl());
        IntentFilter filter = new IntentFilter("com.photo.frame.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsPacksWithTheirStatesAndBroadcastsOnce() throws Exception {
        File circles = AppUtils.getStorageDir(context, "/s/", "Circles");
        for (String name : new String[]{"1.png", "2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(circles, name))) {
                out.write(1);
            }
        }

        new StickerLoader().fetchInfo();
        awaitBroadcast();

        assertEquals(1, LayoutConfig.status);
        List<StickerItem> stickers = LayoutConfig.catalog.getStickers();
        assertEquals(3, stickers.size());
        StickerItem circlesPack = stickers.get(0);
        StickerItem hats = stickers.get(1);
        StickerItem stars = stickers.get(2);
        assertEquals("Circles", circlesPack.getTitle());
        assertEquals(2, circlesPack.getSourceType());
        assertEquals(1, hats.getSourceType());
        assertTrue(hats.isLocked());
        assertFalse(circlesPack.isLocked());
        assertTrue(stars.isPremium());
        assertFalse(hats.isPremium());
        assertEquals(server.getBaseUrl() + "libs/codes/Party%20Hats.io", hats.getUrl());
        assertEquals(2, LayoutConfig.catalog.getFrames().size());
        assertEquals(1, statuses.get(0).intValue());
    }

    @Test
    public void unreachableServerBroadcastsFailure() throws Exception {
        server.stop();

        new StickerLoader().fetchInfo();
        awaitBroadcast();

        assertEquals(2, statuses.get(0).intValue());
        assertNull(LayoutConfig.catalog);
    }

    /** Runs the main looper until the broadcast comes, then a while longer to see no second one. */
    private void awaitBroadcast() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (statuses.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, statuses.size());
    }
}
