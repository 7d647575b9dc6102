package org.norvevel.norvevel.avr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.norvevel.pilotgiraff.avr.AVRVar;

/** A value of the motor board that the pilot polls */
public class AVRVariable
{
	/** One for each AVRVar */
	public static final List<AVRVariable> ALL;

	static
	{
		List<AVRVariable> all = new ArrayList<AVRVariable>();
		for (AVRVar var : AVRVar.values())
		{
			all.add(new AVRVariable(var));
		}
		ALL = Collections.unmodifiableList(all);
	}

	private AVRVar m_var;

	private AVRVariable(AVRVar p_var)
	{
		m_var = p_var;
	}

	public AVRVar getVar()
	{
		return m_var;
	}
}
