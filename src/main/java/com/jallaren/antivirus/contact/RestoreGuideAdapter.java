package com.jallaren.antivirus.contact;

import android.content.Context;

class RestoreGuideAdapter extends GuideAdapter {
    private final ContactRestoreGuide guide;

    RestoreGuideAdapter(Context context, ContactRestoreGuide guide) {
        super(context);
        this.guide = guide;
    }

    int[] titles() {
        return guide.optionTitles;
    }

    int[] icons() {
        return guide.optionIcons;
    }
}
