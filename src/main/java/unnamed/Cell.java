/*
 * Holds the state of one square: a type number, its row and column, and visible and settled flags,
 * each read and written through plain accessors.
 */
package unnamed;

public class Cell
{
	private int type;    
	private int row;
	private int col;
	private boolean visible;
	private boolean settled;
    
    /**
     * A new cell starts visible, with type 0 and not settled; row and col stay 0 until setRow and
     * setCol are called.
     */
    public Cell()
    {
        visible = true;
        type = 0;
        settled = false;
    }
	
	//FUNCIONES GETTER // FUNCIONES PARA OBTENER TIPO NUMERO, FILA, COLUMNA, VISIBILIDAD Y ENTORNO
	public int getType() { return type; }
	public int getRow() { return row; }
	public int getCol() { return col; }
	public boolean isVisible() { return visible; }
    public boolean isSettled() { return settled; }
	
	//funciones SETTERs
	public void setRow(int row) { this.row = row; }
	public void setCol(int col) { this.col = col;}
	public void setType(int type) { this.type = type; }
	public void setVisible(boolean visibility) { this.visible = visibility; }
    public void setSettled(boolean settlement) { this.settled = settlement; }
}
