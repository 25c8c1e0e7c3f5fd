/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android), not served
 * by any registry here. Only the screen-view hit that bases/SBBaseActivity builds.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
