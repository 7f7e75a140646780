/*
 * Loads a scene script from the resource /scene/<id>.txt and runs its events every frame.
 * loadScene reads the whole text as UTF-8 and walks it through scene, npc and event blocks,
 * building ActorSprite and ScriptRunner objects; it stores the events in static arrays for common,
 * battle and init events. tickCommonEvents and tickBattleEvents then advance those arrays, and
 * both spend a tick counting down ScriptRunner.waitTime instead while a wait is pending. readLine
 * and fill form a separate buffered line reader whose static state loadScene resets by nulling
 * lineBuffer.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {

    /**
     * After this call tickCommonEvents needs another loadScene before it can run, since it reads
     * commonEvents.length; initEvents and activeIds are left as they are.
     */
    public static void releaseEvents() {
        commonEvents = null;
        battleEvents = null;
    }

    /**
     * Resets every one of the SCRIPT_VAR_COUNT slots to zero.
     */
    public static void clearScriptVars() {
        for (int i = 0; i < scriptVars.length; i++) {
            scriptVars[i] = 0;
        }
    }

    /**
     * Called once per tick. A pending wait takes the whole tick: it is lowered by one and no event
     * runs.
     */
    public static void tickCommonEvents() {
        // scriptWaiting mirrors whether a script wait is in progress.
        if (ScriptRunner.waitTime > 0) GameCanvas.scriptWaiting = true;
        else GameCanvas.scriptWaiting = false;
        if (ScriptRunner.waitTime > 0) {
            ScriptRunner.waitTime--;
            return;
        }
        // The first event whose waiting flag is set runs alone this tick. For example, with four
        // events and the one at index 2 waiting, only index 2 runs, so a waiting event blocks the
        // rest until it clears the flag.
        currentIndex = -1;
        for (int i = 0; i < commonEvents.length; i++) {
            if (commonEvents[i].waiting) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex == -1) {
            for (int i = 0; i < commonEvents.length; i++) {
                commonEvents[i].runTick();
            }
        } else commonEvents[currentIndex].runTick();
    }


    /**
     * Either spends one tick of the shared wait or advances the active battle events. Unlike
     * tickCommonEvents it leaves GameCanvas.scriptWaiting alone, and it does nothing when either
     * array is null.
     */
    public static void tickBattleEvents() {
        if (ScriptRunner.waitTime > 0) ScriptRunner.waitTime--;
        else if (battleEvents != null && activeIds != null) {
            for (int i = 0; i < battleEvents.length; i++) {
                // Battle events are matched by their position in battleEvents, so the active ids
                // are array indices.
                if (isActiveId(i)) battleEvents[i].advance();
            }
        }
    }

    /**
     * Linear search that needs activeIds to be non-null; an empty array matches nothing.
     */
    public static boolean isActiveId(int eventId) {
        for (int i = 0; i < activeIds.length; i++) {
            if (eventId == activeIds[i]) return true;
        }
        return false;
    }

    /**
     * Null clears the set, which stops tickBattleEvents from running any battle event. Otherwise
     * each string goes through ScriptRunner.parseInt, so {"0", "2"} lets battle events 0 and 2
     * run.
     */
    public static void setActiveIds(String[] participantStr) {
        if (participantStr == null) {
            activeIds = null;
            return;
        }
        activeIds = new int[participantStr.length];
        for (int i = 0; i < participantStr.length; i++)
            activeIds[i] = ScriptRunner.parseInt(participantStr[i]);
    }

    /**
     * Only the first init event is checked, and a null array counts as done.
     */
    public static boolean areInitEventsDone() {
        if (initEvents == null) return true;
        return initEvents[0].isFinished();
    }

    public static void loadScene(int id) {
        playerControl = true;
        int count = 0;
        int inScene = 0;
        int inNpc = 0;
        int inEvent = 0;
        Vector npcVec = new Vector();
        Vector commonEvVec = new Vector();
        Vector battleEvVec = new Vector();
        Vector initEvVec = new Vector();
        ActorSprite npcData = null;
        String curLine = null;
        ScriptRunner eventData = null;
        int npcIndex = 0;
        // Reads the whole script into memory at once rather than through readLine.
        curLine =  readResourceText("/scene/" + id + ".txt");
        String[] lines = ScriptRunner.splitTrimmed(curLine, "\n");
        for (count = 0; count < lines.length; count++) {
            curLine = lines[count].trim();
            // Markers must stand alone on a trimmed line. The scene test comes first, and inside a
            // scene block every line except endScene goes to parseField, including lines that read
            // npc or event.
            if (curLine.equals("scene")) inScene = 1;
            else if (inScene != 0) {
                if (curLine.equals("endScene")) inScene = 0;
                else MainScene.view.parseField(curLine);
            }
            else if (curLine.equals("npc")) {
                inNpc = 1;
                // npcIndex counts finished npcs, so each sprite gets its position in npcVec.
                npcData = new ActorSprite(MainScene.instance, npcIndex);
            }
            else if (inNpc != 0) {
                if (curLine.equals("endNpc")) {
                    inNpc = 0;
                    // The image is loaded only at endNpc, after every property line has been
                    // applied.
                    npcData.loadImage();
                    npcVec.addElement(npcData);
                    npcIndex++;
                } else npcData.applyProperty(curLine);
            }
            else if (curLine.equals("event")) {
                inEvent = 1;
                eventData = new ScriptRunner();
            }
            else if (inEvent != 0) {
                if (curLine.equals("endEvent")) {
                    inEvent = 0;
                    // Each event is compiled before it is sorted by its type string; a type
                    // matching none of the three is dropped.
                    eventData.compileScript();
                    if (eventData.type.equals("commonEvent")) commonEvVec.addElement(eventData);
                    else if (eventData.type.equals("battleEvent")) battleEvVec.addElement(eventData);
                    else if (eventData.type.equals("initEvent")) initEvVec.addElement(eventData);
                }
                else eventData.parseLine(curLine);
            }
        }
        // Nulling the buffer makes the next readLine allocate and fill a fresh one.
        lineBuffer = null;
        // commonEvents is always replaced, even by an empty array, while battleEvents and
        // initEvents are replaced only when this scene defines some and otherwise keep their
        // earlier contents.
        commonEvents = new ScriptRunner[commonEvVec.size()];
        commonEvVec.copyInto(commonEvents);
        commonEvVec.removeAllElements();
        commonEvVec = null;
        if (battleEvVec.size() > 0) {
            battleEvents = new ScriptRunner[battleEvVec.size()];
            battleEvVec.copyInto(battleEvents);
            battleEvVec.removeAllElements();
        }
        battleEvVec = null;
        if (initEvVec.size() > 0) {
            initEvents = new ScriptRunner[initEvVec.size()];
            initEvVec.copyInto(initEvents);
            initEvVec.removeAllElements();
        }
        initEvVec = null;
        MainScene.setNpcs(npcVec);
        System.out.println("load complete");



    }


    /**
     * The first call allocates the buffer and fills it. Each call returns the bytes before the
     * next newline, decoded as UTF-8 and without the newline. It returns null for a null stream,
     * on an IOException, or when no newline remains among the buffered bytes.
     */
    public static String readLine(InputStream inputStream) {
        if (inputStream == null) return null;
        try {
            if (lineBuffer == null) {
                atEof = false;
                bufferPos = 0;
                lineBuffer = new byte[bufferCapacity];
                bufferLen = fill(inputStream, 0);
            }
            int i = bufferPos;
            while (i < bufferLen) {
                if (lineBuffer[i] == '\n') {
                    String line = new String(lineBuffer, bufferPos, i - bufferPos, "UTF-8");
                    bufferPos = i + 1;
                    // Once the stream has ended nothing more is shifted, and the remaining lines
                    // are read in place.
                    if (!atEof) {
                        // once past the middle, move the second half to the front and refill it
                        if (i >= bufferCapacity / 2) {
                            // With capacity 2048, a newline at 1500 moves bytes 1024..2047 to
                            // 0..1023, lowers bufferPos from 1501 to 477, and reads up to 1024
                            // bytes after them. Fewer than that means the stream has ended.
                            System.arraycopy(lineBuffer, bufferCapacity / 2, lineBuffer, 0, bufferCapacity / 2);
                            bufferPos -= bufferCapacity / 2;
                            bufferLen = fill(inputStream, bufferCapacity / 2);
                            if (bufferLen < bufferCapacity) atEof = true;
                        }
                    }
                    return line;
                }
                i++;
            }
        } catch (IOException ex) {
        }
        return null;
    }

    /**
     * Reads into lineBuffer from index from until it is full or the stream ends, as one read may
     * return fewer bytes; returns the number of bytes it then holds.
     */
    private static int fill(InputStream inputStream, int from) throws IOException {
        int n;
        while (from < bufferCapacity && (n = inputStream.read(lineBuffer, from, bufferCapacity - from)) > 0) from += n;
        return from;
    }

    /**
     * Copies the resource into memory in 2048-byte chunks and decodes it as UTF-8. A missing
     * resource makes getResourceAsStream return null; the read then throws, which is caught and
     * printed, and null is returned.
     */
    static String readResourceText(String resourcePath) {
        InputStream in = "".getClass().getResourceAsStream(resourcePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        String result;
        byte[] tmp = new byte[2048];
        result = null;
        int length = 0;
        try {
            while ((length = in.read(tmp)) > 0) {
                out.write(tmp, 0, length);
            }
            result = new String(baos.toByteArray(), "UTF-8");
            in.close();
            out.close();
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static final int SCRIPT_VAR_COUNT = 300;
    /**
     * Each slot holds a signed byte, from -128 to 127.
     */
    static byte[] scriptVars = new byte[SCRIPT_VAR_COUNT];
    static boolean playerControl = true;
    static ScriptRunner[] commonEvents;
    static ScriptRunner[] battleEvents;
    public static int[] activeIds;
    static ScriptRunner[] initEvents;
    /**
     * -1 means that no common event is waiting.
     */
    static int currentIndex = -1;
    static int tempValue = 0;
    /**
     * readLine shifts the buffer once a newline lies at or past half of this, 1024 bytes with the
     * default.
     */
    static int bufferCapacity = 2048;
    static byte[] lineBuffer;
    /**
     * bufferPos is where the next unread line starts, and bufferLen is the count of valid bytes in
     * lineBuffer.
     */
    static int bufferPos;
    static int bufferLen = 0;
    static boolean atEof;
}
