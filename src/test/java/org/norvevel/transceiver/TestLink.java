/*
 * Joins two Transceivers over a loopback socket. The server socket takes one connection and is
 * closed once the robot's end is accepted, and the pilot's socket is opened before accept so that
 * accept can return. Only the robot's end has this class as a listener: it queues every command it
 * receives and counts down robotLost when the connection drops. The raw pilot socket is kept so a
 * test can write to it directly.
 */
package org.norvevel.transceiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Two started Transceivers joined over a loopback socket, keeping what the robot's end hears.
 */
public class TestLink implements TransceiverListener
{
	public final Socket pilotSocket;
	public final Transceiver pilot;
	public final Transceiver robot;
	public final BlockingQueue<Command> robotReceived = new LinkedBlockingQueue<Command>();
	public final CountDownLatch robotLost = new CountDownLatch(1);

	public TestLink() throws IOException
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			pilotSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			pilot = new Transceiver(pilotSocket);
			robot = new Transceiver(server.accept());
		}
		// The listener is registered before start so that no received command is missed.
		robot.addTransceiverListener(this);
		robot.start();
		pilot.start();
	}

	@Override
	public void connectionEstablished()
	{
	}

	@Override
	public void connectionLost()
	{
		robotLost.countDown();
	}

	@Override
	public void commandSent(Command p_command)
	{
	}

	@Override
	public void commandReceived(Command p_command)
	{
		robotReceived.add(p_command);
	}
}
