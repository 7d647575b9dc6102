package org.norvevel.videoconferencer;

/** Resolutions of the robot's camera */
public enum VSeeResolution
{
	low, medium, high
}
