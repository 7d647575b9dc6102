/*
 * Runs a TestLink and watches the robot's end. One test checks that a sent update arrives with its
 * variable and value and that closing the pilot is heard as a lost connection. The other checks
 * that an object which is not a Command also ends the connection.
 */
package org.norvevel.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;

public class TransceiverTest
{
	@Test
	public void sentCommandArrivesAndClosingIsHeard() throws Exception
	{
		TestLink link = new TestLink();
		link.pilot.sendCommand(new TransceiverVarUpdateCommand(TransceiverVar.norvevel_height, 120));
		link.pilot.flush();

		TransceiverVarUpdateCommand received = (TransceiverVarUpdateCommand) link.robotReceived.poll(5, TimeUnit.SECONDS);
		assertEquals(TransceiverVar.norvevel_height, received.getVar());
		assertEquals(120, received.getInt());

		link.pilot.close();
		assertTrue(link.robotLost.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void anObjectThatIsNoCommandEndsTheConnection() throws Exception
	{
		TestLink link = new TestLink();
		// Written after the pilot's own stream header
		ObjectOutputStream out = new ObjectOutputStream(link.pilotSocket.getOutputStream())
		{
			@Override
			protected void writeStreamHeader()
			{
			}
		};
		// A Date is serializable but not a Command, so the robot's end reports the connection lost
		// instead of passing the object on.
		out.writeObject(new Date());
		out.flush();
		assertTrue(link.robotLost.await(5, TimeUnit.SECONDS));
	}
}
