/**
 * Draws an image either whole or as a timed break-up effect. In the effect, the image is cut into
 * a columns-by-rows grid of tiles and each tile slides outward. Every draw works out progress from
 * the clock, so the caller must keep redrawing for the effect to advance. Once the duration has
 * passed, one last frame is drawn and later draws show nothing.
 */
public final class SplashAnimation
{

    public int frames = 7;
    public int rows = 4;
    public int columns = 8; 
    public javax.microedition.lcdui.Image image = null;
    public int frameWidth = 0;
    public int frameHeight = 0;
    
    public long duration = 0;
    public long startTime = 0;
    public boolean animating = false;
    public boolean finished = false;
    
	public SplashAnimation(
		javax.microedition.lcdui.Image img, 
		int iFrameCount,  
		int iCol,
		int iRow)
	{
    frames = iFrameCount;
    rows = iRow;
    columns = iCol;
    image = img;
    
    // frameWidth and frameHeight hold the size of the whole image; draw derives the tile sizes
    // from them.
    frameWidth = image.getWidth();
    frameHeight = image.getHeight();
	}
	
    public final void start(long nDuration)
    {
    this.duration = nDuration;
    this.startTime = System.currentTimeMillis();
    this.finished = false;
    this.animating = true;
    }
		
	public final void draw(
        javax.microedition.lcdui.Graphics g, 
        int x, 
        int y, 
        int anchor)
	{
    if (this.finished) return;
    
    if (!this.animating)
    {
        g.drawImage(this.image, x, y, anchor);
        return;
    }
    
    int x0 = g.getClipX();
    int y0 = g.getClipY();
    int w0 = g.getClipWidth();
    int h0 = g.getClipHeight();
    
    
    int px = x, py = y;
    
    // Bits 0x08, 0x01, 0x20 and 0x02 are the MIDP RIGHT, HCENTER, BOTTOM and VCENTER anchors. They
    // are turned into a top-left point here because the tiles are placed by hand.
    if((anchor & 0x08) > 0)//float right
    {
        px -= frameWidth;
    }
    else
    if((anchor & 0x01) > 0)//float hcenter
    {
        px -= frameWidth / 2;
    }
    if((anchor & 0x20) > 0)//float bottom
    {
        py -= frameHeight;
    }
    else 
    if((anchor & 0x02) > 0)//float vcenter
    {
        py -= frameHeight / 2;
    }
    
    
    g.translate(
        px, 
        py);
    
    long nCurrent = System.currentTimeMillis();
    
    long nElapsed = (nCurrent - startTime);
    if (nElapsed > duration)
    {
        nElapsed = duration;
        this.finished = true;
        this.animating = false;
    }
    
    // Progress is a percentage from 0 to 100. The duration must be positive because it is the
    // divisor.
    int nProgress = (int)(nElapsed * 100 / duration);
    int u1 = 0;
    int v1 = 0;
    
    int u2 = 0;
    int v2 = 0;
    
    
    
    int nFrameWidth = frameWidth / columns;
    int nFrameHeight = frameHeight / rows;
    // These offsets centre a single tile within the image. Subtracting them makes tiles left of or
    // above the centre move in the negative direction.
    int nOffsetX = (frameWidth - nFrameWidth) / 2;
    int nOffsetY = (frameHeight - nFrameHeight) / 2;
    
    // each tile moves from its place towards a point scaled away from the centre
    for (int iY = 0; iY < columns; iY++)
    {
        for (int iX = 0; iX < rows; iX++)
        {
            
            // The target is the tile's home position plus its distance from the centre offset
            // times frames. Example: a 64-pixel-wide image in 8 columns with frames 7 gives tile 0
            // a target of (0-28)*7 = -196, so at 50% it sits at -98.
            u2 = iY * nFrameWidth + (iY * nFrameWidth - nOffsetX) * frames;
            v2 = iX * nFrameHeight + (iX * nFrameHeight - nOffsetY) * frames;
            
            u1 = iY * nFrameWidth + (u2 - iY * nFrameWidth) * nProgress / 100;
            v1 = iX * nFrameHeight + (v2 - iX * nFrameHeight) * nProgress / 100;
            
            // The clip is a single tile-sized window at the moved position. The image is drawn
            // shifted so that this window shows the tile's own pixels.
            g.setClip(u1, v1, nFrameWidth, nFrameHeight);
            
            
            g.drawImage(
                this.image, 
                u1 - iY * nFrameWidth, // x
                v1 - iX * nFrameHeight, // y
                20);
            
        }
    }
    
    g.translate(
        -px, 
        -py);
        
    g.setClip(x0, y0, w0, h0);
	}
}
