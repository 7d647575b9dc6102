/*
 * A plain stand-in for the Norvevel robot, which is a device: it is not the robot's software. It takes
 * the pilot's connections on localhost through the pilot's own Transceiver and commands, keeps a value
 * for every TransceiverVar and AVRVar, answers gets, takes updates, undocks and keeps account of the
 * motions it is sent, printing one line for each command it handles.
 */
package org.norvevel.robot;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.norvevel.pilot20.drive.RemoteNorvevelInformation;
import org.norvevel.pilotgiraff.MotionCommon.MotionType;
import org.norvevel.pilotgiraff.avr.AVRVar;
import org.norvevel.pilotgiraff.commands.MagnifyCommand;
import org.norvevel.pilotgiraff.commands.MotionCommand;
import org.norvevel.pilotgiraff.commands.SetNightVisionCommand;
import org.norvevel.pilotgiraff.commands.SetResolutionCommand;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.UndockCommand;
import org.norvevel.pilotgiraff.model.ChargerStatus;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.Transceiver;
import org.norvevel.transceiver.TransceiverListener;

public class NorvevelRobotStandIn
{
	private ServerSocket m_serverSocket;
	private List<String> m_handled = new ArrayList<String>();

	/**
	 * Listens on localhost; port 0 takes a free one
	 */
	public NorvevelRobotStandIn(int p_port) throws IOException
	{
		m_serverSocket = new ServerSocket(p_port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] p_args) throws IOException
	{
		NorvevelRobotStandIn robot = new NorvevelRobotStandIn(Integer.parseInt(p_args[0]));
		System.out.println("Norvevel robot stand-in listening on localhost:" + robot.getPort());
		robot.acceptConnections();
	}

	/**
	 * Takes connections on a daemon thread
	 */
	public void start()
	{
		Thread acceptor = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				acceptConnections();
			}
		}, "robot-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return m_serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		m_serverSocket.close();
	}

	/**
	 * @return the line printed for each command handled so far
	 */
	public synchronized List<String> getHandled()
	{
		return new ArrayList<String>(m_handled);
	}

	private synchronized void handled(String p_line)
	{
		System.out.println(p_line);
		m_handled.add(p_line);
	}

	private void acceptConnections()
	{
		try
		{
			while (true)
			{
				new RobotConnection(m_serverSocket.accept());
			}
		} catch (IOException e)
		{
			// Closed
		}
	}

	/** The robot as seen over one connection */
	private class RobotConnection implements TransceiverListener
	{
		private Transceiver m_transceiver;
		private Map<TransceiverVar, TransceiverVarUpdateCommand> m_values = new EnumMap<TransceiverVar, TransceiverVarUpdateCommand>(TransceiverVar.class);
		private Map<AVRVar, TransceiverAVRVarUpdateCommand> m_avrValues = new EnumMap<AVRVar, TransceiverAVRVarUpdateCommand>(AVRVar.class);

		RobotConnection(Socket p_socket) throws IOException
		{
			// Docked and charging, a quarter of the battery used
			store(new TransceiverVarUpdateCommand(TransceiverVar.norvevel_speaker_volume, 0.5f));
			store(new TransceiverVarUpdateCommand(TransceiverVar.batt_watt_seconds, RemoteNorvevelInformation.BATTERY_WATT_SECONDS / 4));
			store(new TransceiverVarUpdateCommand(TransceiverVar.charger_status, ChargerStatus.fast.ordinal()));
			store(new TransceiverVarUpdateCommand(TransceiverVar.screen_angle_from_vert, 0.3f));
			store(new TransceiverVarUpdateCommand(TransceiverVar.norvevel_height, 100));
			store(new TransceiverVarUpdateCommand(TransceiverVar.move_state, MotionType.NO_MOTION.ordinal()));
			store(new TransceiverVarUpdateCommand(TransceiverVar.curve_line_offset_x, 0.02f));
			m_avrValues.put(AVRVar.distance, new TransceiverAVRVarUpdateCommand(AVRVar.distance, 0f));
			m_avrValues.put(AVRVar.velocity, new TransceiverAVRVarUpdateCommand(AVRVar.velocity, 0f));
			m_avrValues.put(AVRVar.distance_sensor_0, new TransceiverAVRVarUpdateCommand(AVRVar.distance_sensor_0, 1.5f));
			m_avrValues.put(AVRVar.distance_sensor_1, new TransceiverAVRVarUpdateCommand(AVRVar.distance_sensor_1, 2f));
			m_avrValues.put(AVRVar.distance_sensor_2, new TransceiverAVRVarUpdateCommand(AVRVar.distance_sensor_2, 2.5f));

			m_transceiver = new Transceiver(p_socket);
			m_transceiver.addTransceiverListener(this);
			m_transceiver.start();
		}

		private void store(TransceiverVarUpdateCommand p_update)
		{
			m_values.put(p_update.getVar(), p_update);
		}

		private void send(Command p_command)
		{
			m_transceiver.sendCommand(p_command);
			m_transceiver.flush();
		}

		private void report(TransceiverVarUpdateCommand p_update)
		{
			store(p_update);
			send(p_update);
		}

		private String valueOf(TransceiverVarUpdateCommand p_update)
		{
			switch (p_update.getType())
			{
				case INT:
					return String.valueOf(p_update.getInt());
				case BOOLEAN:
					return String.valueOf(p_update.getBoolean());
				default:
					return String.valueOf(p_update.getFloat());
			}
		}

		@Override
		public void commandReceived(Command p_command)
		{
			if (p_command instanceof TransceiverVarGetCommand)
			{
				TransceiverVar var = ((TransceiverVarGetCommand) p_command).getVar();
				handled("get " + var);
				send(m_values.get(var));
			} else if (p_command instanceof TransceiverAVRVarGetCommand)
			{
				AVRVar var = ((TransceiverAVRVarGetCommand) p_command).getVar();
				handled("get " + var);
				send(m_avrValues.get(var));
			} else if (p_command instanceof TransceiverVarUpdateCommand)
			{
				TransceiverVarUpdateCommand update = (TransceiverVarUpdateCommand) p_command;
				handled("set " + update.getVar() + " " + valueOf(update));
				report(update);
			} else if (p_command instanceof UndockCommand)
			{
				UndockCommand undock = (UndockCommand) p_command;
				handled("undock " + undock.getBackOffDistance() + " " + undock.getSecondFigure() + " " + undock.getThirdFigure());
				report(new TransceiverVarUpdateCommand(TransceiverVar.charger_status, ChargerStatus.none.ordinal()));
			} else if (p_command instanceof MotionCommand)
			{
				MotionCommand motion = (MotionCommand) p_command;
				handled("motion " + motion.getType() + " " + motion.getX() + " " + motion.getY() + " expert " + motion.isExpertMode()
						+ " frame " + motion.getFrameTimeStamp());
				report(new TransceiverVarUpdateCommand(TransceiverVar.move_state, motion.getType().ordinal()));
				if (motion.getType() == MotionType.ARC_THEN_STRAIGHT_MOTION)
				{
					float distance = m_avrValues.get(AVRVar.distance).getFloat() + (float) Math.hypot(motion.getX(), motion.getY());
					m_avrValues.put(AVRVar.distance, new TransceiverAVRVarUpdateCommand(AVRVar.distance, distance));
				}
				report(new TransceiverVarUpdateCommand(TransceiverVar.move_state, MotionType.NO_MOTION.ordinal()));
			} else if (p_command instanceof MagnifyCommand)
			{
				MagnifyCommand magnify = (MagnifyCommand) p_command;
				handled("magnify " + magnify.getOffsetX() + " " + magnify.getOffsetY() + " " + magnify.getMagnification());
			} else if (p_command instanceof SetResolutionCommand)
			{
				handled("resolution " + ((SetResolutionCommand) p_command).getResolution());
			} else if (p_command instanceof SetNightVisionCommand)
			{
				handled("night vision " + ((SetNightVisionCommand) p_command).isNightVision());
			}
		}

		@Override
		public void connectionLost()
		{
			try
			{
				m_transceiver.close();
			} catch (IOException e)
			{
				// Already closed
			}
		}

		@Override
		public void connectionEstablished()
		{
		}

		@Override
		public void commandSent(Command p_command)
		{
		}
	}
}
