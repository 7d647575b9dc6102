package org.norvevel.pilot20;

/**
 * The state of the pilot application shared between its parts.
 */
public class ApplicationModel
{
	private volatile long m_remoteImageTimeStamp;

	/**
	 * @return the time stamp of the last camera image received from the robot
	 */
	public long getRemoteImageTimeStamp()
	{
		return m_remoteImageTimeStamp;
	}

	public void setRemoteImageTimeStamp(long p_timeStamp)
	{
		m_remoteImageTimeStamp = p_timeStamp;
	}
}
