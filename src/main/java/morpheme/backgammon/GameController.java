/*
 * Runs a backgammon match between the human, who moves white ('W') stones, and the computer, which
 * moves black ('B') stones, on its own game thread. run loops until paused, steps the MessageQueue
 * through the splash, title and menu screens by counting frames, and passes each pending key to
 * handleKey. handleKey branches on awaitingInput and on the queue's current type, then changes the
 * board through position and model. The canvas fields (selectedPoint, fromPoint, showingHint,
 * firstDraw and the dirty rectangle) are shared with drawing and must be set before each repaint.
 * saveGame and loadGame keep a single record in an RMS record store.
 */
package morpheme.backgammon;

import com.siemens.mp.game.Light;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import morpheme.backgammon.ai.AiPlayer;

/**
 * Implements Runnable so startThread can run the loop in run. Each pass of that loop, and every
 * handleKey call made from it, holds this object's monitor.
 */
public class GameController implements Runnable {

	public boolean finished = false;
	public GameCanvas canvas;
	public Backgammon game;
	public Game model;
	public MessageQueue flow;
	public Board position;
	public PointCycle players;
	public Move[] moves;
	public AiPlayer computer;
	public final static byte PLAYER_NONE = 0, PLAYER_HUMAN = 1, PLAYER_OPPONENT = 2, PLAYER_DRAW = 3;

	/**
	 * handleKey compares the key code copied out of canvas.lastKey against these values.
	 */
	public final static int KEY_LEFT_SOFT = -61, KEY_RIGHT_SOFT = -62, KEY_UP = -59, KEY_DOWN = -60, KEY_SELECT = -4,
			KEY_ENTER = -11, KEY_BACK = -1;

	// Key codes of the numeric keypad
	public final static int KEY_NUM1 = 49, KEY_NUM3 = 51, KEY_NUM2 = 50, KEY_NUM4 = 52, KEY_NUM5 = 53, KEY_NUM6 = 54,
			KEY_NUM8 = 56, STONES_PER_SIDE = 5, KEY_NUM_L = 108;

	// Variables used in various methods
	private boolean paused, playerConceded, opponentConceded, turnEnded, newGameMenuOpen;
	/**
	 * True only while playComputerTurn is animating and applying the computer's moves.
	 */
	public boolean computerMoving = false;
	/**
	 * When awaitingInput is true, handleKey treats keys as title-menu navigation and not as board
	 * input.
	 */
	public boolean humanTurn, awaitingInput, gameInProgress, started;
	public boolean moveSelected, soundEnabled;
	private int moveIndex, pendingIndex;
	/**
	 * delayMs is the pause in milliseconds used by pauseBriefly, which is 500 ms per call.
	 */
	private int delayMs = 500, cursorPoint, frameCounter, idleCounter = 20;
	/**
	 * menuSelection is the 1-based title-menu row. moveDelay is the number of repaint frames that
	 * waitFrames spins for.
	 */
	public int menuSelection = 1, moveDelay = 8, delayCounter = 0, spareCounter;
	/**
	 * Holds the legal moves from fromPoint, filled when a stone is selected. moveIndex selects the
	 * current entry, and nextMoveIndex and prevMoveIndex step through it.
	 */
	private Vector movableStones;

	// Create strings for output text that will be shown to the user
	private String opponentTurnMsg = "Opponent's Turn", opponentTurnEndMsg = "Opponent's Turn ends",
			noMovesMsg = "No moves possible", noMovesStoneMsg = "No moves possible for this stone", wonMsg = "You have won",
			lostMsg = "You have lost", doubleAcceptedMsg = "Double accepted", doubleRejectedMsg = "Double rejected",
			youStartMsg = "You start", opponentStartsMsg = "Opponent starts", demoEndMsg = "End of Demo...";

	// String arrays for menus
	private String[] mainMenuItems, bearOffMenuItems, doubleMenuItems, newGameMenuItems;

	// For saving/loading game state
	public RecordStore recordStore = null;
	
	Random random = new Random();

	/**
	 * The order matters here. The queue needs this controller, the record store must be open
	 * before hasSavedGame counts records, and initGame comes last so that it queues the first
	 * screen.
	 */
	public GameController(Backgammon midlet, GameCanvas canvas) {
		game = midlet;
		this.canvas = canvas;
		this.flow = new MessageQueue(this);
		canvas.setState(this);
		Sound.initSound();
		initHook();
		// Open the record store, create it if needed
		try {
			// If opening fails, recordStore stays null. countRecords then catches the error and
			// returns 0, so the game starts with sound on and no load option.
			recordStore = RecordStore.openRecordStore("KlondikeSaveGames", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Turn sound on when there is no saved game
		if (!hasSavedGame())
			soundEnabled = true;
		// Initialize a new game
		initGame();
	}

	/**
	 * Builds a fresh model, board and computer player bound to that model, registering the human
	 * entry before the computer entry. On the first call (started is false) it queues TYPE_NONE so
	 * run begins the splash sequence. Later calls set awaitingInput so keys go back to the title
	 * menu.
	 */
	public void initGame() {
		model = new Game();
		canvas.setModel(model);
		computer = new AiPlayer(model);
		players = model.getTurns();
		players.addPoint(new PlayerName("Alex", true));
		players.addPoint(new PlayerName(AiPlayer.name, false));
		position = model.getBoard();
		position.newGame();
		canvas.firstDraw = true;
		canvas.clearDirtyRect();
		playerConceded = false;
		opponentConceded = false;
		// randomSide yields 0 or 1, and that value picks which registered entry moves first.
		players.setCursor(randomSide());
		canvas.selectedPoint = 0;
		// Gives the default cursor point 5 * 5 - 2 = 23.
		cursorPoint = STONES_PER_SIDE * 5 - 2;
		menuSelection = 1;
		if (!started) {
			flow.addType(MessageQueue.TYPE_NONE);
			started = true;
		} else
			awaitingInput = true;
	}
	
	/**
	 * Clears awaitingInput so keys reach the board, then queues a start message. Dismissing that
	 * message in the TYPE_PAUSE branch calls either showMainMenu or playComputerTurn.
	 */
	public void startTurn()
	{
		awaitingInput = false;
		gameInProgress = true;
		canvas.firstDraw = true;
		canvas.pendingSelect = true;
		if (flow.currentType() != MessageQueue.TYPE_MENU)
			flow.addType(MessageQueue.TYPE_MENU);
		// When the current player is the human, the message shown is "You start". The computer as
		// current player gets "Opponent starts". The TYPE_PAUSE case of handleKey relies on this
		// exact pairing of message and side.
		if (players.currentPoint().isHuman())
		{
			humanTurn = false;
			flow.addText(youStartMsg, (byte) 1);
		}
		else {
			humanTurn = false;
			flow.addText(opponentStartsMsg, (byte) 1);
		}
	}

	private void initHook() {
	}

	private void reinit() {
		initHook();
	}

	// スレッド開始
	public void startThread() {
		paused = false;
		new Thread(this).start();
	}

	// スレッド停止
	public void stopThread() {
		// run checks paused only between passes, so the current pass finishes before the loop
		// stops.
		paused = true;
		// ゲームスレッド停止時に最後の描画を行う
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public void onEvent(byte evt) {
	}

	public boolean isStopped() {
		return paused;
	}

	// ゲーム処理
	public void run() {
		// Each pass sleeps 2 ms while holding the monitor, keeps the device light on, advances the
		// intro screens, handles at most one key, repaints, and lets the queue advance timed
		// entries.
		while (!paused) {
			synchronized (this) { // 同期化
				try {
					Thread.sleep(2);
					Light.setLightOn();
					// The intro waits in TYPE_NONE until the canvas reports the splash image
					// loaded. It then shows TYPE_TEXT and starts loading the title.
					if (flow.currentType() == MessageQueue.TYPE_NONE) {
						if (canvas.splashLoaded) {
							flow.addType(MessageQueue.TYPE_TEXT);
							canvas.repaint();
							canvas.serviceRepaints();
							canvas.loadTitle();
						}
					}
					// frameCounter counts passes spent in TYPE_TEXT and, later, in TYPE_CHOICE,
					// and it is reset at each transition. For example, TYPE_TEXT needs 5 passes
					// plus a loaded title, and TYPE_CHOICE needs 108 passes, which is at least 216
					// ms at 2 ms each.
					if (flow.currentType() == MessageQueue.TYPE_TEXT)
						frameCounter++;
					if (frameCounter >= 5)
						if (canvas.titleLoaded)
							if (flow.currentType() == MessageQueue.TYPE_TEXT) {
								frameCounter = 0;
								flow.addType(MessageQueue.TYPE_CHOICE);
								canvas.repaint();
								canvas.serviceRepaints();
								canvas.loadAssets();
								playSound(0);
							}
					if (flow.currentType() == MessageQueue.TYPE_CHOICE)
						frameCounter++;
					// After the intro, the loop opens the title menu (TYPE_CLOSE) and routes keys
					// to it by setting awaitingInput.
					if (frameCounter >= 108)
						if (flow.currentType() == MessageQueue.TYPE_CHOICE) {
							frameCounter = 0;
							awaitingInput = true;
							flow.addType(MessageQueue.TYPE_CLOSE);
						}
					// The loop handles lastKey only when it differs from -500, and it resets the
					// field to -500 after copying it. Each key press is therefore handled once,
					// even if several passes see it.
					if (canvas.lastKey != -500) {
						int key = canvas.lastKey;
						canvas.lastKey = -500;
						handleKey(key);
					}
					// This range check relies on the numeric order of the MessageQueue constants.
					// Screens from TYPE_TIMER to TYPE_BYTE, and TYPE_IF, are not repainted here;
					// handleKey repaints them after each key.
					if (flow.currentType() < MessageQueue.TYPE_TIMER
							|| flow.currentType() > MessageQueue.TYPE_BYTE) {
						if (flow.currentType() != MessageQueue.TYPE_IF) {
							canvas.repaint();
							canvas.serviceRepaints();
						}
					}
					flow.advanceTimed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public byte randomSide() {
		// Math.abs(Integer.MIN_VALUE) stays negative, but MIN_VALUE % 2 is 0, so the result is
		// still 0 or 1.
		return (byte) (Math.abs(random.nextInt()) % 2);
	}
	
	/**
	 * Hands the turn to the next player unless the game is over. If the next player is the
	 * human, the main menu is shown. Otherwise dice are rolled for the new current player.
	 */
	public void finishTurn()
	{
		// Once one side has no stones left, nothing changes here. The turn stays with the current
		// player and no pause happens.
		if (!position.hasOneSideEmpty()) {
			players.advance();
			if (players.currentPoint().isHuman()) {
				canvas.firstDraw = true;
				canvas.pendingRedraw = false;
				showMainMenu();
			} else {
				position.rollDice();
				canvas.firstDraw = true;
			}
			pauseBriefly();
		}
	}

	/**
	 * Repaints first so the new state is visible, then blocks the game thread for delayMs. An
	 * interrupt only shortens the wait.
	 */
	public void pauseBriefly() {
		canvas.repaint();
		canvas.serviceRepaints();
		try {
			Thread.sleep(delayMs);
		} catch (Exception e) {
		}
	}

	/**
	 * When point 24 holds a black stone, the list is just [24]. Otherwise it lists every point
	 * from 0 to 25 holding black, in ascending order. The list is empty when there is none.
	 */
	public Vector findOpponentStones() {
		Vector opponentStones = new Vector();
		if (position.getColor(24) != 'B') {
			for (int point = 0; point < 26; ++point) {
				if (position.getColor(point) == 'B')
					opponentStones.addElement(new Integer(point));
			}
		} else
			opponentStones.addElement(new Integer(24));
		return opponentStones;
	}

	// Moves the computer's stones
	public void playComputerTurn() {
		// The AI picks its moves once, before the loop. The loop then plays them one at a time and
		// stops early when the dice run out, black has no legal move, or the game ends.
		computerMoving = true;
		canvas.drawAll = false;
		humanTurn = false;
		canvas.showingHint = false;
		canvas.pendingRedraw = true;
		canvas.clearDirtyRect();
		moves = computer.chooseMoves();
		for (int i = 0; i < moves.length && !position.noDiceLeft()
				&& position.hasLegalMove('B')
				&& !position.hasOneSideEmpty(); i++) {
			// The cursor walks over black stones, one frame delay per stop, until it reaches the
			// move's source point. This makes the choice visible before the move is made.
			Vector opponentStones = findOpponentStones();
			canvas.selectedPoint = ((Integer) opponentStones.elementAt(0))
					.intValue();
			canvas.drawAll = true;
			for (int p = 0; p < opponentStones.size(); p++) {
				canvas.markPointDirty(canvas.selectedPoint);
				canvas.selectedPoint = ((Integer) opponentStones.elementAt(p))
						.intValue();
				waitFrames();
				if (moves[i].getFrom() == ((Integer) opponentStones
						.elementAt(p)).intValue()) {
					break;
				}
			}
			canvas.showingHint = true;
			moveSelected = true;
			canvas.fromPoint = moves[i].getFrom();
			canvas.firstDraw = true;
			// The cursor then steps through the legal destinations from that point until it
			// reaches the chosen target.
			Vector computerMoves = position.legalMovesFrom(canvas.fromPoint, 'B');
			waitFrames();
			for (int j = 1; j < computerMoves.size(); j++) {
				int to = ((Move) computerMoves.elementAt(j)).getTo();
				if (to < 24 && moves[i].getTo() >= 0) {
					canvas.markPointDirty(canvas.selectedPoint);
					canvas.selectedPoint = to;
				}
				waitFrames();
				if (moves[i].getTo() == to) {
					break;
				}
			}

			// The cursor is placed on the target only when the target is a board point from 0 to
			// 23.
			if (moves[i].getTo() < 24 && moves[i].getTo() >= 0)
				canvas.selectedPoint = moves[i].getTo();
			model.applyMoves(new Move[] { moves[i] });
			canvas.showingHint = false;
			canvas.firstDraw = true;
			canvas.clearDirtyRect();
			waitFrames();
			canvas.drawAll = false;
			canvas.clearDirtyRect();
		}
		canvas.drawAll = true;
		// If the game continues, the queued message leads to finishTurn when the human dismisses
		// it in TYPE_PAUSE.
		if (!position.hasOneSideEmpty()) {
			canvas.firstDraw = true;
			flow.addText(opponentTurnEndMsg, (byte) 1);
			canvas.pendingRedraw = false;
		} else
			finishGame();
		computerMoving = false;
	}

	// Waits the number of frames specified by moveDelay variable before going
	// back into the run loop
	public void waitFrames() {
		// Spins moveDelay repaint frames, 2 ms apart, on the calling thread. Because this runs
		// inside run's synchronized pass, no key is handled until it returns.
		delayCounter = moveDelay;
		try {
			while (delayCounter > 0) {
				delayCounter--;
				canvas.repaint();
				canvas.serviceRepaints();
				Thread.sleep(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Applies move to the point the player is currently at.
	public void applyMove() {
		// Moves the highlighted stone (fromPoint) to the cursor point for white. expandMoves is
		// applied to this move before it reaches the board.
		Move singleMove = new Move(canvas.fromPoint, canvas.selectedPoint, 'W');
		Move[] myMove = new Move[] { singleMove };
		canvas.pendingRedraw = true;
		canvas.firstDraw = true;
		canvas.clearDirtyRect();
		// Check to see if move can be applied.
		if (model.applyMoves(position.expandMoves(myMove))) {
			canvas.showingHint = false;
		} else if (!model.applyMoves(position.expandMoves(myMove))) {
			flow.addText("Invalid move!", (byte) 1);
		}
		// Check to see if player can move
		if (!position.noDiceLeft() && !position.hasOneSideEmpty() && !position.hasLegalMove(model.colorName(players.currentPoint()).charAt(0))) {
			flow.addText(noMovesMsg, (byte) 1);
		}
		// Check if turn is over.
		if (position.noDiceLeft() && !position.hasOneSideEmpty()) {
			canvas.pendingRedraw = false;
			canvas.clearDirtyRect();
			turnEnded = true;
			flow.addText(opponentTurnMsg, (byte) 1);
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/**
	 * Shows the end-of-demo message as a paused text with a full redraw, and stops treating the
	 * turn as the human's.
	 */
	public void endDemo() {
		canvas.pendingRedraw = false;
		humanTurn = false;
		flow.addText(demoEndMsg, (byte) 1);
		canvas.firstDraw = true;
		canvas.clearDirtyRect();
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	// Show the result of the game and play its sound
	public void finishGame() {
		// When a side is empty, the board's winner decides the message. Otherwise the concession
		// flags decide it. Sound effect 1 goes with a win and 2 with a loss. Either way the
		// new-game menu follows.
		canvas.pendingRedraw = false;
		if (position.hasOneSideEmpty()) {
			humanTurn = false;
			if (position.getWinner() == 'W') {
				flow.addText(wonMsg, (byte) 1);
				playSound(1);
			} else if (position.getWinner() == 'B') {
				flow.addText(lostMsg, (byte) 1);
				playSound(2);
				
			}
		} else {
			if (playerConceded) {
				flow.addText(lostMsg, (byte) 1);
				playSound(2);
			}
			if (opponentConceded) {
				flow.addText(wonMsg, (byte) 1);
				playSound(1);
			}
		}
		canvas.firstDraw = true;
		canvas.clearDirtyRect();
		canvas.repaint();
		canvas.serviceRepaints();
		// Prompt for a new game
		showNewGameMenu();
	}

	// Moves a white stone from the given point off the board
	public void bearOff(char color, int point) {
		// Only white stones are handled. Any other colour leaves the board unchanged.
		if (color == 'W') {
			// -11 is the destination used for bearing off. The same value is checked with isLegal
			// before the bear-off menu is offered.
			Move singleMove = new Move(point, -11, 'W');
			Move[] myMove = new Move[] { singleMove };
			model.applyMoves(myMove);
			canvas.showingHint = false;
		}
	}

	// Moves the cursor to the next stone of specified color
	public boolean advanceTo(int[] next, char color, int start) {
		// next maps each point to its neighbour in one cursor direction. The do-while moves at
		// least once, so the start point is revisited only after a full circuit. If no point of
		// that colour is found before returning to start, the result is false and the cursor ends
		// back on start.
		do {
			canvas.selectedPoint = next[canvas.selectedPoint];
		} while (position.getColor(canvas.selectedPoint) != color
				&& canvas.selectedPoint != start);

		return position.getColor(canvas.selectedPoint) == color;
	}

	// Finds if there are white stones on points between point 5 and the specified one
	public boolean hasWhiteAbove(int point) {
		// Scans points 5 down to point + 1. It is empty when point is 5 or more.
		for (int r = 5; r > point; --r)
			if (position.getColor(r) == 'W')
				return true;
		return false;
	}

	// Advances to the next point in the movableStones vector
	public void nextMoveIndex() {
		// Wraps around. With three entries, index 2 goes to 0, and the cursor moves to that
		// entry's destination.
		moveIndex++;
		if (moveIndex == movableStones.size())
			moveIndex = 0;
		canvas.selectedPoint = ((Move) movableStones.elementAt(moveIndex)).getTo();
	}

	// Advances to the previous point in the movableStones vector
	public void prevMoveIndex() {
		// Wraps around. With three entries, index 0 goes to 2.
		moveIndex--;
		if (moveIndex < 0)
			moveIndex = movableStones.size() - 1;
		canvas.selectedPoint = ((Move) movableStones.elementAt(moveIndex)).getTo();
	}

	public void handleKey(int key) {
		// Mark pointer as dirty
		canvas.markPointDirty(canvas.selectedPoint);
		// On the board during the human's turn, Back returns to the title menu without changing
		// the game.
		if ((flow.currentType() == MessageQueue.TYPE_MENU) && (humanTurn) && (key == KEY_BACK)) { // キーバックの受付
			awaitingInput = true;
			flow.addType(MessageQueue.TYPE_CLOSE);
		} else if (awaitingInput) {
			// The title menu has 5 rows with no save, 6 with a save, and 7 while a game is in
			// progress. For example, pressing Down on row 7 during a game goes to row 1.
			if ((key == KEY_DOWN) || (key == KEY_NUM8)) {
				menuSelection++;
				int maxSelection;
				if (hasSavedGame())
					maxSelection = 6;
				else
					maxSelection = 5;
				if (gameInProgress)
					maxSelection = 7;
				if (menuSelection > maxSelection)
					menuSelection = 1;
			}
			// the user can move the arrow up the menu
			if ((key == KEY_UP) || (key == KEY_NUM2)) {
				menuSelection--;
				int maxSelection;
				if (hasSavedGame())
					maxSelection = 6;
				else
					maxSelection = 5;
				if (gameInProgress)
					maxSelection = 7;
				if (menuSelection < 1)
					menuSelection = maxSelection;
				canvas.repaint();
			}
			// what happens when the user presses select
			if ((key == KEY_SELECT) || (key == KEY_NUM1)
					|| (key == KEY_ENTER) || (key == KEY_NUM5)
					|| ((key == KEY_BACK) && (flow.currentType() == MessageQueue.TYPE_CLOSE))) {
				if (soundEnabled)
					Sound.stopSound();
				// Row 1 starts a new match when none is running. Otherwise it returns to the
				// board, showing the end-of-turn message if the human has no dice left.
				if (menuSelection == 1) {
					if (!gameInProgress) {
						startTurn();
						canvas.clearDirtyRect();
					} else {
						awaitingInput = false;
						flow.addType(MessageQueue.TYPE_MENU);
						if ((humanTurn) && (position.noDiceLeft())) {
							flow.addText(opponentTurnMsg, (byte) 1);
							canvas.repaint();
							canvas.serviceRepaints();
						} else {
							canvas.clearDirtyRect();
						}
					}
				}
				// The row numbers shift with the menu. Without a game but with a save, rows 2 to 6
				// are load, the TYPE_TIMER screens, the TYPE_IF screen, sound and exit. Without a
				// save, each of those moves up one row from the timer screens on. During a game,
				// rows 2 to 7 are new game, timer screens, the TYPE_IF screen, sound,
				// save-and-exit and exit.
				if (!gameInProgress) {
					if (hasSavedGame()) // セーブデータが有るときの動作です
					{
						if (menuSelection == 2) { // ロード
							// The save is deleted right after it is loaded, so a loaded game can
							// be resumed only once unless it is saved again.
							loadGame();
							gameInProgress = true;
							deleteSavedGame();
							awaitingInput = false;
							try {
								recordStore.closeRecordStore();
								recordStore = RecordStore.openRecordStore(
										"KlondikeSaveGames", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// When a load leaves the human as the current player, it is marked as
							// the human's turn here, and the cursor is restored.
							if (players.currentPoint().isHuman()) {
								humanTurn = true;
								if (position.getColor(25) == 'W')
									cursorPoint = 25;
								// cursorPoint is a private instance
								// variable that saves the position of
								// the cursor for load/save
								canvas.selectedPoint = cursorPoint;
							}
							if (turnEnded) {
								flow.addText(opponentTurnMsg,
										(byte) 1);
								canvas.repaint();
								canvas.serviceRepaints();
							} else {
								canvas.pendingRedraw = true;
								flow.addType(MessageQueue.TYPE_MENU);
							}
							canvas.clearDirtyRect();
						}
						if (menuSelection == 3) {
							awaitingInput = false;
							flow.addType(MessageQueue.TYPE_TIMER);
							flow.advanceTimed();
						}
						if (menuSelection == 4) {
							awaitingInput = false;
							flow.addType(MessageQueue.TYPE_IF);
							flow.advanceTimed();
						}
						if (menuSelection == 5) { // サウンド
							if (!soundEnabled)
								soundEnabled = true;
							else
								soundEnabled = false;
							canvas.repaint();
							canvas.serviceRepaints();
						}
						if (menuSelection == 6) { // 終了
							gameInProgress = false;
							game.destroyApp(true);
							game.notifyDestroyed();
						}
					} else {
						if (menuSelection == 2) {
							awaitingInput = false;
							flow.addType(MessageQueue.TYPE_TIMER);
							flow.advanceTimed();
						}
						if (menuSelection == 3) {
							awaitingInput = false;
							flow.addType(MessageQueue.TYPE_IF);
							flow.advanceTimed();
						}
						if (menuSelection == 4) {
							if (!soundEnabled)
								soundEnabled = true;
							else
								soundEnabled = false;
							canvas.repaint();
							canvas.serviceRepaints();
						}
						if (menuSelection == 5) {
							gameInProgress = false;
							game.destroyApp(true);
							game.notifyDestroyed();
						}
					}
				} else {
					if (menuSelection == 2) { // ニューゲーム
						awaitingInput = false;
						canvas.pendingRedraw = false;
						if (flow.currentType() != MessageQueue.TYPE_MENU)
							flow.addType(MessageQueue.TYPE_MENU);
						showNewGameMenu();
					}
					if (menuSelection == 3) {
						awaitingInput = false;
						flow.addType(MessageQueue.TYPE_TIMER);
						flow.advanceTimed();
					}
					if (menuSelection == 4) {
						awaitingInput = false;
						flow.addType(MessageQueue.TYPE_IF);
						flow.advanceTimed();
					}
					if (menuSelection == 5) { // サウンド
						if (!soundEnabled)
							soundEnabled = true;
						else
							soundEnabled = false;
						canvas.repaint();
						canvas.serviceRepaints();
					}
					if (menuSelection == 6) { // Save and exit
						saveGame();
						if (position.getColor(25) == 'W')
							cursorPoint = 25;
						try {
							recordStore.closeRecordStore();
						} catch (Exception e) {
							e.printStackTrace();
						}
						game.destroyApp(true);
						game.notifyDestroyed();
					}
					if (menuSelection == 7) { // 終了
						gameInProgress = false;
						game.destroyApp(true);
						game.notifyDestroyed();
					}
				}
			}
			canvas.repaint();
			canvas.serviceRepaints();
		} else {
			// Board-side input. What a key does depends on which screen type the queue is
			// currently showing.
			switch (flow.currentType()) {
			case MessageQueue.TYPE_MENU:
				if (humanTurn) {
					// Pointer movement
					if (key == KEY_LEFT_SOFT || key == KEY_NUM4) {
						// While a stone is selected, left and right cycle its legal destinations.
						// The direction flips for points 12 and above, other than 24.
						if (canvas.showingHint) {
							if (canvas.selectedPoint >= 12
									&& canvas.selectedPoint != 24)
								nextMoveIndex();
							else
								prevMoveIndex();
						} else {
							// A white stone on point 25 pins the cursor there. Otherwise the
							// cursor moves to the next white stone in that direction.
							if (position.getColor(25) == 'W')
							{
								canvas.selectedPoint = 25;
							}
							else 
								advanceTo(canvas.nextLeft, 'W', canvas.selectedPoint);
						}
					}
					if (key == KEY_RIGHT_SOFT || key == KEY_NUM6) {
						if (canvas.showingHint) {
							if (canvas.selectedPoint >= 12
									&& canvas.selectedPoint != 24)
								prevMoveIndex();
							else
								nextMoveIndex();
						} else {
							if (position.getColor(25) == 'W')
							{
								canvas.selectedPoint = 25;
							}
							else 
								advanceTo(canvas.nextRight, 'W', canvas.selectedPoint);
						}
					}

					if (key == KEY_UP || key == KEY_NUM2) {
						if (!canvas.showingHint) {
							if (position.getColor(25) == 'W')
							{
								canvas.selectedPoint = 25;
							}
							else 
								advanceTo(canvas.nextUp, 'W', canvas.selectedPoint);
						} else
							nextMoveIndex();
					}

					if (key == KEY_DOWN || key == KEY_NUM8) {
						if (!canvas.showingHint) {
							if (position.getColor(25) == 'W')
							{
								canvas.selectedPoint = 25;
							}
							else 
								advanceTo(canvas.nextDown, 'W', canvas.selectedPoint);
						} else
							prevMoveIndex();
					}

					// The first press picks the stone under the cursor and lists its moves. A
					// second press on the same point cancels the selection, and a press on another
					// point moves the stone there.
					if ((key == KEY_SELECT) || (key == KEY_NUM1)
							|| (key == KEY_ENTER) || (key == KEY_NUM5)) {
						if (!canvas.showingHint) {
							moveSelected = true;
							canvas.firstDraw = true;
							canvas.fromPoint = canvas.selectedPoint;
							canvas.showingHint = true;
							// highlight stone to be moved and find the
							// points it can move to
							movableStones = position.legalMovesFrom(canvas.fromPoint, 'W');
							moveIndex = 0;
							// Bearing off is offered only when isLegal accepts the move off the
							// board. Otherwise this handles an empty point, a real move, or a
							// point with a single option.
							if (position.canBearOff('W')) {
								// If the stone can be borne off, ask
								// whether to bear it off
								Move singleMove = new Move(canvas.fromPoint, -11, 'W');
								if (model.getValidator().isLegal(
										singleMove, position))
									showBearOffMenu();
								else if (!position.hasOneSideEmpty()) {
									if (position.getCount(canvas.selectedPoint) == 0) {
										flow.addText(
												"No stones on this thorn!",
												(byte) 1);
										canvas.showingHint = false;
									} else if (canvas.fromPoint != canvas.selectedPoint) {
										applyMove();
									} else if (canvas.fromPoint == canvas.selectedPoint
											&& position
													.hasLegalMove(model
															.colorName(
																	players.currentPoint())
															.charAt(0)))
										onlyOneMove();
									else if (!position.noDiceLeft()	&& !position.hasLegalMove(model.colorName(players.currentPoint()).charAt(0)))
										flow.addText(noMovesMsg,(byte) 1);
								} else {
									finishGame();
									canvas.clearDirtyRect();
								}

							} else {
								canvas.firstDraw = true;
								canvas.clearDirtyRect();
								if (!position.noDiceLeft()	&& !position.hasOneSideEmpty() && !position.hasLegalMove(model.colorName(players.currentPoint()).charAt(0))) {
									flow.addText(noMovesMsg,(byte) 1);
								} else {
									onlyOneMove();
								}
							}

						} else if (canvas.fromPoint == canvas.selectedPoint) {
							canvas.showingHint = false;
							canvas.firstDraw = true;
						} else if (canvas.fromPoint != canvas.selectedPoint) {
							canvas.pendingRedraw = true;
							applyMove();

							if (position.getColor(25) == 'W') {
								canvas.selectedPoint = 25;
							}
							canvas.firstDraw = true;
							canvas.clearDirtyRect();
						}
						// Updates the stored value for the cursor position
						cursorPoint = canvas.selectedPoint;
					}
				}
				break;
			case MessageQueue.TYPE_PAUSE:
				// Every branch below compares the dismissed message against these exact strings.
				// Changing any of the message texts changes which branch runs.
				if (flow.currentText().equals(opponentTurnMsg)) {
					humanTurn = false;
				}
				switch (key) {

				case KEY_SELECT:
				case KEY_NUM1:
				case KEY_ENTER:
				case KEY_NUM5:
				case KEY_BACK: {
					String curText = flow.currentText();
					canvas.drawAll = false;
					canvas.clearDirtyRect();
					if (!turnEnded) {
						flow.back();
					}
					canvas.repaint();
					canvas.serviceRepaints();
					// After the human's turn, the computer offers a double only when its AI
					// agrees, the cube is below 64, and the cube is owned by black or by nobody.
					// Otherwise the turn passes and the computer plays at once.
					if (curText.equals(opponentTurnMsg)
							|| curText.equals(noMovesMsg)
							|| curText.equals(doubleAcceptedMsg)) {
						if (turnEnded) {
							flow.addType(MessageQueue.TYPE_MENU);
							turnEnded = false;
						}
						if (computer.shouldDouble() && position.getCubeValue() < 64)
							if (model.getBoard().getCubeOwner() == 'B'
									|| model.getBoard().getCubeOwner() == ' ')
							{
								showDoubleMenu();
							}
							else
							{
								finishTurn();
								playComputerTurn();
							}
						else {
							finishTurn();
							playComputerTurn();
						}
					} else if (curText.equals(opponentTurnEndMsg))
						finishTurn();
					else if (curText.equals(doubleRejectedMsg))
						finishGame();
					else if (curText.equals(youStartMsg)) {
						canvas.pendingRedraw = false;
						showMainMenu();
					} else if (curText.equals(opponentStartsMsg)) {
						canvas.selectedPoint = 0;
						playComputerTurn();
					}

					break;
				}
				case KEY_DOWN:
				case KEY_NUM8:
					if (canvas.hasNextPage())
						canvas.nextPage();
					break;
				case KEY_UP:
				case KEY_NUM2:
					if (canvas.hasPrevPage())
						canvas.prevPage();
					break;
				}
				break;
			case MessageQueue.TYPE_ACTION:
				// メインメニュー入力
				if (!position.noDiceLeft() && !position.hasOneSideEmpty() && !position.hasLegalMove(model.colorName(players.currentPoint()).charAt(0)))
						flow.addText(noMovesMsg,(byte) 1);
				switch (key) {
				case KEY_DOWN:
				case KEY_NUM8:
					flow.nextChoice();
					break;
				case KEY_UP:
				case KEY_NUM2:
					flow.previousChoice();
					break;
				case KEY_SELECT:
				case KEY_NUM1:
				case KEY_ENTER:
				case KEY_NUM5:
				case KEY_BACK:
					// The level is the second argument passed to addMenu: 0 for the main menu, 1
					// for bear-off, 2 for the double offer and 3 for the new game. selectedIndex
					// counts options from 0, after the title row.
					switch (flow.currentLevelOf()) {
					case 0:
						switch (flow.selectedIndex()) {
						case 0:
							position.rollDice();
							humanTurn = true;
							canvas.showingHint = false;
							flow.addType(MessageQueue.TYPE_MENU);
							if (!position.noDiceLeft() && !position.hasOneSideEmpty()	&& !position.hasLegalMove(model.colorName(players.currentPoint()).charAt(0))) {
								flow.addText(noMovesMsg,(byte) 1);
							} else {
								// Marks point at which the cursor
								// starts each turn
								if (position.getColor(25) == 'W')
									cursorPoint = 25;
								// cursorPoint is a private instance
								// variable that saves the position of
								// the cursor
								canvas.selectedPoint = cursorPoint;
								// If the remembered point holds no white stone, the cursor moves
								// down to the next white stone.
								if (position.getColor(canvas.selectedPoint) == ' '
										|| position.getColor(canvas.selectedPoint) == 'B')
									advanceTo(canvas.nextDown, 'W', canvas.selectedPoint);
								flow.addType(MessageQueue.TYPE_MENU);
								canvas.pendingRedraw = true;
							}
							canvas.clearDirtyRect();
							canvas.firstDraw = true;
							break;
						case 1:
							// Doubling by user
							if (computer.shouldAcceptDouble()) {
								canvas.firstDraw = true;
								canvas.clearDirtyRect();
								flow.addType(MessageQueue.TYPE_MENU);
								position.doubleCube();
								position.transferCube();
								flow.addText("You offered a cube value of "+ position.getCubeValue()+ ". Your opponent accepts.",(byte) 1);
								canvas.pendingRedraw = false;
								showMainMenu();
							} else {
								canvas.firstDraw = true;
								canvas.clearDirtyRect();
								flow.addType(MessageQueue.TYPE_MENU);
								flow.addText("You offered a cube value of "+ (position.getCubeValue() * 2)+ ". Your opponent refuses and concedes the game.",(byte) 1);
								opponentConceded = true;
								finishGame();
							}
							break;
						}
						break;
					case 1:
						// ベアオフメニュー入力
						switch (flow.selectedIndex()) {
						case 0:
							bearOff('W', canvas.fromPoint);
							// If bearing off emptied the point, the cursor moves to another white
							// stone, downward if any white stone sits on a point between 5 and the
							// current one.
							if (position.getCount(canvas.selectedPoint) == 0)
								if (hasWhiteAbove(canvas.selectedPoint))
									advanceTo(canvas.nextDown, 'W', canvas.selectedPoint);
								else
									advanceTo(canvas.nextUp, 'W', canvas.selectedPoint);
							canvas.firstDraw = true;
							canvas.clearDirtyRect();
							// Return to the game board
							flow.addType(MessageQueue.TYPE_MENU);
							if (position.hasOneSideEmpty())
								finishGame();
							else if (position.noDiceLeft()) {
								flow.addText(opponentTurnMsg,(byte) 1);
								canvas.repaint();
								canvas.serviceRepaints();
							}
							break;
						case 1:
							canvas.firstDraw = true;
							canvas.clearDirtyRect();
							canvas.showingHint = false;
							// Close menu and return to game board
							flow.addType(MessageQueue.TYPE_MENU);
							break;
						}
						break;
					case 2:
						// ダブルメニュー入力
						switch (flow.selectedIndex()) {
						case 0: // Acceptance by user
							flow.addType(MessageQueue.TYPE_MENU);
							canvas.firstDraw = true;
							canvas.clearDirtyRect();
							position.doubleCube();
							// The cube owner is set to black before transferCube is called.
							if (position.getCubeOwner() != 'B')
								position.setCubeOwner('B');
							position.transferCube();
							flow.addText(doubleAcceptedMsg,(byte) 1);
							break;
						case 1: // Decline by user
							flow.addType(MessageQueue.TYPE_MENU);
							canvas.firstDraw = true;
							canvas.clearDirtyRect();
							flow.addText(doubleRejectedMsg,(byte) 1);
							playerConceded = true;
							canvas.pendingRedraw = false;
							finishGame();
							break;
						}
						break;
					case 3:
						// ニューゲーム入力
						switch (flow.selectedIndex()) {
						// initGame sets awaitingInput, because started is already true. startTurn
						// then clears it again, so play begins directly.
						case 0:
							newGameMenuOpen = false;
							initGame();
							startTurn();
							break;
						case 1:
							// Resume the current match
							newGameMenuOpen = false;
							// Resuming goes back to the board only if the match is still undecided
							// and nobody conceded. Otherwise the match is reset and the title menu
							// opens.
							if (!position.hasOneSideEmpty()) {
								if ((humanTurn) && (position.noDiceLeft())) {
									flow.addType(MessageQueue.TYPE_MENU);
									flow.addText(opponentTurnMsg,(byte) 1);
									canvas.repaint();
									canvas.serviceRepaints();
								} else if (!opponentConceded && !playerConceded) {
									canvas.pendingSelect = true;
									flow.addType(MessageQueue.TYPE_MENU);
									canvas.clearDirtyRect();
								} else {
									gameInProgress = false;
									initGame();
									flow.addType(MessageQueue.TYPE_CLOSE);
								}
							} else {
								canvas.pendingSelect = true;
								gameInProgress = false;
								initGame();
								flow.addType(MessageQueue.TYPE_CLOSE);
							}
							break;
						default:
							break;
						}
						break;
					}
					break;
				}
				break;
			case MessageQueue.TYPE_TIMER:
				// TYPE_TIMER, TYPE_JUMP, TYPE_ELSE, TYPE_CASE and TYPE_BYTE form a chain. Each
				// listed key moves to the next screen, and from TYPE_BYTE back to the title menu,
				// so five presses from TYPE_TIMER return there. Any key still lets the queue
				// advance timed entries.
				if (key == KEY_RIGHT_SOFT || key == KEY_NUM6 || key == KEY_NUM5 || key == KEY_BACK
						|| key == KEY_NUM3 || key == KEY_SELECT || key == KEY_ENTER) {
					flow.addType(MessageQueue.TYPE_JUMP);
				}
				flow.advanceTimed();
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			case MessageQueue.TYPE_JUMP:
				if (key == KEY_RIGHT_SOFT || key == KEY_NUM6 || key == KEY_NUM5 || key == KEY_BACK
						|| key == KEY_NUM3 || key == KEY_SELECT || key == KEY_ENTER) {
					flow.addType(MessageQueue.TYPE_ELSE);
				}
				flow.advanceTimed();
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			case MessageQueue.TYPE_ELSE:
				if (key == KEY_RIGHT_SOFT || key == KEY_NUM6 || key == KEY_NUM5 || key == KEY_BACK
						|| key == KEY_NUM3 || key == KEY_SELECT || key == KEY_ENTER) {
					flow.addType(MessageQueue.TYPE_CASE);
				}
				flow.advanceTimed();
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			case MessageQueue.TYPE_CASE:
				if (key == KEY_RIGHT_SOFT || key == KEY_NUM6 || key == KEY_NUM5 || key == KEY_BACK
						|| key == KEY_NUM3 || key == KEY_SELECT || key == KEY_ENTER) {
					flow.addType(MessageQueue.TYPE_BYTE);
				}
				flow.advanceTimed();
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			case MessageQueue.TYPE_BYTE:
				if (key == KEY_RIGHT_SOFT || key == KEY_NUM6 || key == KEY_NUM5 || key == KEY_BACK
						|| key == KEY_NUM3 || key == KEY_SELECT || key == KEY_ENTER) {
					flow.addType(MessageQueue.TYPE_CLOSE);
					awaitingInput = true;
				}
				flow.advanceTimed();
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			case MessageQueue.TYPE_IF:
				// Any of the listed keys closes this screen and returns to the title menu. Other
				// keys are ignored.
				switch (key) {
				case KEY_RIGHT_SOFT:
				case KEY_ENTER:
				case KEY_SELECT:
				case KEY_BACK:
				case KEY_NUM3:
				case KEY_NUM5:
				case KEY_NUM6:
					flow.addType(MessageQueue.TYPE_CLOSE);
					awaitingInput = true;
					flow.advanceTimed();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	public boolean onlyOneMove() {
		// A stone whose move list has exactly one entry is reported as having no moves, and its
		// selection is cancelled.
		if (movableStones.size() == 1) {
			flow.addText(noMovesStoneMsg, (byte) 1);
			canvas.showingHint = false;
			return true;
		} else
			return false;
	}

	public void showMainMenu() {
		// Offering a double is listed only while the cube is below 64 and is owned by nobody or by
		// white. Element 0 is the menu title, not a choice.
		if ((position.getCubeOwner() == ' ' && position.getCubeValue() < 64)
				|| (position.getCubeOwner() == 'W' && position.getCubeValue() < 64)) {
			mainMenuItems = new String[3];
			mainMenuItems[0] = "Your turn";
			mainMenuItems[1] = "Roll dice";
			mainMenuItems[2] = "Offer double";
		}
		else if (position.getCubeOwner() == 'B' || position.getCubeValue() == 64)	{
			mainMenuItems = new String[2];
			mainMenuItems[0] = "Your turn";
			mainMenuItems[1] = "Roll dice";
		}
		flow.addMenu(mainMenuItems, (byte) 0);
	}

	public void showBearOffMenu() {
		// The three strings are built only when white can bear off.
		if (position.canBearOff('W')) {
			bearOffMenuItems = new String[3];
			bearOffMenuItems[0] = "Bear Off?";
			bearOffMenuItems[1] = "Yes";
			bearOffMenuItems[2] = "No";
		}
		flow.addMenu(bearOffMenuItems, (byte) 1);
	}

	public void showDoubleMenu() {
		doubleMenuItems = new String[3];
		// The offer shows the cube value after doubling. For example, a cube of 8 is offered as
		// 16.
		doubleMenuItems[0] = "Opponent offers a double of "+(position.getCubeValue() * 2);
		doubleMenuItems[1] = "Yes";
		doubleMenuItems[2] = "No";
		flow.addMenu(doubleMenuItems, (byte) 2);
	}

	public void showNewGameMenu() {
		newGameMenuOpen = true;
		newGameMenuItems = new String[3];
		newGameMenuItems[0] = "Start new game?";
		newGameMenuItems[1] = "Yes";
		newGameMenuItems[2] = "No";
		flow.addMenu(newGameMenuItems, (byte) 3);
	}

	// Saves the current game using RecordStore
	public void saveGame() {
		try {
			// Old records are deleted first, so the store never holds more than this one save.
			deleteSavedGame();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The write order is players, board, cursorPoint, turnEnded and soundEnabled. loadGame
			// must read the fields back in the same order.
			players.writeTo(out);
			position.save(out);
			out.writeInt(cursorPoint);
			out.writeBoolean(turnEnded);
			// Save sound option
			out.writeBoolean(soundEnabled);
			byte[] gameData = bytes.toByteArray();
			recordStore.addRecord(gameData, 0, gameData.length);
			recordStore.closeRecordStore();
			recordStore = RecordStore.openRecordStore("KlondikeSaveGames",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Loads a game using RecordStore
	public void loadGame() {
		try {
			DataInputStream in;
			ByteArrayInputStream bais = null;
			if (!hasSavedGame())
				return;
			// Retrieving the first available record is sufficient
			// because only one save game is stored
			try {
				// Only the first id from the enumeration is read, which matches saveGame keeping a
				// single record.
				int id = recordStore.enumerateRecords(null, null, false)
						.nextRecordId();
				byte[] data = recordStore.getRecord(id);
				bais = new ByteArrayInputStream(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			in = new DataInputStream(bais);
			// If fetching the record failed, bais is still null, and reading throws into the outer
			// catch. The fields that were not read keep their current values.
			players.readFrom(in);
			position.load(in);
			cursorPoint = in.readInt();
			turnEnded = in.readBoolean();
			soundEnabled = in.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Checks for saved states using RecordStore
	public boolean hasSavedGame() {
		try {
			// Any failure while counting counts as no save.
			return countRecords(recordStore) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Count the number of records in the recordStore
	public int countRecords(RecordStore store) {
		try {
			int anzahl = 0;
			// Counts by stepping through an enumeration of every record in the field recordStore,
			// and returns 0 on any error.
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				enumeration.nextRecordId();
				anzahl++;
			}
			return anzahl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// Deletes a saved game using RecordStore
	public void deleteSavedGame() {
		try {
			int id = 0;
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			// Every record in the store is deleted, not only the first one.
			while (enumeration.hasNextElement()) {
				id = enumeration.nextRecordId();
				recordStore.deleteRecord(id);
			}
			// Close and reopen the record store for any further actions
			recordStore.closeRecordStore();
			recordStore = RecordStore.openRecordStore("KlondikeSaveGames",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSound(int effect) {
		// Return if sound option is turned off
		if (soundEnabled == false)
			return;
		// Effect 0 plays at the end of the title screen, 1 on a win and 2 on a loss.
		Sound.playSound(effect);
	}
	
	public void pauseGame() {
		// Only the game thread stops here. The match state stays as it is, and startThread resumes
		// the loop.
		stopThread();
	}

}
