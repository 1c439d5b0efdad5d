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
         player.setLoopCount(-1);
         volume = (VolumeControl)player.getControl("VolumeControl");
         volume.setLevel(100);
      } catch (IOException e) {
         DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
         e.printStackTrace();
         DebugLog.newLine();
      } catch (MediaException e) {
         DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
         e.printStackTrace();
         DebugLog.newLine();
      } finally {
         try {
            stream.close();
         } catch (IOException closeError) {
            DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + closeError);
            closeError.printStackTrace();
            DebugLog.newLine();
         }
      }
   }

   public static void start() {
      if (player != null && player.getState() != 400) {
         try {
            if (playbackDisabled) {
               return;
            }

            player.start();
            DebugLog.printLine("音乐开始播放");
         } catch (MediaException e) {
            DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            DebugLog.newLine();
         }
      }
   }

   public static void stop() {
      if (player != null && player.getState() == 400) {
         try {
            player.stop();
         } catch (MediaException e) {
            DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            DebugLog.newLine();
         }
      }
   }

   public static void release() {
      if (player != null && player.getState() == 400) {
         try {
            player.stop();
         } catch (MediaException e) {
            DebugLog.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            DebugLog.newLine();
         }
      }

      player = null;
      System.gc();
   }
}
