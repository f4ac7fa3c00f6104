/*
 * A GuideAdapter fixed to ContactBackupGuide's titles and icons as they are at construction.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;

class BackupGuideAdapter extends GuideAdapter {
    BackupGuideAdapter(Context context, ContactBackupGuide guide) {
        super(context, guide.optionTitles, guide.optionIcons);
    }
}
