package org.norvevel.pilotgiraff.commands;

import org.norvevel.pilotgiraff.avr.AVRVar;

/** Sets or reports one of the motor board's AVRVar values */
public class TransceiverAVRVarUpdateCommand extends VarUpdateCommand
{
	private static final long serialVersionUID = 1L;

	private AVRVar m_var;

	public TransceiverAVRVarUpdateCommand(AVRVar p_var, float p_value)
	{
		super(p_value);
		m_var = p_var;
	}

	public AVRVar getVar()
	{
		return m_var;
	}
}
