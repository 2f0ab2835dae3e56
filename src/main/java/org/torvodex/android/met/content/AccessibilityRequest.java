/*
 * Fetches an accessibility strings XML from the base URL through the inherited download-and-parse
 * flow, and flags the parser to treat it as accessibility data.
 */
package org.torvodex.android.met.content;

import org.torvodex.android.met.content.parse.BaseParser;

@SuppressWarnings("unused")
public class AccessibilityRequest extends IndexRequest {

    public String getPath() {
        return RequestHelper.getBaseUrl() + "accessibilityStrings.xml";
    }

    public BaseParser getParser() {
        return super.getParser().setIsAccessibilityParser(true);
    }
}
