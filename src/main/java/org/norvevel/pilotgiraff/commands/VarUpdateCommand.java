package org.norvevel.pilotgiraff.commands;

import org.norvevel.transceiver.Command;

/**
 * The value part of a variable update: from the pilot it sets the value on the robot, from the robot
 * it reports it.
 */
public abstract class VarUpdateCommand extends Command
{
	private static final long serialVersionUID = 1L;

	private VarType m_type;
	private float m_float;
	private int m_int;
	private boolean m_boolean;

	protected VarUpdateCommand(float p_value)
	{
		m_type = VarType.FLOAT;
		m_float = p_value;
	}

	protected VarUpdateCommand(int p_value)
	{
		m_type = VarType.INT;
		m_int = p_value;
	}

	protected VarUpdateCommand(boolean p_value)
	{
		m_type = VarType.BOOLEAN;
		m_boolean = p_value;
	}

	public VarType getType()
	{
		return m_type;
	}

	public float getFloat()
	{
		return m_float;
	}

	public int getInt()
	{
		return m_int;
	}

	public boolean getBoolean()
	{
		return m_boolean;
	}
}
