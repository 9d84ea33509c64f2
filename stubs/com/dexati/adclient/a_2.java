// Stand-in for the ad client's interstitial ads (an outside ad service, not rebuilt here): it
// loads nothing, shows nothing and always answers that no ad is ready.
package com.dexati.adclient;

import android.content.Context;

public class a_2 {

    /** Asks for an ad to be loaded. */
    public static void a(Context context) {
    }

    /** Shows the loaded ad. */
    public static void a() {
    }

    /** Whether an ad is ready to show. */
    public static boolean b(Context context) {
        return false;
    }

    /** Whether an exit ad is ready to show. */
    public static boolean d(Context context) {
        return false;
    }
}
