package org.norvevel.pilotgiraff.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A variable of the robot that the pilot polls */
public class TransceiverVariable
{
	/** One for each TransceiverVar */
	public static final List<TransceiverVariable> ALL;

	static
	{
		List<TransceiverVariable> all = new ArrayList<TransceiverVariable>();
		for (TransceiverVar var : TransceiverVar.values())
		{
			all.add(new TransceiverVariable(var));
		}
		ALL = Collections.unmodifiableList(all);
	}

	private TransceiverVar m_var;

	private TransceiverVariable(TransceiverVar p_var)
	{
		m_var = p_var;
	}

	public TransceiverVar getVar()
	{
		return m_var;
	}
}
