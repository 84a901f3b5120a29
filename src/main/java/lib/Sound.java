package lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound clips and vibration. The clips are the records of the "sound" pack, one WAV clip per
 * sound id. mode 0 has sound and vibration on, 1 off.
 */
public final class Sound {

    public static final String CONTENT_TYPE = "audio/x-wav";

    public static int mode;

    private static int volume = 100;
    private static int defaultMode;
    private static Player[] players = new Player[0];
    private static Display display;

    private Sound() {
    }

    /** Option 0 is the volume in percent, option 1 the mode taken when nothing is saved. */
    public static void setOption(int option, int value) {
        if (option == 0) {
            volume = value;
        } else if (option == 1) {
            defaultMode = value;
        }
    }

    public static void setDisplay(Display d) {
        display = d;
    }

    /** channels players can sound at once. */
    public static void init(int channels) {
        players = new Player[channels];
    }

    /** Plays clip sound on channel in place of what it played; loop repeats it. */
    public static void play(int sound, int channel, boolean loop) {
        // The channel is closed before the mode check, so a play with sound off still silences the
        // channel.
        close(channel);
        // Before init, players is empty, so nothing plays; a channel past the init count is
        // ignored.
        if (mode != 0 || channel >= players.length) {
            return;
        }
        try {
            byte[] clip = ResourceLoader.readBytes("sound", sound);
            Player player = Manager.createPlayer(new ByteArrayInputStream(clip), CONTENT_TYPE);
            // The player is stored before realize, so if a later step fails, the next play or
            // release still closes it.
            players[channel] = player;
            player.realize();
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // VolumeControl levels run 0 to 100, hence a volume in percent.
                control.setLevel(volume);
            }
            if (loop) {
                // -1 repeats until the player is stopped or closed.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception ex) {
            // Failures are only printed; the game goes on without that sound.
            System.out.println("Fail to play sound " + sound + ": " + ex);
        }
    }

    public static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    // stop keeps the players allocated; only release closes them.
                    players[i].stop();
                }
            } catch (Exception ex) {
                System.out.println("Fail to stop sound: " + ex);
            }
        }
    }

    public static void release() {
        for (int i = 0; i < players.length; i++) {
            close(i);
        }
    }

    private static void close(int channel) {
        if (channel < players.length && players[channel] != null) {
            players[channel].close();
            players[channel] = null;
        }
    }

    public static void vibrate(int ms) {
        if (mode == 0 && display != null) {
            display.vibrate(ms);
        }
    }

    /** The saved mode; nothing saved (in == null) gives option 1's value. */
    public static void load(DataInputStream in) throws IOException {
        // Any byte is accepted, but only 0 plays sound and vibrates.
        mode = in == null ? defaultMode : in.readByte();
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeByte(mode);
    }
}
