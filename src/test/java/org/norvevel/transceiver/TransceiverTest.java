package org.norvevel.transceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
