/*
 * Supplies the built-in sticker catalogue as two static tables. getStickerResourceIds returns
 * drawable ids grouped into six categories, and createNavigationItems returns six navigation
 * entries with localized names for the same categories. Both list the categories in the same
 * order: cat face, dog face, flower crown, glasses, hair and hat. So index 0 of one and index 0 of
 * the other both refer to cat face. Neither method keeps any state.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;

import cas2.waterfall.photo.editor.R;

/**
 * Holds only static helpers, and the tables live in method bodies rather than fields, so nothing
 * is cached between calls.
 */
public class StickerResources {

    /**
     * Returns a jagged array whose row lengths are 37, 43, 19, 38, 15 and 35 in category order,
     * 187 ids in all, so callers must loop over each row's own length rather than a fixed width.
     * For example, getStickerResourceIds()[4].length is 15 and [4][14] is the last hair sticker,
     * while [4][15] would throw ArrayIndexOutOfBoundsException.
     */
    public static int[][] getStickerResourceIds() {
        // A new array literal is built on every call, so a caller may reorder or overwrite its
        // copy without affecting later callers. The ids are constants from the generated R class,
        // and within each row they follow the numeric suffix of the drawable names.
        return new int[][]{{R.drawable.sticker_cat_face_001, R.drawable.sticker_cat_face_002, R.drawable.sticker_cat_face_003, R.drawable.sticker_cat_face_004, R.drawable.sticker_cat_face_005, R.drawable.sticker_cat_face_006, R.drawable.sticker_cat_face_007, R.drawable.sticker_cat_face_008, R.drawable.sticker_cat_face_009, R.drawable.sticker_cat_face_010, R.drawable.sticker_cat_face_011, R.drawable.sticker_cat_face_012, R.drawable.sticker_cat_face_013, R.drawable.sticker_cat_face_014, R.drawable.sticker_cat_face_015, R.drawable.sticker_cat_face_016, R.drawable.sticker_cat_face_017, R.drawable.sticker_cat_face_018, R.drawable.sticker_cat_face_019, R.drawable.sticker_cat_face_020, R.drawable.sticker_cat_face_021, R.drawable.sticker_cat_face_022, R.drawable.sticker_cat_face_023, R.drawable.sticker_cat_face_024, R.drawable.sticker_cat_face_025, R.drawable.sticker_cat_face_026, R.drawable.sticker_cat_face_027, R.drawable.sticker_cat_face_028, R.drawable.sticker_cat_face_029, R.drawable.sticker_cat_face_030, R.drawable.sticker_cat_face_031, R.drawable.sticker_cat_face_032, R.drawable.sticker_cat_face_033, R.drawable.sticker_cat_face_034, R.drawable.sticker_cat_face_035, R.drawable.sticker_cat_face_036, R.drawable.sticker_cat_face_037}, {R.drawable.sticker_dog_face_001, R.drawable.sticker_dog_face_002, R.drawable.sticker_dog_face_003, R.drawable.sticker_dog_face_004, R.drawable.sticker_dog_face_005, R.drawable.sticker_dog_face_006, R.drawable.sticker_dog_face_007, R.drawable.sticker_dog_face_008, R.drawable.sticker_dog_face_009, R.drawable.sticker_dog_face_010, R.drawable.sticker_dog_face_011, R.drawable.sticker_dog_face_012, R.drawable.sticker_dog_face_013, R.drawable.sticker_dog_face_014, R.drawable.sticker_dog_face_015, R.drawable.sticker_dog_face_016, R.drawable.sticker_dog_face_017, R.drawable.sticker_dog_face_018, R.drawable.sticker_dog_face_019, R.drawable.sticker_dog_face_020, R.drawable.sticker_dog_face_021, R.drawable.sticker_dog_face_022, R.drawable.sticker_dog_face_023, R.drawable.sticker_dog_face_024, R.drawable.sticker_dog_face_025, R.drawable.sticker_dog_face_026, R.drawable.sticker_dog_face_027, R.drawable.sticker_dog_face_028, R.drawable.sticker_dog_face_029, R.drawable.sticker_dog_face_030, R.drawable.sticker_dog_face_031, R.drawable.sticker_dog_face_032, R.drawable.sticker_dog_face_033, R.drawable.sticker_dog_face_034, R.drawable.sticker_dog_face_035, R.drawable.sticker_dog_face_036, R.drawable.sticker_dog_face_037, R.drawable.sticker_dog_face_038, R.drawable.sticker_dog_face_039, R.drawable.sticker_dog_face_040, R.drawable.sticker_dog_face_041, R.drawable.sticker_dog_face_042, R.drawable.sticker_dog_face_043}, {R.drawable.sticker_flower_crown_001, R.drawable.sticker_flower_crown_002, R.drawable.sticker_flower_crown_003, R.drawable.sticker_flower_crown_004, R.drawable.sticker_flower_crown_005, R.drawable.sticker_flower_crown_006, R.drawable.sticker_flower_crown_007, R.drawable.sticker_flower_crown_008, R.drawable.sticker_flower_crown_009, R.drawable.sticker_flower_crown_010, R.drawable.sticker_flower_crown_011, R.drawable.sticker_flower_crown_012, R.drawable.sticker_flower_crown_013, R.drawable.sticker_flower_crown_014, R.drawable.sticker_flower_crown_015, R.drawable.sticker_flower_crown_016, R.drawable.sticker_flower_crown_017, R.drawable.sticker_flower_crown_018, R.drawable.sticker_flower_crown_019}, {R.drawable.sticker_glasses_001, R.drawable.sticker_glasses_002, R.drawable.sticker_glasses_003, R.drawable.sticker_glasses_004, R.drawable.sticker_glasses_005, R.drawable.sticker_glasses_006, R.drawable.sticker_glasses_007, R.drawable.sticker_glasses_008, R.drawable.sticker_glasses_009, R.drawable.sticker_glasses_010, R.drawable.sticker_glasses_011, R.drawable.sticker_glasses_012, R.drawable.sticker_glasses_013, R.drawable.sticker_glasses_014, R.drawable.sticker_glasses_015, R.drawable.sticker_glasses_016, R.drawable.sticker_glasses_017, R.drawable.sticker_glasses_018, R.drawable.sticker_glasses_019, R.drawable.sticker_glasses_020, R.drawable.sticker_glasses_021, R.drawable.sticker_glasses_022, R.drawable.sticker_glasses_023, R.drawable.sticker_glasses_024, R.drawable.sticker_glasses_025, R.drawable.sticker_glasses_026, R.drawable.sticker_glasses_027, R.drawable.sticker_glasses_028, R.drawable.sticker_glasses_029, R.drawable.sticker_glasses_030, R.drawable.sticker_glasses_031, R.drawable.sticker_glasses_032, R.drawable.sticker_glasses_033, R.drawable.sticker_glasses_034, R.drawable.sticker_glasses_035, R.drawable.sticker_glasses_036, R.drawable.sticker_glasses_037, R.drawable.sticker_glasses_038}, {R.drawable.sticker_hair_001, R.drawable.sticker_hair_002, R.drawable.sticker_hair_003, R.drawable.sticker_hair_004, R.drawable.sticker_hair_005, R.drawable.sticker_hair_006,R.drawable.sticker_hair_007, R.drawable.sticker_hair_008, R.drawable.sticker_hair_009, R.drawable.sticker_hair_010, R.drawable.sticker_hair_011, R.drawable.sticker_hair_012, R.drawable.sticker_hair_013, R.drawable.sticker_hair_014, R.drawable.sticker_hair_015}, {R.drawable.sticker_hat_001, R.drawable.sticker_hat_002, R.drawable.sticker_hat_003, R.drawable.sticker_hat_004, R.drawable.sticker_hat_005, R.drawable.sticker_hat_006, R.drawable.sticker_hat_007, R.drawable.sticker_hat_008, R.drawable.sticker_hat_009, R.drawable.sticker_hat_010, R.drawable.sticker_hat_011, R.drawable.sticker_hat_012, R.drawable.sticker_hat_013, R.drawable.sticker_hat_014, R.drawable.sticker_hat_015, R.drawable.sticker_hat_016, R.drawable.sticker_hat_017, R.drawable.sticker_hat_018, R.drawable.sticker_hat_019, R.drawable.sticker_hat_020, R.drawable.sticker_hat_021, R.drawable.sticker_hat_022,R.drawable.sticker_hat_023, R.drawable.sticker_hat_024, R.drawable.sticker_hat_025, R.drawable.sticker_hat_026, R.drawable.sticker_hat_027, R.drawable.sticker_hat_028, R.drawable.sticker_hat_029, R.drawable.sticker_hat_030, R.drawable.sticker_hat_031, R.drawable.sticker_hat_032, R.drawable.sticker_hat_033,R.drawable.sticker_hat_034,R.drawable.sticker_hat_035}};
    }

    /**
     * Builds the six category entries. context must be non-null, because each name is read through
     * context.getString, which makes the labels follow the device locale. Every entry gets -1 as
     * its second argument, and the third argument runs from 112 to 117 in the same category order
     * as the drawable rows, so cat face is 112 and hat is 117.
     */
    public static StickerNavigationItem[] createNavigationItems(Context context) {
        // third argument is the navigation id of each sticker list
        StickerNavigationItem[] navigationItems = new StickerNavigationItem[6];
        // Index 0 names the category whose drawables form row 0 of getStickerResourceIds, the 37
        // cat face ids.
        navigationItems[0] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_cat_face), -1, 112);
        // Each entry is marked selectable right after construction, and all six are, so no
        // category is left unselectable here.
        navigationItems[0].setSelectable(true);
        navigationItems[1] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_dog_face), -1, 113);
        navigationItems[1].setSelectable(true);
        navigationItems[2] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), -1, 114);
        navigationItems[2].setSelectable(true);
        navigationItems[3] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_glasses), -1, 115);
        navigationItems[3].setSelectable(true);
        navigationItems[4] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_hair), -1, 116);
        navigationItems[4].setSelectable(true);
        // The array was sized for exactly six entries, so a seventh category needs a larger size
        // here as well as a new row in getStickerResourceIds.
        navigationItems[5] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_hat), -1, 117);
        navigationItems[5].setSelectable(true);


        // Every slot is filled before the array is returned, so callers never see a null entry.
        return navigationItems;
    }
}
