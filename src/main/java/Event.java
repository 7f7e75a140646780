/*
 * Runs one scripted game event. Header lines passed to init set its trigger, id and key
 * requirement, and the remaining script lines are parsed by endInit into a tree of blocks whose
 * orders run and end one at a time. On each frame, run first tests the trigger against the current
 * sprite's position. Then runOrder walks the tree, parseOrder performs the order at the current
 * line, and getOrderEnd, reached through setEnd, marks that order ended and advances the line in
 * every enclosing block. Orders that start a longer action hand their path to another object with
 * sender and stay in the go state until setEnd receives that path. if and loop conditions and set
 * expressions are evaluated by small recursive string parsers that read and write static game
 * state in Script, GameEngine, Battle and MyGameCanvas; init must see every line before endInit,
 * and endInit must run before run.
 */
import java.util.Vector;

public class Event {
	/**
	 * Block keywords. Each one opens or closes a nested block, and parseOrderGroup pairs them with
	 * getEndIndex. else stays an ordinary order inside its if block and is found with
	 * getElseIndex.
	 */
	final static String COMMAND_IF = "if";
	final static String COMMAND_ELSE = "else";
	final static String COMMAND_ENDIF = "endIf";

	final static String COMMAND_SYNC = "sync";
	final static String COMMAND_ENDSYNC = "endSync";

	final static String COMMAND_LOOP = "loop";
	final static String COMMAND_ENDLOOP = "endLoop";

	/**
	 * ready means not yet run, go means parseOrder has started it, and end means getOrderEnd has
	 * finished it. parseOrder acts only on ready orders, so an order in go is never started twice.
	 */
	final static String ORDER_STATUS_READY = "ready";
	final static String ORDER_STATUS_GO = "go";
	final static String ORDER_STATUS_END = "end";

	/**
	 * Stored as a string in slot 0 of each block. A sync block runs all its inner entries every
	 * frame, while a step block runs only the entry at its current line.
	 */
	final static int BLOCK_SYNC = 0;
	final static int BLOCK_STEP = 1;

	/**
	 * Root block of the parsed tree. endInit replaces it, and initVector resets it after each
	 * finished run.
	 */
	private Vector vRoot = new Vector();

	public String typeName;
	public int id;

	public Event() {
		// Collects body lines until endInit consumes them.
		scriptLines = new Vector();
	}

	/**
	 * Copies the collected lines to an array and parses them into the root step block. With no
	 * lines it prints an error and returns, leaving vRoot as an empty vector.
	 */
	public void endInit() {
		if (scriptLines.size() == 0) {
			System.out.println("script error!!!");
			return;
		}
		String[] contents = new String[scriptLines.size()];
		scriptLines.copyInto(contents);
		scriptLines.removeAllElements();
		// After this, scriptLines is null, so init must not be given another body line.
		scriptLines = null;

		// A start of 0 means the root gets no opening line, so its first body line sits at index
		// 3, which is where the current line counter starts.
		vRoot = parseOrderGroup(contents, 0, contents.length, "", Event.BLOCK_STEP);
	}

	public void checkCommand(String s) {
	}

	/**
	 * Set by commands that abort the event. run then resets the tree and gives control back
	 * through Script.isNormal.
	 */
	boolean isReturn = false;

	/**
	 * A nonzero Script.scriptVar slot for this id marks the event complete, and the event is then
	 * skipped. A negative id has no slot, so that event can always run.
	 */
	public void run() {
		if (id >= 0 && Script.scriptVar[id] != 0)
			return;

		if (!eventIsAlive) {
			checkEventCondition();
		}

		// Each call advances the tree by one step. When the root block reaches end, the event goes
		// idle and, unless it has just been completed, its tree is reset so the trigger can start
		// it again.
		if (eventIsAlive) {
			runOrder(vRoot);
			if (((String) vRoot.elementAt(1)).equals(ORDER_STATUS_END)) {
				eventIsAlive = false;
				if (id < 0 || Script.scriptVar[id] == 0)
					initVector(vRoot);
			}
		}

		// An aborting command leaves isReturn set. The tree is reset unless the event is complete,
		// and Script.isNormal is set back to true.
		if (isReturn) {
			if (id < 0 || Script.scriptVar[id] == 0)
				initVector(vRoot);
			Script.isNormal = true;
			isReturn = false;
		}
	}
	/**
	 * Same as run but without the trigger test: the tree advances on every call.
	 */
	public void runBattle() {
		if (id >= 0 && Script.scriptVar[id] != 0)
			return;

		runOrder(vRoot);
		if (((String) vRoot.elementAt(1)).equals(ORDER_STATUS_END)) {
			eventIsAlive = false;
			if (id < 0 || Script.scriptVar[id] == 0)
				initVector(vRoot);
		}
	}

	/**
	 * Trigger kinds chosen by setCondition. checkEventCondition has no case for OCCUR_ERROR, so an
	 * unknown kind never fires.
	 */
	public static final int OCCUR_ERROR = -1;
	public static final int OCCUR_AREA = 0;
	public static final int OCCUR_SPRITE = 1;
	public static final int OCCUR_NULL = 2;
	public static final int OCCUR_NEXT_AREA = 3;

	private int occurType;
	private int[] occurNpcs;
	private int[] area;

	boolean eventIsAlive;

	/**
	 * Parses "kind,values...". init passes the token after the first space, so the line normally
	 * holds no space and the indexOf step keeps all of it. area and nextArea take four numbers for
	 * Tools.hit, and the first is stored one lower than written; for example, area,10,20,16,16
	 * gives {9,20,16,16}.
	 */
	private void setCondition(String line) {
		line = line.substring(line.indexOf(' ') + 1, line.length());
		String[] param = getParams(line, ",");
		String type = param[0];
		if (type.equals("area")) {
			occurType = OCCUR_AREA;
			area = new int[4];
			area[0] = sToi(param[1]) - 1;

			area[1] = sToi(param[2]);
			area[2] = sToi(param[3]);
			area[3] = sToi(param[4]);
		} else if (type.equals("nextArea")) {
			occurType = OCCUR_NEXT_AREA;
			area = new int[4];
			area[0] = sToi(param[1]) - 1;

			area[1] = sToi(param[2]);
			area[2] = sToi(param[3]);
			area[3] = sToi(param[4]);
		} else if (type.equals("sprite")) {
			// Every value after the kind is a sprite index. The key requirement is cleared here,
			// so a keyOK header only takes effect if it comes after the condition header.
			occurNpcs = new int[param.length - 1];
			for (int i = 0; i < occurNpcs.length; i++)
				occurNpcs[i] = sToi(param[i + 1]);

			occurType = OCCUR_SPRITE;
			isKeyAlive = false;
		} else if (type.equals("null")) {
			occurType = OCCUR_NULL;
		} else
			occurType = OCCUR_ERROR;
	}

	boolean inEventArea = true;
	public boolean isKeyAlive;

	/**
	 * Runs only while Script.isNormal is set, and only on frames where the current sprite's x
	 * equals its ax and its y equals ay plus one; on any other frame nothing changes.
	 */
	private void checkEventCondition() {
		if (!Script.isNormal)
			return;
		int posX = GameEngine.sprite[GameEngine.spriteIndex].ax;
		int posY = GameEngine.sprite[GameEngine.spriteIndex].ay;
		if (GameEngine.sprite[GameEngine.spriteIndex].x != posX
				|| GameEngine.sprite[GameEngine.spriteIndex].y != posY + 1)
			return;

		// shift the check point in front of the player when a key press is needed
		if ((occurType == OCCUR_SPRITE && isKeyAlive)
				|| occurType == OCCUR_NEXT_AREA) {
			// Worked example: facing right moves the check point from (ax, ay) to (ax+24, ay-8),
			// and facing up moves it to (ax+8, ay-24).
			switch (GameEngine.sprite[GameEngine.spriteIndex].dir) {
			case GameSprite.DIR_UP:
				posX += 8;
				posY -= 24;
				break;
			case GameSprite.DIR_RIGHT:
				posX += 24;
				posY -= 8;
				break;
			case GameSprite.DIR_DOWN:
				posX += 8;
				posY += 8;
				break;
			case GameSprite.DIR_LEFT:
				posX -= 8;
				posY -= 8;
				break;
			}
		} else if (isKeyAlive) {
			switch (GameEngine.sprite[GameEngine.spriteIndex].dir) {
			case GameSprite.DIR_UP:

				posX += 8;
				posY -= 24;
				break;
			case GameSprite.DIR_RIGHT:
				posX += 24;
				posY -= 8;
				break;
			case GameSprite.DIR_DOWN:
				posX += 8;
				posY += 8;
				break;
			case GameSprite.DIR_LEFT:
				posX -= 8;
				posY -= 8;
				break;
			}
		}

		switch (occurType) {
		case OCCUR_AREA:
		case OCCUR_NEXT_AREA:
			// Edge-triggered. inEventArea starts true, so the event can fire only after the point
			// has been outside the rectangle and then comes back in. Without a key, firing sets
			// inEventArea again, so the event will not repeat until the point leaves. With a key
			// it stays false, so pressing confirm again while inside fires again.
			if (inEventArea) {
				if (!Tools.hit(posX, posY, 0, 0, area[0], area[1], area[2],
						area[3]))
					inEventArea = false;
			} else {
				if (Tools.hit(posX, posY, 0, 0, area[0], area[1], area[2],
						area[3]))
					if (!isKeyAlive) {
						inEventArea = true;
						eventIsAlive = true;
					} else if (MyGameCanvas.confirmKey)
						eventIsAlive = true;
			}
			break;
		case OCCUR_SPRITE:
			if (occurNpcs == null)
				return;
			// With a key requirement, nothing is checked unless confirm is pressed.
			if (!MyGameCanvas.confirmKey && isKeyAlive)
				return;
			for (int i = 0; i < occurNpcs.length; i++) {
				// Hidden sprites are skipped, and the first visible sprite that passes the test
				// fires the event.
				if (GameEngine.sprite[occurNpcs[i]].visible) {
					if (!isKeyAlive) {
						// Without a key, the box (posX-1, posY-1, 20, 22) is tested against (x,
						// y-2, 16, 18) of the sprite. With a key, the shifted point with zero size
						// is tested against (x, y, 16, 16).
						if (Tools.hit(posX - 1, posY - 1,
								20, 22,
								GameEngine.sprite[occurNpcs[i]].x,
								GameEngine.sprite[occurNpcs[i]].y - 2,
								16, 18)) {
							eventIsAlive = true;
							break;
						}
					} else {
						if (Tools.hit(posX, posY, 0, 0,
								GameEngine.sprite[occurNpcs[i]].x,
								GameEngine.sprite[occurNpcs[i]].y,
								16, 16)) {
							eventIsAlive = true;
							break;
						}
					}
				}
			}
			break;
		case OCCUR_NULL:
			// A null trigger fires as soon as the position checks above pass.
			eventIsAlive = true;
			break;
		}
	}



	/**
	 * Body lines gathered by init; null after endInit.
	 */
	Vector scriptLines = null;

	/**
	 * Handles one definition line. type, id, condition and keyOK set header fields. For a line
	 * whose first token contains a dot, the text after its first space is stored as a script line,
	 * and any other line is ignored. A dotted line with no space is stored whole, because indexOf
	 * gives -1 and start becomes 0.
	 */
	public void init(String line) {
		String command = getCommand(line);
		if (command.equals("type")) {
			typeName = getParams(line, " ")[1].trim();
		} else if (command.equals("id")) {
			id = sToi(getParams(line, " ")[1]);
		} else if (command.equals("condition")) {
			setCondition(getParams(line, " ")[1]);
		} else if (command.equals("keyOK")) {
			// Only the exact word true turns the key requirement on.
			isKeyAlive = getParams(line, " ")[1].equals("true");
		} else if (command.indexOf(".") != -1)
		{
			int start = line.indexOf(" ") + 1;
			String s = line.substring(start, line.length()).trim();
			if (!s.equals("")) {
				checkCommand(s);
				scriptLines.addElement(s);
			}
		}
	}

	/**
	 * Removes every space, not only those at the ends. For example, "event[2] = 1 & KEY_OK"
	 * becomes "event[2]=1&KEY_OK" before it reaches conditionIsTrue.
	 */
	private static String trim(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != ' ') {
				sb.append(c);
			}
		}
		return sb.toString();
	}


	// A block holds its type, its status and its current line, followed by
	// orders {text, status, path} or nested blocks.
	private Vector parseOrderGroup(String[] s, int start, int end,String parentName, int type) {
		// count always equals the index the next entry will get in v, because slots 0 to 2 hold
		// the header. Each path is the parent's path plus "|" and that index; for example, the
		// fifth entry of the block at root index 4 has path "|4|7".
		int count = 3;

		Vector v = new Vector();
		v.addElement(type + "");
		v.addElement(ORDER_STATUS_READY);
		v.addElement("3");
		// A nested block starts on the line after its opener, so s[start - 1] is that opener. It
		// is stored at index 3 so that running the block begins with it.
		if (start > 0)
			v.addElement(new String[] { s[start - 1], ORDER_STATUS_READY,parentName + "|" + count++ });
		for (int i = start; i < end; i++) {
			String name = parentName + "|" + count++;
			String command = getCommand(s[i]);
			if (strCmp(command, "{") == 0) {
				// The range passed down ends one past the matching closer, so the closer becomes
				// the block's last entry and i jumps to it. Because getEndIndex counts nesting, an
				// inner pair of the same kind is skipped over.
				int endIndex = getEndIndex(s, i, "{", "}");
				v.addElement(parseOrderGroup(s, i + 1, endIndex + 1, name,BLOCK_STEP));
				i = endIndex;
			} else if (strCmp(command, COMMAND_IF) == 0) {
				int endIndex = getEndIndex(s, i, COMMAND_IF, COMMAND_ENDIF);
				v.addElement(parseOrderGroup(s, i + 1, endIndex + 1, name,BLOCK_STEP));
				i = endIndex;
			} else if (strCmp(command, COMMAND_LOOP) == 0) {
				int endIndex = getEndIndex(s, i, COMMAND_LOOP,COMMAND_ENDLOOP);
				v.addElement(parseOrderGroup(s, i + 1, endIndex + 1, name,BLOCK_STEP));
				i = endIndex;
			} else if (strCmp(command, COMMAND_SYNC) == 0) {
				int endIndex = getEndIndex(s, i, COMMAND_SYNC,COMMAND_ENDSYNC);
				// sync bodies become sync blocks, while braces, if and loop become step blocks.
				v.addElement(parseOrderGroup(s, i + 1, endIndex + 1, name,BLOCK_SYNC));
				i = endIndex;
			} else {
				String[] order = new String[] { s[i], ORDER_STATUS_READY,name };
				v.addElement(order);
			}
		}

		return v;
	}

	/**
	 * Returns the index of the first else order directly in this block, or -1 if there is none.
	 * Nested blocks are Vectors and are skipped whole, so an else inside an inner if is never
	 * matched.
	 */
	private int getElseIndex(Vector v) {
		for (int i = 3; i < v.size(); i++) {
			Object obj = v.elementAt(i);
			if (!(obj instanceof Vector)) {
				String command = getCommand(((String[]) obj)[0]);
				if (strCmp(command, COMMAND_ELSE) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Scans from the opener, raising the level on each begin command and lowering it on each end
	 * command, and returns where the level drops back to zero. Returns -1 if the block never
	 * closes. For example, if, if, endIf, endIf starting at cLine returns the second endIf.
	 */
	private int getEndIndex(String[] lines, int cLine, String begin, String end) {
		int level = 0;
		for (int i = cLine; i < lines.length; i++) {
			String script = lines[i];
			String command = getCommand(lines[i]);
			if (strCmp(command, begin) == 0)
			{
				level++;
			} else if (strCmp(command, end) == 0) {
				if (--level == 0)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Ends an order by its path. This is the same path that waiting commands hand out with sender.
	 */
	public void setEnd(String command) {
		getOrderEnd(vRoot, command);
	}

	/**
	 * Follows the path one segment per level. Each segment is an index into the current block, and
	 * the rest of the path goes to the sub-block found there. Returns end once the block it was
	 * given has finished, and ready otherwise.
	 */
	private String getOrderEnd(Vector vector, String orderPath) {
		int len = vector.size();
		if (len <= 0)
			return ORDER_STATUS_END;
		// For "|4|7", end points at the second "|", so curLine is 4 and "|7" is passed to the
		// block at index 4.
		int end = orderPath.indexOf('|', 1);
		if (end == -1)
			end = orderPath.length();
		int type = sToi((String) vector.elementAt(0));
		int curLine = sToi(orderPath.substring(1, end));
		switch (type) {
		case BLOCK_SYNC:
			String result = ORDER_STATUS_END;
			Vector subclass;
			// A sync block finishes only when every entry between its opener and its closer has
			// ended. The entry named by the path is ended or recursed into first, then the status
			// of every other entry is checked.
			for (int i = 4; i < vector.size() - 1; i++) {
				Object obj = vector.elementAt(i);
				if (obj instanceof Vector) {
					subclass = (Vector) obj;
					if (i == curLine) {
						String subName = orderPath.substring(end,
								orderPath.length());
						String state = getOrderEnd(subclass, subName);
						if (!state.equals(ORDER_STATUS_END))
							result = ORDER_STATUS_READY;
					} else {
						if (!((String) subclass.elementAt(1))
								.equals(ORDER_STATUS_END))
							result = ORDER_STATUS_READY;
					}
				} else {
					String[] order = (String[]) obj;
					if (i == curLine) {
						order[1] = ORDER_STATUS_END;
					}
					if (!order[1].equals(ORDER_STATUS_END)) {
						result = ORDER_STATUS_READY;
					}
				}
			}
			vector.setElementAt(result, 1);
			return result;

		case BLOCK_STEP:
			// A step block takes the entry named by the path. When that entry ends, the current
			// line moves on by one, and if it was the last entry (the closer) the whole block
			// ends.
			Object obj = vector.elementAt(curLine);
			if (obj instanceof Vector) {
				subclass = (Vector) obj;
				String subName = orderPath.substring(end, orderPath.length());
				String state = getOrderEnd(subclass, subName);
				if (state.equals(ORDER_STATUS_END)) {
					String sCurLine = (sToi((String) vector.elementAt(2)) + 1)
							+ "";
					vector.setElementAt(sCurLine, 2);
					if (curLine == vector.size() - 1) {
						vector.setElementAt(ORDER_STATUS_END, 1);
						return ORDER_STATUS_END;
					}
					return ORDER_STATUS_READY;
				} else
					return ORDER_STATUS_READY;
			} else {
				// Ending a plain order always advances the line. For example, with slot 2 at "5",
				// curLine 5 and block size 8, the line becomes "6" and ready is returned; at
				// curLine 7 the block's own status becomes end.
				String sCurLine = (sToi((String) vector.elementAt(2)) + 1) + "";
				vector.setElementAt(sCurLine, 2);
				String[] order = (String[]) vector.elementAt(curLine);
				order[1] = ORDER_STATUS_END;
				if (curLine == vector.size() - 1) {
					vector.setElementAt(ORDER_STATUS_END, 1);
					return ORDER_STATUS_END;
				}
				return ORDER_STATUS_READY;
			}
		}
		return ORDER_STATUS_END;
	}

	/**
	 * Advances a block by one frame, skipping empty or ended blocks. Several branches move the
	 * current line and then call runOrder on the same block again, so control lines are passed in
	 * the same frame and the next real order runs at once.
	 */
	private void runOrder(Vector vector) {
		if (vector.size() <= 0)
			return;
		if (((String) vector.elementAt(1)).equals(ORDER_STATUS_END))
			return;
		String sizeType = (String) vector.elementAt(0);
		String sCurLine;
		String[] result;
		int type = sToi(sizeType);
		switch (type) {
		case BLOCK_SYNC:
			// The opener at index 3 and the closer at the last index are left out, so every body
			// entry runs each frame side by side.
			for (int i = 4; i < vector.size() - 1; i++) {
				Object obj = vector.elementAt(i);
				Vector subclass;
				if (obj instanceof Vector) {
					subclass = (Vector) obj;
					runOrder(subclass);
				} else {
					result = (String[]) obj;
					parseOrder(result);
				}
			}
			break;
		case BLOCK_STEP:
			String size = (String) vector.elementAt(2);
			int curLine = sToi(size);
			Object obj = vector.elementAt(curLine);
			if (obj instanceof Vector) {
				runOrder((Vector) obj);
			} else {
				result = (String[]) obj;
				String order = result[0];
				String command = getCommand(order);
				String condition;
				// A true condition resets every entry of the block to ready and continues on the
				// line after the loop header. A false one jumps to the endLoop line and ends it,
				// which ends the block.
				if (command.equals(COMMAND_LOOP)) {
					condition = getCondition(order);
					if (conditionIsTrue(trim(condition))) {
						// initVector puts the line back to 3, but curLine still holds the header's
						// index, so the next line is computed from it.
						initVector(vector);
						curLine++;
						vector.setElementAt(curLine + "", 2);
						runOrder(vector);

					} else {
						curLine = vector.size() - 1;
						vector.setElementAt(curLine + "", 2);
						obj = vector.elementAt(curLine);
						result = (String[]) obj;
						setEnd(result[2]);
					}
				} else if (command.equals(COMMAND_IF)) {
					condition = getCondition(order);
					if (conditionIsTrue(trim(condition))) {
						curLine++;
					} else {
						int elseIndex = getElseIndex(vector);
						if (elseIndex == -1) {
							curLine = vector.size() - 1;
							sCurLine = curLine + "";
							vector.setElementAt(sCurLine, 2);
							obj = vector.elementAt(curLine);
							result = (String[]) obj;
							setEnd(result[2]);
							return;
						}
						curLine = elseIndex + 1;
					}
					vector.setElementAt(curLine + "", 2);
					runOrder(vector);
				} else if (command.equals(COMMAND_SYNC) || command.equals("{"))
				{
					sCurLine = (sToi((String) vector.elementAt(2)) + 1) + "";
					vector.setElementAt(sCurLine, 2);
					runOrder(vector);
				} else if (command.equals(COMMAND_ELSE)) {
					curLine = vector.size() - 1;
					vector.setElementAt(curLine + "", 2);
					obj = vector.elementAt(curLine);
					result = (String[]) obj;
					setEnd(result[2]);
				} else if (command.equals(COMMAND_ENDSYNC)
						|| command.equals("}") || command.equals(COMMAND_ENDIF)) {
					sCurLine = (sToi((String) vector.elementAt(2)) + 1) + "";
					vector.setElementAt(sCurLine, 2);
					result = (String[]) obj;
					setEnd(result[2]);
				} else if (command.equals(COMMAND_ENDLOOP)) {
					curLine = 3;
					vector.setElementAt(curLine + "", 2);
					runOrder(vector);
				} else {
					// Any other line is a game command.
					result = (String[]) obj;
					parseOrder(result);
				}

			}
			break;
		}

	}

	/**
	 * Resets a block and all nested blocks: the status becomes ready, the current line becomes 3,
	 * and every order becomes ready. The type in slot 0 is kept.
	 */
	private void initVector(Vector v) {
		for (int i = 0; i < v.size(); i++) {
			Object obj = v.elementAt(i);
			switch (i) {
			case 0:
				break;
			case 1:
				v.setElementAt(ORDER_STATUS_READY, 1);
				break;
			case 2:
				v.setElementAt("3", 2);
				break;
			default:
				if (obj instanceof Vector) {
					initVector((Vector) obj);
				} else {
					String[] order = (String[]) obj;
					order[1] = ORDER_STATUS_READY;
				}
				break;
			}
		}
	}

	/**
	 * Text of the last order that parseOrder started.
	 */
	static String lastCommand = "null";

	/**
	 * Pending scene change, written by toMap and applied by changeMap when a complete order runs.
	 */
	static int mapID;
	static int posX;
	static int posY;
	static int dir;
	static boolean isChangeMap;
	static boolean isVisible;
	static boolean isBreakBattle;

	/**
	 * Marks a ready order go and performs it; an order in any other state is left untouched. Only
	 * the token after the first space is read as parameters, so parameter text must not contain
	 * spaces. Commands that finish at once fall through to setEnd at the bottom. Waiting commands
	 * return early after passing this event and the order path with sender.
	 */
	private void parseOrder(String[] order) {
		String[] temp = null;
		if (order[1].equals(ORDER_STATUS_READY)) {
			lastCommand = order[0];
			order[1] = ORDER_STATUS_GO;
			String command = getCommand(order[0]);
			// ctrl and autoBattle are checked before the main chain. They match none of its
			// branches, so they end at once.
			if (command.equals("ctrl")) {
				temp = getParams(order[0], " ");
				Script.isNormal = getBoolValue(temp[1]);
				stopCurSprite();
			}

			if (command.equals("autoBattle")) {
				temp = getParams(order[0], " ");
				Battle.autoAct = getBoolValue(temp[1]);
			}

			if (command.equals("openMidGame")) {
				temp = getParams(order[0], " ");
				GameSprite.isOpenMidGame = getBoolValue(temp[1]);
			} else if (command.equals("set")) {
				String[] s;
				temp = getParams(order[0], " ");
				// The expression is evaluated by arithValue inside set.
				s = getParams(temp[1], ",");
				set(s[0], s[1]);
			} else if (command.equals("setNpcInitPos")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int start = s[0].indexOf("[");
				int end = s[0].indexOf("]");
				sToi(s[0].substring(start + 1, end));
			} else if (command.equals("taskFlag")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				// "null" clears the flag by setting the map to -1; otherwise four values are
				// stored.
				if (s[0].equals("null")) {
					GameMap.flagMap = -1;
				} else {
					GameMap.flagMap = sToi(s[0]);
					GameMap.flagX = sToi(s[1]);
					GameMap.flagY = sToi(s[2]);
					GameMap.flagImgIndex = sToi(s[3]);
				}
			} else if (command.equals("debug")) {
				int start = order[0].indexOf(" ");
				order[0].substring(start, order[0].length()).trim();
			} else if (command.equals("complete")) {
				temp = getParams(order[0], " ");
				// The result is written to this event's Script.scriptVar slot as a byte. A
				// positive value also stops the event, and run then skips it without resetting its
				// tree. A map change recorded by setScene and a pending battle break are both
				// applied here.
				int result = sToi(temp[1]);
				if (id >= 0) {
					Script.scriptVar[id] = (byte) result;
					if (result > 0)
						eventIsAlive = false;
				}

				if (isChangeMap) {
					changeMap();
				}

				if (isBreakBattle) {
					isBreakBattle = false;
					MyGameCanvas.setST(MyGameCanvas.ST_结束战斗);
				}
			} else if (command.equals("move")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				// move waits: the sprite receives the order path, and the order ends only when
				// setEnd is called with it.
				int id = sToi(s[0]);

				int x = sToi(s[1]);
				int y = sToi(s[2]);
				GameEngine.sprite[id].sender(this, order[2]);
				GameEngine.sprite[id].setNextPoint(x, y);
				return;
			} else if (command.equals("roleWait")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				int time = sToi(s[1]);
				GameEngine.sprite[id].sender(this, order[2]);
				GameEngine.sprite[id].stopWait(time);
				return;
			} else if (command.equals("wait")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				// wait stores only its second value in the static waitTime and ends at once.
				waitTime = sToi(s[1]);
			} else if (command.equals("npcAppear")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);

				int x = sToi(s[2]);
				int y = sToi(s[3]);
				int dir = GameSprite.getDir(s[4]);
				GameEngine.sprite[id].setVisible(x, y, dir);
			} else if (command.equals("npcDisappear")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				GameEngine.sprite[id].setUnVisible();
			} else if (command.equals("setDir")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);

				int dir = GameSprite.getDir(s[1]);
				GameEngine.sprite[id].setDir(dir);
			} else if (command.equals("setFace")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				int face = sToi(s[1]);
				// Only faces 0 to 15 are shown and wait for the sprite; any other number ends the
				// order at once.
				if (face >= 0 && face <= 15) {
					GameEngine.sprite[id].showFace(face);
					GameEngine.sprite[id].sender(this, order[2]);
					return;
				}
			} else if (command.equals("step")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				boolean isBack = getBoolValue(s[1]);
				int steps = sToi(s[2]);
				boolean isCurSprite = getBoolValue(s[3]);

				// When the fourth value is true, the current sprite steps instead of the given id.
				id = isCurSprite ? GameEngine.spriteIndex : id;

				GameEngine.sprite[id].step(isBack, steps);
				GameEngine.sprite[id].sender(this, order[2]);
				return;
			} else if (command.equals("showAction")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);

				// Only jump waits for the sprite. attack, injure, dead and stop set a state, reset
				// index to 0 and end at once. Any other name returns before setEnd, so the order
				// remains in go.
				if (s[1].equals("jump")) {
					GameEngine.sprite[id].showAction(GameSprite.ST_JUMP);
					GameEngine.sprite[id].sender(this, order[2]);
					return;
				} else if (s[1].equals("attack")) {
					GameEngine.sprite[id].showAction(GameSprite.ST_ATTACK);
					GameEngine.sprite[id].index = 0;
				} else if (s[1].equals("injure")) {
					GameEngine.sprite[id].showAction(GameSprite.ST_INCURE);
					GameEngine.sprite[id].index = 0;
				} else if (s[1].equals("dead")) {
					GameEngine.sprite[id].showAction(GameSprite.ST_INCURE);
					GameEngine.sprite[id].index = 0;
				} else if (s[1].equals("stop")) {
					GameEngine.sprite[id].setStates(GameSprite.ST_STOP);
					GameEngine.sprite[id].index = 0;
				} else {
					return;
				}
			} else if (command.equals("showText")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int iconID = sToi(s[0]);
				int iconPos = sToi(s[1]);
				String title = s[2];
				StringBuffer sb = new StringBuffer();
				// The text was split at commas along with the parameters, so the pieces from index
				// 3 on are joined back with commas. Since splitString trims pieces and drops empty
				// ones, "showText 1,0,Name,Hi,,there" gives the text "Hi,there".
				for (int i = 3; i < s.length; i++) {
					sb.append(s[i]);
					if (i != s.length - 1)
						sb.append(",");
				}
				String text = sb.toString();

				MyGameCanvas.initTalk(iconID, iconPos, title, text, false);

				stopCurSprite();
			} else if (command.equals("showBattleText")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int iconID = sToi(s[0]);
				int iconPos = sToi(s[1]);
				String title = s[2];
				StringBuffer sb = new StringBuffer();
				for (int i = 3; i < s.length; i++) {
					sb.append(s[i]);
					if (i != s.length - 1)
						sb.append(",");
				}
				String text = sb.toString();

				MyGameCanvas.initTalk(iconID, iconPos, title, text, true);
			} else if (command.equals("showChoice")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isBack = getBoolValue(s[0]);
				// The title may hold <int name> and <str name> placeholders, which parseStr fills
				// in; the remaining values are the options.
				String title = parseStr(s[1]);
				String[] options = new String[s.length - 2];
				for (int i = 0; i < options.length; i++)
					options[i] = s[i + 2];
				GameEngine.toChooseStatus(title, options, isBack);

				stopCurSprite();
			} else if (command.equals("setScene")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int mapID = sToi(s[0]);
				int x = sToi(s[1]);
				int y = sToi(s[2]);
				int dir = GameSprite.getDir(s[3]);
				boolean visible = getBoolValue(s[4]);
				// Only records the target through toMap. The map changes when a later complete
				// order calls changeMap, and Script.isNormal is cleared meanwhile.
				toMap(mapID, x, y, dir, visible);

				stopCurSprite();

				Script.isNormal = false;
			} else if (command.equals("setCamera")) {
				GameEngine.isToPoint = false;
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				// One value makes the camera follow that sprite index, and two values give a fixed
				// point. Both forms wait on the map.
				if (s.length == 1) {
					int spriteID = sToi(s[0]);
					GameEngine.spriteIndex = (byte) spriteID;
				} else {
					int x = sToi(s[0]);
					int y = sToi(s[1]);
					GameEngine.posX = x;
					GameEngine.posY = y;
					GameEngine.isToPoint = true;
				}

				GameEngine.map.sender(this, order[2]);
				GameMap.isMoveScreen = true;
				stopCurSprite();
				return;
			} else if (command.equals("gameOver")) {
				GameEngine.setGameFinish();
			} else if (command.equals("setTeam")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				byte[] team = new byte[s.length];
				for (int i = 0; i < team.length; i++)
					team[i] = (byte) sToi(s[i]);
				GameEngine.team = team;
				// teamfight is set only for teams of fewer than 4, and then it refers to the same
				// array as team.
				if(team.length < 4){
					GameEngine.teamfight = team;
				}
			} else if (command.equals("initEmy")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int type = sToi(s[0]);
				int level = sToi(s[1]);
				GameEngine.addEnemy(type, level);
			} else if (command.equals("setBattle")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isBoss = getBoolValue(s[0]);
				boolean isLost = getBoolValue(s[1]);
				// If the third value is not null, every value from index 2 on is an event id
				// passed to Script.initBattleEvent.
				if (!s[2].equals("null")) {
					String[] eventId = new String[s.length - 2];
					for (int i = 0; i < eventId.length; i++) {
						eventId[i] = s[i + 2];
					}
					Script.initBattleEvent(eventId);

				}
				GameEngine.toBattle(isBoss, isLost);

				stopCurSprite();
			} else if (command.equals("breakBattle")) {
				breakBattle();
			} else if (command.equals("addLog")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				String key = s[0];
				GameEngine.addTask(key);
			} else if (command.equals("delLog")) {
				String key;
				temp = getParams(order[0], " ");
				key = temp[1];
				GameEngine.delTask(key);
			} else if (command.equals("changeSkill")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				byte temp1 = 0;
				boolean isAdd = s[0].equals("add");
				int id = sToi(s[1]);
				int skillId = sToi(s[2]);
				// Every team slot holding this fighter id gets the skill change. If none does, the
				// event stops, isReturn makes run reset it, and a message is shown.
				for (int i = 0; i < GameEngine.team.length; i++) {
					if (GameEngine.team[i] == id) {
						getSkill(id, skillId, isAdd);
						temp1++;
					}
				}
				if (temp1 == 0) {
					eventIsAlive = false;
					isReturn = true;
					MyGameCanvas.setInfo(GameEngine.fighters[id].name
							+ "不在队伍", 1);
				}

			} else if (command.equals("giveEquip")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int roleSrc = sToi(s[0]);
				int roleObj = sToi(s[1]);

				// Only source slots whose first element is not -1 are copied, so an empty source
				// slot leaves the target's slot as it was.
				if (GameEngine.fighters[roleSrc].equips != null) {
					for (int i = 0; i < GameEngine.fighters[roleSrc].equips.length; i++) {
						if (GameEngine.fighters[roleSrc].equips[i][0] != -1) {
							System.arraycopy(GameEngine.fighters[roleSrc].equips[i], 0,
									GameEngine.fighters[roleObj].equips[i], 0, GameEngine.fighters[roleSrc].equips[i].length);
						}
					}
				}
			} else if (command.equals("changeEquip")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isAdd = s[0].equals("add");

				// Removal: val is how many to remove. Each team member is scanned while val is
				// still positive, and matching slots are cleared to -1. If any remain, dropEquip
				// is called once with the id.
				if (!isAdd) {
					int id = sToi(s[1]);
					int val = sToi(s[2]);
					for (int i = 0; i < GameEngine.team.length; i++) {
						Fighter role = GameEngine.fighters[GameEngine.team[i]];
						if (val > 0) {
							for (int j = 0; j < role.equips.length; j++) {
								if (role.equips[j][0] == id) {
									role.equips[j][0] = -1;
									val--;
								}
							}
						}
					}
					if (val > 0) {
						GameEngine.dropEquip((byte) id);
					}
				} else {
					// Adding waits on the canvas when the equipment package has room. When the
					// package is full, the event stops just as in changeSkill.
					boolean full = GameEngine
							.isMyPackFull(GameEngine.equipPackage);
					if (!full) {
						int id = sToi(s[1]);
						sToi(s[2]);
						GameEngine.getEquip(GameEngine.equipPackage,
								(byte) id, true);
						MyGameCanvas.sender(this, order[2]);
						return;
					}
					eventIsAlive = false;
					isReturn = true;
					MyGameCanvas.setInfo("装备包裹已满", 1);
				}
			} else if (command.equals("changeItem")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isAdd = s[0].equals("add");
				if (isAdd) {
					int id = sToi(s[1]);
					int val = sToi(s[2]);
					// Ids below 16 go to the item package and all others to the gem package. The
					// remove form does nothing and ends at once.
					if (id < 16)
						GameEngine.getItem(GameEngine.itemPackage,
								GameEngine.items, id, val, true);
					else
						GameEngine.getItem(GameEngine.gemPackage,
								GameEngine.items, id, val, true);
					MyGameCanvas.sender(this, order[2]);
					return;
				}
			} else if (command.equals("changeExp")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isAdd = s[0].equals("add");
				if (isAdd) {
					int id = sToi(s[1]);
					int exp = sToi(s[2]);
					GameEngine.fighters[id].exp += exp;
				}
			} else if (command.equals("changeMoney")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isAdd = s[0].equals("add");
				int num = sToi(s[1]);
				GameEngine.getMoney(isAdd ? num : -num);
				MyGameCanvas.sender(this, order[2]);
				return;
			} else if (command.equals("changeTaskItem")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				boolean isAdd = s[0].equals("add");
				int id = sToi(s[1]);
				int val = sToi(s[2]);
				if (isAdd) {
					GameEngine.getItem(GameEngine.taskItemPackage,
							GameEngine.taskItems, id, val, true);
					MyGameCanvas.sender(this, order[2]);
					return;
				} else {
					GameEngine.dropItem(GameEngine.taskItemPackage, id, val);
				}
			} else if (command.equals("showEffect")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int type = sToi(s[0]);

				// x is shifted by half a tile width, and any nonzero fourth value becomes mirror
				// flag 1.
				int x = sToi(s[1]) + GameMap.tileWidth / 2;
				int y = sToi(s[2]);

				int isMirror = sToi(s[3]) == 0 ? 0 : 1;
				GameEngine.AddBlastEffectList(x, y, type, isMirror);
			} else if (command.equals("showOpenMovie")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				MyGameCanvas.drawBeginCGposx = sToi(s[0]) + GameMap.tileWidth
						/ 2;
				MyGameCanvas.drawBeginCGposy = sToi(s[1]);
				MyGameCanvas.beginindex = 0;

			} else if (command.equals("random")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int value = getRandom(sToi(s[1]), sToi(s[2]));

				set(s[0], value + "");
			} else if (command.equals("endEffect")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int removeEff = sToi(s[0]);
				// Removes every effect whose element 3 equals the value. i is stepped back after
				// each removal so that the element moved into slot i is checked too.
				for (int i = 0; i < GameEngine.hitEffectV.size(); i++) {
					int[] effect = (int[]) GameEngine.hitEffectV.elementAt(i);
					if (effect[3] == removeEff) {
						GameEngine.hitEffectV.removeElementAt(i);
						i--;
					}
				}
			} else if (command.equals("showCG")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int cgName = sToi(s[0]);
				String text = s[1];

				GameEngine.toBlackStatus(cgName, text);

			} else if (command.equals("flashScreen")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				GameMap.flashTime = sToi(s[0]) ;
			} else if (command.equals("redScreen")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				GameMap.redTime = sToi(s[0]);
			} else if (command.equals("aside")) {
				int first = order[0].indexOf(" ");
				String text = order[0].substring(first, order[0].length())
						.trim();
				MyGameCanvas.setInfo(text, 0);
				MyGameCanvas.sender(this, order[2]);
				return;
			} else if (command.equals("changeSpeed")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				int speedLev = sToi(s[1]);
				GameEngine.sprite[id].changeSpeed(speedLev);
				// changeSpeed also clears speedBak, while changeFrequency below calls the same
				// sprite method without clearing it.
				GameEngine.sprite[id].speedBak = 0;
			} else if (command.equals("changeFrequency")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				int freqLev = sToi(s[1]);
				GameEngine.sprite[id].changeSpeed(freqLev);
			} else if (command.equals("filmStart")) {
				// filmStart clears Script.isNormal, stops the current sprite and waits on the
				// engine; filmEnd only waits.
				GameEngine.filmSwitch = 1;
				Script.isNormal = false;
				stopCurSprite();
				GameEngine.sender(this, order[2]);
				return;
			} else if (command.equals("filmEnd")) {
				GameEngine.filmSwitch = -1;
				GameEngine.sender(this, order[2]);
				return;
			} else if (command.equals("buyEquip")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				short[] equips = new short[s.length];
				for (int i = 0; i < s.length; i++) {
					equips[i] = (short) sToi(s[i]);
				}
				MyGameCanvas.me.initBuyEquip(equips);

				stopCurSprite();
			} else if (command.equals("buyItem")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				short[] items = new short[s.length];
				for (int i = 0; i < s.length; i++) {
					items[i] = (short) sToi(s[i]);
				}
				MyGameCanvas.me.initBuyItem(items);

				stopCurSprite();
			} else if (command.equals("sellItem")) {
				MyGameCanvas.me.initSellItem();
			} else if (command.equals("sellGem")) {
				MyGameCanvas.me.initSellGem();
			} else if (command.equals("sellEquip")) {
				MyGameCanvas.me.initSellEquip();
			} else if (command.equals("rest")) {
				for (int i = 0; i < GameEngine.fighters.length; i++) {
					GameEngine.fighters[i].hp = GameEngine.fighters[i]
							.getHP_MAX();
					GameEngine.fighters[i].mp = GameEngine.fighters[i]
							.getMP_MAX();
				}
			} else if (command.equals("save")) {

			} else if (command.equals("action")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int team = sToi(s[0]);
				int id = sToi(s[1]);
				int skill = sToi(s[2]);

				Battle.autoBattle(team, id, skill);
				Battle.sender(this, order[2]);
				return;
			} else if (command.equals("changeLevel")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				int lev = sToi(s[1]);
				GameEngine.fighters[id].setRoleLev(lev);
			} else if (command.equals("changeBGM")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int music = sToi(s[0]);
				int loop = sToi(s[1]);
				// A loop value of 0 stops the current music instead of playing.
				if (loop == 0) {
					SoundPlayerUtil.stopCurMusic();
				} else {
					SoundPlayerUtil.playmusic(music, loop);
				}
			} else if (command.equals("ShopLevel")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				MyGameCanvas.shoplevel = sToi(s[0]);
				// Levels outside 0 to 2 fall back to 2 and are reported.
				if (MyGameCanvas.shoplevel > 2 || MyGameCanvas.shoplevel < 0) {
					MyGameCanvas.shoplevel = 2;
					System.out.println("商店等级数据异常");
				}
			} else if (command.equals("randomEquip") || command.equals("randomItem")) {
			} else if (command.equals("showGame")) {
				temp = getParams(order[0], " ");
				GameEngine.isShowGame = getBoolValue(temp[1]);
			} else if (command.equals("isShowEnemy")) {
				temp = getParams(order[0], " ");
				GameEngine.isRefershEnemy = getBoolValue(temp[1]);
				if (!GameEngine.isRefershEnemy) {
					// Turning enemies off also drops GameEngine.bombs.
					GameEngine.bombs = null;
				}
			} else if (command.equals("setEquips")) {
				String[] ss;
				temp = getParams(order[0], " ");
				ss = getParams(temp[1], ",");
				int id = sToi(ss[0]);

				// Slot i gets parameter i + 1, so the order needs one value per equipment slot
				// after the fighter id.
				for (int i = 0; i < GameEngine.fighters[id].equips.length; i++) {
					GameEngine.fighters[id].equips[i][0] = (byte) sToi(ss[i + 1]);
				}
			} else if (command.equals("shake")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				GameMap.shakeTime = sToi(s[0]);
			} else if (command.equals("setWeather")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int weather = sToi(s[0]);
				GameMap.setWeather(weather);
			} else if (command.equals("meteor")) {
				GameEngine.init();
			} else if (command.equals("setCurSprite")) {
				temp = getParams(order[0], " ");
				GameEngine.spriteIndex = (byte) sToi(temp[1]);
			} else if (command.equals("changeTeam")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int isAdd = sToi(s[0]);
				int id = sToi(s[1]);

				// A value of 0 means add: the id is appended and teamfight becomes the first
				// min(size, 3) members. Any other value removes every copy of the id, but only
				// when the team has more than one member; for example, removing 5 from {2,5,7,9}
				// leaves {2,7,9} with teamfight {2,7,9}.
				if (isAdd == 0) {
					byte[] team = new byte[GameEngine.team.length + 1];
					for (int i = 0; i < GameEngine.team.length; i++)
						team[i] = GameEngine.team[i];
					team[GameEngine.team.length] = (byte) id;
					GameEngine.team = team;
					int teamMax = Math.min(GameEngine.team.length, 3);
					GameEngine.teamfight = new byte[teamMax];
					for (int i = 0; i < teamMax; i++) {
						GameEngine.teamfight[i] = GameEngine.team[i];
					}
				} else if (GameEngine.team.length > 1) {
					byte[] team = new byte[GameEngine.team.length];
					int len = 0;
					for (int i = 0; i < GameEngine.team.length; i++) {
						if (id != GameEngine.team[i]) {
							team[len] = GameEngine.team[i];
							len++;
						}
					}

					GameEngine.team = new byte[len];
					System.arraycopy(team, 0, GameEngine.team, 0, len);
					int teamMax = Math.min(GameEngine.team.length, 3);
					GameEngine.teamfight = new byte[teamMax];
					for (int i = 0; i < teamMax; i++) {
						GameEngine.teamfight[i] = GameEngine.team[i];
					}
				}
			} else if (command.equals("setNpcStatus")) {
				String[] s;
				temp = getParams(order[0], " ");
				s = getParams(temp[1], ",");
				int id = sToi(s[0]);
				// The one literal status shown sets ST_QITAO, and any other status sets ST_STOP.
				if (s[1].equals("乞讨")) {
					GameEngine.sprite[id].setStates(GameSprite.ST_QITAO);
				} else {
					GameEngine.sprite[id].setStates(GameSprite.ST_STOP);
				}
			}
			// Reached by every command that did not return above, so these commands end in the
			// same frame they start.
			setEnd(order[2]);
		}
	}

	/**
	 * Returns a value from min up to but not including max, with the arguments in either order.
	 * For example, (7, 3) is swapped to (3, 7) and gives 3 to 6. The unsigned shift drops the sign
	 * bit so the remainder is never negative.
	 */
	public static int getRandom(int min, int max) {
		if (min == max)
			return min;
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}

		return ((GameEngine.rnd.nextInt() >>> 1) % (max - min)) + min;
	}

	/**
	 * Puts the sprite at GameEngine.spriteIndex into ST_STOP and resets its index to 0.
	 */
	public static void stopCurSprite() {
		GameEngine.sprite[GameEngine.spriteIndex]
				.setStates(GameSprite.ST_STOP);
		GameEngine.sprite[GameEngine.spriteIndex].index = 0;
	}

	/**
	 * Only stores the target and raises isChangeMap; nothing moves until changeMap runs.
	 */
	public static void toMap(int id, int x, int y, int direct,
			boolean visible) {

		mapID = id;

		posX = x;
		posY = y;
		dir = direct;

		isChangeMap = true;
		isVisible = visible;
	}

	public static void changeMap() {
		GameEngine.setPlayXY(posX, posY, dir, isVisible);
		GameEngine.setRankEnd(mapID);
	}

	/**
	 * Sets battleResult to 1, which getBoolValue reports as isWin, and flags the break for the
	 * next complete order.
	 */
	public static void breakBattle() {
		isBreakBattle = true;

		Battle.battleResult = 1;
	}

	/**
	 * Splits at each occurrence of key, drops a carriage return just before each split point,
	 * trims every piece and leaves out empty pieces. For example, "a, b,,c" split on "," gives {a,
	 * b, c}. It advances one character past each match, and every call here passes a one-character
	 * key.
	 */
	public static String[] splitString(String src, String key) {
		Vector vt = new Vector();
		int w = 0;
		boolean end = false;
		while (!end) {
			int pos = src.indexOf(key, w);
			if (pos == -1) {
				pos = src.length();
				end = true;
			}

			int endIndex = pos;
			if (pos > 0 && src.charAt(pos - 1) == '\r')
				endIndex = pos - 1;

			String s = src.substring(w, endIndex).trim();
			if (!s.equals(""))
				vt.addElement(s);
			w = pos + 1;
		}
		String[] cs = new String[vt.size()];
		vt.copyInto(cs);
		vt = null;
		return cs;
	}

	/**
	 * Returns the text before the first space, or the whole line if it has none.
	 */
	private String getCommand(String script) {
		String s;
		if (script.indexOf(' ') != -1)
			s = script.substring(0, script.indexOf(' '));
		else
			s = script.substring(0, script.length());
		return s;
	}

	public static String[] getParams(String order, String key) {
		String[] s = splitString(order, key);
		return s;
	}


	/**
	 * Runs the tree one step with no trigger. Once the root ends, it clears Script.initEvent and
	 * returns true.
	 */
	public boolean runInitEvent() {
		runOrder(vRoot);
		if (((String) vRoot.elementAt(1)).equals(ORDER_STATUS_END)) {
			Script.initEvent = null;
			return true;
		}
		return false;
	}

	/**
	 * Goes through getIntValue, so besides numerals it accepts variables and name[index] forms,
	 * and it returns Integer.MAX_VALUE for anything it does not know.
	 */
	public static int sToi(String s) {
		return getIntValue(s);
	}

	public static short sTos(String s) {
		return Short.parseShort(s);
	}

	private int strCmp(String s1, String s2) {
		return s1.equals(s2) ? 0 : 1;
	}

	/**
	 * Returns the text from the first space up to a carriage return or the end; trim removes the
	 * leading space afterwards.
	 */
	private String getCondition(String script) {
		int start;
		int end;
		start = script.indexOf(' ');
		end = script.indexOf('\r');
		if (end == -1)
			end = script.length();
		return script.substring(start, end);
	}

	/**
	 * Returns the first '&' or '@' outside parentheses that is not at index 0. Splitting there
	 * puts everything after it on the right side, so "a&b@c" is read as a&(b@c).
	 */
	private static int getFlagIndex(String string) {
		int level = 0;
		for (int i = 0; i < string.length(); i++) {
			int tempChar = string.charAt(i);

			if (tempChar == '(')
				level++;
			else if (tempChar == ')')
				level--;
			if (i > 0 && level == 0 && (tempChar == '&' || tempChar == '@'))
				return i;
		}
		return -1;
	}

	/**
	 * Splits at the last of > < = ~ and compares both sides as ints, with '~' meaning not equal;
	 * for example, "event[3]~0" is true when that slot is nonzero. Without an operator the text is
	 * a boolean name, negated when a '!' is present, which is then taken to be the first
	 * character.
	 */
	private static boolean getCompValue(String string) {
		int flagIndex = -1;
		for (int i = 0; i < string.length(); i++) {
			int tempChar = string.charAt(i);
			if (tempChar == '>' || tempChar == '<' || tempChar == '='
					|| tempChar == '~') {
				flagIndex = i;
			}
		}
		if (flagIndex == -1) {
			boolean notIsExist = string.indexOf('!') != -1;
			return notIsExist ? !getBoolValue(string.substring(1, string
					.length())) : getBoolValue(string);
		} else {
			String first = string.substring(0, flagIndex);
			String second = string.substring(flagIndex + 1, string.length());
			boolean result = false;
			switch (string.charAt(flagIndex)) {
			case '<':
				result = getIntValue(first) < getIntValue(second);
				break;
			case '>':
				result = getIntValue(first) > getIntValue(second);
				break;
			case '=':
				result = getIntValue(first) == getIntValue(second);
				break;
			case '~':
				result = getIntValue(first) != getIntValue(second);
				break;
			}
			return result;
		}
	}

	/**
	 * Side result of getSubString: whether an odd number of '!' came before the bracket.
	 */
	private static boolean isNot = false;

	/**
	 * Strips one pair of parentheses that wraps the whole string. With an odd count of leading '!'
	 * the brackets are kept so the caller can negate and parse again; with an even count both the
	 * '!' and the brackets are removed. If the first bracket closes before the end, as in
	 * "(a)&(b)", the string comes back unchanged. Example: "!(x=1)" returns "(x=1)" with isNot
	 * true.
	 */
	private static String getSubString(String string, int start, int end) {
		String tempString = string.substring(start, end);

		int level = 0;
		isNot = false;
		int flagStart = 0;
		for (int i = 0; i < tempString.length()
				&& (tempString.charAt(i) == '!' && i == flagStart); i++) {
			flagStart++;
		}
		if (tempString.charAt(flagStart) == '(') {
			level++;
			for (int j = flagStart + 1; j < tempString.length(); j++) {
				int tempChar = tempString.charAt(j);
				if (tempChar == '(')
					level++;
				else if (tempChar == ')')
					level--;

				if (level == 0) {
					if (j < tempString.length() - 1)
						return tempString;
				}
			}
			isNot = flagStart % 2 != 0;
			if (isNot) {
				return tempString.substring(flagStart, tempString.length());
			} else {
				return tempString.substring(flagStart + 1,
						tempString.length() - 1);
			}
		} else
			return tempString;
	}


	// '&' means and, '@' means or, a leading '!' negates a bracketed part
	public static synchronized boolean conditionIsTrue(String condition) {
		// After the outer brackets are stripped, a top-level '&' or '@' splits the string;
		// otherwise a leftover bracket or operator means parse again, and anything else is one
		// comparison. Trace: "!(a=1)" gives "(a=1)" with the negation flag, the next pass strips
		// that to "a=1", and its result is negated.
		int operator = 0;
		boolean result = false;
		int flag = 'x';
		boolean isTmpNot = false;

		String allSub = condition;
		allSub = getSubString(allSub, 0, allSub.length());
		// Copied at once because the recursive calls below overwrite the static isNot.
		isTmpNot = isNot;


		operator = getFlagIndex(allSub);

		if (operator == -1) {
			boolean isExpression = false;
			for (int i = 0; i < allSub.length(); i++) {
				int tempChar = allSub.charAt(i);
				if (tempChar == '&' || tempChar == '@' || tempChar == '(') {
					isExpression = true;
					break;
				}
			}
			if (isExpression)
				return isTmpNot ? !conditionIsTrue(allSub) : conditionIsTrue(allSub);
			else
				return isTmpNot ? !getCompValue(allSub) : getCompValue(allSub);
		} else {
			boolean first = conditionIsTrue(allSub.substring(0, operator));
			flag = allSub.charAt(operator);
			boolean second = conditionIsTrue(allSub.substring(
					operator + 1, allSub.length()));
			switch (flag) {
			case '&':
				result = first && second;
				break;
			case '@':
				result = first || second;
				break;
			}
			return result;
		}
	}

	/**
	 * Side result of getSubString_Var, set when the operand starts with '^'.
	 */
	private static boolean minus = false;

	/**
	 * Works like getSubString for arithmetic. Leading '^' set minus whatever their count. A
	 * bracket pair wrapping the whole string is removed unless minus is set, in which case it is
	 * kept for the next pass. Without a bracket the '^' are removed, so "^5" returns "5" with
	 * minus true.
	 */
	private static String getSubString_Var(String string, int start, int end) {
		String tempString = string.substring(start, end);

		int level = 0;
		minus = false;
		int flagStart = 0;
		for (int i = 0; i < tempString.length()
				&& (tempString.charAt(i) == '^' && i == flagStart); i++, flagStart++)
			minus = true;
		if (tempString.charAt(flagStart) == '(') {
			level++;
			for (int i = flagStart + 1; i < tempString.length(); i++) {
				int tempChar = tempString.charAt(i);
				if (tempChar == '(')
					level++;
				else if (tempChar == ')')
					level--;

				if (level == 0) {
					if (i < tempString.length() - 1)
						return tempString;
				}
			}

			if (minus) {
				return tempString.substring(flagStart, tempString.length());
			} else {
				return tempString.substring(flagStart + 1,
						tempString.length() - 1);
			}
		} else {
			if (minus) {
				return tempString.substring(flagStart, tempString.length());
			} else
				return tempString;
		}
	}

	/**
	 * Finds the first + - * / or % outside brackets, including at index 0. Because a '-' is always
	 * read as an operator here, negative values are written with '^'.
	 */
	private static int getFlag4Index(String string) {
		int level = 0;
		for (int i = 0; i < string.length(); i++) {
			int tempChar = string.charAt(i);

			if (tempChar == '(')
				level++;
			else if (tempChar == ')')
				level--;
			if (level == 0
					&& (tempChar == '+' || tempChar == '-' || tempChar == '*'
							|| tempChar == '/' || tempChar == '%'))
				return i;
		}
		return -1;
	}

	// a leading '^' negates the following operand
	private static synchronized int arithValue(String expression) {
		// Splits at the first top-level operator and evaluates both sides recursively, so there is
		// no precedence and grouping is to the right. For example, "10-2-3" is 10-(2-3) = 11 and
		// "2*3+4" is 2*(3+4) = 14. Leaves are read with getIntValue.
		int operator = 0;
		int first;
		int second;
		int result = 0;
		int flag = 'x';

		boolean isTmpminus = false;

		String allSub = expression;
		allSub = getSubString_Var(allSub, 0, allSub.length());
		// Copied before recursion replaces the static minus.
		isTmpminus = minus;

		operator = getFlag4Index(allSub);

		if (operator == -1) {
			boolean isExpression = false;
			for (int i = 0; i < allSub.length(); i++) {
				int tempChar = allSub.charAt(i);
				if (tempChar == '+' || tempChar == '-' || tempChar == '*'
						|| tempChar == '/' || tempChar == '%'
						|| tempChar == '^' || tempChar == '(') {
					isExpression = true;
					break;
				}
			}
			if (isExpression)
				return isTmpminus ? -arithValue(allSub) : arithValue(allSub);
			else
				return isTmpminus ? -getIntValue(allSub) : getIntValue(allSub);
		} else {
			first = arithValue(allSub.substring(0, operator));
			flag = allSub.charAt(operator);
			second = arithValue(allSub.substring(operator + 1, allSub
					.length()));
			switch (flag) {
			case '+':
				result = first + second;
				break;
			case '-':
				result = first - second;
				break;
			case '*':
				result = first * second;
				break;
			case '/':
				result = first / second;
				break;
			case '%':
				result = first % second;
				break;
			}
			return result;
		}
	}


	/**
	 * Recognizes true, false, KEY_OK (the confirm key state) and isWin (battleResult equal to 1);
	 * anything else is false.
	 */
	private static boolean getBoolValue(String paramName) {
		String param = paramName.trim();
		if (param.equals("true"))
			return true;
		else if (param.equals("false"))
			return false;
		else if (param.equals("KEY_OK"))
			return MyGameCanvas.confirmKey;
		else if (param.equals("isWin"))
			return Battle.battleResult == 1;

		return false;
	}

	/**
	 * Only the name ac has a value; any other name gives an error marker string.
	 */
	private String getStrValue(String paramName) {
		String param = paramName.trim();


		if (param.equals("ac"))
			return "str1";
		return "!!!error string!!!";
	}

	/**
	 * Splits "name[index]" into {name, index}, so "event[12]" gives {event, 12}. Returns null when
	 * there is no '['.
	 */
	public static String[] parseArray(String paramName) {
		int index = paramName.indexOf("[");
		if (index == -1)
			return null;
		else {
			String[] buff = new String[2];
			buff[0] = paramName.substring(0, index);
			buff[1] = paramName.substring(index + 1, paramName.indexOf("]"));
			return buff;
		}
	}

	/**
	 * The index goes through sToi, so it may itself be a variable, as in event[temp]. hp reads
	 * Battle.rightTeam and emyHp reads Battle.leftTeam, while mp and level read
	 * GameEngine.fighters. Unknown names print an error and return Integer.MAX_VALUE.
	 */
	private static int getArrayValue(String[] param) {
		String name = param[0];
		int id = sToi(param[1]);

		if (name.equals("event"))
			return Script.scriptVar[id];
		if (name.equals("hp")) {
			return Battle.rightTeam[id].hp;
		}
		if (name.equals("emyHp"))
			return Battle.leftTeam[id].hp;
		if (name.toLowerCase().equals("taskitem"))
			return getNum(GameEngine.taskItemPackage, id);
		if (name.equals("item"))
			return getNum(GameEngine.itemPackage, id);
		if (name.equals("mp")) {
			return GameEngine.fighters[id].mp;
		}
		if (name.equals("level"))
			return GameEngine.fighters[id].level;

		System.out.println("get array value error !!!   " + name);
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the second element of the first entry whose first element equals id. Returns 0 when
	 * the package is null or has no such entry.
	 */
	public static int getNum(Vector v, int id) {
		if (v == null)
			return 0;

		for (int i = 0; i < v.size(); i++) {
			short[] temp = (short[]) v.elementAt(i);
			if (temp[0] == id)
				return temp[1];
		}
		return 0;
	}

	/**
	 * event values are cut to a byte. hp and mp go to GameEngine.fighters and are raised to at
	 * least 0. Other names only print an error.
	 */
	private void setArrayValue(String[] param, int val) {
		String name = param[0];
		int id = sToi(param[1]);
		if (name.equals("event"))
			Script.scriptVar[id] = (byte) val;
		else if (name.equals("hp")) {
			GameEngine.fighters[id].hp =
			Math.max(val, 0);
		} else if (name.equals("mp")) {
			GameEngine.fighters[id].mp =
			Math.max(val, 0);
		} else
			System.out.println("set array value error !!!    " + name);
	}

	/**
	 * Tries an integer literal first, then name[index], then the names temp, choice (in any case),
	 * battleResult and money. Anything else prints an error and gives Integer.MAX_VALUE.
	 */
	private static int getIntValue(String paramName) {
		String param = paramName.trim();
		try {
			int ret = Integer.parseInt(param);
			return ret;
		} catch (NumberFormatException ex) {
			String[] array = parseArray(param);
			if (array != null)
				return getArrayValue(array);
			else {
				if (param.equals("temp"))
					return Script.temp;
				if (param.toLowerCase().equals("choice"))
					return MyGameCanvas.choice;
				if (param.equals("battleResult"))
					return Battle.battleResult;
				if (param.equals("money"))
					return GameEngine.money;
				System.out.println("get int value error !!!     " + param);
				return Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Scratch flag for getSkill, cleared at the end of each add.
	 */
	boolean isHave = false;

	/**
	 * Adding checks whether the fighter already has the skill and adds it only if not; removing
	 * always calls reduceSkill. Both show a message with the fighter and skill names. An add on a
	 * null skill array only prints a line.
	 */
	public void getSkill(int id, int type, boolean isAdd) {

		if (isAdd) {
			if (GameEngine.fighters[id].skills == null) {
				System.out.println("GameEngine.fighters[id].skills == null");
				return;
			}
			for (int i = 0; i < GameEngine.fighters[id].skills.length; i++) {
				if (GameEngine.fighters[id].skills[i] == type) {
					isHave = true;
				}
			}

			if (isHave) {
				MyGameCanvas.setInfo(GameEngine.fighters[id].name
						+ "已学会"
						+ GameEngine.skills[type].name, 1);
			} else {
				GameEngine.fighters[id].addSkill((byte) type);
				MyGameCanvas.setInfo(GameEngine.fighters[id].name
						+ "获得技能" + GameEngine.skills[type].name, 1);
			}
			isHave = false;
		} else {
			GameEngine.fighters[id].reduceSkill((byte) type);
			MyGameCanvas.setInfo(GameEngine.fighters[id].name
					+ "失去技能" + GameEngine.skills[type].name, 1);
		}
	}


	/**
	 * name[index] targets go through setArrayValue, and temp is stored in Script.temp. Any other
	 * plain name, including cd, is ignored.
	 */
	private void set(String varName, String expression) {
		String[] array = parseArray(varName);
		int val = arithValue(expression);
		if (array != null)
			setArrayValue(array, val);
		else {
			if (varName.equals("temp"))
				Script.temp = arithValue(expression);
			else if (varName.equals("cd")) {
			}
		}
	}

	/**
	 * Copies text, replacing each <kind name> with its value: int names come from getIntValue and
	 * str names from getStrValue, while other kinds are dropped. For example, "Gold <int money>"
	 * gives "Gold " followed by GameEngine.money.
	 */
	private String parseStr(String text) {
		StringBuffer buff = new StringBuffer();
		boolean isTxt = true;
		StringBuffer varName = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {

			char c = text.charAt(i);
			if (c == '<') {
				isTxt = false;
			} else if (c == '>') {
				isTxt = true;
				String[] s = getParams(varName.toString(), " ");
				if (s[0].equals("int")) {
					buff.append(getIntValue(s[1]));
				} else if (s[0].equals("str")) {
					buff.append(getStrValue(s[1]));
				}
				varName = new StringBuffer();
			} else {
				if (isTxt) {
					buff.append(c);
				} else
					varName.append(c);
			}

		}
		return buff.toString();
	}

	/**
	 * Set by the wait command.
	 */
	static int waitTime;

}
