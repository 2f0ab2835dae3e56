/*
 * Declares a single lookup that returns a Card for an id string.
 */
package org.torvodex.android.met.content;

import org.torvodex.android.met.data.Card;

public interface Dashboard {
    Card getCard(String id);
}
