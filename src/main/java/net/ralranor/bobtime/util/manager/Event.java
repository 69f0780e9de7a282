/*
 * Carries one request's outcome code and transaction id, and passes from-value and attachment
 * lookups on to the manager that created it.
 */
package net.ralranor.bobtime.util.manager;

public class Event
{
	public static final int D_OK = 0;
	public static final int D_SESSION_NULL_EXCEPTION = 1;
	public static final int D_RESPONSE_NULL_EXCEPTION = 2;
	public static final int D_JSON_NULL_EXCEPTION = 3;
	public static final int D_JSON_PARSE_EXCEPTION = 4;
	public static final int D_IO_EXCEPTION = 5;
	public static final int D_ETC_EXCEPTION = 6;

	/**
	 * Starts as D_OK, so an event read before its task finishes looks successful.
	 */
	private int mStatus = D_OK;
	private int mTrid;

	private GaiaManager mGaiaManager;

	public Event(GaiaManager manager)
	{
		mGaiaManager = manager;
		// Read once at construction, so the id stays fixed even if the application's value changes
		// later.
		mTrid = mGaiaManager.mApp.getTrid();
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus(int status)
	{
		mStatus = status;
	}
	
	public int getTrid()
	{
		return mTrid;
	}

	public String getFrom()
	{
		return mGaiaManager.getFrom();
	}

	public Object getAttach(String id)
	{
		return mGaiaManager.getAttach(id);
	}

	public Object peekAttach(String id)
	{
		return mGaiaManager.peekAttach(id);
	}

}
