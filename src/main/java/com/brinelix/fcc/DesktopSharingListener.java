/*
 * Notified as a DesktopSharing session attaches its renderer, input and grabber instances.
 */
package com.brinelix.fcc;

public interface DesktopSharingListener
{
    void onDesktopSharingRendererSet(DesktopRenderer rendererInstance);
    void onDesktopSharingInputSet   (DesktopInput    inputInstance);
    void onDesktopGrabberSet (DesktopGrabber  grabberInstance);
}
