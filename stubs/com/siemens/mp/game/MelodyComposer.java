package com.siemens.mp.game;

import java.util.Vector;

/**
 * Stand-in for the Siemens handset's melody composer (com.siemens.mp.game.MelodyComposer), which
 * no registry serves. It keeps the tempo and the notes it is given and hands them to a Melody.
 */
public class MelodyComposer {
	private int bpm;
	private Vector notes = new Vector();

	public void setBPM(int bpm) {
		this.bpm = bpm;
	}

	public void appendNote(int note, int length) {
		notes.addElement(new int[] { note, length });
	}

	public Melody getMelody() {
		return new Melody(bpm, notes);
	}
}
