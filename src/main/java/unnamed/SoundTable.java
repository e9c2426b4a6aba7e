/*
 * Sound resources stored as pairs: each even index is a resource path and the next is its MIME
 * type, audio/midi in every pair.
 */
package unnamed;

public final class SoundTable {
  public static final String[] midiTable = new String[]{"/theme.mid", "audio/midi", "/sceneselect.mid", "audio/midi", "/scenecompleted.mid", "audio/midi", "/scenefailed.mid", "audio/midi", "/storycomplete.mid", "audio/midi", "", "audio/midi", "", "audio/midi", "", "audio/midi", "/hint.mid", "audio/midi", "/founditem.mid", "audio/midi", "/clickfailed.mid", "audio/midi", "", "audio/midi", "", "audio/midi", "", "audio/midi", "", "audio/midi", "", "audio/midi", "", "audio/midi", "/founditem.mid", "audio/midi"};
}
