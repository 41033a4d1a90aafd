/*
 * Supplies a text-sticker callback that raises a touched sticker above its siblings, and removal
 * and back-press handling for a sticker frame fragment tagged "ShopFragmentTab".
 * removeStickerFragment stores the fragment it finds in a field, and handleBackPressed checks that
 * field, so handleBackPressed returns false until a fragment has been found.
 */
package com.fennolor.art.studio.sticker;

import android.os.Build;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.stickers.ui.StickerFrameFragment;
import com.fennolor.art.studio.textsticker.TextStickerEvent;
import com.fennolor.art.studio.textsticker.TextStickerListener;
import com.fennolor.art.studio.textsticker.TextStickerView;

public class StickerOverlayHelper {
    StickerFrameFragment stickerFragment;

    public static TextStickerListener.TextStickerCallback createLayoutListener(final ViewGroup layout) {
        return new TextStickerListener.TextStickerCallback() {
            @Override
            public void onStickerBroughtToFront(TextStickerView textSticker) {
                textSticker.bringToFront();
                // Below KitKat the parent is asked for a new layout so that the reordered child
                // draws on top. Newer versions rely on bringToFront alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    layout.requestLayout();
                }
            }

            @Override
            public void onStickerEvent(TextStickerEvent e) {
            }
        };
    }

    public void removeStickerFragment(FragmentActivity activity, ViewGroup container) {
        if (activity != null && container != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            stickerFragment = (StickerFrameFragment) fm.findFragmentByTag("ShopFragmentTab");
            if (stickerFragment != null) {
                // commitNow removes the fragment synchronously, before this method returns.
                fm.beginTransaction().remove(stickerFragment).commitNow();
            }
        }
    }

    public boolean handleBackPressed() {
        if (stickerFragment != null && stickerFragment.isVisible()) {
            stickerFragment.onDataChanged();
            return true;
        }
        return false;
    }

}
