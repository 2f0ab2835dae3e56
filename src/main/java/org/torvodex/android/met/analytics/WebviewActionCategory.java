/*
 * Event sender for the webview_action category. Most builders set a fixed "CTA - " action naming a
 * destination and take the label from the caller. newCTA builds the action text from its filter
 * type, and two builders join a frame and card title into the label. Each builder returns this so
 * it can chain into send.
 */
package org.torvodex.android.met.analytics;

public class WebviewActionCategory extends Category {

    /**
     * Private, so only code inside this class can refer to these names.
     */
    private static final String MORE_ABOUT_ACCESSIBILITY = "More About Accessibility";
    private static final String GET_TICKETS = "Get Tickets";
    private static final String GET_STARTED = "Get Started";
    private static final String ALREADY_A_MEMBER = "Already A Member";
    private static final String TIPS_AND_POLICIES = "Tips and Policies";
    private static final String GETTING_HERE = "Getting Here";
    private static final String RELATED_PROGRAMS = "Related Programs";
    private static final String DONATE_NOW = "Donate Now";
    private static final String DINING = "Dining";
    private static final String LEARN_MORE = "Learn More";

    public WebviewActionCategory() {
        // DO Nothing.
    }

    /**
     * The caller's filter type becomes the label, while the action stays fixed.
     */
    public WebviewActionCategory newCTAMetropolitanMuseumOfArt(String filterType) {
        mAction = "CTA - The Met Fifth Avenue";
        mLabel = filterType;
        return this;
    }

    public WebviewActionCategory newCTABecomeAMember(String vertical) {
        mAction = "CTA - Become a Member";
        mLabel = vertical;
        return this;
    }

    public WebviewActionCategory newCTATheCloistersMuseumAndGardens(String vertical) {
        mAction = "CTA - The Met Cloisters";
        mLabel = vertical;
        return this;
    }

    /**
     * Builds the action from its argument, so "Dining" with vertical "Visit" gives action "CTA -
     * Dining" and label "Visit".
     */
    public WebviewActionCategory newCTA(String filterType, String vertical) {
        mAction = "CTA - " + filterType;
        mLabel = vertical;
        return this;
    }

    public WebviewActionCategory newCTATheMetBreuer(String vertical) {
        mAction =  "CTA - The Met Breuer";
        mLabel = vertical;
        return this;
    }

    public WebviewActionCategory newCTAAccessibility(String vertical) {
        mAction = "CTA - Accessibility";
        mLabel = vertical;
        return this;
    }

    public WebviewActionCategory newCTAGiveToTheMet(String vertical) {
        mAction =  "CTA - Give to the Met";
        mLabel = vertical;
        return this;
    }

    /**
     * Sets no label, so a new instance sends the empty default label, while a reused instance
     * sends its previous one.
     */
    public WebviewActionCategory newCTAAudioGuide() {
        mAction = "CTA - Audio Guide";
        return this;
    }

    /**
     * Label is frame and card joined, so "Events" and "Gala" give "Events - Gala".
     */
    public WebviewActionCategory viewOnTorvoDexWebsiteAction(String frameName, String cardTitle) {
        mAction = "View on TorvoDex.org";
        mLabel = frameName + " - " +  cardTitle;
        return this;
    }

    public WebviewActionCategory newSimilarEventsAction(String frameName, String cardTitle) {
        mAction = "Similar Events";
        mLabel = frameName + " - " +  cardTitle;
        return this;
    }

    /**
     * Like the audio guide builder, this one sets only the action and leaves the label as it is.
     */
    public WebviewActionCategory newCTAShopTheMetStore() {
        mAction = "CTA - Shop the Met Store";
        return this;
    }

    @Override
    protected String getCategory() {
        return "webview_action";
    }
}
