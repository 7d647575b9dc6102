/*
 * Caches the state of a remote robot by polling it over a Transceiver and storing the replies.
 * start seeds both maps with every known variable set to null, then a timer requests all variables
 * once a second. commandReceived writes each typed update into the matching map, and the getters
 * read from those maps. A null value means no reply yet, and each getter turns that into its own
 * default. stop unregisters the listener and cancels the timer.
 */
package org.norvevel.pilot20.drive;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.norvevel.norvevel.avr.AVRVariable;
import org.norvevel.pilotgiraff.avr.AVRVar;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVariable;
import org.norvevel.pilotgiraff.model.ChargerStatus;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.transceiver.TransceiverListener;

public class RemoteNorvevelInformation implements TransceiverListener
{
	public static final float BATTERY_WATT_SECONDS = -327360.0f;
	/**
	 * Values are Boolean, Integer or Float depending on the update type; getters cast to the type
	 * they expect.
	 */
	private HashMap<AVRVar, Object> m_avrData = new HashMap<AVRVar, Object>();
	private HashMap<TransceiverVar, Object> m_transceiverData = new HashMap<TransceiverVar, Object>();
	private Transceiver m_transceiver;
	private Timer m_timer;
	private long m_lastPrintTime;

	public RemoteNorvevelInformation(Transceiver p_transceiver)
	{
		m_transceiver = p_transceiver;
	}

	public void start()
	{
		m_transceiver.addTransceiverListener(this);
		// Cleared so values from an earlier session do not survive a restart.
		m_avrData.clear();
		m_transceiverData.clear();

		for (TransceiverVariable v : TransceiverVariable.ALL)
		{
			// The null placeholder makes getters fall back to their defaults until the first
			// reply.
			m_transceiverData.put(v.getVar(), null);
		}

		for (AVRVariable v : AVRVariable.ALL)
		{
			m_avrData.put(v.getVar(), null);
		}

		// Daemon thread, so it does not keep the JVM alive. A fresh Timer is needed on each start
		// because a cancelled Timer cannot be reused. The first poll is immediate, and the single
		// timer thread means poll cycles never overlap.
		m_timer = new Timer("remote-norvevel-poll", true);
		m_timer.schedule(new UpdateAllTask(), 0, 1000);
	}

	public void stop()
	{
		m_transceiver.removeTransceiverListener(this);
		// Null if stop runs before start.
		if (m_timer != null)
		{
			m_timer.cancel();
		}
	}

	public float getSpeakerVolume()
	{
		Float volume = (Float) m_transceiverData.get(TransceiverVar.norvevel_speaker_volume);
		if (volume == null)
		{
			return -1.0f;
		}
		return volume;
	}

	public float getBatteryStatus()
	{
		Float lastWattSeconds = (Float) m_transceiverData.get(TransceiverVar.batt_watt_seconds);
		if (lastWattSeconds == null)
		{
			return Float.NaN;
		}
		// Example: a reading of half the constant gives 0.5, a reading of 0 gives 1, and a reading
		// equal to the constant gives 0.
		return Math.abs((BATTERY_WATT_SECONDS - lastWattSeconds.floatValue()) / BATTERY_WATT_SECONDS);
	}

	public boolean isCharging()
	{
		Integer chargerStatus = (Integer) m_transceiverData.get(TransceiverVar.charger_status);
		if (chargerStatus == null)
		{
			// An unknown status counts as charging, which blocks motion in NorvevelProxy.
			return true;
		} else
		{
			try
			{
				// The Integer is a ChargerStatus ordinal; an out-of-range value throws, and the
				// catch turns it into false.
				ChargerStatus status = ChargerStatus.values()[chargerStatus.intValue()];
				switch (status)
				{
					case fast:
					case trickle:
						return true;
					default:
						return false;
				}
			} catch (Exception e)
			{
				return false;
			}
		}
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
		// Update state
		if (p_command instanceof TransceiverVarUpdateCommand)
		{
			TransceiverVarUpdateCommand varUpdate = (TransceiverVarUpdateCommand) p_command;
			// Any type other than the three handled leaves the map unchanged.
			switch (varUpdate.getType())
			{
			case BOOLEAN:
				m_transceiverData.put(varUpdate.getVar(), varUpdate.getBoolean());
				break;
			case INT:
				m_transceiverData.put(varUpdate.getVar(), varUpdate.getInt());
				break;
			case FLOAT:
				m_transceiverData.put(varUpdate.getVar(), varUpdate.getFloat());
				break;
			}
		} else if (p_command instanceof TransceiverAVRVarUpdateCommand)
		{
			TransceiverAVRVarUpdateCommand varUpdate = (TransceiverAVRVarUpdateCommand) p_command;
			switch (varUpdate.getType())
			{
			case BOOLEAN:
				m_avrData.put(varUpdate.getVar(), varUpdate.getBoolean());
				break;
			case INT:
				m_avrData.put(varUpdate.getVar(), varUpdate.getInt());
				break;
			case FLOAT:
				m_avrData.put(varUpdate.getVar(), varUpdate.getFloat());
				break;
			}
		}
		
		// For debug only: tracks the time of the last periodic state print
		if (System.currentTimeMillis() - m_lastPrintTime > 10000)
		{
			m_lastPrintTime = System.currentTimeMillis();
		}
	}

	private class UpdateAllTask extends TimerTask
	{
		@Override
		public void run()
		{
			for (TransceiverVariable v : TransceiverVariable.ALL)
			{
				Command command = new TransceiverVarGetCommand(v.getVar());
				m_transceiver.sendCommand(command);
				m_transceiver.flush();
				try
				{
					// The pause spaces out requests, so one cycle takes at least 10 ms per
					// variable; an interrupt only prints the trace and polling continues.
					Thread.sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			for (AVRVariable v : AVRVariable.ALL)
			{
				Command command = new TransceiverAVRVarGetCommand(v.getVar());
				m_transceiver.sendCommand(command);
				m_transceiver.flush();
				try
				{
					Thread.sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
