/*
 * Runs a 240 by 320 handset game's screens from one canvas. Each frame, paint copies the requested
 * scene number nextScene into currentScreen, runs a timed flash effect, draws that scene and
 * overlays any pending message, then depth-sorts and flushes Painter's sprite list. keyPressed
 * switches on the same currentScreen and moves between screens through setScene, which also resets
 * the shared counter cursorIndex and records lastScene for back keys. Startup scene 20 loads the
 * data tables over 41 frames and creates the MainScene and BattleScene that later screens use.
 * Three save slots live in one RecordStore, written by saveSlot and read back by loadSlot in the
 * same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: dispatches painting by the current screen state.
 */
public final class GameCanvas extends Canvas {
   public static byte runState = 0;
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   /**
    * Font.getFont(face, style, size) with 0, 0 and 8 asks MIDP for the system face, plain style
    * and small size; the next two lines use size 0, the medium size, and 16, the large size.
    */
   protected static final Font FONT_SMALL = Font.getFont(0, 0, 8);
   protected static final Font FONT_MEDIUM = Font.getFont(0, 0, 0);
   protected static final Font FONT_LARGE = Font.getFont(0, 0, 16);
   /**
    * Line height of the small font. The dialog and task pages also use it as the horizontal step
    * between characters, so those glyphs sit in square cells.
    */
   public static int fontHeight = FONT_SMALL.getHeight();
   /**
    * Width of one sample character in the small font. All centring, wrapping and scroll decisions
    * treat every character as exactly this wide.
    */
   public static int charWidth = FONT_SMALL.stringWidth("\u5b57");
   /**
    * Raw negative key codes for the arrows, soft keys, fire and clear. keyPressed compares keyCode
    * against these directly, without getGameAction, so they must match the codes the device
    * reports.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   public static final int KEY_CLEAR = -11;
   /**
    * The number keys use the character codes '0' to '9', the same values as Canvas.KEY_NUM0 to
    * KEY_NUM9; the star and pound constants below likewise equal Canvas.KEY_STAR and KEY_POUND.
    */
   public static final byte KEY_NUM0 = 48;
   public static final byte KEY_NUM1 = 49;
   public static final byte KEY_NUM2 = 50;
   public static final byte KEY_NUM3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   public static final byte KEY_NUM6 = 54;
   public static final byte KEY_NUM7 = 55;
   public static final byte KEY_NUM8 = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   /**
    * The paint and keyPressed switches go by number, and what each number shows is decided there,
    * not by these names: for example 12 draws the sound prompt, 20 runs the startup loader and 45
    * scrolls the credits.
    */
   protected static final byte SCENE_NONE = -3;
   protected static final byte SCENE_EXIT = -2;
   protected static final byte SCENE_PAUSE = -1;
   protected static final byte SCENE_LOGO = 0;
   protected static final byte SCENE_LOADING = 1;
   protected static final byte SCENE_SOUND_PROMPT = 2;
   protected static final byte SCENE_SPLASH = 3;
   protected static final byte SCENE_CREDITS = 4;
   protected static final byte SCENE_INTRO = 5;
   protected static final byte SCENE_STORY = 6;
   protected static final byte SCENE_MAIN_MENU = 7;
   protected static final byte SCENE_MAP = 8;
   protected static final byte SCENE_BATTLE = 9;
   protected static final byte SCENE_DIALOG = 10;
   protected static final byte SCENE_GAME_MENU = 12;
   protected static final byte SCENE_STATUS = 14;
   protected static final byte SCENE_EQUIP = 15;
   protected static final byte SCENE_ITEMS = 18;
   protected static final byte SCENE_TASK = 19;
   protected static final byte SCENE_SYSTEM = 20;
   protected static final byte SCENE_SAVE = 21;
   protected static final byte SCENE_LOAD = 22;
   protected static final byte SCENE_SETTINGS = 23;
   protected static final byte SCENE_HELP = 25;
   protected static final byte SCENE_ABOUT = 26;
   protected static final byte SCENE_SHOP = 27;
   protected static final byte SCENE_WEAPON_SHOP = 28;
   protected static final byte SCENE_ITEM_SHOP = 29;
   protected static final byte SCENE_INN = 31;
   protected static final byte SCENE_GAME_OVER = 32;
   protected static final byte SCENE_VICTORY = 35;
   protected static final byte SCENE_LEVEL_UP = 36;
   protected static final byte SCENE_SKILL = 37;
   protected static final byte SCENE_FORGE = 38;
   protected static final byte SCENE_SWORD_STONE = 39;
   protected static final byte SCENE_WORLD_MAP = 40;
   protected static final byte SCENE_CUTSCENE = 41;
   protected static final byte SCENE_TIP = 42;
   protected static final byte SCENE_CONFIRM = 43;
   protected static final byte SCENE_QUIT_CONFIRM = 44;
   protected static final byte SCENE_MUSIC_SETTING = 45;
   protected static final byte SCENE_RANKING = 46;
   protected static final byte SCENE_ACHIEVEMENT = 47;
   protected static final byte SCENE_PARTY = 48;
   protected static final byte SCENE_FORMATION = 49;
   protected static final byte SCENE_TRANSITION = 50;
   protected static final byte SCENE_CHAPTER = 51;
   protected static final byte SCENE_ENDING = 53;
   protected static final byte SCENE_PURCHASE = 54;
   protected static final byte SCENE_REWARD = 55;
   protected static final byte SCENE_REGISTER = 56;
   protected static final byte SCENE_RECHARGE = 57;
   protected static final byte SCENE_MORE_GAMES = 58;
   /**
    * paint answers states -50, -51 and -52 with SplashScreen prompts, and keyPressed answers them
    * with the soft-key and link handlers.
    */
   protected static final byte SCENE_FADE_OUT = -50;
   protected static final byte SCENE_FADE_IN = -51;
   protected static final byte SCENE_WAIT = -52;
   /**
    * Scene requested by setScene. paint copies it into currentScreen at the start of the next
    * frame, so a change never takes effect partway through a frame's drawing or a key handler.
    */
   static byte nextScene = -3;
   /**
    * Holds the value nextScene had before the last setScene call. Back keys return to it, and
    * scene 29 uses it to tell which list opened the quantity picker.
    */
   static byte lastScene = -3;
   static int frameCounter = 0;
   /**
    * Counts paint calls. Blinking text picks its colour from paintCount % 3, so it is highlighted
    * one frame in three.
    */
   public static int paintCount = 0;
   MainScene mainScene;
   /**
    * Set by the constructor so static code, such as the scene 57 key handler, can reach this
    * canvas.
    */
   static GameCanvas instance;
   byte subState = 0;
   /**
    * Shared progress counter of drawScrollImage and drawCredits; setScene does not reset it.
    */
   static int drawStep;
   static final int DEFAULT_STEP = 1;
   /**
    * Credit text lines for drawCredits. When this is null, the credits scene switches to scene 7
    * as soon as the background bands are in place.
    */
   public static String[] creditLines;
   /**
    * Image id for the credits background; -1 skips drawing the three bands.
    */
   public static short backgroundImage;
   public static int menuItemHeight = 30;
   public static int menuWidth = 80;
   int tickCount;
   static int globalTimer;
   /**
    * Point passed to drawAnimation on every frame; the effects it queues are placed relative to
    * it.
    */
   static int cursorX = 0;
   static int cursorY = 0;
   /**
    * Logo drop of scene 0: updateAnimation lowers iconY by 10 per frame while it is at or above
    * baseY, then counts dropTimer up to 15 before opening the title menu.
    */
   int baseX = 205;
   int baseY = 244;
   int iconOffsetX = 15;
   /**
    * Frames counted after the logo lands. Image 156 appears once this exceeds 1, image 155 once it
    * exceeds 6, and reaching 15 ends scene 0. Any value above 6 makes drawStatusIcons show both
    * images.
    */
   int dropTimer = 0;
   /**
    * Starts below the 320 px screen. With anchor 36 it gives the bottom edge of logo image 267.
    */
   int iconY = 398;
   int firstIconX = 10;
   static int itemCursor = 0;
   /**
    * First index in talkChars of the dialog page being shown; drawScrollingText moves it forward
    * 20 characters at a time.
    */
   static int pageStart = 0;
   byte blinkState = 0;
   /**
    * Index into tipLines, picked again each time scene 1 is entered.
    */
   static int tipIndex;
   /**
    * Loading tips. drawLevelStart shows the one at tipIndex, wrapped at 12 characters per line.
    */
   static String[] tipLines = {"\u53ca\u65f6\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u4fdd\u5b58\u6e38\u620f\uff0c\u53ef\u4ee5\u4f7f\u4f60\u514d\u53d7\u635f\u5931",
         "\u9002\u65f6\u524d\u5f80\u6b66\u5668\u5e97\u66f4\u6362\u88c5\u5907\uff0c\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u4e3a\u8f7b\u677e",
         "\u8bb0\u5f97\u5728\u9053\u5177\u5e97\u8d2d\u4e70\u836f\u54c1\uff0c\u4ee5\u5907\u4e0d\u65f6\u4e4b\u9700",
         "\u91d1\u8272\u5b9d\u7bb1\u4e2d\u6709\u7740\u66f4\u597d\u7684\u88c5\u5907",
         "\u5de6\u8f6f\u952e\u6253\u5f00\u6e38\u620f\u83dc\u5355",
         "\u5728\u9152\u5e97\u4e2d\u4f11\u606f\u53ef\u4ee5\u4f7f\u4f60\u5b8c\u5168\u6062\u590d",
         "\u6218\u6597\u4e2d\u53ef\u4ee5\u8d2d\u4e70\u836f\u54c1\uff0c\u4e14\u4e0d\u5360\u56de\u5408",
         "\u5728\u4f60\u5fd8\u8bb0\u5192\u9669\u4efb\u52a1\u65f6\u8bb0\u5f97\u67e5\u770b\u4efb\u52a1",
         "\u964d\u5c5e\u6027\u7684\u6280\u80fd\u5728BOSS\u6218\u4e2d\u80fd\u8d77\u5230\u4e8b\u534a\u529f\u500d\u7684\u6548\u679c"};
   static int textIndex;
   static String messageText;
   static String[] messageLines;
   static boolean messageVisible;
   public static final int LINE_COUNT = 7;
   int timeLimit = 600;
   static byte textSpeed = 15;
   /**
    * Frame counter of stepStripTransition. It is reset to 0 once the transition completes, so the
    * next transition starts from the left.
    */
   static byte stripStep;
   /**
    * drawAbout shows these six entries per page; the 12 entries make two pages.
    */
   private static final String[] aboutLines = {"\u5f00\u53d1\u5546\uff1a", "\u793a\u4f8b\u5a31\u4e50",
         "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000",
         "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support", "@mail.example", "\u5f20\u4e09\u4e3a\u516c\u53f8",
         "\u5251\u4fa0\u65e0\u53cc-\u9b54\u5973\u67d4\u60c5", "\u6e38\u620f\u7684\u8f6f\u4ef6",
         "\u8457\u4f5c\u6743\u4eba"};
   /**
    * drawHelp shows these six entries per page; the 48 entries make (47 / 6) + 1 = 8 pages, and
    * empty strings give blank lines.
    */
   private static final String[] helpLines = {"\u6545\u4e8b\u80cc\u666f:",
         "\u5927\u660e\u56fd\u52bf\u65e5\u8870\uff0c\u5185\u5fe7",
         "\u5916\u60a3\u7eb7\u81f3\u6c93\u6765\u3002\u6b66\u5f53",
         "\u503e\u5c3d\u5168\u529b\u652f\u6301\u5927\u660e\u62b5",
         "\u5fa1\u5916\u654c\u5973\u771f\u3002\u5728\u4e00\u6b21",
         "\u5973\u771f\u65cf\u7b56\u5212\u7684\u523a\u6740\u4e8b",
         "\u4ef6\u4e2d\uff0c\u6b66\u5f53\u5f1f\u5b50\u5353\u4e00",
         "\u822a\u4e0e\u9b54\u5973\u7ec3\u9713\u88f3\u76f8\u8bc6\uff0c",
         "\u4e8c\u4eba\u7ecf\u5386\u751f\u6b7b\u79bb\u522b\uff0c\u4e92",
         "\u751f\u7231\u610f\uff0c\u9042\u8ba2\u4e0b\u76df\u8a93\uff0c",
         ",\u6c38\u7ed3\u540c\u5fc3\u3002\u5973\u771f\u9996\u9886",
         "\u5c3c\u52d8\u5916\u5170\u4ece\u4e2d\u963b\u6320\uff0c",
         "\u8bbe\u4e0b\u79bb\u95f4\u8ba1\u3002\u5353\u4e00\u822a",
         "\u56e0\u5e08\u7236\u5e08\u5f1f\u60e8\u6b7b\uff0c\u8d28",
         "\u7591\u7ec3\u9713\u88f3\uff1b\u7ec3\u9713\u88f3\u4f24",
         "\u5fc3\u6b32\u7edd\uff0c\u9752\u4e1d\u53d8\u96ea\uff1b",
         "\u5353\u4e00\u822a\u4ece\u6b64\u5728\u5929\u5c71\u4e4b", "\u5dc5\u61ca\u6094\u7ec8\u751f\u2026\u2026", "",
         "--\u64cd\u4f5c\u8bf4\u660e--", "\u65b9\u5411\u952e:\u89d2\u8272\u79fb\u52a8/\u9009\u62e9",
         "\u5de6\u8f6f\u952e:\u83dc\u5355/\u786e\u5b9a", "\u53f3\u8f6f\u952e:\u53d6\u6d88",
         "\u786e\u5b9a\u952e:\u786e\u5b9a/\u5bf9\u8bdd", "\u5feb\u6377\u64cd\u4f5c\u952e\uff1a",
         "*\u952e\uff0c\u5feb\u901f\u6253\u5f00\u4efb\u52a1\u63d0\u793a\u3002", "--\u6e38\u620f\u83dc\u5355--",
         "\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\u53ef\u4ee5",
         "\u6253\u5f00\u83dc\u5355\uff0c\u5de6\u53f3\u9009\u62e9",
         "\u9879\u76ee\uff0c\u70b9\u51fb\u786e\u5b9a\u8fdb\u5165", "\u70b9\u51fb\u8fd4\u56de\u79bb\u5f00\u3002",
         "\u83dc\u5355\u4e0b\u65b9\u663e\u793a\u6e38\u620f\u91d1\u94b1", "\u83dc\u5355\u9009\u9879\uff1a",
         "\u4eba\u7269\uff1a\u67e5\u770b\u4eba\u7269\u72b6\u6001\uff0c",
         "\u5de6\u53f3\u9009\u62e9\u4eba\u7269\uff0c",
         "\u88c5\u5907\uff1a\u66f4\u6539\u4eba\u7269\u7684\u88c5\u5907",
         "\u5de6\u53f3\u9009\u62e9\u4eba\u7269\uff0c\u4e0a\u4e0b\u9009", "\u62e9\u88c5\u5907\u4f4d\u7f6e\u3002",
         "\u9053\u5177\uff1a\u643a\u5e26\u7684\u7269\u54c1\u3002\u5206",
         "\u4e3a\u9053\u5177\uff0c\u88c5\u5907\uff0c\u8bd5\u5251\u77f3",
         "3\u7c7b\u3002\u4e0a\u4e0b\u9009\u62e9\u7c7b\u578b\uff0c", "\u5de6\u53f3\u8fdb\u5165\u5217\u8868\u3002",
         "\u63d0\u793a\uff1a\u67e5\u770b\u5f53\u524d\u7684", "\u4efb\u52a1\u63d0\u793a\uff0c\u786e\u8ba4\u4e0b",
         "\u4e00\u6b65\u7684\u884c\u52a8\u3002", "\u7cfb\u7edf\uff1a\u53ef\u4ee5\u5b58\u50a8\u548c\u8bfb\u53d6",
         "\u6e38\u620f\u8fdb\u5ea6\uff0c\u8bbe\u7f6e\u97f3\u4e50",
         "\u53ca\u67e5\u770b\u6e38\u620f\u8bf4\u660e\u3002"};
   private int selectedOption;
   final int optionCount;
   static int loadProgress = 0;
   /**
    * Request for the pause screen. paint checks it only while scene 7 is drawn, and the pause
    * screen clears it.
    */
   static boolean paused;
   boolean confirmPending;
   /**
    * True from a fire or 5 press until the key is released or setScene runs.
    */
   public static boolean actionKeyHeld = false;
   public int keyCode;
   public int lastKeyCode;
   int pressedKey;
   static boolean soundEnabled;
   /**
    * Last key code that got past the early returns of keyPressed; 999 until the first such key.
    */
   static int lastKey = 999;
   boolean repaintNeeded;
   byte menuIndex;
   byte subMenuIndex;
   byte menuPage;
   static boolean gameLoaded = false;
   int listTop;
   int listVisibleCount;
   int listOffset;
   static boolean saveExists;
   public static byte saveSlot;
   public static boolean gameOver = false;
   public static final int ROW_COUNT = 8;
   static int rowIndex;
   boolean dialogOpen;
   byte dialogType;
   int dialogTimer;
   /**
    * Opened by openStore and closed again at the end of each save, load or initRecords call, so it
    * is only valid inside those calls.
    */
   static RecordStore recordStore;
   /**
    * Refreshed at each save, to stamp the slot with month, day, hour and minute.
    */
   Calendar calendar;
   /**
    * Backing vector that showShortList, showItemList and showAltList empty and refill. itemList
    * then refers to it, so opening one of these lists replaces the list shown before.
    */
   Vector messageQueue;
   int queueIndex;
   static String[] nameTable;
   static char[] nameChars;
   static String[] skillTable;
   static char[] skillChars;
   static String[] itemTable;
   /**
    * Colour code for each character of the dialog text. parseTextLines fills it alongside
    * talkChars, and colorFor turns each code into a colour.
    */
   static char[] talkColors;
   static final byte INPUT_LIMIT = 10;
   static final byte INPUT_ROWS = 2;
   static String inputText;
   static int inputCursor;
   static int inputX;
   static int inputY;
   static int inputPage;
   static int inputMode;
   static boolean inputActive;
   public static boolean demoMode = false;
   private static final String[] recruitHintLines = {"\u601d\u601d\u5973\u738b\u4e0d\u4f46\u5e74",
         "\u8f7b\u8c8c\u7f8e\uff0c\u800c\u4e14\u5b9e\u529b", "\u8d85\u7fa4\u3002\u5982\u679c\u60f3\u8ba9\u5979",
         "\u52a0\u5165\u5c31\u53bb\u5357\u4eac\u5427\uff01"};
   static int panelY = 110;
   int battleTurn;
   byte memberCount;
   byte menuCursor;
   boolean menuOpen;
   int menuAnim;
   public int selectedRole;
   String[] infoLines;
   public int selectedSlot;
   byte equipCursor;
   byte equipType;
   byte equipPage;
   byte equipIndex;
   String[] equipEffectNames;
   byte effectIndex;
   int itemCount;
   int itemPage;
   public byte shopType;
   public byte shopCursor;
   static byte[] taskFlags = new byte[39];
   boolean taskViewOpen;
   int taskScroll;
   short[][] shopItems;
   short[][] shopPrices;
   static int shopItemCount;
   public static final int SHOP_COLUMNS = 4;
   public static final int SHOP_ROWS = 4;
   public static int moneyDelta;
   /**
    * Source rectangles in image 163. drawStatBars draws entries 1 to 3 as the three bag type
    * labels.
    */
   int[][] iconRects;
   byte skillCursor;
   byte skillPage;
   byte skillIndex;
   /**
    * skillRows by skillColumns (4 by 6, set in the constructor) is the grid used by every icon
    * grid screen. Cursor moves add or subtract skillColumns to change row.
    */
   byte skillRows;
   byte skillColumns;
   int animTick;
   boolean animRunning;
   static int battleX;
   static int battleY;
   public static final int MAX_PARTY = 3;
   public static int turnCount;
   static int enemyIndex = 0;
   private static String[] cachedStrings;
   private static Character[] cachedChars;
   static final int SLOT_COUNT = 7;
   private int forgeCursor;
   final int forgeRows;
   final int forgeColumns;
   public static final int MAX_ITEMS_PER_PAGE = 5;
   Actor[] actors;
   Vector effects;
   int effectTimer;
   int effectX;
   int effectY;
   static int eventIndex = 0;
   static String eventText;
   static byte eventStep = 4;
   static byte eventState;
   byte[] menuOrder;
   byte[] menuOrderExtended;

   /**
    * Java runs the field initialisers, such as soundPlayer and the logo positions, before this
    * body, so those fields already hold their values here.
    */
   public GameCanvas() {
      optionCount = 6;
      inputLocked = false;
      confirmPending = false;
      pressedKey = -1;
      repaintNeeded = false;
      menuIndex = 0;
      subMenuIndex = 0;
      menuPage = 0;
      listTop = 0;
      listVisibleCount = 3;
      listOffset = 0;
      dialogOpen = false;
      messageQueue = new Vector<>();
      battleTurn = 0;
      memberCount = 2;
      // One entry per menu tab. Its length is the number of tabs that mode cycles through in scene
      // 3, and drawMenuList draws one icon per entry.
      iconToTypeMap = new byte[]{0, 1, 2, 3, 4, 5, 6};
      menuCursor = 0;
      menuOpen = false;
      menuAnim = 0;
      selectedRole = 0;
      infoLines = new String[9];
      selectedSlot = 0;
      equipCursor = 0;
      equipType = 0;
      equipPage = 0;
      equipIndex = 0;
      // Indexed by suit number, from getSuitIndex or from an equipment's suit. Index 13, the value
      // for no matching set, is an empty string, as is index 0.
      equipEffectNames = new String[]{"", "\u653b\u51fb\u63d0\u534720%", "\u5fc5\u5b9a\u5148\u52a8", "\u5fc5\u6740\u7387+15%",
            "\u6012\u6c14\u69fd\u589e\u52a0", "\u6210\u957f\u7387\u63d0\u9ad8",
            "\u5168\u5f02\u5e38\u72b6\u6001\u514d\u75ab", "\u83b7\u5f97\u7ecf\u9a8c\u52a0\u500d",
            "\u884c\u8d70\u901f\u5ea6\u52a0\u5feb", "\u653b\u51fb\u65e0\u89c6\u9632\u5fa1",
            "\u5355\u4f53\u653b\u51fb\u7fa4\u4f53\u5316", "\u6389\u5b9d\u7387\u63d0\u9ad8",
            "\u5fc5\u5b9a\u66b4\u51fb", ""};
      effectIndex = 0;
      shopType = 1;
      shopCursor = 0;
      taskViewOpen = false;
      // Rectangles {x, y, w, h} in image 163, used by drawStatBars.
      iconRects = new int[][]{{0, 0, 28, 19}, {0, 19, 28, 16}, {0, 35, 28, 15}, {0, 50, 29, 15}};
      skillCursor = 0;
      skillPage = 0;
      skillIndex = 0;
      // Rows and columns of the icon grids: cell k is column k % 6 and row k / 6, so cell 13 is
      // column 1 of row 2.
      skillRows = 4;
      skillColumns = 6;
      animTick = 0;
      animRunning = false;
      forgeRows = 5;
      forgeColumns = 5;
      menuOrder = new byte[]{0, 1, 2, 3, 4, 5, 6};
      menuOrderExtended = new byte[]{0, 1, 2, 3, 4, 5, 6, 11};
      // setFullScreenMode(true) lets the canvas cover the whole display, which the fixed 240 by
      // 320 layout relies on.
      this.setFullScreenMode(true);
      instance = this;
      // Loads the splash images before the first paint. nextScene starts at -3, which paint
      // answers with SplashScreen.drawIntro.
      SplashScreen.loadImages();
   }

   /**
    * cursorIndex is one counter shared by all scenes. Timed screens count frames in it, menus use
    * it as the selected row, the about and help pages use it as the page number, and the credits
    * use it as the scroll offset; resetting it here starts each of them at 0. The switch itself
    * waits for the next paint, so currentScreen keeps the old scene for the rest of the current
    * handler or frame.
    */
   public static void setScene(byte scene) {
      // Resetting cursorIndex here gives every scene a fresh counter. Scenes that reuse it as a
      // cursor also start at 0.
      cursorIndex = 0;
      // lastScene takes the previously requested nextScene, not the scene being left. nextScene
      // is replaced directly.
      lastScene = nextScene;
      nextScene = scene;
      // A fire key held across the switch is not reported as held in the new scene until it is
      // pressed again.
      actionKeyHeld = false;
      if (scene == SCENE_LOADING) {
         // Entering scene 1 picks a random tipLines entry into tipIndex.
         tipIndex = MainScene.randomInt(tipLines.length - 1);
      }
   }

   /**
    * Covers the screen with a white rectangle at the camera origin on layer 0; drawGameOver uses
    * it as the backdrop.
    */
   public void drawIntro() {
      Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 16777215, 0);
   }

   /**
    * Draws one tab icon per entry, 18 px apart, from the unselected strip at y 105 of image 179,
    * then draws the selected tab again from its own 15 px row. Earlier icons get higher layers (10
    * - i), so each overlaps the one to its right, and the selected one gets 50 more so it sits
    * above them all.
    */
   public void drawMenuList(int x, int y, int selectIndex, int fadeIn) {
      for(int i = 0; i < iconToTypeMap.length; ++i) {
         Painter.draw(179, x + 18 * i, y + 2, 0, 105, 37, 15, 36, (byte)0, 10 - i + fadeIn);
      }

      Painter.draw(179, x + 18 * selectIndex, y, 0, selectIndex * 15, 37, 15, 36, (byte)0, 10 - selectIndex + 50 + fadeIn);
   }

   // Reveals the image from the bottom up, one more pixel row per call
   public static void drawScrollImage(short imgId, int dx, int sy, int height, int dy) {
      // Width and height of the whole source image.
      int w = Painter.getImage(imgId).getWidth();
      int orgH = Painter.getImage(imgId).getHeight();
      if (orgH <= height) {
         height = orgH;
      }

      // The source window starts at the bottom of the image and moves up one pixel per call until
      // it reaches the top. For a 100 px image shown 40 px high, the source y goes 60, 59 and so
      // on down to 0, then stays there.
      Painter.draw(imgId, dx, sy, 0, Math.max(0, orgH - height - drawStep * 1), w, height, 20, (byte)0, dy);
      ++drawStep;
   }

   /**
    * Scene 45: the background bands slide in, then the credit lines scroll up from the lower
    * third, then the game goes on to the map scene 7. drawStep is not reset by setScene, so a
    * value already at 240 or more skips the slide.
    */
   private void drawCredits(int dx, int dy) {
      int w = Painter.getImage(backgroundImage).getWidth();
      int h = Painter.getImage(backgroundImage).getHeight();
      // The background slides in as three horizontal bands from alternating sides
      if (backgroundImage != -1) {
         // The top and bottom thirds start 240 pixels to the right and the middle third starts 240
         // pixels to the left. All three line up at dx exactly when drawStep is 240.
         Painter.draw(backgroundImage, dx + 240 - drawStep, dy, 0, 0, w, h / 3, 20, (byte)0, 3);
         Painter.draw(backgroundImage, dx - 240 + drawStep, dy + h / 3, 0, h / 3, w, h / 3, 20, (byte)0, 1);
         Painter.draw(backgroundImage, dx + 240 - drawStep, dy + h / 3 * 2, 0, h / 3 * 2, w, h / 3, 20, (byte)0, 3);
      }

      int i;
      // Each line starts h / 3 above the bottom of the screen, 25 px below the line before it, and
      // moves up one pixel per frame through cursorIndex. Keys 2 and 8 in scene 45 also shift it.
      if (creditLines != null && drawStep >= 240) {
         for(i = 0; i < creditLines.length; ++i) {
            // Outlined text: four shifted dark copies, then the light text on top
            Painter.draw((byte)4, creditLines[i], dx + 120 + 1, dy + 320 - h / 3 + i * 25 - cursorIndex, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120 - 1, dy + 320 - h / 3 + i * 25 - cursorIndex, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - cursorIndex + 1, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - cursorIndex - 1, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - cursorIndex, 17, 12761244, 2);
         }
      }

      if (drawStep >= 240) {
         if (creditLines != null) {
            ++cursorIndex;
            // The lines scroll up one pixel per frame. With 4 credit lines the scene ends after
            // cursorIndex reaches 106 + 100 = 206 frames, then switches to scene 7.
            if (cursorIndex >= 106 + 25 * creditLines.length) {
               setScene((byte)7);
            }
         } else {
            setScene((byte)7);
         }
      } else {
         // The bands move 5 pixels per frame, so they reach their resting place at drawStep
         // 240 after 48 frames. The credit text only starts once they have.
         drawStep += 5;
      }

      // Red label in the bottom-left corner (anchor 36, BOTTOM|LEFT), over the left soft key,
      // which keyPressed maps to scene 7 while this scene is up.
      Painter.draw((byte)4, "跳过", dx + 10, dy + 320, 36, 16711680, 20);
   }

   /**
    * Scene 12. keyPressed answers either soft key by going to scene 20, the startup loader; the
    * right soft key first sets the volume to 0.
    */
   private void drawSoundPrompt(Graphics graphics) {
      fillScreen(graphics, 0);
      String[] promptLines = new String[]{"是否打开声音？"};
      // Anchor 32|1 is BOTTOM|HCENTER, so the line's bottom edge sits at the vertical middle of
      // the screen.
      Painter.draw((byte)4, promptLines[0], MapScene.scrollX + 120, MapScene.scrollY + 160, 32 | 1, 16777215, 50);
      // Shows both soft-key glyphs: region 0 on the left and region 1 on the right.
      this.drawArrows(0, 1);
   }

   /**
    * Scene 2, the title menu. It draws the same background and images the logo drop ends on, plus
    * the menu strip, whose highlighted cell follows cursorIndex. keyPressed moves cursorIndex
    * through 0 to 6 with wrap-around and opens the chosen screen.
    */
   private void drawStatusIcons() {
      // The title is always drawn at camera 0,0, whatever map scroll a previous game left behind.
      MapScene.setScroll(0, 0);
      byte[] indices = new byte[]{1, 0, 2, 3, 4, 5, 6};
      Painter.draw(241, MapScene.scrollX, MapScene.scrollY, 20, (byte)0, 1);
      if (this.dropTimer > 1) {
         Painter.draw(156, MapScene.scrollX + this.firstIconX, MapScene.scrollY + this.firstIconY, 20, (byte)0, 3);
      }

      if (this.dropTimer > 6) {
         Painter.draw(155, MapScene.scrollX + this.secondIconX, MapScene.scrollY + this.secondIconY, 20, (byte)1, 2);
      }

      Painter.draw(267, MapScene.scrollX + this.iconOffsetX, MapScene.scrollY + this.iconY, 36, (byte)0, 3);
      int paperOffset = 261;
      Painter.draw(175, 44, paperOffset, 20, (byte)0, 10);
      // cursorIndex is used here as a cursor into indices, so it must stay within 0..6. The
      // mapping swaps the first two cells, and each cell is a 20-pixel-high strip at y = index *
      // 20.
      Painter.draw(180, 79, paperOffset + 8, 0, indices[cursorIndex] * 20, 88, 20, 20, (byte)0, 10);
   }

    // ==================== 字体 ====================
    /** 系统字体、普通样式、大号 */
    protected static final Font font = Font.getFont(0, 0, 8);
    public static final int ACTION_NEG5 = -5;

// ==================== 屏幕状态 ====================
    protected static final byte STATE_2 = 2;

    protected static final byte STATE_14 = 14;

    protected static final byte STATE_56 = 56;

    /** 状态：返回主菜单确认 */
    protected static final byte STATE_58 = 58;

    protected static final byte STATE_NEG50 = -50;

    protected static final byte STATE_NEG51 = -51;

    protected static final byte STATE_NEG52 = -52;

// ==================== 输入/状态 ====================
    static byte currentScreen = -3;




// ==================== 动画/计时 ====================
    static int cursorIndex = 0;


    /**
     * Created by the startup loader at step 5. Every scene that calls game methods depends on that
     * step having run.
     */
    MainScene game;
    /**
     * Created by the startup loader at step 8. Scene 22 drives it each frame and passes it every
     * key.
     */
    BattleScene gameLogic;
    /**
     * hideNotify stops this instance; all other sound calls go through SoundPlayer's static
     * methods.
     */
    SoundPlayer soundPlayer = new SoundPlayer();

// ==================== 布局/颜色 ====================
    static int marqueeOffset;

    /**
     * State of drawScrollingLines: linesScroll is how far the lines have moved up, and linesHold
     * counts frames after they have all passed. Key handlers zero both when the selection changes,
     * so new text starts from the bottom.
     */
    static int linesHold = 0;

    static int linesScroll = 0;






    /**
     * Where image 156 appears once dropTimer passes 1; updateAnimation and drawStatusIcons both
     * use it.
     */
    int firstIconY = 60;

    /**
     * Position of image 155, shown once dropTimer passes 6.
     */
    int secondIconX = 110;

    int secondIconY = 32;




    /**
     * Lets the right soft key close the scene 56 menu. When it is false, only a confirming key
     * closes the menu.
     */
    static boolean canExit;

    /**
     * Image ids of the dialog portraits; drawLevelHud picks one by dialogId - 1.
     */
    static short[] iconIds = {0x9b, 0x9c, 0x9e, 0x9f, 0x9d, 0xa0, 0xa1, 0x9d, 0x9d, 0x9d, 0x9d, 0x9d, 0x9d};

    /**
     * Size of the shape drawn by drawLoading. At 600 px, centred on the screen, it reaches well
     * past every edge.
     */
    int loaderSize = 600;

    /**
     * Width of each strip in stepStripTransition; 15 px gives 240 / 15 + 1 = 17 strips.
     */
    static byte stripWidth = 15;


    /**
     * Page count of the paged screen drawn last, set by drawAbout, drawHelp or drawItemPage.
     * keyPressed stops paging at pageCount - 1.
     */
    private int pageCount;

    /**
     * Tab of the game menu (scene 3), 0 to 6. drawContent picks the panel by it, and the key
     * handlers act per tab.
     */
    public int mode;

    byte listIndex;

    int cursorColumnMax;

    /**
     * Set by showMessage outside the dialog scene. While it is true, paint draws the message on
     * top and the next key only closes the message.
     */
    static boolean inputLocked;

    /**
     * One-shot request for paint to draw the map scene again after the scene's own drawing. It is
     * set when a message closes on scene 46.
     */
    public static boolean redrawScene = false;


    /**
     * Colour code for each message character: 'B' draws red and any other code draws the default
     * text colour.
     */
    static char[] messageColors;

    /**
     * Set by enterDialog; drawLevelHud decides what 0 and out-of-range values show.
     */
    static int dialogId;

    static int portraitSide;

    byte dirX;

    /**
     * Toggled between 0 and 1 on every draw of the focused tab arrows, shifting the left arrow by
     * one pixel to animate it.
     */
    byte blinkFrame;

    // First row shown on the collection page; rows count from 1.
    public byte collectionTop = 1;


    public static final int MAX_LEVEL2 = 5;

    /**
     * Quantity in the scene 29 picker; the left and right keys keep it between 1 and tradeLimit.
     */
    int tradeCount;

    /**
     * Scene 19: shows one line. Since setScene left cursorIndex at 0, it asks GameMIDlet to exit
     * on the eleventh frame.
     */
    private void showQuitting(Graphics graphics) {
        String[] text = {
            "\u6b63\u5728\u9000\u51fa..."
        };
        for (int i = 0; i < text.length; i++) {
            Painter.draw((byte) 4, text[i], 120, 60 + i * 20, 16 | 1, 0xffffff, 1);
        }
        if (++cursorIndex > 10) {
            GameMIDlet.exitApp();
        }
    }

    private void reset() {}

    /** 绘制弹窗样式边框 */
    void drawFrame(int x, int y, int width, int height, boolean filled, int fillColor, int layer) {
        // Optional fill, then a light outline with a black outline inset by one pixel. A static
        // five-argument drawFrame further down draws a different box; Java tells the two apart by
        // argument count.
        if (filled) {
            Painter.draw((byte) 1, x, y, width, height, true, 20, fillColor, layer);
        }
        Painter.draw((byte) 1, x, y, width, height, false, 20, 0xe0dab8, layer);
        Painter.draw((byte) 1, x + 1, y + 1, width - 2, height - 2, false, 20, 0, layer);
    }

    /** 按固定长度把字符串切成数组 */
    public static String[] splitToArray(String text, int length) {
        // Cuts text into pieces of length characters, the last piece shorter: 25 characters at
        // length 10 give pieces of 10, 10 and 5, and empty text gives an empty array. The count is
        // held in a byte, so the text must make at most 127 pieces, and length must be positive.
        byte count = (byte) (text.length() / length + (text.length() % length == 0 ? 0 : 1));
        String[] parts = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = text.substring(i * length, Math.min(i * length + length, text.length()));
        }
        return parts;
    }

    /** 单行文本：放得下则直接绘制，否则在区域内水平滚动 */
    public static void drawMarquee(String text, int speed, int x, int y, int width, int height, int color, int layer) {
        // Text no wider than the box is drawn once, centred vertically. Wider text is clipped to
        // the box, starts at its centre and moves left by speed px per frame. It wraps after
        // (length * charWidth + width) / speed frames: 20 characters of 12 px in a 138 px box at
        // speed 10 wrap after 37 frames.
        if (text.length() * charWidth <= width) {
            Painter.draw((byte) 4, text, x, y + height / 2 - fontHeight / 2, 20, color, layer);
        } else {
            short steps = (short) ((text.length() * charWidth + width) / speed);
            // marqueeOffset is one static offset, so every marquee drawn in the same frames shares
            // and advances it.
            Painter.draw((byte) 6, text, x + width / 2 - marqueeOffset * speed, y + height / 2 - fontHeight / 2, x, y, width, height, 20, color, layer);
            if (++marqueeOffset >= steps) {
                marqueeOffset = 0;
            }
            marqueeOffset = (short) Math.min(marqueeOffset, steps);
            marqueeOffset = (short) Math.max(marqueeOffset, 0);
        }
    }

    /** 按固定长度把字符串切成多行 */
    public static Vector splitToVector(String text, int length) {
        // Cuts text into chunks of length characters, so "abcdefg" at 3 gives "abc", "def" and
        // "g", and empty text gives an empty vector. length must be at least 1, or the loop never
        // shortens the text.
        Object line = null;
        Vector vector = new Vector<>();
        int index = 0;
        while (!text.equals("")) {
            if (text.length() > length) {
                vector.addElement(text.substring(0, length));
                text = text.substring(length);
                continue;
            }
            vector.addElement(text);
            text = "";
        }
        return vector;
    }

    /** 多行文本：超出宽度时在区域内垂直滚动 */
    public static void drawScrollingLines(String text, int speed, int x, int y, int width, int height, int color, int layer) {
        // The >= test means text exactly as wide as the box also scrolls. linesScroll and
        // linesHold are static and shared by every caller.
        if (text.length() * charWidth >= width) {
            // Each line holds as many characters as fit in the box width.
            Vector lines = splitToVector(text, width / charWidth);
            // Once the scroll passes all lines plus one and a half box heights, linesHold counts
            // frames. After lines.size() such frames, both counters reset and the scroll starts
            // again from the bottom.
            if (linesScroll > fontHeight * lines.size() + height * 3 / 2) {
                linesHold++;
            }
            if (linesHold < lines.size()) {
                linesScroll += speed;
            } else {
                linesScroll = 0;
                linesHold = 0;
            }
            for (int i = 0; i < lines.size(); i++) {
                // Lines are 21 px apart. They start height px below y, move up by linesScroll and
                // are clipped to the box.
                Painter.draw((byte) 6, (String) lines.elementAt(i), x, y - linesScroll + i * 21 + height, x, y, width, height, 20, color, layer);
            }
            return;
        }
        // Text narrower than the box is drawn once, unclipped, from its top-left corner.
        Painter.draw((byte) 4, text, x, y, 20, color, layer);
    }

    /** 用指定颜色填充整屏背景 */
    public static void fillScreen(Graphics g, int color) {
        // Draws straight onto graphics while the scene is dispatched, before drawSprites flushes
        // Painter's sorted list, so it lies beneath everything drawSprites draws later in the
        // frame.
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Scene 18: a black screen with three centred lines on top of it. Any key then returns to the
     * title through scene 21.
     */
    private void showEnding() {
        MapScene.setScroll(0, 0);
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 10000);
        String[] endingText = {
            "\u5168\u5267\u7ec8", "", "\u606d\u559c\u901a\u5173!"
        };
        for (int i = 0; i < endingText.length; i++) {
            Painter.draw((byte) 4, endingText[i], 120, 130 + (i * 20), 32 | 1, 0, 0xffffff, 10001);
        }
    }

    /**
     * Scene 0. iconY drops by 10 per frame from 398 while it is at or above baseY 244, landing at
     * 238 after 16 frames. dropTimer then counts to 15 and opens the title menu, and the two
     * images appear at dropTimer 2 and 7.
     */
    public void updateAnimation() {

        if (iconY >= baseY) {
            iconY -= 10;
        } else {
            if (dropTimer < 15) {
                dropTimer++;
            }
            if (dropTimer >= 15) {
                setScene((byte) 2);
            }
        }

        Painter.draw(241, MapScene.scrollX, MapScene.scrollY, 20, (byte) 0, 1);

        if (dropTimer > 1) {
            Painter.draw(156, MapScene.scrollX + firstIconX, MapScene.scrollY + firstIconY, 20, (byte) 0, 3);
        }

        if (dropTimer > 6) {
            Painter.draw(155, MapScene.scrollX + secondIconX, MapScene.scrollY + secondIconY, 20, (byte) 1, 2);
        }

        Painter.draw(267, MapScene.scrollX + iconOffsetX, MapScene.scrollY + iconY, 36, (byte) 0, 3);
    }

    /** 绘制开场闪屏，计满后模拟按键进入下一步 */
    private void drawSplash(Graphics g, int phase) {
        // Phases -2 and -1 each show one image for 19 frames, then send KEY_NUM0 through
        // keyPressed, which runs the current screen's handler just as a real key would.
        switch (phase) {
            case -2: {
                fillScreen(g, 0xffffff);
                if (++cursorIndex < 20) {
                    Painter.draw(0xb6, 120, 160, 3, (byte) 0, 1);
                    break;
                }
                keyPressed(KEY_NUM0);
                break;
            }
            case -1: {
                if (++cursorIndex < 20) {
                    fillScreen(g, 0);
                    Painter.draw(0x44, 120, 160, 3, (byte) 0, 1);
                    break;
                }
                keyPressed(KEY_NUM0);
                break;
            }
        }
    }

    // ==================== 绘制总入口 ====================
    /** 每帧由系统调用：按当前屏幕状态分发到对应的绘制方法 */
    protected void paint(Graphics graphics) {
        // Every text draw in this frame uses the small system font set here.
        graphics.setFont(font);
        paintCount++;
        // Screen changes take effect here: nextScene holds the requested state and is copied into
        // currentScreen once per frame, so the switch below sees one state for the whole frame.
        if (nextScene != currentScreen) {
            currentScreen = nextScene;
        }
        // The timed flash runs before the scene switch on every frame, whatever screen is shown;
        // it does nothing while animStep is above 85.
        drawAnimation(cursorX, cursorY);
        // MainScene.drawRain is called on every frame, before the scene switch, with the current
        // camera position.
        MainScene.drawRain(MapScene.scrollX, MapScene.scrollY, true);
        // Cases are raw scene numbers. keyPressed's switch on the same numbers decides what each
        // screen's keys do.
        switch (currentScreen) {
            case -52:
                SplashScreen.drawChannelPrompt(graphics);
                break;
            case -51:
                SplashScreen.drawMorePrompt(graphics);
                break;
            case -50:
                SplashScreen.drawQuitPrompt(graphics);
                break;
            case -3:
                SplashScreen.drawIntro(graphics);
                break;
            case -2:
                drawSplash(graphics, -2);
                break;
            case -1:
                drawSplash(graphics, -1);
                break;
            case 0:
                updateAnimation();
                break;
            case 50:
                    game.drawBackground(graphics);
                    break;
            // Scene 1, entered from a new game or a load: it waits on the map build, then hands
            // over to the strip transition of scene 14.
            case SCENE_LOADING:
                fillScreen(graphics, 0);
                drawLevelStart();
                break;
            case 2:
                drawStatusIcons();
                break;
            // Scene 3, the game menu: the map is drawn underneath, then drawContent draws the
            // frame and the panel of tab mode.
            case 3:
                game.drawScene(graphics);
                drawContent(mode);
                break;
            case 4:
                drawVolume();
                break;
            case 5:
                drawHelp(graphics);
                break;
            case 12:
                drawSoundPrompt(graphics);
                break;
            case 6:
                fillScreen(graphics, 0);
                drawAbout(graphics);
                break;
            // Scene 7, the map: the camera is updated first, so the scene draws with this frame's
            // scroll.
            case 7:
                game.updateCamera();
                game.drawScene(graphics);
                if (paused) {
                    // nextScene is set too, or the copy at the top of the next paint would return
                    // to 7; the right soft key on 9 resumes savedState.
                    savedState = currentScreen;
                    nextScene = currentScreen = 9;
                    break;
                }
                break;
            case 8:
                fillScreen(graphics, 0);
                drawGameOver(MapScene.scrollX, MapScene.scrollY);
                break;
            case 9:
                fillScreen(graphics, 0);
                // The pause title blinks red one frame in three. The resume label is drawn in the
                // bottom-right corner with anchor 8|32, RIGHT|BOTTOM.
                graphics.setColor(paintCount % 3 == 0 ? 0xff0000 : 0xffffff);
                graphics.drawString("\u6682 \u505c", 120, 160, 16 | 1);
                graphics.setColor(0xffffff);
                graphics.drawString("\u7ee7\u7eed", 240, 319, 8 | 32);
                // Cleared here, so each pause request is answered once; the screen then waits for
                // the right soft key in keyPressed.
                paused = false;
                break;
            // Dialog over the map: the text box is queued at layer 5000, above the map, and the
            // NPCs keep updating underneath.
            case SCENE_DIALOG:
                game.drawScene(graphics);
                drawScrollingText(MapScene.scrollX, MapScene.scrollY, 5000);
                game.updateNpcs();
                break;
            // Scene 14: the map keeps running while vertical strips open over it. When they
            // finish, updateTransition hands control to scene 7.
            case 14:
                game.updateNpcs();
                game.drawScene(graphics);
                updateTransition(graphics);
                break;
            
            case 15:
                drawLoading(graphics);
                break;
            case 18:
                fillScreen(graphics, 0);
                showEnding();
                break;
            case 19:

                fillScreen(graphics, 0);
                showQuitting(graphics);

                break;
            // Scene 20, the startup loader, runs one loading step per frame.
            case 20:
                paintFrame(graphics);
                break;
            case 21:
                fillScreen(graphics, 0);
                drawReturning(MapScene.scrollX, MapScene.scrollY);
                break;
            // Scene 22, battle: the phase is advanced before drawing, so each frame shows the
            // state after that frame's update.
            case 22:
                gameLogic.updatePhase();
                gameLogic.drawBattle();

                break;
            case 23: {
                drawBlinkTransition(graphics);
                break;
            }
            case 28:
                                drawEquipChoice();
                                break;
            case 29:
                                // The quantity picker is drawn over the list that opened it. That
                                // list is redrawn with its price factor: 100 for buying, 25 for
                                // selling.
                                switch (lastScene) {
                                    case 42:
                                    case 40: {
                                        paintInventory(100);
                                        break;
                                    }
                                    case 43:
                                    case 41: {
                                        paintInventory(25);
                                        break;
                                    }
                                }
                                paintPager();
                break;
            case 35:
                drawLevelBars();
                break;
            case 36:
                paintItemList(-1);
                break;
            case SCENE_SKILL:
                paintPanel();
                break;
            // List scenes: 40 buys equipment and 42 buys items at full price, 41 and 43 sell at a
            // quarter, and 49 buys items at double price. keyPressed charges or pays by the same
            // factors.
            case 40:
                paintInventory(100);
                break;
            case 41:
                paintInventory(25);
                break;
            case 42:
                paintInventory(100);
                break;
            case 43:
                paintInventory(25);
                break;
            case 45:
                drawCredits(MapScene.scrollX, MapScene.scrollY);
                break;
            case 46:
            case 47:
                paintRecords();
                break;
            case 48:
                drawPleaseWait();
                break;
            case 49:
                                paintInventory(200);
                break;
            case 53:
                                game.drawScene(graphics);
                                drawDetailPanel();
                                break;
            case 54:
                drawSelector();
                break;
            case 55:
                                drawChoosePanel();
                break;
            case 56:
                drawMenu(MapScene.scrollX, MapScene.scrollY);

                break;
            // Scene 57, the mystery shop entrance. An exception thrown while drawing it is caught,
            // and that frame simply lacks the panel.
            case 57:

                {
                    try{
                    drawShopPanel(MapScene.scrollX, MapScene.scrollY);
                    }catch (Exception e) {
                }
                }
                break;
            case 58:
                fillScreen(graphics, 0);
                Painter.draw((byte) 4, "\u662f", MapScene.scrollX + 2, MapScene.scrollY + 320 -1 , 32 | 4, 0xffffff, 5);
                Painter.draw((byte) 4, "\u5426", MapScene.scrollX + 240 - 25, MapScene.scrollY + 320 -1 , 32 | 4, 0xffffff, 5);
                // drawBackToMenu computes (x + 240) >>> 1, so doubling the scroll puts the text at
                // scroll + 120: with scrollX 100, (200 + 240) >>> 1 = 220.
                drawBackToMenu( MapScene.scrollX*2, MapScene.scrollY*2 );
                break;
                
                

        }

        // The message is drawn after the scene, so its layer-15000 box sits on top.
        if (inputLocked) {
            drawMessage(graphics);
        }
        // One-shot redraw, requested when a message on the save screen closes.
        if (redrawScene) {
            game.drawScene(graphics);
            redrawScene = false;
        }
        // Flushing Painter's sprite list must come last, after every scene and overlay has queued
        // its draws.
        drawSprites(graphics);
        graphics.setColor(0xffffff);
        // Leaves the colour white and the clip covering the whole screen for the next drawing.
        graphics.setClip(0, 0, 240, 320);
    }
private void drawBackToMenu(int x, int y){
    Painter.draw((byte) 4, "\u8fd4\u56de\u4e3b\u83dc\u5355", x+240>>>1 , y+320 >>> 1,32 | 1, 0xffffff, 5);
}
    // ==================== 屏幕绘制方法 ====================
    private void resetLevel(Graphics g) {
        setScene((byte) 7);
        game.bannerStep = 0;
    }

    /** 绘制游戏失败画面 */
    private void drawGameOver(int cameraX, int cameraY) {
        // Scene 8, game over: a white backdrop, a small framed caption centred on the screen and a
        // prompt that blinks between white and grey. Any key then leads to scene 21.
        drawIntro();
        int popupX = 80;
        int popupY = 148;

        drawFrame(cameraX + popupX, cameraY + popupY, 80, 24, true, 7955016, 1);

        Painter.draw((byte) 4, "\u6e38\u620f\u5931\u8d25", cameraX + 120, cameraY + popupY + 12, 32 | 1, 0x000000, 0xffffff, 2);
        
        Painter.draw((byte) 4, "\u6309\u4efb\u610f\u952e\u56de\u4e3b\u83dc\u5355", cameraX + 120, cameraY + 320 - 30, 32 | 1, 0x000000, paintCount % 3 == 0 ? 0xffffff : 0xbbb4b5, 2);
    }

    /** 绘制关卡开始画面：就绪后对准当前角色并进入转场，否则绘制加载进度 */
    private void drawLevelStart() {
        // Scene 1. While game.runState() returns false, it draws a progress bar stateIndex * 176 /
        // 40 px wide (88 px at stateIndex 20) and the loading tip. Once it returns true, the scene
        // switches to 14 and the camera moves to the current NPC.
        if (this.game.runState()) {

            setScene((byte) 14);
            // The offset NPC position goes through view.clampScrollX and clampScrollY before it
            // becomes the camera.
            MapScene.scrollX = game.view.clampScrollX(game.npcs[game.currentNpc].pixelX + 8);
            MapScene.scrollY = game.view.clampScrollY(game.npcs[game.currentNpc].pixelY - 8);
           
            
        } else {
            MapScene.setScroll(0, 0);
            Painter.draw(68, 32, 135, 0, 0, this.game.stateIndex * 176 / 40, 49, 20, (byte) 0, 3);
            // The tip's left edge is the one that centres a fixed sample string on x = 120, so
            // every tip starts at the same x whatever its length.
            int x1 = 120 - font.stringWidth("\u5728\u4f60\u5fd8\u8bb0\u5192\u9669\u4efb\u52a1\u65f6\u8bb0\u5f97\u67e5") / 2;
            drawWrappedText(tipLines[tipIndex], x1, 220, 0xffffff, 3, 12, 20);

        }
    }

    /**
     * Draws the 57 px high dialog box whose bottom edge is at cameraY, then the speaker portrait
     * on top of it on the chosen side.
     */
    static void drawLevelHud(int cameraX, int cameraY, int range) {
        drawDialogFrame(cameraX, cameraY - 57, 240, 57, range);
        // dialogId is one-based into iconIds, so 0 or a value beyond its 13 entries draws no icon.
        // portraitSide 0 places the icon at the left edge, any other value at the right edge.
        if (dialogId > 0 && dialogId <= iconIds.length) {
            if (portraitSide == 0) {
                Painter.draw(iconIds[dialogId - 1], cameraX, cameraY - 57, 36, (byte) 1, range);

            } else {
                Painter.draw(iconIds[dialogId - 1], cameraX + 240, cameraY - 57, 40, (byte) 0, range);
            }
        }
    }

    /** 绘制载入过渡画面 */
    private void drawLoading(Graphics graphics) {
        // Scene 15: for cursorIndex 0 to 9, a 600 by 600 shape centred on the screen is drawn with
        // 40 * cursorIndex as its sixth argument. From 10 on, the screen is covered in white and
        // the scene moves on.
        if (cursorIndex < 10) {
            Painter.draw((byte) 2, MapScene.scrollX + 120 - loaderSize / 2, MapScene.scrollY + 160 - loaderSize / 2, loaderSize, loaderSize, 0, 40 * cursorIndex, true, 20, 0, 9999);
        } else {
            Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0xffffff, 9999);
            // Scene 18 shows the ending when MainScene.finished is set; otherwise the next area
            // loads through scene 1.
            if (this.game.finished) {
                setScene((byte) 18);
            } else {
                setScene(SCENE_LOADING);
            }
        }
        // This increment runs after setScene has zeroed the counter, so the next scene starts with
        // cursorIndex 1.
        cursorIndex++;
    }

    /** 绘制场景切换过渡动画 */
    private void drawBlinkTransition(Graphics g) {
        // Scene 23: the screen alternates between black and white from frame to frame. Frames with
        // cursorIndex 0 to 4 count up, and the battle starts on the sixth frame, at 5, which
        // leaves cursorIndex at 0 for scene 22.
        int blinkColor = cursorIndex % 2 == 0 ? 0 : 0xffffff;
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, blinkColor, 9999);
        if(cursorIndex == 5){
            // An enemy team is rolled only when none is set, so a team chosen before this scene is
            // kept.
            if (game.enemyTeam == null) {
                game.rollEnemyTeam();
            }
            game.flushBattle();
            setScene((byte) 22);
            // The music depends on BattleScene.autoBattle: TRACK_NORMAL_BATTLE when it is set,
            // TRACK_BOSS_BATTLE when it is not.
            SoundPlayer.play((BattleScene.autoBattle ? SoundPlayer.TRACK_NORMAL_BATTLE : SoundPlayer.TRACK_BOSS_BATTLE), -1);
        }else{
        cursorIndex++;
        }
    }

    /** 绘制“请稍候”画面，计数到 1 时处理战斗结束并切换场景 */
    private void drawPleaseWait() {
        // Scene 48 runs after a battle. The first frame only draws the waiting screen and counts
        // cursorIndex to 1; the second frame does the cleanup and leaves the scene.
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 9999);
        Painter.draw((byte) 4, "\u8bf7\u7a0d\u5019", MapScene.scrollX + 120, MapScene.scrollY + 320 - 30, 32 | 1, 0, 0xffffff, 9999);
        if (cursorIndex == 1) {
            game.enemyTeam = null;

            MainScene.effects.removeAllElements();

            Painter.releaseEffectImages(new int[0]);

            for (int i = 0; i < BattleScene.leftCount; i++) {
                BattleScene.leftUnits[i].clearEffects(true);
            }
            for (int i = 0; i < BattleScene.rightCount; i++) {
                BattleScene.rightUnits[i].clearEffects(true);
            }

            // The current map character is marked waiting before the outcome decides the next
            // scene.
            game.npcs[game.currentNpc].waiting = true;
            // Any battleResult other than -1, or a paused battle, returns to the map; otherwise
            // the game is over (scene 8).
            if (BattleScene.battleResult != -1 || BattleScene.paused) {
                for (int i = 0; i < BattleScene.rightCount; i++) {
                    // A paused battle restores every right-side unit to full hp and mp; otherwise
                    // only units at 0 hp or below are set to 1 hp.
                    if (BattleScene.paused) {
                        BattleScene.rightUnits[i].hp = BattleScene.rightUnits[i].getMaxHp();
                        BattleScene.rightUnits[i].mp = BattleScene.rightUnits[i].getMaxMp();
                    }
                    else if (BattleScene.rightUnits[i].hp <= 0) {
                        BattleScene.rightUnits[i].hp = 1;
                    }
                }
                setScene((byte) 7);

                // The map's background music restarts, and MainScene.effectTimer takes
                // BattleScene.battleSeed.
                SoundPlayer.play(MainScene.view.bgm, -1);
                MainScene.effectTimer = BattleScene.battleSeed;

            }
            else {
                setScene((byte) 8);
            }
        } else {
            cursorIndex++;
        }
    }


    // ==================== 转场 ====================
    /** 竖条转场推进一帧，完成时返回 true */
    static boolean stepStripTransition() {

        // 17 strips of 15 px cover the 240 px screen. The sequence runs while stripStep is at most
        // 17 + 15 / 3 = 22, which makes 23 drawing calls; the 24th call returns true.
        byte count = (byte) (240 / stripWidth + 1);

        if (stripStep <= count + stripWidth / 3) {
            for (int i = 0; i < count; i++) {
                // Strip i starts opening on call i. Its width begins at 12 px and loses 3 px per
                // call while it moves 3 px right, so it is gone four calls later. Strips not yet
                // started are drawn full width, which makes the opening sweep from left to right.
                if (stripStep >= i) {
                    Painter.draw((byte) 1, MapScene.scrollX + 3 * (stripStep - i) + i * stripWidth, MapScene.scrollY, Math.max(0, 12 - (stripStep - i) * 3), 320, true, 20, 0, 9999);
                } else {
                    Painter.draw((byte) 1, MapScene.scrollX + i * stripWidth, MapScene.scrollY, stripWidth, 320, true, 20, 0, 9999);
                }

            }

            stripStep++;
            return false;
        } else {
            stripStep = 0;
            return true;
        }
    }

    /** 转场结束后进入状态 7 */
    private void updateTransition(Graphics graphics) {
        if (stepStripTransition()) {
            // After the strips finish: state 7, with the banner shown and bannerStep and stateIndex
            // cleared.
            setScene((byte) 7);
            game.bannerShown = true;
            game.bannerStep = 0;
            game.stateIndex = 0;

            return;
        }

    }

    // ==================== 关于界面 ====================
    /** 绘制“关于”信息页 */
    private void drawAbout(Graphics graphics) {
        // Scene 6: a light background, a sunken frame and six lines per page, with << and >> marks
        // when earlier or later pages exist.
        drawBackground(MapScene.scrollX, MapScene.scrollY, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        pageCount = (aboutLines.length - 1) / 6 + 1;
        // keyPressed already keeps cursorIndex between 0 and pageCount - 1; this wrap guards a
        // value left over from another screen. With 12 entries pageCount is 2.
        if (cursorIndex >= pageCount || cursorIndex < 0) {
            cursorIndex = (cursorIndex + pageCount) % pageCount;
        }
        int i = cursorIndex * 6;
        Painter.draw((byte) 4, "\u5173\u4e8e", MapScene.scrollX + 120, MapScene.scrollY + 25, 16 | 1, 0x984712, 50);
        // Every line shares the left edge found by centring aboutLines[1] on x = 120, so the
        // array needs at least two entries.
        int x = MapScene.scrollX + 120 - font.stringWidth(aboutLines[1]) / 2;
        for (int j = 0; j < 6 && i + j < aboutLines.length; j++) {
            Painter.draw((byte) 4, aboutLines[i + j], x, MapScene.scrollY + 70 + j * 25, 16 | 4, 0x6F2703, 10);
        }
        if (cursorIndex != 0) {
            Painter.draw((byte) 4, "<<", MapScene.scrollX + 120 - 1, MapScene.scrollY + 238, 32 | 8, 0x984712, 10);
        }
        if (cursorIndex != pageCount - 1) {
            Painter.draw((byte) 4, ">>", MapScene.scrollX + 120 + 1, MapScene.scrollY + 238, 32 | 4, 0x984712, 10);
        }
        // Only the right-hand glyph is drawn, at the bottom edge of the screen.
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    /**
     * Soft-key glyphs from image 0xae. left and right each pick one of the two regions, and -1
     * hides that side. Both are anchored at their bottom edge (anchor 36), one at the left corner
     * and one 11 px in from the right.
     */
    public void drawArrows(int left, int right) {
        byte[][] regions = new byte[][]{{0, 0, 13, 10}, {13, 0, 10, 10}};
        if (left != -1) {
            Painter.draw(0xae, MapScene.scrollX + 1, MapScene.scrollY + 320 - 1, regions[left], 36, (byte) 0, 9999);
        }
        if (right != -1) {
            Painter.draw(0xae, MapScene.scrollX + 240 - 11, MapScene.scrollY + 320 - 1, regions[right], 36, (byte) 0, 9999);
        }
    }

    // ==================== 帮助界面 ====================
    /** 绘制“帮助”信息页 */
    private void drawHelp(Graphics graphics) {
        drawBackground(MapScene.scrollX, MapScene.scrollY, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        // The 48 help entries give (47 / 6) + 1 = 8 pages.
        pageCount = (helpLines.length - 1) / 6 + 1;
        if (cursorIndex >= pageCount || cursorIndex < 0) {
            cursorIndex = (cursorIndex + pageCount) % pageCount;
        }
        int i = cursorIndex * 6;
        Painter.draw((byte) 4, "\u5e2e\u52a9", MapScene.scrollX + 120, MapScene.scrollY + 25, 16 | 1, 0x984712, 10);
        int x = MapScene.scrollX + ((120 - font.stringWidth(helpLines[1])) / 2);
        for (int j = 0; j < 6 && i + j < helpLines.length; j++) {
            Painter.draw((byte) 4, helpLines[i + j], x + 30, MapScene.scrollY + 70 + j * 25, 16 | 4, 0x6F2703, 10);
        }
        if (cursorIndex != 0) {
            Painter.draw((byte) 4, "<<", MapScene.scrollX + 120 - 1, MapScene.scrollY + 238, 32 | 8, 0x6F2703, 10);
        }
        if (cursorIndex != pageCount - 1) {
            Painter.draw((byte) 4, ">>", MapScene.scrollX + 120 + 1, MapScene.scrollY + 238, 32 | 4, 0x6F2703, 10);
        }
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    // ==================== 音量调节 ====================
    /** 绘制音量调节界面 */
    private void drawVolume() {
        // Scene 4: a 140 px bar filled to 140 * SoundPlayer.volume / 100 px, so volume 60 fills 84
        // px. keyPressed changes the volume in steps of 20.
        int x = MapScene.scrollX;
        int y = MapScene.scrollY;
        drawBackground(x, y, 0);
        drawFrameSunken(MapScene.scrollX, MapScene.scrollY, 240, 320, 0);
        Painter.draw(173, x + 120, y + 20 + 7, 0, 77, 47, 11, 17, (byte) 0, 10000);
        int x1 = x + 120 - 70;
        int y1 = y + 130 - 5;
        int barW = 140;
        int barH = 10;
        // '\n' is character code 10; here it serves as a 10 px vertical offset for the labels
        // above and below the bar.
        char c = '\n';
        Painter.draw((byte) 4, "\u97f3\u91cf", x + 120, y1 - c, 32 | 1, 0x6F2703, 10000);
        Painter.draw((byte) 0, x1, y1, barW * SoundPlayer.volume / 100, barH, 2, 2, true, 20, 65611, 10000);
        Painter.draw((byte) 0, x1, y1, barW - 1, barH - 1, 2, 2, false, 20, 143055, 10000);
        Painter.draw((byte) 4, "\u5c0f", x1, y1 + c, 16 | 1, 0x6F2703, 10000);
        Painter.draw((byte) 4, "\u5927", x1 + barW, y1 + c, 16 | 1, 0x6F2703, 10000);
        drawPageArrows(MapScene.scrollX, MapScene.scrollY + 320 - 5, false, true, 11111);
    }

    /**
     * Counts the rows of bArr whose first byte equals target. paintInventory uses it to count how
     * many pieces of one equipment id are in bagSlots.
     */
    public int countMatches(byte[][] bArr, byte target) {
        byte count = 0;
        for (int idx = 0; idx < bArr.length; idx++) {
            if (bArr[idx][0] == target) {
                count++;
            }
        }
        return count;
    }

    

    /** 统计 24 格背包中的空位数 */
    public int countFreeSlots() {
        // Starts from 24 and subtracts each bagSlots row whose id is above 0. Scene 40 passes the
        // result to showAt as the most pieces that may be bought.
        byte free = 24;
        for (int index = 0; index < MainScene.bagSlots.length; index++) {
            if (MainScene.bagSlots[index][0] > 0) {
                free--;
            }
        }
        return free;
    }

    /** 辅助：数组中是否已包含指定值 */
    public static boolean containsShort(short[] shorts, int value) {
        // Linear search; pickRandomShorts uses it to reject values already picked.
        for (int index = 0; index < shorts.length; index++) {
            if (shorts[index] == value) {
                return true;
            }
        }
        return false;
    }

    /** 从 bytes 中随机抽取 count 个互不相同的非零值 */
    public static short[] pickRandomShorts(byte[] bytes, int count) {
        // Each slot is redrawn until a value not yet in shorts comes up, so bytes must hold at
        // least count distinct non-zero values or the loop never ends. A value repeated in bytes
        // only comes up more often; the result still holds it once.
        short[] shorts = new short[count];
        for (int index = 0; index < shorts.length; index++) {
            while (shorts[index] == 0) {
                // Zero marks an unfilled slot, so a zero value is never kept.
                byte picked = bytes[MainScene.random.nextInt(bytes.length)];
                if (!containsShort(shorts, picked)) {
                    shorts[index] = picked;
                }
            }
        }
        return shorts;
    }

// Saving and loading records, building and parsing text lists, and drawing the return and message screens.
	protected static final byte STATE_21 = 21;
	protected static final byte KEY_ZERO = 48;



	/**
	 * True between a key press and its release.
	 */
	static boolean keyDown;
	boolean pauseFlag;
	boolean downKeyHeld;
	/**
	 * Mode passed to showMessage, stored as given.
	 */
	public static byte messageMode;
	/**
	 * Number of sprites flushed in the last frame.
	 */
	static int drawCount;
	/**
	 * Screen the pause screen 9 returns to; set by paint and by showNotify and hideNotify.
	 */
	byte savedState;
	int rowCount;

	/**
	 * For each slot: month, day, hour and minute of the last save. A day byte of 0 marks an empty
	 * slot for loadSlot and the load screen; paintRecords checks the month byte instead.
	 */
	static byte[][] dateBytes = new byte[3][4];
	/**
	 * For each slot: up to three party ids written at save, with -1 where the party is shorter.
	 * paintRecords stops drawing at the first negative id.
	 */
	static byte[][] saveMembers = new byte[3][3];
	/**
	 * For each slot: the level of each saved party member, shown on the save list.
	 */
	static byte[][] saveLevels = new byte[3][3];
	int itemIndex;
	/**
	 * Dialog text split into one-character strings, with talkColors alongside; filled by
	 * parseTextLines.
	 */
	static String[] talkChars;
	/**
	 * Task text as one-character strings, with taskColors alongside; filled by parseAltLines and
	 * drawn by paintTaskPanel.
	 */
	static String[] taskChars;
	static char[] taskColors;
	/**
	 * Message text as one-character strings, with messageColors alongside; filled by parseMessage
	 * and drawn by drawMessage.
	 */
	static String messageChars[];
	
	/**
	 * Speaker name with the separator appended, or the string "null" when the dialog has no
	 * speaker.
	 */
	static String currentName;
	/**
	 * endIndex is one past the last revealed character of the dialog or task text; enterDialog
	 * sets hpValue to pageStart.
	 */
	static int endIndex, hpValue;

	/**
	 * 39 flags saved at the end of each record; a 1 marks the entry with that index as collected.
	 * skillGrid reads the flags, and the scene 57 shop counts the ones to choose its level.
	 */
	static byte[] extraData = new byte[39];
	// Slot chosen on the load screen, loaded by MainScene once the scene is built; -1 is none.
	int lastSelection = -1;
	// Set when a game is started or loaded; MainScene then builds the party once.
	static boolean saveValid = false;
	// Level of the mystery shop, set by the ShopLevel script command.
	static int shopLevel = 0;
	// Set while a script waits; keyPressed ignores keys meanwhile.
	static boolean scriptWaiting = false;
	/**
	 * First visible row of the current list, shared by the buy and sell lists, the bag grid and
	 * the skill list.
	 */
	static int firstRow;
	/**
	 * Data table that the ids in itemList index into: MainScene.items or MainScene.equips.
	 */
	DataEntry[] currentList;
	/**
	 * Rows of {id, count} shown by the list and grid screens. It can be the bag vector itself, so
	 * a removed item disappears from the list at once.
	 */
	Vector itemList;

	/**
	 * The host calls this on every key press; one switch on the screen shown answers it. While a
	 * script waits no key acts, and while a message is up a key only closes it.
	 */
	public void keyPressed(int keyCode) {
		// len is reused: it holds the list length in the list scenes and the first open socket in
		// scene 55.
		int len;
		if (scriptWaiting) {
			return;
		}
		// A pending script jump fires before the message closes, so the script resumes exactly
		// when the player dismisses the message; the key does nothing else. Closing a message on
		// the save screen also asks paint to draw the map scene once.
		if (inputLocked) {
			firePending();
			inputLocked = false;
			if (currentScreen == 46) {
				redrawScene = true;
			}
			return;
		}

		lastKey = keyCode;
		if (keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
			actionKeyHeld = true;
		}
		keyDown = true;
		// Switches on currentScreen, not nextScene, so a scene requested earlier in the same frame
		// gets no keys until paint has switched to it.
		switch (currentScreen) {
		// States -52 and -51 offer a link: the left soft key, fire or 5 open it through
		// GameMIDlet. The right soft key returns to the title from -52 and exits from -51.
		case -52:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 2);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				GameMIDlet.instance.openUrl();
				break;
			default:
				break;
			}
			break;
		case -51:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				GameMIDlet.exitApp();
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				GameMIDlet.instance.openUrl();
				break;
			default:
				break;
			}
			break;
		// Quit prompt -50: the right soft key, fire or 5 move on to -51; the left soft key goes
		// back to the screen recorded in lastScene.
		case -50:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_FIRE:
			case KEY_NUM5:
				setScene((byte) -51);
				break;
			case KEY_SOFT_LEFT:
				setScene(lastScene);
				break;
			default:
				break;
			}
			break;
		case -3:
			SplashScreen.onKey(keyCode);
			break;
		// Any key during splash phase -1 releases image 68 and opens the sound prompt, scene 12.
		case -1:
			Painter.releaseImage(68);
			setScene((byte) 12);
			break;
		// Fire skips the rest of the logo drop: the logo is put at its resting height, dropTimer
		// 30 makes the title show both images, and the title menu opens.
		case 0:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_NUM5:
				iconY = baseY;
				dropTimer = 30;
				setScene((byte) 2);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// Title menu entries by cursorIndex: 0 load, 1 new game, 2 the link prompt -52, 3
				// volume, 4 help, 5 about, 6 quit prompt.
				switch (cursorIndex) {
				case 0:
					// With mode 6, the load list's menu frame highlights the last tab, since
					// paintRecords draws drawScreenFrame.
					mode = 6;
					setScene((byte) 47);
					break;
				case 1:
					// New game: saveValid and pendingReset ask MainScene to build a fresh party
					// while scene 1 waits for it.
					saveValid = true;
					game.resetState();
					setScene(SCENE_LOADING);
					MainScene.pendingReset = true;
					break;
				case 2:
					setScene((byte) -52);
					break;
				case 3:
					setScene((byte) 4);
					break;
				case 4:
					setScene((byte) 5);
					break;
				case 5:
					setScene((byte) 6);
					break;
				case 6:
					setScene((byte) -50);
					break;
				default:
					break;
				}
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				cursorIndex = cursorIndex == 6 ? 0 : cursorIndex + 1;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				cursorIndex = cursorIndex == 0 ? 6 : cursorIndex - 1;
				break;
			default:
				break;
			}
			break;
		// Scene 3, the game menu. focused is false while the tab bar has the keys and left and
		// right change mode; it is true once a tab's contents have them.
		case 3:
			switch (keyCode) {
			// Right soft key: inside a tab it drops back to the tab bar, zeroes every cursor and
			// reloads the item list; on the tab bar it closes the menu to the map.
			case KEY_SOFT_RIGHT:
				if (focused) {
					focused = false;
					teamIndex = 0;
					classIndex = 0;
					cursor = 0;
					bagType = 0;
					itemPane = 0;
					gridCursor = 0;
					switchListSource(bagType);
					if (mode == 3) {
						currentIndex = 0;
					}
				} else {
					setScene((byte) 7);
				}
				break;

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// The select keys act per mode only when focused was already true, so the first
				// press on a tab just sets focused.
				if (focused) {
					switch (mode) {
					case 2:
						loadEquipList(game.handCards[heroIndex],
								cursor + 3);
						break;
					case 3:
						if (itemPane == 1) {
							setScene((byte) 54);
						}
						break;
					case 6:
						switch (gridCursor) {
						case 0:
							setScene((byte) 46);
							break;
						case 1:
							setScene((byte) 47);
							break;
						case 2:
							setScene((byte) 5);
							break;
						case 3:
							setScene((byte) 4);
							break;
						case 4:
							setScene((byte) 52);
							break;
						}
						break;
					}
				}
				focused = true;
				// The skill tab goes straight to its own scene 37, with focus set.
				if (mode == 1) {
					setScene(SCENE_SKILL);
				}
				break;

			case KEY_RIGHT:
			case KEY_NUM6:
				// On the tab bar, mode wraps through the iconToTypeMap.length tabs and every
				// cursor restarts. The item tab then loads its list, and the task tab counts one
				// main page plus one page per done task.
				if (!focused) {
					mode = mode == iconToTypeMap.length - 1 ? 0
							: mode + 1;
					teamIndex = 0;
					classIndex = 0;
					cursor = 0;
					bagType = 0;
					itemPane = 0;
					gridCursor = 0;
					if (mode == 3) {
						firstRow = 0;
						switchListSource(bagType);
					}
					if (mode == 4) {
						itemCount = 1;
						int[] task = MainScene.doneTaskIds();
						if (task != null) {
							itemCount += task.length;
						}
						initTasks();
					}
				} else {
					// Inside a tab: status and equipment cycle through the party, the item tab
					// moves from the type column into the grid or one cell right, and the task tab
					// pages forward through done tasks.
					switch (mode) {
					case 0:
						classIndex = (classIndex + 1) % game.handCards.length;
						break;

					case 2:
						heroIndex = (heroIndex + 1)
								% game.handCards.length;
						break;

					case 3:
						if (itemList.size() > 0) {
							if (itemPane == 0) {
								itemPane = 1;
								currentIndex = 0;
								firstRow = 0;
							} else if (currentIndex < itemList.size() - 1) {
								currentIndex++;
							}
						}

						break;
					case 4: {
						int[] task = MainScene.doneTaskIds();
						if (task != null) {
							// pageIndex 0 is the main task page; page k shows done task k - 1, and
							// paging stops at the last one.
							if (pageIndex < task.length) {
								pageIndex += 1;
							}
							showTaskInfo(task[pageIndex - 1]);
						}
						break;
					}
					default:
						break;
					}
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (!focused) {
					mode = mode == 0 ? iconToTypeMap.length - 1
							: mode - 1;
					teamIndex = 0;
					classIndex = 0;
					cursor = 0;
					bagType = 0;
					itemPane = 0;
					gridCursor = 0;
					if (mode == 3) {
						firstRow = 0;
						switchListSource(bagType);
					}
					if (mode == 4) {
						itemCount = 1;
						int[] task = MainScene.doneTaskIds();
						if (task != null) {
							itemCount += task.length;
						}
						initTasks();
					}
				} else {
					switch (mode) {
					case 0:
						classIndex = (classIndex + game.handCards.length - 1)
								% game.handCards.length;
						break;

					case 2:
						heroIndex = (heroIndex + game.handCards.length - 1)
								% game.handCards.length;
						break;

					case 3:
						// In the grid, left from column 0 returns to the type column; elsewhere it
						// moves one cell back.
						if (itemPane == 1) {
							if (currentIndex % skillColumns == 0) {
								itemPane = 0;
								currentIndex = 0;
								firstRow = 0;
							} else {
								currentIndex--;
							}
						} else {
							currentIndex--;
						}
						break;
					case 4:
						// Going left from page 1 rebuilds the main page, which sets pageIndex back
						// to 0.
						if (pageIndex == 1) {
							initTasks();
							return;
						}
						if (pageIndex > 1) {
							int[] task = MainScene.doneTaskIds();
							if (task != null) {
								pageIndex -= 1;
								showTaskInfo(task[pageIndex - 1]);
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (focused) {
					// Moving the highlight restarts the scrolling description.
					linesHold = 0;
					linesScroll = 0;
					switch (mode) {
					case 2:
						cursor = (cursor + 1) % 3;
						marqueeOffset = 0;
						break;
					case 3:
						if (itemPane == 1) {// 选中的是下面一块
							len = itemList.size();
							// Down moves one row only while that row is still among the visible
							// rows and holds an item.
							if (currentIndex / skillColumns < skillRows - 1) {
								if (currentIndex + skillColumns < len) {
									currentIndex += skillColumns;
								}
							}
							marqueeOffset = 0;
						}
						// On the type column, up and down cycle bagType through 0 to 2 and reload
						// the list.
						if (itemPane == 0) {
							bagType = (bagType + 1) % 3;
							switchListSource(bagType);
						}
						break;
					case 5:
						// Collection tab: collectionRow moves within the five visible rows and
						// collectionTop scrolls between 1 and 8, so row + collectionTop - 1 stays
						// within the twelve rows of skillGrid.
						collectionRow++;
						if (collectionRow > COLLECTION_ROWS - 1) {
							if (collectionTop < 8)
								collectionTop++;
							collectionRow = (byte) (COLLECTION_ROWS - 1);
						}
						break;
					case 6:
						gridCursor = gridCursor == 4 ? 0 : gridCursor + 1;
						break;
					}
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (focused) {
					linesHold = 0;
					linesScroll = 0;
					switch (mode) {
					case 2:
						cursor = (cursor + 3 - 1) % 3;
						marqueeOffset = 0;
						break;
					case 3:
						if (itemPane == 1) {
							if (currentIndex >= skillColumns) {
								currentIndex -= skillColumns;
							}
							marqueeOffset = 0;
						}
						if (itemPane == 0) {
							bagType = (bagType + 3 - 1) % 3;
							switchListSource(bagType);
						}
						break;
					case 5:
						collectionRow--;
						if (collectionRow < 0) {
							if (collectionTop > 1) {
								collectionTop--;
							}
							collectionRow = 0;
						}
						break;
					case 6:
						gridCursor = gridCursor == 0 ? 4 : gridCursor - 1;
						break;
					}
				}
				break;

			case KEY_NUM0:
				// 0 opens detail screen 53 for the highlighted equipment slot, or for a piece
				// highlighted in the equipment bag.
				if (mode == 2 || (mode == 3 && bagType == 1)) {
					setScene((byte) 53);
				}
				break;

			default:
				break;
			}
			break;
		// Volume screen: left and right step the volume by 20; the clear key or the right soft key
		// return to lastScene.
		case 4:
			switch (keyCode) {
			case KEY_CLEAR:
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_RIGHT:
				SoundPlayer.setVolume(SoundPlayer.volume + 20);
				break;
			case KEY_LEFT:
				SoundPlayer.setVolume(SoundPlayer.volume - 20);
				break;
			default:
				break;
			}
			break;
		case 5:
		// About and help pages: left and right page between 0 and pageCount - 1.
		case 6:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				if (cursorIndex < pageCount - 1) {
					cursorIndex++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (cursorIndex > 0) {
					cursorIndex--;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
			// Every key goes to the map first; the menu keys work only while
			// SceneLoader.playerControl is set.
			game.sendNpcChar(keyCode);
			if (SceneLoader.playerControl) {
				switch (keyCode) {
				case KEY_SOFT_LEFT:
					setScene((byte) 3);
					mode = 0;
					break;
				// Star opens the menu directly on the task tab, with the page count built the same
				// way as on the tab bar.
				case KEY_STAR: {
					itemCount = 1;
					int[] task = MainScene.doneTaskIds();
					if (task != null) {
						itemCount += task.length;
					}
					initTasks();
					mode = 4;
					setScene((byte) 3);
					break;
				}
				default:
					break;
				}
			}
			break;
		case 8:
			setScene((byte) 21);
			break;
		case 9:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				// Both fields are set directly rather than through setScene, so lastScene and
				// cursorIndex keep the paused screen's values.
				nextScene = currentScreen = savedState;
				SoundPlayer.resume();
				break;
			default:
				break;
			}
			break;
		case SCENE_DIALOG:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_NUM5:
				// drawScrollingText reads and clears this flag on its next frame.
				talkKeyPressed = true;
				break;

			default:
				break;
			}
			break;
		// Sound prompt: the right soft key mutes first, and both soft keys lead on to the startup
		// loader.
		case 12:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				SoundPlayer.setVolume(0);
				setScene((byte) 20);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				setScene((byte) 20);
				break;
			default:
				break;
			}
			break;
		case 18:
			setScene((byte) 21);
			break;
		case 22:
			// BattleScene handles every battle key itself.
			gameLogic.onKey(keyCode);
			break;
		case 25:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursorIndex = cursorIndex + 1;
				cursorIndex %= game.handCards.length;
				break;
			case KEY_UP:
			case KEY_NUM2:
				cursorIndex = cursorIndex + game.handCards.length - 1;
				cursorIndex %= game.handCards.length;
				break;

			default:
				break;
			}
			break;
		// Scene 28 chooses what goes into an equipment slot: the grid cell is cursorIndex and the
		// slot is cursor.
		case 28:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5: {
				// the first entry takes off the equipment of the current slot
				if (cursorIndex == 0) {
					// Taking a piece off first needs a free bag row. An empty slot is left as it
					// is and the menu reopens.
					if (MainScene.isBagFull(MainScene.bagSlots)) {
						showMessage("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
						return;
					}
					Character role = MainScene.slots[MainScene.handCards[heroIndex]];
					if (role.equipSlots[cursor][0] != -1) {
						byte[] temp = new byte[4];
						for (int k = 0; k < temp.length; k++) {
							temp[k] = role.equipSlots[cursor][k];
						}
						MainScene.addEquipRaw(MainScene.bagSlots, temp, false);
						role.equipSlots[cursor][0] = -1;
						clampStats(role);
					}
					setScene((byte) 3);
					break;
				}
				// The candidate's four values, its id and three sockets, are copied into a byte
				// buffer for tryEquip.
				byte[] temp = new byte[4];
				for (int i = 0; i < gridData[cursorIndex].length; i++) {
					temp[i] = (byte) gridData[cursorIndex][i];
				}
				// With a full bag, a change is refused only when the slot already holds something,
				// since that piece would need a bag row.
				if (MainScene.isBagFull(MainScene.bagSlots)) {
					Character role = MainScene.slots[MainScene.handCards[heroIndex]];
					if (role.equipSlots[cursor][0] != -1) {
						showMessage("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
						return;
					}
				}
				if (tryEquip(MainScene.slots[MainScene.handCards[heroIndex]],
						cursor, temp)) {
					setScene((byte) 3);
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (cursorIndex < gridData.length - 1) {
					cursorIndex++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (cursorIndex > 0) {
					cursorIndex--;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (cursorIndex + skillColumns < gridData.length) {
					cursorIndex += skillColumns;
				}
				marqueeOffset = 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (cursorIndex >= skillColumns) {
					cursorIndex -= skillColumns;
				}
				marqueeOffset = 0;
				break;
			case KEY_NUM0:
				if (cursorIndex != 0) {
					// focusIndex keeps the grid row for drawDetailPanel, because setScene resets
					// cursorIndex.
					focusIndex = (byte) cursorIndex;
					setScene((byte) 53);
				}
				break;
			default:
				break;
			}
			break;
		case 29:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5: {
				// The count can exceed tradeLimit only when the limit is below 1, since the count
				// starts at 1. That case is refused except when selling items, scene 43.
				if (tradeCount > tradeLimit && lastScene != 43) {
					showMessage("\u5305\u88f9\u5df2\u6ee1", 1);
					setScene(lastScene);
					break;
				}
				int[] indexes;
				switch (lastScene) {
				case 40:
				case 42:
					// Buying: price * count is checked and taken first. Equipment is then added
					// one piece per unit; items with ids below 16 go to itemBag and the rest to
					// gemBag, the same split paintInventory counts by.
					if (MainScene.gold >= currentList[tradeItemId].price * tradeCount) {
						MainScene.gold -= currentList[tradeItemId].price * tradeCount;
						if (lastScene == 40) {
							for (int i = 0; i < tradeCount; i++) {
								if (MainScene.isBagFull(MainScene.bagSlots)) {
									showMessage("\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", 1);
								} else {
									MainScene.addEquip(MainScene.bagSlots,
											(byte) tradeItemId, true);
								}
							}
						} else if (tradeItemId < 16) {
							MainScene.addStack(MainScene.itemBag, currentList,
									tradeItemId, tradeCount, true);
						} else {
							MainScene.addStack(MainScene.gemBag, currentList,
									tradeItemId, tradeCount, true);
						}
						setScene(lastScene);
						break;
					}
					showMessage("\u91d1\u94b1\u4e0d\u8db3", 0);
					return;
				case 41:
					// Selling pays price / 4 per unit, truncated before multiplying, so price 90
					// gives 22 per unit. The list is rebuilt and the selection clamped to the
					// five-row window.
					MainScene.addGold(currentList[tradeItemId].price / 4 * tradeCount);
					MainScene.removeBag((byte) tradeItemId);
					itemList = MainScene.collectEquips(MainScene.bagSlots);
					indexes = new int[] { itemIndex, firstRow,
							itemList.size(), 5 };
					clampScroll(indexes);
					itemIndex = indexes[0];
					firstRow = indexes[1];
					setScene(lastScene);
					break;
				case 43:
					MainScene.addGold(currentList[tradeItemId].price / 4 * tradeCount);
					MainScene.removeItem(itemList, tradeItemId, tradeCount);
					indexes = new int[] { itemIndex, firstRow,
							itemList.size(), 5 };
					clampScroll(indexes);
					itemIndex = indexes[0];
					firstRow = indexes[1];
					setScene(lastScene);
					break;
				case 49:
					// Scene 49, the shop opened from battle, charges twice the price per unit.
					if (MainScene.gold >= currentList[tradeItemId].price * 2 * tradeCount) {
						MainScene.gold -= currentList[tradeItemId].price * 2 * tradeCount;
						MainScene.addStack(MainScene.itemBag, currentList,
								tradeItemId, tradeCount, true);
						setScene(lastScene);
						break;
					}
					showMessage("\u91d1\u94b1\u4e0d\u8db3", 0);
					return;
				default:
					break;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (tradeCount < tradeLimit) {
					tradeCount++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (tradeCount > 1) {
					tradeCount--;
				}
				break;
			default:
				break;
			}
			break;
		// Scene 35 applies item useItemId according to useTarget. Kinds 2 and 3 call unuseItem on
		// one member or every member of MainScene.enemyTeam, kind 4 calls useItem on the party
		// member at cursorIndex, and kind 5 on every party member.
		case 35:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5: {
				// use the item to the target
				switch (useTarget) {
				case 2:
					MainScene.slots[MainScene.enemyTeam[cursorIndex]].unuseItem(useItemId);
					break;
				case 3:
					for (int i = 0; i < MainScene.enemyTeam.length; i++) {
						MainScene.slots[MainScene.enemyTeam[i]].unuseItem(useItemId);
					}
					break;
				case 4: {
					AttributeSet curItem = MainScene.items[useItemId];
					Character role = MainScene.slots[MainScene.handCards[cursorIndex]];
					// Kind 4 is refused when the item restores hp and the member's hp is at least
					// baseMaxHp, or when it restores mp and mp is at least baseMaxMp. An mpGain of
					// 19999 skips the full-mp test but is refused above level 98.
					if (curItem.hpGain <= 0 && curItem.hpPercent <= 0 || role.hp < role.baseMaxHp) {
						if (curItem.mpGain > 0 || curItem.mpPercent > 0) {
							if (role.mp >= role.baseMaxMp && curItem.mpGain != 19999) {
								showMessage("\u5185\u529b\u5df2\u6ee1", 1);
								return;
							}
							if (role.level > 98 && curItem.mpGain == 19999) {
								showMessage("\u7b49\u7ea7\u5df2\u5230\u4e0a\u9650", 1);
								return;
							}
						}
						MainScene.slots[MainScene.handCards[cursorIndex]].useItem(useItemId);
						break;
					}
					showMessage("\u751f\u547d\u5df2\u6ee1", 1);
					return;
				}
				case 5:
					for (int i = 0; i < MainScene.handCards.length; i++) {
						MainScene.slots[MainScene.handCards[i]].useItem(useItemId);
					}
					break;
				default:
					break;
				}
				boolean isUseOut = false;
				// Only items whose reusable field is 0 are used up; the grid selection is then
				// clamped to the new item count with a four-row window.
				if (MainScene.items[useItemId].reusable == 0) {
					isUseOut = MainScene.removeItem(MainScene.itemBag, useItemId, 1);
					int[] temp = new int[] { currentIndex, firstRow,
							MainScene.itemBag.size(), 4 };
					clampScroll(temp);
					currentIndex = temp[0];
					firstRow = temp[1];
				}
				if (isUseOut)
					setScene((byte) 3);
				break;
			}
			case KEY_DOWN:
			case KEY_NUM8:
				// Up and down choose a member only for target kind 4; the other kinds have nothing
				// to choose.
				if (useTarget == 4) {
					cursorIndex = (cursorIndex + 1) % game.handCards.length;
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (useTarget == 4) {
					cursorIndex = (cursorIndex + game.handCards.length - 1)
							% game.handCards.length;
				}
				break;
			default:
				break;
			}
			break;
		// Scene 36 picks the hero whose skills to show. Select or down enters the skill list with
		// the first skill selected.
		case 36:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_DOWN:
			case KEY_NUM5:
				setScene(SCENE_SKILL);
				selectedSkill = 0;
				firstRow = 0;
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				heroIndex = (heroIndex + 1) % game.handCards.length;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				heroIndex = (heroIndex + game.handCards.length - 1)
						% game.handCards.length;
				break;

			default:
				break;
			}
			break;
		case SCENE_SKILL: {
			// skills is null for a member without skills; up and down then do nothing.
			byte[] skills = MainScene.slots[MainScene.handCards[heroIndex]].skills;
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				focused = false;
				setScene((byte) 3);
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				selectedSkill = 0;
				firstRow = 0;
				linesHold = 0;
				linesScroll = 0;
				heroIndex = (heroIndex + 1) % game.handCards.length;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				firstRow = 0;
				selectedSkill = 0;
				linesHold = 0;
				linesScroll = 0;
				heroIndex = (heroIndex + game.handCards.length - 1)
						% game.handCards.length;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (skills != null) {
					linesHold = 0;
					linesScroll = 0;
					// The list shows three skills, and moving past the window scrolls firstRow by
					// one.
					if (selectedSkill < skills.length - 1) {
						selectedSkill++;
						if (selectedSkill >= firstRow + 3) {
							firstRow++;
						}
					}
					marqueeOffset = 0;
				}
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (skills != null) {
					linesHold = 0;
					linesScroll = 0;
					if (selectedSkill > 0) {
						selectedSkill--;
						if (selectedSkill < firstRow) {
							firstRow--;
						}
					}
					marqueeOffset = 0;
				}
				break;

			default:
				break;
			}
			break;
		}
		// Scene 39 has three entries: 0 save, 1 load, 2 return to the title through scene 21.
		case 39:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				switch (gridCursor) {
				case 0:
					setScene((byte) 46);
					break;
				case 1:
					setScene((byte) 47);
					break;
				case 2:
					setScene((byte) 21);
					break;
				default:
					break;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				gridCursor = gridCursor == 2 ? 0 : gridCursor + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				gridCursor = gridCursor == 0 ? 2 : gridCursor - 1;
				break;
			default:
				break;
			}
			break;

		case 40:
		case 41:
		case 42:
		case 43:
		case 49:
			// List scenes 40 to 43 and 49. The right soft key returns to the battle from 49 and to
			// the map from the others.
			len = itemList.size();

			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				switch (currentScreen) {
				case 49:
					setScene((byte) 22);
					break;

				default:
					setScene((byte) 7);
					break;
				}
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// Select opens the quantity picker with a limit that depends on the scene: free
				// bag rows when buying equipment, 1 when selling equipment, room up to 99 in
				// itemBag when buying items, and the owned count when selling items.
				if (len > 0) {
					short[] temp = (short[]) itemList.elementAt(itemIndex);
					switch (currentScreen) {
					case 40:
						showAt(temp[0], countFreeSlots());
						break;
					case 41:
						showAt(temp[0], 1);
						break;
					case 42:
					case 49:
						showAt(temp[0],
								99 - MainScene.countItem(MainScene.itemBag,
										temp[0]));
						break;
					case 43:
						showAt(temp[0], temp[1]);
						break;
					default:
						break;
					}
				}
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				// Five rows are visible, and the window scrolls when the selection passes its
				// bottom or top row.
				if (itemIndex < len - 1) {
					itemIndex++;
					if (itemIndex >= firstRow + 5) {
						firstRow++;
					}
				}
				marqueeOffset = 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				if (itemIndex > 0) {
					itemIndex--;
					if (itemIndex < firstRow) {
						firstRow--;
					}

				}
				marqueeOffset = 0;
				break;
			default:
				break;
			}
			break;
		case 45:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
				setScene((byte) 7);
				break;
			case KEY_DOWN:
			// In the credits, down lowers cursorIndex and moves the text back down; up raises it
			// and moves the text up.
			case KEY_NUM8:
				cursorIndex -= 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				cursorIndex += 1;
				break;
			default:
				break;
			}
			break;
		case 46:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// Saves to the highlighted slot, 0 to 2, and reports the outcome in a message.
				if (saveSlot(cursorIndex))
					showMessage("\u4fdd\u5b58\u6210\u529f", 1);
				else
					showMessage("\u4fdd\u5b58\u5931\u8d25", 1);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursorIndex = cursorIndex == 2 ? 0 : cursorIndex + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				cursorIndex = cursorIndex == 0 ? 2 : cursorIndex - 1;
				break;
			default:
				break;
			}
			break;
		case 47:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// only a slot that holds a record can be loaded
				if (dateBytes[cursorIndex][1] != 0) {
					MainScene.showHud = true;
					// The load itself happens later: lastSelection names the slot, and
					// pendingReset asks MainScene to rebuild while scene 1 waits.
					lastSelection = cursorIndex;
					saveValid = true;
					MainScene.pendingReset = true;
					focused = false;
					setScene(SCENE_LOADING);
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursorIndex = cursorIndex == 2 ? 0 : cursorIndex + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				cursorIndex = cursorIndex == 0 ? 2 : cursorIndex - 1;
				break;
			default:
				break;
			}
			break;
		case 52:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				setScene((byte) 2);
				break;
			default:
				break;
			}
			break;
		case 53:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			default:
				break;
			}
			break;
		case 54:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// The action menu acts only on a highlighted grid item. Options by bagType: items
				// 0 use, 1 close, 2 discard one; equipment 0 socket a gem, 1 close, 2 discard;
				// gems 0 close, 1 discard one.
				if (itemPane == 0) {
					return;
				}
				switch (cursorIndex) {
				case 0:
					if (bagType == 0 && itemList.size() > 0
							&& itemPane == 1) {
						short[] temp = (short[]) itemList.elementAt(currentIndex);
						useItem(temp[0]);
					}
					// Socketing lists the gems usable for this piece's slotType and opens scene
					// 55.
					if (bagType == 1) {
						short[] temp = (short[]) itemList.elementAt(currentIndex);
						loadFilteredList(MainScene.equips[temp[0]].slotType);
					}
					if (bagType == 2) {
						setScene((byte) 3);
					}
					break;
				case 1:
					if (bagType == 0) {
						setScene((byte) 3);
					}
					if (bagType == 1) {
						setScene((byte) 3);
					}
					if (bagType == 2) {
						short[] temp = (short[]) itemList.elementAt(currentIndex);
						MainScene.removeItem(MainScene.gemBag, temp[0], 1);
						if (currentIndex > 0) {
							currentIndex--;
						}
						setScene((byte) 3);
					}
					break;
				case 2:
					if (bagType == 0) {
						short[] temp = (short[]) itemList.elementAt(currentIndex);
						MainScene.removeItem(MainScene.itemBag, temp[0], 1);
						if (currentIndex > 0) {
							currentIndex--;
						}
						setScene((byte) 3);
					}
					if (bagType == 1) {
						short[] temp = (short[]) itemList.elementAt(currentIndex);
						// Discarding equipment removes the bag row and reloads the list, since
						// collectEquips builds a new vector.
						MainScene.removeBag((byte) temp[0]);
						if (currentIndex > 0) {
							currentIndex--;
						}
						switchListSource(1);
						setScene((byte) 3);
					}
					break;
				default:
					break;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				// Gems have two options and the other bags three, wrapping at both ends.
				cursorIndex = cursorIndex == (bagType == 2 ? 2 : 3) - 1 ? 0 : cursorIndex + 1;
				break;
			case KEY_UP:
			case KEY_NUM2:
				cursorIndex = cursorIndex == 0 ? (bagType == 2 ? 2 : 3) - 1 : cursorIndex - 1;
				break;
			default:
				break;
			}
			break;
		case 55:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene((byte) 3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5: {
				// this gem empties every filled socket of the equipment
				if (listRows[cursorIndex][0] - 14 == 30) {
					for (int i = 0; i < 3; i++) {
						if (MainScene.bagSlots[currentIndex][i + 1] != 0) {
							MainScene.bagSlots[currentIndex][i + 1] = 1;
						}
					}
					MainScene.removeItem(MainScene.gemBag, listRows[cursorIndex][0], 1);
					setScene((byte) 3);
					break;
				}
				// find the first empty socket
				len = -1;
				// Socket bytes 1 to 3 of a bag row hold 0, 1 for an open socket, or an effect id;
				// the reset gem above turns every non-zero byte back into 1. The first open socket
				// takes the gem's id minus 14, so gem id 20 becomes effect 6.
				byte[] temp = MainScene.bagSlots[currentIndex];
				for (int i = 0; i < 3; i++) {
					if (temp[i + 1] == 1) {
						len = i;
						break;
					}
				}
				// When no socket is open, the gem is kept and a message is shown.
				if (len == -1) {
					showMessage("\u63d2\u5b54\u5df2\u6ee1\u65e0\u6cd5\u9576\u5d4c", 0);
					break;
				}
				int equipSkillId = listRows[cursorIndex][0] - 14;
				MainScene.bagSlots[currentIndex][len + 1] = (byte) equipSkillId;
				MainScene.removeItem(MainScene.gemBag, listRows[cursorIndex][0], 1);
				setScene((byte) 3);
				break;
			}
			case KEY_RIGHT:
			case KEY_NUM6:
				if (cursorIndex < listRows.length - 1) {
					cursorIndex++;
				}
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				if (cursorIndex > 0) {
					cursorIndex--;
				}
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				if (cursorIndex + skillColumns < listRows.length) {
					cursorIndex += skillColumns;
				}
				marqueeOffset = 0;
				break;
			case KEY_UP:
			case KEY_NUM2:
				if (cursorIndex >= skillColumns) {
					cursorIndex -= skillColumns;
				}
				marqueeOffset = 0;
				break;
			default:
				break;
			}
			break;
		case 56:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				if (canExit) {
					Painter.releaseEffectImages(new int[0]);
					setScene((byte) 7);
					selectedIndex = -1;
				}
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				Painter.releaseEffectImages(new int[0]);
				setScene((byte) 7);
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				selectedIndex = Math.min(selectedIndex + 1, menuItems.length - 1);
				break;
			case KEY_UP:
			case KEY_NUM2:
				selectedIndex = Math.max(selectedIndex - 1, 0);
				break;
			default:
				break;
			}
			break;
		case 57:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				if (MainScene.gold < 1000) {
					showMessage("\u91d1\u94b1\u4e0d\u8db3", 0);
				} else {
					MainScene.addGold(-1000);

					// equipment offered at each shop level
					byte[][] shopEquip = {
							{ 2, 3, 4, 6, 7, 8, 14, 15, 16, 18, 19, 20, 26,
									27, 28, 30, 31, 32, 32 },
							{ 4, 5, 6, 7, 8, 9, 10, 16, 17, 18, 19, 20, 21,
									22, 28, 29, 30, 31, 32, 33, 34, 32 },
							{ 6, 7, 8, 9, 10, 11, 18, 19, 20, 21, 22, 23, 30,
									31, 32, 33, 34, 35, 36, 37, 32 }, };
					byte temp = 0;
					for (int i = 0; i < extraData.length; i++) {
						if (extraData[i] == 1) {
							temp++;
						}
					}
					if (temp > 12) {
						shopLevel = 1;
					}
					if (temp > 24) {
						shopLevel = 2;
					}
					short[] shopEquip1 = pickRandomShorts(shopEquip[shopLevel], 9);
					instance.showItemList(shopEquip1);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	public void keyReleased(int key) {
		keyDown = false;
		pauseFlag = false;
		downKeyHeld = false;
		actionKeyHeld = false;
		switch (currentScreen) {
		case 7:
			game.sendNpcInput(key);
			break;
		}
	}

	private void drawReturning(int x, int y) {
		Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 1);
		int aniX = 50, aniY = 148;
		drawFrame(x + aniX, y + aniY, 140, 25, true, 7955016, 1);
		Painter.draw((byte) 4, "\u6b63\u5728\u8fd4\u56de\u4e3b\u754c\u9762", x + aniX + 70, y + aniY + 15, 33, 0, 16777215, 2);
		if (cursorIndex == 1) {
			MainScene.finished = false;
			Painter.releaseImages(new int[0]);
			Painter.releaseEffectImages(new int[0]);
		}
		if (++cursorIndex > 10) {
			SoundPlayer.play(1, -1);
			setScene((byte) 2);
		}
	}

	// Full-width framed panel at the given position and height.
	public void drawWideFrame(int x, int y, int h, int layer) {
		Painter.draw((byte) 1, x, y, 240, h, true, 36, 11091, layer);
		Painter.draw((byte) 1, x, y, 240, h, false, 36, 0, layer);
		Painter.draw((byte) 1, x + 1, y - 1, 238, h - 2, false, 36, 850412, layer);
	}
	
	public static void showMessage(String message, int mode)
	{
		if (currentScreen != SCENE_DIALOG)
			inputLocked = true; 
		messageMode = (byte)mode;
		parseMessage(message);
	}
	
	public void drawMessage(Graphics g) {
		final int LENGTH = messageChars.length;
		final int COLUMNS = 8;
		final int n = (LENGTH / COLUMNS) + ((LENGTH % COLUMNS) == 0 ? 0 : 1); 
		int h = 30 * n;
		int x = MapScene.scrollX;
		int y = MapScene.scrollY + 160;
		drawDialogFrame(x, y + h / 2 - h, 240, h, 15000);
		y -= (h >> 1);
		x += (120 - (charWidth * (n > 1? COLUMNS:LENGTH)) / 2);
		y += 13 - fontHeight / 2; 
		for (int i = 0; i < n; i++) {
			for (int j = 0; (i * COLUMNS + j < LENGTH) && (j < COLUMNS); j++) 
				Painter.draw((byte) 4, messageChars[i * COLUMNS + j], x + j * charWidth, y + 3+ 30 * i, 20, messageColors[i * COLUMNS + j] == 'B' ? 16711680 : 7284483, 15000);
		}
	}
	
	public static void drawWrappedText(String text, int x, int y, int color, int layer, int charsPerLine, int anchor) {
		int start = 0;
		int n = 0, lineCount = 0;
		int len = text.length();
		do {
			n = Math.min(start + charsPerLine, len);
			Painter.draw((byte) 4, text.substring(start, n), x, y + lineCount * 22, anchor, color, layer);
			start = n;
			++lineCount;
		} while (n < len);
	}
	
	private void drawSprites(Graphics g) {
		sortSprites();
		drawCount = Painter.spriteCount;
		for (int i = 0; i < Painter.spriteCount; i++)
			Painter.drawSprite(g, Painter.spriteOrder[i]);
		Painter.spriteCount = 0;
	}

	// Insertion sort of the sprite draw order by depth.
	private void sortSprites() {
		int i = 0;
		int temp = 0;
		int j = 1;
		while (j < Painter.spriteCount) {
			if (Painter.spriteDepth[Painter.spriteOrder[j]] < Painter.spriteDepth[Painter.spriteOrder[j - 1]]) {
				temp = Painter.spriteOrder[j];
				i = j - 1;
				do {
					Painter.spriteOrder[i + 1] = Painter.spriteOrder[i];
					i--;
					if (i < 0)
						break;
				} while (Painter.spriteDepth[temp] < Painter.spriteDepth[Painter.spriteOrder[i]]);
				Painter.spriteOrder[i + 1] = (short) temp;
			}
			j++;
		}
	}

	/**
	 * When the app returns from an interruption in an active state, that state is remembered and
	 * nextScene 9 is requested; states 9 and -3 are excluded so a second notify keeps the first saved
	 * state.
	 */
	public void showNotify() {
		if (currentScreen > 0 && currentScreen != 9 && currentScreen != -3) {
			savedState = currentScreen;
			nextScene = 9;
		}
		repaint();
	}

	public void hideNotify() {
		if (currentScreen > 0 && currentScreen != 9 && currentScreen != -3) {
			savedState = currentScreen;
			nextScene = 9;
		}
		soundPlayer.stop();
		repaint();
	}
	
	public short[][] toShortArrays(Vector vector) {
		int size = vector.size();
		if (size == 0)
			return null;
		short[][] rows = new short[size][];
		for (int j = 0; j < size; j++)
			rows[j] = (short[]) vector.elementAt(j);
		return rows;
	}
	public static void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("saveDataSB", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Writes one save record; the field order here is the record format and must match loadSlot
	 * read for read. Returns false when the record could not be written.
	 */
	public boolean saveSlot(int slot) {
		openStore();
		calendar = Calendar.getInstance();
		int i, j;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dateBytes[slot][0] = (byte) (calendar.get(Calendar.MONTH) + 1);
			dateBytes[slot][1] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
			dateBytes[slot][2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
			dateBytes[slot][3] = (byte) calendar.get(Calendar.MINUTE);
			saveMembers[slot] = new byte[] { -1, -1, -1 };
			for (i = 0; i < game.deckCards.length; i++)
				saveMembers[slot][i] = (byte) game.deckCards[i];
			for (j = 0; j < game.deckCards.length; j++)
				saveLevels[slot][j] = (byte) game.slots[game.deckCards[j]].level;
			
			dataOutputStream.write(dateBytes[slot]);
			
			dataOutputStream.write(saveMembers[slot]);
			dataOutputStream.write(saveLevels[slot]);
			
			dataOutputStream.writeInt(MapScene.heroFacing);
			dataOutputStream.writeBoolean(MainScene.keepBombs);
			dataOutputStream.writeInt(MainScene.removedCount);
			dataOutputStream.writeInt(MainScene.returnState);
			dataOutputStream.writeInt(MainScene.currentNpc);
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].getHomeX());
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].getHomeBottom());
			dataOutputStream.writeInt(game.npcs[MainScene.currentNpc].facing);
			dataOutputStream.writeBoolean(game.npcs[MainScene.currentNpc].visible);
			dataOutputStream.writeInt(MapScene.lastTrigger);
			dataOutputStream.writeInt(MapScene.heroX);
			dataOutputStream.writeInt(MapScene.heroY);
			int[] activeIds = MainScene.activeTaskIdList();
			if (activeIds != null) {
				dataOutputStream.writeInt(activeIds.length);
				for (i = 0; i < activeIds.length; i++)
					dataOutputStream.writeShort(activeIds[i]);
			} else
				dataOutputStream.writeInt(0);
			int[] doneIds = MainScene.doneTaskIds();
			if (doneIds != null) {
				dataOutputStream.writeInt(doneIds.length);
				for (i = 0; i < doneIds.length; i++)
					dataOutputStream.writeShort(doneIds[i]);
			} else
				dataOutputStream.writeInt(0);
			
			for (i = 0; i < SceneLoader.scriptVars.length; i++) {
				dataOutputStream.writeShort(SceneLoader.scriptVars[i]);
			}
			dataOutputStream.writeByte(game.handCards.length);
			dataOutputStream.write(game.handCards);
			dataOutputStream.writeByte(game.deckCards.length);
			dataOutputStream.write(game.deckCards);
			dataOutputStream.writeInt(game.gold);
			
			for (i = 0; i < game.slots.length; i++) {
				Character role = game.slots[i];
				dataOutputStream.writeInt(role.level);
				dataOutputStream.writeInt(role.baseMaxHp);
				dataOutputStream.writeInt(role.baseMaxMp);
				dataOutputStream.writeInt(role.hp);
				dataOutputStream.writeInt(role.mp);
				dataOutputStream.writeInt(role.attack);
				dataOutputStream.writeInt(role.defense);
				dataOutputStream.writeInt(role.agility);
				dataOutputStream.writeInt(role.dodge);
				dataOutputStream.writeInt(role.critRate);
				dataOutputStream.writeInt(role.pendingExp);
				dataOutputStream.writeInt(role.expNeeded);
				dataOutputStream.writeInt(role.hitCounter);
				for (j = 0; j < role.equipSlots.length; j++)
					for (int k = 0; k < role.equipSlots[j].length; k++)
						dataOutputStream.writeByte(role.equipSlots[j][k]);
				if (role.skills != null) {
					dataOutputStream.writeByte(role.skills.length);
					dataOutputStream.write(role.skills);
				} else {
					dataOutputStream.writeByte(0);
				}
			}
			short[][] itemRows = toShortArrays(game.itemBag);
			if (itemRows != null) {
				dataOutputStream.writeShort(itemRows.length);
				for (i = 0; i < itemRows.length; i++)
					for (int n = 0; n < itemRows[i].length; n++)
						dataOutputStream.writeShort(itemRows[i][n]);
			} else {
				dataOutputStream.writeShort(0);
			}
			short[][] skillRows = toShortArrays(game.gemBag);
			if (skillRows != null) {
				dataOutputStream.writeShort(skillRows.length);
				for (i = 0; i < skillRows.length; i++)
					for (int n = 0; n < skillRows[i].length; n++)
						dataOutputStream.writeShort(skillRows[i][n]);
			} else {
				dataOutputStream.writeShort(0);
			}
			for (i = 0; i < game.bagSlots.length; i++) {
				for (int nn = 0; nn < game.bagSlots[i].length; nn++) {
					dataOutputStream.writeByte(game.bagSlots[i][nn]);
				}
			}
			
			dataOutputStream.write(extraData);
			
			byte[] data = byteArrayOutputStream.toByteArray();
			boolean saved = true;
			try {
				recordStore.setRecord(slot + 1, data, 0, data.length);
			} catch (Exception ex) {
				saved = false;
				// The header goes back to what the store holds, so the load list shows no new save.
				dateBytes[slot][1] = 0;
				loadSlot(slot, true);
			}
			closeStore();
			byteArrayOutputStream.close();
			dataOutputStream.close();
			return saved;
		} catch (Exception ex) {
			closeStore();
			ex.printStackTrace();
		}
		return false;
	}
	public boolean loadSlot(int slot, boolean headerOnly) {
		openStore();
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(slot + 1));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			dataInputStream.read(dateBytes[slot]);
			dataInputStream.read(saveMembers[slot]);
			dataInputStream.read(saveLevels[slot]);
			if (dateBytes[slot][1] == 0) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return false;
			}
			if (headerOnly) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return true;
			}
			if (dateBytes[slot][1] == 0) {
				byteArrayInputStream.close();
				dataInputStream.close();
				recordStore.closeRecordStore();
				return false;
			}
			
			MapScene.heroFacing = dataInputStream.readInt();
			MainScene.keepBombs = dataInputStream.readBoolean();
			MainScene.removedCount = dataInputStream.readInt();
			MainScene.returnState = dataInputStream.readInt();
			MainScene.currentNpc = (byte) dataInputStream.readInt();
			MainScene.pendingX = dataInputStream.readInt();
			MainScene.pendingY = dataInputStream.readInt();
			MainScene.pendingDir = dataInputStream.readInt();
			MainScene.pendingVisible = dataInputStream.readBoolean();
			MapScene.lastTrigger = dataInputStream.readInt();
			MapScene.heroX = dataInputStream.readInt();
			MapScene.heroY = dataInputStream.readInt();
			MainScene.activeTaskIds.removeAllElements();
			int j = dataInputStream.readInt();
			if (j > 0)
				for (int k = 0; k < j; k++)
					MainScene.activeTaskIds.addElement("" + dataInputStream.readShort());
			MainScene.doneTaskIds.removeAllElements();
			int m = dataInputStream.readInt();
			if (m > 0)
				for (int n = 0; n < m; n++)
					MainScene.doneTaskIds.addElement("" + dataInputStream.readShort());
			
			for (int i1 = 0; i1 < SceneLoader.scriptVars.length; i1++) {
				SceneLoader.scriptVars[i1] = (byte) dataInputStream.readShort();
			}
			game.handCards = new byte[dataInputStream.readByte()];
			dataInputStream.read(game.handCards);
			game.deckCards = new byte[dataInputStream.readByte()];
			dataInputStream.read(game.deckCards);
			game.gold = dataInputStream.readInt();
			
			for (int i1 = 0; i1 < game.slots.length; i1++) {
				Character role = game.slots[i1];
				role.level = dataInputStream.readInt();
				role.baseMaxHp = dataInputStream.readInt();
				role.baseMaxMp = dataInputStream.readInt();
				role.hp = dataInputStream.readInt();
				role.mp = dataInputStream.readInt();
				role.attack = dataInputStream.readInt();
				role.defense = dataInputStream.readInt();
				role.agility = dataInputStream.readInt();
				role.dodge = dataInputStream.readInt();
				role.critRate = dataInputStream.readInt();
				role.pendingExp = dataInputStream.readInt();
				role.expNeeded = dataInputStream.readInt();
				role.hitCounter = dataInputStream.readInt();
				for (int i3 = 0; i3 < role.equipSlots.length; i3++) {
					for (int j3 = 0; j3 < role.equipSlots[i3].length; j3++) {
						role.equipSlots[i3][j3] = dataInputStream.readByte();
					}
				}
				m = dataInputStream.readByte();
				if (m == 0) {
					role.skills = null;
				} else {
					role.skills = new byte[m];
					dataInputStream.read(role.skills);
				}
			}
			game.itemBag.removeAllElements();
			int i2;
			short[][] itemRows = (short[][]) null;
			j = dataInputStream.readShort();
			if (j > 0) {
				itemRows = new short[j][2];
				for (i2 = 0; i2 < itemRows.length; i2++) {
					for (int j2 = 0; j2 < itemRows[i2].length; j2++) {
						itemRows[i2][j2] = dataInputStream.readShort();
					}
					game.itemBag.addElement(itemRows[i2]);
				}
			}
			game.gemBag.removeAllElements();
			short[][] skillRows = (short[][]) null;
			j = dataInputStream.readShort();
			if (j > 0) {
				skillRows = new short[j][2];
				for (i2 = 0; i2 < skillRows.length; i2++) {
					for (int j2 = 0; j2 < skillRows[i2].length; j2++) {
						skillRows[i2][j2] = dataInputStream.readShort();
					}
					game.gemBag.addElement(skillRows[i2]);
				}
			}
			
			for (i2 = 0; i2 < game.bagSlots.length; i2++) {
				for (int j2 = 0; j2 < game.bagSlots[i2].length; j2++) {
					game.bagSlots[i2][j2] = 0;
					game.bagSlots[i2][j2] = dataInputStream.readByte();
				}
			}
			
			dataInputStream.read(extraData);
			
			dataInputStream.close();
			byteArrayInputStream.close();
			closeStore();
			return true;
		} catch (Exception ex) {
		}
		closeStore();
		System.out.println("READ ERROR!");
		return false;
	}
	
	public void initRecords() {
		int i = 0;
		openStore();
		try {
			i = recordStore.getNumRecords();
			if (i >= 1) {
				recordStore.closeRecordStore();
				return;
			}
			byte[] arrayByte = new byte[] { 0, 0, 0, 0 };
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.addRecord(arrayByte, 0, arrayByte.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			closeStore();
			return;
		}
	}
	/**
	 * messageQueue is shared by the three list builders, so opening another list clears the one
	 * shown before it.
	 */
	public void showShortList(short[] itemIds) {
		messageQueue.removeAllElements();
		setScene((byte) 42);
		for (int i = 0; i < itemIds.length; i++) {
			messageQueue.addElement(new short[] { itemIds[i], 1 });
		}
		// itemList refers to messageQueue rather than a copy.
		itemList = messageQueue;
		currentList = game.items;
		itemIndex = 0;
		firstRow = 0;
	}
	
	public void showItemList(short[] itemIds) {
		messageQueue.removeAllElements();
		setScene((byte) 40);
		for (int i = 0; i < itemIds.length; i++)
			messageQueue.addElement(new short[] { itemIds[i], 1 });
		itemList = messageQueue;
		currentList = game.equips;
		itemIndex = 0;
		firstRow = 0;
	}
	public void showAltList(short[] itemIds) {
		messageQueue.removeAllElements();
		setScene((byte) 49);
		for (int i = 0; i < itemIds.length; i++)
			messageQueue.addElement(new short[] { itemIds[i], 1 });
		itemList = messageQueue;
		currentList = game.items;
		itemIndex = 0;
		firstRow = 0;
	}
	
	public void showBaseList() {
		setScene((byte) 43);
		itemIndex = 0;
		firstRow = 0;
		currentList = game.items;
		itemList = game.itemBag;
		itemIndex = 0;
		firstRow = 0;
	}
	
	public void showOtherList() {
		setScene((byte) 43);
		itemIndex = 0;
		firstRow = 0;
		currentList = game.items;
		itemList = game.gemBag;
		itemIndex = 0;
		firstRow = 0;
	}
	public void showFilteredList() {
		setScene((byte) 41);
		itemIndex = 0;
		firstRow = 0;
		currentList = game.equips;
		itemList = game.collectEquips(game.bagSlots);
	}
	public static int colorFor(char code) {
		int i = 16777215;
		switch (code) {
		case 'A':
			i = 10175766;
			break;
		case 'B':
			i = 16711680;
		}
		return i;
	}
	// Splits the text into single characters; "#" followed by a code sets the color code of the characters after it.
	public static void parseTextLines(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		talkChars = new String[i];
		talkColors = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				n = message.charAt(++j);
			} else {
				talkChars[k] = c + "";
				talkColors[k] = n;
				k++;
			}
			j++;
		}
	}
	/**
	 * Same parsing as parseTextLines, filling taskChars and taskColors.
	 */
	public static void parseAltLines(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		taskChars = new String[i];
		taskColors = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				n = message.charAt(++j);
			} else {
				taskChars[k] = c + "";
				taskColors[k] = n;
				k++;
			}
			j++;
		}
	}
	/**
	 * Same parsing as parseTextLines, filling messageChars and messageColors for drawMessage.
	 */
	public static void parseMessage(String message) {
		int j = 0;
		int k = 0;
		char n = 65;
		int len = message.length();
		int i = len;
		while (j < len) {
			if (message.charAt(j) == '#')
				i -= 2;
			j++;
		}
		messageChars = new String[i];
		messageColors = new char[i];
		j = 0;
		while (j < len) {
			char c = message.charAt(j);
			if (c == '#') {
				n = message.charAt(++j);
			} else {
				messageChars[k] = c + "";
				messageColors[k] = n;
				k++;
			}
			j++;
		}
	}
	public static void enterDialog(int id, int side, String name, String text, boolean isEnemy)
	{
		dialogId = id;
		portraitSide = side;
		pageStart = 0;
		endIndex = 0;
		ActorSprite.enabled = false;
		if (isEnemy) {
            BattleScene.setPhase(8);
			BattleScene.aiSkipped = true;
        } else {
            setScene(SCENE_DIALOG);
        }
		currentName = name;
		if (!currentName.equals("null")) {
			currentName = currentName + "\uff1a";
			text = currentName + text;
			endIndex = currentName.length();
			hpValue = pageStart;
		}
		parseTextLines(text);
	}
	
    protected static final byte KEY_CODE_NUM0 = 48;
    static int hintPage = 0;
    static int selectedIndex;
    static String footerText;
    static String[] menuItems;
    public int bagType;
    static boolean talkKeyPressed;
    public static boolean overflow = false;
    static int animStep = 110;
    int highlightColor;
    byte[] iconToTypeMap;
    byte animFrame;
    boolean focused;
    int teamIndex;
    public int gridCursor;

    public static void drawScrollingText(int x, int y, int layer) {
        int length = talkChars.length;
        if (talkKeyPressed) {
            talkKeyPressed = false;
            if (endIndex >= length) {
                endDialog();
                ActorSprite.enabled = true;
                return;
            } else if (endIndex < pageStart + 20) {
                endIndex = Math.min(pageStart + 20, length);
            } else {
                pageStart = endIndex;
            }
        }
        drawLevelHud(x, y + 320, layer);
        x += 12;
        y += 320 - 45;
        if (!currentName.equals("null") && pageStart == 0) {
            int k = 0;
            while (k < currentName.length()) {
                Painter.draw((byte) 4, currentName.substring(k, k + 1), (fontHeight * k) + x, y - 3, 20, 27328, layer + 1);
                k++;
            }
        }
        // Visible characters are laid out ten per line; one more is revealed per call
        int row = 0;
        int start = pageStart;
        while (true) {
            int end = Math.min(start + 10, endIndex);
            for (int k = start; k < end; k++) {
                Painter.draw((byte) 4, talkChars[k], (fontHeight * (k - start)) + x, y + (row * 20) - 3, 20, colorFor(talkColors[k]), layer);
            }
            if (end < endIndex) {
                start = end;
                row++;
            } else if (endIndex < Math.min(pageStart + 20, length)) {
                endIndex++;
                return;
            } else {
                return;
            }
        }
    }

    public static void endDialog() {
        if (MainScene.finished) {
            // MainScene.finished takes priority over currentScreen. The flag is cleared after the
            // scene switch.
            setScene((byte) 2);
            MainScene.finished = false;
        } else if (currentScreen == SCENE_DIALOG) {
            setScene((byte) 7);
        } else {
            BattleScene.setPhase(0);
            BattleScene.aiSkipped = false;
        }
    }

    public static void drawNumber(short imgId, int value, int x, int y, int gap, int layer, boolean leftToRight) {
        int top;
        overflow = false;
        int[] digits = new int[10];
        // Values above six digits are shown as a row of overflow glyphs
        if (value > 999999) {
            overflow = true;
            top = 0;
            while (top < 6) {
                digits[top] = 9;
                top++;
            }
            top = 6;
        } else {
            top = 0;
            do {
                digits[top] = value % 10;
                value /= 10;
                top++;
            } while (value > 0);
        }
        // top becomes the index of the most significant digit. For example, 1234 is stored as
        // {4,3,2,1} with top = 3. Because of the do-while, 0 still yields one digit.
        top--;
        int width = Painter.getImage(imgId).getWidth() / 11;
        int height = Painter.getImage(imgId).getHeight();
        int k;
        if (leftToRight) {
            // This path draws left to right from x, starting with the most significant digit. gap
            // is the gap between glyphs.
            for (k = top; k >= 0; k--) {
                if (overflow) {
                    Painter.draw(imgId, x, y, 10 * width, 0, width, height, 20, (byte) 0, layer);
                } else {
                    Painter.draw(imgId, x, y, digits[k] * width, 0, width, height, 20, (byte) 0, layer);
                }
                x += gap + width;
            }
            return;
        }
        // This path draws right to left. x is the x of the least significant digit, and each
        // earlier digit is placed further left.
        for (k = 0; k <= top; k++) {
            Painter.draw(imgId, x, y, (overflow ? 10 : digits[k]) * width, 0, width, height, 20, (byte) 0, layer);
            x -= gap + width;
        }
    }

    static void drawProgressBar(int x, int y, int height, int visible, int total, int first, int layer) {
        // Nothing is drawn when all total entries fit in the visible ones. This also keeps
        // total - visible above zero for the division below.
        if (visible >= total) {
            return;
        }
        Painter.draw((byte) 1, x, y, 5, height, true, 20, 8993819, layer);
        // The thumb length is proportional to the visible share, with a minimum of 1 px. For
        // example, height 102 with 5 of 20 visible gives 25, and position first = 15 puts it 75 px
        // down, at the bottom.
        int max = Math.max(1, ((height - 2) * visible) / total);
        Painter.draw((byte) 1, x + 1, (y + 1) + (((height - 2) - max) * first) / (total - visible), 3, max, true, 20, 11499279, layer);
    }

    public void drawItemPage() {
        drawDialogFrame(MapScene.scrollX, MapScene.scrollY, 240, 320, 10000);
        int length = (recruitHintLines.length - 1) / 6;
        pageCount = length + 1;
        if (hintPage >= pageCount || hintPage < 0) {
            hintPage = (hintPage + pageCount) % pageCount;
        }
        length = hintPage * 6;
        // Lines are left-aligned at the x that centres recruitHintLines[1], so that array needs at
        // least two entries.
        int stringWidth = (MapScene.scrollX + 120) - (font.stringWidth(recruitHintLines[1]) / 2);
        int i3 = 0;
        while (i3 < 6 && length + i3 < recruitHintLines.length) {
            Painter.draw((byte) 4, recruitHintLines[length + i3], stringWidth, (MapScene.scrollY + 30) + (i3 * 25), 20, 7284483, 10000);
            i3++;
        }
        drawArrows(MapScene.scrollX, MapScene.scrollY, false, true, 10000);
    }

    public static void drawDialogFrame(int x, int y, int w, int h, int layer) {
        // Each pass insets by one pixel on every side, giving a layered border inside a w by h
        // box.
        Painter.draw((byte) 0, x, y, w, h, 6, 6, true, 20, 3804684, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 2, h - 2, 6, 6, true, 20, 15639910, layer);
        Painter.draw((byte) 0, x + 2, y + 2, w - 4, h - 4, 6, 6, true, 20, 7546624, layer);
        Painter.draw((byte) 0, x + 3, y + 3, w - 6, h - 6, 6, 6, true, 20, 16440724, layer);
        Painter.draw((byte) 0, x + 4, y + 4, w - 8, h - 8, 6, 6, true, 20, 16440724, layer);
        Painter.draw(64, x, y, 20, (byte) 0, layer);
        Painter.draw(64, x + w, y, 24, (byte) 1, layer);
        Painter.draw(64, x, y + h, 36, (byte) 2, layer);
        Painter.draw(64, x + w, y + h, 40, (byte) 3, layer);
    }

    public static void drawFrameSunken(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 6, 6, true, 20, 4390912, layer);
        Painter.draw((byte) 0, x, y, w - 1, h - 1, 6, 6, true, 20, 15639910, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 3, h - 3, 6, 6, true, 20, 7546624, layer);
        Painter.draw((byte) 0, x + 2, y + 2, w - 5, h - 5, 6, 6, true, 20, 15515243, layer);
        Painter.draw((byte) 0, x + 3, y + 3, w - 7, h - 7, 6, 6, true, 20, 16376721, layer);
        Painter.draw(65, x, y, 20, (byte) 0, layer);
        Painter.draw(65, x + w, y, 24, (byte) 1, layer);
        Painter.draw(65, x, y + h, 36, (byte) 2, layer);
        Painter.draw(65, x + w, y + h, 40, (byte) 3, layer);
    }

    public static void drawSmallFrame(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 3, 3, true, 20, 3804684, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 2, h - 2, 3, 3, true, 20, 16361050, layer);
        Painter.draw((byte) 0, x + 2, y + 2, w - 4, h - 4, 3, 3, true, 20, 7546624, layer);
        Painter.draw((byte) 0, x + 3, y + 3, w - 6, h - 6, 3, 3, true, 20, 8802847, layer);
    }

    public static void drawPlainFrame(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 6, 6, false, 20, 0, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 2, h - 2, 6, 6, false, 20, 4913838, layer);
        Painter.draw((byte) 0, x + 2, y + 2, w - 4, h - 4, 6, 6, false, 20, 0, layer);
    }

    public static void drawBox(int x, int y, int w, int h, int layer, int outerColor, int innerColor) {
        Painter.draw((byte) 1, x, y, w, h, false, 36, outerColor, layer);
        Painter.draw((byte) 1, x + 1, y + 1, w - 2, h - 2, false, 36, innerColor, layer);
    }

    public static void drawCornerFrame(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 3, 3, true, 20, 10445116, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 2, h - 2, 3, 3, true, 20, 15377485, layer);
        Painter.draw(52, x, y, 4, 9, 3, 3, 20, (byte) 0, layer);
        Painter.draw(52, (x + w) - 3, y, 4, 9, 3, 3, 20, (byte) 1, layer);
        Painter.draw(52, x, (y + h) - 3, 4, 21, 3, 3, 20, (byte) 0, layer);
        Painter.draw(52, (x + w) - 3, (y + h) - 3, 4, 21, 3, 3, 20, (byte) 1, layer);
    }

    public static void drawBevel(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 8, 8, true, 20, 16179357, layer);
        Painter.draw((byte) 0, x, y, w, h, 8, 8, false, 20, 10445116, layer);
        Painter.draw((byte) 0, x + 1, y + 1, w - 2, h - 2, 8, 8, false, 20, 15510879, layer);
    }

    public static void drawOutline(int x, int y, int w, int h, int layer) {
        Painter.draw((byte) 0, x, y, w, h, 2, 2, false, 20, 14024706, layer);
        Painter.draw((byte) 0, x, y, w, h, 4, 4, false, 20, 14024706, layer);
    }

    public static void drawArrows(int x, int y, boolean left, boolean right, int layer) {
        if (left) {
            Painter.draw(52, x + 5, y - 3, 16, 0, 32, 15, 36, (byte) 0, layer);
        }
        if (right) {
            // The right arrow sits 5 px inside the right edge of a 176 px panel. Anchor 36 places
            // the arrows' bottom edge at y - 3.
            Painter.draw(52, ((x + 176) - 32) - 5, y - 3, 16, 16, 32, 15, 36, (byte) 0, layer);
        }
    }

    public static void drawPageArrows(int x, int y, boolean left, boolean right, int layer) {
        if (left) {
            Painter.draw(52, x + 10, y - 3, 16, 0, 32, 15, 36, (byte) 0, layer);
        }
        if (right) {
            Painter.draw(52, ((x + 240) - 32) - 10, y - 3, 16, 16, 32, 15, 36, (byte) 0, layer);
        }
    }

    public void drawAnimation(int x, int y) {
        switch (animStep) {
            case 8:
                MainScene.queueEffect(x - 10, y - 10, 20, 0);
                break;
            case 55:
                this.highlightColor = 16711680;
                MainScene.queueEffect(x - 30, y - 20, 22, 0);
                break;
            case 65:
                this.highlightColor = 16711680;
                MainScene.queueEffect(x + 30, y - 20, 22, 0);
                break;
            case 75:
                this.highlightColor = 16711680;
                MainScene.queueEffect(x, y + 20, 22, 0);
                break;
        }
        if (animStep > 48 && animStep < 85) {
            Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, this.highlightColor, 10000);
        }
        if (animStep % 2 == 0) {
            this.highlightColor = 0;
        }
        animStep++;
        if (animStep == 85) {
            animStep = 110;
            MainScene.effects.removeAllElements();
        }
    }

    public static void drawCheckbox(int x, int y, int w, int h, int layer, boolean active) {
        Painter.draw((byte) 0, x, y, w, h, 2, 2, true, 20, active ? 1646981 : 65611, layer);
        Painter.draw((byte) 0, x, y, w - 1, h - 1, 2, 2, false, 20, active ? 7968511 : 143055, layer);
    }

    public void drawMenu(int x, int y) {
        int length = menuItems.length;
        int boxW = (charWidth * 7) + 10;
        int boxH = (length * 25) + 10;
        int boxX = (x + 120) - (boxW / 2);
        int boxY = (y + 160) - (boxH / 2);
        drawDialogFrame(boxX, boxY, boxW, boxH, 5000);
        drawCheckbox(boxX + 5, (boxY + 5) + (25 * selectedIndex), boxW - 10, 25, 5000, false);
        for (int k = 0; k < length; k++) {
            // Anchor 17 is Graphics TOP|HCENTER, so items are centred at x + 120 and vertically
            // centred in their 25 px rows.
            Painter.draw((byte) 4, menuItems[k], x + 120, ((boxY + (k * 25)) + 5) + ((25 - fontHeight) / 2), 17, k == selectedIndex ? 16777215 : 7284483, 5000);
        }
        if (!footerText.equals("null")) {
            drawDialogFrame(x, (y + 320) - 57, 240, 57, 5000);
            drawWrappedText(footerText, x + 12, (((y + 320) - 46) + ((25 - fontHeight) / 2)) - 3, 7284483, 5000, 10, 20);
        }
    }

    public static void drawBackground(int x, int y, int layer) {
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 16179357, 0);
        Painter.draw((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, false, 20, 16777215, 0);
    }

    public void drawPanel(int x, int y, int w, int h, int layer) {
        drawDialogFrame(x, y + 21, w, h, layer);
    }

    public void drawTitleBar(int x, int y, int layer) {
        y += 182;
        Painter.draw((byte) 1, x, y, 176, 22, true, 20, 3804684, layer);
        Painter.draw((byte) 1, x + 1, y + 1, 174, 20, true, 20, 9257224, layer);
        Painter.draw((byte) 1, x + 1, y + 2, 172, 19, true, 20, 10445116, layer);
        Painter.draw((byte) 1, x + 2, y + 3, 170, 17, true, 20, 15510879, layer);
    }

    public void drawHeader(int x, int y, int layer) {
        Painter.draw((byte) 1, x, y, 176, 26, true, 20, 3804684, layer);
        Painter.draw((byte) 1, x + 1, y + 1, 174, 24, true, 20, 16361050, layer);
        Painter.draw((byte) 1, x + 2, y + 2, 172, 22, true, 20, 1900545, layer);
        Painter.draw((byte) 1, x + 3, y + 3, 170, 20, true, 20, 3553045, layer);
    }

    public void drawScreenFrame(int i, int i2, int i3, int i4) {
        int[][] iArr = new int[][]{new int[]{0, 0, 12, 12}, new int[]{12, 0, 11, 12}, new int[]{23, 0, 2, 12}, new int[]{26, 0, 10, 12}};
        i += i2;
        i2 = i4 + i3;
        drawHeader(i, i2, 5000);
        drawPanel(i, i2, 176, 162, 7000);
        drawTitleBar(i, i2, 5000);
        if (mode != 1) {
            this.animFrame = (byte) (this.animFrame + 1);
            if (this.animFrame > iArr.length - 1) {
                this.animFrame = 0;
            }
            Painter.draw(145, i + 65, (i2 + 204) - 16, iArr[this.animFrame], 17, (byte) 0, 10000);
            drawNumber((short) 146, MainScene.gold, i + 80, (i2 + 204) - 14, 1, 10000, true);
        }
        drawMenuList(i + 15, ((i2 + 204) - 0) - 183, this.iconToTypeMap[mode], 6000);
        drawArrows(i, i2 + 204, true, true, 5000);
    }

    public void drawContent(int i) {
        int i2 = MainScene.view.scrollX;
        int i3 = MainScene.view.scrollY;
        drawScreenFrame(i2, 32, i3, 58);
        switch (mode) {
            case 0:
                drawClassPanel(i2 + 32, i3 + 58);
                break;
            case 1:
                paintPanel();
                break;
            case 2:
                drawClassDetail(i2 + 32, i3 + 58, -1);
                break;
            case 3:
                drawDetail(i2 + 32, i3 + 58, bagType);
                break;
            case 4:
                paintTaskPanel(i2 + 32, i3 + 58);
                break;
            case 5:
                skillGrid(i2 + 32, i3 + 58, 1);
                break;
            case 6:
                drawGrid(i2 + 32, i3 + 58, gridCursor);
                break;
        }
        drawArrows(i2 + 32, i3 + 58 + 204, true, true, 5000);
    }

    // Adds the entry when it is absent and there is room, otherwise removes it (keeping at least one)
    public void removeFromList(int i) {
        byte[] bArr;
        int i2 = 0;
        int i3;
        int i4;
        if (this.game.deckCards.length < 3) {
            bArr = new byte[]{99, 99, 99};
            i3 = 0;
            for (i4 = 0; i4 < this.game.deckCards.length; i4++) {
                if (this.game.deckCards[i4] != i) {
                    bArr[i3] = this.game.deckCards[i4];
                    i3++;
                }
            }
            if (this.game.deckCards.length == i3) {
                this.game.deckCards = new byte[(i3 + 1)];
                for (i4 = 0; i4 < i3; i4++) {
                    this.game.deckCards[i4] = bArr[i4];
                }
                this.game.deckCards[i3] = (byte) i;
                for (i4 = 0; i4 < this.game.deckCards.length; i4++) {
                }
                return;
            }
        }
        if (this.game.deckCards.length > 1) {
            bArr = new byte[]{99, 99, 99};
            i3 = 0;
            while (i2 < this.game.deckCards.length) {
                if (this.game.deckCards[i2] != i) {
                    bArr[i3] = this.game.deckCards[i2];
                    i3++;
                }
                i2++;
            }
            this.game.deckCards = new byte[i3];
            for (i4 = 0; i4 < i3; i4++) {
                this.game.deckCards[i4] = bArr[i4];
            }
        }
    }

    public void drawSlots(int i, int i2, int i3) {
        int[] iArr = new int[]{0, 0, 1, 3, 2, 4, 5, 6};
        int i4 = 0;
        int i5;
        while (i4 < this.game.handCards.length) {
            drawCornerFrame(i + 22, (i2 + 34) + (i4 * 20), 130, 17, 10000);
            Painter.draw(264, i + 30, (i2 + 38) + (i4 * 20), 0, iArr[this.game.handCards[i4]] * 11, 35, 11, 20, (byte) 0, 10000);
            i4++;
        }
        for (i4 = 0; i4 < this.game.deckCards.length; i4++) {
            i5 = 0;
            for (int i6 = 0; i6 < this.game.handCards.length; i6++) {
                if (this.game.deckCards[i4] == this.game.handCards[i6]) {
                    i5 = i6;
                    break;
                }
            }
            Painter.draw(63, i + 118, (i2 + 36) + (i5 * 20), 20, (byte) 0, 10000);
        }
        if (this.focused) {
            drawPlainFrame(i + 19, (i2 + 31) + (this.teamIndex * 20), 136, 23, 10000);
            int i7 = (i2 + 38) + (this.teamIndex * 20);
            byte b = this.game.handCards[this.teamIndex];
            i5 = iArr[b];
            Painter.draw(264, i + 30, i7, 35, i5 * 11, 35, 11, 20, (byte) 0, 10000);
        }
    }

    public void drawGrid(int i, int i2, int i3) {
        int i4 = 0;
        while (i4 < 5) {
            drawSmallFrame(i + 22, (i2 + 41) + (i4 * 23), 130, 21, 10000);
            Painter.draw(261, i + 63, ((i2 + 43) + 4) + (i4 * 23), 0, i4 * 11, 47, 11, 20, (byte) 0, 10000);
            i4++;
        }
        if (this.focused) {
            Painter.draw(261, i + 63, ((i2 + 43) + 4) + (i3 * 23), 47, i3 * 11, 47, 11, 20, (byte) 0, 10000);
        }
    }

    public static int getSuitIndex(int i) {
        if (i > 2) {
            return 13;
        }
        int i2 = 13;
        Character member = MainScene.slots[i];
        int[] iArr = new int[3];
        for (int i3 = 0; i3 < 3; i3++) {
            if (member.equipSlots[i3][0] > 0) {
                iArr[i3] = MainScene.equips[member.equipSlots[i3][0]].suit;
            } else {
                iArr[i3] = 13;
            }
        }
        // Only a value shared by all three slots is used
        if (iArr[0] == iArr[1] && iArr[0] == iArr[2]) {
            i2 = iArr[0];
        }
        return i2;
    }
  int heroIndex;
  public int classIndex;
  public static int currentIndex;
  int cursor;
  public static byte COLLECTION_ROWS = 5;
  public byte collectionRow;
  byte focusIndex;
  byte heroAnimTick;
  byte heroAnimFrame;

  public void drawIconPair(int xc, int yc, int k, int d) {
    switch (k) {
    default:
      Painter.draw(52, xc, yc + 6, 22, 31, 26, 3, 20, (byte)0, d);
      Painter.draw(52, xc + 26, yc + 6, 22, 31, 26, 3, 20, (byte)0, d);
      return;
    case 0:
      Painter.draw(259, xc, yc, 26, 13, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 1:
      Painter.draw(259, xc, yc, 0, 13, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 2:
      Painter.draw(259, xc, yc, 0, 26, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 3:
      Painter.draw(259, xc, yc, 0, 39, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 4:
      Painter.draw(259, xc, yc, 0, 52, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 0, 0, 26, 13, 20, (byte)0, d);
      return;
    case 5:
      Painter.draw(259, xc, yc, 52, 13, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 6:
      Painter.draw(259, xc, yc, 52, 26, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 7:
      Painter.draw(259, xc, yc, 26, 13, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 8:
      Painter.draw(259, xc, yc, 26, 26, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 9:
      Painter.draw(259, xc, yc, 26, 39, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 10:
      Painter.draw(259, xc, yc, 26, 52, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 26, 0, 26, 13, 20, (byte)0, d);
      return;
    case 11:
      Painter.draw(259, xc, yc, 52, 39, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    case 12:
      Painter.draw(259, xc, yc, 52, 52, 26, 13, 20, (byte)0, d);
      Painter.draw(259, xc + 26, yc, 52, 0, 26, 13, 20, (byte)0, d);
      return;
    }
  }

  public void drawClassPanel(int x, int y) {
    if(focused) {
      // the arrow frames alternate on every draw
      byte[][] frames = {{0, 0, 10, 11}, {10, 0, 12, 11}};
      blinkFrame++;
      if(blinkFrame > 1)
        blinkFrame = 0;
      byte[] offsets;
      Painter.draw(45, x + 36 + (offsets = (new byte[] {0, -1}))[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)0, 10000);
      Painter.draw(45, x + 131 + offsets[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)1, 10000);
    }
    int[] portraitRows = {0, 2, 1};
    Painter.draw(264, x + 54, y + 26, 0, 19 * portraitRows[MainScene.handCards[classIndex]], 70, 19, 20, (byte)0, 10000);
    Character character = MainScene.slots[MainScene.handCards[classIndex]];
    infoLines[0] = character.heroName;
    infoLines[1] = new StringBuffer().append("\u7b49\u7ea7\uff1a").append(character.level).toString();
    infoLines[2] = new StringBuffer().append("\u751f\u547d\uff1a").append(character.getMaxHp()).toString();
    infoLines[3] = new StringBuffer().append("\u9b54\u6cd5\uff1a").append(character.getMaxMp()).toString();
    infoLines[4] = new StringBuffer().append("\u653b\u51fb\uff1a").append(character.getAttack()).toString();
    infoLines[5] = new StringBuffer().append("\u9632\u5fa1\uff1a").append(character.getDefense()).toString();
    infoLines[6] = new StringBuffer().append("\u901f\u5ea6\uff1a").append(character.getSpeed()).toString();
    infoLines[7] = new StringBuffer().append("\u7ecf\u9a8c\uff1a").append(character.pendingExp).toString();
    infoLines[8] = new StringBuffer().append("\u4e0b\u7ea7\uff1a").append(character.expNeeded).toString();
    for(int row = 0; row < 5; row++) {
      Painter.draw((byte)0, x + 70, y + 47 + 14 * row, 97, 12, 3, 3, true, 20, 8802847, 10000);
      Painter.draw(245, x + 74, y + 48 + 14 * row, 0, 10 * row, 23, 10, 20, (byte)0, 10000);
    }
    drawNumber((short)240, character.hp, x + 136, y + 42, 1, 10000, true);
    drawNumber((short)240, character.mp, x + 136, y + 42 + 14, 1, 11000, true);
    drawNumber((short)246, character.getAttack(), x + 120, y + 47 + 28, 2, 10000, true);
    drawNumber((short)246, character.getDefense(), x + 120, y + 47 + 42, 2, 10000, true);
    drawNumber((short)246, character.getSpeed(), x + 120, y + 47 + 56, 2, 10000, true);
    int barWidth = Math.min(50 * character.hp / character.getMaxHp(), 50);
    Painter.draw(153, x + 103, y + 50, 0, 8, 54, 8, 20, (byte)0, 10000);
    Painter.draw(153, x + 105, y + 51, 1, 0, barWidth, 4, 20, (byte)0, 10000);
    barWidth = 50 * character.mp / character.getMaxMp();
    barWidth = Math.min(barWidth, 50);
    Painter.draw(153, x + 103, y + 62, 0, 8, 54, 8, 20, (byte)0, 10000);
    Painter.draw(153, x + 105, y + 63, 1, 3, barWidth, 4, 20, (byte)0, 10000);
    drawSmallFrame(x + 8, y + 53, 52, 66, 10000);
    short[] animIds = {108, 109, 119};
    byte[] spriteIndexes = {1, 2, 0};
    byte[] spriteOffsets = {-15, -10, -10};
    byte spriteIndex = spriteIndexes[MainScene.handCards[classIndex]];
    // heroAnimTick counts draws; once it passes 5, each further draw also advances heroAnimFrame,
    // and when heroAnimFrame passes 1 both restart at 0. Starting from 0,0, heroAnimFrame becomes 1
    // on the sixth draw and 0 again on the seventh, so the sprite frame repeats every seven draws.
    if(++heroAnimTick > 5)
      if(++heroAnimFrame > 1) {
        heroAnimTick = 0;
        heroAnimFrame = 0;
      }
    System.out.println(new StringBuffer().append("id ==== ").append(spriteIndex).toString());
    Painter.draw(animIds[spriteIndex], NpcData.fighterFrames[spriteIndex], NpcData.fighterClips[spriteIndex], x - spriteOffsets[spriteIndex] + (spriteIndex == 1 ? 0 : 10), y + 100, heroAnimFrame, false, 12000);
    int levelX = 11;
    int levelY = 101;
    Painter.draw(244, x + levelX, y + levelY, 20, (byte)0, 10000);
    drawNumber((short)246, character.level, x + levelX + 27, y + levelY + 3, 1, 10000, true);
    int expWidth = 45 * character.pendingExp / character.expNeeded;
    Painter.draw((byte)1, x + levelX + 1, y + levelY + 14, expWidth, 1, true, 20, 3390259, 10000);
    Painter.draw((byte)1, x + levelX + 1, y + levelY + 14 + 1, expWidth, 1, true, 20, 1135889, 10000);
    Painter.draw((byte)0, x + 70, y + 116, 97, 15, 3, 3, true, 20, 4725530, 10000);
    int heroType = getSuitIndex(MainScene.handCards[classIndex]);
    drawIconPair(x + 68 + 23, y + 117, heroType, 10000);
    drawSmallFrame(x + 10, y + 132, 154, 41, 10000);
    drawMarquee(equipEffectNames[heroType], 10, x + 19, y + 135, 138, 40, 16773223, 10000);
  }

  public void drawDetailPanel() {
    int left = MainScene.view.scrollX + 32;
    int top = MainScene.view.scrollY + 58;
    drawDialogFrame(left, top, 176, 204, 10000);
    Character character = MainScene.slots[MainScene.handCards[heroIndex]];
    byte equipId = 1;
    // The source depends on lastScene and mode. 3 with mode 2 reads the hero's slot at cursor, 3
    // with mode 3 reads the bag entry at currentIndex, and 28 reads the grid row at focusIndex.
    if(lastScene == 3 && mode == 2) {
      if(character.equipSlots[cursor][0] != -1)
        equipId = character.equipSlots[cursor][0];
    } else if(lastScene == 3 && mode == 3) {
      equipId = MainScene.bagSlots[currentIndex][0];
    } else if(lastScene == 28 && gridData.length > 0) {
      if(gridData[focusIndex][0] > 0)
        equipId = (byte)gridData[focusIndex][0];
    }
    drawSmallFrame(left + 30, top + 6, 116, 25, 10000);
    Painter.draw((byte)4, new StringBuffer().append("").append(MainScene.equips[equipId].label).toString(), left + 88, top + 6 + (25 - fontHeight) / 2, 17, 16777215, 10000);
    int[] bonuses = new int[3];
    bonuses[0] = MainScene.equips[equipId].attackBonus;
    bonuses[1] = MainScene.equips[equipId].defenseBonus;
    bonuses[2] = MainScene.equips[equipId].speed;
    byte[] statIcons = {2, 3, 4};
    drawSmallFrame(left + 35, top + 33, 105, 18, 10000);
    for(int stat = 0; stat < bonuses.length; stat++) {
      if(bonuses[stat] > 0) {
        int offsetX = -8;
        int offsetY = 0;
        Painter.draw(245, left + 60 + offsetX, top + 37 + offsetY, 0, 10 * statIcons[stat], 23, 10, 20, (byte)0, 10000);
        Painter.draw(177, left + 86 + offsetX, top + 38 + offsetY, 70, 0, 8, 9, 20, (byte)0, 10000);
        drawNumber((short)246, bonuses[stat], left + 96 + offsetX, top + 38 + offsetY, 2, 10000, true);
      }
    }
    for(int row = 0; row < 3; row++) {
      Painter.draw((byte)0, left + 5, top + 56 + row * 24, 166, 22, 2, 2, true, 20, 8802847, 10000);
      byte effect = 0;
      if(lastScene == 3 && mode == 2) {
        effect = character.equipSlots[cursor][row + 1];
      } else if(lastScene == 3 && mode == 3) {
        effect = MainScene.bagSlots[currentIndex][row + 1];
      } else if(lastScene == 28 && gridData.length > 0)
        if(gridData[focusIndex][0] > 0)
          effect = (byte)gridData[focusIndex][row + 1];
      if(effect > 0) {
        drawEffectIcon(left + 10, top + 56 + 4 + row * 24, effect);
        drawEffectText(left + 33, top + 56 + (22 - fontHeight) / 2 + row * 24, effect);
      }
    }
    Painter.draw((byte)0, left + 42, top + 130, 97, 15, 2, 2, true, 20, 8802847, 10000);
    int heroType = getSuitIndex(MainScene.handCards[heroIndex]);
    short equipType = MainScene.equips[equipId].suit;
    drawIconPair(left + 38 + 24, top + 130 + 1, equipType, 10000);
    drawMarquee(equipEffectNames[equipType], 10, left + (176 - charWidth * equipEffectNames[equipType].length()) / 2, top + 145, 138, 34, heroType == equipType ? 7284483 : 10855845, 10000);
    drawArrows(left, top + 200, false, true, 20000);
  }

  public void drawClassDetail(int x, int y, int state) {
    if(focused) {
      // the arrow frames alternate on every draw
      byte[][] frames = {{0, 0, 10, 11}, {10, 0, 12, 11}};
      blinkFrame++;
      if(blinkFrame > 1)
        blinkFrame = 0;
      byte[] offsets;
      Painter.draw(45, x + 36 + (offsets = new byte[] {0, -1})[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)0, 10000);
      Painter.draw(45, x + 131 + offsets[blinkFrame], y + 40, frames[blinkFrame], 36, (byte)1, 10000);
    }
    int[] portraitRows = {0, 2, 1};
    Painter.draw(264, x + 54, y + 26, 0, 19 * portraitRows[MainScene.handCards[heroIndex]], 70, 19, 20, (byte)0, 10000);
    Character character = MainScene.slots[MainScene.handCards[heroIndex]];
    for(int slot = 0; slot < 3; slot++) {
      Painter.draw(165, x + 14, y + 50 + slot * 23, 0, 1, 18, 18, 20, (byte)0, 10000);
      if(character.equipSlots[slot][0] > 0)
        drawIcon(x + 15, y + 51 + slot * 23, MainScene.equips[character.equipSlots[slot][0]].icon - 1);
    }
    for(int slot = 0; slot < 3; slot++) {
      Painter.draw((byte)0, x + 13 + 25, y + 49 + slot * 23, 127, 19, 4, 4, true, 20, 8802847, 10000);
      if(character.equipSlots[slot][0] != -1)
        Painter.draw((byte)4, MainScene.equips[character.equipSlots[slot][0]].label, x + 38 + (127 - MainScene.equips[character.equipSlots[slot][0]].label.length() * charWidth) / 2, y + 48 + 1 + (22 - fontHeight) / 2 + slot * 23, 20, slot == cursor && focused ? 16773223 : 14322241, 10000);
    }
    if(focused)
      Painter.draw(165, x + 13, y + 49 + cursor * 23, 18, 0, 20, 20, 20, (byte)0, 10000);
    Painter.draw((byte)0, x + 68, y + 115, 97, 15, 4, 4, true, 20, 4725530, 10000);
    drawIconPair(x + 68 + 22, y + 116, getSuitIndex(MainScene.handCards[heroIndex]), 10000);
    drawSmallFrame(x + 11, y + 132, 154, 42, 10000);
    if(character.equipSlots[cursor][0] != -1) {
      int[] bonuses = new int[3];
      bonuses[0] = MainScene.equips[character.equipSlots[cursor][0]].attackBonus;
      bonuses[1] = MainScene.equips[character.equipSlots[cursor][0]].defenseBonus;
      bonuses[2] = MainScene.equips[character.equipSlots[cursor][0]].speed;
      byte[] statIcons = {2, 3, 4};
      for(int stat = 0; stat < bonuses.length; stat++) {
        if(bonuses[stat] > 0) {
          Painter.draw(245, x + 22, y + 138, 0, 10 * statIcons[stat], 23, 10, 20, (byte)0, 10000);
          Painter.draw(177, x + 49, y + 139, 70, 0, 8, 9, 20, (byte)0, 10000);
          drawNumber((short)246, bonuses[stat], x + 61, y + 138, 2, 10000, true);
        }
      }
      for(int col = 0; col < 3; col++) {
        byte effect = character.equipSlots[cursor][col + 1];
        if(effect > 0)
          drawEffectIcon(x + 107 + col * 18, y + 137, effect);
      }
      Painter.draw(273, x + 11 + 38, y + 155, 20, (byte)0, 10000);
      return;
    }
  }

  public void drawRoundBox(int x, int y, int width, int height, int arcWidth, int arcHeight, int color, int depth) {
    Painter.draw((byte)0, x, y, width, height, arcWidth, arcHeight, true, 20, color, depth);
  }

  short[][] gridData;


  public void skillGrid(int x, int y, int state) {
    byte[][] skillRows = {{38, 12, 24}, {1, 13, 25}, {2, 14, 26}, {3, 15, 27}, {4, 16, 28}, {5, 17, 29}, {6, 18, 30}, {7, 19, 31}, {8, 20, 32}, {9, 21, 33}, {10, 22, 34}, {11, 23, 35}};
    if(focused) {
      Painter.draw((byte)0, x + 6, y + 34 + collectionRow * 19, 156, 17, 2, 2, false, 20, 14024706, 10000);
    }
    // The row shown is row + collectionTop - 1. With COLLECTION_ROWS at 5, collectionTop must stay
    // between 1 and 8 to stay inside the twelve rows.
    for(int row = 0; row < COLLECTION_ROWS; row++) {
      drawRoundBox(x + 8, y + 35 + row * 19, 97, 15, 2, 2, 8802847, 10000);
      byte kind = 13;
      for(int col = 0; col < 3; col++)
        if(extraData[skillRows[row + collectionTop - 1][col]] == 1)
          kind = (byte)(row + collectionTop);
      drawIconPair(x + 8 + 22, y + 35 + row * 19 + 1, kind, 10000);
      for(int col = 0; col < 3; col++) {
        drawRoundBox(x + 108 + col * 18, y + 35 + row * 19, 16, 16, 2, 2, 8802847, 10000);
        if(extraData[skillRows[collectionTop + row - 1][col]] == 1)
          drawIcon(x + 108 + col * 18, y + 35 + row * 19, MainScene.equips[skillRows[collectionTop + row - 1][col]].icon - 1);
      }
    }
    drawProgressBar(x + 164, y + 34, 19 * COLLECTION_ROWS, COLLECTION_ROWS, 12, collectionTop - 1, 10000);
    drawSmallFrame(x + 11, y + 131, 154, 42, 10000);
    byte selected = 13;
    // collectionRow is the highlighted visible row, so this lookup picks the name shown under the
    // list. equipEffectNames needs an entry at index 13 for rows with nothing held.
    for(int col = 0; col < 3; col++)
      if(extraData[skillRows[collectionRow + collectionTop - 1][col]] == 1)
        selected = (byte)(collectionRow + collectionTop);
    drawMarquee(equipEffectNames[selected], 10, x + 11 + (154 - charWidth * equipEffectNames[selected].length()) / 2, y + 131 + 11, 154, 40, 16773223, 10000);
  }

  // maps an effect id to its cell in the effect icon sheet
  public int toIconIndex(int id) {
    if(id < 1 || id > 29)
      return 1;
    byte[] map = {0, 30, 31, 44, 32, 45, 35, 33, 33, 34, 34, 36, 36, 36, 36,
                  40, 37, 38, 39, 35, 46, 46, 46, 46, 43, 47, 42, 41, 36, 47};
    return map[id] - 30;
  }

  public void drawEffectIcon(int x, int y, int effect) {
    if(effect == 0)
      return;
    int idx = toIconIndex(effect);
    Painter.draw(250, x, y, idx % 6 * 14, idx / 6 * 14, 14, 14, 20, (byte)0, 10000);
  }

  public void drawEffectText(int x, int y, int effect) {
    if(effect == 0 || effect == 1)
      return;
    String[] items = {"", "", "攻击+10%", "攻击+20%", "防御+5", "防御+10",
      "速度+30", "体力+10%", "体力+20%", "内力+10%", "内力+20%",
      "10%中毒攻击", "10%睡眠攻击", "10%降低攻击", "10%眩晕攻击",
      "10%连击", "增加10%暴击", "吸取10%的生命", "吸取10%的魔法",
      "10%闪避攻击", "免疫中毒", "免疫木化", "免疫睡眠", "免疫眩晕",
      "每回合恢复体力", "每回合恢复内力", "法术持续回合+1", "回复技能+50%",
      "攻击减敌10防御", "掉宝几率增加"};
    Painter.draw((byte)4, items[effect], x, y, 20, 0, 10000);
  }

	
    //**********************************************************************
    // 常量定义
    //**********************************************************************
    protected static final byte  STATE_27                = 27;

    //**********************************************************************
    // 成员变量
    //**********************************************************************


    public static int              selectedSkill;

    
    static int                     pageIndex                  = 0;
    private static String[]        fallbackNames;
    private static java.lang.Character[] fallbackLetters;

    static int[][]         buttonRects        = {{0,0,21,27},{21,18,25,9},{35,0,11,16}};

    //**********************************************************************
    // 数量选择框：当前数量与传入的两个参数
    //**********************************************************************
    int                 tradeItemId;
    int                 tradeLimit;

    static ScriptRunner pendingCallback;               // 待执行跳转的对象
    static String       debugText;                         // 待执行跳转的目标标签

    //**********************************************************************
    // 绘制当前角色的技能列表
    //**********************************************************************
    public void paintItemList(int alpha) {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        int offsetX = 32;
        int offsetY = 58;
        drawScreenFrame(viewX, offsetX, viewY, offsetY);
        Character currentRole = MainScene.slots[MainScene.handCards[heroIndex]];
        if (focused) {
            byte[][] frameData = {{0,0,10,11},{10,0,12,11}};
            if (++blinkFrame>1) blinkFrame =0;
            byte[] offsets = {0,-1};
            Painter.draw(45, viewX + offsetX + 36 + offsets[blinkFrame], viewY + offsetY + 40, frameData[blinkFrame], 36,(byte)0, 10000);
            Painter.draw(45, viewX + offsetX + 131 + offsets[blinkFrame], viewY + offsetY + 40, frameData[blinkFrame], 36,(byte)1, 10000);
        }
        int[] avatarOffsets = {0,2,1};
        Painter.draw(264, viewX + offsetX + 54, viewY + offsetY + 26, 0,19*avatarOffsets[MainScene.handCards[heroIndex]],70,19,20,(byte)0,10000);
        for (int i = 0; i < 3; i++) {
            Painter.draw((byte)0, viewX + offsetX + 26, viewY + offsetY + 50 + 26*i, 128, 22,3,3,true,20,8802847, 10000);
        }
        if (currentRole.skills != null) {
            int currentTotal = currentRole.skills.length;
            // The list shows a window of three skills starting at firstRow. The entry at
            // selectedSkill is highlighted only while focused.
            for (int k = firstRow; k < Math.min(firstRow + 3, currentTotal); k++) {
                int itemId;
                itemId = k - firstRow;
                int itemColor = 14322241;
                if (k == selectedSkill && focused) {
                    Painter.draw((byte)0, viewX + offsetX + 24, viewY + offsetY + 48 + 26*itemId, 132, 26,3,3,false,20,14024706, 10000);
                    itemColor = 16773223;
                }
                RecordData skillItem = MainScene.skills[currentRole.skills[k]];
                if (focused) {
                    Painter.draw((byte)4, skillItem.name, viewX + offsetX + 26 + (128 - skillItem.name.length()*charWidth)/2, viewY + offsetY + 50 + (22 - fontHeight)/2 + 26*itemId, 20, itemColor, 10000);
                }
            }
            drawProgressBar(viewX + offsetX + 166, viewY + offsetY + 48, 66, 3, currentTotal, firstRow, 10000);
            return;
        }
    }

    //**********************************************************************
    // 绘制技能列表及所选项的描述
    //**********************************************************************
    public void paintPanel() {
        int viewX = MapScene.scrollX;
        int viewY = MapScene.scrollY;
        Character pCharacter = MainScene.slots[MainScene.handCards[heroIndex]];
        paintItemList(selectedSkill);
        int offsetX = 32;
        int offsetY = 58;
        int panelX = viewX + offsetX;
        int panelY = viewY + offsetY;
        drawSmallFrame(panelX + 11, panelY + 130, 154, 42, 10000);
        if (focused) {
            String desc = "空";
            if (pCharacter.skills!=null) {
                // selectedSkill must be a valid index into skills. When a character has no skills,
                // "空" is shown instead.
                RecordData pSkill = MainScene.skills[pCharacter.skills[selectedSkill]];
                desc = pSkill.description;
            }
            drawMarquee(desc, 2, panelX + 14, panelY + 133, 152, 38, 16773223, 10000);
        }
        return;
    }

    //**********************************************************************
    // 解析任务详细内容
    //**********************************************************************
    public static void showTaskInfo(int taskIndex) {
        parseAltLines(MainScene.taskTable[taskIndex][1]);
    }

    //**********************************************************************
    // 初始化任务
    //**********************************************************************
    public static void initTasks() {
        pageIndex = 0;
        int[] taskIndices = MainScene.activeTaskIdList();
        // If there are no tasks, a single placeholder entry is installed and shown.
        if (taskIndices==null) {
            fallbackNames = new String[]{"无任务"};
            fallbackLetters = new java.lang.Character[]{new java.lang.Character('A')};
            parseAltLines(fallbackNames[0]);
            return;
        }
        else {
            Vector escapeList = new Vector();
            Vector embeddedList = new Vector();
            endIndex = 0;
            for (int i = 0; i < taskIndices.length; i++) {
                StringBuffer paraSB = new StringBuffer();
                String text = MainScene.taskTable[taskIndices[i]][1];
                parseAltLines(text);
            }
            return;
        }
    }

    //**********************************************************************
    // 绘制任务面板
    //**********************************************************************
    private void paintTaskPanel(int scrX, int scrY) {
        if (focused) {
            Painter.draw((byte)1, scrX + 3, scrY + 21 + 3, 170,156,false,20,
                              GameMIDlet.frameCount%3==0?0xff0000:0xffffff, 10000);
        }
        int visBegin = 0;
        int alpha = 25;
        int visEnd = taskChars.length;
        if (endIndex<visBegin + alpha)
            endIndex = Math.min(visBegin + alpha, visEnd);
        else
            visBegin = endIndex;
        int iLoop = 0;
        int lX = scrX + 20;
        int lY = scrY + 60;
        Painter.draw((byte)4, pageIndex==0?"主线任务":"支线任务", scrX + 68 + 20, scrY + 35, 17, 0xff0000, 10000);
        if (pageIndex<this.itemCount - 1 && !MainScene.doneTaskIds.isEmpty()) {
            Painter.draw((byte)4, ">>", scrX + 68 + 20 + 5 + 20, scrY + 180 - 20, 20, 0xff0000, 10000);
        }
        if (pageIndex!=0) {
            Painter.draw((byte)4, "<<", scrX + 68 + 20 - 5 - 20, scrY + 180 - 20, 24, 0xff0000, 10000);
        }
        Painter.draw((byte)4, "" + (pageIndex + 1) + "/" + itemCount, scrX + 68 + 20, scrY + 180 - 20, 17, 0xff0000, 10000);
        do {
            int lineEnd = Math.min(visBegin + 5, endIndex);
            for (int lineIdx = visBegin; lineIdx < lineEnd; lineIdx++) {
                Painter.draw((byte)4, taskChars[lineIdx], lX + (lineIdx - visBegin)*fontHeight, lY + 20*iLoop - 3, 20, colorFor(taskColors[lineIdx]), 10000);
            }
            visBegin = lineEnd;
            iLoop++;
        }
        while (visBegin<endIndex);
        // One more entry is revealed per paint until the 25-entry window or the end of taskChars is
        // reached.
        if (endIndex<Math.min(visBegin + alpha,visEnd)) endIndex++;
    }

    //**********************************************************************
    // 绘制存档页记录
    //**********************************************************************
    public void paintRecords() {
        int curTotalT = 3;
        int scrX = 32;
        int scrY = 58;
        drawScreenFrame(MapScene.scrollX, scrX, MapScene.scrollY, scrY);
        int layer = 10000;
        int recordH = 48;
        int titleY  = 20;
        int panelW  = 170;
        int panelH  = 200;
        int movY = 50;
        // originX is the horizontal origin, centring a 170-wide panel on a 240-wide screen: scrollX
        // + 120 - 85 = scrollX + 35. originY is the vertical origin.
        int originX = MapScene.scrollX + 240/2 - panelW/2;
        int originY = MapScene.scrollY + scrY + titleY;
        int y1;
        for (int i = 0; i < curTotalT; i++) {
            drawSmallFrame(originX + 11 + 1, originY + 7 + 1 + movY*cursorIndex, panelW - 23, recordH, 7000); // 背景框
            if (dateBytes[i][0]!=0) {
                for (int j = 0; j < saveMembers.length; j++) {
                    if (saveMembers[i][j]<0) break;
                    Painter.draw(149,originX + 11 + 12 + j*44, originY + 11 + movY*i, 20, (byte)0, 10000);
                    Painter.draw(148,
                                     originX + 11 + 12 + 2 + j*44, originY + 11 + 4 + movY*i,
                                     saveMembers[i][j]%2*40, saveMembers[i][j]/2*22, 
                                     36, 20, 20, (byte)0, 10000);
                    drawNumber((short)167,saveLevels[i][j],originX + 11 + 12 + 6 + j*44, originY + 11 + 30 + movY*i, 2, 10000, true);
                }
                int[] dateNums = {dateBytes[i][0]/10, dateBytes[i][0]%10, 11, dateBytes[i][1]/10, dateBytes[i][1]%10, -1, dateBytes[i][2]/10, dateBytes[i][2]%10, 10, dateBytes[i][3]/10, dateBytes[i][3]%10};
                y1 = dateNums.length;
                for (int kIt = 0; kIt < y1; kIt++) {
                    if (dateNums[kIt] < 0) {}
                }
            } else {
                y1 = originX + panelW/2;
                int textY = originY + 8 + (recordH-fontHeight)/2 + movY*i;
                Painter.draw((byte)4, "无记录", y1, textY, 17, 7284483, layer);
            }
        }
    }

    //**********************************************************************
    // 绘制带底部装饰条的圆角框
    //**********************************************************************
    public static void drawFrame(int locX, int locY, int width, int height, int layer) {
        Painter.draw((byte)0, locX, locY, width, height, 8, 8, true, 20, 0, layer);
        Painter.draw((byte)0, locX + 1, locY + 1, width - 2, height - 2, 8, 8, false, 20, 1900545, layer);
        Painter.draw((byte)0, locX + 2, locY + 2, width - 4, height - 4, 8, 8, false, 20, 5515776, layer);
        Painter.draw((byte)0, locX + 3, locY + 3, width - 6, height - 6, 8, 8, false, 20, 5323282, layer);
        Painter.draw((byte)1, locX + 2, locY + height, width - 4, 20, true, 20, 2624525, layer);
        Painter.draw((byte)1, locX + 2, locY + height + 20, width - 4, 1, true, 20, 5323282, layer);
        Painter.draw((byte)1, locX + 2, locY + height + 21, width - 4, 1, true, 20, 5515776, layer);
        drawBorder(locX, locY + height + 22, width, 21, layer);
        Painter.draw(55, locX - 2, locY + height, buttonRects[0], 36,(byte)0, layer);
        Painter.draw(55, locX + 21 - 2, locY + height, buttonRects[1], 36,(byte)0, layer);
        Painter.draw(55, locX + width - 21 + 2, locY + height, buttonRects[0], 36,(byte)1, layer);
        Painter.draw(55, locX + width - 21 - 25 + 2, locY + height, buttonRects[1], 36,(byte)1, layer);
    }

    //**********************************************************************
    // 绘制黑底描边的矩形框
    //**********************************************************************
    public static void drawBorder(int locX, int locY, int width, int height, int layer) {
        Painter.draw((byte)1, locX, locY, width, height, true, 20, 0, layer);
        Painter.draw((byte)1, locX + 1, locY + 1, width - 2, height - 2, false, 20, 5323282, layer);
    }

    //**********************************************************************
    // 绘制道具/技能
    //**********************************************************************
    public void paintInventory(int progress) {
        int viewRX = MapScene.scrollX;
        int viewBY = MapScene.scrollY;
        Painter.draw((byte)1, viewRX, viewBY, 240, 320, true, 20, 0, 5000);
        int boxRX  = viewRX + 32;
        int boxBY  = viewBY + 58 - 20;
        drawFrame(boxRX, boxBY, 175, 161, 10000);
        int mov;
        mov = 26;
        int j = itemList.size();
        if (j==0) {
        }
        else {
            // At most five rows are shown, starting at the scroll offset firstRow.
            for (int k = firstRow; k < Math.min(firstRow+5,j); k++) {
                int lineNo;
                lineNo = k - firstRow; // 当前显示的行号
                short[] itemInfo = (short[])itemList.elementAt(k); // {itemIndex,itemAmount}
                DataEntry item = currentList[itemInfo[0]];
                int amount = itemInfo[1]; // 数量
                if (progress != 50) {
                    if (item.getClass()==new Actor().getClass()) {
                        amount = countMatches(MainScene.bagSlots,(byte)itemInfo[0]);
                    }
                    else {
                        // Indices below 16 are counted in itemBag and the rest in gemBag.
                        if (itemInfo[0]<16) {
                            amount = MainScene.countItem(MainScene.itemBag,itemInfo[0]);
                        } else {
                            amount = MainScene.countItem(MainScene.gemBag,itemInfo[0]);
                        }
                    }
                }
                drawIcon(boxRX + 10, boxBY + 11 + lineNo*mov, item.icon-1);
                if (nextScene!=41 && lastScene!=41) drawNumber((short)146, amount, boxRX + 10 + 10, boxBY + 22 + lineNo*mov, 1, 10002, true);
                int color = k==itemIndex?16179357:6974058;
                Painter.draw((byte)4, item.label, boxRX + 38, boxBY + 12 + lineNo*mov, 20, color, 10000);
                int nDec = item.price;
                nDec = nDec*progress/100;
                Painter.draw((byte)4, "" + nDec, boxRX + 155, boxBY + 15 + lineNo*mov, 24, 0xffffff, 10000);
            }
            drawProgressBar(boxRX + 120 + 40, boxBY + 12, 120, 5, j, firstRow, 10000);
        }
        String line = j!=0?currentList[((short[])itemList.elementAt(itemIndex))[0]].text:"空";
        drawMarquee(line, 2, boxRX + 11, boxBY + 162, 154, 20, 16179357, 10000);
        drawArrows(boxRX,boxBY + 184 + 20,true,true,20000);
        int[][] moneyFrames = {{0,0,12,12},{12,0,11,12},{23,0,2,12},{26,0,10,12}};
        if (++animFrame>moneyFrames.length-1) animFrame=0;
        Painter.draw(145,boxRX + 59,boxBY + 188,moneyFrames[animFrame],17,(byte)0,10000);
        drawNumber((short)146,MainScene.gold,boxRX + 75,boxBY + 190,1,10000,true);
    }

    //**********************************************************************
    // 重置数量为1，记录参数并切换到状态29
    //**********************************************************************
    public void showAt(int x, int y) {
        tradeCount = 1;
        tradeItemId = x;
        tradeLimit = y;
        setScene((byte)29);
    }

    //**********************************************************************
    // 显示数量选择框
    //**********************************************************************
    public void paintPager() {
        int mov = 80;
        int h = 30;
        int curX = MapScene.scrollX + 120 - mov/2;
        int curY = MapScene.scrollY + 142 + 1 - h/2;
        drawDialogFrame(curX, curY, mov, h, 10000);
        Painter.draw((byte)4, "< " + (tradeCount<10 ? "0" : "") + tradeCount + " >", curX + mov/2, curY + (h-fontHeight)/2, 17, 7284483, 10000);
    }

    //**********************************************************************
    // 启动加载：分步初始化并绘制进度条
    //**********************************************************************
    public void paintFrame(Graphics graphics) {
        switch (cursorIndex) {
        case 0:
            MainScene.loadTasks();
            break;
        case 2:
            MainScene.loadSkills();
            break;
        case 5:
            game = new MainScene();
            break;
        case 8:
            gameLogic = new BattleScene();
            break;
        case 10:
            MainScene.loadTaskItems();
            break;
        case 15:
            game.loadSprites();
            break;
        case 20:
            MainScene.loadEquips();
            break;
        case 25:
            MainScene.loadItems();
            break;
        case 30:
            MainScene.loadProps();
            break;
        case 38:
            initRecords();
            loadSlot(0,true);
            loadSlot(1,true);
            loadSlot(2,true);
            break;
        default:
            break;
        }
        MapScene.setScroll(0,0);
        fillScreen(graphics, 0);
        Painter.draw(68, 32, 135, 0, 0, cursorIndex*176/40, 49, 20, (byte)0, 3);
        cursorIndex++;
        if (cursorIndex>40) {
            SoundPlayer.play(1,-1);
            setScene((byte)0);
            return;
        }
    }

    //**********************************************************************
    // 设置待执行的跳转（先执行已有的）
    //**********************************************************************
    public static void setPending(ScriptRunner instr, String label) {
        firePending();
        pendingCallback = instr;
        debugText = label;
    }

    //**********************************************************************
    // 执行待处理的跳转（如果有）
    //**********************************************************************
    public static void firePending() {
        if (pendingCallback==null) return;
        // The fields are cleared before jumpTo runs, so a jump registered from inside jumpTo
        // waits for the next call instead of running this one again.
        ScriptRunner callback = pendingCallback;
        String label = debugText;
        pendingCallback = null;
        debugText = null;
        callback.jumpTo(label);
        return;
    }

    //**********************************************************************
    // 绘制标签区块
    //**********************************************************************
    public void drawLabel(int x, int y, int w, int h, int layer, boolean active,String label) {
        drawCornerFrame(x, y, w, h, layer);
        Painter.draw((byte)4, label, x + w/2 + 1, y + h/2, 33, active?7284483:0x000000, layer);
    }

    //**********************************************************************
    // 绘制神秘商店面板（背景框 + 说明文字"神秘商店" + 花费提示）
    //**********************************************************************
    public void drawShopPanel(int x, int y) {
        Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 0, 0);
        Painter.draw((byte)4, "神秘商店", x + 120, y + 30, 33, 16637824, 1);
        drawSmallFrame(x + 45 - 4, y + 55 - 3, 160 - 2, 140 - 6,1);
        String msg = "神秘商店中随机出售各种强力装备，随着收集数量增加会提升等级，高级的商店中可以买到最强的装备。";
        int maxChars = (160 - 2)/charWidth;
        if (maxChars>1) {
            Vector lines = splitToVector(msg, maxChars);
            for (int i=0; i<lines.size(); i++)
                Painter.draw((byte)4, (String)lines.elementAt(i), x + 45 - 4 + 2, y + 54 + i*22, 20, 0xffffff, 10000);
        }
        else 
            Painter.draw((byte)4, msg, x + 45 - 4 + 2, y + 54, 20, 0xffffff, 10000);
        Painter.draw((byte)4, "花费1000金进入", x + 120, y + 205 - 3, 17, 0xffffff, 1);
        Painter.draw((byte)1, x + 32, y + 225 - 1, 176, 22, true, 20, 9257224, 1);
        Painter.draw((byte)1, x + 32 + 1, y + 225 - 1 + 1, 176 - 2, 22 - 2, true, 20, 10445116, 1);
        Painter.draw((byte)1, x + 32 + 1, y + 225 - 1 + 2, 176 - 2 - 2, 19, true, 20, 15510879, 1);
        drawArrows(x + 32, y + 225 - 1 + 22, true, true, 1);
    }


    short[][] listRows;
    byte blinkTimer;
    byte blinkOffset;
    int itemPane;
    static int useItemId;
    static int useTarget;

    /**
     * Fills gridData with one row per bag slot whose equipment matches slotType and has an id
     * above 0. It then switches to scene 28 with firstRow and currentIndex reset to 0.
     */
    public void loadEquipList(int mode, int slotType) {
        // Row 0 stays free: drawGrid draws its own icon in the first cell.
        int count = 1;
        for (int i = 0; i < MainScene.bagSlots.length; i++) {
            byte[] b = MainScene.bagSlots[i];
            if (b[0] > 0 && MainScene.equips[b[0]].slotType == slotType) {
                count++;
            }
        }
        if (count != 1) {
            // Row 0 keeps its zero id, so drawGrid and drawEquipChoice skip it as empty.
            gridData = new short[count][4];
            int s = 1;
            for (int j = 0; j < MainScene.bagSlots.length; j++) {
                byte[] b2 = MainScene.bagSlots[j];
                if (b2[0] > 0 && MainScene.equips[b2[0]].slotType == slotType) {
                    // The slot's four bytes are copied as they are. Columns 1 to 3 are read later
                    // as socket types by drawEquipChoice.
                    gridData[s][0] = b2[0];
                    gridData[s][1] = b2[1];
                    gridData[s][2] = b2[2];
                    gridData[s][3] = b2[3];
                    s++;
                }
            }
        } else {
            gridData = new short[][] {
                    {-1, -1, -1, -1}
            };
        }
        setScene((byte) 28);
        firstRow = 0;
        currentIndex = 0;
    }

    /**
     * Builds listRows from gemBag, keeping entries whose item kind equals effectKind. Kind 5
     * always passes, whatever effectKind is.
     */
    public void loadFilteredList(int effectKind) {
        int count = 0;
        for (int i = 0; i < MainScene.gemBag.size(); i++) {
            short[] s = (short[]) MainScene.gemBag.elementAt(i);
            if (MainScene.items[s[0]].useLimit == effectKind ||
                MainScene.items[s[0]].useLimit == 5) {
                count++;
            }
        }

        if (count != 0) {
            listRows = new short[count][2];
            int j = 0;
            for (int k = 0; k < MainScene.gemBag.size(); k++) {
                short[] s1 = (short[]) MainScene.gemBag.elementAt(k);
                if (MainScene.items[s1[0]].useLimit == effectKind ||
                    MainScene.items[s1[0]].useLimit == 5) {
                    listRows[j][0] = s1[0];
                    listRows[j][1] = s1[1];
                    j++;
                }
            }
        } else {
            listRows = new short[1][1];
        }
        setScene((byte) 55);
    }

    public void drawEquipChoice() {
        Character c = MainScene.slots[MainScene.handCards[heroIndex]];
        drawScreenFrame(MainScene.view.scrollX, 32, MainScene.view.scrollY, 58);
        int ax = MainScene.view.scrollX + 32;
        int ay = MainScene.view.scrollY + 58;
        drawGrid(ax + 25, ay + 26);
        if (gridData.length > 0 && gridData[cursorIndex][0] > 0) {
            short[] grid = gridData[cursorIndex];
            int shift = 12;
            drawSmallFrame(ax + 11, ay + 118 - shift, 98, 26, 10000);
            Painter.draw((byte) 4, MainScene.equips[grid[0]].label, ax + 11 + 11, ay + 118 + (23 - fontHeight) / 2 - shift, 20, 16773223, 10000);
            drawSmallFrame(ax + 11, ay + 140 - shift, 154, 42, 10000);
            int[] statValues = new int[3];
            statValues[0] = MainScene.equips[grid[0]].attackBonus;
            statValues[1] = MainScene.equips[grid[0]].defenseBonus;
            statValues[2] = MainScene.equips[grid[0]].speed;
            byte[] colorIcons = {2, 3, 4};
            for (int i = 0; i < statValues.length; i++) {
                if (statValues[i] > 0) {
                    int y = 0;
                    int x = 20;
                    Painter.draw(245, ax + 17 + x, ay + 146 + y - shift, 0, 10 * colorIcons[i], 23, 10, 20, (byte) 0, 10000);
                    Painter.draw(177, ax + 44 + x, ay + 147 + y - shift, 70, 0, 8, 9, 20, (byte) 0, 10000);
                    drawNumber((short) 246, statValues[i], ax + 54 + x, ay + 146 + y - shift, 2, 10000, true);
                }
            }

            for (int k1 = 0; k1 < 3; k1++) {
                byte type = (byte) grid[k1 + 1];
                if (type > 0) {
                    drawEffectIcon(ax + 107 + (k1 * 18), ay + 146 - shift, type);
                }
            }

            Painter.draw(273, ax + 11 + 38, ay + 155, 20, (byte) 0, 10000);
        }
    }

    /**
     * A null actor counts as all zeros. Only fields that changed are appended, in the order attackBonus,
     * defenseBonus, speed, maxHpBonus, maxMpBonus. Positive changes get "+", and negatives carry their own "-".
     * Example: attackBonus 5 to 8 and defenseBonus 4 to 2 gives "攻+3防-2". Identical actors give an empty string.
     */
    public String describeStatDiff(Actor before, Actor after) {
        short attackBefore = 0;
        short defenseBefore = 0;
        short speedBefore = 0;
        short hitBefore = 0;
        short magicBefore = 0;
        short attackAfter = 0;
        short defenseAfter = 0;
        short speedAfter = 0;
        short hitAfter = 0;
        short magicAfter = 0;
        if (before != null) {
            attackBefore = before.attackBonus;
            defenseBefore = before.defenseBonus;
            speedBefore = before.speed;
            hitBefore = before.maxHpBonus;
            magicBefore = before.maxMpBonus;
        }
        if (after != null) {
            attackAfter = after.attackBonus;
            defenseAfter = after.defenseBonus;
            speedAfter = after.speed;
            hitAfter = after.maxHpBonus;
            magicAfter = after.maxMpBonus;
        }
        return new StringBuffer()
                .append(attackAfter - attackBefore == 0 ? ""
                : new StringBuffer().append("攻").append(attackAfter - attackBefore > 0 ? "+" : "").append(attackAfter - attackBefore).toString())
                .append(defenseAfter - defenseBefore == 0 ? ""
                : new StringBuffer().append("防").append(defenseAfter - defenseBefore > 0 ? "+" : "").append(defenseAfter - defenseBefore).toString())
                .append(speedAfter - speedBefore == 0 ? ""
                : new StringBuffer().append("速").append(speedAfter - speedBefore > 0 ? "+" : "").append(speedAfter - speedBefore).toString())
                .append(hitAfter - hitBefore == 0 ? ""
                : new StringBuffer().append("命").append(hitAfter - hitBefore > 0 ? "+" : "").append(hitAfter - hitBefore).toString())
                .append(magicAfter - magicBefore == 0 ? ""
                : new StringBuffer().append("魔").append(magicAfter - magicBefore > 0 ? "+" : "").append(magicAfter - magicBefore).toString())
                .toString();
    }

    public void switchListSource(int id) {
        switch (id) {
            case 0:
                currentList = MainScene.items;
                itemList = MainScene.itemBag;
                break;

            case 1:
                currentList = MainScene.equips;
                itemList = MainScene.collectEquips(MainScene.bagSlots);
                break;

            case 2:
                currentList = MainScene.items;
                itemList = MainScene.gemBag;
                break;

            default:
                break;
        }
    }

    /**
     * The highlight bar sits at row bagType, with rows 24 px apart.
     */
    public void drawStatBars(int x, int y, int width) {
        Painter.draw((byte) 0, x, (y + 24 * bagType) -
            1, 30, 18, 2, 2, true, 20,
            8802847, 9999);
        if (focused && itemPane == 0) {
            Painter.draw(164, x - 5, (y - 16) + blinkOffset + (24 * bagType), 0, 0, 20, 15, 20, (byte) 0, 10001);
        }

        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        Painter.draw(163, x, y, iconRects[1], 20, (byte) 0, 10001);
        Painter.draw(163, x, y + 24, iconRects[2], 20, (byte) 0, 10001);
        Painter.draw(163, x, y + 48, iconRects[3], 20, (byte) 0, 10001);
    }

    public static void drawIcon(int x, int y, int idx) {
        if (idx < 30) {
            Painter.draw(166, x, y, idx % 6 * 15, 15 * (idx / 6), 16, 16, 20, (byte) 0, 10001);
        } else {
            byte b = (byte) (idx - 29);
            Painter.draw(250, x + 1, y + 1, b % 6 * 14, 14 * (b / 6), 14, 14, 20, (byte) 0, 10001);
        }
    }

    public void drawGrid(int x, int y) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        // Cells are 20 px wide and 18 px high. skillColumns must not be 0.
        Painter.draw(164, (x - 4) + (20 * (cursorIndex % skillColumns)), (y - 8) + (18 * (cursorIndex / skillColumns)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        byte[][] frames = {{1, 1, 13, 13}, {14, 0, 14, 14}};
        for (int i = 0; i < skillRows; i++) {
            for (int j = 0; j < skillColumns; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
                if (i == 0 && j == 0) {
                    if (cursorIndex != 0) {
                        Painter.draw(271, (x + 5 + (20 * j)) + 1, (y + 4 + (18 * i)) + 1, frames[0], 20, (byte) 0, 10000);
                    } else {
                        Painter.draw(271, ((x + 5 + (20 * j)) + 1) - (GameMIDlet.frameCount % 2), ((y + 4 + (18 * i)) + 1) - (GameMIDlet.frameCount % 2),
                                frames[GameMIDlet.frameCount % 2], 20, (byte) 0, 10000);
                    }
                }
            }
        }

        int length = gridData.length;
        if (length > 0) {
            for (int idx = 0; idx < length; idx++) {
                if (gridData[idx][0] > 0) {
                    short dataIndex = MainScene.equips[gridData[idx][0]].icon;
                    if (dataIndex > 0) {
                        drawIcon(x + 5 + (20 * (idx % skillColumns)), y + 4 + (18 * (idx / skillColumns)), dataIndex - 1);
                    }
                }
            }
        }
    }

    public void drawItemList(int x, int y, int width) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        if (focused && itemPane == 1) {
            Painter.draw(164, (x - 4) + (20 * (currentIndex % skillColumns)), (y - 8) + (18 * (currentIndex / skillColumns)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
            if (++blinkTimer > 10 && ++blinkOffset > 1) {
                blinkOffset = 0;
                blinkTimer = 0;
            }
        }

        for (int i = 0; i < skillRows; i++) {
            for (int j = 0; j < skillColumns; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
            }
        }

        int l = itemList.size();
        if (l > 0) {
            for (int k2 = 0; k2 < l; k2++) {
                short[] s = (short[]) itemList.elementAt(k2);
                short idx = currentList[s[0]].icon;
                short quantity = s[1];
                // The quantity overlay is left out when bagType is 1.
                if (bagType != 1) {
                    drawNumber((short) 146, quantity, x + 5 + (20 * (k2 % skillColumns)) + 9, y + 4 + (18 * (k2 / skillColumns)) + 7, 1, 10002, false);
                }
                drawIcon(x + 5 + (20 * (k2 % skillColumns)), y + 4 + (18 * (k2 / skillColumns)), idx - 1);
            }
        }
    }

    public void drawSelectedName(int x, int y, int index) {
        if (itemList.size() <= 0) {
            return;
        }
        if (itemPane == 1) {
            short[] entry = (short[]) itemList.elementAt(index);
            Painter.draw((byte) 4, currentList[entry[0]].label, x + ((98 - currentList[entry[0]].label.length() * charWidth) / 2), y + ((21 - fontHeight) / 2) + 2, 20,
                    16773223, 10000);
        }
    }

    public void drawSelector() {
        int mx = MainScene.view.scrollX + 32;
        int my = MainScene.view.scrollY + 58;
        drawDetail(mx, my, bagType);
        int indentX = 55;
        int indentY = 8;
        int dmgY = 1;
        byte[][] colorIndex = {{2, 3, 4}, {5, 3, 4}, {3, 4, 0}};
        // Each mode shows a fixed number of slots: 3, 3 or 2. bagType must be 0 to 2, or
        // colorIndex[bagType] below throws.
        switch (bagType) {
            case 0:
                dmgY = 3;
                break;

            case 1:
                dmgY = 3;
                break;

            case 2:
                dmgY = 2;
                break;

            default:
                break;
        }
        for (int i = 0; i < dmgY; i++) {
            drawCursor(mx + (22 * (currentIndex % skillColumns)) + indentX, my + (21 * (currentIndex / skillColumns)) + (20 * i) + indentY, 0);
        }

        drawCursor(mx + (22 * (currentIndex % skillColumns)) + indentX, my + (21 * (currentIndex / skillColumns)) + (20 * cursorIndex) + indentY, 1);
        for (int j = 0; j < dmgY; j++) {
            drawCursor(mx + (22 * (currentIndex % skillColumns)) + 3 + indentX, my + (21 * (currentIndex / skillColumns)) + 3 + (20 * j) + indentY, colorIndex[bagType][j]);
        }
    }

    public void drawRequirementList(int x, int y) {
        Painter.draw((byte) 0, x, y, 126, 78, 2, 2, true, 20, 8802847, 10000);
        Painter.draw(164, (x - 4) + (20 * (cursorIndex % skillColumns)), (y - 8) + (18 * (cursorIndex / skillColumns)) + blinkOffset, 0, 0, 20, 15, 20, (byte) 0, 20000);
        if (++blinkTimer > 10 && ++blinkOffset > 1) {
            blinkOffset = 0;
            blinkTimer = 0;
        }

        for (int i = 0; i < skillRows; i++) {
            for (int j = 0; j < skillColumns; j++) {
                Painter.draw((byte) 0, x + 5 + (20 * j), y + 4 + (18 * i), 16, 16, 2, 2, true, 20, 4725530, 10000);
            }
        }

        int length = listRows.length;
        if (length > 0) {
            for (int idx = 0; idx < length; idx++) {
                if (listRows[idx][0] > 0) {
                    short dataIndex = MainScene.items[listRows[idx][0]].icon;
                    drawNumber((short) 146, listRows[idx][1], x + 5 + (20 * (idx % skillColumns)) + 9, y + 4 + (18 * (idx / skillColumns)) + 7, 1, 10002, false);
                    if (dataIndex > 0) {
                        drawIcon(x + 5 + (20 * (idx % skillColumns)), y + 4 + (18 * (idx / skillColumns)), dataIndex - 1);
                    }
                }
            }
        }
    }

    public void drawChoosePanel() {
        drawScreenFrame(MainScene.view.scrollX, 32, MainScene.view.scrollY, 58);
        int ax = MainScene.view.scrollX + 32;
        int ay = MainScene.view.scrollY + 58;
        Painter.draw((byte) 1, ax + 3, ay + 3, 170, 19, true, 20, 4725530, 10000);
        Painter.draw((byte) 4, "选择镶嵌的试剑石", ax + 88, ay + 4, 17, 16767572, 10000);
        int shift = 10;
        drawRequirementList(ax + 25, (ay + 37) - shift);
        drawSmallFrame(ax + 11, (ay + 119) - shift, 98, 26, 10000);
        if (listRows.length > 0 && listRows[cursorIndex][0] > 0) {
            Painter.draw((byte) 4, MainScene.items[listRows[cursorIndex][0]].label, ax + 25 + 11, ay + 119 + (23 - fontHeight) / 2 - shift, 20, 16773223, 10000);
        }

        drawSmallFrame(ax + 11, (ay + 142) - shift, 154, 42, 10000);
        if (listRows.length > 0 && listRows[cursorIndex][0] > 0) {
            drawMarquee(MainScene.items[listRows[cursorIndex][0]].text, 2, ax + 44 + (154 - charWidth * MainScene.items[listRows[cursorIndex][0]].text.length()) / 2, (ay + 144) - shift, 148,
                    38, 16773223, 10000);
        }
        drawArrows(MainScene.view.scrollX, MainScene.view.scrollY, true, true, 10000);
    }

    public void drawDetail(int ax, int ay, int type) {
        drawItemList(ax + 38, ay + 30, 0);
        drawStatBars(ax + 14, ay + 33, 0);
        drawSmallFrame(ax + 11, ay + 109, 98, 25, 10000);
        drawSelectedName(ax + 11, ay + 109, currentIndex);
        drawSmallFrame(ax + 11, ay + 132, 154, 42, 10000);
        // Details appear only when itemPane is 1.
        if (itemPane == 1) {
            if (bagType == 1) {
                // Equipment screen path
                int[] damageValues = new int[3];
                byte[] slot = MainScene.bagSlots[currentIndex];
                damageValues[0] = MainScene.equips[slot[0]].attackBonus;
                damageValues[1] = MainScene.equips[slot[0]].defenseBonus;
                damageValues[2] = MainScene.equips[slot[0]].speed;
                byte[] colorIndices = {2, 3, 4};
                for (int i = 0; i < damageValues.length; i++) {
                    if (damageValues[i] > 0) {
                        Painter.draw(245, ax + 27, ay + 138, 0, 10 * colorIndices[i], 23, 10, 20, (byte) 0, 10000);
                        Painter.draw(177, ax + 54, ay + 139, 70, 0, 8, 9, 20, (byte) 0, 10000);
                        drawNumber((short) 246, damageValues[i], ax + 64, ay + 138, 2, 10000, true);
                    }
                }

                for (int i1 = 0; i1 < 3; i1++) {
                    byte socket = MainScene.bagSlots[currentIndex][i1 + 1];
                    if (socket > 0) {
                        drawEffectIcon(ax + 107 + (i1 * 18), ay + 137, socket);
                    }
                }

                Painter.draw(273, ax + 11 + 38, ay + 155, 20, (byte) 0, 10000);
            } else {
                // Bag inventory: show item description
                drawMarquee(itemList.size() > 0 ? currentList[((short[]) itemList.elementAt(currentIndex))[0]].text : "空", 2, ax + 16, ay + 134, 148, 38,
                        16773223, 10000);
            }
        }
    }

    public void drawCursor(int ax, int ay, int cursorType) {
        byte[][] regions = {
                {0, 0, 28, 20},
                {28, 0, 28, 20},
                {0, 20, 23, 13},
                {23, 33, 23, 13},
                {23, 20, 23, 13},
                {0, 33, 23, 13}
        };
        Painter.draw(168, ax, ay, regions[cursorType], 20, (byte) 0, 15000);
    }

    public void drawLevelBars() {
        drawScreenFrame(MainScene.view.scrollX, 32, MainScene.view.scrollY, 58);
        int ax = MainScene.view.scrollX + 32;
        int ay = MainScene.view.scrollY + 58;
        int[] heroIdx = {0, 2, 1};
        for (int i = 0; i < MainScene.handCards.length; i++) {
            drawCornerFrame(ax + 12, ay + 35 + (i * 24), 140, 22, 10000);
            Painter.draw(264, ax + 14, ay + 36 + (i * 24), 0, 19 * heroIdx[MainScene.handCards[i]], 70, 19, 20, (byte) 0, 10000);
            Character c = MainScene.slots[MainScene.handCards[i]];
            int hpBarW = 54 * c.hp / c.getMaxHp();
            Painter.draw(153, ax + 30 + 60, ay + 36 + (i * 24), 0, 8, 54, 8, 20, (byte) 0, 10000);
            Painter.draw(153, ax + 30 + 62, ay + 38 + (i * 24), 1, 0, hpBarW, 4, 20, (byte) 0, 10000);
            int mpBarW = 54 * c.mp / c.getMaxMp();
            Painter.draw(153, ax + 30 + 60, ay + 44 + (i * 24), 0, 8, 54, 8, 20, (byte) 0, 10000);
            Painter.draw(153, ax + 30 + 61, ay + 45 + (i * 24), 1, 3, mpBarW, 4, 20, (byte) 0, 10000);
        }
        drawPlainFrame(ax + 10, ay + 34 + (cursorIndex * 24), 144, 24, 10000);
    }

    public void clampScroll(int[] scroll) {
        // scroll layout:
        //   index 0 -> selected index
        //   index 1 -> first visible index
        //   index 2 -> total items
        //   index 3 -> visible items
        if (scroll[0] >= scroll[2]) {
            scroll[0] = Math.max(0, scroll[2] - 1);
        }

        if (scroll[1] + scroll[3] > scroll[2]) {
            scroll[1] = Math.max(0, scroll[2] - scroll[3]);
        }
    }

    public static boolean tryEquip(Character character, int slot, byte[] buffer) {
        if (character.level >= MainScene.equips[buffer[0]].requiredLevel) {
            if (character.equipSlots[slot][0] != -1) {
                MainScene.addEquipRaw(MainScene.bagSlots, character.equipSlots[slot], false);
            }
            for (int j = 0; j < character.equipSlots.length; j++) {
                character.equipSlots[slot][j] = buffer[j];
            }

            clampStats(character);
            MainScene.removeBag(buffer[0]);
            return true;
        }
        showMessage("需要等级" + MainScene.equips[buffer[0]].requiredLevel, 1);
        return false;
    }

    public static void clampStats(Character character) {
        if (character.hp > character.getMaxHp()) character.hp = character.getMaxHp();
        if (character.mp > character.getMaxMp()) character.mp = character.getMaxMp();
    }

    public static void useItem(int itemId) {
        if (MainScene.items[itemId].useLimit == 1) {
            showMessage("无法使用", 1);
        } else {
            useItemId = itemId;
            useTarget = MainScene.items[itemId].targetKind;
            setScene((byte) 35);
        }
    }
}
