/*
 * Choices for how NorvevelDriveAPI.magnify shifts the image while zooming.
 */
package org.norvevel.pilot20.drive.plugin;

public enum MagnifyDisplacementMode
{
    CENTER_ON_MOUSE,
    KEEP_MOUSE_ON_TARGET;
};
