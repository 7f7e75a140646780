/*
 * Loads one event script line by line, compiles it into a tree of command blocks, and steps that
 * tree to run game commands against scene, sprite, battle, sound and bag state. parseLine collects
 * header values (type, id, trigger condition, keyOK) and command text, and compileScript must run
 * after the last line, since it turns the text into nested Vectors whose children are String[]
 * {text, status, link} triples or sub-blocks for if, loop, sync and braces. runTick checks the
 * trigger through checkTrigger, then executeBlock runs the element at the current position. A
 * command marks itself "go" and is finished only when jumpTo receives its link, either at once or
 * after it has been handed to a sprite, the camera or a scene through setCallback or setPending.
 * Conditions and arithmetic for if, loop, set and random come from small recursive parsers over
 * script variables, and a non-zero SceneLoader.scriptVars[id] retires the event.
 */
import java.util.Vector;

public class ScriptRunner {
	/**
	 * Keywords are matched against the first word of a script line: if, loop, sync and '{' open
	 * nested blocks that endIf, endLoop, endSync and '}' close, and else splits an if block.
	 */
	static final String KEYWORD_IF = "if";

	static final String KEYWORD_ELSE = "else";

	static final String KEYWORD_END_IF = "endIf";

	static final String KEYWORD_SYNC = "sync";

	static final String KEYWORD_END_SYNC = "endSync";

	static final String KEYWORD_LOOP = "loop";

	static final String KEYWORD_END_LOOP = "endLoop";

	/**
	 * ready and end are the status values held in slot 1 of a block and of each command triple; go
	 * marks a command that has started but has not yet been advanced by jumpTo.
	 */
	static final String KEYWORD_READY = "ready";

	static final String KEYWORD_GO = "go";

	static final String KEYWORD_END = "end";

	/**
	 * Trigger modes set by parseCondition: 0 area, 1 sprite, 2 for a "null" condition that fires
	 * whenever checked, 3 for nextArea, and NO_ACTION for anything else, which checkTrigger never
	 * fires.
	 */
	static final int MODE_AREA = 0;

	static final int MODE_SPRITE = 1;

	/**
	 * 脚本的命令
	 */
	private Vector commands = new Vector();

	/**
	 * 脚本类型
	 */
	public String type;

	/**
	 * 脚本的ID
	 */
	public int id;

	/**
	 * Set by the wait command from its second argument.
	 */
	static int waitTime;

	/**
	 * 排队标志
	 */
	boolean pendingFlag = false;

	// 块结构: 0.类型 1.状态 2.当前位置 3.命令...

	public static final int NO_ACTION = -1;

	public static final int ACTION_IDLE = 0;

	public static final int ACTION_MOVE = 1;

	public static final int ACTION_WAIT = 2;

	public static final int ACTION_FACE = 3;

	/**
	 * One of the trigger modes listed above; it picks the case checkTrigger runs.
	 */
	private int mode;

	/**
	 * 触发条件中的精灵编号
	 */
	private int[] spriteIds;

	/**
	 * The four numbers of an area or nextArea condition, the first lowered by one, passed as the
	 * second box to the hit test.
	 */
	private int[] areaRect;

	/**
	 * True while the script runs: set by checkTrigger and cleared when the root block ends, by a
	 * complete command with a positive value, or when a command fails and sets pendingFlag.
	 */
	boolean waiting;

	/**
	 * Arms area triggers: while true the area cannot fire, and it is cleared only once the probe
	 * is seen outside the area, so standing inside at the start does not fire.
	 */
	boolean firstFrame = true;

	/**
	 * When true, a trigger also needs GameCanvas.actionKeyHeld, and the probe point is pushed
	 * ahead of the sprite in its facing direction.
	 */
	public boolean keyOk = false;

	/**
	 * 脚本的命令集
	 */
	Vector scriptLines = null;

	/**
	 * Text of the most recent command executeCommand started; static, so shared by all runners.
	 */
	static String lastCommand = "null";

	/**
	 * Destination staged by setScene through setSceneParams and applied by enterNextScene when a
	 * complete command runs with sceneSet true.
	 */
	static int nextSceneId;

	static int nextSceneX;

	static int nextSceneY;

	static int nextSceneFacing;

	static boolean sceneSet;

	static boolean nextSceneVisible;

	/**
	 * Set by setBreakFlag (breakBattle); the next complete command clears it and switches
	 * GameCanvas to scene 48.
	 */
	static boolean breakFlag;

	/**
	 * 条件解析中的NOT标志
	 */
	private static boolean notFlag = false;

	/**
	 * 表达示解析中的NOT标志
	 */
	private static boolean caretFlag = false;

	/**
	 * Scratch flag for updateSkill, set when the hero already knows the skill and cleared before
	 * updateSkill returns.
	 */
	boolean skillLearned = false;

	/**
	 * scriptLines must exist before parseLine adds to it; compileScript drops it later.
	 */
	public ScriptRunner() {
		scriptLines = new Vector();
	}

	/**
	 * 编译脚本
	 */
	public void compileScript() {

		// With no collected lines the tree is not built, and commands stays the empty Vector it
		// was created with.
		if (scriptLines.size() == 0) {
			System.out.println("script error!!!");
			return;
		}

		String[] lines = new String[scriptLines.size()];
		scriptLines.copyInto(lines);
		// scriptLines is dropped after copying, so compileScript runs once per script and
		// parseLine must not be called after it.
		scriptLines.removeAllElements();
		scriptLines = null;
		// The root block is sequential (mode 1) with an empty parent link, so its children's links
		// read "|3", "|4", and nested ones "|5|4".
		this.commands = buildBlocks(lines, 0, lines.length, "", 1);
	}

	/**
	 * 读入命令行时的回调,空实现
	 */
	public void onLine(String line) {
	}

	/**
	 * 每帧执行一次
	 */
	public void runTick() {

		// A non-zero byte in scriptVars marks this event finished, so it no longer runs. Negative
		// ids have no entry and always run.
		if (this.id >= 0 && SceneLoader.scriptVars[this.id] != 0) {
			return;
		}

		// The trigger is tested only while idle, so a running script is not restarted by its own
		// trigger.
		if (!this.waiting) {
			checkTrigger();
		}

		if (this.waiting) {
			// One step per tick; a command still waiting on a callback returns at once and leaves
			// the tree unchanged.
			executeBlock(this.commands);

			// 脚本处理完成,恢复初始化状态
			if (((String) this.commands.elementAt(1)).equals(KEYWORD_END)) {
				this.waiting = false;

				// The tree is reset only while the event is not marked complete; a reset tree can
				// be triggered again, while a completed event is skipped at the top of later
				// ticks.
				if (this.id < 0 || SceneLoader.scriptVars[this.id] == 0) {
					// 重置脚本列表
					resetBlock(this.commands);
				}
			}
		}

		// 排队任务未完成
		if (this.pendingFlag) {

			// pendingFlag is set when a command could not be carried out (missing team member, bag
			// check). The script is reset and playerControl set back to true.
			if (this.id < 0 || SceneLoader.scriptVars[this.id] == 0) {
				// 重置脚本列表
				resetBlock(this.commands);
			}

			SceneLoader.playerControl = true;
			this.pendingFlag = false;
		}
	}

	/**
	 * 执行一次脚本
	 */
	public void advance() {

		// Runs one step without checkTrigger or pendingFlag handling, for callers that drive the
		// script directly.
		if (this.id >= 0 && SceneLoader.scriptVars[this.id] != 0) {
			return;
		}

		executeBlock(this.commands);

		if (((String) this.commands.elementAt(1)).equals(KEYWORD_END)) {
			this.waiting = false;

			if (this.id < 0 || SceneLoader.scriptVars[this.id] == 0) {
				resetBlock(this.commands);
			}
		}
	}

	/**
	 * 解析脚本条件
	 */
	private void parseCondition(String line) {
		// The argument is the token after "condition" and holds no space, so indexOf(' ') is -1
		// and the whole token is kept. Example: "area,5,2,3,4" gives mode 0 and areaRect
		// {4,2,3,4}.
		String[] lines = split(line.substring(line.indexOf(32) + 1,
				line.length()), ",");
		String type = lines[0];

		if (type.equals("area")) {
			this.mode = MODE_AREA;
			this.areaRect = new int[] { parseInt(lines[1]) - 1,
					parseInt(lines[2]), parseInt(lines[3]), parseInt(lines[4]) };
		} else if (type.equals("nextArea")) {
			// nextArea uses the same box but mode 3, which checkTrigger always probes ahead of the
			// sprite, even without keyOK.
			this.mode = 3;
			this.areaRect = new int[] { parseInt(lines[1]) - 1,
					parseInt(lines[2]), parseInt(lines[3]), parseInt(lines[4]) };
		} else if (type.equals("sprite")) {
			// Every value after "sprite" is an npc index; "sprite,2,7" watches npcs 2 and 7.
			this.spriteIds = new int[lines.length - 1];

			for (int i = 0; i < spriteIds.length; i++) {
				this.spriteIds[i] = parseInt(lines[(i + 1)]);
			}

			this.mode = MODE_SPRITE;
		} else if (type.equals("null")) {
			// A "null" condition fires on the first check made with player control.
			this.mode = 2;
		} else {
			this.mode = NO_ACTION;
		}
	}

	/**
	 * 碰撞检测.领队的坐标碰撞中面的判断事件
	 */
	private void checkTrigger() {
		// Triggers are tested only while playerControl is true, and only when the current sprite's
		// pixelX equals homeX and pixelY equals homeY + 1.
		if (!SceneLoader.playerControl)
			return;

		int probeX = MainScene.npcs[MainScene.currentNpc].homeX;
		int probeY = MainScene.npcs[MainScene.currentNpc].homeY;
		if (MainScene.npcs[MainScene.currentNpc].pixelX != probeX
				|| MainScene.npcs[MainScene.currentNpc].pixelY != probeY + 1) {
			return;
		}

		// The test reduces to keyOk or mode 3. Facing 0 moves the probe by (+8,-24), 1 by
		// (+24,-8), 2 by (+8,+8) and 3 by (-8,-8); from home (32,48) facing 0 it probes (40,24).
		// Any other facing leaves it at home.
		if (this.mode == MODE_SPRITE && keyOk || mode == 3 || keyOk) {
			// 按朝向偏移检测点
			switch (MainScene.npcs[MainScene.currentNpc].facing) {
			case 0:
				probeX += 8;
				probeY -= 24;
				break;
			case 1:
				probeX += 24;
				probeY -= 8;
				break;
			case 2:
				probeX += 8;
				probeY += 8;
				break;
			case 3:
				probeX -= 8;
				probeY -= 8;
				break;
			}
		}

		switch (this.mode) {
		case MODE_AREA:
		case 3:
			// An area must first see the probe outside it before it can fire.
			if (this.firstFrame) {
				if (!Painter.hitTest(probeX, probeY, 0, 0, this.areaRect[0],
						this.areaRect[1], this.areaRect[2], this.areaRect[3])) {
					this.firstFrame = false;
				}
			} else {
				if (Painter.hitTest(probeX, probeY, 0, 0, this.areaRect[0],
						this.areaRect[1], this.areaRect[2], this.areaRect[3])) {

					// Without keyOK, firing re-arms firstFrame, so the player must leave and come
					// back; with keyOK firstFrame stays false and each held key press inside can
					// fire.
					if (!keyOk) {
						this.firstFrame = true;
						this.waiting = true;
					} else if (GameCanvas.actionKeyHeld) {
						this.waiting = true;
					}
				}
			}
			break;
		case MODE_SPRITE:
			if (this.spriteIds == null) {
				return;
			}

			// With keyOK nothing fires unless the action key is held.
			if (!GameCanvas.actionKeyHeld && keyOk) {
				return;
			}

			for (int i = 0; i < spriteIds.length; i++) {
				// Hidden npcs never fire; the first visible npc that passes the test starts the
				// script and ends the scan.
				if (MainScene.npcs[this.spriteIds[i]].visible) {
					// Without keyOK the player starts the script by touching the npc; with keyOK
					// only the probe point, already pushed ahead, is tested against the npc's
					// 16x16 box.
					if (!this.keyOk) {
						// Touch test: a 20x22 box one pixel up and left of the probe against the
						// npc's 16x18 box two pixels above its position.
						if (Painter.hitTest(probeX - 1, probeY - 1, 20, 22,
								MainScene.npcs[this.spriteIds[i]].pixelX,
								MainScene.npcs[this.spriteIds[i]].pixelY - 2,
								16, 18)) {
							this.waiting = true;
							break;
						}
					} else if (Painter.hitTest(probeX, probeY, 0, 0,
							MainScene.npcs[this.spriteIds[i]].pixelX,
							MainScene.npcs[this.spriteIds[i]].pixelY, 16, 16)) {
						this.waiting = true;
						break;
					}
				}
			}
			break;
		case 2:
			// Mode 2 always starts the script.
			this.waiting = true;
		}

	}

	/**
	 * 解析脚本行.type/id/condition/keyOK/command1,param1,param2,...
	 */
	public void parseLine(String line) {
		// Header lines are recognised by their first word; any other line whose first word
		// contains a dot is a command, and everything after its first space is kept. Example: "3.
		// move 0,4,5" stores "move 0,4,5". Lines matching neither are ignored.
		String command = firstWord(line);

		if (command.equals("type")) {
			// Each header value is the second space-separated token, so it cannot contain spaces.
			this.type = split(line, " ")[1].trim();
		} else if (command.equals("id")) {
			this.id = parseInt(split(line, " ")[1]);
		} else if (command.equals("condition")) {
			parseCondition(split(line, " ")[1]);
		} else if (command.equals("keyOK")) {
			// Any value other than the exact text "true" leaves keyOk false.
			this.keyOk = split(line, " ")[1].equals("true");
		} else if (command.indexOf(".") != -1) {
			// 每行的命令集加工一下
			String cmd = line.substring(line.indexOf(" ") + 1, line.length())
					.trim();

			// 备份到脚本命令集
			if (!cmd.equals("")) {
				onLine(cmd);
				this.scriptLines.addElement(cmd);
			}

		}
	}

	/**
	 * 移出字符串中所有空格
	 * 
	 * @param str
	 */
	private static String stripSpaces(String str) {
		// Only the space character is removed; tabs and '\r' stay.
		StringBuffer clean = new StringBuffer();

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if (c != ' ') {
				clean.append(c);
			}
		}
		return clean.toString();
	}

	/**
	 * 构造脚本命令块
	 * 
	 * @param lines
	 *            脚本数组
	 * @param start
	 *            开始点
	 * @param end
	 *            结束点
	 * @param link1
	 *            父链接
	 * @param mode1
	 *            模式 1:顺序执行 0:同步执行
	 */
	private Vector buildBlocks(String[] lines, int start, int end,
			String link1, int mode1) {

		// Children start at index 3, after mode, status and position, and each child's link number
		// equals its index in this Vector, which advanceBlock relies on to find it again.
		int linkStart = 3;

		int linkNo = linkStart;

		// 父行
		Vector parent = new Vector();
		// 0
		parent.addElement(mode1 + "");
		// 1
		parent.addElement(KEYWORD_READY);
		// 2
		parent.addElement(linkStart + "");

		// In a nested block the opening line sits at index 3, and callers pass end as the matching
		// closer's index plus one, so the closer is the last element. Example: lines {"if
		// a=1","x","endIf"} give a child with "if a=1" at 3, "x" at 4 and "endIf" at 5, linked
		// "|3|3" to "|3|5".
		if (start > 0) {
			// 子块先放入开头的命令行和链接
			parent
					.addElement(new String[] { lines[(start - 1)],
							KEYWORD_READY, link1 + "|" + (linkNo++) });
		}

		for (int i = start; i < end; i++) {
			// 链接名+|+序号
			String link2 = link1 + "|" + (linkNo++);

			String cmd = firstWord(lines[i]);

			if (compareStrings(cmd, "{") == 0) {
				// Only openers of the same kind are counted, so an if inside a loop does not move
				// the loop's depth; i then jumps to the closer, skipping the nested lines.
				int next = findMatchingEnd(lines, i, "{", "}");
				// 递归（脚本列表，开始点，结束点，链接名，新的模式）
				parent.addElement(buildBlocks(lines, i + 1, next + 1, link2, 1));
				i = next;
			} else if (compareStrings(cmd, KEYWORD_IF) == 0) {
				int next = findMatchingEnd(lines, i, KEYWORD_IF,
						KEYWORD_END_IF);
				// 递归（脚本列表，开始点，结束点，链接名，新的模式）
				parent.addElement(buildBlocks(lines, i + 1, next + 1, link2, 1));
				i = next;
			} else if (compareStrings(cmd, KEYWORD_LOOP) == 0) {
				int next = findMatchingEnd(lines, i, KEYWORD_LOOP,
						KEYWORD_END_LOOP);
				// 递归（脚本列表，开始点，结束点，链接名，新的模式）
				parent.addElement(buildBlocks(lines, i + 1, next + 1, link2, 1));
				i = next;
			} else if (compareStrings(cmd, KEYWORD_SYNC) == 0) {
				// sync bodies are built in mode 0 so all their commands are offered in the same
				// tick; every other kind is sequential.
				int next = findMatchingEnd(lines, i, KEYWORD_SYNC,
						KEYWORD_END_SYNC);
				// 递归（脚本列表，开始点，结束点，链接名，新的模式）
				parent.addElement(buildBlocks(lines, i + 1, next + 1, link2, 0));
				i = next;
			} else {
				// Plain lines become {text, "ready", link}; else and the closers are stored this
				// way too and handled by executeBlock.
				parent
						.addElement(new String[] { lines[i], KEYWORD_READY,
								link2 });
			}
		}
		return parent;
	}

	/**
	 * 查找脚本列表中else关键字的位置,从3开始遍历
	 * 
	 * @param block
	 *            脚本列表
	 */
	private int findElse(Vector block) {
		// 0.type 1.ready 2.index 3.command...
		for (int i = 3; i < block.size(); i++) {
			// Only direct String[] children are checked, so an else inside a nested block belongs
			// to that block; the first match is returned, or -1.
			Object child = block.elementAt(i);

			if (!(child instanceof Vector)) {
				String line = firstWord(((String[]) child)[0]);

				if (compareStrings(line, KEYWORD_ELSE) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 查找脚本匹配的结束点
	 * 
	 * @param lines
	 *            脚本列表
	 * @param start
	 *            搜索起点
	 * @param startkw
	 *            匹配的开头关键字
	 * @param endkw
	 *            匹配的结束关键字
	 */
	private int findMatchingEnd(String[] lines, int start, String startkw,
			String endkw) {

		// depth rises on each opener from start, the opener itself included, and falls on each
		// closer; the index where it returns to 0 is returned, or -1 if the lines run out.
		// Example: if, if, endIf, endIf from index 0 returns 3.
		int depth = 0;

		for (int i = start; i < lines.length; i++) {
			String line = lines[i];
			String cmd = firstWord(lines[i]);

			if (compareStrings(cmd, startkw) == 0) {
				depth++;
			} else if (compareStrings(cmd, endkw) == 0) {
				depth--;

				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 将链接指向的命令标记为完成并推进脚本
	 * 
	 * @param link
	 *            命令链接
	 */
	public void jumpTo(String link) {
		// Links are absolute from the root, so code holding a command's link can finish that
		// command whatever block is current.
		advanceBlock(this.commands, link);
	}

	/**
	 * 按链接标记命令完成,递归
	 */
	private String advanceBlock(Vector block, String link) {
		// Returns "end" when this block has finished after the marking, otherwise "ready"; the
		// caller uses that to decide whether its own position moves.
		if (block.size() <= 0) {
			return KEYWORD_END;
		}

		// sep is the second '|' (124) in the link, or its end; the text between the leading '|'
		// and sep is this level's index and the rest is passed down. Example: "|5|4" gives next 5
		// and passes "|4".
		int sep = link.indexOf(124, 1);

		if (sep == -1) {
			sep = link.length();
		}

		int type = parseInt((String) block.elementAt(0));
		int next = parseInt(link.substring(1, sep));
		String ret;
		int i;
		Object o;
		switch (type) {
		case 0:
			ret = KEYWORD_END;
			// A sync block skips its opener at 3 and closer at the last index; it stays ready
			// while any command between is not ended or any sub-block is not end, and becomes end
			// once all are.
			for (i = 4; i < block.size() - 1; i++) {
				o = block.elementAt(i);
				if ((o instanceof Vector)) {
					Vector v = (Vector) o;

					if (i == next) {
						if (!advanceBlock(v, link.substring(sep, link.length()))
								.equals(KEYWORD_END)) {
							ret = KEYWORD_READY;
						}
					} else if (!((String) v.elementAt(1)).equals(KEYWORD_END)) {
						ret = KEYWORD_READY;
					}
				} else {
					String[] commands = (String[]) o;

					if (i == next) {
						commands[1] = KEYWORD_END;
					}

					if (!commands[1].equals(KEYWORD_END)) {
						ret = KEYWORD_READY;
					}
				}
			}
			block.setElementAt(ret, 1);
			return ret;
		case 1:
			// Sequential: a finished sub-block or command moves the position on by one, while an
			// unfinished sub-block leaves the position and returns ready.
			o = block.elementAt(next);
			if ((o instanceof Vector)) {
				if (!advanceBlock((Vector) o, link.substring(sep, link.length()))
						.equals(KEYWORD_END)) {
					return KEYWORD_READY;
				}
			} else {
				((String[]) o)[1] = KEYWORD_END;
			}

			block
					.setElementAt(parseInt((String) block.elementAt(2)) + 1 + "",
							2);

			// Marking the last element, the closer or the root's final line, ends the block, and
			// the parent then moves past it.
			if (next == block.size() - 1) {
				block.setElementAt(KEYWORD_END, 1);
				return KEYWORD_END;
			}

			return KEYWORD_READY;
		}

		// Any other mode value is treated as already ended.
		return KEYWORD_END;
	}

	/**
	 * 执行脚本命令列表
	 */
	private void executeBlock(Vector block) {

		if (block.size() <= 0) {
			return;
		}

		// 已经完成了？
		if (((String) block.elementAt(1)).equals(KEYWORD_END)) {
			return;
		}

		switch (parseInt((String) block.elementAt(0))) {
		// 同步块:执行所有子命令
		case 0:
			// Every inner command is offered each tick; executeCommand skips those already in go
			// or end, so each runs once until the block is reset.
			for (int i = 4; i < block.size() - 1; i++) {
				Object o = block.elementAt(i);

				if ((o instanceof Vector)) {
					executeBlock((Vector) o);
				} else {
					executeCommand((String[]) o);
				}
			}
			break;
		case 1:
			// Position points at the element to run next; in a nested block it starts at the
			// opener, so if and loop conditions are tested first.
			int i = parseInt((String) block.elementAt(2));
			Object o = block.elementAt(i);

			if ((o instanceof Vector)) {
				executeBlock((Vector) o);
			} else {
				String cmd = ((String[]) o)[0];

				String command = firstWord(cmd);

				if (command.equals(KEYWORD_LOOP)) {

					// extractArgs keeps the text from the first space to the first '\r', so "loop
					// temp < 3" tests "temp<3" once spaces are removed.
					String condition = stripSpaces(extractArgs(cmd));

					if (evalCondition(condition)) {
						// A true loop condition resets all children to ready so the body can run
						// again, then steps past the opener.
						resetBlock(block);
						block.setElementAt(i + 1 + "", 2);

						// 递归
						executeBlock(block);
					} else {
						// A false loop condition jumps to the endLoop triple's link; marking the
						// last element ends the block without running endLoop.
						int n = block.size() - 1;
						block.setElementAt(n + "", 2);
						jumpTo(((String[]) block.elementAt(n))[2]);
					}
				} else if (command.equals(KEYWORD_IF)) {
					String condition = extractArgs(cmd);

					int next = 0;

					String text = "";

					if (evalCondition(stripSpaces(condition))) {
						next = i + 1;
					} else {
						// A false if goes to the line after the first direct else, or ends the
						// block when there is none.
						int elseIndex = findElse(block);

						if (elseIndex == -1) {
							int n = block.size() - 1;
							block.setElementAt(n + "", 2);
							jumpTo(((String[]) block.elementAt(n))[2]);
							return;
						}

						next = elseIndex + 1;
					}

					block.setElementAt(next + "", 2);
					// The recursion runs the chosen branch's first element in the same tick.
					executeBlock(block);
				} else if (!(command.equals(KEYWORD_SYNC))
						&& (!(command.equals("{")))) {
					// Reaching else while running the true branch means that branch is done, so
					// the block jumps to its end.
					if (command.equals(KEYWORD_ELSE)) {
						int n = block.size() - 1;
						block.setElementAt(n + "", 2);
						jumpTo(((String[]) block.elementAt(n))[2]);
					} else if ((command.equals(KEYWORD_END_SYNC))
							|| (command.equals("}"))
							|| (command.equals(KEYWORD_END_IF))) {
						// A closer ends its block through its own link, since it is the last
						// element; the position step before it is then moot.
						block.setElementAt(parseInt((String) block.elementAt(2)) + 1
								+ "", 2);

						jumpTo(((String[]) o)[2]);
					} else if (command.equals(KEYWORD_END_LOOP)) {
						// endLoop sends the position back to the opener at 3, which tests the
						// condition again in the same tick.
						block.setElementAt(3 + "", 2);

						// 递归
						executeBlock(block);
					} else {
						// 进入单条命令处理
						executeCommand((String[]) o);
					}

				} else {
					// Openers with nothing to test ('{' and sync) are stepped over at once.
					block.setElementAt(parseInt((String) block.elementAt(2)) + 1
							+ "", 2);
					executeBlock(block);
				}
			}
			break;
		}
	}

	/**
	 * 重置脚本命令块,链接,模式
	 */
	private void resetBlock(Vector block) {
		// Sets every block back to ready with position 3 and every command triple to ready,
		// recursively; modes are kept.
		for (int i = 0; i < block.size(); i++) {
			Object o = block.elementAt(i);

			switch (i) {
			// 跳过模式不用处理
			case 0:
				break;
			case 1:
				// 开始执行
				block.setElementAt(KEYWORD_READY, 1);
				break;
			case 2:
				block.setElementAt(3 + "", 2);
				break;
			default:
				if ((o instanceof Vector)) {
					// 递归
					resetBlock((Vector) o);
				} else {
					((String[]) o)[1] = KEYWORD_READY;
				}
			}
		}
	}

	/**
	 * 执行命令行.分类判断
	 * 
	 * @param line
	 *            脚本信息符
	 */
	private void executeCommand(String[] line) {
		// A command runs only from ready: one in go is waiting on a callback and is not restarted
		// each tick, and one in end is done.
		if (!line[1].equals(KEYWORD_READY))
			return;
		lastCommand = line[0];
		// 执行中 anim into go state
		line[1] = KEYWORD_GO;

		// 脚本命令符 ,第一个单词
		String command = firstWord(line[0]);

		// ctrl and autoBattle sit outside the else-if chain below, so they reach the final jumpTo.
		if (command.equals("ctrl")) {
			SceneLoader.playerControl = parseBoolean(split(line[0], " ")[1]);
			resetCurrentSprite();
		}

		if (command.equals("autoBattle")) {
			BattleScene.battleEnded = parseBoolean(split(line[0], " ")[1]);
		}

		if (command.equals("openMidGame")) {
			ActorSprite.isCombination = parseBoolean(split(line[0], " ")[1]);
		} else if (command.equals("set")) {
			// Arguments are the first token after the command, split on commas; "set temp,temp+1"
			// gives temp the value temp+1. Only that one space-free token is read, so arguments
			// cannot contain spaces.
			String[] info = split(split(line[0], " ")[1], ",");

			assignValue(info[0], info[1]);

		} else if (command.equals("setNpcInitPos")) {
			// setNpcInitPos Hero[1],1,3
			String[] info = split(split(line[0], " ")[1], ",");

			int npcIndex1 = info[0].indexOf("[");
			int npcIndex2 = info[0].indexOf("]");
			int npcIndex = parseInt(info[0].substring(npcIndex1 + 1,
					npcIndex2));
		} else if (command.equals("taskFlag")) {
			String[] info = split(split(line[0], " ")[1], ",");

			// null sets lastTrigger to -1; otherwise four numbers give the trigger id and the
			// hero's x, y and facing.
			if (info[0].equals("null")) {
				MapScene.lastTrigger = -1;
			} else {
				MapScene.lastTrigger = parseInt(info[0]);
				MapScene.heroX = parseInt(info[1]);
				MapScene.heroY = parseInt(info[2]);
				MapScene.heroFacing = parseInt(info[3]);
			}
		} else if (command.equals("debug")) {
			// debug 调试描述
			int argStart = line[0].indexOf(" ");
			line[0].substring(argStart, line[0].length()).trim();

		} else if (command.equals("complete")) {
			// complete 1 设置当前事件的完成度
			int comp = parseInt(split(line[0], " ")[1]);

			// The value is stored into scriptVars as a byte; any non-zero value makes runTick and
			// advance skip this event from then on, and a positive one also ends this run.
			if (this.id >= 0) {
				SceneLoader.scriptVars[this.id] = (byte) comp;

				if (comp > 0) {
					this.waiting = false;
				}
			}

			// A staged setScene is applied only here.
			if (sceneSet) {
				enterNextScene();
			}

			if (breakFlag) {
				breakFlag = false;
				GameCanvas.setScene((byte) 48);
			}
		} else if (command.equals("move")) {
			// move id,x,y
			String[] info = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			int x = parseInt(info[1]);
			int y = parseInt(info[2]);
			// move waits: after the link is handed to the npc the method returns before the final
			// jumpTo, so the triple stays in go.
			MainScene.npcs[id].setCallback(this, line[2]);
			MainScene.npcs[id].setTarget(x, y);
			return;
		} else if (command.equals("roleWait")) {
			// roleWait id,时间
			String[] info = split(split(line[0], " ")[1], ",");

			int id = parseInt(info[0]);
			int delay = parseInt(info[1]);

			// Pauses npc id for delay ticks and waits on it as move does.
			MainScene.npcs[id].setCallback(this, line[2]);
			MainScene.npcs[id].setPauseTicks(delay);
			return;
		} else if (command.equals("wait")) {
			String[] info = split(split(line[0], " ")[1], ",");

			// Only the second argument is read.
			waitTime = parseInt(info[1]);
		} else if (command.equals("npcAppear")) {
			String[] info = split(split(line[0], " ")[1], ",");
			int spriteIndex = parseInt(info[0]);
			// The second argument is skipped; x, y and a direction name follow.
			int x = parseInt(info[2]);
			int y = parseInt(info[3]);
			int facing = ActorSprite.parseDirection(info[4]);
			MainScene.npcs[spriteIndex].placeAt(x, y, facing);
		} else if (command.equals("npcDisappear")) {
			int spriteIndex = parseInt(split(split(line[0], " ")[1], ",")[0]);
			MainScene.npcs[spriteIndex].hide();
		} else if (command.equals("setDir")) {
			// 改变方向
			String[] info = split(split(line[0], " ")[1], ",");

			int id = parseInt(info[0]);
			int dir = ActorSprite.parseDirection(info[1]);

			MainScene.npcs[id].setNextFacing(dir);
		} else if (command.equals("setFace")) {
			String[] info = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			int e = parseInt(info[1]);

			// Effects 0 to 15 wait on the npc; other numbers reach the final jumpTo and the script
			// moves on at once.
			if (e >= 0 && e <= 15) {
				MainScene.npcs[id].startEffect(e);

				MainScene.npcs[id].setCallback(this, line[2]);

				return;
			}

		} else if (command.equals("step")) {
			String[] info = split(split(line[0], " ")[1], ",");

			int playerId = parseInt(info[0]);

			boolean moveFlag = parseBoolean(info[1]);

			int speed = parseInt(info[2]);

			boolean lead = parseBoolean(info[3]);

			// With lead true the current npc moves and the first argument is not used.
			int npcId = !lead ? playerId : MainScene.currentNpc;

			MainScene.npcs[npcId].startMove(moveFlag, speed);
			MainScene.npcs[npcId].setCallback(this, line[2]);
			return;
		} else if (command.equals("showAction")) {
			String[] info = split(split(line[0], " ")[1], ",");

			int id = parseInt(info[0]);

			// jump waits on the npc; attack, injure, dead and stop change the npc state and
			// continue at once.
			if (info[1].equals("jump")) {
				MainScene.npcs[id].startPinned(2);
				MainScene.npcs[id].setCallback(this, line[2]);
				return;
			} else if (info[1].equals("attack")) {
				MainScene.npcs[id].startPinned(16);
				MainScene.npcs[id].animStep = 0;
			} else if (info[1].equals("injure")) {
				MainScene.npcs[id].startPinned(3);
				MainScene.npcs[id].animStep = 0;
			} else if (info[1].equals("dead")) {
				MainScene.npcs[id].startPinned(3);
				MainScene.npcs[id].animStep = 0;
			} else if (info[1].equals("stop")) {
				MainScene.npcs[id].setNextState(0);
				MainScene.npcs[id].animStep = 0;
			} else {
				return;
			}
		} else if (command.equals("showText")) {
			//脚本对白界面
			String[] info = split(split(line[0], " ")[1], ",");

			int id = parseInt(info[0]);
			int side = parseInt(info[1]);

			String portraitName = info[2];

			StringBuffer text = new StringBuffer();

			// The text is every field from the fourth on, rejoined with commas so commas in dialog
			// survive; empty fields were already dropped by split, so ",," comes back as ",".
			for (int i = 3; i < info.length; i++) {
				text.append(info[i]);

				if (i != info.length - 1) {
					text.append(",");
				}
			}
			
			GameCanvas.enterDialog(id, side, portraitName, text.toString(), false);

			resetCurrentSprite();
		} else if (command.equals("showBattleText")) {
			String[] info = split(split(line[0], " ")[1], ",");

			int id = parseInt(info[0]);
			int side = parseInt(info[1]);

			String portraitName = info[2];

			StringBuffer text = new StringBuffer();

			for (int i = 3; i < info.length; i++) {
				text.append(info[i]);

				if (i != info.length - 1) {
					text.append(",");
				}
			}

			GameCanvas.enterDialog(id, side, portraitName, text.toString(),
					true);
		} else if (command.equals("showChoice")) {
			String[] info = split(split(line[0], " ")[1], ",");
			boolean showPortrait = parseBoolean(info[0]);
			// The question goes through expandTokens, so "<int money>" shows the gold amount;
			// options are shown as written.
			String question = expandTokens(info[1]);
			String[] options = new String[info.length - 2];
			for (int i = 0; i < options.length; i++) {
				options[i] = info[(i + 2)];
			}
			MainScene.openMessageMenu(question, options, showPortrait);
			resetCurrentSprite();
		} else if (command.equals("setScene")) {
			String[] info = split(split(line[0], " ")[1], ",");
			// The scene change is only staged here; a later complete command enters it.
			setSceneParams(parseInt(info[0]), parseInt(info[1]), parseInt(info[2]),
					ActorSprite.parseDirection(info[3]), parseBoolean(info[4]));
			resetCurrentSprite();
			// setScene also clears playerControl, which stops trigger checks.
			SceneLoader.playerControl = false;
		} else if (command.equals("setCamera")) {
			MainScene.cameraLocked = false;

			String[] info = split(split(line[0], " ")[1], ",");

			// One argument makes that npc current and leaves the camera unlocked; two pin the
			// camera at x,y with cameraLocked set.
			if (info.length == 1) {
				MainScene.currentNpc = (byte) parseInt(info[0]);
			} else {
				int x = parseInt(info[0]);
				int y = parseInt(info[1]);

				MainScene.cameraX = x;
				MainScene.cameraY = y;
				MainScene.cameraLocked = true;
			}
			// Waits on the view as move waits on an npc.
			MainScene.view.setCallback(this, line[2]);
			MapScene.targetReached = true;
			resetCurrentSprite();
			return;
		} else if (command.equals("gameOver")) {
			MainScene.openMenu();
		} else if (command.equals("setTeam")) {
			String[] info = split(split(line[0], " ")[1], ",");
			byte[] team = new byte[info.length];

			for (int i = 0; i < team.length; i++) {
				team[i] = (byte) parseInt(info[i]);
			}
			MainScene.handCards = team;

			// With fewer than four members deckCards becomes the same array as handCards; with
			// four or more it keeps its old value.
			if (team.length < 4) {
				MainScene.deckCards = team;
			}

		} else if (command.equals("initEmy")) {
			String[] info = split(split(line[0], " ")[1], ",");
			MainScene.addDrop(parseInt(info[0]), parseInt(info[1]));
		} else if (command.equals("setBattle")) {
			String[] info = split(split(line[0], " ")[1], ",");
			boolean isRandom = parseBoolean(info[0]);

			boolean disableExp = parseBoolean(info[1]);

			// Event ids start at the third field; the literal null there skips setActiveIds.
			if (!info[2].equals("null")) {
				String[] eventIds = new String[info.length - 2];
				for (int i = 0; i < eventIds.length; i++) {
					eventIds[i] = info[(i + 2)];
				}
				SceneLoader.setActiveIds(eventIds);
			}
			MainScene.beginBattle(isRandom, disableExp);
			resetCurrentSprite();

		} else if (command.equals("breakBattle")) {
			setBreakFlag();
		} else if (command.equals("addLog")) {
			MainScene.addTask(split(split(line[0], " ")[1], ",")[0]);
		} else if (command.equals("delLog")) {
			MainScene.removeTask(split(line[0], " ")[1]);
		} else if (command.equals("changeSkill")) {

			String[] info = split(split(line[0], " ")[1], ",");
			boolean ok = info[0].equals("add");

			int slotId = parseInt(info[1]);
			int skillId = parseInt(info[2]);

			byte f = 0;
			// updateSkill runs once for each team entry equal to slotId; with no such entry the
			// script stops and pendingFlag makes runTick reset it and give control back.
			for (int i = 0; i < MainScene.handCards.length; i++) {
				if (MainScene.handCards[i] == slotId) {
					//slotId 角色,skillId 技能
					updateSkill(slotId, skillId, ok);
					f = (byte) (f + 1);
				}
			}
			if (f == 0) {
				this.waiting = false;
				this.pendingFlag = true;
				GameCanvas.showMessage(MainScene.slots[slotId].heroName + "不在队伍",
						1);
			}
		} else if (command.equals("giveEquip")) {

			String[] info = split(split(line[0], " ")[1], ",");

			int fromSlot = parseInt(info[0]);
			int toSlot = parseInt(info[1]);

			// Each equip row whose first value is not -1 is copied over the same row of toSlot,
			// which must hold rows at least as long; empty rows leave toSlot's row untouched.
			if (MainScene.slots[fromSlot].equipSlots != null) {
				for (int i = 0; i < MainScene.slots[fromSlot].equipSlots.length; i++) {
					if (MainScene.slots[fromSlot].equipSlots[i][0] != -1) {
						// Rows are copied, so the two characters do not share a row array.
						System.arraycopy(MainScene.slots[fromSlot].equipSlots[i], 0, MainScene.slots[toSlot].equipSlots[i], 0, MainScene.slots[fromSlot].equipSlots[i].length);
					}
				}
			}

		} else if (command.equals("changeEquip")) {

			String[] info = split(split(line[0], " ")[1], ",");
			if (info[0].equals("add")) {

				// Adding waits on GameCanvas.setPending; a full bag shows a message and sets
				// pendingFlag instead, and the command then finishes through the final jumpTo.
				if (!MainScene.isBagFull(MainScene.bagSlots)) {
					int slotId = parseInt(info[1]);
					int count = parseInt(info[2]);
					MainScene.addEquip(MainScene.bagSlots, (byte) slotId, true);
					GameCanvas.setPending(this, line[2]);
					return;
				} else {
					this.waiting = false;
					this.pendingFlag = true;
					GameCanvas.showMessage("装备包裹已满", 1);
				}
			} else {
				int slotId = parseInt(info[1]);
				int countx = parseInt(info[2]);

				// Removal clears matching first values across the team while countx stays
				// positive; if any count is left afterwards, one removeBag call is made for the
				// id.
				for (int i = 0; i < MainScene.handCards.length; i++) {
					Character fighter = MainScene.slots[MainScene.handCards[i]];

					if (countx > 0) {
						for (int j = 0; j < fighter.equipSlots.length; j++) {
							if (fighter.equipSlots[j][0] == slotId) {
								fighter.equipSlots[j][0] = -1;
								countx--;
							}
						}

					}
				}

				if (countx > 0) {

					MainScene.removeBag((byte) slotId);
				}

				// This branch finishes the command itself and returns, skipping the final jumpTo.
				jumpTo(line[2]);
				return;
			}
		} else if (command.equals("changeItem")) {
			String[] info = split(split(line[0], " ")[1], ",");
			if (info[0].equals("add")) {
				int slotId = parseInt(info[1]);
				int count = parseInt(info[2]);

				// Ids under 16 go to itemBag, the rest to gemBag.
				if (slotId < 16) {
					MainScene.addStack(MainScene.itemBag,
							MainScene.items, slotId, count,
							true);
				} else {
					MainScene.addStack(MainScene.gemBag,
							MainScene.items, slotId, count,
							true);
				}
				GameCanvas.setPending(this, line[2]);
				return;
			}
		} else if (command.equals("changeExp")) {
			String[] info = split(split(line[0], " ")[1], ",");
			if (info[0].equals("add")) {
				int slotId = parseInt(info[1]);
				int exp = parseInt(info[2]);
				// Experience only goes into pendingExp; a first field other than add does nothing.
				MainScene.slots[slotId].pendingExp += exp;
			}
		} else if (command.equals("changeMoney")) {
			String[] info = split(split(line[0], " ")[1], ",");
			boolean ok = info[0].equals("add");
			int deposit = parseInt(info[1]);
			// Removal passes the negated amount to addGold; both directions wait on setPending.
			MainScene.addGold(ok ? deposit : -deposit);
			GameCanvas.setPending(this, line[2]);
			return;
		} else if (command.equals("changeTaskItem")) {
			String[] info = split(split(line[0], " ")[1], ",");

			boolean ok = info[0].equals("add");
			int itemId = parseInt(info[1]);
			int itemCount = parseInt(info[2]);
			if (ok) {
				MainScene.addStack(MainScene.taskItemBag,
						MainScene.taskItems, itemId, itemCount,
						true);
				GameCanvas.setPending(this, line[2]);
				return;
			} else {
				// Removal does not wait and continues at once.
				MainScene.removeItem(MainScene.taskItemBag, itemId, itemCount);
			}
		} else if (command.equals("showEffect")) {
			String[] info = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			int x = parseInt(info[1]);
			int y = parseInt(info[2]);
			int dir = parseInt(info[3]);

			// x is moved by half a tile width, and any direction other than 0 becomes 1.
			MainScene.queueEffect(x + MapScene.tileWidth / 2, y, id,
					dir == 0 ? 0 : 1);
		} else if (command.equals("showOpenMovie")) {
			String info[] = split(split(line[0], " ")[1], ",");
			GameCanvas.cursorX = (parseInt(info[0]) + MapScene.tileWidth / 2);
			GameCanvas.cursorY = parseInt(info[1]);
			GameCanvas.animStep = 0;
		} else if (command.equals("random")) {
			String info[] = split(split(line[0], " ")[1], ",");
			// randomInt leaves out the upper bound: "random temp,1,4" stores 1, 2 or 3 in temp.
			int n = randomInt(parseInt(info[1]), parseInt(info[2]));
			assignValue(info[0], n + "");
		} else if (command.equals("endEffect")) {
			String info[] = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			for (int i = 0; i < MainScene.effects.size(); i++) {
				int[] effect = (int[]) MainScene.effects.elementAt(i);
				// i steps back after a removal so the element that moved into slot i is checked
				// too.
				if (effect[3] == id) {
					MainScene.effects.removeElementAt(i);
					i--;
				}
			}
		} else if (command.equals("showCG")) {
			String info[] = split(split(line[0], " ")[1], ",");
			MainScene.openListText(parseInt(info[0]), info[1]);
		} else if (command.equals("flashScreen")) {
			String info[] = split(split(line[0], " ")[1], ",");
			MapScene.whiteFlashTimer = parseInt(info[0]);
		} else if (command.equals("redScreen")) {
			String info[] = split(split(line[0], " ")[1], ",");
			MapScene.redFlashTimer = parseInt(info[0]);
		} else if (command.equals("aside")) {
			//剧场显示字幕
			int argStart = line[0].indexOf(" ");
			// Unlike other commands the text is everything after the first space, so it may
			// contain spaces and commas.
			String content = line[0].substring(argStart, line[0].length())
					.trim();

			GameCanvas.showMessage(content, 0);
			GameCanvas.setPending(this, line[2]);
			return;
		} else if (command.equals("changeSpeed")) {
			String info[] = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			int n = parseInt(info[1]);
			MainScene.npcs[id].setSpeedIndex(n);
			// changeSpeed also zeroes savedSpeed; changeFrequency does not.
			MainScene.npcs[id].savedSpeed = 0;
		} else if (command.equals("changeFrequency")) {
			String info[] = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			int n = parseInt(info[1]);
			MainScene.npcs[id].setSpeedIndex(n);
			System.out.println("changeFrequency!!!");
		} else if (command.equals("filmStart")) { //开始剧场
			// filmStart takes player control away and waits on MainScene; filmEnd sets scrollVel
			// back to -1 and waits too.
			MainScene.scrollVel = 1;
			SceneLoader.playerControl = false;
			resetCurrentSprite();
			MainScene.setCallback(this, line[2]);
			return;
		} else if (command.equals("filmEnd")) {//剧场结束
			MainScene.scrollVel = -1;
			MainScene.setCallback(this, line[2]);
			return;
		} else if (command.equals("buyEquip")) {
			String info[] = split(split(line[0], " ")[1], ",");

			// Every argument is an item id for the shop list.
			short[] itemIds = new short[info.length];

			for (int i = 0; i < info.length; i++) {
				itemIds[i] = (short) parseInt(info[i]);
			}
			GameCanvas.instance.showItemList(itemIds);
			resetCurrentSprite();
		} else if (command.equals("buyItem")) {
			String info[] = split(split(line[0], " ")[1], ",");

			short[] itemIds = new short[info.length];
			for (int i = 0; i < info.length; i++) {
				itemIds[i] = (short) parseInt(info[i]);
			}
			GameCanvas.instance.showShortList(itemIds);
			resetCurrentSprite();
		} else if (command.equals("sellItem")) {
			GameCanvas.instance.showBaseList();
		} else if (command.equals("sellGem")) {
			GameCanvas.instance.showOtherList();
		} else if (command.equals("sellEquip")) {
			GameCanvas.instance.showFilteredList();
		} else if (command.equals("rest")) {
			// Restores hp and mp for every slot, not only the team.
			for (int i = 0; i < MainScene.slots.length; i++) {
				MainScene.slots[i].hp = MainScene.slots[i]
						.getMaxHp();
				MainScene.slots[i].mp = MainScene.slots[i].getMaxMp();
			}

		} else if (command.equals("save")) {
		} else if (command.equals("action")) {

			String info[] = split(split(line[0], " ")[1], ",");

			// Waits on BattleScene until jumpTo is given the link.
			BattleScene.startUnitAction(parseInt(info[0]), parseInt(info[1]),
					parseInt(info[2]));
			BattleScene.setCallback(this, line[2]);
			return;
		} else if (command.equals("changeLevel")) {

			String info[] = split(split(line[0], " ")[1], ",");
			int slot = parseInt(info[0]);
			int level = parseInt(info[1]);
			MainScene.slots[slot].levelUpTo(level);
		} else if (command.equals("changeBGM")) {
			//剧情播放背景音乐
			String info[] = split(split(line[0], " ")[1], ",");
			int bgmId = parseInt(info[0]);
			int playCount = parseInt(info[1]);

			// A play count of 0 stops sound through releaseAll, and the id is ignored.
			if (playCount == 0) {
				SoundPlayer.releaseAll();
			} else {
				SoundPlayer.play(bgmId, playCount);
			}
		} else if (command.equals("ShopLevel")) {
			GameCanvas.shopLevel = parseInt(split(split(line[0], " ")[1], ",")[0]);

			// Values outside 0 to 2 are replaced by 2.
			if (GameCanvas.shopLevel > 2 || GameCanvas.shopLevel < 0) {
				GameCanvas.shopLevel = 2;
				System.out.println("商店等级数据异常");
			}

		} else if (command.equals("randomEquip")) {

		} else if (command.equals("randomItem")) {

		} else if (command.equals("showGame")) { //地图显示界面
			MainScene.showHud = parseBoolean(split(line[0], " ")[1]);
		} else if (command.equals("isShowEnemy")) { //地图显示敌人动画
			MainScene.keepBombs = parseBoolean(split(line[0], " ")[1]);
			// Turning enemies off also drops the bombs list.
			if (!MainScene.keepBombs) {
				MainScene.bombs = null;
			}

		} else if (command.equals("setEquips")) {
			String[] info = split(split(line[0], " ")[1], ",");
			int slot = parseInt(info[0]);
			// Needs one value per equip row after the slot id.
			for (int i = 0; i < MainScene.slots[slot].equipSlots.length; i++) {
				MainScene.slots[slot].equipSlots[i][0] = (byte) parseInt(info[(i + 1)]);
			}
		} else if (command.equals("shake")) {
			String info[] = split(split(line[0], " ")[1], ",");
			MapScene.shakeTimer = parseInt(info[0]);
		} else if (command.equals("setWeather")) {
			//设置地图天气效果
			String info[] = split(split(line[0], " ")[1], ",");
			MapScene.setWeather(parseInt(info[0]));
		} else if (command.equals("meteor")) {
			MainScene.initStars();
		} else if (command.equals("setCurSprite")) {
			MainScene.currentNpc = (byte) parseInt(split(line[0], " ")[1]);
		} else if (command.equals("changeTeam")) { //改变队伍
			String info[] = split(split(line[0], " ")[1], ",");
			int type = parseInt(info[0]); //0添加,其他值移除
			int slot = parseInt(info[1]); //slot 队伍角色

			// Adding appends with no duplicate check, then deckCards is rebuilt from the first
			// three members.
			if (type == 0) {

				byte[] cards = new byte[MainScene.handCards.length + 1];
				for (int i = 0; i < MainScene.handCards.length; i++) {
					cards[i] = MainScene.handCards[i];
				}
				cards[MainScene.handCards.length] = (byte) slot;
				MainScene.handCards = cards;

				int max = Math.min(MainScene.handCards.length, 3);

				MainScene.deckCards = new byte[max];

				for (int i = 0; i < max; i++) {
					MainScene.deckCards[i] = MainScene.handCards[i];
				}

			} else if (MainScene.handCards.length > 1) {

				// Removal happens only with at least two members, and every entry equal to slot is
				// dropped; a slot not in the team leaves it as it is.
				byte[] cards = new byte[MainScene.handCards.length];
				int p = 0;

				for (int i = 0; i < MainScene.handCards.length; i++) {
					if (slot != MainScene.handCards[i]) {
						cards[p] = MainScene.handCards[i];
						p++;
					}
				}

				// Example: team {1,2,3} with 2 removed gives handCards {1,3} and deckCards {1,3}.
				MainScene.handCards = new byte[p];
				System.arraycopy(cards, 0, MainScene.handCards, 0, p);

				int max = Math.min(MainScene.handCards.length, 3);
				MainScene.deckCards = new byte[max];

				for (int i = 0; i < max; i++) {
					MainScene.deckCards[i] = MainScene.handCards[i];
				}

			}

		} else if (command.equals("setNpcStatus")) {
			String info[] = split(split(line[0], " ")[1], ",");
			int id = parseInt(info[0]);
			// Only that exact status text gives state 14; anything else gives state 0.
			if (info[1].equals("乞讨")) {
				MainScene.npcs[id].setNextState(14);
			} else {
				MainScene.npcs[id].setNextState(0);
			}

		}

		// Commands that did not return above finish now; the next element runs on the following
		// executeBlock call.
		jumpTo(line[2]);
	}

	/**
	 * 返回[min,max)范围内的随机整数,min与max相同时返回min
	 */
	public static int randomInt(int min, int max) {
		// Equal bounds return early, which also avoids a remainder by 0.
		if (min == max) {
			return min;
		}

		int temp = 0;

		if (min > max) {
			temp = min;
			min = max;
			max = temp;
		}

		int i = MainScene.random.nextInt();

		// >>> 1 clears the sign bit, so the remainder is never negative. Example: bounds 7 and 3
		// are swapped to 3 and 7, giving (r % 4) + 3, one of 3 to 6.
		return (i >>> 1) % (max - min) + min;
	}

	/**
	 * 重置脚本控制的NPC为正常状态
	 */
	public static void resetCurrentSprite() {
		MainScene.npcs[MainScene.currentNpc].setNextState(0);
		MainScene.npcs[MainScene.currentNpc].animStep = 0;
	}

	/**
	 * 设置场景参数
	 * 
	 * @param id
	 * @param x
	 * @param y
	 * @param facing
	 * @param visible
	 */
	public static void setSceneParams(int id, int x, int y, int facing,
			boolean visible) {
		ScriptRunner.nextSceneId = id;
		ScriptRunner.nextSceneX = x;
		ScriptRunner.nextSceneY = y;
		ScriptRunner.nextSceneFacing = facing;
		ScriptRunner.sceneSet = true;
		ScriptRunner.nextSceneVisible = visible;
	}

	/**
	 * 进入setScene设置的场景
	 */
	public static void enterNextScene() {
		// Position, facing and visibility are applied before the scene id is entered.
		MainScene.setPending(nextSceneX, nextSceneY, nextSceneFacing, nextSceneVisible);
		MainScene.requestReturn(nextSceneId);
	}

	/**
	 * 设置中断战斗标志
	 */
	public static void setBreakFlag() {
		breakFlag = true;
		// battleResult 1 is the value the isWin condition tests for.
		BattleScene.battleResult = 1;
	}

	/**
	 * 分割字符串.除去空格,回车,保存在一个新数组并返回
	 * 
	 * @param str指定分割的字符串
	 * @param separator分隔符
	 */
	public static String[] splitTrimmed(String str, String separator) {
		Vector result = new Vector();
		int start = 0;
		boolean done = false;

		while (!done) {
			// Example: "a, ,b\r" split on "," gives {"a","b"}: parts are trimmed, a '\r' before a
			// separator or the end is dropped, and empty parts are skipped, so later fields shift
			// down.
			int pos = str.indexOf(separator, start);

			if (pos == -1) {
				pos = str.length();
				done = true;
			}

			int endPos = pos;

			if ((pos > 0) && (str.charAt(pos - 1) == '\r')) {
				endPos = pos - 1;
			}
			String part = str.substring(start, endPos).trim();

			if (!part.equals(""))
				result.addElement(part);
			start = pos + 1;
		}
		String[] temp = new String[result.size()];
		result.copyInto(temp);
		result = null;
		return temp;
	}

	/**
	 * 截取脚本第一部分字符串
	 * 
	 * @param line
	 */
	private String firstWord(String line) {
		String command;

		if (line.indexOf(' ') == -1)
			command = line.substring(0, line.length());
		else {
			command = line.substring(0, line.indexOf(' '));
		}
		return command;
	}

	/**
	 * 根据指定字串分割字串并保存在一个新数组返回
	 */
	public static String[] split(String str, String separator) {
		return splitTrimmed(str, separator);
	}

	/**
	 * 执行脚本,处理完成就返回true
	 */
	public boolean isFinished() {
		// Runs one step as advance does, without the completed-event check, and clears
		// SceneLoader.initEvents once the root has ended.
		executeBlock(this.commands);

		if (((String) this.commands.elementAt(1)).equals(KEYWORD_END)) {
			SceneLoader.initEvents = null;
			return true;
		}
		return false;
	}

	/**
	 * 将脚本整型转换
	 */
	public static int parseInt(String str) {
		return parseIntValue(str);
	}

	/**
	 * 将脚本的短整型转换
	 */
	public static short parseShortValue(String str) {
		return Short.parseShort(str);
	}

	/**
	 * 字符串比较函数
	 * 
	 * @param a
	 * @param b
	 * @return 0 相同,1 不同
	 */
	private int compareStrings(String a, String b) {
		return a.equals(b) ? 0 : 1;
	}

	private String extractArgs(String command) {
		// The leading space is kept; callers remove it with stripSpaces.
		int startQuote = command.indexOf(' ');
		int endQuote = command.indexOf('\r');

		if (endQuote == -1) {
			endQuote = command.length();
		}

		return command.substring(startQuote, endQuote);
	}

	/**
	 * 查找条件分割点
	 * 
	 * @param c
	 *            条件字串
	 */
	private static int findLogicalSplit(String c) {
		// The first '&' (and) or '@' (or) outside parentheses splits the condition, so operators
		// group to the right with no precedence: "a&b@c" is a and (b or c). Index 0 is never a
		// split point.
		int depth = 0;

		for (int i = 0; i < c.length(); i++) {
			char ch = c.charAt(i);

			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			}

			// 非第一个字符,深度为0,且是分隔符的位置
			if ((i > 0) && (depth == 0) && ((ch == '&') || (ch == '@'))) {
				return i;
			}

		}
		return -1;
	}

	/**
	 * 比较字串.比较条件 >,<,=,~
	 * 
	 * @param comparison
	 */
	private static boolean evalComparison(String comparison) {

		int operIndex = -1;

		// The last of > < = ~ is taken as the operator, so each is one character, and ~ means not
		// equal.
		for (int i = 0; i < comparison.length(); i++) {
			char ch = comparison.charAt(i);

			if ((ch == '>') || (ch == '<') || (ch == '=') || (ch == '~')) {
				operIndex = i;
			}
		}

		boolean result = false;

		if (operIndex == -1) {
			// With no operator the text is a boolean name; a '!' anywhere negates it and the first
			// character is dropped, so "!KEY_OK" is true while the action key is up.
			boolean negate = comparison.indexOf('!') != -1;

			if (negate)
				result = !parseBoolean(comparison.substring(1, comparison
						.length()));
			else {
				result = parseBoolean(comparison);
			}

			return result;
		}

		// Example: "event[3]=1" compares scriptVars[3] with 1; a side that cannot be read becomes
		// Integer.MAX_VALUE.
		String tempLeft = comparison.substring(0, operIndex);
		String tempRight = comparison.substring(operIndex + 1, comparison
				.length());

		switch (comparison.charAt(operIndex)) {
		case '>':
			result = parseIntValue(tempLeft) > parseIntValue(tempRight);
			break;
		case '<':
			result = parseIntValue(tempLeft) < parseIntValue(tempRight);
			break;
		case '=':
			result = parseIntValue(tempLeft) == parseIntValue(tempRight);
			break;
		case '~':
			result = parseIntValue(tempLeft) != parseIntValue(tempRight);
		}

		return result;
	}

	/**
	 * 剔除条件外层的()和!,括号前有奇数个!时设notFlag=true,反之false
	 */
	private static String stripNegation(String cond, int startIndex, int endIndex) {
		String sub = cond.substring(startIndex, endIndex);
		int depth = 0;

		// 重置
		notFlag = false;
		int start = 0;

		// 逐个检测.遇到非!就结束
		for (int i = 0; i < sub.length(); i++) {
			// start ends up as the number of leading '!'.
			if ((sub.charAt(i) == '!') && (i == start)) {
				start++;
			} else {
				break;
			}
		}

		// A '(' right after them is stripped only if its ')' is the last character; for "(a)&(b)"
		// the pair closes early and the text comes back whole with notFlag false.
		if (sub.charAt(start) == '(') {
			depth++;

			// 检测是不是一个完整的()例：(111)
			for (int i = start + 1; i < sub.length(); i++) {
				char ch = sub.charAt(i);

				if (ch == '(') {
					depth++;
				} else if (ch == ')') {
					depth--;
				}

				if ((depth == 0) && (i < sub.length() - 1)) {
					return sub;
				}
			}

			// An odd count returns the text with its parentheses but without the '!' for the
			// caller to negate; an even count returns the inner text. Example: "!(a&b)" gives
			// "(a&b)" with notFlag true, and "!!(a)" gives "a".
			notFlag = start % 2 != 0;

			if (notFlag) {
				return sub.substring(start, sub.length());
			}

			// 返回没()的字串
			return sub.substring(start + 1, sub.length() - 1);
		}

		// A leading '!' not followed by '(' is left in place and read later by evalComparison.
		return sub;
	}

	/**
	 * 逻辑条件
	 */
	public static synchronized boolean evalCondition(String cond) {
		boolean negated = false;
		boolean value = false;

		cond = stripNegation(cond, 0, cond.length());
		// notFlag is shared static state, so it is copied at once, before recursion overwrites it;
		// the method is synchronized for the same reason.
		negated = notFlag; // 是否需要取反

		// 查找&,@分隔指令位置
		int index = findLogicalSplit(cond);

		// 找不到
		if (index == -1) {
			// 是否有操作符
			boolean hasOperators = false;
			for (int i = 0; i < cond.length(); i++) {
				char ch = cond.charAt(i);

				if ((ch == '&') || (ch == '@') || (ch == '(')) {
					hasOperators = true;
					break;
				}
			}

			// 递归查找
			if (hasOperators) {
				// Text still holding '(' or an operator inside parentheses is parsed again, with
				// the saved negation applied to the result.
				if (negated)
					return !evalCondition(cond);
				return evalCondition(cond);
			}
			if (negated) {
				return !evalComparison(cond);
			}
			return evalComparison(cond);
		}

		// 两个指令
		boolean leftValue = evalCondition(cond.substring(0, index));
		char operation = cond.charAt(index);
		boolean rightValue = evalCondition(cond.substring(index + 1, cond
				.length()));

		// 计算左右指令结果
		switch (operation) {
		case '@':
			value = (leftValue) || (rightValue);
			break;
		case '&':
			value = (leftValue) && (rightValue);
		}

		return value;
	}

	/**
	 * 去掉括号,获取字串,检查是否有取负号^
	 */
	private static String stripCaret(String cond, int startIndex, int endIndex) {
		String sub = cond.substring(startIndex, endIndex);
		int depth = 0;

		caretFlag = false;

		int start = 0;
		for (int i = 0; i < sub.length(); i++) {
			// '^' is unary minus; any number of leading carets sets caretFlag once, so "^^5" is
			// still -5.
			if ((sub.charAt(i) == '^') && (i == start)) {
				start++;
				caretFlag = true;
			} else {
				break;
			}
		}

		if (sub.charAt(start) == '(') {
			depth++;

			// 尝试取()中的字串
			for (int i = start + 1; i < sub.length(); i++) {
				char ch = sub.charAt(i);

				if (ch == '(') {
					depth++;
				} else if (ch == ')') {
					depth--;
				}

				// As in stripNegation, a '(' that closes before the end returns the text
				// unchanged, carets included.
				if ((depth == 0) && (i < sub.length() - 1)) {
					return sub;
				}
			}

			if (caretFlag) {
				return sub.substring(start, sub.length());
			}
			return sub.substring(start + 1, sub.length() - 1);
		}

		if (caretFlag) {
			return sub.substring(start, sub.length());
		}
		return sub;
	}

	/**
	 * 查找表达示分割点
	 * 
	 * @param e
	 *            表达示
	 */
	private static int findArithSplit(String e) {
		int depth = 0;

		for (int i = 0; i < e.length(); i++) {
			char ch = e.charAt(i);

			if (ch == '(') {
				depth++;
			} else if (ch == ')') {
				depth--;
			}

			// The split is at the first + - * / % outside parentheses, index 0 included, so there
			// is no precedence and operators group to the right: "10-2+3" is 10-(2+3)=5 and
			// "2*3+4" is 14. Negative literals use '^', since a leading '-' would split off an
			// empty left side.
			if ((depth == 0)
					&& ((ch == '+') || (ch == '-') || (ch == '*')
							|| (ch == '/') || (ch == '%')))
				return i;
		}
		return -1;
	}

	/**
	 * 计算左右表达示结果,剔除()和^
	 */
	private static synchronized int evalExpression(String expr) {
		boolean negative = false;
		int result = 0;
		int left = 0;
		int right = 0;

		expr = stripCaret(expr, 0, expr.length());
		// caretFlag is copied at once, as notFlag is in evalCondition.
		negative = caretFlag;

		// 分割表达式
		int index = findArithSplit(expr);

		if (index == -1) {
			boolean hasOperators = false;

			for (int i = 0; i < expr.length(); i++) {
				char ch = expr.charAt(i);

				if ((ch == '+') || (ch == '-') || (ch == '*') || (ch == '/')
						|| (ch == '%') || (ch == '^') || (ch == '(')) {
					hasOperators = true;
					break;
				}
			}

			// A '(' or '^' left after stripping means the text must be parsed again.
			if (hasOperators) {
				if (negative)
					return -evalExpression(expr);
				return evalExpression(expr);
			}
			if (negative) {
				return -parseIntValue(expr);
			}
			return parseIntValue(expr);
		}

		left = evalExpression(expr.substring(0, index));
		char operation = expr.charAt(index);
		right = evalExpression(expr.substring(index + 1, expr.length()));

		// 计算左右表达示结果.取出数值
		switch (operation) {
		case '+':
			result = left + right;
			break;
		case '-':
			result = left - right;
			break;
		case '*':
			result = left * right;
			break;
		case '/':
			// A right side of 0 makes / and % throw ArithmeticException; division truncates toward
			// zero.
			result = left / right;
			break;
		case '%':
			result = left % right;
		}

		return result;
	}

	private static boolean parseBoolean(String cond) {
		cond = cond.trim();

		// Unknown names are false; isWin is battleResult 1.
		if (cond.equals("true"))
			return true;
		if (cond.equals("false"))
			return false;
		if (cond.equals("KEY_OK"))
			return GameCanvas.actionKeyHeld;
		if (cond.equals("isWin")) {
			return BattleScene.battleResult == 1;
		}

		return false;
	}

	private String resolveString(String indexStr) {
		indexStr = indexStr.trim();

		// Only "ac" resolves; any other name puts a fixed error text into the output.
		if (indexStr.equals("ac")) {
			return "str1";
		}
		return "!!!error string!!!";
	}

	/**
	 * 使用数组引用分割字串
	 * 
	 * @param expr
	 */
	public static String[] splitArrayRef(String expr) {
		// 找到[字串,如果是-1,表示不是数组引用
		int openBracket = expr.indexOf("[");
		// Example: "event[12]" gives {"event","12"}; text with no '[' gives null.
		if (openBracket == -1)
			return null;

		String[] parts = new String[2];
		// 截取脚本引用字串 如：Hero[
		parts[0] = expr.substring(0, openBracket);
		// 截取标签号 如：1
		parts[1] = expr.substring(openBracket + 1, expr.indexOf("]"));

		return parts;
	}

	/**
	 * 逻辑数组值
	 * 
	 * @param p
	 */
	private static int getArrayValue(String[] p) {
		String name = p[0];
		int index = parseInt(p[1]);

		// event reads scriptVars; hp and emyHp read the right and left battle units; mp and level
		// read MainScene.slots; taskitem (any case) and item read bag counts. point and unknown
		// names print an error and return Integer.MAX_VALUE.
		if (name.equals("event")) {
			return SceneLoader.scriptVars[index];
		}
		if (name.equals("hp")) {
			return BattleScene.rightUnits[index].hp;
		}
		if (name.equals("emyHp")) {
			return BattleScene.leftUnits[index].hp;
		}
		if (name.toLowerCase().equals("taskitem")) {
			return findShortPair(MainScene.taskItemBag, index);
		}
		if (name.equals("item")) {
			return findShortPair(MainScene.itemBag, index);
		}
		if (name.equals("mp")) {
			return MainScene.slots[index].mp;
		}
		if (name.equals("point")) {

		} else if (name.equals("level")) {
			return MainScene.slots[index].level;
		}

		System.out.println("get array value error !!!   " + name);

		return Integer.MAX_VALUE;
	}

	/**
	 * 查找数组元素
	 * 
	 * @param vector
	 *            数组数据源
	 * @param key
	 *            检测key值
	 */
	public static int findShortPair(Vector vector, int key) {
		if (vector == null) {
			return 0;
		}

		// Entries are short[] {key, count}; the first matching key wins, and a missing key or null
		// bag counts as 0.
		for (int i = 0; i < vector.size(); i++) {
			short[] e = (short[]) vector.elementAt(i);

			if (e[0] == key) {
				return e[1];
			}

		}
		return 0;
	}

	/**
	 * 数组数值设置
	 * 
	 * @param p
	 * @param value
	 */
	private void setArrayValue(String[] p, int value) {
		String name = p[0];
		int index = parseInt(p[1]);

		if (name.equals("event")) {
			// event stores a byte, so 200 becomes -56; hp and mp write to MainScene.slots and are
			// clamped at 0; other names only print an error.
			SceneLoader.scriptVars[index] = (byte) value;
		} else if (name.equals("hp")) {
			MainScene.slots[index].hp = Math.max(value, 0);
		} else if (name.equals("mp")) {
			MainScene.slots[index].mp = Math.max(value, 0);
		} else {
			System.out.println("set array value error !!!    " + name);
		}
	}

	/**
	 * 取出脚本值
	 * 
	 * @param expr
	 */
	private static int parseIntValue(String expr) {
		expr = expr.trim();

		try {
			// Plain integers come first; otherwise an array reference, temp, choice in any case,
			// battleResult or money. Anything else prints an error and yields Integer.MAX_VALUE,
			// so a misspelt name in "x<5" makes the test false.
			return Integer.parseInt(expr);
		} catch (NumberFormatException e) {
			String[] p = splitArrayRef(expr);
			if (p != null)
				return getArrayValue(p);
			if (expr.equals("temp"))
				return SceneLoader.tempValue;
			if (expr.toLowerCase().equals("choice"))
				return GameCanvas.selectedIndex;
			if (expr.equals("battleResult")) {
				return BattleScene.battleResult;
			}
			if (expr.equals("money")) {
				return MainScene.gold;
			}

		}

		System.out.println("get int value error !!!     " + expr);

		return Integer.MAX_VALUE;
	}

	/**
	 * 给id为slot的角色添加或移除技能skill,add为true时添加.
	 * 
	 * @param slot
	 * @param skill
	 * @param add
	 */
	public void updateSkill(int slot, int skill, boolean add) {
		// Removal shows a loss message and skips the known-skill check.
		if (!add) {
			MainScene.slots[slot].removeSkill((byte) skill);
			GameCanvas.showMessage(MainScene.slots[slot].heroName + "失去技能"
					+ MainScene.skills[skill].name, 1);
			return;
		}

		if (MainScene.slots[slot].skills == null) {
			System.out.println("GameEngine.fighters[id].skills == null");
			return;
		}

		// skillLearned marks a skill the hero already has so it is not added twice; it is reset at
		// the end for the next call.
		for (int i = 0; i < MainScene.slots[slot].skills.length; i++) {
			if (MainScene.slots[slot].skills[i] == skill) {
				skillLearned = true;
			}
		}

		if (skillLearned) {
			GameCanvas.showMessage(MainScene.slots[slot].heroName + "已学会"
					+ MainScene.skills[skill].name, 1);
		} else {
			MainScene.slots[slot].addSkill((byte) skill);
			GameCanvas.showMessage(MainScene.slots[slot].heroName + "获得技能"
					+ MainScene.skills[skill].name, 1);
		}

		skillLearned = false;
	}

	/**
	 * 将表达式的值赋给变量
	 * 
	 * @param param
	 *            变量名
	 * @param value
	 *            表达式
	 */
	private void assignValue(String param, String value) {

		String[] pair = splitArrayRef(param);
		int intValue = -1;

		// The expression is evaluated before the target is checked; for temp it is evaluated a
		// second time, and a name that is neither an array reference nor temp is evaluated but not
		// stored.
		intValue = evalExpression(value);

		if (pair != null) {
			setArrayValue(pair, intValue);
			return;
		}

		if (param.equals("temp")) {
			SceneLoader.tempValue = evalExpression(value);
		} else if (param.equals("cd")) {
		}
	}

	/**
	 * 替换尖括号中的标记: <int 名称>替换为数值, <str 名称>替换为字符串
	 * 
	 * @param line
	 */
	private String expandTokens(String line) {
		StringBuffer buffer1 = new StringBuffer();

		boolean processingOK = true;

		StringBuffer buffer2 = new StringBuffer();

		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);

			// Text outside angle brackets is copied; inside, characters are collected until '>'.
			// Example: "Gold <int money>" becomes "Gold " followed by MainScene.gold. A kind other
			// than int or str drops the token, and text after an unclosed '<' is dropped.
			if (ch == '<')
				processingOK = false;
			else if (ch == '>') {
				processingOK = true;

				String expr = buffer2.toString();

				String[] tokens = split(expr, " ");

				if (tokens[0].equals("int"))
					buffer1.append(parseIntValue(tokens[1]));
				else if (tokens[0].equals("str")) {
					buffer1.append(resolveString(tokens[1]));
				}

				buffer2 = new StringBuffer();
			} else if (processingOK) {
				buffer1.append(ch);
			} else {
				buffer2.append(ch);
			}

		}

		String final_buf = buffer1.toString();

		return final_buf;
	}
}
