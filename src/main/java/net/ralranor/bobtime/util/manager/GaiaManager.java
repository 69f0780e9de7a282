package net.ralranor.bobtime.util.manager;

import android.content.Context;

import java.util.HashMap;

import net.ralranor.bobtime.MyApplication;

/**
 * Base for the managers. Holds the caller tag and the attachments that the events it creates read.
 */
public class GaiaManager
{
	protected Context mContext;
	protected MyApplication mApp;
	
	protected String mFrom;
	protected String mRfCode;

	protected HashMap<Object, Object> mAttachSet;
	
	public GaiaManager(Context context)
	{
		mContext = context;
		// The application object must be a MyApplication, or this cast throws.
		mApp = ((MyApplication)context.getApplicationContext());
		mAttachSet = new HashMap<Object, Object>();
	}
	
	
	public String getFrom()
	{
		return mFrom;
	}

	/**
	 * Returns the referral code and clears it, on the caller's thread, so only the request being
	 * made now sends it.
	 */
	protected String takeRfCode()
	{
		String rfCode = mRfCode;
		mRfCode = null;
		return rfCode;
	}
	
	public Object getAttach(String id)
	{
		// One-shot: this removes the entry, so a second call returns null. peekAttach leaves the
		// entry in place.
		return mAttachSet.remove(id);
	}

	public Object peekAttach(String id)
	{
		return mAttachSet.get(id);
	}
}
