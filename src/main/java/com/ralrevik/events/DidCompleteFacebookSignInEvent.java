package com.ralrevik.events;

public class DidCompleteFacebookSignInEvent
{
	public int returnTo;
	
	/**
	 * After construction, returnTo always equals the argument passed in.
	 */
	public DidCompleteFacebookSignInEvent(int returnTo)
	{
		this.returnTo = -1;
		this.returnTo = returnTo;
	}
}
