/**
 * Holds the game's shared state as public static fields, with no instances, as ScreenLayout holds
 * the geometry. SokobanCanvas reads and writes them; TextRenderer reads the map size. The tables
 * that are read before anything writes them get their values here.
 */
public final class GameState
{
// images, loaded by SokobanCanvas.loadImages and loadLevel
public static javax.microedition.lcdui.Image backgroundImage;
public static javax.microedition.lcdui.Image textPanelImage;
public static javax.microedition.lcdui.Image gameBackground;
public static javax.microedition.lcdui.Image okIcon;
public static javax.microedition.lcdui.Image backIcon;
public static javax.microedition.lcdui.Image undoIcon;
public static javax.microedition.lcdui.Image floorShadowImage;
public static javax.microedition.lcdui.Image soundToggleImage;
public static javax.microedition.lcdui.Image menuButtonImage;
public static javax.microedition.lcdui.Image syringeImage;
public static javax.microedition.lcdui.Image whiteFont;
public static javax.microedition.lcdui.Image redFont;
public static javax.microedition.lcdui.Image profilePanelImage;
public static javax.microedition.lcdui.Image miniFloorImage;
public static javax.microedition.lcdui.Image miniWallImage;
public static javax.microedition.lcdui.Image tableAnimatedImage;
public static javax.microedition.lcdui.Image targetsImage;
public static javax.microedition.lcdui.Image tableNormalImage;
public static javax.microedition.lcdui.Image sokomanImage;
public static javax.microedition.lcdui.Image hospitalsImage;
public static javax.microedition.lcdui.Image arrowsImage;
public static javax.microedition.lcdui.Image schematicImage;
public static javax.microedition.lcdui.Image questionImage;
public static javax.microedition.lcdui.Image[] miniTileImages;
public static String[] splashFiles = {"/Presentacion.png"};

/**
 * The alphabet grid, rows of 26 read from /Textos/Alfabeto_unicode.txt. Fonts and sprite sheets
 * are grids in the same order, so a character names a cell in either.
 */
public static char[][] charAlphabet;
/** Glyph keys of the single-row strips; digitFrames[n] is also the alphabet's row 0, column n. */
public static char[] digitFrames = {'A', 'B', 'C', 'D', 'E'};
/**
 * Left and right trims of each cell, indexed row by row (row * 26 + column) as TextRenderer looks
 * them up. Zeros draw every cell at its full width.
 */
public static int[][] fontMetrics = new int[9*26][2];
public static int[][] altFont = new int[9*26][2];
public static int[][] digitColor = new int[9*26][2];
/**
 * Left and right edges of each glyph of the single-row strips: Flechas, Sonido_on_off, Siringe
 * and Interrogation_point.
 */
public static int[][] arrowFont = {{0, 16}, {16, 32}, {32, 48}, {48, 64}};
public static int[][] buttonFont = {{0, 34}, {34, 68}};
public static int[][] syringeFontColor = {{0, 120}, {120, 240}};
public static int[][] moveFont = {{0, 8}, {8, 16}};

// the nurse's animation frames, as alphabet cells of the nurse sheet; run() fills nine of them
public static char[] frameDownStand = new char[5];
public static char[] frameLeftStand = new char[5];
public static char[] frameUpStand = new char[5];
public static char[] frameRightStand = {'A', 'B', 'C', 'D', 'E'};
public static char[] frameLeftWalk = new char[5];
public static char[] frameRightWalk = new char[5];
public static char[] frameUpWalk = {'A', 'B', 'C', 'D', 'E'};
public static char[] frameDownWalk = {'A', 'B', 'C', 'D', 'E'};
public static char[] frameLeftCarry = new char[5];
public static char[] frameRightCarry = new char[5];
public static char[] frameUpCarry = new char[5];
public static char[] frameDownCarry = new char[5];
public static char[] playerFrameSet;
/** Frame order of a walk; each entry indexes playerFrameSet. */
public static int[] idleFrames = {0, 1, 2, 3, 4};

// menus: each entry is the text line of a row
public static int[] menuItemsMain = {2, 3, 4, 5};
public static int[] menuItemsA = {18, 19, 20, 21};
public static int[] menuItemsB = {22, 23, 24};
public static int[] menuItemsC = {25, 28};
public static int[] menuItemsD = {26, 27};
public static String[] languageLines;
public static boolean languageLoaded;
public static boolean soundOn;
public static int scrollPos;
public static int pendingTextId;
public static long blinkTime;
public static boolean blinkOn;
public static long arrowTime;
public static int arrowIndexA = 0;
public static int arrowIndexB = 2;

// profile name entry, letters by multi-tap on the phone keypad
public static String nameInput = "";
public static StringBuffer nameBuffer = new StringBuffer();
public static int nameCursor = -1;
public static int nameKeyIndex = -1;
public static int nameCharIndex = -1;
public static long nameKeyTime = 10L;
public static int nameMaxLength = 6;
public static boolean recordFound;
public static char[][] nameKeyChars = {
    {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
    {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'},
    {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}};

// the chosen profile: its name, open hospitals and solved levels
public static String profileName;
public static int unlockedCount;
public static int[] levelSolved = new int[40];
public static int[] perfScores = new int[40];
public static int packIndex;
public static int levelIndex;
public static int levelStart;
/** Number of each level in /Niveles/Prueba_1.txt, hospital h level n at h*10+n. */
public static int[] levelStarts = {
    1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};

// the level being played
public static int[][] mapTiles;
public static int[][] viewGrid;
public static int mapMaxRow;
public static int mapMaxCol;
public static int lastRow;
public static int lastCol;
public static int tileSize;
public static int gridOriginX;
public static int gridOriginY;
public static int[] spriteOffsetX;
public static int[] spriteOffsetY;
public static int selectedSprite;
public static boolean carrying;
public static int facing;
public static int lastFacing;
public static int directionCode;
public static boolean movingLeft;
public static boolean movingRight;
public static boolean movingUp;
public static boolean movingDown;
public static int historySize;
public static int moveCount;
public static int elapsedSeconds;
public static String minuteStr;
public static String secondStr;
public static long timerTime;
public static boolean hintShown;
public static int hintCounter;
public static int animIndex;
public static long animTime;
public static int flashFrame;
public static long frameTime;
public static int animStep;
public static boolean levelStartPending;
public static boolean levelComplete;

// the level-solved panel and the records of Max_Records_Sokoban
public static String[] recordLines;
public static String bestName;
public static int bestMoves;
public static String bestMovesStr;
public static boolean newRecord;
public static boolean perfectFlag;
public static int panelX = 10;
public static int panelY = 10;
public static int panelStep;
public static long panelTime;
public static boolean showNameStat;
public static boolean showPerfStat;
public static boolean showRecordStat;
}
