/**
 * Holds the nurse's position, a pushed-bed flag, the bed's index and the bed's position as public
 * mutable fields, all set together by the constructor.
 */
public final class MoveRecord
{

    public int x = 0;
    public int y = 0;
    public boolean pushedBox = false;
    
    public int boxIndex = 0;
    public int boxX = 0;
    
    public int boxY = 0;
    
    public MoveRecord(
      int nX, 
      int nY, 
      boolean bPushedBox, 
      int nBoxIndex, 
      int nBoxX, 
      int nBoxY)
    {
        x = nX;
        y = nY;
        pushedBox = bPushedBox;
        boxIndex = nBoxIndex;
        boxX = nBoxX;
        boxY = nBoxY;
    }
}
