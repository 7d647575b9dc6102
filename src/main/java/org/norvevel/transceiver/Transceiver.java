package org.norvevel.transceiver;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP connection between the pilot and the robot, over which commands travel as Java objects.
 */
public class Transceiver
{
	/** Only the commands' own classes are read, and no arrays, which no command holds */
	private static final ObjectInputFilter COMMAND_FILTER = ObjectInputFilter.Config.createFilter("maxarray=0;org.norvevel.**;java.lang.Enum;!*");

	/**
	 * A copy-on-write list lets listeners be added or removed while the reader thread is going
	 * through them.
	 */
	private List<TransceiverListener> m_listeners = new CopyOnWriteArrayList<TransceiverListener>();
	private Socket m_socket;
	private ObjectOutputStream m_out;

	public Transceiver(Socket p_socket) throws IOException
	{
		m_socket = p_socket;
		// The ObjectOutputStream constructor writes the stream header, and the flush sends it at
		// once. The peer's ObjectInputStream constructor blocks until that header arrives.
		m_out = new ObjectOutputStream(p_socket.getOutputStream());
		m_out.flush();
	}

	/**
	 * Starts the daemon thread that reads commands and hands them to the listeners until the
	 * connection ends.
	 */
	public void start()
	{
		Thread reader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				readCommands();
			}
		}, "transceiver-reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void readCommands()
	{
		// Listeners hear connectionEstablished before any command is read, and connectionLost
		// after the last one.
		for (TransceiverListener listener : m_listeners)
		{
			listener.connectionEstablished();
		}
		try
		{
			// Built on the reader thread, not in the constructor, because it blocks until the
			// peer's header arrives. Building it in the constructor would hold up whoever
			// constructs the Transceiver, for example TestLink before its accept().
			ObjectInputStream in = new ObjectInputStream(m_socket.getInputStream());
			in.setObjectInputFilter(COMMAND_FILTER);
			while (true)
			{
				Command command = (Command) in.readObject();
				for (TransceiverListener listener : m_listeners)
				{
					listener.commandReceived(command);
				}
			}
		} catch (IOException | ClassNotFoundException e)
		{
			// The stream has ended, failed or held what is no command: the connection is gone
		}
		for (TransceiverListener listener : m_listeners)
		{
			listener.connectionLost();
		}
	}

	public void addTransceiverListener(TransceiverListener p_listener)
	{
		m_listeners.add(p_listener);
	}

	public void removeTransceiverListener(TransceiverListener p_listener)
	{
		m_listeners.remove(p_listener);
	}

	/**
	 * Writes a command to the connection; it leaves once flush() is called. Nothing is sent once the
	 * connection is lost.
	 */
	public void sendCommand(Command p_command)
	{
		// sendCommand and flush lock the same stream, so commands from several threads are never
		// written into each other.
		synchronized (m_out)
		{
			try
			{
				m_out.writeObject(p_command);
			} catch (IOException e)
			{
				// The connection is gone: the reader thread tells the listeners
			}
		}
		// Listeners hear commandSent even when the write failed.
		for (TransceiverListener listener : m_listeners)
		{
			listener.commandSent(p_command);
		}
	}

	/**
	 * Sends what has been written and resets the stream, so that it holds no sent command.
	 */
	public void flush()
	{
		synchronized (m_out)
		{
			try
			{
				// Reset comes before the flush. It drops the stream's back-references, so a
				// command object sent again is written in full, not as a pointer to its first
				// state.
				m_out.reset();
				m_out.flush();
			} catch (IOException e)
			{
				// The connection is gone: the reader thread tells the listeners
			}
		}
	}

	public void close() throws IOException
	{
		m_socket.close();
	}
}
