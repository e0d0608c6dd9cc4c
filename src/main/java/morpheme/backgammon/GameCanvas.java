/*
 * Draws every screen of the backgammon game onto an off-screen image and copies it to the display
 * in paint. What gets drawn depends on the controller's awaitingInput flag and the type of the
 * current message in its flow. Layout numbers (sprite offsets, point coordinates, menu positions)
 * are read in a fixed order from a text resource by loadAssets, which must run before any board
 * drawing. The board is rendered once into backBuffer; each later frame copies it and overlays the
 * animated point cursor, a paged text box or a menu box. setState must be called before paint
 * draws anything, and setModel before the board or dice are drawn.
 */
package morpheme.backgammon;

import com.siemens.mp.game.Light;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
  /**
   * wrapText treats a space-separated word equal to this string as a forced line end, and
   * splitPages inserts it as a separator entry between merged pages.
   */
  public String lineBreak = "\n";
  private Font bFont, pFont;
  /**
   * Every clip, fill and buffer size in this class uses these two values.
   */
  public static int screenWidth = 101, screenHeight = 80;
  public static final int colorSalmon = 0xff776b,   colorDarkRed = 0xcc0000,
                          colorGreen = 0x63c332, colorDarkGreen = 0x386e1c,
                          colorNavy = 0x003399, colorWhite = 0xffffff, colorBlack = 0x000000,
                          colorDimGray = 0x666666, colorGray = 0x999999, colorCream = 0xffffcc,
                          colorTeal = 0x049749, colorMaroon = 0x8c1414,
                          keyCodeEnter = 13, keyCodeNewline = 10;
  /**
   * Read from the layout resource in loadAssets.
   */
  public static int colorBoardA, colorBoardB;

  public static final int defaultHeight = 80,   defaultWidth = 101;

  public String[] labels;
  public Image checkerSheet, boardImage;
  private Image activeStackImage, cursorSheet,
                blackCheckerImage, blackStackImage, whiteStackImage, backBuffer,
                helpImages[], helpImagesAlt[],  instructionImages[], splashImage, titleImage, creditsImage;
  private Graphics boardGraphics, imageGraphics, bufferGraphics, trayGraphics,
                backGraphics, whiteGraphics[], blackGraphics[];
  /**
   * Used for all body text, for the width test in wrapText and for centred page lines.
   */
  public static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Row pitch for every text block is the font height plus two pixels of spacing.
   */
  public static int lineHeight = textFont.getHeight() + 2;
  /**
   * Arrays with 26 entries are indexed by point: 0–11 lie on the top row, 12–23 on the bottom row,
   * and 24 and 25 are extra top and bottom slots. They are filled by loadAssets. dirtyRect holds
   * left, top, right and bottom. lastKey holds -500 until the first key press.
   */
  public int stackX[], diceX[] = new int [4], stackLeft[], nextLeft[], nextRight[],   pointHeights[], pointWidths[], nextUp[], nextDown[],
             cubeX, cubeY, checkerWidth, checkerHeight, cellWidth, cellHeight, cellGap, checkerStep, boardSpan,
             dieSize, topRowY, bottomRowY, rowTop, rowBottom, scrollOffset = 0, diceY, scoreX, scoreY, scoreGap, menuSpacing,
             p1X, p1Y, aiX, aiY, menuX, menuY, menuIndent, menuItemHeight,textMargin,cursorOffset, textPad, homeY,
             selectedPoint, lastPoint, hoverPoint, dragPoint, animFrame, diceOffset, diceCount, dirtyRect[] = new int[4], fromPoint, unusedIndex, spinnerSpeed = 2, lastKey = -500;
  public static int spareCounter;

  int  boxX, boxY, boxHeightPad, boxTextPad, boxWidth, arrowWidth, arrowOffset,
       panelX, panelY, panelWidth, panelHeight,
       cubeWidth, cubeHeight, cubeStep, cubeOffsetX, cubeOffsetY,
       dieWidth, dieHeight, dieStep, dieOffsetX, dieOffsetY,
       blackOffsetX, blackOffsetY, whiteOffsetX, whiteOffsetY;
  public Vector pageList;
  public int    pageIndex;
  public boolean drawAll = true;

  public long menuSelection = 0;
  /**
   * A mutable image from createImage(width, height) starts filled white, so drawing it under a
   * panel's clip blanks that area before the panel is redrawn.
   */
  public Image textBackground = Image.createImage(screenWidth, screenHeight);

  public void setState(GameController controller) {  appState = controller; }
  /**
   * drawDie reads dice from this cached board, while drawBoard fetches the board from the model on
   * every call.
   */
  public void setModel(Game aModel) {  
    this.model = aModel; 
    this.boardModel = aModel.getBoard();    
  }

  static void log(String text) {
    System.out.println(text);
  }

  public GameCanvas(Backgammon game) {
    this.game = game;
    // Rows that fit below a reserved band: with a font 10 pixels high, lineHeight is 12, so (80 -
    // 24 - 12 - 3) / 12 = 3 lines.
    linesPerPage = screenHeight - 24 - lineHeight - 3;
    linesPerPage /= lineHeight;
    boxX         = 2;
    boxY         = 2;
    // With screenWidth 101 this is 101 - 4 - 3 = 94 pixels; panelWidth below works out the same.
    boxWidth     = screenWidth - 2 * boxX - 3;
    arrowWidth   = textFont.stringWidth(">>");
    arrowOffset  = 3;
    boxTextPad   = 2;
    panelX       = 2;
    panelY       = 2;
    panelWidth   = screenWidth - 2 * panelX - 3;
    bFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
    pFont = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // All drawing goes to this image and paint copies it to the screen in a single drawImage call.
    offscreenImage = Image.createImage(screenWidth, screenHeight);
    offscreen = offscreenImage.getGraphics();

    // Turns the device display light on.
    Light.setLightOn();

    // The page size never drops below three lines, even on a short screen.
    if(linesPerPage < 3) linesPerPage = 3;
    // The splash must exist before the loading screen (TYPE_TEXT) is painted.
    loadSplash();

    // Starts the dirty rectangle at the full screen.
    clearDirtyRect();
  }

  /**
   * Repeats go to keyReleased, not keyPressed, so holding a key does not update lastKey here.
   */
  protected void keyRepeated(int keyCode) {
    keyReleased(keyCode);
  }

  protected void keyPressed(int keyCode) {
    lastKey = keyCode;
    getGameAction(keyCode);
  }
  
  /**
   * The clip is reset first so that a narrow clip left over from sprite drawing cannot limit the
   * white fill.
   */
  public void clearScreen(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public void paint(Graphics g) {
    if(appState == null) return;
    try { 
      // Painting takes no lock: the controller thread holds its own lock while it waits in
      // serviceRepaints for this paint to finish.
      {
        // While the controller waits for input, the main menu replaces whatever the message flow
        // would show.
        if(appState.awaitingInput) {
          drawMainMenu(offscreen);
        } else {
          switch(appState.flow.currentType()){
            case MessageQueue.TYPE_NONE:
              clearScreen(offscreen);
              offscreen.setColor(0x0000000); //sets the color to black
              offscreen.setFont(bFont);
              offscreen.drawString("Loading....",0, 0, Graphics.TOP | Graphics.LEFT);
              break;
            case MessageQueue.TYPE_TEXT:
              clearScreen(offscreen);
              offscreen.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              offscreen.setColor(0xffffff);
              offscreen.setFont(bFont);
              offscreen.drawString("Loading....",0, 0, Graphics.TOP | Graphics.LEFT);
              offscreen.setColor(0xffffff);
              offscreen.setFont(pFont);
              offscreen.drawRect(2,41,90,8);
  
              // The bar fills in proportion to loadProgress out of loadMax; multiplying before
              // dividing keeps integer precision. For example, 110 * 90 / 220 = 45 pixels.
              offscreen.fillRect(2,41,loadProgress * 90/loadMax,8);
              break;
            case MessageQueue.TYPE_CHOICE:
              clearScreen(offscreen);
              offscreen.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              break;  
            case MessageQueue.TYPE_MENU:
              if(appState.gameInProgress){
                // When a move is selected and the cursor sits on its origin, the static frame-4
                // cursor is drawn on g and the flag is cleared so this happens only once.
                if (appState.moveSelected && selectedPoint == fromPoint) {
                  drawPointCursor(g, selectedPoint, 4);
                  appState.moveSelected = false;
                }
                // The board is rendered into backBuffer only on the first frame; later frames
                // reuse that image, so firstDraw must be set true again before board changes
                // appear.
                if(firstDraw) {
                  drawBoard(backBuffer.getGraphics());
                  firstDraw = false;
                }
                // Grows the dirty rectangle to cover the cursor's point; resetDirty afterwards
                // puts it back to the full screen.
                markPointDirty(selectedPoint);
                offscreen.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                drawFrame(offscreen);
                resetDirty();
              }
              break;
            case MessageQueue.TYPE_PAUSE:
              if(firstDraw) {
                drawBoard(backBuffer.getGraphics());
                firstDraw = false;
              }
              // Widens the dirty rectangle to the full screen before the text box is drawn.
              clearDirtyRect();
  
              offscreen.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
              drawTextBox(offscreen);
              resetDirty();
              break;
            case MessageQueue.TYPE_ACTION:
              if(firstDraw) {
                drawBoard(backBuffer.getGraphics());
                firstDraw = false;
              }  
              clearDirtyRect();
  
              offscreen.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
              drawMenuBox(offscreen, appState.flow.currentTexts(), appState.flow.selectedIndex());
              resetDirty(); 
              break;
            case MessageQueue.TYPE_TIMER:
              clearScreen(offscreen);    
              // Message types from TYPE_TIMER to TYPE_BYTE each show one of the five instruction
              // pages, and TYPE_IF shows the credits; System.gc runs after each full-screen image.
              offscreen.drawImage(instructionImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();    
              break;
            case MessageQueue.TYPE_JUMP:
              clearScreen(offscreen);    
              offscreen.drawImage(instructionImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();
              break;
            case MessageQueue.TYPE_ELSE:
              clearScreen(offscreen);    
              offscreen.drawImage(instructionImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();    
              break;
            case MessageQueue.TYPE_CASE:
              clearScreen(offscreen);    
              offscreen.drawImage(instructionImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();    
              break;    
            case MessageQueue.TYPE_BYTE:
              clearScreen(offscreen);    
              offscreen.drawImage(instructionImages[4], 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();
              break;
            case MessageQueue.TYPE_IF:
              clearScreen(offscreen);    
              offscreen.drawImage(creditsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              System.gc();
              break;
            default:
              break;
          }
        }
        // The finished off-screen frame is copied to the display in one step.
        g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT); 
      }
    } catch(Exception e){     e.printStackTrace();  }
  }

  private void drawMusicItem(Graphics g, int index) {
    String label = "";
    // The label names the action a toggle would take, so "Music Off" is shown while sound is
    // enabled.
    if (appState.soundEnabled) { label = "Music Off"; }
    else { label = "Music On"; }
    g.drawString(label, menuX + menuIndent, menuY + (menuItemHeight * index), Graphics.LEFT | Graphics.TOP);
  }

  public void drawMainMenu(Graphics g) {
    g.setColor(colorTeal);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xffffff);
    g.setFont(bFont);

    g.drawString("-Main Menu-",menuX, menuY + menuItemHeight * 0, Graphics.LEFT | Graphics.TOP);
    g.setFont(pFont);
    // lastItemIndex is the controller's index for Exit, and extra is the gap between that index
    // and row 7, where Exit is drawn.
    int lastItemIndex = 0;
    int extra = 0;
    int cursorShift = 0;
    // Without a game, rows are Start, [Load], Help, Credits, Music and then Exit on row 7, which
    // leaves empty rows before Exit.
    if(!appState.gameInProgress) {
      g.drawString("Start",         menuX + menuIndent, menuY + (menuItemHeight * 1), Graphics.LEFT | Graphics.TOP);
      if (appState.hasSavedGame()) {
        lastItemIndex = 6;
        extra = menuItemHeight;
        g.drawString("Load",        menuX + menuIndent, menuY + (menuItemHeight * 2), Graphics.LEFT | Graphics.TOP);
        g.drawString("Help",        menuX + menuIndent, menuY + (menuItemHeight * 3), Graphics.LEFT | Graphics.TOP);
        g.drawString("Credits",     menuX + menuIndent, menuY + (menuItemHeight * 4), Graphics.LEFT | Graphics.TOP);
        drawMusicItem(g, 5);
      } else {
        lastItemIndex = 5;
        extra = 2 * menuItemHeight;
        g.drawString("Help",        menuX + menuIndent, menuY + (menuItemHeight * 2), Graphics.LEFT | Graphics.TOP);
        g.drawString("Credits",     menuX + menuIndent, menuY + (menuItemHeight * 3), Graphics.LEFT | Graphics.TOP);
        drawMusicItem(g, 4);
      }
      // The cursor for Exit jumps the gap. Without a save, index 5 plus 2 rows lands on row 7;
      // with a save, index 6 plus 1 row does the same.
      if (appState.menuSelection == lastItemIndex) {
        g.fillArc(menuX + cursorShift, menuY + cursorOffset + menuItemHeight * appState.menuSelection + extra, 8, 8, 0, 360);  
      }
      else {
        g.fillArc(menuX + cursorShift, menuY + cursorOffset + menuItemHeight * appState.menuSelection, 8, 8, 0, 360);    
      }
    } else {
      // During a game, menuSelection maps directly to rows 1 to 7.
      g.drawString("Continue",    menuX + menuIndent, menuY + (menuItemHeight * 1), Graphics.LEFT | Graphics.TOP);
      g.drawString("New Game",    menuX + menuIndent, menuY + (menuItemHeight * 2), Graphics.LEFT | Graphics.TOP);
      g.drawString("Help",        menuX + menuIndent, menuY + (menuItemHeight * 3), Graphics.LEFT | Graphics.TOP);
      g.drawString("Credits",     menuX + menuIndent, menuY + (menuItemHeight * 4), Graphics.LEFT | Graphics.TOP);
      drawMusicItem(g, 5);
      g.drawString("Save and Exit", menuX + menuIndent, menuY + (menuItemHeight * 6), Graphics.LEFT | Graphics.TOP);
      g.fillArc(menuX + cursorShift, menuY + cursorOffset + menuItemHeight * appState.menuSelection, 8, 8, 0, 360);
    }
    g.drawString("Exit",        menuX + menuIndent, menuY + (menuItemHeight * 7), Graphics.LEFT | Graphics.TOP);
  }

  public void drawBoard(Graphics g) {
    clearScreen(g);
    g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    // Draws all 26 points, including the two extra slots 24 and 25.
    for(int i = 0; i < 26; ++i)
      drawStack(g, model.getBoard().getColor(i), model.getBoard().getCount(i), i);

    // drawDie skips any die whose value is negative, so unused dice slots stay blank.
    for(int i = 0; i < 4; ++i) drawDie(g, i);
    drawCube(g, model.getBoard().getDoublings());

    g.setColor(0xffffff);
    g.drawString("P1:" + model.getBoard().countCheckers('W') + "/15", p1X, p1Y,Graphics.LEFT | Graphics.TOP);
    g.drawString("AI:" + model.getBoard().countCheckers('B') + "/15", aiX, aiY,Graphics.LEFT | Graphics.TOP);
    // The hint cursor uses the frame one step behind the live cursor; for example, animFrame 0
    // gives frame 3.
    if(showingHint) drawPointCursor(g, fromPoint, (animFrame + 3) % 4);
  }

  public void hideNotify() {
    // Leaving the screen during the human's turn saves the game; showNotify deletes that save when
    // the canvas returns with a game in progress.
    if(appState.humanTurn)
      appState.saveGame();
  }

  protected void showNotify() {    if(appState.gameInProgress) {      appState.deleteSavedGame();    }  }

  public void loadSplash() {
    try {
      // Loads only once; on failure the error is printed and splashImage stays null.
      if(splashImage != null) return;
      splashImage = Image.createImage("/morphemesplash.png");
      splashLoaded=true;
    }    catch (Exception e) {      e.printStackTrace();      System.out.println(e);    }
  }

  public void loadTitle() {
    try {
      // Skips reloading only when the image exists and the flag is set.
      if(titleImage != null && titleLoaded) return;
      titleImage = Image.createImage("/title.png");
      // This is the first 10 of the 220 progress points counted in loadMax.
      loadProgress = 10;
      titleLoaded=true;
    }    catch (Exception e) {      e.printStackTrace();      System.out.println(e);    }
  }

  /**
   * The readInt and readLine calls must match the layout file entry for entry, since each readLine
   * skips one header line. Any exception stops loading at that point and leaves the remaining
   * fields at 0 or null. The 21 advanceProgress calls of 10 each, plus 10 from loadTitle, total
   * loadMax.
   */
  public void loadAssets() {
    instructionImages = new Image[5];
    DataInputStream in;
    try {
      in = openResource("Backgammon.txt");
      checkerSheet = Image.createImage("/AllGraphicsSiemens.png");
      advanceProgress(10);
      instructionImages[0] = Image.createImage("/instructions1.png");
      advanceProgress(10);
      instructionImages[1] = Image.createImage("/instructions2.png");
      advanceProgress(10);
      instructionImages[2] = Image.createImage("/instructions3.png");
      advanceProgress(10);
      instructionImages[3] = Image.createImage("/instructions4.png");
      advanceProgress(10);
      instructionImages[4] = Image.createImage("/instructions5.png");
      advanceProgress(10);
      boardImage = Image.createImage("/board.png");
      advanceProgress(10);
      creditsImage = Image.createImage("/credits.png");
      advanceProgress(10);
      cursorSheet = Image.createImage("/cursors.png");
      advanceProgress(10);
    
      // Skips the header line that comes before the dice values.
      readLine(in);
      
      diceCount  = readInt(in);
      diceOffset = readInt(in);
      // backBuffer is created here, so drawBoard cannot run before loadAssets.
      backBuffer = Image.createImage(screenWidth, screenHeight);
      backGraphics = backBuffer.getGraphics();
        
      colorBoardA  = readInt(in);
      colorBoardB  = readInt(in);
      boardSpan    = readInt(in);
  
      readLine(in);
      checkerWidth   = readInt(in);
      checkerHeight  = readInt(in);
      blackOffsetX = readInt(in);
      blackOffsetY = readInt(in);
      whiteOffsetX = readInt(in);
      whiteOffsetY = readInt(in);
  
      // Two header lines come before the 26 checker x positions.
      readLine(in);
      readLine(in);
      advanceProgress(10);
      // One x position for the stack on each point.
      stackX = new int[26];
      for(int i = 0; i < 26; ++i)
        stackX[i] = readInt(in);
  
      readLine(in);
      topRowY = readInt(in);
      bottomRowY     = readInt(in);
      advanceProgress(10);
      readLine(in);
      dieWidth = readInt(in);
      dieHeight = readInt(in);
      dieStep    = readInt(in);
      dieOffsetX = readInt(in);
      dieOffsetY = readInt(in);
  
      readLine(in);
      diceX[0] = readInt(in);
      diceX[1] = readInt(in);
      diceX[2] = readInt(in);
      diceX[3] = readInt(in);
      diceY = readInt(in);
      advanceProgress(10);
      readLine(in);
      cubeWidth = readInt(in);
      cubeHeight = readInt(in);
      cubeStep    = readInt(in);
      cubeOffsetX   = readInt(in);
      cubeOffsetY   = readInt(in);
  
      readLine(in);
      cubeX = readInt(in);
      cubeY = readInt(in);
  
      readLine(in);
      checkerStep = readInt(in);
      dieSize     = readInt(in);
  
      readLine(in);
      homeY = readInt(in);
      readLine(in);
      cellWidth  = readInt(in);
      cellHeight = readInt(in);
      cellGap    = readInt(in);
      advanceProgress(10);
      readLine(in);
      // The left edge of the cursor cell for each point, used by pointBounds and drawPointCursor.
      stackLeft = new int[26];
      for(int i = 0; i < 26; ++i)
        stackLeft[i] = readInt(in);
  
      // rowTop and rowBottom follow the 26 values directly, with no header line between them.
      rowTop    = readInt(in);
      rowBottom = readInt(in);
      advanceProgress(10);
      readLine(in);
      // The neighbour tables are read in the order left, right, widths, heights, up and down;
      // nextUp is later passed to the controller by drawFrame.
      nextLeft = new int[26];
      for(int i = 0; i < 26; ++i)
        nextLeft[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      nextRight = new int[26];
      for(int i = 0; i < 26; ++i)
        nextRight[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      pointWidths = new int[26];
      for(int i = 0; i < 26; ++i)
        pointWidths[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      pointHeights = new int[26];
      for(int i = 0; i < 26; ++i)
        pointHeights[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      nextUp = new int[26];
      for(int i = 0; i < 26; ++i)
        nextUp[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      nextDown = new int[26];
      for(int i = 0; i < 26; ++i)
        nextDown[i] = readInt(in);
      advanceProgress(10);
      readLine(in);
      scoreX = readInt(in);
      scoreY = readInt(in);
      scoreGap = readInt(in);
      menuSpacing = readInt(in);
  
      readLine(in);
      menuX = readInt(in);
      menuY = readInt(in);
      menuIndent = readInt(in);
      menuItemHeight  = readInt(in);
      cursorOffset = readInt(in);
      textMargin = readInt(in);
      textPad = readInt(in);
        
      readLine(in);
      p1X = readInt(in);
      p1Y = readInt(in);
      aiX = readInt(in);
      aiY = readInt(in);
      advanceProgress(10);
      // Closes the resource and drops the reference once every value has been read.
      in.close();
      in = null; System.gc();
    } catch(Exception e) { e.printStackTrace(); }
  }

  /**
   * Saves the caller's clip, clips to one checker cell and draws the whole sprite sheet shifted so
   * that only that colour's checker shows, then restores the clip. Colours other than 'W' and 'B'
   * draw nothing.
   */
  public void drawChecker(Graphics g, char color, int stackX, int stackY) {
    int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(),
    h = g.getClipHeight();
    g.setClip(stackX, stackY, checkerWidth, checkerHeight);

    if(color == 'W')                         g.drawImage(checkerSheet, stackX - whiteOffsetX, stackY - whiteOffsetY, Graphics.LEFT | Graphics.TOP);
    else if(color == 'B')                         g.drawImage(checkerSheet, stackX - blackOffsetX, stackY - blackOffsetY, Graphics.LEFT | Graphics.TOP);
    g.setClip(x, y, w, h);
  }

  public void drawStack(Graphics g, char color, int count, int point) {
    // Empty stacks and points outside 0 to 25 are ignored.
    if(count == 0 || point > 25 || point < 0) return;

    // Any colour other than 'W' or 'B' returns without drawing.
    if     (color == 'W') activeStackImage = whiteStackImage;
    else if(color == 'B') activeStackImage = blackStackImage;
    else                                                      return;

    int x = stackX[point], y = 0, i, shift2 = 0,
        direction = 1, height = boardSpan - 1;

    // Top-row points stack downward from topRowY and bottom-row points stack upward from
    // bottomRowY (direction -1); slots 24 and 25 use homeY - 1 as their height instead of
    // boardSpan - 1.
    if(point < 12) y = topRowY;
    else if(point < 24) { y = bottomRowY; direction =  -1; }
    else if(point == 24) { y = topRowY; height = homeY - 1; }
    else if(point == 25) { y = bottomRowY; height = homeY - 1;
                      direction =  -1; }

    // Checkers are spaced to fit count pieces into the available height but never more than one
    // checker apart. For example, with height 40, checkerHeight 8 and 5 checkers: (40-8)/4 = 8 per
    // step.
    int spread = height - checkerHeight;

    // Adjust spread for # of checkers in stack so we can fit them all in
    if(count > 1) spread /= count - 1;
    // Caps the step so that a short stack never spreads its checkers more than one checker height
    // apart.
    if(spread > checkerHeight) spread = checkerHeight;

    // Shift the 2d point by this amount
    shift2  = (spread * direction);

    for(i = 0; i < count; ++i) {
      // scrollOffset shifts every checker vertically by the same amount.
      drawChecker(g, color, x, y + scrollOffset);
      y +=shift2;
    }
  }

  public void drawDie(Graphics g, int index) {
    int die, clipX, clipY, clipWidth, clipHeight;
    // For example, die 3 shifts the sheet up by dieOffsetY + 2 * dieStep, which brings the
    // three-pip face into the clip.
    die = boardModel.getDie(index);
    if(die < 0) return;
    // Saves the caller's clip so it can be restored after the die is drawn.
    clipX = g.getClipX(); clipY = g.getClipY(); clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
    g.setClip(diceX[index], diceY + scrollOffset, dieWidth, dieHeight);
    // The die sprite is chosen by the die value; each pip moves the sheet up by dieStep. A
    // negative die value skips drawing.
    g.drawImage(checkerSheet, diceX[index] - dieOffsetX,
                diceY - (dieOffsetY + ((die - 1) * dieStep)) + scrollOffset,
                Graphics.LEFT | Graphics.TOP);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * The cube face is chosen by doublings: 0 uses cubeOffsetY, and each doubling moves the sheet up
   * by cubeStep, so 2 gives cubeOffsetY + 2 * cubeStep. The caller's clip is saved and restored.
   */
  public void drawCube(Graphics g, int doublings) {
    int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

    g.setClip(cubeX, cubeY + scrollOffset, cubeWidth, cubeHeight);
    g.drawImage(checkerSheet,
                cubeX - cubeOffsetX,   //-- x
                cubeY - (cubeOffsetY + ((  doublings  ) * cubeStep)) + scrollOffset,   //-- y
                Graphics.LEFT | Graphics.TOP);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

      public void drawPointCursor(Graphics g, int point, int frame) {
      // frame picks a column in the cursor sheet, from 0 to 5; values outside 0 to 25 for
      // point return without drawing.
      if(point > 25 || point < 0 || frame > 5) { return;  }
        int x = stackLeft[point], y = rowTop, anchor = Graphics.TOP | Graphics.LEFT;
        // Bottom-row points (12–23) and slot 25 align the cell's bottom edge to rowBottom.
        if(point > 11 && point < 24 || point == 25) { y = rowBottom - cellHeight + 1; }

        g.setClip(x, y + scrollOffset, cellWidth, cellHeight);

        // The sheet is shifted left by frame times cellWidth so the clip shows only that
        // cursor frame.
        g.drawImage(cursorSheet, x - frame * cellWidth, y + scrollOffset, anchor);
        // Resets the clip to the full screen rather than restoring the caller's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
      } 

  public void drawFrame(Graphics g) {
    // The cursor animates on the human's turn or when drawAll is set, unless a hint is showing on
    // the point the cursor is on.
    if((drawAll || appState.humanTurn) && !(showingHint && selectedPoint == fromPoint) ) {
      // pendingSelect repositions the cursor once. For a non-human player it goes to point 0
      // unless it is on 24. For a human whose point does not hold a white stack, the controller
      // moves it using the nextUp table.
      if(pendingSelect) {
        if(!appState.players.currentPoint().isHuman()) {
          if(selectedPoint != 24) selectedPoint = 0;
        }
        else if(model.getBoard().getColor(selectedPoint) !=
                 'W') {
          appState.advanceTo(nextUp, 'W', selectedPoint);
        }
        pendingSelect = false;
      }
      drawPointCursor(g, selectedPoint, animFrame);
      // Frames 0 to 3 cycle as the animation; frame 4 is the static cursor for the selected
      // origin.
      animFrame = (animFrame + 1) % 4;
    } else if(selectedPoint == fromPoint) {
      drawPointCursor(g, selectedPoint, 4);
    }
  }
  public int[] pointBounds(int point) {
    int[] dRect = new int[4];
    // Returns left, top, right and bottom corners.
    if(point < 12 || point == 24) {   // Top Row
      dRect[0] = stackLeft[point];
      dRect[1] = rowTop;
      dRect[2] = stackLeft[point] + cellWidth;
      dRect[3] = rowTop + cellHeight;
    }
    else if(point > 11 || point == 25) {  // Bottom Row
      dRect[0] = stackLeft[point];
      dRect[1] = rowBottom - cellHeight;
      dRect[2] = stackLeft[point] + cellWidth;
      dRect[3] = rowBottom;
    }
    // A new array is returned on each call, so markDirty may keep it as dirtyRect itself.
    return dRect;
  }
  
  public void resetDirty() {
    clearDirtyRect();
  }

  /**
   * Resets to the full screen, not to an empty rectangle.
   */
  public synchronized void clearDirtyRect() {
    dirtyRect[0] = 0;
    dirtyRect[1] = 0;
    dirtyRect[2] = screenWidth;
    dirtyRect[3] = screenHeight;
  }

// X1,Y1 = Top Left X2,Y2 = Lower Right
  public synchronized void markDirty(int[] r) {
    // An all-zero rectangle counts as empty and is replaced by r itself (the same array, not a
    // copy). Otherwise the two rectangles are unioned: {10,5,30,20} with {25,15,40,35} gives
    // {10,5,40,35}.
    if((dirtyRect[0] == 0) &&
    (dirtyRect[1] == 0) &&
    (dirtyRect[2] == 0) &&
    (dirtyRect[3] == 0)) {
      dirtyRect = r;
    }
    else {
      dirtyRect[0] = dirtyRect[0] < r[0] ? dirtyRect[0] : r[0];
      dirtyRect[1] = dirtyRect[1] < r[1] ? dirtyRect[1] : r[1];
      dirtyRect[2] = dirtyRect[2] > r[2] ? dirtyRect[2] : r[2];
      dirtyRect[3] = dirtyRect[3] > r[3] ? dirtyRect[3] : r[3];
        }
  }

  public void markPointDirty(int point) {    markDirty(pointBounds(point));  }

  public DataInputStream openResource(String filename) { 
    // The leading slash makes the lookup relative to the root of the application's resources.
    return new DataInputStream(this.getClass().getResourceAsStream("/" + filename)); 
  }
  
  /**
   * Collects bytes up to a carriage return, then reads and discards one more byte, so every line
   * must end with CR LF. At end of stream the exception is printed and whatever bytes were read
   * are returned.
   */
  public byte[] readLine(DataInputStream in) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte b;
    try {
      while((b = in.readByte()) != 13) out.write(b);
      in.readByte(); // eats nl
    } catch(Exception e) { e.printStackTrace(); }
    return out.toByteArray();
  }

  /**
   * The bytes are decoded with the platform's default encoding.
   */
  public String readString(DataInputStream in) { return new String(readLine(in)); }

  /**
   * No trimming is done, so stray spaces or an empty line make parseInt throw
   * NumberFormatException, which ends loadAssets.
   */
  public int readInt(DataInputStream in) {    return Integer.parseInt(readString(in)); }

  public boolean titleLoaded = false;
  /**
   * nextPage and prevPage do no bounds checks; callers should test hasNextPage or hasPrevPage
   * first.
   */
  public boolean hasPrevPage() { return pageIndex > 0; }
  public void nextPage() { pageIndex++; }
  public boolean hasNextPage() { return pageIndex < pageList.size() - 1; }

  public void prevPage() {  pageIndex--; }

  public void setText(String st) {
    pageIndex = 0;
    // Text passes through three stages: word wrap to the panel width, grouping into pages of
    // linesPerPage, and merging of small pages.
    pageList  = splitPages(paginate(wrapText(st, panelWidth)));
  }

  public Vector wrapText(String st, int lineWidth) {
    pageIndex = 0;
    String line = "",
           word = "";
    int    i = 0;
    // The appended space ensures the last word is also found by indexOf.
    st += " ";
    Vector lines = new Vector();

    while(i != -1) {
      i = st.indexOf(" ");
      if(i != -1) {
        word = st.substring(0, i);
        st   = st.substring(i + 1, st.length());
        // A lineBreak word ends the current line, even an empty one. Other words are added while
        // the candidate text stays narrower than lineWidth - 20; with lineWidth 94, a line keeps
        // growing while its width is under 74 pixels.
        if(word.equals(lineBreak)) {
          lines.addElement(line);
          line = "";
        }
        else 
          if(textFont.stringWidth(word + " " + line) < (lineWidth - 20)) {
          // Every line keeps a trailing space.
          line += word + " ";
        }
        else {
          lines.addElement(line);
          line = word + " ";
        }
      }
    }

    // A final partial line is kept only if it contains more than spaces.
    if(!line.trim().equals("")) lines.addElement(line);
    return lines;
  }

  public int    linesPerPage;
  public Vector paginate(Vector lines) {
    Vector page = new Vector(),
           out  = new Vector();

    for(int i = 0; i < lines.size(); i++) {
      String line = (String)lines.elementAt(i);
      // Lines containing lineBreak close the current page if it has lines and are then dropped.
      // Other lines fill pages up to linesPerPage, so with a limit of 3, seven lines give pages of
      // 3, 3 and 1.
      if(line.indexOf(lineBreak) != -1) {
        if(page.size() > 0) {
          out.addElement(page);
          page = new Vector();
        }
      }
      else {
        if(page.size() >= linesPerPage) {
          out.addElement(page);
          page = new Vector();
        }
        page.addElement(line);
      }
    }

    if(page.size() > 0) {
      out.addElement(page);
    }
    return out;
  }

  public Vector splitPages(Vector lines) {

    Vector page = new Vector(), out = new Vector();
    int pageSize = 0, total = 0;

    for (int i = 0; i < lines.size(); i++) {
      pageSize = ((Vector)lines.elementAt(i)).size();
      // Consecutive pages are merged while the running total plus the next page plus one separator
      // fits. With linesPerPage 5, pages of 2 and 2 merge into one page of 2 + 1 + 2 = 5 entries.
      if((total + pageSize + (total > 0 ? 1 : 0)) <= linesPerPage) {
        if (total > 0) {
          page.addElement(lineBreak);
          total++;
        }
        for (int l = 0; l < ((Vector)lines.elementAt(i)).size(); l++) {
          page.addElement(((Vector)lines.elementAt(i)).elementAt(l));
        }
        total += pageSize;
      }
      else {
        // Otherwise the page built so far is closed and the next one starts from this page's
        // lines.
        out.addElement(page);
        page = new Vector();
        for (int l = 0; l < ((Vector)lines.elementAt(i)).size(); l++) {
          page.addElement(((Vector)lines.elementAt(i)).elementAt(l));
        }
        total = ((Vector)lines.elementAt(i)).size();
      }
    }
    // The last page is always added, so empty input yields one empty page.
    out.addElement(page);
    return out;
  }


  public void drawTextBox(Graphics g) {
    // Does nothing until setText has produced pages.
    if(pageList == null) return;
    // This local value of 3 hides the arrowWidth field for the rest of the method.
    int arrowWidth  = 3;
    int innerBreadth     = 2;
    int centerX     = panelX + (panelWidth >> 1);
    int topY        = panelY + innerBreadth;
    Vector page     = (Vector)pageList.elementAt(pageIndex);
    int arcRadius   = 12;

    // Set Default Text Options
    g.setColor(colorWhite);
    g.setFont(textFont);

    // Calculate the size of this panel
    panelHeight = lineHeight * page.size() + 2 * arrowWidth + (2 * innerBreadth) * 2;
    int bottomY     = panelY + panelHeight - innerBreadth;

    // Blanks the panel area to white before the shadow, border and fill are drawn over it.
    g.setClip(panelX + 2, panelY + 2, panelWidth + 3, panelHeight + 3);
    g.drawImage(textBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);

    g.setColor(colorBlack);
    g.fillRoundRect(panelX + 5, panelY + 5, panelWidth + 5, panelHeight + 5, arcRadius, arcRadius);
    g.setColor(colorMaroon);
    g.fillRoundRect(panelX - 2, panelY - 2, panelWidth + 6, panelHeight + 6, arcRadius, arcRadius);

    g.setColor(colorTeal);
    g.fillRoundRect(panelX, panelY, panelWidth, panelHeight + 1, arcRadius, arcRadius);
    g.setColor(colorBlack);
    g.drawRoundRect(panelX, panelY, panelWidth, panelHeight + 1, arcRadius, arcRadius);

    g.setColor(colorWhite);

    // A down arrow marks further pages; on the last page "<OK>" is drawn instead.
    if(hasNextPage()) {
      g.drawLine(centerX, bottomY, centerX - arrowWidth, bottomY - arrowWidth);
      g.drawLine(centerX, bottomY, centerX + arrowWidth, bottomY - arrowWidth);
    } else  g.drawString("<OK>", centerX, panelY + panelHeight, Graphics.BOTTOM | Graphics.HCENTER);

    // A counter such as "2/3" appears only when there is more than one page.
    if(pageList.size() > 1)
      g.drawString("" + (pageIndex + 1) + "/" + pageList.size(),
                   panelX + panelWidth - 3, panelY + panelHeight,
                   Graphics.BOTTOM | Graphics.RIGHT);

    if(hasPrevPage()) {
      g.drawLine(centerX, topY, centerX - arrowWidth, topY + arrowWidth);
      g.drawLine(centerX, topY, centerX + arrowWidth, topY + arrowWidth);
    }

    for(int i = 0; i < page.size(); i++) {
      g.drawString((String)page.elementAt(i),
                   centerX,
                   panelY + 2 + (innerBreadth << 1) + (lineHeight * i),
                   Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * plist[0] is the title and plist[selection + 1] is the option shown, so selection is zero-based
   * over the options. The box sits at a fixed position of (10, 10).
   */
  public void drawPromptWithArrow(Graphics g, String[] plist, byte selection) {
    // Set up variables to be used in the drawing.
    g.setFont(textFont);
    int promptHeight     = lineHeight * 2;
    int promptWidth      = textFont.stringWidth(plist[selection + 1]);        // Size of this box
    // The box is as wide as the option or the title plus 20, whichever is wider, plus another 20
    // for the ">>" marker and padding.
    int tpadding    = (textFont.stringWidth(plist[0]) + 20);
    if(tpadding > promptWidth) promptWidth = tpadding;
    promptWidth += 20;

    // Restore the background under the text panel
    g.setClip(panelX + 2, panelY + 2, panelWidth + 3, panelHeight + 3);
    g.drawImage(textBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);
    int arcRadius = 12;
    g.setClip(12, 12, promptWidth, promptHeight + 1);
    g.drawImage(textBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(colorBlack);
    g.fillRoundRect(12, 12, promptWidth + 3, promptHeight + 3, arcRadius, arcRadius);
    g.setColor(colorMaroon);
    g.fillRoundRect(8, 8, promptWidth + 6, promptHeight + 6, arcRadius, arcRadius);

    g.setColor(colorTeal);
    g.fillRoundRect(10, 10, promptWidth, promptHeight, arcRadius, arcRadius);
    g.setColor(colorBlack);
    g.drawRoundRect(10, 10, promptWidth, promptHeight, arcRadius, arcRadius);

    g.setColor(colorWhite);
    g.drawString(plist[0], 24, 12, Graphics.TOP | Graphics.LEFT);
    g.drawString(plist[selection + 1], 24, 12 + lineHeight, Graphics.TOP | Graphics.LEFT);
    g.drawString(">>", 14, 12 + lineHeight, Graphics.TOP | Graphics.LEFT);

  }

  /**
   * plist[0] is wrapped to boxWidth and drawn in bold as a header, and plist[1] onward are the
   * options; ">>" marks option selection + 1.
   */
  public void drawMenuBox(Graphics g, String[] plist, byte selection) {
    g.setFont(textFont);
    Vector lines  = wrapText(plist[0], boxWidth);
    // This local hides the panelHeight field. For example, a 2-line header with 3 options
    // (plist.length 4) at lineHeight 12 gives 12 * (4 + 2 - 1) = 60.
    int panelHeight = lineHeight * (plist.length + lines.size() - 1);

    g.setClip(boxX, boxY, boxWidth, panelHeight + 1);
    g.drawImage(textBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);
    int arcRadius = 12;
    g.setColor(colorBlack);
    g.fillRoundRect(boxX + 5, boxY+5, boxWidth + 5, panelHeight + 5, arcRadius, arcRadius);
    g.setColor(colorMaroon);
    g.fillRoundRect(boxX - 2, boxY-2, boxWidth + 6, panelHeight + 6, arcRadius, arcRadius);

    g.setColor(colorTeal);
    g.fillRoundRect(boxX, boxY, boxWidth, panelHeight + 1, arcRadius, arcRadius);
    g.setColor(colorBlack);
    g.drawRoundRect(boxX, boxY, boxWidth, panelHeight + 1, arcRadius, arcRadius);


    int midWidth = boxX + (boxWidth >> 1);

    g.setColor(colorWhite);
    g.setFont(bFont);
    for(int i = 0; i < lines.size(); i++) {
      g.drawString((String)lines.elementAt(i),
                   midWidth,
                   boxY + boxTextPad + lineHeight * i,
                   Graphics.TOP | Graphics.HCENTER);
    }
    g.setFont(textFont);
    // The header's last row is the base, so option 1 lands one row below the header.
    int secondLineY = boxY + boxTextPad + lineHeight * (lines.size() - 1);
    for(int i = 1; i < plist.length; i++) {
      g.drawString(plist[i],
                   midWidth,
                   secondLineY + lineHeight * i,
                   Graphics.TOP | Graphics.HCENTER);
      if(selection + 1 == i)
        g.drawString(">>", boxX + arrowOffset,
                     secondLineY + lineHeight * i,
                     Graphics.TOP | Graphics.LEFT);
    }
  }
  /**
   * loadMax equals the sum of all progress steps: 10 from loadTitle plus 21 steps of 10 in
   * loadAssets.
   */
  private int loadStep, loadTotal, loadProgress, loadMax = 220;

  private void advanceProgress(int amount) {
    loadProgress += amount;
    // serviceRepaints blocks until paint runs, so each load step is drawn right away.
    repaint(); serviceRepaints();
  }

  /**
   * firstDraw stays true until the board has been rendered into backBuffer.
   */
  public boolean pendingRedraw, splashLoaded = false, firstDraw = true;

  Image offscreenImage;
  Graphics offscreen;

  /**
   * While set, drawBoard marks fromPoint with a cursor, and drawFrame stops animating the cursor
   * when it sits on fromPoint.
   */
  public boolean showingHint;

  private Game model;
  private Board boardModel;
  private GameController appState;
  /**
   * When set, drawFrame repositions the cursor once on its next call and then clears the flag.
   */
  public boolean pendingSelect = false;

  private Backgammon game;

}
