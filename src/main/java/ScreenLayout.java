/**
 * Holds the game's screen geometry as public static ints and arrays, with no instances. Any class
 * can read these fields and may reassign them. A static initializer fills them in once, when the
 * class is first used, so readers never see the fields' default zeros.
 */
public final class ScreenLayout
{
public static int textCenterY;
public static int popupY;

public static int screenWidth;
public static int panelCenterY;

public static int statsX1;
public static int statsY1;
public static int statsX2;
public static int statsY2;

public static int roundX1;
public static int roundY1;
public static int roundX2;
public static int roundY2;

public static int screenHeight;
public static int gridTitleY;

public static int statsX3;
public static int statsY3;
public static int statsX4;
public static int statsY4;
/**
 * Starts at 14, but TextRenderer overwrites it with 14 or 16 on every draw. Its current value
 * therefore reflects the last font drawn.
 */
public static int tileHeight;
public static int optionRowHeight;

public static int iconYOffset;
public static int roundSize;
public static int iconRightOffset;
public static int rowHeight;
public static int soundIconSize;
public static String countSuffix;

public static int iconRightX;
public static int iconLeftX;
public static int levelListTitleY;
/**
 * TextRenderer compares GameState.mapMaxCol and mapMaxRow against this limit to choose a glyph
 * cell width.
 */
public static int smallMapLimit;
public static int cellX1;
public static int cellX2;
public static int cellX3;
public static int cellX4;
public static int cellX5;
public static int cellX6;
public static int cellY1;
public static int cellY2;
public static int cellY3;
public static int statY1;
public static int statY2;
public static int statX2;
public static int statX3;
public static int timerX;
public static int menuY3;
public static int arrowAX;

public static int bestMovesY;
public static int bestNameY;
public static int statsValueY;
public static int solvedTextY;
public static int movesX;
public static int labelY;
public static int statsLabelY;
public static int solvedY;
public static int timerValueY;
public static int menuY1;
public static int menuY2;
public static int popupX;
public static int nameY; 
public static int arrowBX;

/**
 * These six arrays are set in textual order, before the static block runs, and each holds four
 * values. Because they are public and mutable, a write through any reference changes the values
 * every reader sees.
 */
public static int[] lineLeftA = {104, 74, 151, 121};
public static int[] lineLeftB = {104, 121, 151, 74};
public static int[] lineRightA = {57, 121, 104, 168};
public static int[] lineRightB = {57, 168, 104, 121};
public static int[] lineUpA = {104, 121, 151, 168};
public static int[] lineUpB = {104, 168, 151, 121};

public static int menuStartY;
public static int textStartY;
public static int panelOffset;
public static int statSize;

public static int soundButtonY;
public static int soundButtonX2;
public static int soundButtonX;
public static int soundIconX2;

public static int soundIconY;
public static int soundIconX;
public static int arrowY;
public static int optionStartY;

public static int titleY;
public static int levelListStartY;
public static int wrapWidth;
public static int linesPerPage;

public static int timerLabelY;
public static int questionY;
public static int soundOffset;

/**
 * Runs once at class initialization. The scalar fields above get their values only here, since
 * only the arrays have initializers.
 */
static
{
    timerLabelY = 8;
    iconRightOffset = 21;
    smallMapLimit = 10;
    // soundOffset is the only negative value set in this block.
    soundOffset = -3;
    questionY = 170;
    arrowBX = 160;
    nameY = 90;
    menuY1 = 55;
    timerValueY = 22;
    menuY2 = 70;
    popupX = 6;
    statsLabelY = 10;
    solvedY = 6;
    labelY = 165;
    movesX = 130;
    statsValueY = 150;
    solvedTextY = 120;
    bestMovesY = 75;
    bestNameY = 60;    
    
    iconYOffset = 21;
    roundSize = 27;
    rowHeight = 20;
    soundIconSize = 40;
    
    // countSuffix is the only non-numeric setting in this block.
    countSuffix = ":10";
    iconLeftX = 5;
    levelListTitleY = 10;
    
    textCenterY = 280;
    popupY = 26;
    
    
    screenWidth = 176;
    // panelCenterY evaluates to 105.
    panelCenterY = 3*35;
    optionRowHeight = 32;
    
    iconRightX = 161;
    tileHeight = 14;
    
    roundX2 = 66; 
    roundY2 = 133;
    roundX1 = 114;
    roundY1 = 83;
    
    statsX1 = 71;
    statsY1 = 58;
    statsX2 = 128;
    statsY2 = 58;
    
    statsX3 = 71;
    statsY3 = 170;
    statsX4 = 128;
    statsY4 = 170;
    
    cellX1 = 60;
    cellX2 = 80; 
    cellX3 = 90;
    cellX4 = 110;
    
    
    cellX5 = 130;
    cellX6 = 140;
    cellY1 = 115; 
    cellY2 = 95;
    
    cellY3 = 85;
    statY1 = 74;
    statY2 = 122;
    statX2 = 56;
    
    statX3 = 104;
    timerX = 46;
    menuY3 = 136;
    arrowAX = 46;
    
    screenHeight = 208;
    gridTitleY = 170;
    
    
    soundButtonY = 90;
    soundButtonX2 = 156;
    soundButtonX = 43;
    soundIconX2 = 119;
    
    soundIconY = 87;
    soundIconX = 40;
    arrowY = 208;
    optionStartY = 65;
    
    titleY = 30;
    levelListStartY = 70;
    wrapWidth = 22;
    linesPerPage = 10;
    
    menuStartY = 86;
    textStartY = 60;
    panelOffset = 15;
    statSize = 47;
}
}
