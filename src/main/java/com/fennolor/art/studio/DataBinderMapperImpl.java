/*
 * Maps the four layout resources of this module to their generated binding classes for the data
 * binding runtime. A static table turns a layout ID into a small case number, and getDataBinder
 * then checks the root view's tag against the expected layout tag before constructing the binding.
 * Unknown layout IDs yield null.
 */
package com.fennolor.art.studio;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas2.waterfall.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

import databinding.FragmentLeaderBoardTypeBinding;
import databinding.FragmentSocialNotificationBinding;
import databinding.FragmentStickerFramePagerBinding;
import databinding.ItemSocialBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Capacity 4 matches the four entries; case numbers start at 1 because SparseIntArray.get
     * returns 0 for a missing key.
     */
    private static final SparseIntArray layoutIdToType = new SparseIntArray(4);

    static {
        layoutIdToType.put(R.layout.fragment_leader_board_type, 1);
        layoutIdToType.put(R.layout.fragment_social_notification, 2);
        layoutIdToType.put(R.layout.fragment_sticker_frame_pager, 3);
        layoutIdToType.put(R.layout.item_social, 4);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Adds the base adapters mapper so its mappings are collected along with these ones.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: an unregistered layout ID reads as 0, fails the greater-than-zero test and
        // falls through to return null without touching the view.
        int localizedLayoutId = layoutIdToType.get(layoutId);
        if (localizedLayoutId > 0) {
            // A registered layout whose root view has no tag is treated as an error, not as a
            // miss.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // The tag must match exactly; a tag for any other layout throws rather than
                    // returning null.
                    if ("layout/fragment_leader_board_type_0".equals(tag)) {
                        return new FragmentLeaderBoardTypeBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_leader_board_type is invalid. Received: " + tag);
                case 2:
                    if ("layout/fragment_social_notification_0".equals(tag)) {
                        return new FragmentSocialNotificationBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_social_notification is invalid. Received: " + tag);
                case 3:
                    if ("layout/fragment_sticker_frame_pager_0".equals(tag)) {
                        return new FragmentStickerFramePagerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sticker_frame_pager is invalid. Received: " + tag);
                case 4:
                    if ("layout/item_social_0".equals(tag)) {
                        return new ItemSocialBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_social is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty arrays, unknown layouts and a tagged first view all give null; only a
        // registered layout whose first view lacks a tag throws.
        if (views == null || views.length == 0 || layoutIdToType.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
