package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Util 
{
	//pasamos el enable de prueba
	public static boolean enabled = true;
	public static int counter = 0;
	//SCREENS
	public static short screenWidth;  //para el ancho total de la pantalla de canvas
	public static short screenHeight; //para el alto total de la pantalla de canvas
	
	public static void setScreenSize(Canvas canvas) //para establecer el tamaño de pantalla
	{     
		screenHeight = (short)canvas.getHeight();    //Obtiene el alto y ancho
		screenWidth = (short)canvas.getWidth();
	}
	
	public static int randomInt(int divisor) //Devuelve números aleatorios enteros
	{
		return Util.mod(random.nextInt(), divisor);
	}
    /**
     * The result is in [0, divisor) even for negative i: mod(-7,3) gives -1, then 3 + -1 = 2, and
     * 2 % 3 = 2. randomInt relies on this because nextInt can be negative.
     */
    public static int mod(int i, int divisor)
    {
        return (divisor + (i % divisor)) % divisor;
    }
    /**
     * Each byte becomes the char of its unsigned value. The text round-trips with writeString only
     * when every character encodes to one byte.
     */
    public static String readString(DataInputStream dIS) throws IOException
    {
        int len = dIS.readInt();
        StringBuffer string = new StringBuffer(len);
        for (int i=0; i<len; i++)
        {
            string.append((char)(dIS.readByte() & 0xff));
        }
        return string.toString();
    }
    public static void writeString(DataOutputStream dOS, String text) throws IOException
    {
        byte[] bytes = text.getBytes();
        dOS.writeInt(bytes.length);
        dOS.write(bytes);
    }
    public static Random random = new Random();
    /**
     * The shadow is drawn 1 pixel right and down first, so the text lies on top of it.
     */
    public static void drawShadowedText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int align)
    {
        g.setColor(shadowColor);
        g.drawString(text, x+1, y+1, align);      
        g.setColor(textColor);
        g.drawString(text, x, y, align);
    }
}
