// Stand-in for the ad client's banner bar of other apps (an outside ad service, not rebuilt here):
// it takes the bar and the parallel app entries and shows nothing.
package com.dexati.adclient;

import android.content.Context;
import android.widget.LinearLayout;

public class h {

    /** Fills the bar with the apps' entries: guids, names, packages and icons, index by index. */
    public static void a(Context context, LinearLayout bar, int count, String[] guids, String[] appNames,
                         String[] packageNames, Integer[] iconIds) {
    }
}
