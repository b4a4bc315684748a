package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen
{
    public ListScreen menu; //Recursos visuales del juego
    public GameEngine playfield;    //Modelo de juego
    public GameCanvas canvas;    //Ver ajustes de clase GameCanvas
    public SpriteImage blocksImage = SpriteImage.load("blocks.png", 21); // Carga la imagen blocks
    public SpriteImage layoutImage = SpriteImage.load("maqueta.png", 0);   // Carga la imagen maqueta
    public SpriteImage backsImage = SpriteImage.load("backs.png", 2);    // Carga la imagen backs

    public SpriteImage coverImage;  //Imagen de la portada 2
    public SpriteImage logoImage;     //Imagen del logo
    public SpriteImage coverMenuImage;  // Imagen del menu de texto

    public SpriteImage levelImage;   //imagen del nivel actual

    private Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);    //carga la fuente
    public int curtainHeight;

    private int[] prevCols;  // columnas del bloque anterior
    private int[] prevRows;// filas del bloque anterior
    private int prevX; // posicion del bloque anterior x
    private int prevY;// posicion del bloque anterior y

    public GameScreen(GameCanvas canvas, ListScreen menu, GameEngine playfield)   //GameScreen recibe datos de GameCanvas
    {
        this.menu = menu;
        this.playfield = playfield;
        this.canvas = canvas;
        prevCols = new int[4];// cargar columnas del bloque
        prevRows = new int[4];// cargar filas del bloque

    }

    /**
     * Reloads any sheet whose field load returned null, then defines the frame tables. blocksImage
     * needs a frame count above 20, since the highest index used is 20. defineFrame needs frames,
     * which is null when a sheet is loaded with count 0.
     */
    public void loadSprites()    // Carga las imagenes anteriormentes mencionadas pero agregandole las dimensiones descritas en cada una
    {
        if (blocksImage == null)
        {
            blocksImage = SpriteImage.load("blocks.png", 100);
        }
        if (layoutImage == null)
        {
            layoutImage = SpriteImage.load("maqueta.png", 0);
        }
        if (backsImage == null)
        {
            backsImage = SpriteImage.load("backs.png", 2);
        }

        // aqui definimos todas las imagenes para todos los bloques de las figuras
        for (int i = 1; i < 7; i++)
        {
            // Frames 1..6 are 7x7 cells in a row along y=0 (for example, i=3 starts at x=14). Each
            // index matches the cell type passed to drawCell.
            blocksImage.frames.defineFrame(7 * (i - 1), 0, 7, 7, 0, 0, i);
        }
        blocksImage.frames.defineFrame(0, 14, 7, 7, 0, 0, 7); //bloque de i
        blocksImage.frames.defineFrame(0, 7, 7, 7, 0, 0, 8); // bloque i
        blocksImage.frames.defineFrame(7, 7, 7, 7, 0, 0, 9); //bloque de t
        // A 14x14 square frame, drawn whole by drawPiece for type 0 at rotation 2.
        blocksImage.frames.defineFrame(14, 7, 14, 14, 0, 0, 10); //bloque de o prueba 1
        // Frames 14..20 are the 12x12 previews that drawNextPiece picks by piece type.
        blocksImage.frames.defineFrame(30, 9, 12, 12, 0, 0, 18);// cuadrado de l
        blocksImage.frames.defineFrame(6, 21, 12, 12, 0, 0, 14);// primera l de s z j t
        blocksImage.frames.defineFrame(18, 21, 12, 12, 0, 0, 17);// segundo if de s z t
        blocksImage.frames.defineFrame(30, 21, 12, 12, 0, 0, 19);// segunda l infiel de j y t y la p de todas
        blocksImage.frames.defineFrame(6, 33, 12, 12, 0, 0, 15);// primer j entera
        blocksImage.frames.defineFrame(18, 33, 12, 12, 0, 0, 16);// segunda s entera
        blocksImage.frames.defineFrame(30, 33, 12, 12, 0, 0, 20);// segunda j entera
        backsImage.frames.defineFrame(0, 0, 70, 126, 0, 0, 0);   // imagen de fondo del tablero
        backsImage.frames.defineFrame(70, 45, 40, 81, 0, 0, 1);  // imagen del medidor lateral

    }

    /**
     * Clears the references so the images can be reclaimed. loadSprites must run again before the
     * next board draw.
     */
    public void unloadImages()
    {
        levelImage = null;
        blocksImage = null;
        backsImage = null;
        System.gc();
    }

    /**
     * Frame 0 is placed at (1,1), the same origin as the cells. Under a cell clip, this repaints
     * only that cell's background.
     */
    private void drawBackdrop(Graphics g)
    {
        backsImage.drawFrame(g, 1, 1, 0); // pagina de fondo
    }

    /**
     * Each ready tick consumes blinkReady and raises the intro curtain 4 pixels. From a height of
     * 128, it reaches 0 after 32 ticks and then -4, because 0 still passes the check.
     */
    private void updateSlide(Graphics g)
    {
        if (playfield.blinkReady)

        {
            if (curtainHeight >= 0)

            {
                playfield.blinkReady = false;
                curtainHeight -= 4;
            }
        }

    }

    /**
     * Types 0..6 map to preview frames. Any other type draws nothing but leaves the 12x12 clip
     * set.
     */
    private void drawNextPiece(Graphics g, Piece piece)
    {
        g.setClip(80, 25, 12, 12);
        switch (piece.getType())

        {
        case 0:
            blocksImage.drawFrame(g, 80, 25, 14);
            break;

        case 1:
        	
            blocksImage.drawFrame(g, 80, 25, 16);
            break;
        case 2:
            blocksImage.drawFrame(g, 80, 25, 18);
            break;
        case 3:
            blocksImage.drawFrame(g, 80, 25, 19);
            break;

        case 4:
            blocksImage.drawFrame(g, 80, 25, 15);
            break;

        case 5:
            blocksImage.drawFrame(g, 80, 25, 20);
            break;
  
        case 6:
            blocksImage.drawFrame(g, 80, 25, 17);
            break;
          
        }

    }
    
    public void drawRecordsTitle(Graphics g)
    {
		g.setFont(titleFont);
		g.setColor(0x000000);
		// The black copy goes 2 pixels right and down first, so the coloured title lies on top.
		g.drawString("Récords", Util.screenWidth/2 + 2, 4, Graphics.TOP|Graphics.HCENTER);
		g.setColor(0xcedf9c);
		g.drawString("Récords", Util.screenWidth/2, 2, Graphics.TOP|Graphics.HCENTER);
    }

    /**
     * The caller's clip is saved and restored. Rows are 18 px apart from y=28, so entry 4 sits at
     * y=100. Names are left-aligned at x=20 and scores right-aligned at screenWidth-20.
     */
    public void drawRecords(Graphics g, StoredList scoreTable)
    {
		int y = 10;
		int margin = 20;
    	int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
    	
		int n = scoreTable.getCount();
		g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
		drawRecordsTitle(g);
		g.setFont(ListScreen.smallFont);
		
		for (int i=0; i<n; i++)
		{
			y += 18;
			ScoreEntry record = (ScoreEntry) scoreTable.items[i];
			Util.drawShadowedText(g, record.name, margin, y, 0xffffff, 0x000000, Graphics.TOP|Graphics.LEFT);
			Util.drawShadowedText(g, "" + record.score, Util.screenWidth - margin, y, 0xffffff, 0x000000, Graphics.TOP|Graphics.RIGHT);
		}		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public void drawCover(Graphics g)  //Dibuja la pantalla de inicio
    {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        if (coverImage != null)
        {
            coverImage.draw(g);
        }
        else
        {
            clearScreen(g);
        }
    }

    public void drawCredits(Graphics g)  //Dibuja el logo al inicio del juego
    {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        if (logoImage != null)

        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
            
            // Centres the logo as a 108x94 image. On a 128-wide screen, x = 10.
            logoImage.drawAt(g,(Util.screenWidth-108)/2,(Util.screenHeight-94)/2);
            
        }
        else
        {
            clearScreen(g);
            g.setClip(0, 0, Util.screenWidth, Util.screenWidth);
			Util.drawShadowedText(g, "", Util.screenWidth/2, 20, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
			Util.drawShadowedText(g, "NOVA-LINE", Util.screenWidth/2, 35, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
			Util.drawShadowedText(g, "Desarrolado por", Util.screenWidth/2, 50, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
			Util.drawShadowedText(g, "Pixel Forge", Util.screenWidth/2, 65, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
			Util.drawShadowedText(g, "", Util.screenWidth/2, 80, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
			Util.drawShadowedText(g, "Copyright (C) 2004", Util.screenWidth/2, 95, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
        }
    }
    
    /**
     * The old cells are repainted with the backdrop before the new ones are drawn.
     */
    private void drawPiece(Graphics g, Piece piece)
    {
    	
    	//Dibuja las piezas del juego
        if ((piece.getType() == 0) && (piece.getRotation() == 2))
        {
            // Erases the previous 14x14 square, then stores the new one. Screen x comes from getCol
            // and screen y from getRow()-1.
            g.setClip(prevX, prevY, 14, 14);
            drawBackdrop(g);
            this.prevX = (playfield.activePiece.getCol() * 7 + 1);
            this.prevY = (((playfield.activePiece.getRow() - 1) * 7) + 1);
        

            if (piece.getRotation() == 2)
            {
	            // At getRow() 0 the square would start one row above the board, so it is not drawn.
	            if (playfield.activePiece.getRow() > 0)
	            {
	                g.setClip(playfield.activePiece.getCol() * 7 + 1, (playfield.activePiece.getRow() - 1) * 7 + 1, 14, 14);
	                blocksImage.drawFrame(g, piece.getCol() * 7 + 1, (piece.getRow() - 1) * 7 + 1, 10);
	            }
            }

        }
        else
        {
            // Erasing all four old cells before drawing any new one keeps a new cell on an old
            // position from being wiped.
            for (int i = 3; i >= 0; i--)
            {
                g.setClip((prevCols[i] * 7) + 1, prevRows[i] * 7 + 1, 7, 7);
                drawBackdrop(g);
                prevCols[i] = piece.blocks[i].getCol();
                prevRows[i] = piece.blocks[i].getRow();
            }

            for (int i = 3; i >= 0; i--)
            {
                drawCell(g, piece.blocks[i].getRow(), piece.blocks[i].getCol(), piece.getColor());
            }
		prevX = 0; prevY = 0;
        }
    }
    
    /**
     * The red fill rises with linesCleared: y = 108 - 81*lines/12. At 0 lines y=108 (empty), at 6
     * lines y=68 (486/12 truncates to 40), and at 12 lines y=27, the top of the clip.
     */
    private void drawMeter(Graphics g)
    {
    	
    	//DIBUJA LA LINEA QUE AUMENTA AL BORRAR LOS ESPACIOS EN LA PARTE LATERAL
        final int top = 27;
        final int x = 81;
        final int width = 40;
        final int height = 81;
        final int y = (height + top) - ((height * playfield.linesCleared) / 12);
        g.setClip(x, top, width, height);
        g.setColor(0xff0000);
        g.fillRect(x, y, width - 5, height + top);
        // The meter frame is drawn after the fill so it overlays the red bar.
        backsImage.drawFrame(g, x, top, 1);
		layoutImage.drawAt(g, 72, 0);
		drawNextPiece(g, playfield.nextPiece);
    }

    private void drawCell(Graphics g, int row, int col, int type)
    {
        // Rows above the board and types 0 or below are skipped.
        if ((row < 0) || (type <= 0)) return;
        // Cells are 7x7 with a 1-pixel margin, so cell (row 2, col 3) is at (22,15).
        g.setClip(col * 7 + 1, row * 7 + 1, 7, 7);
        blocksImage.drawFrame(g, col * 7 + 1, row * 7 + 1, type);
    }

    private void drawScore(Graphics g)
    {
        // The box is cleared first because the score's width changes. It is right-aligned at 120
        // so the digits grow leftward.
        g.setClip(80, 7, 43, 10);
        g.setColor(0x000000);
        g.fillRect(80, 7, 43, 10);
        g.setFont(ListScreen.smallFont);
        Util.drawShadowedText(g, "" + playfield.score, 120, 8, 0xffff, 0x000000, Graphics.TOP | Graphics.RIGHT);
    }
    
    

    /**
     * Phase 20 is set once the curtain has fully lifted.
     */
    private void drawLevelIntro(Graphics g)
    {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);

        if (levelImage != null)
        {
            levelImage.draw(g);
            g.setColor(0x000000);
            g.fillRect(0, 0, Util.screenWidth, curtainHeight);
            updateSlide(g);
            if (curtainHeight <= 0)
            {
                Util.drawShadowedText(g, "Continuar", 3, Util.screenHeight - 3, 0xcedf9c, 0x000000, Graphics.BOTTOM|Graphics.LEFT);
                playfield.phase = 20;
            }
        }
        else
        {
            // Only the values 3, 6, 9, 12 and 15 load an image. For any other value levelImage stays
            // null, and the loading screen is drawn again on the next call.
            loadLevelImage(playfield.roundCounter - 1);
            drawLoading(g);
        }
    }

    
    
    
    public void releaseLevelImage()
    {
        levelImage = null;
        System.gc();
    }

    public void loadLogoImage()
    {
        if (logoImage == null)
        {
            logoImage = SpriteImage.load("ngd.png", 0);
        }
    }
    
    
    
    public void loadCoverImages()
    {
        if (coverMenuImage == null)
        {
            coverMenuImage = SpriteImage.load("cover_menu.png", 0);
        }
        if (coverImage == null)
        {
            	coverImage = SpriteImage.load("cover.png", 0);
        }
        
    }

    public void unloadCovers()
    {
        coverImage = null;
        coverMenuImage = null;
        logoImage = null;
        System.gc();
    }

    /**
     * Any level not listed leaves levelImage unchanged.
     */
    public void loadLevelImage(int level)
    {
        switch (level)
        
        {
        case 3:
        	levelImage = SpriteImage.load("1.png", 0);
        	break;
	    case 6:
	    	levelImage = SpriteImage.load("2.png", 0);
	    	break;
	    case 9:
	    	levelImage = SpriteImage.load("3.png", 0);
	    	break;
	    case 12:
	    	levelImage = SpriteImage.load("4.png", 0);
	    	break;
	    case 15:
	    	levelImage = SpriteImage.load("5.png", 0);
	    	break;
        
        
        }
        
        

    }

    private void drawLayout(Graphics g)
    {

        clearScreen(g);

        g.setClip(72, 0, 76, Util.screenWidth);

        layoutImage.drawAt(g, 72, 0);

    }
    
    public void drawMenu(Graphics g)
    {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        if (coverMenuImage != null) 
        {
            coverMenuImage.draw(g);
		}
        else
        {
            clearScreen(g);
        }
	}

    public void clearScreen(Graphics g)
    {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
    }
    

    /**
     * Phases 1, 2 and 20 show the level intro, and phase 4 draws nothing. Otherwise only parts
     * whose dirty flag is set are redrawn. boardChanged forces every part and is cleared only
     * after all of them.
     */
    public void drawGame(Graphics g)
    {
  
        	      	
        if ((playfield.phase == 1) || (playfield.phase == 4) || (playfield.phase == 2) || (playfield.phase == 20))

        {
            // en la fase 4 no se dibuja nada
            if (playfield.phase != 4)
            {
                drawLevelIntro(g);
            }
        }
        else

        {
            if (playfield.frameChanged || playfield.boardChanged)

            {
            	playfield.frameChanged = false;
                // This clears the whole screen, so it must precede every other part.
                drawLayout(g);
            }
            if (playfield.pieceSpawned || playfield.boardChanged)

            {
            	playfield.pieceSpawned = false;
                drawNextPiece(g, playfield.nextPiece);
            }
            if (playfield.redrawNeeded || playfield.boardChanged)

            {
            	playfield.redrawNeeded = false;
                g.setClip(1, 1, 70, 126);
                drawBackdrop(g);
                // Only settled cells are drawn here. The falling piece is drawn separately by
                // drawPiece.
                for (int r = 17; r >= 0; r--)
                {
                    for (int c = 9; c >= 0; c--)
                    {
                        if (!playfield.cells[r][c].isSettled())
                        {
                            continue;
                        }
                        drawCell(g, r, c, playfield.cells[r][c].getType());
                    }
                }
                // The full repaint already covered the piece's old cells and square, so the erase
                // pass in drawPiece starts from cell (0,0).
                for (int i = 3; i >= 0; i--)
                {
                    prevCols[i] = 0;
                    prevRows[i] = 0;
                }
                prevX = 0; prevY = 0;
            }
            if (playfield.scoreDirty || playfield.boardChanged)

            {
            	playfield.scoreDirty = false;
                drawScore(g);
                drawMeter(g);
            }
            if (playfield.pointsAdded || playfield.boardChanged)

            {
            	playfield.pointsAdded = false;
                drawScore(g);
            }
            
            
            drawPiece(g, playfield.activePiece);

            
            
   
            g.setClip(1, 1, 70, 126);
            g.setFont(ListScreen.smallFont);
            // Only one message is shown, in this order of priority. "¡Más Rápido!" is skipped when
            // roundCounter-1 is a multiple of 3. For example, it is skipped at roundCounter 4 and
            // shown at 5.
            if ((playfield.waitingDelay) && (((playfield.roundCounter-1) % 3) != 0))
            {
            	Util.drawShadowedText(g, "¡Más Rápido!", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
            }
       	
            else if (playfield.gameOverPending)

            {
                Util.drawShadowedText(g, "Game Over", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
            }
            else if (playfield.levelComplete)
            {
                Util.drawShadowedText(g, "¡Excelente!", 35, 50, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "Te mostramos", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "una nueva", 35, 76, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "diosa Nova.", 35, 89, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
		}
            else if (playfield.gameComplete)
            {
                Util.drawShadowedText(g, "¡Juego", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "Completo!", 35, 76, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
            }
            else if (playfield.bonusMessage)
            {		
                Util.drawShadowedText(g, "Power Up", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
		        Util.drawShadowedText(g, "  Nova", 35, 76, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
		    }
            else if (playfield.levelMessage)
            {
            	Util.drawShadowedText(g, "Seguí jugando,", 37, 50, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "hay más", 37, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "chicas Nova", 37, 76, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "por descubrir.", 37, 89, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
		   }
            else if (playfield.startMessage)
            {
            	Util.drawShadowedText(g, "Completá la", 35, 50, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "silueta y", 35, 63, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "descubrí las", 35, 76, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
                Util.drawShadowedText(g, "bellezas Nova.", 35, 89, 0xffffff, 0x000000, Graphics.HCENTER|Graphics.BASELINE);
            }
            if (playfield.boardChanged)
            {
                playfield.boardChanged = false;
            }
            // Re-arms the intro curtain at full height for the next intro.
            curtainHeight = Util.screenHeight;
        }
        
    }
    

    public void drawLoading(Graphics g)
    {
        clearScreen(g);
        g.setColor(0xffffff);
        g.drawString("Cargando. . .", Util.screenWidth/2, Util.screenHeight/2, Graphics.BASELINE|Graphics.HCENTER);
}
    
    
}
