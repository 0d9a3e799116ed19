// Stand-in for Facebook's share dialog: there is no Facebook app or service here, so it shows
// nothing; it keeps the last content it was handed, for a test to read.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private static ShareLinkContent shown;

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content, Mode mode) {
        shown = content;
    }

    public static ShareLinkContent lastShown() {
        return shown;
    }
}
