/*
 * Models one four-cell piece on a row and column grid. A pivot row x and column y, together with
 * type and rotation, decide where the cells lie. spawn and the default constructor set the type,
 * and computeColor derives the color code from it. place rewrites each cell's row and column from
 * the pivot through the layout method for the piece's type. rotate only advances rotation and then
 * calls place again around the same pivot.
 */
package unnamed;

public class Piece
{
    /**
     * x is the pivot's row and y its column, as getRow and getCol return them; the layout methods
     * offset every cell from this pair.
     */
    private int x;
    private int y;
    // The rotation of the piece
    private int rotation;
    /**
     * Set by computeColor from type, or copied from another piece in the copy constructor.
     */
    private int color;
    // type square=0; line=1; skew pieces=2 and 3; L-shaped pieces=4 and 5; T=6
    private int type;
    

    // The four cells that make up the piece
    public Cell[] blocks = new Cell[4];
    
    
    public int getRow() { //----------- get de x del tablero
        return x;
    }

    public int getCol() {//----------- get de y del tablero
        return y;
    }
    
    public int getColor() { //-------- get del color de la pieza
        return color;
    }
    
    public int getType() { //--------get del tipo de la pieza
        return type;
    }
    
    public int getRotation() { //--rotacion
        return rotation;
    }

    // Empty constructor instantiates the 4 cells that comprise the Piece
    // Piece is not spawned
    public Piece() {
        for (int i = 0; i < 4; ++i)
        {
            blocks[i] = new Cell();
        }
        rotation = 0;
        // type is still 0 here, so the default piece is laid out as the square with color 6,
        // filling rows 0-1 and columns 4-5.
        x = 1;
        y = 4;
        computeColor(); // sets the color for the piece type
        place(x, y); // positions the cells
    }

    // This constructor accepts a piece directly.
    // It builds copies of the input Piece
    // Piece is not spawned
    public Piece(Piece pieceIn) {
        for (int i = 0; i < 4; ++i)
        {
            blocks[i] = new Cell();
        }
        // Each cell takes the source's pivot row and column and its color. The four cells share
        // one position until place or rotate lays them out again.
        for (int i = 3; i >= 0; --i) {
            blocks[i].setRow(pieceIn.getRow());
            blocks[i].setCol(pieceIn.getCol());
            blocks[i].setType(pieceIn.getColor());
        }

        color = pieceIn.getColor();
        y = pieceIn.getCol();
        type = pieceIn.getType();
        rotation = pieceIn.getRotation();
        x = pieceIn.getRow();
    }

    /**
     * Maps types 0..6 to a color code; any other type leaves color unchanged.
     */
    private void computeColor() {
        switch (type) {
            case 0:
                color = 6;
                break;
            case 1:
                color = 2;
                break;
            case 2:
                color = 7;
                break;
            case 3:
                color = 1;
                break;
            case 4:
                color = 3;
                break;
            case 5:
                color = 5;
                break;
            case 6:
                color = 4;
                break;
        }
    }

    public void rotate() {
        // Types 1, 2 and 3 have two layouts, so rotation runs 0, 1, 0; the rest run 0..3. The
        // square, type 0, also counts 0..3, but placeSquare ignores rotation, so its cells stay
        // put.
        if(type == 1 || type == 2 || type == 3)
        {
        	if (rotation == 1) // solo de rotación 1 a 0
            {
                rotation = 0;
            } 
        	else//--------- incrementa en 1 lamecanica de rotacion
            {
                rotation++;
            }
        }
        else
        {
        	if (rotation == 3) //------rotacion de 3 a 0
        	{
        		rotation = 0;
        	}
        	else
        	{
        		rotation++;
        	}
        }
        
        place(x, y); //------------- cambia los pixeles de pieza a nueva rotacion
    }

    // Takes the piece's type and rotation and places it at the start position
    public void spawn(int type, int rotation) {
        this.type = type; //------------ de cual de los 7 tipos es la pieza
        this.rotation = rotation; //------ /\ rotacion /\
        // Row -3 puts every cell at a negative row: a type 1 piece in rotation 0 lies entirely on
        // row -3, in columns 3 to 6.
        x = -3; //----------------------- posicion original X
        y = 4; //------------------------ posicion original Y
        computeColor();
        place(x, y);
    }

    // Places cells at a coordinate based on a piece's type and rotation
    public void place(int x, int y) {
        this.x = x; 
        this.y = y;

        // A type outside 0..6, or a rotation its layout method has no case for, leaves the cells
        // where they were, while x and y still take the new values.
        switch (type) {
            case 0:
                placeSquare(x, y);
                break;
            case 1:
                placeLine(x, y);
                break;
            case 2:
                placeTypeTwo(x, y);
                break;
            case 3:
                placeTypeThree(x, y);
                break;
            case 4:
                placeTypeFour(x, y);
                break;
            case 5:
                placeTypeFive(x, y);
                break;
            case 6:
                placeTypeSix(x, y);
                break;
        }
    }

    /**
     * Rotation 0 is row x across columns y-1..y+2; rotation 1 is column y over rows x-2..x+1. With
     * x 5 and y 4 that gives columns 3-6 on row 5, or rows 3-6 in column 4.
     */
    private void placeLine(int x, int y) {
        switch (rotation) {
            case 0:
                for (int i = 3; i >= 0; --i) {
                    blocks[i].setCol(y + i - 1);
                    blocks[i].setRow(x);
                }
                break;
            case 1:
                for (int i = 3; i >= 0; --i) {
                    blocks[i].setRow(x + i - 2);
                    blocks[i].setCol(y);
                }
                break;
        }
    }

    /**
     * Fills rows x-1..x and columns y..y+1 whatever the rotation.
     */
    private void placeSquare(int x, int y) { //---- x y para cuadro
        blocks[0].setRow(x);//------------inserta pixel pero no cambia de color
        blocks[0].setCol(y);
        blocks[1].setRow(x);
        blocks[1].setCol(y + 1);
        blocks[2].setRow(x - 1);
        blocks[2].setCol(y);
        blocks[3].setRow(x - 1);
        blocks[3].setCol(y + 1);
    }

    /**
     * Rotation 0 puts one pair on row x at columns y..y+1 and another on row x-1 shifted one
     * column right. Rotation 1 stands the shape up over rows x-2..x and columns y..y+1.
     */
    private void placeTypeTwo(int x, int y) {// otra forma o lamecanica
        switch (rotation) {
            case 0:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x);
                blocks[1].setCol(y + 1);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 2);
                break;
            case 1:
                blocks[0].setRow(x);
                blocks[0].setCol(y + 1);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x - 2);
                blocks[3].setCol(y);
                break;
        }
    }

    /**
     * Mirror of placeTypeTwo: in rotation 0 the pair on row x-1 sits one column left of the pair
     * on row x. Rotation 1 spans rows x-2..x, with its bottom cell in column y.
     */
    private void placeTypeThree(int x, int y) {// de nuevo mecanica rotacion
        switch (rotation) {
            case 0:
                blocks[0].setRow(x);
                blocks[0].setCol(y + 2);
                blocks[1].setRow(x);
                blocks[1].setCol(y + 1);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 1);
                break;
            case 1:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x - 2);
                blocks[3].setCol(y + 1);
                break;
        }
    }

    /**
     * Rotation 0 is a column at y over rows x-2..x with a fourth cell at (x, y+1). Rotation 1 is
     * row x-1 across y-1..y+1 plus (x, y-1). Rotation 2 is column y+1 over x-2..x plus (x-2, y).
     * Rotation 3 is row x across y-1..y+1 plus (x-1, y+1).
     */
    private void placeTypeFour(int x, int y) {
        switch (rotation) {
            case 0:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 2);
                blocks[2].setCol(y);
                blocks[3].setRow(x);
                blocks[3].setCol(y + 1);
                break;
            case 1:
                blocks[0].setRow(x);
                blocks[0].setCol(y - 1);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y - 1);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 1);
                break;
            case 2:
                blocks[0].setRow(x);
                blocks[0].setCol(y + 1);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y + 1);
                blocks[2].setRow(x - 2);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 2);
                blocks[3].setCol(y + 1);
                break;
            case 3:
                blocks[0].setRow(x);
                blocks[0].setCol(y - 1);
                blocks[1].setRow(x);
                blocks[1].setCol(y);
                blocks[2].setRow(x);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 1);
                break;

        }
    }

    /**
     * Rotation 0 is a column at y+1 over rows x-2..x plus (x, y); rotation 2 is a column at y plus
     * (x-2, y+1). Rotations 1 and 3 lay three cells across a row and add one more at the end of
     * that row.
     */
    private void placeTypeFive(int x, int y) {
        switch (rotation) {
            case 0:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y + 1);
                blocks[2].setRow(x - 2);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x);
                blocks[3].setCol(y + 1);
                break;
            case 1:
                blocks[0].setRow(x);
                blocks[0].setCol(y - 1);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y - 1);
                blocks[2].setRow(x);
                blocks[2].setCol(y);
                blocks[3].setRow(x);
                blocks[3].setCol(y + 1);
                break;
            case 2:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 2);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 2);
                blocks[3].setCol(y + 1);
                break;
            case 3:
                blocks[0].setRow(x - 1);
                blocks[0].setCol(y - 1);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x);
                blocks[3].setCol(y + 1);
                break;
        }
    }

    /**
     * Rotation 0 is row x across columns y-1..y+1 with (x-1, y) next to its middle. Rotation 1 is
     * column y over rows x-2..x with (x-1, y+1) beside its middle. Rotations 2 and 3 follow the
     * same pattern, with the row and column moved to x-1 and y+1.
     */
    private void placeTypeSix(int x, int y) {
        switch (rotation) {
            case 0:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x);
                blocks[3].setCol(y - 1);
                break;
            case 1:
                blocks[0].setRow(x);
                blocks[0].setCol(y);
                blocks[1].setRow(x - 1);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 2);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 1);
                break;
            case 2:
                blocks[0].setRow(x - 1);
                blocks[0].setCol(y - 1);
                blocks[1].setRow(x);
                blocks[1].setCol(y);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y);
                blocks[3].setRow(x - 1);
                blocks[3].setCol(y + 1);
                break;
            case 3:
                blocks[0].setRow(x - 1);
                blocks[0].setCol(y);
                blocks[1].setRow(x);
                blocks[1].setCol(y + 1);
                blocks[2].setRow(x - 1);
                blocks[2].setCol(y + 1);
                blocks[3].setRow(x - 2);
                blocks[3].setCol(y + 1);
                break;
        }
    }
}
