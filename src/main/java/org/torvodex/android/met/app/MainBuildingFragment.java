/*
 * Adds nothing to HtmlHandlerFragment; all its behaviour is inherited.
 */
package org.torvodex.android.met.app;

import org.torvodex.android.met.html.HtmlHandlerFragment;

public class MainBuildingFragment extends HtmlHandlerFragment {
}
