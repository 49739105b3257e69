/*
 * Holds an int returnTo value that is set once through the constructor.
 */
package com.ralrevik.events;

public class DidCompleteFacebookSignInEvent
{
	public int returnTo;
	
	public DidCompleteFacebookSignInEvent(int returnTo)
	{
		this.returnTo = returnTo;
	}
}
