/**
 * Holds a piece's column, row, kind and on-target flag as public ints, all set by the constructor.
 */
public final class Sprite
{

	public int col = 0;
    public int row = 0;
    
    public int kind = 0;
    public int onTarget = 0;
    
    public Sprite(
      int nX, 
      int nY, 
      int nW, 
      int nH)
    {
      col = nX;
      row = nY;
      kind = nW;
      onTarget = nH;
    }
    
    
}
