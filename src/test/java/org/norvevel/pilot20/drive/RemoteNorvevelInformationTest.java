/*
 * Checks RemoteNorvevelInformation in two ways. Updates are fed straight into commandReceived with
 * no transceiver at all, and a started instance runs over a TestLink to see which variables its
 * polling asks the robot's end for.
 */
package org.norvevel.pilot20.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.norvevel.norvevel.avr.AVRVariable;
import org.norvevel.pilotgiraff.commands.TransceiverAVRVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVar;
import org.norvevel.pilotgiraff.commands.TransceiverVarGetCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVarUpdateCommand;
import org.norvevel.pilotgiraff.commands.TransceiverVariable;
import org.norvevel.pilotgiraff.model.ChargerStatus;
import org.norvevel.transceiver.Command;
import org.norvevel.transceiver.TestLink;

public class RemoteNorvevelInformationTest
{
	@Test
	public void batteryAndChargingFollowTheUpdates()
	{
		RemoteNorvevelInformation info = new RemoteNorvevelInformation(null);
		// Before any update, the battery reads NaN and the robot counts as charging.
		assertTrue(Float.isNaN(info.getBatteryStatus()));
		assertTrue(info.isCharging());

		// A used amount of a quarter of BATTERY_WATT_SECONDS gives a status of 1 - 1/4 = 0.75.
		// Charger status none means not charging, while fast means charging.
		info.commandReceived(new TransceiverVarUpdateCommand(TransceiverVar.batt_watt_seconds, RemoteNorvevelInformation.BATTERY_WATT_SECONDS / 4));
		info.commandReceived(new TransceiverVarUpdateCommand(TransceiverVar.charger_status, ChargerStatus.none.ordinal()));
		assertEquals(0.75f, info.getBatteryStatus(), 1e-6f);
		assertFalse(info.isCharging());

		info.commandReceived(new TransceiverVarUpdateCommand(TransceiverVar.charger_status, ChargerStatus.fast.ordinal()));
		assertTrue(info.isCharging());
	}

	@Test
	public void startedItPollsEveryVariable() throws Exception
	{
		TestLink link = new TestLink();
		RemoteNorvevelInformation info = new RemoteNorvevelInformation(link.pilot);
		info.start();

		Set<Object> asked = new HashSet<Object>();
		// Polls repeat, so the set keeps each variable once, and the loop ends when every
		// TransceiverVariable and AVRVariable has been asked for. Five seconds of silence gives
		// null and fails the test, and a command of any other type would fail the cast.
		while (asked.size() < TransceiverVariable.ALL.size() + AVRVariable.ALL.size())
		{
			Command command = link.robotReceived.poll(5, TimeUnit.SECONDS);
			assertNotNull(command);
			asked.add(command instanceof TransceiverVarGetCommand ? ((TransceiverVarGetCommand) command).getVar()
					: ((TransceiverAVRVarGetCommand) command).getVar());
		}
		info.stop();
		link.pilot.close();
	}
}
