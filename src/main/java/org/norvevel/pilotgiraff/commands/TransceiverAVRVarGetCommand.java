package org.norvevel.pilotgiraff.commands;

import org.norvevel.pilotgiraff.avr.AVRVar;
import org.norvevel.transceiver.Command;

/** Asks the robot for one of its motor board's values; it answers with a TransceiverAVRVarUpdateCommand */
public class TransceiverAVRVarGetCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private AVRVar m_var;

	public TransceiverAVRVarGetCommand(AVRVar p_var)
	{
		m_var = p_var;
	}

	public AVRVar getVar()
	{
		return m_var;
	}
}
