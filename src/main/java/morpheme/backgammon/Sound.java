/*
 * Builds three melodies once through the MelodyComposer API and plays them by index. Each melody
 * is spelled as a string of capital letters. compose reads the first two letters as the tempo,
 * then each following group of four as a note and its duration, two letters per value. initSound
 * must run before playSound, because melodies stays null until loadMelodies fills it.
 */
package morpheme.backgammon;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

public class Sound
{
	static Melody[] melodies;
	/**
	 * enabled only switches the console trace messages; sound is composed and played either way.
	 */
	static boolean enabled = false;

	public static void initSound()
	{
		if(enabled) System.out.println("Initialising sound system");
		loadMelodies();
	}



	private static void loadMelodies()
	{
		if(enabled) System.out.println("Get Properties");
		melodies = new Melody[3];

		// Each string is built piece by piece and handed to compose, which reads it from index 0
		// without regard to the piece boundaries.
		String melody = "";
		melody = melody + "LEBJ"; // BPM
		melody = melody + "AKCJ";
		melody = melody + "ALCH";
		melody = melody + "ALCJ";
		melody = melody + "AKBK";
		melody = melody + "AKBL";
		melody = melody + "AKCK";
		melody = melody + "ALCJ";
		melody = melody + "ALCH";
		melody = melody + "ALCF";
		melody = melody + "ALCE";
		melody = melody + "ALCC";
		melody = melody + "ALCA";
		melody = melody + "AKCH";
		melody = melody + "ALCF";
		melody = melody + "ALCH";
		melody = melody + "AKCE";
		melody = melody + "AKCF";
		melody = melody + "AKCJ";
		melody = melody + "ALCH";
		melody = melody + "ALCF";
		melody = melody + "ALCE";
		melody = melody + "ALCC";
		melody = melody + "ALCA";
		melody = melody + "ALBL";
		melody = melody + "ALBP";
		melody = melody + "ALCA";
		melody = melody + "ALCC";
		melody = melody + "ALCA";
		melody = melody + "ALCE";
		melody = melody + "ALCF";
		melody = melody + "ALCH";
		melody = melody + "ALBJ";
		melody = melody + "AKCF";
		melody = melody + "AKBJ";
		melody = melody + "AC";

		// The slot numbers used here are the indexes playSound accepts.
		melodies[0]  = compose(melody);

		melody = "";
		melody = melody + "DPBJ"; // BPM
		melody = melody + "AMCJ";
		melody = melody + "AFCH";
		melody = melody + "AFCJ";
		melody = melody + "AMBK";
		melody = melody + "AMBL";
		melody = melody + "AMCK";
		melody = melody + "AFCJ";
		melody = melody + "AFCH";
		melody = melody + "AFCF";
		melody = melody + "AFCE";
		melody = melody + "AFCC";
		melody = melody + "AFCA";
		melody = melody + "AMCE";
		melody = melody + "AFCC";
		melody = melody + "AFCE";
		melody = melody + "AMCA";
		melody = melody + "AMCC";
		melody = melody + "AMCF";
		melody = melody + "AFCE";
		melody = melody + "AFCF";
		melody = melody + "AMCC";
		melody = melody + "AMCE";
		melody = melody + "AMCH";
		melody = melody + "AFCF";
		melody = melody + "AFCH";
		melody = melody + "AMCE";
		melody = melody + "AMCF";
		melody = melody + "AMCJ";
		melody = melody + "AFCH";
		melody = melody + "AFCJ";
		melody = melody + "AMCF";
		melody = melody + "AMCH";
		melody = melody + "AMCF";
		melody = melody + "AFCE";
		melody = melody + "AFCC";
		melody = melody + "AFCA";
		melody = melody + "AFBP";
		melody = melody + "AFBN";
		melody = melody + "AFBP";
		melody = melody + "AFCA";
		melody = melody + "AFBP";
		melody = melody + "AFCA";
		melody = melody + "AFCC";
		melody = melody + "AFCA";
		melody = melody + "AFBP";
		melody = melody + "AFCA";
		melody = melody + "AFCA";
		melody = melody + "AMCM";
		melody = melody + "AFCH";
		melody = melody + "AFCE";
		melody = melody + "AFCA";
		melody = melody + "AFBL";
		melody = melody + "AFCH";
		melody = melody + "AFCA";
		melody = melody + "AD";

		melodies[1]  = compose(melody);

		melody = "";
		melody = melody + "DPBO"; // BPM
		melody = melody + "AMCN";
		melody = melody + "AFCM";
		melody = melody + "AFCN";
		melody = melody + "AMCA";
		melody = melody + "AMCB";
		melody = melody + "AMCN";
		melody = melody + "AFCP";
		melody = melody + "AFCN";
		melody = melody + "AFCM";
		melody = melody + "AFCK";
		melody = melody + "AFCJ";
		melody = melody + "AFCF";
		melody = melody + "AMCJ";
		melody = melody + "AFCH";
		melody = melody + "AFCJ";
		melody = melody + "AMCF";
		melody = melody + "AMCD";
		melody = melody + "AMCK";
		melody = melody + "AFCJ";
		melody = melody + "AFCK";
		melody = melody + "AMCD";
		melody = melody + "AMCB";
		melody = melody + "AMCM";
		melody = melody + "AFCK";
		melody = melody + "AFCM";
		melody = melody + "AMCB";
		melody = melody + "AMCA";
		melody = melody + "AFCC";
		melody = melody + "AFCE";
		melody = melody + "AFCF";
		melody = melody + "AFCH";
		melody = melody + "AFCI";
		melody = melody + "AFCK";
		melody = melody + "AFCH";
		melody = melody + "AFCF";
		melody = melody + "AMCM";
		melody = melody + "AFCK";
		melody = melody + "AFCI";
		melody = melody + "AFCH";
		melody = melody + "AFCF";
		melody = melody + "AFCE";
		melody = melody + "AFCF";
		melody = melody + "AD";

		melodies[2]  = compose(melody);
	}

	/**
	 * currentSound holds the index last passed to playSound.
	 */
	private static int currentSound;
	private static Melody compose(String melody)
	{
		// Letters after the first two are counted in whole groups of four, so a tail shorter than
		// four letters is never read. For a 42-letter string that gives (42 - 2) / 4 = 10 notes.
		int notesLength = ((melody.length()-2)/4);

		int composerPosition = 2;
		int bpm = decodeNote(melody.charAt(0), melody.charAt(1));
		MelodyComposer composer = new MelodyComposer();
		composer.setBPM(bpm);
		if(enabled) System.out.println("bpm:"+bpm);
		int note;
		int noteDuration;
		for(int index = 0; index < notesLength; ++index)
		{
			note = decodeNote(melody.charAt(composerPosition++), melody.charAt(composerPosition++));
			noteDuration = decodeNote(melody.charAt(composerPosition++), melody.charAt(composerPosition++));
			// A note the composer rejects is dropped silently and the remaining notes are still
			// appended.
			try{composer.appendNote(note, noteDuration);}catch(Exception e){}
		}
		return composer.getMelody();
	}

	private static int decodeNote(char a, char b)
	{
		// Each letter counts up from 'A' as 0, with the first letter as the high four bits and the
		// second as the low four bits. For example, 'B' and 'A' give 16 + 0 = 16.
		return ((a-65)<<4) + (b-65);
	}

	/**
	 * index picks one of the melodies, so it must be 0, 1 or 2.
	 */
	public static void playSound(int index)
	{
		// A melody must exist at the index, or this throws before currentSound is updated.
		melodies[index].play();
		currentSound = index;
		if(enabled) System.out.println("Playing simple sound "+index);
	}

	public final static void stopSound()
	{
		// Stops whatever melody is playing through the static Melody.stop, so no index is needed.
		Melody.stop();
	}
}
