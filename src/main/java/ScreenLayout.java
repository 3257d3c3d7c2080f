/**
 * Holds the game's screen geometry as public static ints and arrays, with no instances. Any class
 * can read these fields and may reassign them. A static initializer fills them in once, when the
 * class is first used, so readers never see the fields' default zeros.
 */
public final class ScreenLayout
{
public static int mapWidth;
public static int mapHeight;

public static int boardWidth;
public static int boardHeight;

public static int buttonX;
public static int buttonY;
public static int buttonWidth;
public static int buttonHeight;

public static int panelX;
public static int panelY;
public static int panelWidth;
public static int panelHeight;

public static int menuWidth;
public static int menuHeight;

public static int textX;
public static int textY;
public static int textWidth;
public static int textHeight;
/**
 * Starts at 14, but TextRenderer overwrites it with 14 or 16 on every draw. Its current value
 * therefore reflects the last font drawn.
 */
public static int tileHeight;
public static int cellSize;

public static int iconX;
public static int iconY;
public static int iconSize;
public static int marginX;
public static int marginY;
public static String versionSuffix;

public static int titleY;
public static int borderWidth;
public static int borderHeight;
/**
 * TextRenderer compares GameState.viewWidth and viewHeight against this limit to choose a glyph
 * cell width.
 */
public static int smallScreenLimit;
public static int hudX;
public static int hudY;
public static int hudWidth;
public static int hudHeight;
public static int scoreX;
public static int scoreY;
public static int scoreWidth;
public static int scoreHeight;
public static int levelX;
public static int levelY;
public static int levelWidth;
public static int levelHeight;
public static int moveX;
public static int moveY;
public static int moveWidth;
public static int moveHeight;

public static int stepX;
public static int stepY;
public static int winX;
public static int winY;
public static int loseY;
public static int dialogY;
public static int soundX;
public static int soundY;
public static int soundWidth;
public static int soundHeight;
public static int musicX;
public static int musicY;
public static int musicWidth; 
public static int musicHeight;

/**
 * These six arrays are set in textual order, before the static block runs, and each holds four
 * values. Because they are public and mutable, a write through any reference changes the values
 * every reader sees.
 */
public static int[] leftOffsets = {104, 74, 151, 121};
public static int[] rightOffsets = {104, 121, 151, 74};
public static int[] topOffsets = {57, 121, 104, 168};
public static int[] bottomOffsets = {57, 168, 104, 121};
public static int[] frameOffsets = {104, 121, 151, 168};
public static int[] spriteOffsets = {104, 168, 151, 121};

public static int exitX;
public static int exitY;
public static int exitWidth;
public static int exitHeight;

public static int undoX;
public static int undoY;
public static int undoWidth;
public static int undoHeight;

public static int resetX;
public static int resetY;
public static int resetWidth;
public static int resetHeight;

public static int helpX;
public static int helpY;
public static int helpWidth;
public static int helpHeight;

public static int padding;
public static int gameOverY;
public static int minusOffset;

/**
 * Runs once at class initialization. The scalar fields above get their values only here, since
 * only the arrays have initializers.
 */
static
{
    padding = 8;
    iconSize = 21;
    smallScreenLimit = 10;
    // minusOffset is the only negative value set in this block.
    minusOffset = -3;
    gameOverY = 170;
    musicHeight = 160;
    musicWidth = 90;
    soundHeight = 55;
    soundWidth = 22;
    musicX = 70;
    musicY = 6;
    soundX = 10;
    soundY = 6;
    dialogY = 165;
    loseY = 130;
    winX = 150;
    winY = 120;
    stepX = 75;
    stepY = 60;    
    
    iconX = 21;
    iconY = 27;
    marginX = 20;
    marginY = 40;
    
    // versionSuffix is the only non-numeric setting in this block.
    versionSuffix = ":10";
    borderWidth = 5;
    borderHeight = 10;
    
    mapWidth = 280;
    mapHeight = 26;
    
    
    boardWidth = 176;
    // boardHeight evaluates to 105.
    boardHeight = 3*35;
    cellSize = 32;
    
    titleY = 161;
    tileHeight = 14;
    
    panelWidth = 66; 
    panelHeight = 133;
    panelX = 114;
    panelY = 83;
    
    buttonX = 71;
    buttonY = 58;
    buttonWidth = 128;
    buttonHeight = 58;
    
    textX = 71;
    textY = 170;
    textWidth = 128;
    textHeight = 170;
    
    hudX = 60;
    hudY = 80; 
    hudWidth = 90;
    hudHeight = 110;
    
    
    scoreX = 130;
    scoreY = 140;
    scoreWidth = 115; 
    scoreHeight = 95;
    
    levelX = 85;
    levelY = 74;
    levelWidth = 122;
    levelHeight = 56;
    
    moveX = 104;
    moveY = 46;
    moveWidth = 136;
    moveHeight = 46;
    
    menuWidth = 208;
    menuHeight = 170;
    
    
    undoX = 90;
    undoY = 156;
    undoWidth = 43;
    undoHeight = 119;
    
    resetX = 87;
    resetY = 40;
    resetWidth = 208;
    resetHeight = 65;
    
    helpX = 30;
    helpY = 70;
    helpWidth = 22;
    helpHeight = 10;
    
    exitX = 86;
    exitY = 60;
    exitWidth = 15;
    exitHeight = 47;
}
}
