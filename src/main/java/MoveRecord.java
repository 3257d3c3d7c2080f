/**
 * Holds a position, a moving flag, a per-axis direction and a speed as public mutable fields, all
 * set together by the constructor.
 */
public final class MoveRecord
{

    public int x = 0;
    public int y = 0;
    public boolean moving = false;
    
    public int dirX = 0;
    public int dirY = 0;
    
    public int speed = 0;
    
    public MoveRecord(
      int nX, 
      int nY, 
      boolean b, 
      int dx, 
      int dy, 
      int nSpeed)
    {
        x = nX;
        y = nY;
        moving = b;
        dirX = dx;
        dirY = dy;
        speed = nSpeed;
    }
}
