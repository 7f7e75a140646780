/*
 * Runs the startup sequence one frame per paint call: the game logo, then a sound on/off prompt,
 * then an animated logo made of three columns, and finally frees the intro images, starts music
 * and moves the canvas to ST_LOADOPEN. The flags showGameLogo, showSoundAsk and showLogoEffect
 * choose the stage. MyGameCanvas.index is the frame counter shared by paint, drawLogoEffect and
 * ctrl. init must run first so the images exist. The same class also draws the exit and
 * confirmation screens, with soft-key labels queued through drawYesNo.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Extra {

    public static boolean showLogoEffect = true;
    public static boolean showGameLogo = true;
    public static boolean showSoundAsk = true;

    static Image transImg1 = null;
    static Image transImg2 = null;
    static Image gamelogo = null;
    static Image soundask = null;
    static Image last = null;
	static Image bg = null;
    static Image[]  logo = null;

    /**
     * Loads every image from /logo/, including logo0 to logo5 into logo. If one file fails, the
     * catch only prints a message, so that image and every later one stay null.
     */
    public static void init() {
        try {
            gamelogo = Image.createImage("/logo/gameLogo.png");
            soundask = Image.createImage("/logo/soundAsk.png");
			bg = Image.createImage("/logo/bg.png");
            logo = new Image[6];
            for (int i = 0; i < logo.length; i++) {
                logo[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            transImg1 = Image.createImage("/logo/logo51.png");
            transImg2 = Image.createImage("/logo/logo52.png");
            last=Image.createImage("/logo/last.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    /**
     * Drops the intro images once the logo stages end. last is kept because the close screens
     * still draw it.
     */
    private static void clear() {
        gamelogo = null;
        soundask = null;
		bg = null;
        logo = null;
        transImg1 = null;
        transImg2 = null;
    }

    public static boolean enableSoundEffect = false;

    /**
     * 全局公用变量，标记是否是超过覆盖时间时resume
     */
    public static boolean isResume;


    static long lastTime=0;
    static int  sleeptime=40;
    /**
     * Centre x of the left, middle and right logo columns on the 240-wide screen; the middle one
     * is 120.
     */
    static int[] widoff  = new int[] {67,120,172};
    static int[] heioff0 = new int[] {16,14,5,1,-3,-2,2};
    static int[] heioff2 = new int[] {16, 12, 2, -8, -12};
    static int[] heioff1 = new int[] {18,15,-2,0};
    static int hei5 = 72;
    /*
    每行依次为三列的 {图片序号, 高度偏移}，最后为该帧的时间
    -1 隐藏
    3 绘制在左列位置
    4 绘制在右列位置
    5 中间的过渡图片
    */
    static int[][] logoInfo = new int[][]{
            {2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500},
            {2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime },
            {2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime },
            {2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime,2},

            {-1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
            {-1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime,1},
            {-1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime},

            {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
            {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
            {5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime},
            {5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime},
            {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
            {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},

            {5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime},
            {5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime},
            {5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime},
            {5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime},
            {5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime},
            {5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime},

            {3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime},
            {3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime},
            {3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime},
            {3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime},
            {3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime},
            {3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime},

            {4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime},
            {4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime},
            {4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime},
            {4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000}
    };

    /**
     * Counts calls to drawLogoEffect. It is never reset, so only the first 14 calls hold the
     * animation on row 0.
     */
    static int frameCounter = 0;
    /**
     * Picks the row of logoInfo given by MyGameCanvas.index, clamped to the last row, and draws
     * each of the three columns from its (image code, offset) pair. For example, row
     * {2,16,0,16,1,16,...} draws logo[2] at x=67, logo[0] at x=120 and logo[1] at x=172, each
     * centred at y=16+152=168.
     */
    private static void drawLogoEffect(Graphics g) {
      
              int x = 0;
      int y = 0;
      // During the first 14 calls index is forced back to 0, so the opening row stays on screen.
      // paint's increment then raises index from 1 upward.
      if (++frameCounter < 15) {
          MyGameCanvas.index = 0;
      }
      int index = MyGameCanvas.index;
      // The table has 34 rows, so any index of 33 or more shows the final row until paint ends the
      // stage at 50.
      if (index >= logoInfo.length - 1) {
          index = logoInfo.length - 1;
      }
      g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
      g.setColor(0);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
           g.drawImage(bg, 0 + x, 0 + y, 0);
     

      for (int i = 0; i < 3; i++) {
          if (logoInfo[index][i * 2] != -1) {
              int slotX = widoff[i];
              // Codes 3 and 4 move the drawn image to the left or right column x. The image drawn
              // is still logo[3] or logo[4].
              if (logoInfo[index][i * 2] == 3) {
                  slotX = widoff[0];
              } else if (logoInfo[index][i * 2] == 4) {
                  slotX = widoff[2];
              }
              if (logoInfo[index][i * 2] == 5) {
                  // Per-column x nudge of 0, -1 and -1, applied only to the two transition images.
                  int[] jiaozhengx = new int[] {
                          0, -1, -1};
                  // Code 5 picks its picture by offset: 18 draws transImg1 with its top at y=125,
                  // 15 draws logo[5] centred at y=152, and -2 draws transImg2 with its top at
                  // y=124. Offset 0 draws nothing, which gives the blinking frame.
                  if (logoInfo[index][i * 2 + 1] == heioff1[0]) {
                      g.drawImage(transImg1, slotX + jiaozhengx[i] + x,
                                  73 + y + 52, Graphics.HCENTER | Graphics.TOP);
                  } else if (logoInfo[index][i * 2 + 1] == heioff1[1]) {
                     g.drawImage(logo[logoInfo[index][i * 2]],
                                      slotX + x, 100 + y + 52, Graphics.HCENTER |
                                      Graphics.VCENTER);
                  } else if (logoInfo[index][i * 2 + 1] == heioff1[2]) {
                     g.drawImage(transImg2, slotX + jiaozhengx[i] + x,
                                      72 + y + 52, Graphics.HCENTER | Graphics.TOP);
                  }
              } else {
                  g.drawImage(logo[logoInfo[index][i * 2]],
                                 slotX + x, logoInfo[index][i * 2 + 1] + 100 + y + 52, Graphics.HCENTER |
                                 Graphics.VCENTER);
              }
          }
      }
        
    }

    /**
     * Called each frame, and advances index before it picks a stage. Once every flag is false, it
     * frees the images, starts music 1 and switches the canvas state.
     */
    public static void paint(Graphics g) {
        MyGameCanvas.index++;
        g.setClip(0, 0, 240, 320);
        if (showGameLogo) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the 240x320 screen. It stays
            // for 21 frames, until index passes 20.
            g.drawImage(gamelogo, 120, 160, 3);
            if (MyGameCanvas.index > 20) {
                MyGameCanvas.index = 0;
                showGameLogo = false;
                showSoundAsk = true;
            }
            return;
        }
        if (showSoundAsk) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(gamelogo, 120, 160, 3);
           // Anchor 36 is BOTTOM|LEFT, so the prompt sits at the bottom-left corner.
           g.drawImage(soundask,0,320,36);
            // A second increment in this stage makes index climb two per frame, so ctrl starts
            // accepting keys after about 11 frames.
            MyGameCanvas.index++;
            return;
        }
        if (showLogoEffect) {
            drawLogoEffect(g);
            // The logo effect ends once index reaches 50, after the held opening frames and the
            // clamped final row.
            if (MyGameCanvas.index >= 50) {
                MyGameCanvas.index = 0;
                showLogoEffect = false;
            }
            return;
        }
        clear();
        SoundPlayerUtil.playmusic(1, -1);
        MyGameCanvas.setST(MyGameCanvas.ST_LOADOPEN);
    }



    /**
     * Reacts to keys only during the sound prompt, once index passes 20. Both choices play sound
     * 10, leave the prompt and restart index for the logo effect.
     */
    public static void ctrl(int keyCode) {
        if (MyGameCanvas.index > 20 && showSoundAsk) {
            switch (keyCode) {
                case MyGameCanvas.KEY_RS: //关闭声音
                    // Only the right soft key mutes, by setting the volume to 0 before the prompt
                    // sound. The left key, OK and 5 keep the current volume.
                    SoundPlayerUtil.setVolume(0);
                    SoundPlayerUtil.playmusic(10, 1);
                    showSoundAsk = false;
                    showLogoEffect = true;
                    MyGameCanvas.index = 0;
                    break;
                case MyGameCanvas.KEY_LS:
                case MyGameCanvas.KEY_OK:
                case MyGameCanvas.KEY_NUM5:
                    SoundPlayerUtil.playmusic(10, 1);
                    showSoundAsk = false;
                    showLogoEffect = true;
                    MyGameCanvas.index = 0;
                    break;
                default:
                    break;
            }
        }
    }

    public static void drawClose_0(Graphics g){//关闭游戏确认框
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        // Anchor 17 is HCENTER|TOP, so the text is centred horizontally with its top at y=160.
        g.drawString("是否退出游戏", 120, 160, 17);
        drawYesNo("否","是");
    }
    public static void drawClose_2(Graphics g){//访问游戏频道并退出的确认页面
        g.setColor(0x000000);
        g.drawImage(last,0,0,0);
        g.setColor(0xffffff);
        String[] str={"访问游戏频道","并退出游戏吗?"};
        for(int i=0;i<str.length;i++){
            // Lines are centred at x=120, starting at y=25 and spaced 35 pixels apart.
            g.drawString(str[i],120,25+i*35, 17);
        }
        drawYesNo("确定", "返回");
    }
    public static void drawClose_1(Graphics g){//游戏频道推荐页面
        g.setColor(0x000000);
        g.drawImage(last,0,0,0);
        g.setColor(0xffffff);
		String[] str={"更多精彩游戏","尽在游戏频道","\n"+"wap.games-portal.example"};
        for(int i=0;i<str.length;i++){
            g.drawString(str[i],120,25+i*35, 17);
        }
        drawYesNo("确定", "退出");
    }
    /**
     * Queues the left label at (5,315) and the right label at (235,315). The values 36 and 40
     * match Graphics BOTTOM|LEFT and BOTTOM|RIGHT. A null string leaves that side empty.
     */
    public static void drawYesNo(String str1,String str2){
        if(str1!=null)
            Tools.addObject((byte) 4,str1,5,320-5,36,0xffffff,50);
        if(str2!=null)
            Tools.addObject((byte) 4,str2,240-5,320-5,40,0xffffff,50);
    }
 }
