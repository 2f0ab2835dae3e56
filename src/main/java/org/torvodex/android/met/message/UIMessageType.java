/*
 * String constants naming one error type and six prompt types. Each is a dotted key whose third
 * segment marks it as an error or a prompt.
 */
package org.torvodex.android.met.message;

public class UIMessageType {

	public static final String NO_NETWORK = "org.torvodex.error.noNetwork";
    public static final String RATE_APP = "org.torvodex.prompt.rateApp";
    public static final String SHARE_APP = "org.torvodex.prompt.shareApp";
    public static final String UPDATE_APP = "org.torvodex.prompt.updateApp";
    public static final String LOCATION_SERVICES = "org.torvodex.prompt.locationServices";
    public static final String BECOME_MEMBER = "org.torvodex.prompt.becomeMember";
    public static final String DONATE = "org.torvodex.prompt.donate";

}
