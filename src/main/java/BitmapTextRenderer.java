/**
 * Draws a string from a single-row bitmap font. pChars gives the glyph order, and iArrOffset[i]
 * holds the left and right pixel edges of glyph i in the font image. Like TextRenderer, it first
 * measures the text to apply the anchor. It then clips to each glyph and draws the full image
 * shifted left by that glyph's left edge, restoring the caller's clip at the end.
 */
public final class BitmapTextRenderer
{
    static public void draw(
        javax.microedition.lcdui.Graphics g, 
        int nX,
        int nY,
        int iAnchor,
        javax.microedition.lcdui.Image pFont, 
        String szText,
        int iArrOffset[][],
        char[] pChars,
        int iC)
    {
        int x0 = g.getClipX();
        int y0 = g.getClipY();
        int w0 = g.getClipWidth();
        int h0 = g.getClipHeight();

        // get line width
        int nLineW = 0;
        for(int i = 0; i < szText.length(); i++)
        {
            char cChar = szText.charAt(i);
            int iColumn = -1;
            // Spaces advance by iC pixels rather than by a fixed width. Characters not found in
            // pChars are skipped in both passes and take no space.
            int iSpace = iC;

            if(cChar == ' ')
            {
                nLineW += iSpace;
                continue;
            }
            else if(cChar == '\n')
            {
                continue;
            }
            else
            {
                for(int k = 0; k < pChars.length; k++)
                {
                    if(pChars[k] == cChar)
                    {
                        iColumn = k;
                        break;
                    }
                }
                if(iColumn == -1)
                {
                    continue;
                }
            }
            
            int nLeft = iArrOffset[iColumn][0];
            int nRight = iArrOffset[iColumn][1];
            
            nLineW += (nRight - nLeft + 1);
        }
        
        int x = nX;
        int y = nY;
        // Anchor 1 (HCENTER) shifts left by half the width and 8 (RIGHT) by the full width. The
        // measure counts the 1-pixel gap added after each glyph, as the drawing does.
        if(iAnchor == javax.microedition.lcdui.Graphics.HCENTER)
        {
            x = nX - (nLineW >> 1);
        }
        else if(iAnchor == javax.microedition.lcdui.Graphics.RIGHT)
        {
            x = nX - nLineW;
        }
        
        int iSavedX = x;
        for(int i = 0; i < szText.length(); i++)
        {
            char cChar = szText.charAt(i);
            int iColumn = -1;
            int iSpace = iC;
            if(cChar == ' ')
            {
                x += iSpace;
                continue;
            }
            else if(cChar == '\n')
            {
                // switch to next line
                y += pFont.getHeight() + 1;
                // A newline moves down one font height plus one and returns x to the anchored
                // start, so all lines share the first line's left edge.
                x = iSavedX;
                continue;
            }
            else
            {
                for(int j = 0; j < pChars.length; j++)
                {
                    if(pChars[j] == cChar)
                    {
                        iColumn = j;
                        break;
                    }
                }
                if(iColumn == -1)
                {
                    continue;
                }
            }

            int nLeft = iArrOffset[iColumn][0];
            int nRight = iArrOffset[iColumn][1];
            
            g.setClip(
                x, 
                y, 
                nRight-nLeft, 
                pFont.getHeight());
                
            g.drawImage(
                pFont, 
                x-nLeft, 
                y, 
                0);
                
            // Example: offsets {3, 9} give a 6-pixel clip at x, with the image drawn from x-3, and
            // x then advances by 7.
            x += (nRight-nLeft+1);
        }
        
        g.setClip(x0, y0, w0, h0);
    }
}
