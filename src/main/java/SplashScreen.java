/*
 * Runs the start-up screens in order: the game logo alone, then the logo with a sound prompt, then
 * an animated layout of logo pieces. After that it frees the images, starts track 1 looping and
 * switches GameCanvas to scene 20. drawIntro is called once per frame and uses
 * GameCanvas.cursorIndex as its frame counter, resetting it at each phase change. onKey ends the
 * sound prompt with sound either kept or muted. loadImages must run before drawing. Quit, channel
 * and more-games prompts with two soft-key labels are drawn through Painter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    public static boolean paused;
    public static boolean exitFlag=false;
    public static boolean logoPhase=true;
    public static boolean introPhase=true;
    static Image logo51Image=null;
    static Image logo52Image=null;
    static Image gameLogoImage=null;
    public static boolean askPhase=true;
    static Image soundAskImage=null;
    static Image lastImage=null;
    static Image bgImage=null;
    static Image[] logoImages=null;
    static long startTime=0;
    static int buttonHeight=40;
    /**
     * Centre x of the three layout columns: 67, 120 and 172.
     */
    static int[] xPositions= new int[]{67,67+53,67+ 105};
    /**
     * Vertical offsets for ordinary pieces; layout rows pick entries from this and from the two
     * arrays below.
     */
    static int[] yOffsets= new int[]{16,14,5,1,-3,-2,2};
    static int[] yOffsets2= new int[]{16,16-4,16-14,16-24,16-28};
    static int[] extraOffsets= new int[]{18,18-3,18-20,18-18};
    /**
     * Pieces are drawn relative to baseY + 52, which is 124 with the default value.
     */
    static	int baseY= 72;
    /**
     * Each row is one animation frame made of three (piece code, y offset) pairs, one pair per
     * column. Code -1 leaves the column empty, 5 picks an image by its offset, and 3 and 4 pin the
     * piece to the left and right columns. drawLayout reads only the first six values of a row.
     */
    static	int[][] layoutTable=new int[][]{
        //		0						1					2						3					4						5					6
            {2,yOffsets[6],0,yOffsets[6],1,yOffsets[6],500},

            {2,yOffsets[2],0,yOffsets[2],1,yOffsets[2],buttonHeight},
            {2,yOffsets[1],0,yOffsets[1],1,yOffsets[1],buttonHeight},
            {2,yOffsets[0],0,yOffsets[0],1,yOffsets[0],buttonHeight,2},
            {-1,extraOffsets[0],-1,extraOffsets[0],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[0],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[1],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[2],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[3],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[0],-1,extraOffsets[0],buttonHeight},
            {-1,extraOffsets[0],5,extraOffsets[1],5,extraOffsets[0],buttonHeight,1},
            {-1,extraOffsets[0],5,extraOffsets[2],5,extraOffsets[1],buttonHeight},
            {5,extraOffsets[0],5,extraOffsets[3],5,extraOffsets[2],buttonHeight},
            {5,extraOffsets[1],5,extraOffsets[0],5,extraOffsets[3],buttonHeight},
            {5,extraOffsets[2],5,extraOffsets[1],5,extraOffsets[0],buttonHeight},
            {5,extraOffsets[3],5,extraOffsets[2],5,extraOffsets[1],buttonHeight},
            {5,extraOffsets[0],5,extraOffsets[3],5,extraOffsets[2],buttonHeight},
            {5,extraOffsets[1],5,extraOffsets[0],5,extraOffsets[3],buttonHeight},
            {5,extraOffsets[2],2,yOffsets[0],5,extraOffsets[0],buttonHeight},
            {5,extraOffsets[3],2,yOffsets[1],5,extraOffsets[1],buttonHeight},
            {5,extraOffsets[0],2,yOffsets[2],5,extraOffsets[2],buttonHeight},
            {5,extraOffsets[1],2,yOffsets[3],5,extraOffsets[3],buttonHeight},
            {5,extraOffsets[2],2,yOffsets[4],5,extraOffsets[0],buttonHeight},
            {5,extraOffsets[3],2,yOffsets[5],5,extraOffsets[1],buttonHeight},
            {3,yOffsets[0],2,yOffsets[6],5,extraOffsets[2],buttonHeight},
            {3,yOffsets[1],2,yOffsets[6],5,extraOffsets[3],buttonHeight},
            {3,yOffsets[2],2,yOffsets[6],5,extraOffsets[0],buttonHeight},
            {3,yOffsets[3],2,yOffsets[6],5,extraOffsets[1],buttonHeight},
            {3,yOffsets[4],2,yOffsets[6],5,extraOffsets[2],buttonHeight},
            {3,yOffsets[5],2,yOffsets[6],5,extraOffsets[3],buttonHeight},
            {4,yOffsets[0],2,yOffsets[6],3,yOffsets[6],buttonHeight},
            {4,yOffsets[1],2,yOffsets[6],3,yOffsets[6],buttonHeight},
            {4,yOffsets[2],2,yOffsets[6],3,yOffsets[6],buttonHeight},
            {4,yOffsets[6],2,yOffsets[6],3,yOffsets[6],1000},
    };
    static int frameCounter=0;
    public static void loadImages(){
        try{
            gameLogoImage= Image.createImage("/logo/gameLogo.png");
            soundAskImage= Image.createImage("/logo/soundAsk.png");
            bgImage= Image.createImage("/logo/bg.png");
            logoImages=new Image[6];
            for(int i = 0; i< logoImages.length; i++)
                logoImages[i]= Image.createImage("/logo/logo"+i+".png");
            logo51Image=Image.createImage("/logo/logo51.png");logo52Image=Image.createImage("/logo/logo52.png");
            lastImage=Image.createImage("/logo/last.png");
        }catch(Exception e){
            System.out.println("there is a error when init");
        }
    }
    private static void	releaseImages(){
            gameLogoImage= null;
            soundAskImage= null;
            bgImage= null;
            logoImages= null;
            logo51Image=null;logo52Image=null;
    }
    private static void drawLayout(Graphics g) {
        int moveX=0, moveY=0;
        // For the first 14 calls this holds cursorIndex at 0, so the first row stays on screen
        // before the animation advances.
        if(++frameCounter<15) GameCanvas.cursorIndex =0;


            int index = GameCanvas.cursorIndex;
            // With 34 rows, every index from 33 upward shows the last row, which stays up until
            // the logo phase ends at 50.
            if(index>=layoutTable.length-1)index = layoutTable.length-1;

            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0x000000);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

            g.drawImage(bgImage, 0+ moveX,0+ moveY, 0);
            for(int i=0;i<3;i++){
                // Code -1 leaves this column empty.
                if(layoutTable[index][2*i]==-1){continue;}
                int x= xPositions[i];
                // Codes 3 and 4 also select logoImages[3] or logoImages[4], drawn in the left or
                // right column whatever i is.
                if(layoutTable[index][2*i]==3){x= xPositions[0];}
                else if(layoutTable[index][2*i]==4){x= xPositions[2];}
                // Code 5 draws logo51 for offset 18, logoImages[5] for 15 and logo52 for -2;
                // extraOffsets[3], which is 0, draws nothing. The s array moves logo51 and logo52
                // one pixel left in the middle and right columns.
                if(layoutTable[index][2*i]==5){
                    int[] s={0,-1,-1};
                    if(layoutTable[index][2*i+1]==extraOffsets[0]){
                        g.drawImage(logo51Image, x+s[i]+ moveX,baseY+1+ moveY+52, Graphics.TOP|Graphics.HCENTER);
                    }
                    else if(layoutTable[index][2*i+1]==extraOffsets[1]){
                        g.drawImage(logoImages[layoutTable[index][2*i]], x+ moveX,baseY+28+ moveY+52, Graphics.VCENTER|Graphics.HCENTER);
                    }
                    else if(layoutTable[index][2*i+1]==extraOffsets[2]){
                        g.drawImage(logo52Image, x+s[i]+ moveX,baseY+ moveY+52, Graphics.TOP|Graphics.HCENTER);
                    }
                }
                else{
                    // Other codes draw logoImages[code] centred at baseY + 80 + offset; with
                    // yOffsets[0] = 16 and the default baseY that is y = 168.
                    g.drawImage(logoImages[layoutTable[index][2*i]], x+ moveX,baseY+28+layoutTable[index][2*i+1]+ moveY+52, Graphics.VCENTER|Graphics.HCENTER);
                }
            }
    }
    /**
     * The screen is fixed at 240 by 320. Each call draws one frame of the first phase whose flag
     * is still set, checked in the order intro, ask, logo.
     */
    public static void drawIntro(Graphics g){
        GameCanvas.cursorIndex++;
        g.setClip(0, 0, 240, 320);
        if(introPhase){
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(gameLogoImage,  240/2,320/2-30, Graphics.VCENTER| Graphics.HCENTER);
            // The logo shows until the counter passes 20, then the sound prompt starts from 0.
            if(GameCanvas.cursorIndex>20){
                GameCanvas.cursorIndex =0;
                introPhase=false;
                askPhase=true;
            }
            return;
        }
        if(askPhase){
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(gameLogoImage,  240/2,320/2-30, Graphics.VCENTER| Graphics.HCENTER);
            g.drawImage(soundAskImage, 0,320, Graphics.LEFT|Graphics.BOTTOM);
            (GameCanvas.cursorIndex)++;
            return;
        }
        if(logoPhase){
            drawLayout(g);
            // The layout animation runs until the counter reaches 50.
            if( GameCanvas.cursorIndex<50){
               return;
            }
            GameCanvas.cursorIndex =0;
            logoPhase=false;
            return;
        }
        // Reached only after every phase flag has been cleared.
        releaseImages();
        // A loop count of -1 makes the title track repeat indefinitely.
        SoundPlayer.play(1,-1);
        GameCanvas.setScene((byte) 20);
    }
    public static void onKey(int key){
        // Keys are ignored unless the sound prompt is up and the counter has passed 20.
        if(GameCanvas.cursorIndex>20&&askPhase==true){
            switch (key){
                case GameCanvas.KEY_SOFT_LEFT:
                case GameCanvas.KEY_FIRE:
                case GameCanvas.KEY_NUM5:
                    // Track 10 plays once, and the logo phase then starts from a counter of 0.
                    SoundPlayer.play(10,1);
                    askPhase=false;
                    logoPhase=true;
                    GameCanvas.cursorIndex =0;
                    break;
                // this key starts the game with the sound muted
                case GameCanvas.KEY_SOFT_RIGHT:
                    // The volume is set to 0 before play, so the new player gets level 0 when play
                    // applies the stored volume.
                    SoundPlayer.setVolume(0);
                    SoundPlayer.play(10,1);
                    askPhase=false;
                    logoPhase=true;
                    GameCanvas.cursorIndex =0;
                    break;
            }
        }
    }
    /**
     * Black full screen with the quit question centred, "no" on the left soft key and "yes" on the
     * right.
     */
    public static void drawQuitPrompt(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        graphics.drawString("是否退出游戏", 240/2,320/2, Graphics.TOP|Graphics.HCENTER);
        drawButtons("否","是");
    }
    public static void drawChannelPrompt(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.drawImage(lastImage,  0,0, 0);
        graphics.setColor(0xffffff);
     String[] buffer=new String[]{"访问游戏频道","并退出游戏吗?"};
        for(int i=0;i<buffer.length;i++){
            graphics.drawString(buffer[i], 240/2,25+35*i, Graphics.TOP|Graphics.HCENTER);
        }
        drawButtons("确定","返回");
    }
   /**
    * Same layout with three lines at y = 25, 60 and 95, and confirm and exit labels.
    */
   public static void drawMorePrompt(Graphics graphics) {
        graphics.setColor(0x000000);
       graphics.drawImage(lastImage,  0,0, 0);
        graphics.setColor(0xffffff);
       String buffer[]=new String[]{"更多精彩游戏","尽在游戏频道","wap.gamezone.example"};int i=0;
       while(i<buffer.length){
           graphics.drawString(buffer[i], 240/2,25+35*i, Graphics.TOP|Graphics.HCENTER);
           i++;
       }
        drawButtons("确定","退出");
    }
    /**
     * A null label is skipped. Left labels are placed at x = 5 and right labels at x = 235, both
     * at y = 315, on a 240-wide screen.
     */
    public static void drawButtons(String left,String right){
       if(left!=null) Painter.draw( (byte) 4,left,5,315,36,0xffffff,50);
       if(right!=null) Painter.draw( (byte) 4,right,240-5,315,40,0xffffff,50);
    }
}
