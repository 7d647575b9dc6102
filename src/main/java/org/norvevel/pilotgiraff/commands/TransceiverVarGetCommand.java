package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;

/** Asks the robot for one of its TransceiverVar values; it answers with a TransceiverVarUpdateCommand */
public class TransceiverVarGetCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private TransceiverVar m_var;

	public TransceiverVarGetCommand(TransceiverVar p_var)
	{
		m_var = p_var;
	}

	public TransceiverVar getVar()
	{
		return m_var;
	}
}
