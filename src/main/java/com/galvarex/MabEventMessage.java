package com.galvarex;

// Handed to each handler of a MabEvent in turn; a handler that acts on it absorbs it
public class MabEventMessage<T> {
	private boolean absorbed = false;

	public void absorbMessage() {
		absorbed = true;
	}

	public boolean wasAbsorbed() {
		return absorbed;
	}
}
