// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (JieCao video player, not served by any registry).
// The project uses only its static back-press and release calls and the sensor listener that turns a playing
// video to full screen. The stand-in plays no video of its own, so there is never a full-screen player to leave
// or a video to release.
package fm.jiecao.jcvideoplayer_lib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class JCVideoPlayer {

    private JCVideoPlayer() {
    }

    /** True when a full-screen player took the back press. */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
    }

    /** Turns a playing video to full screen when the phone is held sideways; with no video playing it does nothing. */
    public static class JCAutoFullscreenListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
