/*
 * Wraps one Vibrator to play a single pulse, a timing pattern or a waveform of timings with
 * amplitudes. Each method does nothing when the device reports no vibrator. On API 26 and later it
 * builds a VibrationEffect and passes fixed audio attributes; below that it uses the older vibrate
 * overloads, which take no amplitudes.
 */
package app.haptics;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

public class VibratorHelper {
    public final Vibrator vibrator;

    public VibratorHelper(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public Vibrator getVibrator() {
        return this.vibrator;
    }

    public void vibrateOneShot(long duration, int amplitude) {
        if (this.vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (this.vibrator.hasAmplitudeControl()) {
                    this.vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude), new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
                } else {
                    // -1 is VibrationEffect's default amplitude, so the caller's amplitude is
                    // dropped when the hardware cannot vary it.
                    this.vibrator.vibrate(VibrationEffect.createOneShot(duration, -1), new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
                }
            } else {
                this.vibrator.vibrate(duration);
            }
        }
    }

    public void vibratePattern(List<Integer> timings, int repeat) {
        // Integer timings widen to long. A null element throws NullPointerException on unboxing
        // even when there is no vibrator, because this conversion runs before the check.
        long[] pattern = new long[timings.size()];
        for (int index = 0; index < pattern.length; index++) {
            pattern[index] = timings.get(index).intValue();
        }
        if (this.vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // repeat is the index in pattern where looping restarts, or -1 to play once; for
                // example [0, 100, 50, 200] with -1 waits 0 ms, vibrates 100, pauses 50 and
                // vibrates 200.
                this.vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat), new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
            } else {
                this.vibrator.vibrate(pattern, repeat);
            }
        }
    }

    public void vibrateWaveform(List<Integer> timings, int repeat, List<Integer> amplitudes) {
        long[] pattern = new long[timings.size()];
        int[] amplitudeValues = new int[amplitudes.size()];
        for (int index = 0; index < pattern.length; index++) {
            pattern[index] = timings.get(index).intValue();
        }
        for (int index = 0; index < amplitudeValues.length; index++) {
            amplitudeValues[index] = amplitudes.get(index).intValue();
        }
        if (this.vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (this.vibrator.hasAmplitudeControl()) {
                    // createWaveform pairs each amplitude with the timing at the same index;
                    // without amplitude control the amplitudes are dropped.
                    this.vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudeValues, repeat), new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
                } else {
                    this.vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat), new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
                }
            } else {
                this.vibrator.vibrate(pattern, repeat);
            }
        }
    }
}
