/*
 * Runs a full-screen Sokoban-style game as a state machine on the static screenState. A background
 * thread repaints about every 50 ms; paint picks a draw method by state, and keyPressed picks a
 * key handler by the same value. Handlers mostly set nextScreen and blinking, and tickBlink,
 * called while drawing, switches screens after a short blink. In play, loadLevel parses a text
 * level into GameState.mapTiles and sprites, and each drawGame frame runs movePlayer, tryMove and
 * checkSolved, pushing MoveRecord entries for undo. Profiles, best moves and the language persist
 * as comma-separated RecordStore strings, and the other state lives in static GameState fields.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SokobanCanvas extends Canvas implements Runnable{
	
	/**
	 * Bounds of the map window copied into GameState.viewGrid. resetMapView always sets them to
	 * the whole map, so viewGrid mirrors mapTiles.
	 */
	public int colStart=0,colEnd=0,rowStart=0,rowEnd=0;
	/**
	 * Holds at most one record, the chosen language code. When drawSplash finds it empty, the
	 * language menu (screen 28) is shown before anything else.
	 */
	public RecordStore languageStore;
	public SoundPlayer sound=null;
	/**
	 * Base name of the file under /Textos/ read by loadTextLines and preloadText. It is replaced
	 * by the stored choice at startup, by the highlighted row in drawLanguageMenu, and by
	 * "Languages" when the language list is needed.
	 */
	public String languageCode="Sexdoku_ru";
	public Hospital_Sokoban midlet;
	/**
	 * Checked once per frame by run; once it is set, the loop ends and the midlet is told to exit.
	 */
	public boolean exitRequested =false;
	/**
	 * textReader is reloaded by loadAlphabet, loadTextLines and preloadText, so textReader.line(n)
	 * returns translated strings only while the most recent load was preloadText.
	 */
	public TextFileReader textReader;
	public TextFileReader levelReader;
	/**
	 * perfRecords stores one profile per record as "name,unlocked,flags", where the last field
	 * holds 40 single-digit solved flags. maxRecords stores one record per level as
	 * "level,name,moves".
	 */
	public RecordStore perfRecords=null,maxRecords=null;
	/**
	 * Number of entries in menuEntries: the profiles plus one trailing entry filled from text 9,
	 * which the profile list shows as its last choice.
	 */
	public int menuItemCount=0;
	public Thread gameThread;
	/**
	 * Written by wrapText as a side effect. Scroll limits and draw loops read it, so they see the
	 * count from the most recent wrap.
	 */
	public int textLineCount=0;
	/**
	 * Game action of the last pressed key, reused by keyRepeated. keyReleased sets it to -1000 and
	 * some handlers set it to -1.
	 */
	public static int lastGameAction=0;
	/**
	 * Number of filled slots in sprites; after loadLevel, slot 0 holds the player.
	 */
	public int spriteCount=0;
	/**
	 * Highlighted item on the current screen. The hospital and level grids (screens 16 and 17)
	 * count from 1; the other screens count from 0.
	 */
	public int cursor=0;
	/**
	 * blinking marks a screen change in progress. tickBlink flips blinkA/blinkB to flash the
	 * chosen item and leftHidden/rightHidden to flash a soft key, until it switches to nextScreen.
	 */
	public boolean blinking=false,leftHidden=false;
	public boolean blinkA=false,selectionActive=false;
	public boolean rightHidden=false,blinkB=false;
	/**
	 * Undo stack indexed by GameState.historySize; each entry holds the positions from before one
	 * completed step.
	 */
	public MoveRecord[]moveHistory=new MoveRecord[400];
	/**
	 * offsetX/offsetY hold the player's pixel offset inside a step in progress. scrollTop is the
	 * first wrapped line shown on screen 10.
	 */
	public int offsetX=2,offsetY=2,scrollTop=0;
	public int blinkCounter=0;
	/**
	 * Screen that tickBlink switches to when a blink sequence ends.
	 */
	public byte nextScreen=0;
	/**
	 * Target length of one frame in milliseconds for the run loop.
	 */
	public short frameDelay=50;
	/**
	 * Current screen, static so that all code shares it; value 1 shows the splash first.
	 */
	public static byte screenState=1;
	public String[]menuEntries;
	/**
	 * Room for 30 sprites: the player, boxes and targets of one level, in the order loadLevel
	 * leaves them.
	 */
	public Sprite[] sprites=new Sprite[30];
	/**
	 * splashFrames hold the splash animations, played one after another. splashIndex is the one
	 * running, splashStarted is set after the first one-second pause, and splashDone is set after
	 * the last one finishes.
	 */
	public SplashAnimation[] splashFrames=null;
	public int splashIndex=0;
	public boolean splashDone=false;
	public long splashStart=0;
	public boolean splashStarted=false;
	
	/**
	 * Starts the game thread right away, so the resource loading in run happens on that thread
	 * while the constructor returns.
	 */
	public SokobanCanvas(Hospital_Sokoban midlet){
		this.midlet=midlet;
		setFullScreenMode(true);
		gameThread=new Thread(this);
		gameThread.start();
	}
	
	/**
	 * The draw work is chosen per frame from screenState. Case 27 draws nothing but opens a web
	 * page and requests exit. Case 10 draws only a paragraph of the pending text over a grey band
	 * at the top.
	 */
	public final void paint(Graphics g){
		switch(screenState){
			case 1:drawSplash(g);
			break;
			case 3:drawIntro(g);
			break;
			case 4:drawOptionMenu(g,GameState.menuItemsMain);
			break;
			case 5:drawProfileList(g);
			break;
			case 10:drawParagraph(g,textReader.line(GameState.pendingTextId),1,2,ScreenLayout.wrapWidth,true);
			break;
			case 14:drawMainMenu(g);
			break;
			case 15:drawGame(g);
			break;
			case 16:drawHospitalGrid(g);
			break;
			case 17:drawLevelGrid(g);
			break;
			case 18:drawProfileList(g);
			break;
			case 19:drawMessage(g,42);
			break;
			case 20:drawProgress(g);
			break;
			case 21:drawLevelStats(g);
			break;
			case 22:drawOptionMenu(g,GameState.menuItemsA);
			break;
			case 23:drawOptionMenu(g,GameState.menuItemsB);
			break;
			case 24:drawOptionMenu(g,GameState.menuItemsC);
			break;
			case 25:drawTextPage(g);
			break;
			case 26:drawTextScreen(g);
			break;
			case 27:openWapSite();
			break;
			case 28:drawLanguageMenu(g);
			break;
			case 29:drawMessage(g,34);
			break;
			case 30:drawMessage(g,35);
			break;
			case 32:drawOptionMenu(g,GameState.menuItemsD);
			break;
		}
	}
	
	/**
	 * Text 30 is wrapped to ScreenLayout.wrapWidth, and a page of ScreenLayout.linesPerPage lines
	 * is drawn from GameState.scrollPos, which handleScrollKey keeps between 0 and textLineCount
	 * minus linesPerPage.
	 */
	private void drawTextPage(Graphics g){
		int posY=ScreenLayout.titleY;
		String[]raw=new String[40];
		raw[0]=textReader.line(30);//text 30
		g.setColor(0x959595);
		g.fillRect(0,0,getWidth(),getHeight());
		String[]lines=wrapText(raw,ScreenLayout.wrapWidth,1);
		for(int i=0+GameState.scrollPos;i<ScreenLayout.linesPerPage+GameState.scrollPos;i++){
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,posY,Graphics.HCENTER,GameState.whiteFont,lines[i].trim(),GameState.fontMetrics,GameState.charAlphabet,13);
			posY+=12;
		}
		g.setColor(0);
		// The top triangle appears when earlier lines are hidden, and the bottom one when lines
		// remain below the page.
		if(GameState.scrollPos!=0)g.fillTriangle(10,10,5,15,15,15);
		if(GameState.scrollPos<textLineCount-ScreenLayout.linesPerPage)g.fillTriangle(10,170,5,165,15,165);
		drawSoftKeys(g);
		// tickBlink is driven only from draw methods such as this one, so a pending screen change
		// advances only while such a screen is painted.
		if(blinking)tickBlink(0);
	}
	
	/**
	 * GameState.languageLines is read in groups of three: the list name, a title shown at the top
	 * when that row is highlighted, and the file code. Six groups (i = 0, 3, ..., 15) give six
	 * rows, matching the limit of 6 that keyPressed passes for screen 28.
	 */
	private void drawLanguageMenu(Graphics g){
		int posY=70;
		g.setColor(0x959595);
		g.fillRect(0,0,getWidth(),getHeight());
		for(int i=0;i<18;i+=3){
			if(i==cursor*3){
				TextRenderer.draw(g,ScreenLayout.screenWidth/2,10,Graphics.HCENTER,GameState.redFont,GameState.languageLines[i+1],GameState.fontMetrics,GameState.charAlphabet,13);
				TextRenderer.draw(g,ScreenLayout.screenWidth/2,posY,Graphics.HCENTER,GameState.redFont,GameState.languageLines[i],GameState.fontMetrics,GameState.charAlphabet,13);
				// Highlighting a row stores its code at once, so confirming in advanceScreen (case
				// 28) loads whichever row was last drawn highlighted.
				languageCode=GameState.languageLines[i+2];
			}else TextRenderer.draw(g,ScreenLayout.screenWidth/2,posY,Graphics.HCENTER,GameState.whiteFont,GameState.languageLines[i],GameState.fontMetrics,GameState.charAlphabet,13);
			posY+=ScreenLayout.rowHeight;
		}
		if(blinking)tickBlink(0);
		if(!leftHidden)drawSoftKeys(g);
		// Flips GameState.blinkOn once per second of wall time, independent of the frame rate.
		if(System.currentTimeMillis()-GameState.blinkTime>=1000){
			GameState.blinkTime=System.currentTimeMillis();
			GameState.blinkOn=!GameState.blinkOn;
		}
	}
	
	/**
	 * Reads /Niveles/Prueba_1.txt, where each level starts after a line "A"; levelNo is the
	 * 1-based number of that marker. Each character becomes a tile in mapTiles, and '@', '.' and
	 * '$' also become sprites of kind 0, 22 or 23 standing on floor. Sprites are appended at
	 * spriteCount, so callers reset spriteCount and the sprites array first.
	 */
	private void loadLevel(int levelNo){
		int count=0,row=1,col=0;
		GameState.mapTiles=new int[25][25];
		short gy=0;
		try{
			InputStream in=getClass().getResourceAsStream("/Niveles/Prueba_1.txt");
			levelReader.load(in,null,500,970);
			while(levelReader.line(row)!=null){
				if(levelReader.line(row).equals("A"))count++;
				row+=1;
				if(count==levelNo)break;
			}
			boolean firstWall=false;
			for(;;){
				for(col=0;col<levelReader.line(row).length();col++){
					// Within a row, spaces before the first wall become 0 (outside) and spaces
					// after it become floor 8. firstWall is reset for each row, so this is decided
					// row by row.
					if(levelReader.line(row).charAt(col)=='%'){
						firstWall=true;
						GameState.mapTiles[gy][col]=26;
					}else if(levelReader.line(row).charAt(col)==' '){
						GameState.mapTiles[gy][col]=firstWall?8:0;
					}else if(levelReader.line(row).charAt(col)=='@'){
						GameState.mapTiles[gy][col]=8;
						sprites[spriteCount]=new Sprite(col,gy,0,0);
						spriteCount++;
					}else if(levelReader.line(row).charAt(col)=='.'){
						GameState.mapTiles[gy][col]=8;
						sprites[spriteCount]=new Sprite(col,gy,22,0);
						spriteCount++;
					}else if(levelReader.line(row).charAt(col)=='$'){
						GameState.mapTiles[gy][col]=8;
						sprites[spriteCount]=new Sprite(col,gy,23,0);
						spriteCount++;
					}
					// mapMaxCol keeps the widest column index seen over all rows and is never
					// lowered here, so callers zero it before loading.
					if(GameState.mapMaxCol<col)GameState.mapMaxCol=col;
				}
				firstWall=false;
				row+=1;
				// A line starting with 'A' ends the level, so each level, including the last,
				// needs a following marker line. mapMaxRow ends as the index of the last map row.
				if(levelReader.line(row).charAt(0)=='A'){
					in.close();
					break;
				}
				GameState.mapMaxRow=++gy;
			}
		}catch(IOException e){}
		// Floor right of a wall becomes 9. In the next pass, floor below a wall becomes 5 and a 9
		// below a wall becomes 7. drawGame paints these three codes with shadow frames 0, 1 and 4
		// on small maps. The column pass runs second so that a corner cell first set to 9 can
		// still turn into 7.
		for(int r=0;r<=GameState.mapMaxRow;r++)for(int c=0;c<=GameState.mapMaxCol;c++)if(GameState.mapTiles[r][c+1]==8&&GameState.mapTiles[r][c]==26)GameState.mapTiles[r][c+1]=9;
		for(int c=0;c<=GameState.mapMaxCol;c++)for(int r=0;r<=GameState.mapMaxRow;r++)if(GameState.mapTiles[r+1][c]==8&&GameState.mapTiles[r][c]==26)GameState.mapTiles[r+1][c]=5;else if(GameState.mapTiles[r+1][c]==9&&GameState.mapTiles[r][c]==26)GameState.mapTiles[r+1][c]=7;
		// Moves the player to slot 0, which movePlayer, tryMove and undoMove rely on.
		for(int i=0;i<spriteCount;i++)if(sprites[i].kind==0){
			Sprite tmp=sprites[0];
			sprites[0]=sprites[i];
			sprites[i]=tmp;
			break;
		}
		// Sorts the remaining sprites by kind in descending order, putting boxes (23) before
		// targets (22). drawGame paints from the last slot backwards, so targets are drawn first,
		// then boxes, then the player on top.
		for(int i=1;i<spriteCount-1;i++)for(int k=i+1;k<spriteCount;k++)if(sprites[i].kind<sprites[k].kind){
			Sprite tmp=sprites[i];
			sprites[i]=sprites[k];
			sprites[k]=tmp;
		}
		// viewGrid is 20 by 20, so the parsed map must stay within 20 rows and 20 columns to be
		// copied by resetMapView.
		GameState.viewGrid=new int[20][20];
		resetMapView();
		try{
			// Maps wider or taller than ScreenLayout.smallMapLimit use the small tile images,
			// matching the 8-pixel tile size drawGame picks for them. Smaller maps get 16-pixel
			// images, and the player is reset to face down.
			if(GameState.mapMaxRow>ScreenLayout.smallMapLimit||GameState.mapMaxCol>ScreenLayout.smallMapLimit){
				GameState.miniFloorImage=Image.createImage("/MiniMap/Mini_tile_floor.png");
				GameState.miniWallImage=Image.createImage("/MiniMap/Mini_tile_wall.png");
				GameState.tableAnimatedImage=Image.createImage("/MiniMap/Mini_table_animated.png");
			}else{
				GameState.miniFloorImage=Image.createImage("/MiniMap/Img_mini_0.png");
				GameState.miniWallImage=Image.createImage("/MiniMap/Img_mini_2.png");
				GameState.tableAnimatedImage=Image.createImage("/table_animated.png");
				GameState.playerFrameSet=GameState.frameDownStand;
				GameState.facing=3;
				try{
					GameState.miniTileImages[4]=Image.createImage("/MiniMap/Img_mini_4.png");
				}catch(Exception e){}	
			}
		}catch(IOException e){}
	}
	
	/**
	 * Copies the full map into viewGrid and records lastRow and lastCol, which drawGame and
	 * tryMove use as the grid bounds.
	 */
	private void resetMapView(){
		rowStart=0;
		rowEnd=GameState.mapMaxRow;
		GameState.lastRow=GameState.mapMaxRow;
		GameState.lastCol=GameState.mapMaxCol;
		colStart=0;
		colEnd=GameState.mapMaxCol;
		int outY=0;
		for(int i=rowStart;i<=rowEnd;i++){
			int j=0;
			for(int z=colStart;z<=colEnd;z++){
				GameState.viewGrid[outY][j]=GameState.mapTiles[i][z];
				j++;
			}
			outY++;
		}
	}
	
	/**
	 * Shows every wrapped line of text 31 without scrolling, so the text must fit on the screen.
	 */
	private void drawTextScreen(Graphics g){
		int posY=ScreenLayout.textStartY;
		String[]raw=new String[40];
		raw[0]=textReader.line(31);//text 31
		g.setColor(0x959595);
		g.fillRect(0,0,getWidth(),getHeight());
		String[]lines=wrapText(raw,ScreenLayout.wrapWidth,1);
		for(int i=0;i<textLineCount;i++){
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,posY,Graphics.HCENTER,GameState.whiteFont,lines[i].trim(),GameState.fontMetrics,GameState.charAlphabet,13);
			posY+=12;
		}
		drawSoftKeys(g);
		if(blinking)tickBlink(0);
	}
	
	/**
	 * Exits after the request whether or not the platform could open the page; exitRequested ends
	 * the run loop on its next check.
	 */
	private void openWapSite(){
		try{
			midlet.platformRequest("http://wap.store.example/?srcinfo=APP");
		}catch(ConnectionNotFoundException e){
			exitRequested=true;
		}
		exitRequested=true;
	}
	
	/**
	 * Screen 21 grows a scaled panel and reveals three groups of results in turn. The panel starts
	 * at 10 by 10 (set by advanceScreen case 32) and grows by 10 pixels in each direction every 50
	 * ms.
	 */
	private void drawLevelStats(Graphics g){
		// scaleImage builds a new image from the panel pixels on every paint, at the current
		// panelX by panelY size.
		Image scaled=scaleImage(GameState.textPanelImage,GameState.panelX,GameState.panelY);
		g.drawImage(scaled,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
		if(GameState.showNameStat){
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.statsLabelY,Graphics.HCENTER,GameState.whiteFont,textReader.line(36),GameState.fontMetrics,GameState.charAlphabet,13);//text 36
			// The level number inside its pack is levelIndex - packIndex*10 + 1, so levelIndex 23
			// in pack index 2 shows level 4 of pack 3. When checkSolved has set perfectFlag, text
			// 44 replaces this line.
			drawParagraph(g,!GameState.perfectFlag?textReader.line(41)+" "+(GameState.levelIndex-GameState.packIndex*10+1)+" "+textReader.line(43)+" "+(GameState.packIndex+1):textReader.line(44),ScreenLayout.popupY,ScreenLayout.popupX,24,false);//text 41,43,44
		}
		if(GameState.showPerfStat){
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.bestNameY,Graphics.HCENTER,GameState.whiteFont,textReader.line(15)+" "+GameState.minuteStr+":"+GameState.secondStr,GameState.fontMetrics,GameState.charAlphabet,13);//text 15
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.bestMovesY,Graphics.HCENTER,GameState.whiteFont,textReader.line(38)+" "+String.valueOf(GameState.moveCount),GameState.fontMetrics,GameState.charAlphabet,13);//text 38
		}
		if(GameState.showRecordStat){
			drawParagraph(g,GameState.newRecord?textReader.line(12):textReader.line(13),ScreenLayout.solvedTextY,ScreenLayout.solvedY,24,false);//text 12,13
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.statsValueY,Graphics.HCENTER,GameState.whiteFont,textReader.line(49),GameState.fontMetrics,GameState.charAlphabet,13);//text 49
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.labelY,Graphics.HCENTER,GameState.redFont,GameState.bestName+"  "+GameState.bestMovesStr,GameState.fontMetrics,GameState.charAlphabet,13);
		}
		if(System.currentTimeMillis()-GameState.panelTime>=50){
			GameState.panelTime=System.currentTimeMillis();
			GameState.panelX+=10;
			GameState.panelY+=10;
			// Width growth is undone once it passes screenWidth+5, so the width settles at the
			// largest 10-step value not above that.
			if(ScreenLayout.screenWidth+5<GameState.panelX)GameState.panelX-=10;
			// After the height passes the canvas height plus 10, each further 50 ms tick counts in
			// panelStep. The name line appears after 11 such ticks, the time and moves after 16,
			// and the record lines after 21.
			if(GameState.panelY>getHeight()+10){
				GameState.panelStep+=1;
				GameState.panelY-=10;
			}
			if(GameState.panelStep>10)GameState.showNameStat=true;
			if(GameState.panelStep>15)GameState.showPerfStat=true;
			if(GameState.panelStep>20)GameState.showRecordStat=true;
		}
		drawSoftKeys(g);
		if(blinking)tickBlink(0);
	}
	
	/**
	 * The percentage is animStep*100/12 in integer division. stepProgress drives animStep from 1
	 * to 11, so the screen shows 8% up to 91%; for example, 6 gives 50.
	 */
	private void drawProgress(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,ScreenLayout.screenWidth,getHeight());
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,130,Graphics.HCENTER,GameState.redFont,textReader.line(51),GameState.fontMetrics,GameState.charAlphabet,13);//text 51
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,160,Graphics.HCENTER,GameState.redFont,String.valueOf(((GameState.animStep*100)/12))+"%",GameState.fontMetrics,GameState.charAlphabet,13);
	}
	
	/**
	 * Wraps one text line, chosen by index, and draws all of its lines in red; used for screens
	 * 19, 29 and 30.
	 */
	private void drawMessage(Graphics g,int textIndex){
		g.setColor(0x959595);
		g.fillRect(0,0,getWidth(),getHeight());
		int posY=ScreenLayout.menuStartY;
		String[]raw=new String[20];
		raw[0]=textReader.line(textIndex);
		String[]lines=wrapText(raw,ScreenLayout.wrapWidth,1);
		for(int i=0;i<textLineCount;i++){
			TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,posY,Graphics.HCENTER,GameState.redFont,lines[i].trim(),GameState.fontMetrics,GameState.charAlphabet,13);
			posY+=12;
		}
		drawSoftKeys(g);
		if(blinking)tickBlink(0);
	}
	
	/**
	 * Screen 17 shows the ten levels of pack packIndex. Global level i is cell i - packIndex*10,
	 * filled when solved, and the cursor outline uses the same cells counted from 1. For pack
	 * index 2, level 23 is cell 3 and is outlined when cursor is 4.
	 */
	private void drawLevelGrid(Graphics g){
		g.drawImage(GameState.backgroundImage,0,0,20);
		g.drawImage(GameState.schematicImage,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
		g.setColor(0xCCFF);
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.gridTitleY,Graphics.HCENTER,GameState.redFont,textReader.line(50)+" "+String.valueOf(GameState.packIndex+1),GameState.fontMetrics,GameState.charAlphabet,13);
		for(int i=GameState.packIndex*10;i<(GameState.packIndex+1)*10;i++){
			if(GameState.levelSolved[i]==1){
				if(i==0+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX1,ScreenLayout.cellY1,8,18);
				else if(i==1+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX1,ScreenLayout.cellY2,8,18);
				else if(i==2+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX1,ScreenLayout.cellY3,18,8);
				else if(i==3+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX2,ScreenLayout.cellY3,18,8);
				else if(i==4+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX3,ScreenLayout.cellY2,8,18);
				else if(i==5+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX4,ScreenLayout.cellY2,8,18);
				else if(i==6+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX4,ScreenLayout.cellY3,18,8);
				else if(i==7+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX5,ScreenLayout.cellY3,18,8);
				else if(i==8+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX6,ScreenLayout.cellY2,8,18);
				else if(i==9+GameState.packIndex*10)g.fillRect(ScreenLayout.cellX6,ScreenLayout.cellY1,8,18);
			}
		}
		g.setColor(0xFF6600);
		switch(cursor){
			case 1:g.drawRect(ScreenLayout.cellX1,ScreenLayout.cellY1,8,18);
			break;
			case 2:g.drawRect(ScreenLayout.cellX1,ScreenLayout.cellY2,8,18);
			break;
			case 3:g.drawRect(ScreenLayout.cellX1,ScreenLayout.cellY3,18,8);
			break;
			case 4:g.drawRect(ScreenLayout.cellX2,ScreenLayout.cellY3,18,8);
			break;
			case 5:g.drawRect(ScreenLayout.cellX3,ScreenLayout.cellY2,8,18);
			break;
			case 6:g.drawRect(ScreenLayout.cellX4,ScreenLayout.cellY2,8,18);
			break;
			case 7:g.drawRect(ScreenLayout.cellX4,ScreenLayout.cellY3,18,8);
			break;
			case 8:g.drawRect(ScreenLayout.cellX5,ScreenLayout.cellY3,18,8);
			break;
			case 9:g.drawRect(ScreenLayout.cellX6,ScreenLayout.cellY2,8,18);
			break;
			case 10:g.drawRect(ScreenLayout.cellX6,ScreenLayout.cellY1,8,18);
			break;
		}
		// The arrow frames switch to their pressed look when handleGridKey sets arrowIndexA or
		// arrowIndexB. They go back to 0 and 2 once 500 ms have passed since arrowTime.
		BitmapTextRenderer.draw(g,ScreenLayout.arrowAX,ScreenLayout.arrowY,Graphics.LEFT,GameState.arrowsImage,String.valueOf(GameState.digitFrames[GameState.arrowIndexA]),GameState.arrowFont,GameState.digitFrames,8);
		BitmapTextRenderer.draw(g,ScreenLayout.arrowBX,ScreenLayout.arrowY,Graphics.LEFT,GameState.arrowsImage,String.valueOf(GameState.digitFrames[GameState.arrowIndexB]),GameState.arrowFont,GameState.digitFrames,8);
		drawSoftKeys(g);
		if(System.currentTimeMillis()-GameState.arrowTime>=500){
			GameState.arrowIndexB=2;
			GameState.arrowIndexA=0;
		}
	}
	
	/**
	 * Screen 16 shows four packs in a two-by-two layout, with cursor 1 to 4. Packs above
	 * unlockedCount get a red disc with two lines drawn over them, and each pack shows how many of
	 * its ten levels are solved.
	 */
	private void drawHospitalGrid(Graphics g){
		int wholeLevels=0;
		g.drawImage(GameState.backgroundImage,0,0,20);
		g.drawImage(GameState.hospitalsImage,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2+ScreenLayout.panelOffset,Graphics.VCENTER|Graphics.HCENTER);
		g.setColor(0xFF00FF);
		g.drawRect(ScreenLayout.statX2,ScreenLayout.statY1,ScreenLayout.statSize,ScreenLayout.statSize);
		g.drawRect(ScreenLayout.statX3,ScreenLayout.statY1,ScreenLayout.statSize,ScreenLayout.statSize);
		g.drawRect(ScreenLayout.statX2,ScreenLayout.statY2,ScreenLayout.statSize,ScreenLayout.statSize);
		g.drawRect(ScreenLayout.statX3,ScreenLayout.statY2,ScreenLayout.statSize,ScreenLayout.statSize);
		if(GameState.unlockedCount<2){
			g.setColor(0xFF0000);
			g.fillRoundRect(ScreenLayout.roundX1,ScreenLayout.roundY1,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize);
			g.setColor(0);
			g.drawLine(ScreenLayout.lineLeftA[0],ScreenLayout.lineLeftA[1],ScreenLayout.lineLeftA[2],ScreenLayout.lineLeftA[3]);
			g.drawLine(ScreenLayout.lineLeftB[0],ScreenLayout.lineLeftB[1],ScreenLayout.lineLeftB[2],ScreenLayout.lineLeftB[3]);
		}
		if(GameState.unlockedCount<3){
			g.setColor(0xFF0000);
			g.fillRoundRect(ScreenLayout.roundX2,ScreenLayout.roundY2,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize);
			g.setColor(0);
			g.drawLine(ScreenLayout.lineRightA[0],ScreenLayout.lineRightA[1],ScreenLayout.lineRightA[2],ScreenLayout.lineRightA[3]);
			g.drawLine(ScreenLayout.lineRightB[0],ScreenLayout.lineRightB[1],ScreenLayout.lineRightB[2],ScreenLayout.lineRightB[3]);
		}
		if(GameState.unlockedCount<4){
			g.setColor(0xFF0000);
			g.fillRoundRect(ScreenLayout.roundX1,ScreenLayout.roundY2,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize,ScreenLayout.roundSize);
			g.setColor(0);
			g.drawLine(ScreenLayout.lineUpA[0],ScreenLayout.lineUpA[1],ScreenLayout.lineUpA[2],ScreenLayout.lineUpA[3]);
			g.drawLine(ScreenLayout.lineUpB[0],ScreenLayout.lineUpB[1],ScreenLayout.lineUpB[2],ScreenLayout.lineUpB[3]);
		}
		g.setColor(0x00FF00);
		switch(cursor){
			case 1:g.drawRect(ScreenLayout.statX2,ScreenLayout.statY1,ScreenLayout.statSize,ScreenLayout.statSize);
				g.drawRect(ScreenLayout.statX2-1,ScreenLayout.statY1-1,ScreenLayout.statSize+2,ScreenLayout.statSize+2);
			break;
			case 2:g.drawRect(ScreenLayout.statX3,ScreenLayout.statY1,ScreenLayout.statSize,ScreenLayout.statSize);
				g.drawRect(ScreenLayout.statX3-1,ScreenLayout.statY1-1,ScreenLayout.statSize+2,ScreenLayout.statSize+2);
			break;
			case 3:g.drawRect(ScreenLayout.statX2,ScreenLayout.statY2,ScreenLayout.statSize,ScreenLayout.statSize);
				g.drawRect(ScreenLayout.statX2-1,ScreenLayout.statY2-1,ScreenLayout.statSize+2,ScreenLayout.statSize+2);
			break;
			case 4:g.drawRect(ScreenLayout.statX3,ScreenLayout.statY2,ScreenLayout.statSize,ScreenLayout.statSize);
				g.drawRect(ScreenLayout.statX3-1,ScreenLayout.statY2-1,ScreenLayout.statSize+2,ScreenLayout.statSize+2);
			break;
		}
		// levelSolved holds ten flags per pack, so pack index p uses indexes p*10 to p*10+9. The
		// four loops count the solved flags of packs 1 to 4.
		for(int i=0;i<10;i++)if(GameState.levelSolved[i]==1)wholeLevels++;
		TextRenderer.draw(g,ScreenLayout.statsX1,ScreenLayout.statsY1,Graphics.HCENTER,GameState.whiteFont,String.valueOf(wholeLevels)+ScreenLayout.countSuffix,GameState.fontMetrics,GameState.charAlphabet,13);
		wholeLevels=0;
		for(int i=10;i<20;i++)if(GameState.levelSolved[i]==1)wholeLevels++;
		TextRenderer.draw(g,ScreenLayout.statsX2,ScreenLayout.statsY2,Graphics.HCENTER,GameState.whiteFont,String.valueOf(wholeLevels)+ScreenLayout.countSuffix,GameState.fontMetrics,GameState.charAlphabet,13);
		wholeLevels=0;
		for(int i=20;i<30;i++)if(GameState.levelSolved[i]==1)wholeLevels++;
		TextRenderer.draw(g,ScreenLayout.statsX3,ScreenLayout.statsY3,Graphics.HCENTER,GameState.whiteFont,String.valueOf(wholeLevels)+ScreenLayout.countSuffix,GameState.fontMetrics,GameState.charAlphabet,13);
		wholeLevels=0;
		for(int i=30;i<40;i++)if(GameState.levelSolved[i]==1)wholeLevels++;
		TextRenderer.draw(g,ScreenLayout.statsX4,ScreenLayout.statsY4,Graphics.HCENTER,GameState.whiteFont,String.valueOf(wholeLevels)+ScreenLayout.countSuffix,GameState.fontMetrics,GameState.charAlphabet,13);
		TextRenderer.draw(g,ScreenLayout.screenWidth/2,ScreenLayout.textCenterY,Graphics.HCENTER,GameState.redFont,GameState.profileName,GameState.fontMetrics,GameState.charAlphabet,13);
		drawSoftKeys(g);
		if(System.currentTimeMillis()-GameState.arrowTime>=500){
			GameState.arrowIndexB=2;
			GameState.arrowIndexA=0;
		}
		if(blinking)tickBlink(0);
	}
	
	/**
	 * Each frame draws the board, advances the clock, steps player movement and checks for
	 * completion, so gameplay runs at the repaint rate. The tile size is 8 for maps larger than
	 * smallMapLimit and 16 otherwise.
	 */
	private void drawGame(Graphics g){
		GameState.tileSize=GameState.mapMaxRow>ScreenLayout.smallMapLimit||GameState.mapMaxCol>ScreenLayout.smallMapLimit?8:16;
		g.drawImage(GameState.gameBackground,0,0,20);
		// Centres the grid. With a 176-pixel screen, lastCol 9 and 16-pixel tiles, the origin x is
		// (176-144)/2-8 = 8.
		GameState.gridOriginX=(ScreenLayout.screenWidth-GameState.lastCol*GameState.tileSize)/2-8;
		GameState.gridOriginY=(getHeight()-GameState.lastRow*GameState.tileSize)/2-8;
		// Formats elapsed seconds as minutes and zero-padded seconds: 125 seconds becomes "2" and
		// "05", and 7 seconds becomes "0" and "07".
		if(GameState.elapsedSeconds>=60){
			GameState.minuteStr=String.valueOf(GameState.elapsedSeconds/60);
			GameState.secondStr=String.valueOf(GameState.elapsedSeconds-(GameState.elapsedSeconds/60)*60);
			if((GameState.elapsedSeconds-(GameState.elapsedSeconds/60)*60)<10)GameState.secondStr="0"+GameState.secondStr;
		}else{
			GameState.minuteStr="0";
			GameState.secondStr=String.valueOf(GameState.elapsedSeconds);
			if(GameState.elapsedSeconds<10)GameState.secondStr="0"+GameState.secondStr;
		}
		TextRenderer.draw(g,ScreenLayout.timerX,ScreenLayout.timerLabelY,Graphics.HCENTER,GameState.redFont,textReader.line(14), GameState.fontMetrics,GameState.charAlphabet,13);//text 14
		TextRenderer.draw(g,ScreenLayout.timerX,ScreenLayout.timerValueY,Graphics.HCENTER,GameState.whiteFont,GameState.minuteStr+":"+GameState.secondStr,GameState.fontMetrics,GameState.charAlphabet,13);
		TextRenderer.draw(g,ScreenLayout.movesX,ScreenLayout.timerValueY,Graphics.HCENTER,GameState.whiteFont,String.valueOf(GameState.moveCount),GameState.fontMetrics,GameState.charAlphabet,13);
		TextRenderer.draw(g,ScreenLayout.movesX,ScreenLayout.timerLabelY,Graphics.HCENTER,GameState.redFont,textReader.line(37),GameState.fontMetrics,GameState.charAlphabet,13);//text 37
		// The clock advances only while screen 15 is painted, by one second each time at least
		// 1000 ms have passed since timerTime, so time on other screens is not counted.
		if(System.currentTimeMillis()-GameState.timerTime>=1000){
			GameState.timerTime=System.currentTimeMillis();
			GameState.elapsedSeconds++;
		}
		for(int i=0;i<=GameState.lastRow;i++){
			for(int j=0;j<=GameState.lastCol;j++){
				// Codes 8, 4, 3 and 2 draw plain floor, and 26 draws wall. The shadow codes 9, 5
				// and 7 set by loadLevel get their own frames only on small maps.
				if(GameState.viewGrid[i][j]==8||GameState.viewGrid[i][j]==4||GameState.viewGrid[i][j]==3||GameState.viewGrid[i][j]==2){
					g.drawImage(GameState.miniFloorImage,GameState.gridOriginX,GameState.gridOriginY,20);
				}else if(GameState.viewGrid[i][j]==26){
					g.drawImage(GameState.miniWallImage,GameState.gridOriginX,GameState.gridOriginY,20);
				}else if(GameState.viewGrid[i][j]==9){
					if(GameState.mapMaxRow>ScreenLayout.smallMapLimit||GameState.mapMaxCol>ScreenLayout.smallMapLimit)g.drawImage(GameState.miniFloorImage,GameState.gridOriginX,GameState.gridOriginY,20);
					else TextRenderer.draw(g,GameState.gridOriginX,GameState.gridOriginY,Graphics.LEFT,GameState.floorShadowImage,String.valueOf(GameState.digitFrames[0]),GameState.digitColor,GameState.charAlphabet,16);
				}else if(GameState.viewGrid[i][j]==5){
					if(GameState.mapMaxRow>ScreenLayout.smallMapLimit||GameState.mapMaxCol>ScreenLayout.smallMapLimit)g.drawImage(GameState.miniFloorImage,GameState.gridOriginX,GameState.gridOriginY,20);
					else TextRenderer.draw(g,GameState.gridOriginX,GameState.gridOriginY,Graphics.LEFT,GameState.floorShadowImage,String.valueOf(GameState.digitFrames[1]),GameState.digitColor,GameState.charAlphabet,16);
				}else if(GameState.viewGrid[i][j]==7){
					if(GameState.mapMaxRow>ScreenLayout.smallMapLimit||GameState.mapMaxCol>ScreenLayout.smallMapLimit)g.drawImage(GameState.miniFloorImage,GameState.gridOriginX,GameState.gridOriginY,20);
					else TextRenderer.draw(g,GameState.gridOriginX,GameState.gridOriginY,Graphics.LEFT,GameState.floorShadowImage,String.valueOf(GameState.digitFrames[4]),GameState.digitColor,GameState.charAlphabet,16);
				}
				GameState.gridOriginX+=GameState.tileSize;
			}
			GameState.gridOriginX=(ScreenLayout.screenWidth-GameState.lastCol*GameState.tileSize)/2-8;
			GameState.gridOriginY+=GameState.tileSize;
		}
		// Resets the origin, because the tile loop left it past the last row.
		GameState.gridOriginX=(ScreenLayout.screenWidth-GameState.lastCol*GameState.tileSize)/2-8;
		GameState.gridOriginY=(getHeight()-GameState.lastRow*GameState.tileSize)/2-8;
		// Drawing runs from the last sprite down to slot 0, so with the order loadLevel sets up,
		// targets lie under boxes and the player is drawn last.
		for(int i=spriteCount-1;i>=0;i--)switch(sprites[i].kind){
			case 0:
				// The player is placed at its cell plus offsetX and offsetY, the partial step that
				// movePlayer has animated so far.
				if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit)TextRenderer.draw(g,(sprites[i].col*16)+offsetX+GameState.gridOriginX,(sprites[i].row*16)+offsetY+GameState.gridOriginY,Graphics.LEFT,GameState.miniTileImages[4],String.valueOf(GameState.playerFrameSet[GameState.animIndex]),GameState.digitColor,GameState.charAlphabet,16);
				else TextRenderer.draw(g,(sprites[i].col*8)+offsetX+GameState.gridOriginX,(sprites[i].row*8)+offsetY+GameState.gridOriginY,Graphics.LEFT,GameState.sokomanImage,String.valueOf(GameState.digitFrames[GameState.directionCode]),GameState.digitColor,GameState.charAlphabet,16);
				// While the player is idle, animIndex 2 and 3 select question-mark frames
				// digitFrames[0] and [1], drawn above the player.
				if(GameState.hintShown&&GameState.animIndex>1)BitmapTextRenderer.draw(g,(sprites[i].col*GameState.tileSize)+offsetX+GameState.gridOriginX+6,(sprites[i].row*GameState.tileSize)+offsetY+GameState.gridOriginY-20,Graphics.LEFT,GameState.questionImage,String.valueOf(GameState.digitFrames[GameState.animIndex-2]),GameState.moveFont,GameState.digitFrames,16);
			break;
			case 22:
				if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit)TextRenderer.draw(g,(sprites[i].col*16)+GameState.gridOriginX,(sprites[i].row*16)+GameState.gridOriginY,Graphics.LEFT,GameState.miniTileImages[1],String.valueOf(GameState.digitFrames[GameState.flashFrame]),GameState.digitColor,GameState.charAlphabet,16);
				else TextRenderer.draw(g,(sprites[i].col*8)+GameState.gridOriginX,(sprites[i].row*8)+GameState.gridOriginY,Graphics.LEFT,GameState.targetsImage,String.valueOf(GameState.digitFrames[GameState.flashFrame]),GameState.digitColor,GameState.charAlphabet,16);
			break;
			case 23:
				if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
					// A box with onTarget set uses the animated image and frame flashFrame; other
					// boxes use the plain image. spriteOffsetX and spriteOffsetY carry the pushed
					// box along with the player.
					if(sprites[i].onTarget==1){
						TextRenderer.draw(g,(sprites[i].col*16)+GameState.spriteOffsetX[i]+GameState.gridOriginX,(sprites[i].row*16)+GameState.spriteOffsetY[i]+GameState.gridOriginY,Graphics.LEFT,GameState.tableAnimatedImage,String.valueOf(GameState.digitFrames[GameState.flashFrame]),GameState.digitColor,GameState.charAlphabet,16);
					}else g.drawImage(GameState.miniTileImages[5],(sprites[i].col*16)+GameState.spriteOffsetX[i]+GameState.gridOriginX,(sprites[i].row*16)+GameState.spriteOffsetY[i]+GameState.gridOriginY,20);
				}else if(sprites[i].onTarget==1){
					g.drawImage(GameState.tableAnimatedImage,(sprites[i].col*8)+GameState.spriteOffsetX[i]+GameState.gridOriginX,(sprites[i].row*8)+GameState.spriteOffsetY[i]+GameState.gridOriginY,20);
				}else g.drawImage(GameState.tableNormalImage,(sprites[i].col*8)+GameState.spriteOffsetX[i]+GameState.gridOriginX,(sprites[i].row*8)+GameState.spriteOffsetY[i]+GameState.gridOriginY,20);
			break;
		}
		// The left soft key shows undo only when there is history to undo, matching handleGameKey.
		if(GameState.historySize>0){
			g.drawImage(GameState.menuButtonImage,5,getHeight()-GameState.menuButtonImage.getHeight(),Graphics.TOP|Graphics.LEFT);
			g.drawImage(GameState.undoIcon,ScreenLayout.iconLeftX,getHeight()-ScreenLayout.iconYOffset+5,Graphics.TOP|Graphics.LEFT);
		}
		g.drawImage(GameState.menuButtonImage,ScreenLayout.screenWidth-5,getHeight()-GameState.menuButtonImage.getHeight(),Graphics.TOP|Graphics.RIGHT);
		TextRenderer.draw(g,ScreenLayout.screenWidth-36,getHeight()-GameState.menuButtonImage.getHeight(),Graphics.HCENTER,GameState.whiteFont,textReader.line(17),GameState.fontMetrics,GameState.charAlphabet,13);//text 17
		// When idle, hintCounter advances every 500 ms. Counts below 8 alternate animIndex between
		// 0 and 1, later counts alternate between 2 and 3 (the question frames), and after 14 it
		// starts over. Reaching 8 plays the question sound once per cycle.
		if(GameState.hintShown){
			if(System.currentTimeMillis()-GameState.animTime>=500){
				GameState.animTime=System.currentTimeMillis();
				GameState.hintCounter+=1;//interrogation point
				GameState.animIndex=GameState.hintCounter<8?GameState.animIndex==0?1:0:GameState.animIndex==3?2:3;
				if(GameState.hintCounter>14)GameState.hintCounter=0;
				if(GameState.hintCounter==8){
					sound.stop((byte)0);
					playSound((byte)0,"/Sonidos/pausa_signo_interrogacion.mid");
				}
			}
		}else if(System.currentTimeMillis()-GameState.animTime>=200){
			GameState.animTime=System.currentTimeMillis();
			GameState.hintCounter+=1;
			if(GameState.hintCounter>=GameState.idleFrames.length)GameState.hintCounter=0;
			GameState.animIndex=GameState.idleFrames[GameState.hintCounter];
		}
		// flashFrame drives the target and box animation: three frames on small maps and two on
		// large ones, changing every 200 ms.
		if(System.currentTimeMillis()-GameState.frameTime>=200){
			GameState.frameTime=System.currentTimeMillis();
			if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
				GameState.flashFrame++;
				if(GameState.flashFrame==3)GameState.flashFrame=0;
			}else GameState.flashFrame=GameState.flashFrame==0?1:0;
		}
		// movePlayer runs before checkSolved, so a completed push is checked in the same frame.
		movePlayer();
		checkSolved();
		if(GameState.levelComplete)screenState=21;
		// levelStartPending is set when a profile is created or reset. It shows text 16 on screen
		// 10 once before play, and handleListScroll returns to the game.
		if(GameState.levelStartPending){
			GameState.pendingTextId=16;
			screenState=10;
			GameState.levelStartPending=false;
		}
	}
	
	/**
	 * Runs only while a box is held, and updates only that box's onTarget flag: set when it shares
	 * a cell with any target, cleared otherwise. The level is complete when the number of boxes on
	 * targets equals (spriteCount-1)/2, half the sprites other than the player, which assumes as
	 * many targets as boxes. For example, 1 player, 3 boxes and 3 targets give 3.
	 */
	private void checkSolved(){
		int solvedCount=0,completed=0;
		if(GameState.carrying){
			for(byte i=0;i<spriteCount;i++){
				if(sprites[i].kind==22){
					if((completed==0)&&(sprites[GameState.selectedSprite].col==sprites[i].col&&sprites[GameState.selectedSprite].row==sprites[i].row)){
						sprites[GameState.selectedSprite].onTarget=1;
						completed=1;
						// Skips restarting the placement sound when channel 0 reports state 2, so
						// a box resting on a target does not retrigger it each frame.
						if(2!=sound.getState((byte)0)){
							playSound((byte)0,"/Sonidos/buena_colocacion.mid");
						}
					}
				}
				if(sprites[i].onTarget==1)solvedCount++;
			}
			if(solvedCount==(spriteCount-1)/2){
				sound.stop((byte)0);
				playSound((byte)0,"/Sonidos/nivel_completado.mid");
				GameState.levelComplete=true;
				blinking=false;
				int nameStart=2,recordIndex=0;
				// recordLines entries have the form "level,name,moves". This finds the one whose
				// level field equals levelIndex, and falls back to index 0.
				for(int i=0;i<maxRecords.size;i++){
					int c=0;
					while(GameState.recordLines[i].charAt(c)!=',')c++;
					if(Integer.parseInt(GameState.recordLines[i].substring(0,c))==GameState.levelIndex){
						recordIndex=i;
						break;
					}
				}
				// m ends on the second comma. nameStart is the length of the level number plus the
				// comma: "7,USER,500" gives 2 and "12,USER,500" gives 3, so the name is the text
				// between the two commas.
				int m=0;
				while(GameState.recordLines[recordIndex].charAt(m)!=',')m++;
				while(GameState.recordLines[recordIndex].charAt(m+=1)!=',');
				if(GameState.levelIndex>9)nameStart=3;
				GameState.bestName=GameState.recordLines[recordIndex].substring(nameStart,m);
				GameState.bestMoves=Integer.parseInt(GameState.recordLines[recordIndex].substring(m+=1,GameState.recordLines[recordIndex].length()));
				// A new best needs strictly fewer moves; an equal count keeps the stored name. The
				// seeded best of 500 from initRecords is beaten by any count below 500.
				if(GameState.moveCount<GameState.bestMoves){
					GameState.newRecord=true;
					maxRecords.replace(String.valueOf(GameState.levelIndex),String.valueOf(GameState.levelIndex)+","+GameState.profileName+","+String.valueOf(GameState.moveCount));
					GameState.recordLines=maxRecords.records();
					GameState.bestMovesStr=String.valueOf(GameState.moveCount);
					GameState.bestName=GameState.profileName;
				}else{
					GameState.newRecord=false;
					GameState.bestMovesStr=String.valueOf(GameState.bestMoves);
				}
			}
			// levelSolved for the current level is set later, in advanceScreen case 21, so four
			// solved levels here means this is the fifth in the pack. If the pack is the highest
			// unlocked one and fewer than 4 are unlocked, perfectFlag makes the results screen
			// announce the unlock that case 21 then performs.
			int wholeLevels=0;
			for(int i=GameState.packIndex*10;i<(GameState.packIndex+1)*10;i++)if(GameState.levelSolved[i]==1)wholeLevels++;
			if(wholeLevels==4&&GameState.packIndex==GameState.unlockedCount-1)if(GameState.unlockedCount<4)GameState.perfectFlag=true;
			if(completed==0)sprites[GameState.selectedSprite].onTarget=0;
		}
	}
	
	/**
	 * One step moves the player a full tile over several frames. Each call adds 2 pixels to the
	 * offset; once it reaches tileSize (8 calls for 16-pixel tiles), the new cell is committed, a
	 * MoveRecord is stored, the move is counted and the direction flag is cleared. A direction is
	 * handled only when its flag is the only one set.
	 */
	private void movePlayer(){
		if(GameState.historySize==moveHistory.length){//a full history grows by another 400 moves
			MoveRecord[]longer=new MoveRecord[moveHistory.length+400];
			System.arraycopy(moveHistory,0,longer,0,GameState.historySize);
			moveHistory=longer;
		}
		if(GameState.movingLeft&&(!GameState.movingUp&&!GameState.movingDown&&!GameState.movingRight)){
			GameState.hintShown=false;
			GameState.facing=0;
			// A box stays attached only while the player faces the direction it was grabbed in
			// (lastFacing, set by tryMove); turning drops it.
			if(GameState.facing!=GameState.lastFacing)GameState.carrying=false;
			GameState.playerFrameSet=!GameState.carrying?GameState.frameLeftWalk:GameState.frameLeftCarry;
			// tryMove is checked on every frame of the step, from the unchanged start cell. True
			// means blocked, and the step is abandoned without moving.
			if(tryMove(sprites[0].col-1,sprites[0].row,false,-1)){
				GameState.movingLeft=false;
				return;
			}
			offsetX-=2;
			if(GameState.carrying)GameState.spriteOffsetX[GameState.selectedSprite]-=2;
			GameState.movingLeft=true;
			if(offsetX==-GameState.tileSize){
				GameState.movingLeft=false;
				offsetX=0;
				// The record stores the positions from before the step, so undoMove can restore
				// them.
				moveHistory[GameState.historySize]=new MoveRecord(sprites[0].col,sprites[0].row,GameState.carrying,GameState.selectedSprite,sprites[GameState.selectedSprite].col,sprites[GameState.selectedSprite].row);
				if(GameState.carrying){
					GameState.spriteOffsetX[GameState.selectedSprite]=0;
					sprites[GameState.selectedSprite].col-=1;
				}
				sprites[0].col-=1;
				GameState.moveCount+=1;
				GameState.historySize+=1;
			}
		}else if(GameState.movingRight&&(!GameState.movingLeft&&!GameState.movingUp&&!GameState.movingDown)){
			GameState.facing=1;
			if(GameState.facing!=GameState.lastFacing)GameState.carrying=false;
			GameState.playerFrameSet=!GameState.carrying?GameState.frameRightWalk:GameState.frameRightCarry;
			GameState.hintShown=false;
			if(tryMove(sprites[0].col+1,sprites[0].row,false,1)){
				GameState.movingRight=false;
				return;
			}
			offsetX+=2;
			GameState.movingRight=true;
			if(GameState.carrying)GameState.spriteOffsetX[GameState.selectedSprite]+=2;
			if(offsetX==GameState.tileSize){
				moveHistory[GameState.historySize]=new MoveRecord(sprites[0].col,sprites[0].row,GameState.carrying,GameState.selectedSprite,sprites[GameState.selectedSprite].col,sprites[GameState.selectedSprite].row);
				GameState.movingRight=false;
				offsetX=0;
				if(GameState.carrying){
					GameState.spriteOffsetX[GameState.selectedSprite]=0;
					sprites[GameState.selectedSprite].col+=1;
				}
				sprites[0].col+=1;
				GameState.moveCount+=1;
				GameState.historySize+=1;
			}
		}else if(GameState.movingUp&&(!GameState.movingLeft&&!GameState.movingDown&&!GameState.movingRight)){
			GameState.facing=2;
			if(GameState.facing!=GameState.lastFacing)GameState.carrying=false;
			GameState.playerFrameSet=!GameState.carrying?GameState.frameUpWalk:GameState.frameUpCarry;
			GameState.hintShown=false;
			if(tryMove(sprites[0].col,sprites[0].row-1,true,-1)){
				GameState.movingUp=false;
				return;
			}
			offsetY-=2;
			GameState.movingUp=true;
			if(GameState.carrying)GameState.spriteOffsetY[GameState.selectedSprite]-=2;
			if(offsetY==-GameState.tileSize){
				moveHistory[GameState.historySize]=new MoveRecord(sprites[0].col,sprites[0].row,GameState.carrying,GameState.selectedSprite,sprites[GameState.selectedSprite].col,sprites[GameState.selectedSprite].row);
				offsetY=0;
				GameState.movingUp=false;
				if(GameState.carrying){
					GameState.spriteOffsetY[GameState.selectedSprite]=0;
					sprites[GameState.selectedSprite].row-=1;
				}
				sprites[0].row-=1;
				GameState.moveCount+=1;
				GameState.historySize+=1;
			}
		}else if(GameState.movingDown&&(!GameState.movingLeft&&!GameState.movingUp&&!GameState.movingRight)){
			GameState.facing=3;
			if(GameState.facing!=GameState.lastFacing)GameState.carrying=false;
			GameState.playerFrameSet=!GameState.carrying?GameState.frameDownWalk:GameState.frameDownCarry;
			GameState.hintShown=false;
			if(tryMove(sprites[0].col,sprites[0].row+1,true,1)){
				GameState.movingDown=false;
				return;
			}
			offsetY+=2;
			GameState.movingDown=true;
			if(GameState.carrying)GameState.spriteOffsetY[GameState.selectedSprite]+=2;
			if(offsetY==GameState.tileSize){
				moveHistory[GameState.historySize]=new MoveRecord(sprites[0].col,sprites[0].row,GameState.carrying,GameState.selectedSprite,sprites[GameState.selectedSprite].col,sprites[GameState.selectedSprite].row);
				offsetY=0;
				GameState.movingDown=false;
				if(GameState.carrying){
					GameState.spriteOffsetY[GameState.selectedSprite]=0;
					sprites[GameState.selectedSprite].row+=1;
				}
				sprites[0].row+=1;
				GameState.moveCount+=1;
				GameState.historySize+=1;
			}
		}else{
			if(!GameState.hintShown){
				GameState.animIndex=0;
				GameState.hintCounter=0;
			}
			GameState.hintShown=true;
			if(!GameState.carrying){
				switch(GameState.facing){
					case 0:GameState.playerFrameSet=GameState.frameLeftStand;
					break;
					case 1:GameState.playerFrameSet=GameState.frameRightStand;
					break;
					case 2:GameState.playerFrameSet=GameState.frameUpStand;
					break;
					case 3:GameState.playerFrameSet=GameState.frameDownStand;
				}
			}else{
				GameState.animIndex=0;
				if(System.currentTimeMillis()-GameState.animTime>=190)GameState.carrying=false;
			}
		}
	}
	
	/**
	 * Screen 14 is name entry. The typed name sits in the profile panel, and text 48 shows after a
	 * confirm found the name already in use, until the next key press clears recordFound.
	 */
	private void drawMainMenu(Graphics g){
		g.drawImage(GameState.backgroundImage,0,0,20);
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.menuY1,Graphics.HCENTER,GameState.whiteFont,textReader.line(46), GameState.fontMetrics,GameState.charAlphabet,13);//text 46
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.menuY2,Graphics.HCENTER,GameState.redFont,textReader.line(47),GameState.fontMetrics,GameState.charAlphabet,13);//text 47
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.menuY3,Graphics.HCENTER,GameState.redFont,textReader.line(45),GameState.fontMetrics,GameState.charAlphabet,13);//text 45
		g.drawImage(GameState.profilePanelImage,ScreenLayout.screenWidth/2,ScreenLayout.panelCenterY,Graphics.HCENTER|Graphics.VCENTER);
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.nameY,Graphics.HCENTER,GameState.whiteFont,GameState.nameInput, GameState.fontMetrics, GameState.charAlphabet, 13);
		if(GameState.recordFound)TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.questionY,Graphics.HCENTER,GameState.whiteFont,textReader.line(48),GameState.fontMetrics,GameState.charAlphabet,13);//text 48
		drawSoftKeys(g);
	}
	
	/**
	 * Multi-tap name entry for screen 14. The right soft key cancels to the profile list, and the
	 * left soft key or FIRE creates a profile if the name is new and non-empty. Digit keys then
	 * type into nameBuffer at nameCursor, and nameInput is refreshed from the buffer at the end.
	 */
	private void handleNameKey(int gameCode,int key,boolean reentry){
		int index=-1;
		if(isRightSoftKey(gameCode,key)){
			GameState.nameInput="";
			GameState.nameCursor=-1;
			GameState.nameKeyIndex=-1;
			GameState.nameCharIndex=-1;
			GameState.nameKeyTime=10L;
			GameState.nameMaxLength=6;
			GameState.nameBuffer.delete(0,GameState.nameBuffer.length());
			screenState=5;
		}else if(isLeftSoftKey(gameCode,key)||key==Canvas.FIRE&&gameCode!=Canvas.KEY_NUM5){
			GameState.recordFound=false;
			// Compares against the names in menuEntries, leaving out the trailing extra entry.
			for(byte i=0;i<menuItemCount-1;i++){
				int v=0;
				while(menuEntries[i].charAt(v)!=',')v++;
				if(menuEntries[i].substring(0,v).equals(GameState.nameInput)){
					GameState.recordFound=true;
					break;
				}
			}
			if((GameState.nameInput.length()!=0)&&GameState.recordFound==false){
				perfRecords.records();
				// Up to five profiles may exist (size 0 to 4 before adding). Otherwise screen 19
				// shows text 42, and its confirm leads to choosing a profile to overwrite.
				if(perfRecords.size<=4){
					String perfString="";
					// A new profile starts with unlocked count 1 and forty "0" flags, e.g.
					// "ANA,1,000...0".
					for(byte j=0;j<40;j++){
						GameState.perfScores[j]=0;
						perfString=perfString+String.valueOf(GameState.perfScores[j]);
						GameState.levelSolved[j]=0;
					}
					GameState.unlockedCount=1;
					String unlockedStr=String.valueOf(GameState.unlockedCount);
					perfRecords.add(GameState.nameInput+","+unlockedStr+","+perfString);
					blinking=false;
					screenState=16;
					cursor=1;
					GameState.levelStartPending=true;
					menuEntries=perfRecords.records();
					menuItemCount=perfRecords.size+1;
					// The list is rebuilt from the store with the extra last entry, keeping
					// menuItemCount at perfRecords.size+1 as advanceScreen does.
					menuEntries[menuItemCount-1]=textReader.line(9);
					for(int j=0;j<perfRecords.size;j++){
						int v=0;
						while(menuEntries[j].charAt(v)!=',')v++;
						if(menuEntries[j].substring(0,v).equals(GameState.nameInput)){
							GameState.profileName=menuEntries[j].substring(0,v);
							break;
						}
					}
					GameState.nameInput="";
					GameState.nameCursor=-1;
					GameState.nameKeyIndex=-1;
					GameState.nameCharIndex=-1;
					GameState.nameKeyTime=10L;
					GameState.nameMaxLength=6;
					GameState.nameBuffer.delete(0,GameState.nameBuffer.length());
				}else{
					GameState.scrollPos=0;
					screenState=19;
				}
			}
		}
		switch(gameCode){
			// Called with reentry false, key 0 acts as backspace: it drops the last character and
			// resets the key state, so the next key starts a new position. Key 1 adds nothing.
			case Canvas.KEY_NUM0:if(!reentry){
					if(GameState.nameCursor!=-1){
						GameState.nameCursor--;
						GameState.nameBuffer.setLength(GameState.nameCursor+1);
						GameState.nameCharIndex=0;
						GameState.nameKeyIndex=0;
					}
				}else index=0;
			break;
			case Canvas.KEY_NUM1:if(reentry)index=1;
			break;
			case Canvas.KEY_NUM2:index=2;
			break;
			case Canvas.KEY_NUM3:index=3;
			break;
			case Canvas.KEY_NUM4:index=4;
			break;
			case Canvas.KEY_NUM5:index=5;
			break;
			case Canvas.KEY_NUM6:index=6;
			break;
			case Canvas.KEY_NUM7:index=7;
			break;
			case Canvas.KEY_NUM8:index=8;
			break;
			case Canvas.KEY_NUM9:index=9;
			break;
			// Any key that is not a digit returns before nameInput is refreshed.
			default:return;
		}
		if(index!=-1){
			// Pressing the same key within 1500 ms cycles to the next character of that key's
			// list, wrapping at its length (one less when reentry is false). Pressing 2 twice
			// quickly replaces the first character of key 2 with its second. A different key or a
			// slower press moves to a new position.
			if(index==GameState.nameKeyIndex&&System.currentTimeMillis()-GameState.nameKeyTime<=1500L){
				GameState.nameCharIndex++;
				int r=GameState.nameKeyChars[GameState.nameKeyIndex].length;
				if(!reentry)r--;
				if(GameState.nameCharIndex==r)GameState.nameCharIndex=0;
			}else{
				GameState.nameCursor++;
				// At nameMaxLength (6) the cursor stays on the last position, so further letters
				// overwrite the sixth character.
				if(GameState.nameCursor==GameState.nameMaxLength)GameState.nameCursor--;
				else if(GameState.nameBuffer.length()<(GameState.nameCursor+1))GameState.nameBuffer.setLength(GameState.nameCursor+1);
				GameState.nameKeyIndex=index;
				GameState.nameCharIndex=0;
			}
			GameState.nameBuffer.setCharAt(GameState.nameCursor,GameState.nameKeyChars[GameState.nameKeyIndex][GameState.nameCharIndex]);
			GameState.nameKeyTime=System.currentTimeMillis();
		}
		GameState.nameInput=GameState.nameBuffer.toString();
	}
	
	/**
	 * Lists profiles for screen 5 (title text 39) and screen 18 (title text 40, choosing a profile
	 * to overwrite); screen 18 leaves out the trailing extra entry. Each profile shows the text
	 * before its first comma, while the extra entry is shown whole.
	 */
	private void drawProfileList(Graphics g){
		String display="";
		int max=ScreenLayout.levelListStartY;
		int selectedIndex=0;
		g.drawImage(GameState.backgroundImage,0,0,20);
		display=screenState==5?textReader.line(39):textReader.line(40);//text 39,40
		TextRenderer.draw(g,ScreenLayout.screenWidth/2-8,ScreenLayout.levelListTitleY,Graphics.HCENTER,GameState.redFont,display,GameState.fontMetrics,GameState.charAlphabet,13);
		int limit=menuItemCount;
		if(18==screenState)limit=menuItemCount-1;
		for(int i=0;i<limit;i++){
			int leftPos=0;
			if(i!=menuItemCount-1)while(menuEntries[i].charAt(leftPos)!=',')leftPos++;
			else leftPos=menuEntries[i].length();
			if(cursor==i){
				if(!blinkA)TextRenderer.draw(g,ScreenLayout.screenWidth/2,max,Graphics.HCENTER,GameState.redFont,menuEntries[i].substring(0,leftPos),GameState.fontMetrics,GameState.charAlphabet,13);
				selectedIndex=i;
				// The highlighted name becomes profileName except while blinking, so the choice
				// stays fixed during the transition.
				if(!blinking)GameState.profileName=menuEntries[i].substring(0,leftPos);
			}else TextRenderer.draw(g,ScreenLayout.screenWidth/2,max,Graphics.HCENTER,GameState.whiteFont,menuEntries[i].substring(0,leftPos),GameState.fontMetrics,GameState.charAlphabet,13);
			max+=ScreenLayout.rowHeight;
		}
		drawSoftKeys(g);
		if(blinking)tickBlink(selectedIndex);
	}
	
	/**
	 * Splits each of the first rowCount strings into lines of width characters, breaking at the
	 * last space where possible, and sets textLineCount to the total number of lines. Some lines
	 * keep padding spaces, so callers trim them. With width 10, "hello big world again" gives
	 * "hello big " (it ends in a space), then "world agai" is cut at its space to "world" plus
	 * five spaces, leaving " again" as the last of three lines.
	 */
	private String[]wrapText(String[]src,int width,int rowCount){
		int top=0,pos=0,len=0,start=0,off=0,index=0;
		String[]out=new String[100];
		for(byte i=0;i<rowCount;i++,off=0){
			start=off;
			pos=width;
			// len is the number of full-width chunks. It is recomputed after each early break,
			// because less text is consumed per line, which can add a chunk.
			len=src[i].length()/width;
			for(int j=0;j<len;j++){
				out[index]=src[i].substring(start,pos);
				if(out[index].charAt(width-1)!=' '){
					for(int k=width-1;k>0;k--)if(out[index].charAt(k)==' '){
						out[index]=out[index].substring(0,k);
						for(byte q=0;q<width-k;q++)out[index]=out[index]+" ";
						start=start+k;
						pos=start+width;
						// off counts the characters left over by early breaks so far; it is used
						// to recompute len.
						off+=width-k;
						len=(src[i].length()+off)/width;
						break;
					}
				}else{
					start=pos;
					pos=pos+width;
				}
				while(out[index].charAt(top)==' ')top++;
				out[index]=out[index].substring(top,width);
				index++;
				top=0;
			}
			// pos - width is where the next chunk would start, so the rest of the string becomes
			// the final line, even when it is empty.
			int pos2=pos-width;
			int len2=src[i].length();
			out[index]=src[i].substring(pos2,len2);
			index++;
		}
		textLineCount=index;
		return out;
	}
	
	/**
	 * Wraps raw to width and draws it left-aligned at (x, y) with 12-pixel line spacing. With full
	 * set, four lines from scrollTop are drawn over a 60-pixel grey band, so the text must wrap to
	 * at least four lines past scrollTop. Otherwise every line is drawn and scrollTop is reset to
	 * 0.
	 */
	private void drawParagraph(Graphics g,String raw,int y,int x,int width,boolean full){
		int lines=0;
		int posY=y;
		String[]source=new String[40];
		source[0]=raw;
		String[]wrapped=wrapText(source,width,1);
		if(full){
			lines=4;
			g.setColor(0x888888);
			g.fillRect(0,0,ScreenLayout.screenWidth,60);
		}else{
			lines=textLineCount;
			scrollTop=0;
		}
		for(int i=0+scrollTop;i<lines+scrollTop;i++){
			TextRenderer.draw(g,x,posY,Graphics.LEFT,GameState.redFont,wrapped[i].trim(),GameState.fontMetrics,GameState.charAlphabet,13);
			posY+=12;
		}
	}
	
	/**
	 * Screen 3 offers sound on (cursor 0) or off (cursor 1). The choice is written to
	 * GameState.soundOn on every frame, so the value at confirm time is what playSound later
	 * checks.
	 */
	private void drawIntro(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xFFFFFF);
		if(cursor==0){
			GameState.soundOn=true;
			if(!blinkA)g.fillRect(ScreenLayout.soundIconX,ScreenLayout.soundIconY,ScreenLayout.soundIconSize,ScreenLayout.soundIconSize);
		}else{
			GameState.soundOn=false;
			if(!blinkB)g.fillRect(ScreenLayout.soundIconX2,ScreenLayout.soundIconY,ScreenLayout.soundIconSize,ScreenLayout.soundIconSize);
		}	
		if(!blinkA)BitmapTextRenderer.draw(g,ScreenLayout.soundButtonX,ScreenLayout.soundButtonY,Graphics.LEFT,GameState.soundToggleImage,"A",GameState.buttonFont,GameState.digitFrames,8);
		if(!blinkB)BitmapTextRenderer.draw(g,ScreenLayout.soundButtonX2,ScreenLayout.soundButtonY,Graphics.RIGHT,GameState.soundToggleImage,"B",GameState.buttonFont,GameState.digitFrames,8);
		if(blinking)tickBlink(0);
		if(!leftHidden)drawSoftKeys(g);
	}
	
	/**
	 * Every 300 ms while blinking: with selectionActive set, it flashes the highlighted item
	 * (blinkA when cursor equals selected, otherwise blinkB) and the left soft key; otherwise it
	 * flashes the right soft key. On the sixth tick it switches to nextScreen. Six flips is an
	 * even number, so each flag toggled on every tick returns to its starting value.
	 */
	private void tickBlink(int selected){
		if(System.currentTimeMillis()-GameState.arrowTime>=300){
			GameState.arrowTime=System.currentTimeMillis();
			if(selectionActive){
				if(cursor==selected)blinkA=!blinkA;
				else blinkB=!blinkB;
			}
			if(selectionActive)leftHidden=!leftHidden;
			else rightHidden=!rightHidden;
			blinkCounter++;
			if(blinkCounter>5){
				blinkCounter=0;
				screenState=nextScreen;
				cursor=0;
				// The grid screens count from 1, so their cursor starts at 1.
				if(screenState==16||screenState==17)cursor=1;
				// cursor was just set to 0, so entering screen 28 always reloads the language
				// list.
				if(screenState==28)if(cursor==0){
					languageCode="Languages";
					GameState.languageLines=loadTextLines();
				}
				blinking=false;
			}
		}
	}
	
	/**
	 * The OK key is hidden on text screens 25 and 26, and the back key on screens 3, 4, 21, 22, 28
	 * and 32. leftHidden and rightHidden hide them while blinking.
	 */
	private void drawSoftKeys(Graphics g){
		if(!leftHidden&&screenState!=26&&screenState!=25){
			g.drawImage(GameState.menuButtonImage,5,getHeight()-GameState.menuButtonImage.getHeight()-5,Graphics.TOP|Graphics.LEFT);
			g.drawImage(GameState.okIcon,ScreenLayout.iconLeftX,getHeight()-ScreenLayout.iconYOffset,Graphics.TOP|Graphics.LEFT);
		}
		if(!rightHidden&&(screenState!=4&&screenState!=3&&screenState!=22&&screenState!=21&&screenState!=28&&screenState!=32)){
			g.drawImage(GameState.menuButtonImage,ScreenLayout.screenWidth-5,getHeight()-GameState.menuButtonImage.getHeight()-5,Graphics.TOP|Graphics.RIGHT);
			g.drawImage(GameState.backIcon,ScreenLayout.iconRightX,getHeight()-ScreenLayout.iconRightOffset,Graphics.TOP|Graphics.LEFT);
		}
	}
	
	private char[][]loadAlphabet(){
		char[][]table=new char[9][33];
		InputStream in=null;
		int line=2;
		int index=0;
		int sub=0;
		try{
			in=getClass().getResourceAsStream("/Textos/Alfabeto_unicode.txt");
			textReader.load(null,in,50,630);
			while(textReader.line(line)!=null){
				if(sub>25){
					index++;
					sub=0;
				}
				table[index][sub]=textReader.line(line).charAt(0);
				sub++;
				line++;
			}
			in.close();
		}catch(IOException e){}
		return table;
	}
	
	/**
	 * Seeds one record per level, "i,USER,500", for levels 0 to 39, in the format checkSolved
	 * parses.
	 */
	private void initRecords(){
		String initial="USER";
		for(byte i=0;i<40;i++)maxRecords.add(String.valueOf(i)+","+initial+",500");
	}
	
	/**
	 * Startup order matters: the readers exist before loadAlphabet uses textReader, and the
	 * alphabet is loaded before the frame tables copy from it. The loop then repaints and sleeps
	 * for whatever remains of frameDelay: with 50 ms and 12 ms spent, it sleeps 38 ms. It skips
	 * sleeping when a frame runs long.
	 */
	public final void run(){
		long t1=0,t2=0;
		textReader=new TextFileReader();
		levelReader=new TextFileReader();
		GameState.charAlphabet=loadAlphabet();
		
		sound = new SoundPlayer();
		sound.reset((byte)4);
		
		perfRecords=new RecordStore("Hospital_Sokoban_Perf");
		maxRecords=new RecordStore("Max_Records_Sokoban");
		languageStore=new RecordStore("Idioma_Sokoban");
		GameState.recordLines=maxRecords.records();
		// An empty best-moves store is seeded and read again, so recordLines holds the forty
		// seeded level entries on a first run.
		if(maxRecords.size==0){
			initRecords();
			GameState.recordLines=maxRecords.records();
		}
		loadImages();
		t1=System.currentTimeMillis();
		GameState.playerFrameSet=GameState.frameDownStand;
		GameState.facing=3;
		// Each player direction gets a five-entry frame sequence taken from cells of the alphabet
		// table, some in reverse order. The two lines after the loop replace the first frame of
		// the left and right walking sequences.
		for(byte i=0;i<5;i++){
			GameState.frameDownStand[i]=GameState.charAlphabet[0][i];
			GameState.frameLeftStand[i]=GameState.charAlphabet[i][2];
			GameState.frameUpStand[i]=GameState.charAlphabet[2][4-i];
			GameState.frameLeftWalk[i]=GameState.charAlphabet[i][1];
			GameState.frameRightWalk[i]=GameState.charAlphabet[4-i][1];
			GameState.frameLeftCarry[i]=GameState.charAlphabet[i][0];
			GameState.frameRightCarry[i]=GameState.charAlphabet[4-i][2];
			GameState.frameUpCarry[i]=GameState.charAlphabet[0][4-i];
			GameState.frameDownCarry[i]=GameState.charAlphabet[2][i];
		}
		GameState.frameLeftWalk[0]=GameState.charAlphabet[0][2];
		GameState.frameRightWalk[0]=GameState.charAlphabet[4][0];
		while(!exitRequested){
			repaint();
			t2=System.currentTimeMillis();
			long wait=frameDelay-(t2-t1);
			if(wait>0)try{
				Thread.sleep(wait);
			}catch(Exception e){e.printStackTrace();}
			t1=System.currentTimeMillis();
		}
		midlet.exitMIDlet();
		gameThread=null;
	}
	
	/**
	 * Loads the shared images in one try block, so an IOException leaves the remaining images
	 * unloaded.
	 */
	private static void loadImages(){
		GameState.miniTileImages=new Image[6];
		try{
			GameState.backgroundImage=Image.createImage("/Interfaz_fondo.png");
			GameState.textPanelImage=Image.createImage("/panel_texto.png");
			GameState.gameBackground=Image.createImage("/backgr.png");
			GameState.okIcon=Image.createImage("/Icon_OK.png");
			GameState.backIcon=Image.createImage("/Icon_BACK.png");
			GameState.undoIcon=Image.createImage("/icon_UNDO.png");
			GameState.floorShadowImage=Image.createImage("/tile_floor_shadows.png");
			GameState.soundToggleImage=Image.createImage("/Sonido_on_off.png");
			GameState.menuButtonImage=Image.createImage("/Boton_menu.png");
			GameState.syringeImage=Image.createImage("/Siringe.png");
			GameState.whiteFont=Image.createImage("/Letras_Blancas.png");
			GameState.redFont=Image.createImage("/Letras_Roja.png");
			GameState.profilePanelImage=Image.createImage("/panel_perfil.png");
			GameState.miniFloorImage=Image.createImage("/MiniMap/Img_mini_0.png");
			GameState.miniWallImage=Image.createImage("/MiniMap/Img_mini_2.png");
			GameState.tableAnimatedImage=Image.createImage("/table_animated.png");
			GameState.targetsImage=Image.createImage("/MiniMap/Mini_targets_animated.png");
			GameState.tableNormalImage=Image.createImage("/MiniMap/Mini_table_normal.png");
			GameState.sokomanImage=Image.createImage("/MiniMap/Mini_Sokoman.png");
			GameState.hospitalsImage=Image.createImage("/4hospitales.png");
			GameState.arrowsImage=Image.createImage("/Flechas.png");
			GameState.schematicImage=Image.createImage("/schematic_hospital.png");
			Image.createImage("/MiniMap/Img_mini_4.png");
			GameState.questionImage=Image.createImage("/Interrogation_point.png");
			
			// Fills the six mini tile slots. Slot 4, the player on small maps, is later replaced
			// per direction by handleGameKey and loadLevel.
			for(byte i=0;i<6;i++)GameState.miniTileImages[i]=Image.createImage("/MiniMap/Img_mini_"+i+".png");
		}catch(IOException e){}
	}
	
	private String[]loadTextLines(){
		int w1=0,ln=2;
		String[]buffer=new String[200];
		try{
			InputStream in=getClass().getResourceAsStream("/Textos/"+languageCode+".txt");
			textReader.load(null,in,560,80);
			while(textReader.line(ln)!=null){
				buffer[w1]=textReader.line(ln);
				w1++;
				ln++;
			}
			in.close();
		}catch(IOException e){}
		return buffer;
	}
	
	/**
	 * Loads the current language file into textReader. After this, every textReader.line(n) call
	 * across the screens returns that language's text.
	 */
	private void preloadText(){
		try{
			InputStream in=getClass().getResourceAsStream("/Textos/"+languageCode+".txt");
			textReader.load(null,in,2053,60);
			in.close();
		}catch(IOException e){}
	}
	
	/**
	 * Screen 1 loads the splash images once and shows the first for one second. Each then plays
	 * for 2000 ms after the previous one finishes. After the last one, the images are released and
	 * the stored language decides the next screen.
	 */
	private void drawSplash(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		while(splashFrames==null){
			try{
				splashFrames=new SplashAnimation[GameState.splashFiles.length];
				for(byte i=0;i<GameState.splashFiles.length;i++)
					splashFrames[i]=new SplashAnimation(Image.createImage(GameState.splashFiles[i]),7,8,8);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			splashStart=System.currentTimeMillis();
		}
		if(splashStarted){
			// Animations are drawn from the last to the first, so earlier ones cover later ones.
			if(!splashDone)for(int i=splashFrames.length-1;i>=0;i--)splashFrames[i].draw(g,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			if(splashFrames[splashIndex].finished){
				if(splashIndex<splashFrames.length-1){
					splashIndex+=1;
					splashFrames[splashIndex].start(2000L);
					return;
				}
				splashDone=true;
				splashFrames = null;
				System.gc();
			}else{
				return;
			}
		}else{
			if(System.currentTimeMillis()-splashStart>=1000L){
				splashFrames[0].start(2000L);
				splashStarted=true;
			}
			splashFrames[0].draw(g,ScreenLayout.screenWidth/2,ScreenLayout.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			return;
		}
		// A stored language goes straight to the sound choice (screen 3). A first run shows the
		// language list (screen 28), whose confirm stores the choice.
		String firstRun[]=languageStore.records();
		if(languageStore.size!=0){
			GameState.languageLoaded=true;
			languageCode=firstRun[0];
			preloadText();
			screenState=3;
		}else{
			languageCode="Languages";
			GameState.languageLines=loadTextLines();
			screenState=28;
		}
	}
	
	/**
	 * Draws the option rows whose text indexes are in items. The highlighted row uses the red font
	 * and syringe frame "A" (hidden while blinkA is set); the others use white and frame "B". The
	 * row index is passed to tickBlink so that only the highlighted row flashes.
	 */
	private void drawOptionMenu(Graphics g,int[] items){
		int max=ScreenLayout.optionStartY;
		byte selectedLine=0;
		g.drawImage(GameState.backgroundImage,0,0,20);
		for(byte i=0;i<items.length;i++){
			if(cursor==i){
				if(!blinkA){
					BitmapTextRenderer.draw(g,ScreenLayout.screenWidth/2,max,Graphics.HCENTER,GameState.syringeImage,"A",GameState.syringeFontColor,GameState.digitFrames,8);
					TextRenderer.draw(g,ScreenLayout.screenWidth/2-7,max+ScreenLayout.soundOffset,Graphics.HCENTER,GameState.redFont,textReader.line(items[i]),GameState.altFont,GameState.charAlphabet,13);
				}
				selectedLine=i;
			}else{
				BitmapTextRenderer.draw(g,ScreenLayout.screenWidth/2,max,Graphics.HCENTER,GameState.syringeImage,"B",GameState.syringeFontColor,GameState.digitFrames,8);
				TextRenderer.draw(g,ScreenLayout.screenWidth/2-7,max+ScreenLayout.soundOffset,Graphics.HCENTER,GameState.whiteFont,textReader.line(items[i]),GameState.altFont,GameState.charAlphabet,13);
			}
			max+=ScreenLayout.optionRowHeight;
		}
		drawSoftKeys(g);
		if(blinking)tickBlink(selectedLine);
	}
	
	/**
	 * Converts the key to a game action and routes it by screen; the last argument is the cursor
	 * limit. For example, the profile list allows menuItemCount rows including the extra entry,
	 * while screen 18 allows one fewer.
	 */
	public final void keyPressed(int code){
		try{
			lastGameAction=getGameAction(code);
		}catch(Exception ex){}
		// Clearing recordFound on every key means the name-taken message lasts only until the next
		// key press.
		GameState.recordFound=false;
		switch(screenState){
			case 3:handleHomeKey(code,lastGameAction);
			break;
			case 4:handleSelectKey(code,lastGameAction,GameState.menuItemsMain.length);
			break;
			case 5:handleSelectKey(code,lastGameAction,menuItemCount);
			break;
			case 10:handleListScroll(code,lastGameAction);
			break;
			case 14:handleNameKey(code,lastGameAction,false);
			break;
			case 15:handleGameKey(code,lastGameAction);
			break;
			case 16:handleGridKey(code,lastGameAction,4);
			break;
			case 17:handleGridKey(code,lastGameAction,10);
			break;
			case 18:handleSelectKey(code,lastGameAction,menuItemCount-1);
			break;
			case 19:handleSelectKey(code,lastGameAction,0);
			break;
			case 21:handleSelectKey(code,lastGameAction,0);
			break;
			case 22:handleSelectKey(code,lastGameAction,GameState.menuItemsA.length);
			break;
			case 23:handleSelectKey(code,lastGameAction,GameState.menuItemsB.length);
			break;
			case 24:handleSelectKey(code,lastGameAction,GameState.menuItemsC.length);
			break;
			case 25:handleScrollKey(code,lastGameAction);
			break;
			case 26:handleScrollKey(code,lastGameAction);
			break;
			case 28:handleSelectKey(code,lastGameAction,6);
			break;
			case 29:handleSelectKey(code,lastGameAction,0);
			break;
			case 30:handleSelectKey(code,lastGameAction,0);
			break;
			case 32:handleSelectKey(code,lastGameAction,GameState.menuItemsD.length);
			break;
		}
	}
	
	/**
	 * Handles the scrolling text screens 25 and 26. Back returns to screen 23 after a blink. Up
	 * and down keep scrollPos between 0 and textLineCount minus linesPerPage, using the count from
	 * the last wrap.
	 */
	private void handleScrollKey(int gameCode,int key){
		if(isRightSoftKey(gameCode,key)){
			selectionActive=false;
			blinking=true;
			switch(screenState){
				case 25:
					nextScreen=23;
				break;
				case 26:
					nextScreen=23;
					return;
			}
			return;
		}
		if(gameCode==Canvas.KEY_NUM8||key==Canvas.DOWN){
			GameState.scrollPos++;
			if(GameState.scrollPos>textLineCount-ScreenLayout.linesPerPage){
				GameState.scrollPos--;
				return;
			}
		}else if(gameCode==Canvas.KEY_NUM2||key==Canvas.UP){
			GameState.scrollPos--;
			if(GameState.scrollPos<0){
				GameState.scrollPos=0;
				return;
			}
		}
	}
	
	/**
	 * Shared handler for list and menu screens. Confirm calls advanceScreen, and back starts a
	 * blink toward the screen chosen for each state. Up and down move cursor within 0 to max-1
	 * unless a blink is running; scrollPos moves along with the cursor, so the same keys also
	 * scroll text.
	 */
	private void handleSelectKey(int gameCode,int key,int max){
		if(isLeftSoftKey(gameCode,key)||key==Canvas.FIRE||gameCode==Canvas.KEY_NUM5){
			selectionActive=true;
			advanceScreen();
			return;
		}
		if(isRightSoftKey(gameCode,key)){
			selectionActive=false;
			blinking=true;
			switch(screenState){
				case 5:
					nextScreen=4;
					sound.stop((byte)0);
					playSound((byte)0,"/Sonidos/menu.mid");
				break;
				case 18:
					nextScreen=5;
				break;
				case 19:
					nextScreen=5;
				break;
				case 23:
					sound.stop((byte)0);
					playSound((byte)0,"/Sonidos/menu.mid");
					//falls through: both menus return to the main menu
				case 24:
					nextScreen=4;
				break;
				case 25:
					nextScreen=23;
				break;
				case 26:
					nextScreen=23;
				break;
				case 29:
					nextScreen=22;
				break;
				case 30:
					nextScreen=22;
				break;
			}
			return;
		}
		if(gameCode==Canvas.KEY_NUM2||key==Canvas.UP){
			if(!blinking){
				cursor--;
				if(cursor<0)cursor++;
			}
			GameState.scrollPos--;
			if(GameState.scrollPos<0)GameState.scrollPos=0;
		}else if(gameCode==Canvas.KEY_NUM8||key==Canvas.DOWN){
			if(!blinking){
				cursor++;
				if(cursor==max)cursor--;
			}
			GameState.scrollPos++;
			if(GameState.scrollPos>textLineCount-ScreenLayout.linesPerPage)GameState.scrollPos--;
		}else if(gameCode!=Canvas.KEY_NUM4&&key!=Canvas.LEFT&&gameCode!=Canvas.KEY_NUM6&&key!=Canvas.RIGHT&&(gameCode==Canvas.KEY_NUM5||key==Canvas.FIRE)){
			selectionActive=true;
			advanceScreen();
		}
	}
	
	/**
	 * Handles grid screens 16 and 17. On 16 the four packs form two rows of two, so up and down
	 * move by 2, and moves are limited by unlockedCount. On 17, left and right move freely across
	 * 1 to max. Back from 17 returns to 16 at once, without a blink.
	 */
	private void handleGridKey(int gameCode,int key,int max){
		if(isRightSoftKey(gameCode,key)){
			selectionActive=false;
			blinking=true;
			switch(screenState){
				case 16:nextScreen=5;
				break;
				case 17:
					cursor=1;
					blinking=false;
					screenState=16;
				break;
			}
			return;
		}
		if(isLeftSoftKey(gameCode,key)||key==Canvas.FIRE||gameCode==Canvas.KEY_NUM5){
			confirmSelection();
			return;
		}
		if(gameCode==Canvas.KEY_NUM8||key==Canvas.DOWN){
			if(16==screenState){
				// Down goes from pack 1 or 2 to pack 3 or 4 only when unlockedCount+1 exceeds
				// cursor+2. With two packs unlocked, cursor 1 cannot go down, because 3 is not
				// above 3.
				if(GameState.unlockedCount+1>cursor+2){
					cursor+=2;
					if(cursor>max){
						cursor-=2;
						return;
					}
				}
			}
		}else if(gameCode==Canvas.KEY_NUM2||key==Canvas.UP){
			if(16==screenState){
				if(GameState.unlockedCount+1>cursor-2){
					cursor-=2;
					if(cursor<=0){
						cursor+=2;
						return;
					}
				}
			}
		}else if(gameCode==Canvas.KEY_NUM4||key==Canvas.LEFT){
			if(GameState.unlockedCount>cursor-1||screenState==17){
				cursor--;
				if(cursor<=0)cursor++;
				GameState.arrowTime=System.currentTimeMillis();
				GameState.arrowIndexA=1;
			}
		}else if(gameCode==Canvas.KEY_NUM6||key==Canvas.RIGHT){
			// On screen 16, right stays within unlocked packs. With unlockedCount 2, right from 1
			// gives 2, and right again is refused because 2 >= 3 fails.
			if(GameState.unlockedCount>=cursor+1||screenState==17){
				cursor++;
				if(cursor>max)cursor--;
				GameState.arrowTime=System.currentTimeMillis();
				GameState.arrowIndexB=3;
				return;
			}
		}else if(gameCode==Canvas.KEY_NUM5||key==Canvas.FIRE)confirmSelection();
	}
	
	/**
	 * On screen 16, an unlocked pack (cursor up to unlockedCount) is opened: packIndex becomes
	 * cursor-1, and the pack's ten solved flags are read from the profile record. On screen 17,
	 * the chosen level is loaded behind the progress screen; pack index 1 with cursor 3 gives
	 * levelIndex 12.
	 */
	private void confirmSelection(){
		if(screenState==16){
			if(GameState.unlockedCount>=cursor){
				nextScreen=17;
				blinking=true;
				selectionActive=true;
				GameState.packIndex=cursor-1;
				int i=0,k=0,y1=0,y2=0;
				for(int n=0;n<(menuItemCount-1);n++){
					int v=0;
					while(menuEntries[n].charAt(v)!=',')v++;
					if(menuEntries[n].substring(0,v).equals(GameState.profileName)){
						i=n;
						break;
					}
				}
				while(menuEntries[i].charAt(k)!=',')k++;
				y1=k+=1;
				while(menuEntries[i].charAt(k)!=',')k++;
				y2=k;
				y1=y1+2;
				y2=y2+2;
				int count=cursor*10-1;
				// Shifting the window by packIndex*10 reads this pack's flags only. For cursor 2
				// (packIndex 1) it reads characters 16 to 25 of that record into levelSolved 10 to
				// 19.
				y1=y1+GameState.packIndex*10;
				y2=y2+GameState.packIndex*10;
				for(int j=(cursor-1)*10;j<count+1;j++)GameState.levelSolved[j]=Integer.parseInt(menuEntries[i].substring(y1++,y2++));
			}
		}else{
			nextScreen=15;
			blinking=true;
			selectionActive=true;
			GameState.levelStart=GameState.levelStarts[GameState.packIndex*10+cursor-1];
			GameState.levelIndex=GameState.packIndex*10+cursor-1;
			loadLevelWithProgress();
		}
	}
	
	/**
	 * Nearest-neighbour resize: output pixel (j, i) copies source pixel (j*w/newWidth,
	 * i*h/newHeight), so shrinking a 100-pixel-wide image to 50 takes every second column. Alpha
	 * is kept.
	 */
	private static Image scaleImage(Image img,int newWidth,int newHeight){
		Image small=null;
		int[]rgb=null;
		int w=img.getWidth();
		int h=img.getHeight();
		rgb=new int[w*h];
		img.getRGB(rgb,0,w,0,0,w,h);
		int[]rgb2=new int[newWidth*newHeight];
		for(int i=0;i<newHeight;i++)
			for(int j=0;j<newWidth;j++)
				rgb2[newWidth*i+j]=rgb[w*(i*h/newHeight)+j*w/newWidth];
		small=Image.createRGBImage(rgb2,newWidth,newHeight,true);
		return small;
	}
	
	/**
	 * In play, the left soft key undoes one step but still adds one to moveCount, and the right
	 * soft key opens the pause menu at once. A direction key sets its moving flag only when no
	 * other direction is active, so one press gives one full-tile step.
	 */
	private void handleGameKey(int gameCode,int key){
		if(isLeftSoftKey(gameCode,key)){
			if(GameState.historySize>0){
				undoMove();
				GameState.moveCount++;
			}
		}else if(isRightSoftKey(gameCode,key)){
			blinking=false;
			screenState=22;
			cursor=0;
			lastGameAction=-1;
		}else if(gameCode==Canvas.KEY_NUM4||key==Canvas.LEFT){
			if(!(GameState.movingDown||GameState.movingUp||GameState.movingRight)){
				GameState.movingLeft=true;
				// When the direction changes, the player image is swapped: a new image file on
				// small maps, a frame code on large ones. facing itself is updated by movePlayer.
				if(GameState.facing!=0){
					if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
						try{
							GameState.miniTileImages[4]=Image.createImage("/MiniMap/Img_mini_4_Left.png");
						}catch(Exception e){}
					}else GameState.directionCode=2;
				}
			}
		}else if(gameCode==Canvas.KEY_NUM6||key==Canvas.RIGHT){
			if(!(GameState.movingDown||GameState.movingUp||GameState.movingLeft)){
				GameState.movingRight=true;
				if(GameState.facing!=1){
					if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
						try{
							GameState.miniTileImages[4]=Image.createImage("/MiniMap/Img_mini_4_Right.png");
						}catch(Exception e){}
					}else GameState.directionCode=1;
				}
			}
		}else if(gameCode!=Canvas.KEY_NUM5&&key!=Canvas.FIRE){
			if(gameCode==Canvas.KEY_NUM2||key==Canvas.UP){
				if(!(GameState.movingDown||GameState.movingLeft||GameState.movingRight)){
					GameState.movingUp=true;
					if(GameState.facing!=2){
						if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
							try{
								GameState.miniTileImages[4]=Image.createImage("/MiniMap/Img_mini_4_UP.png");
							}catch(Exception e){}
						}else GameState.directionCode=0;
					}
				}
			}else if(gameCode==Canvas.KEY_NUM8||key==Canvas.DOWN){
				if(!(GameState.movingUp||GameState.movingLeft||GameState.movingRight)){
					GameState.movingDown=true;
					if(GameState.facing!=3){
						if(GameState.mapMaxRow<=ScreenLayout.smallMapLimit&&GameState.mapMaxCol<=ScreenLayout.smallMapLimit){
							try{
								GameState.miniTileImages[4]=Image.createImage("/MiniMap/Img_mini_4.png");
							}catch(Exception e){}
						}else GameState.directionCode=3;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the step to (col, row) is blocked. A wall in that cell blocks. A box there
	 * makes the move a push, recording the box in selectedSprite and the direction in lastFacing;
	 * the cell beyond in the same direction must then be free of walls and boxes.
	 */
	private boolean tryMove(int col,int row,boolean vertical,int delta){
		boolean blocked=true;
		try{
			// An index outside viewGrid throws and is caught, leaving blocked true.
			blocked=GameState.viewGrid[row][col]==26;
		}catch(Exception e){
			System.out.println("ERROr 1");
		}
		for(byte i=0;i<spriteCount;i++)
			if((sprites[i].col>=0&&sprites[i].col<=GameState.lastCol)&&(sprites[i].row>=0&&sprites[i].row<=GameState.lastRow)&&(sprites[i].kind==23&&sprites[i].col==col&&sprites[i].row==row)){
				GameState.carrying=true;
				GameState.selectedSprite=i;
				GameState.lastFacing=GameState.facing;
			}
		if(GameState.carrying){
			if(vertical)row+=delta;
			else col+=delta;
			try{
				// A negative index counts as free here; other out-of-range indexes keep the result
				// of the wall check on the player's target cell.
				if(row<0||col<0)blocked=false;
				else blocked=GameState.viewGrid[row][col]==26;
			}catch(Exception e){
				System.out.println("ERROr");
			}
			for(byte i=0;i<spriteCount;i++)
				if((sprites[i].col>=0&&sprites[i].col<=GameState.lastCol)&&(sprites[i].row>=0&&sprites[i].row<=GameState.lastRow)&&(sprites[i].kind==23&&sprites[i].col==col&&sprites[i].row==row))
					blocked=true;
		}
		return blocked;
	}
	
	/**
	 * Screen 10 shows four lines from scrollTop, so scrolling stops at textLineCount-4; text with
	 * 7 lines allows 0 to 3. FIRE or key 5 returns to the game with scrollTop reset.
	 */
	private void handleListScroll(int gameCode,int key){
		if(gameCode==Canvas.KEY_NUM2||key==Canvas.UP){
			scrollTop--;
			if(scrollTop<0){
				scrollTop=0;
				return;
			}
		}else if(gameCode==Canvas.KEY_NUM8||key==Canvas.DOWN){
			scrollTop++;
			if(scrollTop>=textLineCount-3){
				scrollTop--;
				return;
			}
		}else if(gameCode==Canvas.KEY_NUM5||key==Canvas.FIRE){
			scrollTop=0;
			screenState=15;
			lastGameAction=-1;
		}
	}
	
	/**
	 * Screen 3: confirm heads to the main menu after a blink and starts the menu music. Left and
	 * right switch cursor between 0 and 1 unless a blink is running.
	 */
	private void handleHomeKey(int gameCode,int key){
		try{
			lastGameAction=getGameAction(gameCode);
		}catch(Exception ex){}
		if(isLeftSoftKey(gameCode,lastGameAction)||gameCode==Canvas.KEY_NUM5||key==Canvas.FIRE){
			blinking=true;
			nextScreen=4;
			selectionActive=true;
			sound.stop((byte)0);
			playSound((byte)0,"/Sonidos/menu.mid");
		}else if(gameCode==Canvas.KEY_NUM4||key==Canvas.LEFT){
			if(blinking)return;
			cursor--;
			if(cursor<0)cursor++;
		}else if(gameCode==Canvas.KEY_NUM6||key==Canvas.RIGHT){
			if(blinking)return;
			cursor++;
			if(cursor==2)cursor--;
		}
	}
	
	/**
	 * Runs when a selection is confirmed. It starts the blink and, by screen and cursor, sets
	 * nextScreen and does that choice's work, such as loading profiles, saving progress or
	 * resetting a level.
	 */
	private void advanceScreen(){
		blinking=true;
		switch(screenState){
			case 4:
				switch(cursor){
					case 0:
						sound.stop((byte)0);
						// menuEntries holds each profile record followed by text 9 as a last extra
						// entry. With no profiles, the list is skipped and name entry is shown
						// instead.
						menuEntries=perfRecords.records();
						menuItemCount=perfRecords.size+1;
						menuEntries[menuItemCount-1]=textReader.line(9);
						nextScreen=menuItemCount==1?(byte)14:(byte)5;
					break;
					case 1:
						// The second row of menu C shows text 28 or 29, depending on the sound
						// setting.
						GameState.menuItemsC[1]=GameState.soundOn?28:29;
						nextScreen=24;
					break;
					case 2:
						nextScreen=23;
					break;
					case 3:
						exitRequested=true;
				}
			break;
			case 5:
				// The extra last entry leads to name entry; a profile leads to the pack grid after
				// its name, unlocked count and forty flags are parsed. For "ANA,2,0100...", y
				// stops on the comma at 3, the unlocked count is characters 4 to 5, and the flags
				// start at 6.
				nextScreen=cursor!=menuItemCount-1?(byte)16:(byte)14;
				if(nextScreen==16){
					int y=0;
					while(menuEntries[cursor].charAt(y)!=',')y++;
					GameState.profileName=menuEntries[cursor].substring(0,y);
					y++;
					int y2=y;
					while(menuEntries[cursor].charAt(y2)!=',')y2++;
					GameState.unlockedCount=Integer.parseInt(menuEntries[cursor].substring(y,y2));
					y+=2;
					y2+=2;
					for(byte k=0;k<40;k++)GameState.levelSolved[k]=Integer.parseInt(menuEntries[cursor].substring(y++,y2++));
				}
			break;
			// Overwrites the chosen profile (profileName) with the typed name, unlocked count 1
			// and forty zero flags, then shows the start text through levelStartPending.
			case 18:
				GameState.levelStartPending=true;
				String t="";
				for(byte i=0;i<40;i++){
					GameState.perfScores[i]=0;
					t=t+String.valueOf(GameState.perfScores[i]);
				}
				GameState.unlockedCount=1;
				String num=String.valueOf(GameState.unlockedCount);
				String t1=GameState.nameInput+","+num+","+t;
				perfRecords.replace(GameState.profileName,t1);
				nextScreen=16;
				GameState.profileName=GameState.nameInput;
				menuEntries=perfRecords.records();
				menuItemCount=perfRecords.size+1;
				menuEntries[menuItemCount-1]=textReader.line(9);
			break;
			case 19:nextScreen= 18;
			break;
			// After the results screen, clears the level state, marks the level solved and writes
			// the profile record back, replacing only the current pack's ten flags. Reaching
			// exactly five solved levels in the highest unlocked pack unlocks the next pack, up to
			// four.
			case 21:
				cursor=0;
				GameState.mapMaxRow=0;
				GameState.mapMaxCol=0;
				GameState.historySize=0;
				spriteCount=0;
				sprites=null;
				System.gc();
				GameState.levelComplete=false;
				GameState.carrying=false;
				GameState.elapsedSeconds=0;
				sprites=new Sprite[30];
				nextScreen=32;
				GameState.levelSolved[GameState.levelIndex]=1;
				int recordIndex=0,fieldStart=0,soloLevels=0;
				for(int i=0;i<(menuItemCount-1);i++){
					int v=0;
					while(menuEntries[i].charAt(v)!=',')v++;
					if(menuEntries[i].substring(0,v).equals(GameState.profileName)){
						recordIndex=i;
						break;
					}
				}
				while(menuEntries[recordIndex].charAt(fieldStart)!=',')fieldStart++;
				for(int j=GameState.packIndex*10;j<(GameState.packIndex+1)*10;j++)if(GameState.levelSolved[j]==1)soloLevels++;
				fieldStart++;
				//scans to the end of the unlocked-count field
				for(int scan=fieldStart;menuEntries[recordIndex].charAt(scan)!=',';scan++);
				// fieldStart now points at the first flag, which assumes a one-digit unlocked
				// count. The record is rebuilt as name, unlocked count, the earlier packs' flags,
				// this pack's ten flags from levelSolved, and the later flags. For pack index 1 it
				// keeps flags 0 to 9, writes 10 to 19 and keeps 20 onward.
				fieldStart+=2;
				int packStart=GameState.packIndex*10;
				int fieldEnd=fieldStart+packStart;
				if(soloLevels==5&&GameState.packIndex==GameState.unlockedCount-1)if(GameState.unlockedCount<4)GameState.unlockedCount+=1;
				String record=GameState.profileName+","+String.valueOf(GameState.unlockedCount)+","+menuEntries[recordIndex].substring(fieldEnd-packStart,fieldEnd);
				for(int q=GameState.packIndex*10;q<(GameState.packIndex+1)*10;q++)record=record+String.valueOf(GameState.levelSolved[q]);
				fieldEnd+=10;
				record=record+menuEntries[recordIndex].substring(fieldEnd,menuEntries[recordIndex].length());
				perfRecords.replace(GameState.profileName,record);
				menuEntries=perfRecords.records();
				menuItemCount=perfRecords.size+1;
				menuEntries[menuItemCount-1]=textReader.line(9);
			break;
			// Pause menu: resume, restart the level, or go to message screen 29 or 30.
			case 22:
				switch(cursor){
					case 0:nextScreen=15;
					break;
					case 1:resetLevel();
						nextScreen=15;
					break;
					case 2:
						GameState.scrollPos=0;
						nextScreen=29;
					break;
					case 3:
						GameState.scrollPos=0;
						nextScreen=30;
				}
			break;
			case 23:
				switch(cursor){
					case 0:
						GameState.scrollPos=0;
						nextScreen=25;
					break;
					case 1:
						nextScreen=26;
					break;
					case 2:
						nextScreen=27;
				}
			break;
			case 24:
				switch(cursor){
					case 0:
						nextScreen=28;
					break;
					case 1:
						GameState.soundOn=!GameState.soundOn;
						GameState.menuItemsC[1]=GameState.soundOn?28:29;
						if(!GameState.soundOn){
							sound.stop((byte)0);
						}else{
							sound.stop((byte)0);
							playSound((byte)0,"/Sonidos/menu.mid");
						}
				}
			break;
			// Loads the highlighted language and saves it as the only languageStore record. The
			// first time, it continues to the sound screen; later, to the options menu.
			case 28:
				preloadText();
				blinking=true;
				selectionActive=true;
				nextScreen=GameState.languageLoaded?(byte)24:(byte)3;
				GameState.languageLoaded=true;
				languageStore.clear();
				languageStore.add(languageCode);
			break;
			// Leaves the level for the level grid, clearing the counts and sprites.
			case 29:
				cursor=0;
				GameState.mapMaxRow=0;
				GameState.mapMaxCol=0;
				spriteCount=0;
				GameState.moveCount=0;
				GameState.historySize=0;
				GameState.elapsedSeconds=0;
				GameState.carrying=false;
				sprites=null;
				System.gc();
				sprites=new Sprite[30];
				nextScreen=17;
			break;
			case 30:
				exitRequested=true;
			break;
			// Menu after a solved level; the results panel state is reset first. The first choice
			// loads the next level, unless this was level 10 of its pack, which returns to the
			// pack grid instead. The second choice goes to the level grid.
			case 32:
				GameState.perfectFlag=false;
				GameState.panelX=10;
				GameState.panelY=10;
				GameState.moveCount=0;
				GameState.panelStep=0;
				GameState.showNameStat=false;
				GameState.showPerfStat=false;
				GameState.showRecordStat=false;
				switch(cursor){
					case 0:
						// levelIndex - packIndex*10 + 1 is the level number inside its pack, so
						// levels 1 to 9 advance and level 10 does not.
						if(GameState.levelIndex-GameState.packIndex*10+1<=9){
							nextScreen=15;
							GameState.levelIndex++;
							GameState.levelStart=GameState.levelStarts[GameState.levelIndex];
							loadLevelWithProgress();
							return;
						}
						nextScreen=16;
					break;
					case 1:nextScreen=17;
				}
			break;
		}
	}
	
	/**
	 * Pops the latest MoveRecord and puts the player back; if that step pushed a box, the box is
	 * put back too. The box's onTarget is then recomputed: 1 if any target shares its cell, 0 if
	 * none does.
	 */
	private void undoMove(){
		GameState.historySize--;
		sprites[0].col=moveHistory[GameState.historySize].x;
		sprites[0].row=moveHistory[GameState.historySize].y;
		if(moveHistory[GameState.historySize].pushedBox){
			sprites[moveHistory[GameState.historySize].boxIndex].col=moveHistory[GameState.historySize].boxX;
			sprites[moveHistory[GameState.historySize].boxIndex].row=moveHistory[GameState.historySize].boxY;
			for(byte b=0;b<spriteCount;b++)
				if(sprites[b].kind==22){
					if(sprites[moveHistory[GameState.historySize].boxIndex].col==sprites[b].col&&sprites[moveHistory[GameState.historySize].boxIndex].row==sprites[b].row){
						sprites[moveHistory[GameState.historySize].boxIndex].onTarget=1;
						return;
					}
					sprites[moveHistory[GameState.historySize].boxIndex].onTarget=0;
				}
		}
	}
	
	/**
	 * Does nothing while sound is off. Otherwise, on each call the handle is released and the
	 * resource is loaded, prefetched and started again.
	 */
	private void playSound(byte handle,String resource){
		if(GameState.soundOn==true){
			sound.release(handle);
			sound.load(resource,handle);
			sound.prefetch(handle);
			sound.start(handle);
		}
	}
	
	/**
	 * Restarts the current level from GameState.levelStart with zeroed counters, timer and
	 * offsets. The sprites array is replaced because loadLevel appends from spriteCount.
	 */
	private void resetLevel(){
		GameState.carrying=false;
		GameState.mapMaxRow=0;
		GameState.moveCount=0;
		GameState.historySize=0;
		GameState.mapMaxCol=0;
		spriteCount=0;
		sprites=null;
		System.gc();
		GameState.levelComplete=false;
		GameState.elapsedSeconds=0;
		sprites=new Sprite[30];
		loadLevel(GameState.levelStart);
		offsetX=0;
		offsetY=0;
		GameState.spriteOffsetX[GameState.selectedSprite]=0;
		GameState.spriteOffsetY[GameState.selectedSprite]=0;
	}
	
	/**
	 * Eleven calls take animStep from 0 to 11: the first ten paint the progress screen, and the
	 * eleventh loads the level. It expects animStep to be 0 on entry, which the last call
	 * restores.
	 */
	private void loadLevelWithProgress(){
		for(int i=0;i<11;i++)stepProgress();
	}
	
	private void stepProgress(){
		screenState=20;
		GameState.animStep+=1;
		// serviceRepaints makes each progress frame paint before the next step, since this loop
		// runs without returning to the event loop.
		repaint();
		serviceRepaints();
		if(GameState.animStep>10){
			GameState.animStep=0;
			loadLevel(GameState.levelStart);
			// Fresh per-sprite offsets, one pair per loaded sprite, used for drawing a pushed box
			// between cells.
			GameState.spriteOffsetX=new int[spriteCount];
			GameState.spriteOffsetY=new int[spriteCount];
			for(byte i=0;i<spriteCount;i++){
				GameState.spriteOffsetX[i]=0;
				GameState.spriteOffsetY[i]=0;
			}
			screenState=15;
		}
	}
	
	/**
	 * A held key repeats movement only in play, reusing the game action stored by keyPressed.
	 */
	public final void keyRepeated(int c){
		if(screenState==15)handleGameKey(c,lastGameAction);
	}
	
	public final void keyReleased(int c){
		try{
			lastGameAction=getGameAction(c);
		}catch(Exception ex){}
		// The action read above is overwritten with -1000, so no handler matches a stale action
		// after release.
		lastGameAction=-1000;
	}
	
	//right soft key codes of the various handset makers
	private static boolean isRightSoftKey(int gameCode,int key){
		// Each pair matches a raw key code with the game action reported for it. A value of 0
		// means the code has no game action, and a few codes are also accepted when reported as
		// FIRE.
		if((key==0&&gameCode==-22)||((key==Integer.MIN_VALUE||key==0)&&gameCode==-7)||((key==Canvas.FIRE||key==0)&&gameCode==-4)||(key==0&&gameCode==57346)||(key==Canvas.FIRE&&gameCode==-7)||(key==0&&gameCode==22)||(key==0&&gameCode==-203)){
			return true;
		}
		return false;
	}
	
	//left soft key codes of the various handset makers
	private static boolean isLeftSoftKey(int gameCode,int key){
		if((key==0&&gameCode==-21)||((key==Integer.MIN_VALUE||key==0)&&gameCode==-6)||((key==Canvas.FIRE||key==0)&&gameCode==-1)||(key==0&&gameCode==57345)||(key==Canvas.FIRE&&gameCode==-6)||(key==0&&gameCode==21)||(key==0&&gameCode==-202)){
			return true;
		}
		return false;
	}
}
