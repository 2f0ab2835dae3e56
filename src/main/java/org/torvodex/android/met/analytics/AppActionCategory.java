/*
 * Event sender for the app_action category; each builder picks a fixed action and returns this, so
 * a call can chain into send, while the label keeps its empty default.
 */
package org.torvodex.android.met.analytics;

public class AppActionCategory extends Category {

    public AppActionCategory newAppLoadedAction() {
        mAction = "App Loaded";
        return this;
    }

    public AppActionCategory newInfoButtonPressedAction() {
        mAction = "Info Button Pressed";
        return this;
    }

    public AppActionCategory newRondelPressedAction() {
        mAction = "Rondel Pressed";
        return this;
    }

    @Override
    protected String getCategory() {
        return "app_action";
    }
}
