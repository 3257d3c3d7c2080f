/**
 * Holds a rectangle's position and size as public mutable ints, all set by the constructor.
 */
public final class Bounds
{

	public int x = 0;
    public int y = 0;
    
    public int width = 0;
    public int height = 0;
    
    public Bounds(
      int nX, 
      int nY, 
      int nW, 
      int nH)
    {
      x = nX;
      y = nY;
      width = nW;
      height = nH;
    }
    
    
}
