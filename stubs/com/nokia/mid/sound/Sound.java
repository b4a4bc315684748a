/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves. It
 * plays no audio and decodes nothing: it keeps the data it was given and prints one line on each
 * play, with the data's length and the loop count, so a run shows which tune played.
 */
package com.nokia.mid.sound;

public class Sound
{
    private byte[] data;

    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    public void init(byte[] data, int type)
    {
        this.data = data;
    }

    public void play(int loops)
    {
        System.out.println("Sound: play " + data.length + " bytes, loops " + loops);
    }

    public void stop()
    {
    }

    public void release()
    {
        data = null;
    }
}
