package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds, by their number in SoundTable.midiTable.
 * One player sounds at a time; the current tune loops and comes
 * back while sound (flag 1) is on and the game is shown.
 **/
public abstract class Sfx extends GameBase {
    /**
     * Parallel arrays, all indexed by sound number.
     */
    public Player[] players;
    public int[] volumes;
    public int[] counters;
    public boolean[] playingFlags;
    public Object monitor;
    private int music = -1;

    // creates and prefetches the players of the sounds whose bit is set
    public final void prepareSounds(String[] table, int mask) {
        // Sound i is prepared when bit i of the mask is set. Bits past the number of players are
        // ignored.
        for (int i = 0; i < this.players.length; ++i) {
            if ((mask & (1 << i)) != 0) {
                this.prepare(table, i);
            }
        }
    }

    // the theme
    public final void loadSounds() {
        // Mask 1 prepares sound 0 alone.
        this.prepareSounds(SoundTable.midiTable, 1);
    }

    private boolean prepare(String[] table, int i) {
        // a volume of 0 marks a sound that is missing or could not be played
        if (this.players[i] == null && this.volumes[i] != 0) {
            // The table holds two strings per sound: the resource at 2n and the content type at 2n
            // + 1. An empty resource means there is no such sound.
            if (table[i << 1].length() == 0) {
                this.volumes[i] = 0;
                return false;
            }
            try {
                // Prefetched at once. Any failure leaves volume 0, and the sound is never tried
                // again.
                this.players[i] = Manager.createPlayer(ResourceLoader.openStream(table[i << 1]), table[(i << 1) + 1]);
                this.players[i].prefetch();
            } catch (Exception e) {
                this.players[i] = null;
                this.volumes[i] = 0;
            }
        }
        return this.players[i] != null;
    }

    public final void setMusic(int n) {
        this.music = n;
        this.playSound(n);
    }

    public final void playSound(int n) {
        // Nothing plays before the players exist or while sound flag 1 is off.
        if (this.players == null || !this.isFlagSet(1)) {
            return;
        }
        // Held under the monitor, so starting and stopping never interleave.
        synchronized (this.monitor) {
            // Only one sound at a time: whatever is playing stops first.
            this.stopPlayers();
            if (!this.prepare(SoundTable.midiTable, n)) {
                return;
            }
            try {
                // The current tune loops for ever (-1); any other sound plays once.
                this.players[n].setLoopCount(n == this.music ? -1 : 1);
                this.players[n].start();
                this.playingFlags[n] = true;
                // Counts how often each sound started.
                ++this.counters[n];
            } catch (Exception e) {
            }
        }
    }

    private void stopPlayers() {
        for (int i = 0; i < this.players.length; ++i) {
            if (this.playingFlags[i]) {
                try {
                    this.players[i].stop();
                } catch (Exception e) {
                }
                this.playingFlags[i] = false;
            }
        }
    }

    // stops every sound, and no tune comes back
    public final void stopSound() {
        this.music = -1;
        if (this.players != null) {
            synchronized (this.monitor) {
                this.stopPlayers();
            }
        }
    }

    // no tune comes back; what sounds now plays to its end
    public final void resetSound() {
        this.music = -1;
    }

    // silent while sound is off or the game is hidden, else the current tune plays
    public final void refreshAudio() {
        if (this.players == null) {
            return;
        }
        // pausedSince is -1 while the game is shown. Hiding stops the players but keeps music, so
        // the tune returns when the game is shown again.
        if (!this.isFlagSet(1) || this.pausedSince != -1L) {
            synchronized (this.monitor) {
                this.stopPlayers();
            }
        } else if (this.music >= 0 && !this.playingFlags[this.music]) {
            this.playSound(this.music);
        }
    }
}
