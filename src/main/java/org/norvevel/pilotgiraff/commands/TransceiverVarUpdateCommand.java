/*
 * Pairs a TransceiverVar with one float, int or boolean value. Readers must check getType, because
 * the other getters hold defaults.
 */
package org.norvevel.pilotgiraff.commands;

/** Sets or reports one of the robot's TransceiverVar values */
public class TransceiverVarUpdateCommand extends VarUpdateCommand
{
	private static final long serialVersionUID = 1L;

	private TransceiverVar m_var;

	public TransceiverVarUpdateCommand(TransceiverVar p_var, float p_value)
	{
		super(p_value);
		m_var = p_var;
	}

	/**
	 * Chosen by the argument's static type, so an int literal lands here rather than in the float
	 * constructor.
	 */
	public TransceiverVarUpdateCommand(TransceiverVar p_var, int p_value)
	{
		super(p_value);
		m_var = p_var;
	}

	public TransceiverVarUpdateCommand(TransceiverVar p_var, boolean p_value)
	{
		super(p_value);
		m_var = p_var;
	}

	public TransceiverVar getVar()
	{
		return m_var;
	}
}
