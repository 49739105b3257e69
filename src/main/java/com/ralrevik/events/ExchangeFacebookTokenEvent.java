/*
 * Fieldless event whose no-argument constructor does nothing.
 */
package com.ralrevik.events;

public class ExchangeFacebookTokenEvent
{
	public ExchangeFacebookTokenEvent()
	{
		
	}
}
