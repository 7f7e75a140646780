import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {
   public static byte runState = 0;
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   /**
    * The arguments are face, style and size. Face 0 is system and style 0 is plain; size 8 is
    * small, 0 is medium and 16 is large.
    */
   protected static final Font FONT_SMALL = Font.getFont(0, 0, 8);
   protected static final Font FONT_MEDIUM = Font.getFont(0, 0, 0);
   protected static final Font FONT_LARGE = Font.getFont(0, 0, 16);
   public static int fontHeight = FONT_SMALL.getHeight();
   /**
    * A single CJK character is measured to give the width of one full-width glyph. Text layout
    * counts in this unit.
    */
   public static int charWidth = FONT_SMALL.stringWidth("\u5b57");
   /**
    * These negative codes are device key codes for the arrow, soft, fire and clear keys, not
    * standard Canvas constants.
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
    * The number keys use the standard Canvas codes, which equal the ASCII codes of '0'–'9', '*'
    * and '#'.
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
    * Negative values are control states rather than screens. The screen numbers are not
    * contiguous.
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
   protected static final byte SCENE_FADE_OUT = -50;
   protected static final byte SCENE_FADE_IN = -51;
   protected static final byte SCENE_WAIT = -52;
   static byte nextScene = -3;
   static byte lastScene = -3;
   static byte currentScene = -3;
   static int creditScroll = 0;
   static int frameCounter = 0;
   public static int animFrame2 = 0;
   MainScene mainScene;
   GameWorld world;
   static GameCanvas instance;
   TextPanel textPanel = new TextPanel();
   byte subState = 0;
   static int drawStep;
   static final int DEFAULT_STEP = 1;
   public static String[] creditLines;
   public static short backgroundImage;
   public static int menuItemHeight = 30;
   public static int menuWidth = 80;
   int scrollPosition = 0;
   int tickCount;
   static int globalTimer;
   static int cursorX = 0;
   static int cursorY = 0;
   int baseX = 205;
   int baseY = 244;
   int iconOffsetX = 15;
   int dropTimer = 0;
   int iconY = 398;
   int iconOffsetY = 10;
   int buttonOffsetY = 60;
   int buttonOffsetX = 110;
   int iconBaseY = 32;
   static int itemCursor = 0;
   static int goldAmount = 0;
   byte blinkState = 0;
   static int selectedIndex2;
   static String[] storyLines = {"\u53ca\u65f6\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\u4fdd\u5b58\u6e38\u620f\uff0c\u53ef\u4ee5\u4f7f\u4f60\u514d\u53d7\u635f\u5931",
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
   static short[] portraitImages = {155, 156, 158, 159, 157, 160, 161, 157, 157, 157, 157, 157, 157};
   int timeLimit = 600;
   static byte textSpeed = 15;
   static byte textStep;
   private static final String[] aboutLines = {"\u5f00\u53d1\u5546\uff1a", "\u793a\u4f8b\u5a31\u4e50",
         "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000",
         "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support", "@mail.example", "\u5f20\u4e09\u4e3a\u516c\u53f8",
         "\u5251\u4fa0\u65e0\u53cc-\u9b54\u5973\u67d4\u60c5", "\u6e38\u620f\u7684\u8f6f\u4ef6",
         "\u8457\u4f5c\u6743\u4eba"};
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
   static boolean paused;
   boolean inputLocked;
   boolean confirmPending;
   public static boolean actionKeyHeld = false;
   public int keyCode;
   public int lastKeyCode;
   int pressedKey;
   static boolean soundEnabled;
   static int MAX_DAMAGE = 999;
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
   static RecordStore recordStore;
   /**
    * There are three save slots. Each row belongs to one slot.
    */
   static byte[][] saveSlotData = new byte[3][4];
   static byte[][] saveSlotTime = new byte[3][3];
   static byte[][] saveSlotInfo = new byte[3][3];
   Calendar calendar;
   Vector messageQueue;
   int queueIndex;
   static String[] nameTable;
   static char[] nameChars;
   static String[] skillTable;
   static char[] skillChars;
   static String[] itemTable;
   static char[] itemChars;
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
   byte[] menuItems;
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
   public static byte musicVolume = 5;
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
   int[][] iconRects;
   byte skillCursor;
   byte skillPage;
   byte skillIndex;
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
   static int[][] buttonRects = {{0, 0, 21, 27}, {21, 18, 25, 9}, {35, 0, 11, 16}};
   Actor[] actors;
   Vector effects;
   int effectTimer;
   int effectX;
   int effectY;
   static int eventIndex = 0;
   static Player player;
   static String eventText;
   static byte eventStep = 4;
   static byte eventState;
   byte[] menuOrder;
   byte[] menuOrderExtended;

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
      menuItems = new byte[]{0, 1, 2, 3, 4, 5, 6};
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
      // The first and last entries are empty strings, so index 0 and index 13 show no effect text.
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
      iconRects = new int[][]{{0, 0, 28, 19}, {0, 19, 28, 16}, {0, 35, 28, 15}, {0, 50, 29, 15}};
      skillCursor = 0;
      skillPage = 0;
      skillIndex = 0;
      skillRows = 4;
      skillColumns = 6;
      animTick = 0;
      animRunning = false;
      forgeRows = 5;
      forgeColumns = 5;
      menuOrder = new byte[]{0, 1, 2, 3, 4, 5, 6};
      // The extended order is the base seven entries plus entry 11.
      menuOrderExtended = new byte[]{0, 1, 2, 3, 4, 5, 6, 11};
      // Full-screen mode lets drawing use the whole 240x320 area without the title or softkey
      // bars.
      this.setFullScreenMode(true);
      // instance is set before the images load, so static code can reach the canvas from this
      // point on.
      instance = this;
      SplashScreen.loadImages();
   }

   public static void setScene(byte scene) {
      // Resetting creditScroll here gives every scene a fresh counter. Scenes that reuse it as a
      // cursor also start at 0.
      creditScroll = 0;
      // lastScene takes the previously requested nextScene, not the scene being left. currentScene
      // is replaced directly.
      lastScene = nextScene;
      currentScene = scene;
      // Clearing the held flag stops a key held across the switch from acting in the new scene.
      actionKeyHeld = false;
      if (scene == 1) {
         // Entering scene 1 picks a random storyLines entry into selectedIndex2.
         selectedIndex2 = MainScene.randomInt(storyLines.length - 1);
      }
   }

   public void drawIntro() {
      // This covers the whole 240x320 screen from the current scroll origin. 16777215 is white.
      Painter.draw((byte)1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 16777215, 0);
   }

   public void drawMenuList(int x, int y, int selectIndex, int fadeIn) {
      for(int i = 0; i < menuItems.length; ++i) {
         // Entries are spaced 18 pixels apart horizontally. Unselected ones all use the strip row
         // at y 105.
         Painter.draw(179, x + 18 * i, y + 2, 0, 105, 37, 15, 36, (byte)0, 10 - i + fadeIn);
      }

      // The selected entry takes row selectIndex * 15 of the strip and sits 2 pixels higher than
      // the rest. Its last argument is 50 above the 10 - i values given to the list.
      Painter.draw(179, x + 18 * selectIndex, y, 0, selectIndex * 15, 37, 15, 36, (byte)0, 10 - selectIndex + 50 + fadeIn);
   }

   // Reveals the image from the bottom up, one more pixel row per call
   public static void drawScrollImage(short imgId, int dx, int sy, int height, int dy) {
      int w = Painter.getImage(imgId).getWidth();
      int orgH = Painter.getImage(imgId).getHeight();
      // Clamping height to the image height keeps orgH - height at zero or more, so the source
      // window never starts above row 0.
      if (orgH <= height) {
         height = orgH;
      }

      // The source row moves up one pixel per call with drawStep, clamped at 0. For an image 100
      // high with height 40, the first call reads rows 60–99 and the 60th and later calls stop at
      // rows 0–39. drawStep is static and only ever increments here, so callers must reset it
      // before a new reveal.
      Painter.draw(imgId, dx, sy, 0, Math.max(0, orgH - height - drawStep * 1), w, height, 20, (byte)0, dy);
      ++drawStep;
   }

   private void drawCredits(int dx, int dy) {
      int w = Painter.getImage(backgroundImage).getWidth();
      int h = Painter.getImage(backgroundImage).getHeight();
      // The background slides in as three horizontal bands from alternating sides
      if (backgroundImage != -1) {
         // The top and bottom thirds start 240 pixels to the right and the middle third starts 240
         // pixels to the left. All three line up at dx exactly when scrollPosition is 240.
         Painter.draw(backgroundImage, dx + 240 - scrollPosition, dy, 0, 0, w, h / 3, 20, (byte)0, 3);
         Painter.draw(backgroundImage, dx - 240 + scrollPosition, dy + h / 3, 0, h / 3, w, h / 3, 20, (byte)0, 1);
         Painter.draw(backgroundImage, dx + 240 - scrollPosition, dy + h / 3 * 2, 0, h / 3 * 2, w, h / 3, 20, (byte)0, 3);
      }

      int i;
      if (creditLines != null && scrollPosition >= 240) {
         for(i = 0; i < creditLines.length; ++i) {
            // Outlined text: four shifted dark copies, then the light text on top
            Painter.draw((byte)4, creditLines[i], dx + 120 + 1, dy + 320 - h / 3 + i * 25 - creditScroll, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120 - 1, dy + 320 - h / 3 + i * 25 - creditScroll, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - creditScroll + 1, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - creditScroll - 1, 17, 3090960, 2);
            Painter.draw((byte)4, creditLines[i], dx + 120, dy + 320 - h / 3 + i * 25 - creditScroll, 17, 12761244, 2);
         }
      }

      if (scrollPosition >= 240) {
         if (creditLines != null) {
            ++creditScroll;
            // The lines scroll up one pixel per frame. With 4 credit lines the scene ends after
            // creditScroll reaches 106 + 100 = 206 frames, then switches to scene 7.
            if (creditScroll >= 106 + 25 * creditLines.length) {
               setScene((byte)7);
            }
         } else {
            // With no credit lines, the scene goes to scene 7 as soon as the bands finish sliding
            // in.
            setScene((byte)7);
         }
      } else {
         // The bands move 5 pixels per frame, so they reach their resting place at scrollPosition
         // 240 after 48 frames. The credit text only starts once they have.
         scrollPosition += 5;
      }

      // Anchor 36 pins the text's bottom-left corner to the screen's bottom edge. 16711680 is
      // 0xFF0000.
      Painter.draw((byte)4, "跳过", dx + 10, dy + 320, 36, 16711680, 20);
   }

   private void drawSoundPrompt(Graphics graphics) {
      fillScreen(graphics, 0);
      String[] soundImages = new String[]{"是否打开声音？"};
      // Anchor 32 | 1 is bottom with horizontal centre, placing the prompt around the middle of
      // the 240x320 screen.
      Painter.draw((byte)4, soundImages[0], MapScene.scrollX + 120, MapScene.scrollY + 160, 32 | 1, 16777215, 50);
      this.drawArrows(0, 1);
   }

   private void drawStatusIcons() {
      MapScene.setScroll(0, 0);
      byte[] indices = new byte[]{1, 0, 2, 3, 4, 5, 6};
      Painter.draw(241, MapScene.scrollX, MapScene.scrollY, 20, (byte)0, 1);
      // The two figures appear in turn as dropTimer grows: the first after 1 tick, the second
      // after 6.
      if (this.dropTimer > 1) {
         Painter.draw(156, MapScene.scrollX + this.iconOffsetY, MapScene.scrollY + this.buttonOffsetY, 20, (byte)0, 3);
      }

      if (this.dropTimer > 6) {
         Painter.draw(155, MapScene.scrollX + this.buttonOffsetX, MapScene.scrollY + this.iconBaseY, 20, (byte)1, 2);
      }

      Painter.draw(267, MapScene.scrollX + this.iconOffsetX, MapScene.scrollY + this.iconY, 36, (byte)0, 3);
      int paperOffset = 261;
      Painter.draw(175, 44, paperOffset, 20, (byte)0, 10);
      // creditScroll is used here as a cursor into indices, so it must stay within 0..6. The
      // mapping swaps the first two cells, and each cell is a 20-pixel-high strip at y = index *
      // 20.
      Painter.draw(180, 79, paperOffset + 8, 0, indices[creditScroll] * 20, 88, 20, 20, (byte)0, 10);
   }
}
