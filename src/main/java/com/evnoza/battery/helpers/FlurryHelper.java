/*
 * Maps app actions to fixed analytics event names passed to FlurryAgent.logEvent. No setup or call
 * order is needed here, because each method reads the configuration switch again on every call.
 */
package com.evnoza.battery.helpers;

import com.flurry.android.FlurryAgent;
import com.evnoza.battery.App;

/**
 * Events are sent only when App.Config enables Flurry. logHidFile and logHidFiles both record the
 * same "Hid File" event.
 */
public class FlurryHelper {
    /**
     * The event name is fixed, and the via argument does not appear in it.
     */
    public static void logAppShared(String via) {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Shared App");
        }
    }

    public static void logHidFile() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Hid File");
        }
    }

    public static void logHidFiles() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Hid File");
        }
    }

    public static void logLogsCleared(String scope) {
        if (App.Config.isFlurryAnalyticsEnabled()) {
        }
    }

    /**
     * Adding a person is recorded under the event name "Contact Added".
     */
    public static void logPersonAdded() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Contact Added");
        }
    }

    public static void logPersonEdited() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
        }
    }

    public static void logPersonDeleted() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
        }
    }

    /**
     * The screen name is appended to the event name, so each screen becomes its own event, for
     * example "Entered Help - Settings".
     */
    public static void logHelpEntered(String screen) {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Entered Help - " + screen);
        }
    }

    public static void logMessageSent() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Message Sent");
        }
    }

    public static void logVaultChanged() {
        if (App.Config.isFlurryAnalyticsEnabled()) {
            FlurryAgent.logEvent("Changed Vault Location");
        }
    }
}
