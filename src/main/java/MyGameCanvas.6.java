/*
 * Builds per-frame draw requests for a 240x320 game screen: dialogue boxes that reveal text one
 * character at a time, digit-sprite numbers, scroll bars, layered panel frames, choice popups, the
 * in-game menu, an intro flash sequence and battle-team editing. Most drawing goes through
 * Tools.addObject with a layer number. Static fields such as talk, colDat, speaker, startIndex,
 * endIndex and talkkeyPressed are filled elsewhere and consumed here on each frame, so drawTalk
 * must run every frame for the reveal to advance. drawMidMenu first draws the shared panel through
 * drawMenuBG, then one section chosen by midIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class MyGameCanvas extends Canvas {

	protected static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int strHeight = FONT_SMALL.getHeight();
	public static int strWidth = FONT_SMALL.stringWidth("字");
	
	
	//--------------------------------------------------------------------------------
	static byte gameStatus = ST_M;
	static int index = 0;
	GameEngine engine;
	
	//选择提示框相关
	static int choice;
	static String title;
	static String[] option;
	
	private int pages;
	public int midIndex;
	public int itemType;
	
	static String[] talk;
	static char[] colDat;
	static String speaker;
	static int startIndex,endIndex;
	static boolean talkkeyPressed;
	
	/**
	 * talk holds one string per character, parallel to colDat for colours. A page shows characters
	 * startIndex..endIndex-1, at most 20, in rows of 10. With 45 characters, a key press while
	 * endIndex is 12 on the first page jumps it to 20. A second press moves startIndex to 20, and
	 * endIndex then grows by one per frame up to min(40,45). A press once endIndex has reached 45
	 * ends the talk.
	 */
	public static void drawTalk(int offx,int offy,int layer_info){
		int tmax = talk.length;
		if(talkkeyPressed){	
			talkkeyPressed = false;
			if(endIndex>=tmax){
				endTalk();
				GameSprite.isSetTrun = true;
				return;
			}
			// A mid-reveal press completes the page; only a press on a finished page moves on,
			// leaving endIndex equal to startIndex so the next page reveals from empty.
			if(endIndex< startIndex+20){
				endIndex = Math.min(startIndex+20,tmax);
			}
			else{
				startIndex = endIndex;
			}
		}
		drawTalkBox(offx, offy+320, layer_info);
		int temp_offx = offx+12;
		int temp_offy = offy+320-45;
		// The speaker name shows only on the first page. The literal string "null" means no
		// speaker, so speaker itself must not be a null reference.
		if(!speaker.equals("null") && startIndex==0){
			for (int i=0; i<speaker.length(); i++){
				Tools.addObject((byte)4,speaker.substring(i,i+1),
						temp_offx+i*strHeight,temp_offy-3,20,
						27328,layer_info+1);
			}
		}
		int d;
		int istart = startIndex;
		int j=0;
		// 每行最多10个字
		do{
			d = Math.min(istart+10,endIndex);
			for (int i=istart; i<d ; i++){
				Tools.addObject((byte)4,talk[i],
						temp_offx+(i-istart)*strHeight,temp_offy+20*j-3,20,
						getColor(colDat[i]),layer_info);
			}		
			istart = d;
			j++;
		}while(d<endIndex);
		// 逐字显示
		if(endIndex<Math.min(startIndex+20,tmax)) endIndex++;
	}
	/**
	 * Chooses where control returns: to the menu when the game has finished (clearing the flag),
	 * to play mode when in the talk state, otherwise back into the battle.
	 */
	public static void endTalk(){
		if(GameEngine.gameFinish){
			setST(ST_MENU);
			GameEngine.gameFinish = false;
		}else if(gameStatus == ST_TALK){
			setST(ST_PLAY);
		}else{
			Battle.setState(0);
			Battle.isTalking = false;
		}
		
	}
	
	/**
	 * Set by each drawNumber call, so callers can read it afterwards to learn whether the last
	 * value was capped.
	 */
	public static boolean isMax = false;
	/**
	 * Digits are split least-significant first into num. Values above 999999 become six copies of
	 * the image's 11th cell. With flip set, digits run rightward from x starting with the most
	 * significant. Without it, x is the rightmost digit and drawing moves left. For 305:
	 * num={5,0,3} and bit=3. Flip draws 3, 0, 5 at x, x+w+cell and x+2(w+cell). Zero still yields
	 * one digit.
	 */
	public static void drawNumber(short img,int number,int x,int y,int w,int layer, boolean flip){
		int bit = 0;
		isMax = false;
		int[] num = new int[10];
		
		if (number > 999999){
			isMax = true;
			for(int j=0; j<6; j++){
				num[j] = 9;
			}
			bit = 6;
		}
		else{
			do{ 
				num[bit] = number%10; 
				number/=10;
				bit++;
			} while (number>0); 
		}
		// 数字图片横排11格，第11格用于超出上限时
		int wh_width = Tools.getImage(img).getWidth()/11;
		int wh_height = Tools.getImage(img).getHeight();
		
		if(flip){
			for(int i=bit-1; i>=0; i--){
				if(!isMax)
					Tools.addObject(img, x,y, num[i]*wh_width,0, wh_width,wh_height, 20, (byte)0, layer);
				else
					Tools.addObject(img, x,y, 10*wh_width,0, wh_width,wh_height, 20, (byte)0, layer);
				x += w+wh_width;
			}
		}
		else{
			for(int i=0; i<=bit-1; i++){
				Tools.addObject(img, x,y, (isMax ? 10 : num[i])*wh_width,0, wh_width,wh_height, 20, (byte)0, layer);
				x -= w+wh_width;
			}
		}
	}
	/**
	 * The thumb length is proportional to limit/total, and offset should range over
	 * 0..total-limit. The early return also keeps total-limit above zero for the division. For
	 * height=100, limit=5 and total=20, len=98*5/20=24. At offset 15 the thumb top is y+1+74, so
	 * it ends at the track bottom.
	 */
	static void drawScrollBar(int x,int y,int height,int limit,int total,int offset,int layer){
		if(limit>=total) return;
		int len;
		Tools.addObject((byte)1, x,y,5,height,true,20, 8993819, layer);
		len = Math.max(1,(height-2)*limit/total);
		Tools.addObject((byte)1, x+1,y+1+(height-2-len)*offset/(total-limit),
				3,len,true,20, 11499279, layer);
	}
	
	private static final String[] strReborn = {
		"思思女王不但年","轻貌美，而且实力",
		"超群。如果想让她","加入就去南京吧！"
	};
	public void drawReborn(){
		drawFrame(GameMap.setOffX,GameMap.setOffY,240,320,10000);
		// Six lines per page, so the four lines here give one page.
		pages = (strReborn.length-1)/6 + 1;
		// Wraps index from -pages up to 2*pages-1 back into range. With two pages, 2 becomes 0 and
		// -1 becomes 1.
		if (index >= pages || index < 0) index = (index + pages) % pages;	
			
		int offset1 = GameMap.setOffX+120-FONT_SMALL.stringWidth(strReborn[1])/2;
		
		
			//显示内容
			int count2 = index * 6;
			for (int i = 0; i < 6; i++)
			{
				if (count2 + i < strReborn.length)
				{
					Tools.addObject((byte)4,strReborn[count2 + i], 
							offset1, 
							GameMap.setOffY + 30 + i * 25,
							20,
							7284483, 10000);
				}
			}
		
		//画按键提示
		drawYesOrNo(GameMap.setOffX,GameMap.setOffY,false,true, 10000);

	}
	
	/**
	 * Five rounded rectangles, each inset one pixel, then image 64 at the four corners with
	 * variants 0 to 3.
	 */
	public static void drawFrame(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,6,6,true,20, 3804684, layer);
		Tools.addObject((byte)0, x+1,y+1,w-2,h-2,6,6,true,20, 15639910, layer);
		Tools.addObject((byte)0, x+2,y+2,w-4,h-4,6,6,true,20, 7546624, layer);
		Tools.addObject((byte)0, x+3,y+3,w-6,h-6,6,6,true,20, 16440724, layer);
		Tools.addObject((byte)0, x+4,y+4,w-8,h-8,6,6,true,20, 16440724, layer);
		// 四角花边
		Tools.addObject(64, x,y, 20, (byte)0, layer);
		Tools.addObject(64, x+w,y, 24, (byte)1, layer);
		Tools.addObject(64, x,y+h, 36, (byte)2, layer);
		Tools.addObject(64, x+w,y+h, 40, (byte)3, layer);
	}
	
	public static void drawFrame1(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,6,6,true,20, 4390912, layer);
		Tools.addObject((byte)0, x,y,w-1,h-1,6,6,true,20, 15639910, layer);
		Tools.addObject((byte)0, x+1,y+1,w-3,h-3,6,6,true,20, 7546624, layer);
		Tools.addObject((byte)0, x+2,y+2,w-5,h-5,6,6,true,20, 15515243, layer);
		Tools.addObject((byte)0, x+3,y+3,w-7,h-7,6,6,true,20, 16376721, layer);
		Tools.addObject(65, x,y, 20, (byte)0, layer);
		Tools.addObject(65, x+w,y, 24, (byte)1, layer);
		Tools.addObject(65, x,y+h, 36, (byte)2, layer);
		Tools.addObject(65, x+w,y+h, 40, (byte)3, layer);
	}
	
	public static void drawFrame2(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,3,3,true,20, 3804684, layer);
		Tools.addObject((byte)0, x+1,y+1,w-2,h-2,3,3,true,20, 16361050, layer);
		Tools.addObject((byte)0, x+2,y+2,w-4,h-4,3,3,true,20, 7546624, layer);
		Tools.addObject((byte)0, x+3,y+3,w-6,h-6,3,3,true,20, 8802847, layer);
	}
	
	public static void drawFrameGreen(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,6,6,false,20, 0, layer);
		Tools.addObject((byte)0, x+1,y+1,w-2,h-2,6,6,false,20, 4913838, layer);
		Tools.addObject((byte)0, x+2,y+2,w-4,h-4,6,6,false,20, 0, layer);
	}
	
	public static void drawFrame(int x,int y,int w,int h,int layer,int col1,int col2){
		Tools.addObject((byte)1, x,y,w,h,false,36, col1, layer);
		Tools.addObject((byte)1, x+1,y+1,w-2,h-2,false,36, col2, layer);
	}
	
	public static void drawFrameYellow(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,3,3,true,20, 10445116, layer);
		Tools.addObject((byte)0, x+1,y+1,w-2,h-2,3,3,true,20, 15377485, layer);
		Tools.addObject(52, x,y, 4,9,3,3, 20, (byte)0, layer);
		Tools.addObject(52, x+w-3,y, 4,9,3,3, 20, (byte)1, layer);
		Tools.addObject(52, x,y+h-3, 4,21,3,3, 20, (byte)0, layer);
		Tools.addObject(52, x+w-3,y+h-3, 4,21,3,3, 20, (byte)1, layer);
	}
	
	public static void drawFrameYellow2(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,8,8,true,20, 16179357, layer);
		Tools.addObject((byte)0, x,y,w,h,8,8,false,20, 10445116, layer);
		Tools.addObject((byte)0, x+1,y+1,w-2,h-2,8,8,false,20, 15510879, layer);
	}
	
	public static void drawFrameRed(int x,int y,int w,int h,int layer){
		Tools.addObject((byte)0, x,y,w,h,2,2,false,20, 14024706, layer);
		Tools.addObject((byte)0, x,y,w,h,4,4,false,20, 14024706, layer);
	}
	
	/**
	 * Draws two 32x15 cells from image 52. The left one sits 5 pixels in, and the right one ends 5
	 * pixels inside a 176-wide span. drawYesOrNo1 does the same for a 240-wide span with 10-pixel
	 * margins.
	 */
	public static void drawYesOrNo(int x,int y,boolean left,boolean right,int layer){
		if(left){
			Tools.addObject(52, x+5,y-3, 16,0,32,15, 36, (byte)0, layer);
		}
		if(right){
			Tools.addObject(52, x+176-32-5,y-3, 16,16,32,15, 36, (byte)0, layer);
		}
	}
	
	public static void drawYesOrNo1(int x,int y,boolean left,boolean right,int layer){
		if(left){
			Tools.addObject(52, x+10,y-3, 16,0,32,15, 36, (byte)0, layer);
		}
		if(right){
			Tools.addObject(52, x+240-32-10,y-3, 16,16,32,15, 36, (byte)0, layer);
		}
	}
	
	/**
	 * The intro sequence plays while this is below 85. It is reset to 110 at the end, and later
	 * calls only increment it past that without triggering any frame case.
	 */
	static int beginindex = 110;
	int BeginCGcol;
	byte tempindex;
	byte[] menumotion;
	byte moneyIndex;
	boolean isSelect;
	int teamindex;
	public int systemIndex;
	String[] props;
	public int propindex;
	byte propnametemp;
	byte arrowindex;
	byte proproleindex;
	byte proproleindex2;
	String[] suitHelp;
	byte equipindex;
	int roleEquipIndex;
	int roleEquipPropIndex;
	
	/**
	 * One call per frame. Frames 49 to 84 cover the screen with BeginCGcol. It starts at the int
	 * default of 0, becomes red on frames 55, 65 and 75, and is cleared after each even frame. Red
	 * therefore shows on frames 55-56, 65-66 and 75-76.
	 */
	public void drawBeginCG(int offx, int offy){
		switch(beginindex){
		case 8:
			GameEngine.AddBlastEffectList(offx-10, offy-10, GameEngine.EFF_躲闪挥刀, 0);
			break;
		case 55:
			BeginCGcol = 0xff0000;
			GameEngine.AddBlastEffectList(offx-30, offy-20, GameEngine.EFF_冒血刀光, 0);
			break;
		case 65:
			BeginCGcol = 0xff0000;
			GameEngine.AddBlastEffectList(offx+30, offy-20, GameEngine.EFF_冒血刀光, 0);
			break;
		case 75:
			BeginCGcol = 0xff0000;
			GameEngine.AddBlastEffectList(offx, offy+20, GameEngine.EFF_冒血刀光, 0);
			break;
		}
		// 闪屏
		if(beginindex>48&&beginindex<85)
			Tools.addObject((byte)1, GameMap.setOffX,GameMap.setOffY, 240,320, true, 20, BeginCGcol, 10000);
		if(beginindex%2==0)BeginCGcol = 0x00000;
		if(++beginindex == 85){
			beginindex = 110;
			// The hit effects queued during the sequence are cleared once it ends.
			GameEngine.hitEffectV.removeAllElements();
		}
	}
		
	public static void drawBlueFrame(int x,int y,int w,int h,int layer, boolean isChoice){
		Tools.addObject((byte)0, x,y,w,h,2,2,true,20, isChoice?1646981 : 65611, layer);
		Tools.addObject((byte)0, x,y,w-1,h-1,2,2,false,20, isChoice? 7968511: 143055, layer);
	}
	/**
	 * Width is seven character widths plus 10, and height is 25 per option plus 10. The box is
	 * centred on (offx+120, offy+160). Three options give a height of 85 and a top at offy+117.
	 * The highlight bar sits on row choice, and the selected text gets a different colour.
	 */
	public void drawShowChoose(int offx, int offy){
		int select_x = strWidth*7+10;
		int select_y= 25;
		int select_h = select_y*option.length+10;
		int fx = offx+120-select_x/2;
		int fy = offy+160-select_h/2;
		
		//窗口背景
		drawFrame(fx,fy,select_x,select_h,5000);
		drawBlueFrame(fx+5,fy+5+select_y*choice,select_x-10,select_y,5000,false);
		
		for(int i=0;i<option.length;i++){
			Tools.addObject((byte)4,option[i],offx+120,
					fy+i*select_y+5+(25-strHeight)/2, 
					17, i==choice?16777215:7284483, 5000);
		}

		// A title of "null" means no title box.
		if(!title.equals("null")) {
			drawFrame(offx,offy+320-57,240,57,5000);
			
			drawString(title, offx+12, offy+320-46+(25-strHeight)/2-3, 
					7284483, 5000,10,20);
		}
		
	}
	public static void drawBG(int x,int y,int t){
		Tools.addObject((byte)1, GameMap.setOffX,GameMap.setOffY,240,320,true,20, 16179357, 0);
		Tools.addObject((byte)1, GameMap.setOffX,GameMap.setOffY,240,320,false,20, 16777215, 0);
	}
	/**
	 * With drawMenuBg3's 26-high bar at y, this 162-high panel spans y+21 to y+183. It overlaps
	 * the bar by five pixels, and the strip from drawMenuBg2 at y+182 overlaps it by one.
	 */
	public void drawMenuBg1(int x,int y,int w,int h,int layer){    
		y+=21;
		drawFrame(x,y,w,h,layer);
	}

	public void drawMenuBg2(int x,int y,int layer){
		y+=182;
		Tools.addObject((byte)1, x,y,176,22,true,20,3804684, layer);
		Tools.addObject((byte)1, x+1,y+1,174,20,true,20,9257224, layer);
		Tools.addObject((byte)1, x+1,y+2,172,19,true,20,10445116, layer);
		Tools.addObject((byte)1, x+2,y+3,170,17,true,20,15510879, layer);
	}

	public void drawMenuBg3(int x,int y,int layer){
		Tools.addObject((byte)1, x,y,176,26,true,20,3804684, layer);
		Tools.addObject((byte)1, x+1,y+1,174,24,true,20,16361050, layer);
		Tools.addObject((byte)1, x+2,y+2,172,22,true,20,1900545, layer);
		Tools.addObject((byte)1, x+3,y+3,170,20,true,20,3553045, layer);
	}
	/**
	 * Bar, panel and bottom strip are drawn in that order, with the panel on layer 7000 above the
	 * other two at 5000.
	 */
	public void drawMenuBG(int offX, int x, int offY, int y){
		

		drawMenuBg3(offX+x,offY+y,5000);
		drawMenuBg1(offX+x,offY+y,176,162,7000);
		drawMenuBg2(offX+x,offY+y,5000);

		//画金钱
		int[][] money_array=
		{{0,0,12,12},
		{12,0,11,12},
		{23,0,2,12},
		{26,0,10,12}};

		// For midIndex other than 1, the money icon cycles through the four clip rectangles, one
		// per call, beside the money counter.
		if(midIndex != 1){
			moneyIndex++;
			if(moneyIndex> money_array.length-1)
			{
				moneyIndex=0;
			}
			Tools.addObject(145,x+offX+65, y+offY+188,money_array[moneyIndex], 17, (byte)0, 10000);
			drawNumber((short)146, GameEngine.money, x+offX+80,y+offY+190, 1, 10000,true);
		}
			
		// menumotion must be set and hold an entry for every midIndex used.
		drawMidMenuTitle(x + offX + 15, y + offY+204-183,menumotion[midIndex],6000);
		drawYesOrNo(x+offX, y+offY+204, true, true, 5000);
	}
	
	public void drawMidMenu(int i) {
		int offY = GameMap.setOffY;
		int offX = GameMap.setOffX;		
		// Because 32+176+32=240, this left edge centres the 176-wide panel horizontally.
		final int point_x = 32;
		final int point_y = 58;
		
		drawMenuBG(offX, point_x, offY, point_y);
		
		switch(midIndex){
		case 0:
			{
				drawProp(offX+point_x,offY+point_y);
			}
			break;
		case 1:
			{
				drawSkillView();
			}
			break;
		case 2:{ //角色装备
				drawRoleEquip(offX+point_x, offY+point_y,-1);
			}
			break;
			
		case 3://道具
			{
				drawItem(offX+point_x,offY+point_y,itemType);
			}
			break;
		case 4: //任务系统
			{
				drawTask(offX+point_x, offY+point_y);
			}
			break;
		case 5:
			{
				drawShouJi(offX+point_x, offY+point_y,1);
			}
			break;
		case 6://系统
			{
				drawSystemMenu(offX+point_x,offY+point_y,systemIndex);
			}
			break;
		}
		drawYesOrNo(offX+point_x, offY+point_y+204, true, true, 5000);
	}

	// 上阵不足三人且该角色未上阵时加入，否则在多于一人时将其移出
	public void getFightTeam(int heroindex){
		if(GameEngine.teamfight.length<3){

			// 99 only fills unused slots and is never copied out, since copies stop at num.
			byte[] teamtemp = {99,99,99};
			int num = 0;
			for (int i = 0; i <GameEngine.teamfight.length ; i++) {
				if(GameEngine.teamfight[i]!=heroindex){
					teamtemp[i] = GameEngine.teamfight[i];
					num++;
				}
			}
			if(GameEngine.teamfight.length == num){
				GameEngine.teamfight= new byte[1+num];
				for (int i = 0; i <num ; i++) {
					GameEngine.teamfight[i] = teamtemp[i];
				}
				GameEngine.teamfight[num] = (byte)heroindex;
				for (int i = 0; i <GameEngine.teamfight.length; i++) {
				}
				return;
			}
		}
		if(GameEngine.teamfight.length>1){
			byte[] teamtemp = {99,99,99};
			int num = 0;
			for (int i = 0; i <GameEngine.teamfight.length ; i++) {
				if(GameEngine.teamfight[i]!=heroindex){
					teamtemp[num] = GameEngine.teamfight[i];
					num++;
				}
			}
			GameEngine.teamfight= new byte[num];
			for (int i = 0; i <num ; i++) {
				GameEngine.teamfight[i] = teamtemp[i];
			}
		}
		
	}
	/**
	 * motion maps team ids 0 to 7 to 11-pixel sprite rows in image 264, and rows are 20 pixels
	 * apart. Each fighting member gets a marker on the row where it appears in team.
	 */
	public void drawTeam(int offx, int offy,int arrowFlag){
		int[] motion = {0,0,1,3,2,4,5,6};
		for (int i = 0; i <GameEngine.team.length; i++) {
			drawFrameYellow(offx+22,offy+34+i*20,130,17,10000);
			Tools.addObject(264,offx+30,offy+38+i*20,0,motion[GameEngine.team[i]]*11,0x23,0x0B,20,(byte)0,10000);
		}
		// 标记已上阵的角色
		for (int j = 0; j <GameEngine.teamfight.length; j++) {
			int num1 = 0;
			for (int num = 0;num <GameEngine.team.length ; num++) {
				if(GameEngine.teamfight[j] == GameEngine.team[num]){
					num1 = num;
					break;
				}
			}
			Tools.addObject(63,offx+118,offy+36+num1*20,20,(byte)0,10000);
		}
		// The selected row gets a green outline and the second sprite column, at source x 0x23.
		if(isSelect == true){
			drawFrameGreen(offx+19,offy+31+teamindex*20,0x88,0x17,10000);
			
			Tools.addObject(264,offx+30,offy+38+teamindex*20,0x23,motion[GameEngine.team[teamindex]]*11,0x23,0x0B,20,(byte)0,10000);
		}
	}
	
	/**
	 * Five label rows are spaced 23 pixels apart. arrowFlag only matters when isSelect is set, and
	 * then the highlighted label comes from the image's second column at x 47.
	 */
	public void drawSystemMenu(int offX, int offY, int arrowFlag){
		for (int i = 0; i <5; i++) {
			drawFrame2(offX+22,offY+41+i*23,130,21,10000);
			Tools.addObject(261,offX+63,offY+43+4+i*23,0,0+11*i,47,11,20,(byte)0,10000);
		}
		if(isSelect == true){
			Tools.addObject(261,offX+63,offY+47+arrowFlag*23,47,0+11*arrowFlag,47,11,20,(byte)0,10000);
		}
	}
	
	// 三件装备同属一套时返回套装号，否则返回13
	public static int getSuitIndex(int roleindex){
		if(roleindex>2) return 13;
		int temp = 13;
		Fighter role = GameEngine.fighters[roleindex];
		int[] suits = new int[3];		
		for(int i=0; i<3; i++){
			if(role.equips[i][0]>0) suits[i] = GameEngine.equips[role.equips[i][0]].suits;
			else suits [i] = 13;
		}
		if(suits[0]==suits[1] && suits[0]==suits[2]){
			temp = suits[0];
		}
		return temp;
	}
}
