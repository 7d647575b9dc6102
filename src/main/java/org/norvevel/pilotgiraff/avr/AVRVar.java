package org.norvevel.pilotgiraff.avr;

/** The values of the robot's motor board */
public enum AVRVar
{
	/** metres driven */
	distance,
	/** metres per second */
	velocity,
	/** metres to the nearest obstacle, one for each distance sensor */
	distance_sensor_0,
	distance_sensor_1,
	distance_sensor_2
}
