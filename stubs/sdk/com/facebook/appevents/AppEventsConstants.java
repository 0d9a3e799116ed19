// Stand-in for Facebook's app event names (events are dropped by the AppEventsLogger stand-in).
package com.facebook.appevents;

public final class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";

    private AppEventsConstants() {
    }
}
