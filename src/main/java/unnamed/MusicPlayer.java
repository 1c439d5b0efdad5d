/*
 * Owns one shared MIDI player. load builds it from a stream, prepares it to loop without end at
 * full volume, and closes the stream whether or not that worked. start and stop switch playback,
 * and release stops, closes and drops the player so later calls do nothing until the next load.
 * Playback starts disabled, so start does nothing until playbackDisabled is cleared.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   public static boolean playbackDisabled = true;
   private static Player player;
   private static VolumeControl volume;

   private MusicPlayer() {
   }

   public static Player getPlayer() {
      return player;
   }

   public static void load(InputStream stream) {
      try {
         player = Manager.createPlayer(stream, "audio/midi");
         player.realize();
         player.prefetch();
         // A loop count of -1 repeats the track until it is stopped.
         player.setLoopCount(-1);
         volume = (VolumeControl)player.getControl("VolumeControl");
         volume.setLevel(100);
      } catch (IOException e) {
         Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
         e.printStackTrace();
         Log.newLine();
      } catch (MediaException e) {
         Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
         e.printStackTrace();
         Log.newLine();
      } finally {
         try {
            stream.close();
         } catch (IOException closeError) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + closeError);
            closeError.printStackTrace();
            Log.newLine();
         }
      }
   }

   public static void start() {
      // Skips a player that is already playing or was never loaded; the disabled flag is checked
      // only after that.
      if (player != null && player.getState() != Player.STARTED) {
         try {
            if (playbackDisabled) {
               return;
            }

            player.start();
            Log.printLine("音乐开始播放");
         } catch (MediaException e) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
         }
      }
   }

   public static void stop() {
      if (player != null && player.getState() == Player.STARTED) {
         try {
            player.stop();
         } catch (MediaException e) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
         }
      }
   }

   /**
    * Stopping first mirrors stop(); close then frees the player's resources, and clearing the
    * field turns start and stop into no-ops.
    */
   public static void release() {
      if (player != null && player.getState() == Player.STARTED) {
         try {
            player.stop();
         } catch (MediaException e) {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
         }
      }

      if (player != null) {
         player.close();
      }
      player = null;
      System.gc();
   }
}
