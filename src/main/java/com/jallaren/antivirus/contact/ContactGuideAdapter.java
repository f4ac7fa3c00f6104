/*
 * Rows follow ContactGuide.visibleOptions as it is now, not as it was at construction.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;

/**
 * The guide's options follow its visibleOptions, which it sets anew on each resume.
 */
class ContactGuideAdapter extends GuideAdapter {
    private final ContactGuide guide;

    ContactGuideAdapter(Context context, ContactGuide guide) {
        super(context, guide.visibleOptions, guide.optionIcons);
        this.guide = guide;
    }

    /**
     * Reads the field on every call instead of using the array given to super, so the count and
     * titles follow a new array assigned on resume; the icons stay fixed.
     */
    @Override
    int[] titles() {
        return guide.visibleOptions;
    }
}
