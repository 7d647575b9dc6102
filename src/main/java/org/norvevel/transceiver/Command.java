package org.norvevel.transceiver;

import java.io.Serializable;

/**
 * Base of every message sent between the pilot and the robot over a Transceiver.
 */
public abstract class Command implements Serializable
{
	private static final long serialVersionUID = 1L;
}
