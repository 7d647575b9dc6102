package org.norvevel.pilot;

import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.transceiver.TransceiverListener;

/**
 * The constants that differ from one NORVEVEL to another, asked from the robot.
 */
public class PilotNorvevelSpecificConstants implements TransceiverListener
{
	private Transceiver m_transceiver;
	private volatile boolean m_initialized = false;
	private volatile float m_curveLineOffsetX = 0f;

	public PilotNorvevelSpecificConstants(Transceiver p_transceiver)
	{
		m_transceiver = p_transceiver;
	}

	public void start()
	{
		m_transceiver.addTransceiverListener(this);
		m_transceiver.sendCommand(new TransceiverVarGetCommand(TransceiverVar.curve_line_offset_x));
		m_transceiver.flush();
	}

	public void stop()
	{
		m_transceiver.removeTransceiverListener(this);
	}

	/**
	 * @return true once the robot has told its constants
	 */
	public boolean isInitialized()
	{
		return m_initialized;
	}

	/**
	 * @return the robot's own offset of the curve line, in normalized screen units
	 */
	public float getCurveLineOffsetX()
	{
		return m_curveLineOffsetX;
	}

	@Override
	public void connectionEstablished()
	{
	}

	@Override
	public void connectionLost()
	{
	}

	@Override
	public void commandSent(Command p_command)
	{
	}

	@Override
	public void commandReceived(Command p_command)
	{
		if (p_command instanceof TransceiverVarUpdateCommand)
		{
			TransceiverVarUpdateCommand update = (TransceiverVarUpdateCommand) p_command;
			if (update.getVar() == TransceiverVar.curve_line_offset_x)
			{
				m_curveLineOffsetX = update.getFloat();
				m_initialized = true;
			}
		}
	}
}
