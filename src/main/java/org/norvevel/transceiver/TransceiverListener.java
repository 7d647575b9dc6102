package org.norvevel.transceiver;

/**
 * Hears what happens on a Transceiver's connection. Called from the Transceiver's reader thread,
 * except commandSent, which is called from the sending thread.
 */
public interface TransceiverListener
{
	public void connectionEstablished();

	public void connectionLost();

	public void commandSent(Command p_command);

	public void commandReceived(Command p_command);
}
