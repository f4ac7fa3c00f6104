/*
 * A GuideAdapter fixed to ContactRestoreGuide's titles and icons as they are at construction.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;

class RestoreGuideAdapter extends GuideAdapter {
    RestoreGuideAdapter(Context context, ContactRestoreGuide guide) {
        super(context, guide.optionTitles, guide.optionIcons);
    }
}
