/*
 * The pilot's drive joined to a robot as the pilot joins it: prints the robot's state and each move
 * state, undocks, drives to a screen point, backs up and stops. Given an IMAGE, it also looks for the
 * charging station's marker in it.
 *
 * Run: java -cp target/classes examples/PilotExample.java HOST PORT [IMAGE]
 */
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.norvevel.pilot.MotionClient;
import org.norvevel.pilot.PilotNorvevelSpecificConstants;
import org.norvevel.pilot20.ApplicationModel;
import org.norvevel.pilot20.dockingassistant.DockingStationTracker;
import org.norvevel.pilot20.drive.NorvevelProxy;
import org.norvevel.pilot20.drive.RemoteNorvevelInformation;
import org.norvevel.transceiver.Transceiver;

public class PilotExample
{
	public static void main(String[] p_args) throws Exception
	{
		// HOST and PORT come from the first two arguments, and a non-numeric port fails in
		// parseInt. The proxy and all three of its helpers share this one transceiver, so their
		// commands and replies use one socket.
		Transceiver transceiver = new Transceiver(new Socket(p_args[0], Integer.parseInt(p_args[1])));
		ApplicationModel am = new ApplicationModel();
		NorvevelProxy proxy = new NorvevelProxy(am, transceiver, new MotionClient(transceiver),
				new PilotNorvevelSpecificConstants(transceiver), new RemoteNorvevelInformation(transceiver));
		// The lambda is the listener's moveStateChanged and prints every MoveState it is given.
		proxy.addGiraffeClientListener(moveState -> System.out.println("Move state: " + moveState));
		transceiver.start();
		proxy.start();

		// Waits for the robot-specific constants and a first tilt. Tilt reads NaN until it is
		// reported.
		waitFor(() -> proxy.isNorvevelConstantsInitialized() && !Float.isNaN(proxy.getLastPolledTilt()));
		// Only the constants and tilt were waited for, so the other values may still be unknown
		// when printed.
		System.out.println("Battery: " + proxy.getBatteryStatus() + ", charging: " + proxy.isCharging() + ", speaker volume: "
				+ proxy.getSpeakerVolume() + ", tilt: " + proxy.getLastPolledTilt() + " rad, curve line offset: "
				+ proxy.getCurveLineOffsetX() + ", distance sensors: " + proxy.getLastPolledDistanceSensorReading(0) + " "
				+ proxy.getLastPolledDistanceSensorReading(1) + " " + proxy.getLastPolledDistanceSensorReading(2) + " m");

		proxy.undock();
		// If the robot is still charging after about 5 s, waitFor throws and the run ends before
		// any driving.
		waitFor(() -> !proxy.isCharging());
		System.out.println("Undocked");
		// The example gets no camera images, so it stamps the current time as the latest image's.
		am.setRemoteImageTimeStamp(System.currentTimeMillis());
		// This point lies right of and below the image centre. In MotionCommon's model, y = -0.5
		// at tilt 0 meets the floor about 5.9 m ahead (1.25 / 0.212).
		proxy.move(new Point2D.Float(0.2f, -0.5f));
		// Sent right after the move, without waiting for the move to finish.
		proxy.backUp();
		// Gives the robot time to drive and report a distance before it is printed.
		Thread.sleep(1500);
		System.out.println("Distance driven: " + proxy.getLastPolledDistance() + " m");
		proxy.stop();
		transceiver.close();

		// The optional third argument is an image file, checked after the connection is closed.
		if (p_args.length > 2)
		{
			DockingStationTracker tracker = new DockingStationTracker();
			BlockingQueue<Rectangle> targets = new LinkedBlockingQueue<Rectangle>();
			// Each rectangle found is queued; the unbounded queue also lets the listener run on
			// another thread.
			tracker.addDockingTargetListener(targets::add);
			tracker.setCurrentImage(ImageIO.read(new File(p_args[2])));
			// Waits up to 2 s for the first target. poll returns null if none arrives.
			Rectangle target = targets.poll(2, TimeUnit.SECONDS);
			System.out.println(target == null ? "No docking target found" : "Docking target: " + target);
			tracker.stop();
		}
	}

	/**
	 * Checks before each sleep, so a condition that is already true returns at once. The wait is
	 * at most 100 sleeps of 50 ms, about 5 s.
	 */
	private static void waitFor(BooleanSupplier p_condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !p_condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		// A final check lets a condition that turns true during the last sleep still pass.
		if (!p_condition.getAsBoolean())
		{
			throw new IllegalStateException("The robot did not answer");
		}
	}
}
