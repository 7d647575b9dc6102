package org.norvevel.pilotgiraff.commands;

/** The robot's values that the pilot can read and set over the transceiver */
public enum TransceiverVar
{
	/** float, 0..1 */
	norvevel_speaker_volume,
	/** float, energy drawn since the battery was full, 0 down to RemoteNorvevelInformation.BATTERY_WATT_SECONDS */
	batt_watt_seconds,
	/** int, a ChargerStatus ordinal */
	charger_status,
	/** float, the head's tilt in radians */
	screen_angle_from_vert,
	/** int */
	norvevel_height,
	/** int, a MotionType ordinal */
	move_state,
	/** float, the robot's own offset of the curve line */
	curve_line_offset_x
}
