package com.jallaren.antivirus.contact;

import android.content.Context;

class BackupGuideAdapter extends GuideAdapter {
    private final ContactBackupGuide guide;

    BackupGuideAdapter(Context context, ContactBackupGuide guide) {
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
