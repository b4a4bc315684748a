/*
 * Wraps one Nokia Sound object. load creates it or reinitialises it with new data, play restarts
 * it once or looping when Util.enabled is set, and release frees it so the next load builds a new
 * one.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    private Sound sound;
    
    public void load(final byte[] data) {
        if (data == null) {
            this.sound = null;
            return;
        }
        try {
            if (this.sound == null) {
                this.sound = new Sound(data, 1);
            }
            else {
                this.sound.init(data, 1);
            }
        }
        catch (Exception ex) {}
    }
    
    public void play(final boolean loop) {
        this.stop();
        if (Util.enabled) {
            if (this.sound == null) {
                return;
            }
            if (loop) {
                // A play count of 0 loops without end.
                this.sound.play(0);
            }
            else {
                this.sound.play(1);
            }
        }
    }
    
    public void stop() {
        if (this.sound == null) {
            return;
        }
        this.sound.stop();
    }
    
    public void release() {
        this.stop();
        if (this.sound != null) {
            this.sound.release();
            this.sound = null;
        }
    }
}
