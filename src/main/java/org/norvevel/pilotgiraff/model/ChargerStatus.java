package org.norvevel.pilotgiraff.model;

/** What the robot's charger is doing */
public enum ChargerStatus
{
	none, fast, trickle
}
