package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage
{
    public Image image;
    public Frames frames;

    public void draw(Graphics g)  //dibuja el Sprite o figura
    {
        drawAt(g, 0, 0);
    }

    /**
     * Draws the whole image with its top-left at the given point.
     */
    public void drawAt(Graphics g, int x, int y)    //dibuja la imagen completa en la posicion indicada
    {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shifts the whole sheet so the frame's (x,y) lands on the target. Frame 14 at (6,21) drawn at
     * (80,25) puts the sheet at (74,4). The clip is narrowed to the frame, inside the caller's.
     */
    public void drawFrame(Graphics g, int x, int y, int index) //dibuja el frame en coordenadas con los index
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        Frame frame = frames.getFrame(index);
        int newX = x - frame.offsetX;
        int newY = y - frame.offsetY;
        g.clipRect(newX, newY, frame.width, frame.height);
        g.drawImage(image, newX - frame.x, newY - frame.y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The leading slash loads from the resource root. Any failure returns null, so callers must
     * null-check. The frame table exists only when frameCount > 0.
     */
    public static SpriteImage load(String filename, int frameCount)
    {
        SpriteImage sprite = new SpriteImage();
        try
        {
            sprite.image = Image.createImage("/" + filename);
        }
        catch (Exception ignore)
        {
            return null;
        }
        if (frameCount > 0)
        {
            sprite.frames = new Frames(frameCount);
        }
        return sprite;
    }

    public static class Frames
    {
        private int count;
        public Frame[] frames;

        public Frames(int count)
        {
            this.frames = new Frame[count];
            this.count = count;
        }

        /**
         * index must be below count, or the array store throws.
         */
        public void defineFrame(int x, int y, int width, int height, int offsetX, int offsetY, int index)
        {
            this.frames[index] = new Frame(x, y, width, height, offsetX, offsetY);
        }

        /**
         * An index never defined returns null.
         */
        public Frame getFrame(int index)
        {
            return this.frames[index];
        }
    }

    public static class Frame
    {
        public int x;
        public int y;
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;

        public Frame(int x, int y, int width, int height, int offsetX, int offsetY)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
