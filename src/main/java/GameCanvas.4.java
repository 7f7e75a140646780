import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas {
    /**
     * Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    protected static final Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    /**
     * This is the width of one full-width character, the unit used for menu box widths.
     */
    public static int charWidth = font.stringWidth("\u5b57");
    protected static final byte KEY_CODE_NUM0 = 48;
    protected static final byte STATE_NEG50 = -50;
    protected static final byte STATE_NEG52 = -52;
    static byte pendingMode = -3;
    static int printOffsetX = 0;
    MainScene game;
    static int selectedIndex;
    static String footerText;
    static String[] menuItems;
    private int pageCount;
    public int mode;
    public int currentSfx;
    static String[] itemNames;
    static char[] itemChars;
    static String currentName;
    static int goldAmount;
    static int endIndex;
    static boolean battleFlag;
    public static boolean overflow = false;
    static int animStep = 110;
    int highlightColor;
    byte[] iconToTypeMap;
    byte animFrame;
    boolean focused;
    int selectedIndex2;
    public int gridCursor;

    public static void drawScrollingText(int i, int i2, int i3) {
        int length = itemNames.length;
        if (battleFlag) {
            battleFlag = false;
            // A press after the last entry is fully shown ends the text and sets
            // ActorSprite.enabled before returning.
            if (endIndex >= length) {
                finishMenu();
                ActorSprite.enabled = true;
                return;
            } else if (endIndex < goldAmount + 20) {
                endIndex = Math.min(goldAmount + 20, length);
            } else {
                // A press on a full page starts the next page where this one ended. With 45
                // entries the pages are 0-19, 20-39 and 40-44.
                goldAmount = endIndex;
            }
        }
        drawLevelHud(i, i2 + 320, i3);
        i += 12;
        i2 += 320 - 45;
        // The name is drawn only on the first page. The literal string "null" marks that no name
        // is set.
        if (!currentName.equals("null") && goldAmount == 0) {
            int i4 = 0;
            while (i4 < currentName.length()) {
                // Each glyph advances by fontHeight, so characters sit in square cells.
                Painter.drawString((byte) 4, currentName.substring(i4, i4 + 1), (fontHeight * i4) + i, i2 - 3, 20, 27328, i3 + 1);
                i4++;
            }
        }
        // Visible characters are laid out ten per line; one more is revealed per call
        int i6 = 0;
        int i7 = goldAmount;
        while (true) {
            int i8 = Math.min(i7 + 10, endIndex);
            for (int i9 = i7; i9 < i8; i9++) {
                Painter.drawString((byte) 4, itemNames[i9], (fontHeight * (i9 - i7)) + i, i2 + (i6 * 20) - 3, 20, getCharColor(itemChars[i9]), i3);
            }
            if (i8 < endIndex) {
                i7 = i8;
                i6++;
            } else if (endIndex < Math.min(goldAmount + 20, length)) {
                endIndex++;
                return;
            } else {
                return;
            }
        }
    }

    public static void finishMenu() {
        if (MainScene.finished) {
            // MainScene.finished takes priority over pendingMode. The flag is cleared after the
            // scene switch.
            setScene((byte) 2);
            MainScene.finished = false;
        } else if (pendingMode == 10) {
            setScene((byte) 7);
        } else {
            BattleScene.setPhase(0);
            BattleScene.aiSkipped = false;
        }
    }

    public static void drawNumber(short s, int i, int i2, int i3, int i4, int i5, boolean z) {
        int i6;
        overflow = false;
        int[] iArr = new int[10];
        // Values above six digits are shown as a row of overflow glyphs
        if (i > 999999) {
            overflow = true;
            i6 = 0;
            while (i6 < 6) {
                // The nines appear only on the right-to-left path. The left-to-right path draws
                // glyph 10 instead.
                iArr[i6] = 9;
                i6++;
            }
            i6 = 6;
        } else {
            i6 = 0;
            do {
                iArr[i6] = i % 10;
                i /= 10;
                i6++;
            } while (i > 0);
        }
        // i6 becomes the index of the most significant digit. For example, 1234 is stored as
        // {4,3,2,1} with i6 = 3. Because of the do-while, 0 still yields one digit.
        i6--;
        // The strip holds eleven equal glyphs: digits 0-9, then the overflow glyph at index 10.
        int width = Painter.getImage(s).getWidth() / 11;
        int height = Painter.getImage(s).getHeight();
        int i9;
        if (z) {
            // This path draws left to right from i2, starting with the most significant digit. i4
            // is the gap between glyphs.
            for (i9 = i6; i9 >= 0; i9--) {
                if (overflow) {
                    Painter.drawRegion(s, i2, i3, 10 * width, 0, width, height, 20, (byte) 0, i5);
                } else {
                    Painter.drawRegion(s, i2, i3, iArr[i9] * width, 0, width, height, 20, (byte) 0, i5);
                }
                i2 += i4 + width;
            }
            return;
        }
        // This path draws right to left. i2 is the x of the least significant digit, and each
        // earlier digit is placed further left.
        for (i9 = 0; i9 <= i6; i9++) {
            Painter.drawRegion(s, i2, i3, iArr[i9] * width, 0, width, height, 20, (byte) 0, i5);
            i2 -= i4 + width;
        }
    }

    static void drawProgressBar(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Nothing is drawn when all i5 entries fit in the i4 visible ones. This also keeps i5 - i4
        // above zero for the division below.
        if (i4 >= i5) {
            return;
        }
        Painter.drawRect((byte) 1, i, i2, 5, i3, true, 20, 8993819, i7);
        // The thumb length is proportional to the visible share, with a minimum of 1 px. For
        // example, height 102 with 5 of 20 visible gives 25, and position i6 = 15 puts it 75 px
        // down, at the bottom.
        int max = Math.max(1, ((i3 - 2) * i4) / i5);
        Painter.drawRect((byte) 1, i + 1, (i2 + 1) + (((i3 - 2) - max) * i6) / (i5 - i4), 3, max, true, 20, 11499279, i7);
    }

    public void drawItemPage() {
        drawFrame2(MapScene.scrollX, MapScene.scrollY, 240, 320, 10000);
        // Pages hold six entries each; 13 entries give 3 pages. An empty array still gives one
        // page, since (0 - 1) / 6 truncates to 0.
        int length = (developerInfo.length - 1) / 6;
        pageCount = length + 1;
        // This wraps one step past either end; for example, -1 becomes 2 when there are 3 pages.
        if (printOffsetX >= pageCount || printOffsetX < 0) {
            printOffsetX = (printOffsetX + pageCount) % pageCount;
        }
        length = printOffsetX * 6;
        // Lines are left-aligned at the x that centres developerInfo[1], so that array needs at
        // least two entries.
        int stringWidth = (MapScene.scrollX + 120) - (font.stringWidth(developerInfo[1]) / 2);
        int i3 = 0;
        // The page count comes from developerInfo, but the text comes from endingText, so the loop
        // is bounded by endingText.length.
        while (i3 < 6 && length + i3 < endingText.length) {
            Painter.drawString((byte) 4, endingText[length + i3], stringWidth, (MapScene.scrollY + 30) + (i3 * 25), 20, 7284483, 10000);
            i3++;
        }
        drawArrows(MapScene.scrollX, MapScene.scrollY, false, true, 10000);
    }

    public static void drawFrame2(int i, int i2, int i3, int i4, int i5) {
        // Each pass insets by one pixel on every side, giving a layered border inside an i3 by i4
        // box.
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 6, 6, true, 20, 3804684, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 2, i4 - 2, 6, 6, true, 20, 15639910, i5);
        Painter.drawRoundRect((byte) 0, i + 2, i2 + 2, i3 - 4, i4 - 4, 6, 6, true, 20, 7546624, i5);
        Painter.drawRoundRect((byte) 0, i + 3, i2 + 3, i3 - 6, i4 - 6, 6, 6, true, 20, 16440724, i5);
        Painter.drawRoundRect((byte) 0, i + 4, i2 + 4, i3 - 8, i4 - 8, 6, 6, true, 20, 16440724, i5);
        // The anchors 20, 24, 36 and 40 are Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
        // BOTTOM|RIGHT, so each corner piece sits inside its corner.
        Painter.drawImage(64, i, i2, 20, (byte) 0, i5);
        Painter.drawImage(64, i + i3, i2, 24, (byte) 1, i5);
        Painter.drawImage(64, i, i2 + i4, 36, (byte) 2, i5);
        Painter.drawImage(64, i + i3, i2 + i4, 40, (byte) 3, i5);
    }

    public static void drawFrameSunken(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 6, 6, true, 20, 4390912, i5);
        Painter.drawRoundRect((byte) 0, i, i2, i3 - 1, i4 - 1, 6, 6, true, 20, 15639910, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 3, i4 - 3, 6, 6, true, 20, 7546624, i5);
        Painter.drawRoundRect((byte) 0, i + 2, i2 + 2, i3 - 5, i4 - 5, 6, 6, true, 20, 15515243, i5);
        Painter.drawRoundRect((byte) 0, i + 3, i2 + 3, i3 - 7, i4 - 7, 6, 6, true, 20, 16376721, i5);
        Painter.drawImage(65, i, i2, 20, (byte) 0, i5);
        Painter.drawImage(65, i + i3, i2, 24, (byte) 1, i5);
        Painter.drawImage(65, i, i2 + i4, 36, (byte) 2, i5);
        Painter.drawImage(65, i + i3, i2 + i4, 40, (byte) 3, i5);
    }

    public static void drawSmallFrame(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 3, 3, true, 20, 3804684, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 2, i4 - 2, 3, 3, true, 20, 16361050, i5);
        Painter.drawRoundRect((byte) 0, i + 2, i2 + 2, i3 - 4, i4 - 4, 3, 3, true, 20, 7546624, i5);
        Painter.drawRoundRect((byte) 0, i + 3, i2 + 3, i3 - 6, i4 - 6, 3, 3, true, 20, 8802847, i5);
    }

    public static void drawPlainFrame(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 6, 6, false, 20, 0, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 2, i4 - 2, 6, 6, false, 20, 4913838, i5);
        Painter.drawRoundRect((byte) 0, i + 2, i2 + 2, i3 - 4, i4 - 4, 6, 6, false, 20, 0, i5);
    }

    public static void drawBox(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        Painter.drawRect((byte) 1, i, i2, i3, i4, false, 36, i6, i5);
        Painter.drawRect((byte) 1, i + 1, i2 + 1, i3 - 2, i4 - 2, false, 36, i7, i5);
    }

    public static void drawCornerFrame(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 3, 3, true, 20, 10445116, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 2, i4 - 2, 3, 3, true, 20, 15377485, i5);
        Painter.drawRegion(52, i, i2, 4, 9, 3, 3, 20, (byte) 0, i5);
        Painter.drawRegion(52, (i + i3) - 3, i2, 4, 9, 3, 3, 20, (byte) 1, i5);
        Painter.drawRegion(52, i, (i2 + i4) - 3, 4, 21, 3, 3, 20, (byte) 0, i5);
        Painter.drawRegion(52, (i + i3) - 3, (i2 + i4) - 3, 4, 21, 3, 3, 20, (byte) 1, i5);
    }

    public static void drawBevel(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 8, 8, true, 20, 16179357, i5);
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 8, 8, false, 20, 10445116, i5);
        Painter.drawRoundRect((byte) 0, i + 1, i2 + 1, i3 - 2, i4 - 2, 8, 8, false, 20, 15510879, i5);
    }

    public static void drawOutline(int i, int i2, int i3, int i4, int i5) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 2, 2, false, 20, 14024706, i5);
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 4, 4, false, 20, 14024706, i5);
    }

    public static void drawArrows(int i, int i2, boolean z, boolean z2, int i3) {
        if (z) {
            Painter.drawRegion(52, i + 5, i2 - 3, 16, 0, 32, 15, 36, (byte) 0, i3);
        }
        if (z2) {
            // The right arrow sits 5 px inside the right edge of a 176 px panel. Anchor 36 places
            // the arrows' bottom edge at i2 - 3.
            Painter.drawRegion(52, ((i + 176) - 32) - 5, i2 - 3, 16, 16, 32, 15, 36, (byte) 0, i3);
        }
    }

    public static void drawPageArrows(int i, int i2, boolean z, boolean z2, int i3) {
        if (z) {
            Painter.drawRegion(52, i + 10, i2 - 3, 16, 0, 32, 15, 36, (byte) 0, i3);
        }
        if (z2) {
            Painter.drawRegion(52, ((i + 240) - 32) - 10, i2 - 3, 16, 16, 32, 15, 36, (byte) 0, i3);
        }
    }

    public void drawAnimation(int i, int i2) {
        // At 110 the counter is idle: it only counts up and never reaches 85. The sequence runs
        // only after animStep is set to 84 or less.
        switch (animStep) {
            case 8:
                MainScene.queueEffect(i - 10, i2 - 10, 20, 0);
                break;
            case 55:
                this.highlightColor = 16711680;
                MainScene.queueEffect(i - 30, i2 - 20, 22, 0);
                break;
            case 65:
                this.highlightColor = 16711680;
                MainScene.queueEffect(i + 30, i2 - 20, 22, 0);
                break;
            case 75:
                this.highlightColor = 16711680;
                MainScene.queueEffect(i, i2 + 20, 22, 0);
                break;
        }
        if (animStep > 48 && animStep < 85) {
            Painter.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, this.highlightColor, 10000);
        }
        // The flash colour lasts two frames: set on odd step 55, it is drawn at 55 and 56 and then
        // cleared. Later steps in the window fill with colour 0.
        if (animStep % 2 == 0) {
            this.highlightColor = 0;
        }
        animStep++;
        // Reaching 85 parks the counter at 110 and drops all queued effects.
        if (animStep == 85) {
            animStep = 110;
            MainScene.effects.removeAllElements();
        }
    }

    public static void drawCheckbox(int i, int i2, int i3, int i4, int i5, boolean z) {
        Painter.drawRoundRect((byte) 0, i, i2, i3, i4, 2, 2, true, 20, z ? 1646981 : 65611, i5);
        Painter.drawRoundRect((byte) 0, i, i2, i3 - 1, i4 - 1, 2, 2, false, 20, z ? 7968511 : 143055, i5);
    }

    public void drawMenu(int i, int i2) {
        int length = menuItems.length;
        // The box fits seven full-width characters plus 5 px padding on each side. For example, 4
        // items make it 110 px tall, centred on a 240 by 320 area.
        int i4 = (charWidth * 7) + 10;
        int i5 = (length * 25) + 10;
        int i6 = (i + 120) - (i4 / 2);
        int i7 = (i2 + 160) - (i5 / 2);
        drawFrame2(i6, i7, i4, i5, 5000);
        drawCheckbox(i6 + 5, (i7 + 5) + (25 * selectedIndex), i4 - 10, 25, 5000, false);
        for (int i8 = 0; i8 < length; i8++) {
            // Anchor 17 is Graphics TOP|HCENTER, so items are centred at i + 120 and vertically
            // centred in their 25 px rows.
            Painter.drawString((byte) 4, menuItems[i8], i + 120, ((i7 + (i8 * 25)) + 5) + ((25 - fontHeight) / 2), 17, i8 == selectedIndex ? 16777215 : 7284483, 5000);
        }
        if (!footerText.equals("null")) {
            drawFrame2(i, (i2 + 320) - 57, 240, 57, 5000);
            drawCenteredText(footerText, i + 12, (((i2 + 320) - 46) + ((25 - fontHeight) / 2)) - 3, 7284483, 5000, 10, 20);
        }
    }

    public static void drawBackground(int i, int i2, int i3) {
        Painter.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, true, 20, 16179357, 0);
        Painter.drawRect((byte) 1, MapScene.scrollX, MapScene.scrollY, 240, 320, false, 20, 16777215, 0);
    }

    public void drawPanel(int i, int i2, int i3, int i4, int i5) {
        drawFrame2(i, i2 + 21, i3, i4, i5);
    }

    public void drawTitleBar(int i, int i2, int i3) {
        i2 += 182;
        Painter.drawRect((byte) 1, i, i2, 176, 22, true, 20, 3804684, i3);
        Painter.drawRect((byte) 1, i + 1, i2 + 1, 174, 20, true, 20, 9257224, i3);
        Painter.drawRect((byte) 1, i + 1, i2 + 2, 172, 19, true, 20, 10445116, i3);
        Painter.drawRect((byte) 1, i + 2, i2 + 3, 170, 17, true, 20, 15510879, i3);
    }

    public void drawHeader(int i, int i2, int i3) {
        Painter.drawRect((byte) 1, i, i2, 176, 26, true, 20, 3804684, i3);
        Painter.drawRect((byte) 1, i + 1, i2 + 1, 174, 24, true, 20, 16361050, i3);
        Painter.drawRect((byte) 1, i + 2, i2 + 2, 172, 22, true, 20, 1900545, i3);
        Painter.drawRect((byte) 1, i + 3, i2 + 3, 170, 20, true, 20, 3553045, i3);
    }

    public void drawScreenFrame(int i, int i2, int i3, int i4) {
        int[][] iArr = new int[][]{new int[]{0, 0, 12, 12}, new int[]{12, 0, 11, 12}, new int[]{23, 0, 2, 12}, new int[]{26, 0, 10, 12}};
        // The arguments are x, x offset, y and y offset; drawContent passes scrollX + 32 and
        // scrollY + 58.
        i += i2;
        i2 = i4 + i3;
        drawHeader(i, i2, 5000);
        drawPanel(i, i2, 176, 162, 7000);
        drawTitleBar(i, i2, 5000);
        if (mode != 1) {
            this.animFrame = (byte) (this.animFrame + 1);
            // This cycles through the four {x, y, w, h} clip rectangles of image 145, one per
            // call.
            if (this.animFrame > iArr.length - 1) {
                this.animFrame = (byte) 0;
            }
            Painter.drawClip(145, i + 65, (i2 + 204) - 16, iArr[this.animFrame], 17, (byte) 0, 10000);
            drawNumber((short) 146, MainScene.gold, i + 80, (i2 + 204) - 14, 1, 10000, true);
        }
        // iconToTypeMap needs an entry for every mode value. i2 + 21 is the same top edge that
        // drawPanel uses.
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
                drawDetail(i2 + 32, i3 + 58, currentSfx);
                break;
            case 4:
                paintTaskPanel(i2 + 32, i3 + 58);
                break;
            case 5:
                drawSkillGrid(i2 + 32, i3 + 58, 1);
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
        // 99 fills unused slots. The three-slot buffer means deck can hold at most three entries
        // here.
        if (this.game.deck.length < 3) {
            bArr = new byte[]{(byte) 99, (byte) 99, (byte) 99};
            i3 = 0;
            for (i4 = 0; i4 < this.game.deck.length; i4++) {
                if (this.game.deck[i4] != i) {
                    bArr[i3] = this.game.deck[i4];
                    i3++;
                }
            }
            // Nothing was filtered out, so the entry is absent and is appended; for example, {2,5}
            // with 3 becomes {2,5,3}.
            if (this.game.deck.length == i3) {
                this.game.deck = new byte[(i3 + 1)];
                for (i4 = 0; i4 < i3; i4++) {
                    this.game.deck[i4] = bArr[i4];
                }
                this.game.deck[i3] = (byte) i;
                for (i4 = 0; i4 < this.game.deck.length; i4++) {
                }
                return;
            }
        }
        // A deck of three without the entry is rebuilt unchanged. A lone last entry is never
        // removed. Every copy of the entry is dropped.
        if (this.game.deck.length > 1) {
            bArr = new byte[]{(byte) 99, (byte) 99, (byte) 99};
            i3 = 0;
            while (i2 < this.game.deck.length) {
                if (this.game.deck[i2] != i) {
                    bArr[i3] = this.game.deck[i2];
                    i3++;
                }
                i2++;
            }
            this.game.deck = new byte[i3];
            for (i4 = 0; i4 < i3; i4++) {
                this.game.deck[i4] = bArr[i4];
            }
        }
    }

    public void drawSlots(int i, int i2, int i3) {
        // This maps a card id to its row in strip 264. Ids 0 and 1 share row 0, and ids must be 0
        // to 7.
        int[] iArr = new int[]{0, 0, 1, 3, 2, 4, 5, 6};
        int i4 = 0;
        int i5;
        while (i4 < this.game.handCards.length) {
            drawCornerFrame(i + 22, (i2 + 34) + (i4 * 20), 130, 17, 10000);
            Painter.drawRegion(264, i + 30, (i2 + 38) + (i4 * 20), 0, iArr[this.game.handCards[i4]] * 11, 35, 11, 20, (byte) 0, 10000);
            i4++;
        }
        for (i4 = 0; i4 < this.game.deck.length; i4++) {
            // A deck entry that is not in handCards gets its mark on row 0.
            i5 = 0;
            for (int i6 = 0; i6 < this.game.handCards.length; i6++) {
                if (this.game.deck[i4] == this.game.handCards[i6]) {
                    i5 = i6;
                    break;
                }
            }
            Painter.drawImage(63, i + 118, (i2 + 36) + (i5 * 20), 20, (byte) 0, 10000);
        }
        if (this.focused) {
            drawPlainFrame(i + 19, (i2 + 31) + (this.selectedIndex2 * 20), 136, 23, 10000);
            int i7 = (i2 + 38) + (this.selectedIndex2 * 20);
            byte b = this.game.handCards[this.selectedIndex2];
            i5 = iArr[b];
            // The selected row is redrawn from the strip's second column, at x 35.
            Painter.drawRegion(264, i + 30, i7, 35, i5 * 11, 35, 11, 20, (byte) 0, 10000);
        }
    }

    public void drawGrid(int i, int i2, int i3) {
        int i4 = 0;
        while (i4 < 5) {
            drawSmallFrame(i + 22, (i2 + 41) + (i4 * 23), 130, 21, 10000);
            Painter.drawRegion(261, i + 63, ((i2 + 43) + 4) + (i4 * 23), 0, i4 * 11, 47, 11, 20, (byte) 0, 10000);
            i4++;
        }
        if (this.focused) {
            // The focused row redraws its label from the column at x 47.
            Painter.drawRegion(261, i + 63, ((i2 + 43) + 4) + (i3 * 23), 47, i3 * 11, 47, 11, 20, (byte) 0, 10000);
        }
    }

    public static int getCommonHeight(int i) {
        // Only indices 0 to 2 read MainScene.slots; any larger index gets the default 13.
        if (i > 2) {
            return 13;
        }
        int i2 = 13;
        PartyMember member = MainScene.slots[i];
        int[] iArr = new int[3];
        for (int i3 = 0; i3 < 3; i3++) {
            // An equip id of 0 or less is an empty slot and counts as 13.
            if (member.equipSlots[i3][0] > 0) {
                iArr[i3] = MainScene.equips[member.equipSlots[i3][0]].caseAnimIndex;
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
}
