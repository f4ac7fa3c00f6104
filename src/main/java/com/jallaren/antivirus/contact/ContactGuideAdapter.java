package com.jallaren.antivirus.contact;

import android.content.Context;

class ContactGuideAdapter extends GuideAdapter {
    private final ContactGuide guide;

    ContactGuideAdapter(Context context, ContactGuide guide) {
        super(context);
        this.guide = guide;
    }

    int[] titles() {
        return guide.visibleOptions;
    }

    int[] icons() {
        return guide.optionIcons;
    }
}
