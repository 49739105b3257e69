package com.ralrevik.events;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the process, on which the API clients post their results.
 */
public final class BusProvider {
	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
