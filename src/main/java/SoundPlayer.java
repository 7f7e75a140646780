/*
 * Plays one MIDI track at a time from the resource /mid/<index>.mid through a single static
 * Player. play closes the previous player, loads and prefetches the new one, applies the stored
 * volume and starts it. currentTrack is -1 while no track is loaded, and stop, resume, releaseAll
 * and setVolume check it before touching the player.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    public static byte 
          TRACK_NONE=0,
	  TRACK_TOWN=1,
	  TRACK_NORMAL_BATTLE=2,
	  TRACK_BATTLE=3,
	  TRACK_BOSS=4,
	  TRACK_ENDING=5,
	  TRACK_MENU=6,
	  TRACK_BOSS_BATTLE=7,
	  TRACK_EVENT=8,
	  TRACK_TITLE=9;
    public static byte loseSound = 4;
    private static Player player;
    /**
     * -1 means that no track is loaded.
     */
    private static int currentTrack = -1;
    private static int currentLoop = -1;
    static int volume = 50;


    private static void loadMidi(int index, int loopCount) {
        InputStream midiStream = "".getClass().getResourceAsStream("/mid/" + index + ".mid");
        try {
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            midiStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A track that failed to load is dropped, so setVolume and the next play leave its
            // player alone.
            closePlayer();
            currentTrack = -1;
            try {
                midiStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The order matters because the mute check reads the old volume. Setting 30 from 0 first
     * resumes the paused player, then stores 30. Setting 0 only stops the player and keeps it
     * loaded. The result is clamped to 0..100, so 150 becomes 100.
     */
    public static void setVolume(int newVolume) {
        if (newVolume==0) stop();
        if (volume==0 && newVolume>0) resume();
        volume = newVolume;
        volume = Math.max(0, volume);
        volume = Math.min(100, volume);
        if (currentTrack != -1) {
            VolumeControl control = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            control.setLevel(volume);
        }
    }

    public static void play(int index, int loops) {
        if (index == -1) return;
        // Asking for the current track again does nothing, even with a different loop count, so
        // the track does not restart.
        if (index == currentTrack) return;
        if (currentTrack != -1) closePlayer();
        currentTrack = index;
        currentLoop = loops;
        loadMidi(index, loops);
        try {
            // Applies the stored level to the new player before it starts.
            setVolume(volume);
            player.start();
        } catch (Exception ex) {
        }
    }
    private static void closePlayer() {
        try {
            player.close();
        } catch (Exception ex) {
        }
    }
    /**
     * currentTrack goes back to -1 only if close returns normally.
     */
    public static void releaseAll() {
        if (currentTrack == -1)return;
        try {
            player.close();
            currentTrack = -1;
        } catch (Exception ex) {
        }
    }
    public static void stop() {
        if (currentTrack == -1)return;
        try {
            player.stop();
        } catch (Exception ex) {
        }
    }
    public static void resume() {
        if (currentTrack == -1) return;
        try {
            player.start();
        } catch (Exception ex) {
        }
    }
}
