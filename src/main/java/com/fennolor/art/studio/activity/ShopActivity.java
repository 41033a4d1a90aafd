/*
 * Hosts the sticker or frame shop fragment and tells its caller whether a sticker was picked or
 * shop content changed. The fragment is created once under the tag ShopFragmentTag. The callbacks
 * reach it through shopFragment or, when that field is null, through a lookup by the same tag.
 * Selections, downloads and pack changes update selectedSticker and downloadCompleted, and every
 * exit path calls setShopResult before the activity finishes, so the caller sees those values.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;

import java.util.ArrayList;

import catalog.StickerCatalog;
import util.LayoutConfig;

import app.stickers.ui.StickerShopFragment;

public class ShopActivity extends AppCompatActivity implements StickerClickListener {
    /**
     * Set by downloads and by pack state changes; once it is true, the result is always RESULT_OK.
     */
    private boolean downloadCompleted;
    /**
     * Title of the sticker the user picked; null or empty means nothing was picked.
     */
    private String selectedSticker;
    private StickerShopFragment shopFragment;

    /**
     * The result has to be set before finish() for the caller to receive it.
     */
    private void removeFragmentAndFinish(StickerShopFragment stickerShopFragment) {
        getSupportFragmentManager().beginTransaction().remove(stickerShopFragment).commit();
        setShopResult();
        finish();
    }

    private void setShopResult() {
        // With no download and no picked sticker, no result is set, so the caller gets the default
        // cancelled result.
        if (downloadCompleted || (selectedSticker != null && !selectedSticker.equals(""))) {
            Intent data = new Intent().putExtra("is_use_sticker", selectedSticker).putExtra("is_download_completed", downloadCompleted);
            setResult(RESULT_OK, data);
        }
    }

    @Override
    public void onStickerSelected(StickerItem stickerItem, int layoutPosition) {
        // Source type 1 opens a preview at that position and keeps the shop open; any other type
        // records the sticker's title and closes the shop.
        if (stickerItem.getSourceType() == 1) {
            if (shopFragment != null) {
                shopFragment.showPreview(layoutPosition);
            } else {
                StickerShopFragment foundFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (foundFragment != null) {
                    foundFragment.showPreview(layoutPosition);
                }
            }
        } else {
            selectedSticker = stickerItem.getTitle();
            if (shopFragment != null) {
                removeFragmentAndFinish(shopFragment);
            } else {
                StickerShopFragment foundFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (foundFragment != null) {
                    removeFragmentAndFinish(foundFragment);
                }
            }
        }
    }

    @Override
    public void onStickerDownloaded(int position) {
        // Recorded before the fragment is refreshed, so any later exit reports the download.
        downloadCompleted = true;
        if (shopFragment != null) {
            shopFragment.notifyStickerChanged(position);
        } else {
            StickerShopFragment foundFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (foundFragment != null) {
                foundFragment.notifyStickerChanged(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        StickerShopFragment shownFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        // The visible shop fragment gets the back press first. When the fragment is absent or
        // hidden, or reports that it did not handle the press, the result is set and the activity
        // goes back.
        if (shownFragment == null || !shownFragment.isVisible()) {
            setShopResult();
            super.onBackPressed();
            return;
        }
        if (!shownFragment.handleBackPress()) {
            setShopResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        boolean isFrameShop = false;
        Intent intent = getIntent();
        if (intent != null) {
            isFrameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        }
        // A fragment found by tag was restored with the activity, so it is not added again; it
        // only gets a close listener bound to this instance and is shown.
        shopFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        if (shopFragment == null) {
            ArrayList categories;
            // Frames and stickers are always passed; only the category list depends on the
            // is_frame_shop extra.
            StickerCatalog catalog = LayoutConfig.catalog;
            ArrayList frames = (ArrayList) catalog.getFrames();
            ArrayList stickers = (ArrayList) catalog.getStickers();
            if (isFrameShop) {
                categories = (ArrayList) catalog.getFrameTypes();
            } else {
                categories = (ArrayList) catalog.getStickerTypes();
            }
            shopFragment = StickerShopFragment.newInstance(isFrameShop, frames, stickers, categories);
            shopFragment.setCloseListener(new StickerShopFragment.ShopCloseListener() {
                @Override
                public void onClose() {
                    removeFragmentAndFinish(shopFragment);
                }
            });
            // Adding the fragment under this tag is what lets the lookups in the callbacks find
            // it.
            getSupportFragmentManager().beginTransaction().add(R.id.fml_shop_fragment_container, shopFragment, "ShopFragmentTag").commit();
            return;
        }
        shopFragment.setCloseListener(() -> removeFragmentAndFinish(shopFragment));
        getSupportFragmentManager().beginTransaction().show(shopFragment).commit();
    }

    @Override
    public void onPackStateChanged(String stickerPrefix) {
        // A removed pack also marks the session, so the result tells the caller to reload its packs.
        downloadCompleted = true;
        if (shopFragment != null) {
            shopFragment.markPagesForRefresh(stickerPrefix);
        } else {
            StickerShopFragment foundFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (foundFragment != null) {
                foundFragment.markPagesForRefresh(stickerPrefix);
            }
        }
    }
}
