package com.siemens.mp.game;

import java.util.Vector;

/**
 * Stand-in for the Siemens handset's sound chip (com.siemens.mp.game.Melody), which no registry
 * serves. play() writes one line naming the tune's tempo and number of notes; stop() ends it.
 */
public class Melody {
	private static Melody playing;
	private int bpm;
	private Vector notes;

	Melody(int bpm, Vector notes) {
		this.bpm = bpm;
		this.notes = notes;
	}

	public void play() {
		playing = this;
		System.out.println("Melody: playing " + notes.size() + " notes at " + bpm + " BPM");
	}

	public static void stop() {
		playing = null;
	}
}
