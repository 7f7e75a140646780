/*
 * Screen state, text layout and saving for the game canvas. Drawing goes through objects
 * registered with Tools, which drawAll sorts by draw level, paints and then clears each frame.
 * Dialogue, task and info text is split into one-character arrays with a parallel color array,
 * driven by '#' markers. Save data lives in a RecordStore of three slots, with slot id stored as
 * record id+1. writeDB and readDB must read and write fields in exactly the same order, and each
 * opens the store on entry and closes it before returning.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MyGameCanvas extends Canvas {
	/**
	 * Measured once from the small font with a single wide character, so every character is laid
	 * out in a fixed-size cell, as drawInfo does.
	 */
	public static int strHeight=FONT_SMALL.getHeight();
	public static int strWidth=FONT_SMALL.stringWidth("字");

	/**
	 * hideNotify overwrites both with ST_PAUSE and keeps the earlier state in pauseSt.
	 */
	static byte gameStatus=ST_M;
	static byte nextStatus=ST_M;
	/**
	 * Frame counter for drawExit, shared statically with other screens.
	 */
	static int index=0;
	GameEngine engine;
	static boolean keyPressed;
	boolean keyPressUp;
	boolean keyPressDown;
	public static boolean confirmKey=false;
	byte temp;

	static boolean isInfo=false;
	public static byte infoType=0;	
	/**
	 * Written and read byte for byte at the end of every save record, so its length of 39 is part
	 * of the record layout.
	 */
	static byte[] isHaveEquip=new byte[39];
	static int firstIndex=0;
	ItemInterface[] myItems;
	Vector myPackage;
	
	public static boolean isRepaint=false;

	/**
	 * Called once per frame, each call queuing a dimmed full-screen rectangle and a message box.
	 * On the call where index is 1 it clears gameFinish and releases images. Starting from index
	 * 0, the eleventh call pushes index past 10, starts music and switches to ST_MENU.
	 */
	private void drawExit(int x,int y){
		Tools.addObject((byte)1,GameMap.setOffX,GameMap.setOffY,
			 240,320,true,0x00000014,0,1);
		drawMenuBox(x+50,y+148,140,25,true,0x00796248,1);
		// The text's x is the box's centre: x+50 plus half of the width 140.
		Tools.addObject((byte)4,"正在返回主界面",x+50+70,y+148+15,33,0x00000000,0x00FFFFFF,2);
		if(index==1){
			GameEngine.gameFinish=false;
			Tools.removeAllGroupImage(new int[]{});
			Tools.removeAllSinleImage(new int[]{});			
		}
		index++;
		if(index>10){
			SoundPlayerUtil.playmusic(1, -1);
			setST(ST_MENU);
		}
	}

	/**
	 * Three layers at level lev: a filled rectangle, an outline over it, and a second outline
	 * inset by one pixel.
	 */
	public void drawInfoBox(int x,int y,int h,int lev)
	{
		Tools.addObject((byte)1,x,y,240,h,true,0x24,0x002B53,lev);
		Tools.addObject((byte)1,x,y,240,h,false,0x24,0x000000,lev);
		Tools.addObject((byte)1,x+1,y-1,238,h-2,false,0x24,0x0CF9EC,lev);
	}

	public static final int INFO_MAX=8;
	static int drawMax;
	byte pauseSt;
	static RecordStore db = null; 
	
	/**
	 * During ST_TALK the info box is not raised, so it does not cover a conversation, but the text
	 * is still parsed into info and infoColDat.
	 */
	public static void setInfo(String string,int type) {
		if(gameStatus != ST_TALK)
		{
			isInfo=true;
		}
		infoType=(byte)type;
		getInfoString(string);
	}

	/**
	 * Lays the parsed info characters out in rows of INFO_MAX cells, each row 30 px high. Example:
	 * 12 characters give row = 1 + 1 = 2 and h = 60, so the frame spans startY-30 to startY+30.
	 * With more than one row the start x centres a full 8-character line; otherwise it centres the
	 * actual length. A 'B' color code picks one text color and anything else picks the other.
	 */
	public void drawInfo(Graphics g){
		int len=info.length;
		int row=len/INFO_MAX+(len%INFO_MAX==0?0:1);
		int h=row*30;
		int startX=GameMap.setOffX;
		int startY=GameMap.setOffY+160;
		drawFrame(startX,startY+h/2-h,240,h,15000);
		int strX=startX+(120-strWidth*(row>1?8:len)/2);
		int strY=startY-h/2+13-strHeight/2;

		for(int i=0;i<row;i++)
			for(int j=0;(i*INFO_MAX+j<len)&&(j<INFO_MAX);j++)
			{
				Tools.addObject((byte)4,info[i*INFO_MAX+j],strX+j*strWidth,strY+30*i+3,Graphics.TOP|Graphics.LEFT,infoColDat[i*INFO_MAX+j]=='B'?0x00FF0000:0x006F2703,15000);
			}
	}
	
	/**
	 * Cuts the string into chunks of maxNum characters, each 22 px below the previous one.
	 * Example: 25 characters with maxNum 10 give chunks 0–10, 10–20 and 20–25 on three lines. An
	 * empty string still queues one empty chunk. maxNum must be at least 1 so that start advances.
	 */
	public static void drawString(String string,int x,int y,int col,
		int lev,int maxNum,int anch){
		int start=0,count=0;
		int len=string.length();
		int end;
		do{
			end=Math.min(start+maxNum,len);
			String strTmp=string.substring(start,end);
			Tools.addObject((byte)4,strTmp,x,
				y+count*22,anch,col,lev);
			start=end;
			count++;
		}while(end<len);
	}
	
	/**
	 * Lower levels are painted first, so higher levels end up on top. Resetting max_obj empties
	 * the queue, so each frame must register its objects again.
	 */
	private void drawAll(Graphics g) {
		sort();
		drawMax=Tools.max_obj;
		int i;
		for (i = 0; i < Tools.max_obj; i++) {

			Tools.drawMe(g, Tools.drawObj[i]);
		}
		Tools.max_obj = 0;
	}

	// insertion sort of the queued objects by draw level
	private void sort() {
		int cout=0;
		// Using strict less-than keeps objects with equal levels in the order they were added.
		for(int i=1;i<Tools.max_obj;i++){
			if(Tools.drawLevel[Tools.drawObj[i]]<Tools.drawLevel[Tools.drawObj[i-1]])
			{

				int temp=Tools.drawObj[i];
				int j=i-1;
				// The do-while can shift once without testing because the if has already shown
				// drawObj[i-1] has the higher level.
				do
				{
					Tools.drawObj[j+1]=Tools.drawObj[j];
				}
				while(--j>=0 && Tools.drawLevel[temp]<Tools.drawLevel[Tools.drawObj[j]]);
				Tools.drawObj[j+1]=(short)temp;
			}
		}
	}

	/**
	 * Music stays paused on return; it is not resumed here, and repaint shows the pause state.
	 */
	public void showNotify() {
		System.out.println("3333333333");
		System.out.println("gameStatus33333 === "+gameStatus);
		SoundPlayerUtil.pauseCurMusic();
		repaint();
	}

	/**
	 * The guard stops a second hide from overwriting pauseSt with ST_PAUSE, so the state from
	 * before the pause can still be restored.
	 */
	public void hideNotify() {
		if (gameStatus != ST_PAUSE) {
			System.out.println("2222222222222222");
			System.out.println("gameStatus === "+gameStatus);
			SoundPlayerUtil.pauseCurMusic();
			pauseSt=gameStatus;
			gameStatus = ST_PAUSE;
			nextStatus = ST_PAUSE;
		}
		repaint();
	}

	/**
	 * All key flags are cleared whatever the state, but the release is passed to the engine only
	 * in ST_PLAY.
	 */
	public void keyReleased(int keyCode) {
		keyPressed = false;
		keyPressUp = false;
		keyPressDown = false;
		confirmKey = false;
		switch (gameStatus) {
			case ST_PLAY:
				engine.ctrlReleased(keyCode);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns null for an empty vector, which writeDB handles by writing a count of 0. Every
	 * element must be a short[], or the cast throws.
	 */
	public short[][] getVector(Vector vec) {
		int len=vec.size();
		if (len==0)
			return null;
		short[][] temp = new short[len][];
		for(int i=0;i<len;i++)
			temp[i]=(short [])vec.elementAt(i);
	    return temp;
	}

	/**
	 * Errors such as closing a store that is already closed are printed and swallowed.
	 */
	public static void closeDB() {
		try {
			db.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates "gameSaveStore" if it is missing. On failure db keeps its previous value.
	 */
	public static void openDB()
	{
		try {		
			db = RecordStore.openRecordStore("gameSaveStore", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per slot: month, day, hour and minute. A day of 0 is how readDB recognises an empty slot.
	 */
	static byte[][] timeSave=new byte[3][4];
	static byte[][] teamSave=new byte[3][3];
	static byte[][] teamSaveLevel=new byte[3][3];

	Calendar cal;
	Vector buyItem;
	int shopIndex;

	/**
	 * Serialises the whole game state into record id+1, so slot 0 is record 1. Returns false if
	 * setRecord fails, for example when initDB has not created the record, or if any step throws.
	 */
	public boolean writeDB(int id) {
		openDB();
		cal=Calendar.getInstance();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Calendar.MONTH is zero-based, so January is stored as 1. The day is always at least
			// 1, so a saved slot never looks empty.
			timeSave[id][0]=(byte)(cal.get(Calendar.MONTH)+1);
			timeSave[id][1]=(byte)cal.get(Calendar.DAY_OF_MONTH);
			timeSave[id][2]=(byte)cal.get(Calendar.HOUR_OF_DAY);
			timeSave[id][3]=(byte)cal.get(Calendar.MINUTE);

			// Preset to -1 so that a fighting team of fewer than three leaves unused entries at
			// -1. More than three members throws into the catch, and the method returns false.
			teamSave[id] = new byte[] {-1,-1,-1};
			for(int i=0;i<engine.teamfight.length;i++)
			{
				teamSave[id][i]=engine.teamfight[i];
			}

			for(int i=0;i<engine.teamfight.length;i++)
			{
				teamSaveLevel[id][i]=(byte)(engine.fighters[engine.teamfight[i]].level);
			}

			dos.write(timeSave[id]);
			dos.write(teamSave[id]);
			dos.write(teamSaveLevel[id]);

			dos.writeInt(GameMap.flagImgIndex);
			dos.writeBoolean(GameEngine.isRefershEnemy);
			dos.writeInt(engine.taskRate);
			dos.writeInt(engine.gameRank);	
			dos.writeInt(engine.spriteIndex);

			// Only the controlled sprite's position is saved; readDB loads it into playX, playY,
			// playDir and isVisible rather than onto the sprite.
			dos.writeInt(engine.sprite[engine.spriteIndex].getX());
			dos.writeInt(engine.sprite[engine.spriteIndex].getY());
			dos.writeInt(engine.sprite[engine.spriteIndex].dir);
			dos.writeBoolean(engine.sprite[engine.spriteIndex].visible);
			dos.writeInt(GameMap.flagMap);
			dos.writeInt(GameMap.flagX);
			dos.writeInt(GameMap.flagY);

			// The count is written as an int, then each entry as a short, which truncates values
			// to 16 bits.
			int[] task = engine.getTaskTxt();
			if (task != null) {
				dos.writeInt(task.length);
				for (int i = 0; i < task.length; i++) {
					dos.writeShort(task[i]);
				}
			} else {
				dos.writeInt(0);
			}

			int[] task2 = engine.getTaskTxt2();
			if (task2 != null) {
				dos.writeInt(task2.length);
				for (int i = 0; i < task2.length; i++) {
					dos.writeShort(task2[i]);
				}
			} else {
				dos.writeInt(0);
			}

			// Each script variable is written as a short, and readDB casts it back to a byte.
			for (int i = 0; i < Script.scriptVar.length; i++) {
				dos.writeShort(Script.scriptVar[i]);
			}

			// Lengths are stored in one byte and read back signed, so the layout holds arrays of
			// up to 127 entries.
			dos.writeByte(engine.team.length);
			dos.write(engine.team);
			dos.writeByte(engine.teamfight.length);
			dos.write(engine.teamfight);

			dos.writeInt(engine.money);

			// Each fighter block is 13 ints, then the equip bytes, then a skill count and the
			// skill bytes. The number of fighters is not stored, so reading relies on the same
			// fighters array size.
			for (int i = 0; i < engine.fighters.length; i++) {
				Fighter f = engine.fighters[i];
				dos.writeInt(f.level);
				dos.writeInt(f.hp_max);
				dos.writeInt(f.mp_max);
				dos.writeInt(f.hp);
				dos.writeInt(f.mp);
				dos.writeInt(f.att);
				dos.writeInt(f.def);
				dos.writeInt(f.speed);
				dos.writeInt(f.miss);
				dos.writeInt(f.flash);
				dos.writeInt(f.exp);
				dos.writeInt(f.exp_max);

				dos.writeInt(f.power);

				for (int j = 0; j < f.equips.length; j++) {
					for (int k = 0; k < f.equips[j].length; k++) {
						dos.writeByte(f.equips[j][k]);
					}
				}
				
				if (f.skills != null) {
					int len = f.skills.length;
					dos.writeByte(len);
					dos.write(f.skills);
				} else {
					dos.writeByte(0);
				}
			}

			// Stored as a short count followed by every short of each entry. readDB rebuilds the
			// entries as pairs, so entries are expected to hold two shorts.
			short[][] temp = getVector(engine.itemPackage);

			if (temp != null) {
				dos.writeShort(temp.length);
				for (int i = 0; i < temp.length; i++) {
					for (int j = 0; j < temp[i].length; j++) {
						dos.writeShort(temp[i][j]);
					}
				}
			} else {
				dos.writeShort(0);
			}

			temp = getVector(engine.gemPackage);

			if (temp != null) {
				dos.writeShort(temp.length);
				for (int i = 0; i < temp.length; i++) {
					for (int j = 0; j < temp[i].length; j++) {
						dos.writeShort(temp[i][j]);
					}
				}
			} else {
				dos.writeShort(0);
			}

			// Written without dimensions; readDB fills the array in the shape it already has.
			for (int i = 0; i < engine.equipPackage.length; i++) {
				for (int j = 0; j < engine.equipPackage[i].length; j++) {
					dos.writeByte(engine.equipPackage[i][j]);
				}
			}

			dos.write(isHaveEquip);
			
			byte[] data = baos.toByteArray();
			int len = data.length;
			boolean saved = true;
			try {
				db.setRecord(id + 1, data, 0, len);
			} catch (Exception e) {
				saved = false;
			}

			closeDB();

			baos.close();
			dos.close();
			return saved;
		} catch (Exception e) {

			closeDB();
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Reads the 10-byte header (4 time, 3 team, 3 level bytes) into the slot arrays first. With
	 * headerOnly it stops there for slot listings. Returns false for an empty slot or on any
	 * error; otherwise it overwrites engine state in the order writeDB wrote it.
	 */
	public boolean readDB(int id,boolean headerOnly) {
		openDB();		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(db
					.getRecord(id + 1));
			DataInputStream dis = new DataInputStream(bais);

			// read(byte[]) does not throw at the end of the data. For initDB's 4-byte placeholder,
			// the team arrays are left unchanged and the day byte of 0 marks the slot empty.
			dis.read(timeSave[id]);
			dis.read(teamSave[id]);
			dis.read(teamSaveLevel[id]);
			// an empty slot has no save date
			if(timeSave[id][1]==0)
			{
				bais.close();
				dis.close();
				db.closeRecordStore();
				return false;
			}

			// only the slot summary is wanted
			if(headerOnly)
			{
				bais.close();
				dis.close();
				db.closeRecordStore();

				return true;
			}

			if(timeSave[id][1]==0)
			{
				bais.close();
				dis.close();
				db.closeRecordStore();
				return false;
			}

			GameMap.flagImgIndex = dis.readInt();
			GameEngine.isRefershEnemy = dis.readBoolean();
			engine.taskRate = dis.readInt();
			engine.gameRank=dis.readInt();	
			engine.spriteIndex=(byte)dis.readInt();

			// The position is loaded into the engine's fields and not applied to the sprite here.
			engine.playX = dis.readInt();
			engine.playY = dis.readInt();
			engine.playDir = dis.readInt();
			engine.isVisible = dis.readBoolean();
			GameMap.flagMap=dis.readInt();
			GameMap.flagX=dis.readInt();
			GameMap.flagY=dis.readInt();

			// Entries are stored as the decimal strings of the saved shorts.
			engine.taskLog.removeAllElements();
			int len=dis.readInt();

			if(len>0)
			for (int i = 0; i < len; i++) {
				engine.taskLog.addElement(dis.readShort()+"");
			}
			
			engine.taskLog2.removeAllElements();
			int len2=dis.readInt();
			
			if(len2>0)
			for (int i = 0; i < len2; i++) {
				engine.taskLog2.addElement(dis.readShort()+"");
			}

			for (int i = 0; i < Script.scriptVar.length; i++) {
				Script.scriptVar[i] = (byte)dis.readShort();
			}

			// The array is sized from the signed length byte written by writeDB.
			engine.team = new byte[dis.readByte()];
			dis.read(engine.team);
			engine.teamfight = new byte[dis.readByte()];
			dis.read(engine.teamfight);

			engine.money = dis.readInt();

			for (int i = 0; i < engine.fighters.length; i++) {
				Fighter f = engine.fighters[i];
				f.level=dis.readInt();
				f.hp_max=dis.readInt();
				f.mp_max=dis.readInt();
				f.hp=dis.readInt();
				f.mp=dis.readInt();
				f.att=dis.readInt();
				f.def=dis.readInt();
				f.speed=dis.readInt();
				f.miss=dis.readInt();
				f.flash=dis.readInt();
				f.exp=dis.readInt();
				f.exp_max=dis.readInt();
				f.power=dis.readInt();

				for (int j = 0; j < f.equips.length; j++) {
					for (int k = 0; k < f.equips[j].length; k++) {
						f.equips[j][k] = dis.readByte();
					}
				}

				// len is reused for the skill count. A count of 0 restores null skills, matching
				// writeDB, which writes 0 for null.
				len=dis.readByte();
				if(len==0)
					f.skills=null;
				else
				{
					f.skills = new byte[len];
					dis.read(f.skills);
				}
			}

			// Each entry is rebuilt as a new short[2] and added to the emptied package.
			engine.itemPackage.removeAllElements();
			int length = dis.readShort();
			if (length > 0) {

				short[][] temp = new short[length][2];

				for (int i = 0; i < temp.length; i++) {
					for (int j = 0; j < temp[i].length; j++) {
						temp[i][j] = dis.readShort();
					}
					engine.itemPackage.addElement(temp[i]);
				}
			}

			engine.gemPackage.removeAllElements();
			length = dis.readShort();
			if (length > 0) {
				short[][] temp = new short[length][2];

				for (int i = 0; i < temp.length; i++) {
					for (int j = 0; j < temp[i].length; j++) {
						temp[i][j] = dis.readShort();
					}
					engine.gemPackage.addElement(temp[i]);
				}
			}

			for (int i = 0; i < engine.equipPackage.length; i++) {
				for (int j = 0; j < engine.equipPackage[i].length; j++) {
					engine.equipPackage[i][j] = 0;
					engine.equipPackage[i][j] = dis.readByte();
				}
			}
			dis.read(isHaveEquip);
		
			dis.close();
			bais.close();

			closeDB();

		} catch (Exception e) {
			closeDB();
			System.out.println("READ ERROR!");
			return false;
		}
		
		return true;
	}

	/**
	 * Does nothing if the store has any record. Otherwise it adds three 4-byte zero records, which
	 * become ids 1 to 3 and match slots 0 to 2. The zero day byte marks each one empty.
	 */
	public void initDB() {
	
		openDB();
		try {
			if(db.getNumRecords()>=1){closeDB();return;}
			// three empty save slots
			byte[] data={0,0,0,0};
			
			db.addRecord(data, 0, data.length);
			db.addRecord(data, 0, data.length);
			db.addRecord(data, 0, data.length);

			db.closeRecordStore();
		} catch (Exception ex) {
			closeDB();
		}

	}

	/**
	 * Each shop entry is a {id, 1} pair, the same two-short shape as package entries, so shop
	 * screens read buy lists and packages alike through myPackage and myItems. The cursor and
	 * scroll start are reset.
	 */
	public void initBuyItem(short[] s) {
		buyItem.removeAllElements();
		setST(ST_买道具);
		for (int i = 0; i < s.length; i++) {
			buyItem.addElement(new short[] { s[i], 1 });
		}

		myPackage = buyItem;
		myItems = engine.items;
		shopIndex = 0;
		firstIndex = 0;
	}
	
	/**
	 * Same as initBuyItem, but indexes into the equip table and enters ST_买武器.
	 */
	public void initBuyEquip(short[] s) {
		buyItem.removeAllElements();
		setST(ST_买武器);
		for (int i = 0; i < s.length; i++) {
			buyItem.addElement(new short[] { s[i], 1 });
		}

		myPackage = buyItem;
		myItems = engine.equips;
		shopIndex = 0;
		firstIndex = 0;
	}

	/**
	 * Same as initBuyItem, for the in-battle shop state ST_战斗商店.
	 */
	public void initBatlleItem(short[] s) {
		buyItem.removeAllElements();
		setST(ST_战斗商店);
		for (int i = 0; i < s.length; i++) {
			buyItem.addElement(new short[] { s[i], 1 });
		}

		myPackage = buyItem;
		myItems = engine.items;
		shopIndex = 0;
		firstIndex = 0;
	}

	/**
	 * myPackage points at the live item package, so selling changes the player's real inventory.
	 */
	public void initSellItem() {
		setST(ST_卖道具);
		shopIndex = 0;
		firstIndex = 0;
		myItems = engine.items;
		myPackage = engine.itemPackage;

		shopIndex = 0;
		firstIndex = 0;
	}

	/**
	 * Uses the gem package with the item table and the same ST_卖道具 state as item selling.
	 */
	public void initSellGem() {
		setST(ST_卖道具);
		shopIndex = 0;
		firstIndex = 0;
		myItems = engine.items;
		myPackage = engine.gemPackage;

		shopIndex = 0;
		firstIndex = 0;
	}
	
	/**
	 * The sell list is built by the engine from equipPackage rather than shown directly.
	 */
	public void initSellEquip() {
		setST(ST_卖武器);
		shopIndex = 0;
		firstIndex = 0;
		myItems = engine.equips;

		myPackage = engine.getEquipPackage(engine.equipPackage);
	}
	
	/**
	 * 'A' is the default code the parsers start with, and 'B' returns the same value drawInfo uses
	 * for 'B'. Any other code gives the default.
	 */
	public static int getColor(char col){		
		switch(col)
		{
			case'A':
				return 0x009B4516;
			case'B':
				return 0x00FF0000;
			default:
				return 0x00FFFFFF;
		}
	}
	
	static String[] talk;
	static char colDat[];
	static String[] task;
	static char taskcolDat[];
	static String[] info;
	static char infoColDat[];

	static final byte COL_MAX=10;
	static final byte ROW_MAX=2;

	// "#" followed by a color code sets the color of the characters after it
	public static void getChangeString(String word)
	{
		// Every '#' is counted as taking two characters: the marker and its code. Example:
		// "ab#Bcd" has length 6 and gives 4 cells, with a and b coded 'A' and c and d coded 'B'. A
		// '#' as the last character makes charAt throw.
		int len=word.length();
		int len2=len;
		for(int i=0;i<len;i++)
		{
			if(word.charAt(i)=='#') len2-=2;
		}

		talk=new String[len2];
		colDat=new char[len2];

		len2=0;
		char color='A';
		for(int i=0;i<len;i++)
		{
			char c=word.charAt(i);
			if(c=='#')
			{
				color=word.charAt(++i);
			}
			else
			{
				talk[len2]=c+"";
				colDat[len2++]=color;			
			}
		}
	}

	/**
	 * Same parsing as getChangeString, into task and taskcolDat.
	 */
	public static void getTaskString(String word)
	{
		int len=word.length();
		int len2=len;
		for(int i=0;i<len;i++)
		{
			if(word.charAt(i)=='#') len2-=2;
		}

		task=new String[len2];
		taskcolDat=new char[len2];

		len2=0;
		char color='A';
		for(int i=0;i<len;i++)
		{
			char c=word.charAt(i);
			if(c=='#')
			{
				color=word.charAt(++i);
			}
			else
			{
				task[len2]=c+"";
				taskcolDat[len2++]=color;			
			}
		}
	}

	/**
	 * Same parsing as getChangeString, into info and infoColDat, which drawInfo reads.
	 */
	public static void getInfoString(String word)
	{
		int len=word.length();
		int len2=len;
		for(int i=0;i<len;i++)
		{
			if(word.charAt(i)=='#') len2-=2;
		}

		info=new String[len2];
		infoColDat=new char[len2];

		len2=0;
		char color='A';
		for(int i=0;i<len;i++)
		{
			char c=word.charAt(i);
			if(c=='#')
			{
				color=word.charAt(++i);
			}
			else
			{
				info[len2]=c+"";
				infoColDat[len2++]=color;			
			}
		}
	}

	static String speaker;
	static int startIndex;
	static int endIndex;

	static int speekFlag;
	static int iconID;
	static int iconPos;

	static boolean talkkeyPressed;

	/**
	 * A battle talk sets Battle state 8 and the talking flag; otherwise the canvas enters ST_TALK.
	 * title must not be null, and the string "null" means no speaker. Otherwise the name and a
	 * full-width colon are prefixed, and endIndex counts them as already shown. Example: a
	 * 2-character name gives a 3-character prefix and endIndex 3.
	 */
	public static void initTalk(int icon,int pos,String title,String word,boolean src_battle){
		iconID=icon;
		iconPos=pos;

		startIndex = 0;
		endIndex = 0;
		GameSprite.isSetTrun=false;
		if(src_battle)	{
			Battle.setState(8);
			Battle.isTalking = true;
		}	
		else{
			setST(ST_TALK);
		}
		speaker = title;
		if (!speaker.equals("null")) {
			speaker += "：";
			word = speaker + word;
			endIndex = speaker.length();
			speekFlag = startIndex;
		}
		getChangeString(word);
	}
}
