/**
 * Draws a string from a grid-shaped bitmap font. Each character's row and column are found in
 * pArrChars, the clip is set to that glyph cell, and the whole font image is drawn shifted so only
 * the glyph shows. A first pass measures the width so the anchor can be applied, and a second pass
 * draws. Each call also overwrites the shared ScreenLayout.tileHeight as a side effect.
 */
public final class TextRenderer
{

	static public void draw(
		javax.microedition.lcdui.Graphics g, 
		int nX,
		int nY,
		int iAnchor,
		javax.microedition.lcdui.Image pFont, 
		String szText,
		int iArrOffset[][],
		char[][] pArrChars,
		int iC)
	{		
		int x0 = g.getClipX();
		int y0 = g.getClipY();
		int w0 = g.getClipWidth();
		int h0 = g.getClipHeight();
        
		// A font with iC 13 uses 14-pixel rows and all others use 16. This value also sets the
		// glyph's source row and the clip height below.
		ScreenLayout.tileHeight = (iC == 13 ? 14 : 16);
        
		// Cell width is 10 when iC is 13. Otherwise it is 8 when either view side exceeds
		// ScreenLayout.smallMapLimit, and iC itself when neither does.
		int nFontWidth = ((GameState.mapMaxCol > ScreenLayout.smallMapLimit || GameState.mapMaxRow > ScreenLayout.smallMapLimit) ? 
                          (iC == 13 ? 10 : 8) : 
                          (iC == 13 ? 10 : iC));
            
		// get line width
		int nLineW = 0;
		for(int i = 0; i < szText.length(); i++)
		{
			char cChar = szText.charAt(i);
			int iRow = -1, iColumn = -1;
			if(cChar == ' ')
			{
				nLineW += 8;
				continue;
			}
			else if(cChar == '\n')
			{
				continue;
			}
			else
			{
				for(int j = 0; j < pArrChars.length; j++)
				{
					for(int k = 0; k < pArrChars[j].length; k++)
					{
						if(pArrChars[j][k] == cChar)
						{
							iColumn = k;
							iRow = j;
							break;
						}
					}
					if(iColumn != -1) break;
				}
				if(iColumn == -1)
				{
					continue;
				}
			}
			
			// The trims are kept row by row, 26 cells to a row, as the alphabet is read.
			int nLeft = iColumn * nFontWidth + iArrOffset[iRow*26+iColumn][0];
			int nRight = iColumn * nFontWidth + nFontWidth - iArrOffset[iRow*26+iColumn][1];
            
			// Each glyph is measured with the 1-pixel gap that the drawing adds after it.
			nLineW += (nRight - nLeft + 1);
		}
        
		int x = nX;
		int y = nY;
        
		// Anchor 1 is Graphics.HCENTER and 8 is Graphics.RIGHT; any other value leaves x at nX.
		// The width is summed over all lines. For example, nLineW 50 at nX 120 centres from x 95.
		if(iAnchor == javax.microedition.lcdui.Graphics.HCENTER)
		{
			x = nX - (nLineW >> 1);
		}
		else
		// right align
		if(iAnchor == javax.microedition.lcdui.Graphics.RIGHT)
		{
			x = nX - nLineW;
		}
        
		int iSavedX = x;
		for(int i = 0; i < szText.length(); i++)
		{
			char cChar = szText.charAt(i);
			int iRow = -1, iColumn = -1;
			if(cChar == ' ')
			{
				x += 8;
				continue;
			}
			else if(cChar == '\n')
			{
				// switch to next line
				y += ScreenLayout.tileHeight + 1;
				// A newline moves down by one glyph row plus one and resets x to the
				// anchored start, so every line begins at the same left edge.
				x = iSavedX;
				continue;
			}
			else
			{
				for(int j = 0; j < pArrChars.length; j++)
				{
					for(int k = 0; k < pArrChars[j].length; k++)
					{
						if(pArrChars[j][k] == cChar)
						{
							iColumn = k;
							iRow = j;
							break;
						}
					}
					if(iColumn != -1) break;
				}
				if(iColumn == -1)
				{
					continue;
				}
			}
			
			int nLeft = iColumn * nFontWidth + iArrOffset[iRow*26+iColumn][0];
			int nRight = iColumn * nFontWidth + nFontWidth - iArrOffset[iRow*26+iColumn][1];
			// The source row starts at iRow times the row height, so the image is drawn nTop
			// pixels higher to put that row at y.
			int nTop = iRow * ScreenLayout.tileHeight;
			
			g.setClip(
                x, 
                y, 
                nRight-nLeft, 
                ScreenLayout.tileHeight);
                
			g.drawImage(
                pFont, 
                x-nLeft, 
                y-nTop, 
                0);
			x += (nRight-nLeft+1);
		}
		g.setClip(x0, y0, w0, h0);
	}
}
