/*
 * Lists the supported report formats, each pairing a UI string key for its display title with a
 * file extension. toString returns the localized title rather than the constant name, so the title
 * depends on the current UI strings.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

public enum ClusterCompareReportType {

    TEXT("commonui_text", "txt"), //$NON-NLS-1$ //$NON-NLS-2$
    JSON("commonui_json", "json"), //$NON-NLS-1$ //$NON-NLS-2$
    XML("commonui_xml", "xml"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String titleKey;
    private final String extension;

    ClusterCompareReportType(String titleKey, String extension) {
        this.titleKey = titleKey;
        this.extension = extension;
    }

    public String getTitle() {
        return I18NHelper.getUIString(titleKey);
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return getTitle();
    }

}
