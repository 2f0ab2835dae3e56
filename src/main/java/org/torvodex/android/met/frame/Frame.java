/*
 * Contract for objects that report a frame name and frame id.
 */
package org.torvodex.android.met.frame;

public interface Frame {

    public String getFrameName();

    public String getFrameId();

}
