/*
 * Keeps a fixed run of 20 UI states in parallel arrays, with currentIndex the state being shown
 * and queuedIndex the last one queued. A timed entry fires once the clock passes its time, through
 * advanceTimed, which steps forward and hands the new type to the controller. Untimed entries use
 * -1 and are due at once. Pause, action and link entries wait for the player; while one is
 * current, new text, choices or menus are inserted below it rather than appended. reset rebuilds
 * the arrays and starts at a menu.
 */
package morpheme.backgammon;

public class MessageQueue {
    public static final byte CAPACITY = 20;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_TEXT = 1;
    public static final byte TYPE_CHOICE = 2;
    public static final byte TYPE_SPACER = 3;
    public static final byte TYPE_MENU = 4;
    public static final byte TYPE_PAUSE = 5;
    public static final byte TYPE_SCREEN = 6;
    public static final byte TYPE_ACTION = 7;
    public static final byte TYPE_BREAK = 8;
    public static final byte TYPE_GROUP = 9;
    public static final byte TYPE_LINK = 10;
    public static final byte TYPE_FORM = 11;
    public static final byte TYPE_MEDIA = 12;
    public static final byte TYPE_TIMER = 13;
    public static final byte TYPE_JUMP = 14;
    public static final byte TYPE_ELSE = 15;
    public static final byte TYPE_CASE = 16;
    public static final byte TYPE_BYTE = 17;
    public static final byte TYPE_ASK = 18;
    public static final byte TYPE_IF = 19;
    public static final byte TYPE_CLOSE = 20;
    public static final byte LEVEL_LOW = 0;
    public static final byte LEVEL_HIGH = 1;

    /**
     * The four arrays are indexed together, so slot i in each describes the same entry.
     */
    public byte[] types;
    public long[] times;
    public byte[] levels;
    public    String[][] texts;
    private byte selected;
    private byte mode;
    private int currentIndex;
    /**
     * Adding past slot 19 throws from the array store, while typeAt turns a bad index into
     * TYPE_NONE.
     */
    private int queuedIndex;
    private GameController controller;
    public MessageQueue(GameController controller) {
        this.controller = controller;
        reset();
    }

    public synchronized void addTimed(byte type, int seconds) {
        queuedIndex++;
        types[queuedIndex] = type;
        // A time of now plus seconds lets advanceTimed move onto this entry only after that many
        // seconds; for example, 3 puts it 3000 ms ahead.
        times[queuedIndex] = seconds * 1000L + System.currentTimeMillis();
    }

    public synchronized void addText(String text, byte mode, int seconds) {
        // With a waiting entry current, the walk goes down from queuedIndex - 1 past every waiting
        // type and inserts just above the first other type. Example: a menu at 1 and a current
        // pause at 2, with both indexes at 2. The walk stops at 1, the pause moves to 3, the text
        // lands at 2 and both indexes become 3, so the shown entry is unchanged.
        if (isBreakType(currentType())) {
            int index = queuedIndex;
            do {
                index--;
            } while (isBreakType(typeAt(index)));
            index++;
            shiftFrom(index);
            types[index] = TYPE_PAUSE;
            levels[index] = mode;
            times[index] = -1;
            texts[index] = new String[1];
            texts[index][0] = text;
            queuedIndex++;
            currentIndex++;
        } else {
            queuedIndex++;
            currentIndex++;
            types[queuedIndex] = TYPE_PAUSE;
            levels[queuedIndex] = mode;
            times[queuedIndex] = -1;
            texts[queuedIndex] = new String[1];
            texts[queuedIndex][0] = text;
            // Only the appended case pushes the text to the canvas; the inserted case leaves the
            // shown text alone.
            controller.canvas.setText(text);
        }
    }

    public synchronized void addText(String text, byte mode) {
        addText(text, mode, -1);
    }

    public synchronized void addChoices(String[] textList, byte mode, int flags) {
        if (isBreakType(currentType())) {
            int index = queuedIndex;
            do {
                index--;
            } while (isBreakType(typeAt(index)));
            index++;
            shiftFrom(index);
            types[index] = TYPE_LINK;
            texts[index] = textList;
            levels[index] = mode;
            times[index] = -1;
            queuedIndex++;
            currentIndex++;
        } else {
            queuedIndex++;
            currentIndex++;
            types[queuedIndex] = TYPE_LINK;
            texts[queuedIndex] = textList;
            levels[queuedIndex] = mode;
            times[queuedIndex] = -1;
        }
        // A new choice or menu entry always starts with its first choice selected, even when it
        // was inserted behind the current one.
        selected = 0;
    }

    public synchronized void addChoices(String[] textList, byte mode) {
        addChoices(textList, mode, -1);
    }

    public synchronized void addMenu(String[] textList, byte mode, int flags) {
        if (isBreakType(currentType())) {
            int index = queuedIndex;
            do {
                index--;
            } while (isBreakType(typeAt(index)));
            index++;
            shiftFrom(index);
            types[index] = TYPE_ACTION;
            texts[index] = textList;
            levels[index] = mode;
            times[index] = -1;
            currentIndex++;
            queuedIndex++;
        } else {
            queuedIndex++;
            currentIndex++;
            types[queuedIndex] = TYPE_ACTION;
            texts[queuedIndex] = textList;
            levels[queuedIndex] = mode;
            times[queuedIndex] = -1;
        }
        selected = 0;
    }

    public synchronized void addMenu(String[] textList, byte mode) {
        addMenu(textList, mode, -1);
    }

    public synchronized boolean isBreakType(int type) {
        return type == TYPE_PAUSE || type == TYPE_ACTION || type == TYPE_LINK;
    }

    public synchronized byte typeAt(int index) {
        try {
            return types[index];
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" index = " + index);
            return TYPE_NONE;
        }
    }

    public synchronized byte currentType() {
        return typeAt(currentIndex);
    }

    public synchronized void setMode(byte newMode) {
        mode = newMode;
    }

    public synchronized void addType(byte type) {
        // Adding a menu when nothing is queued past the current entry restarts the queue instead.
        // reset adds its own menu with currentIndex 0, so this does not recurse.
        if (type == TYPE_MENU && currentIndex > 0 && currentIndex == queuedIndex) {
            reset();
            return;
        }
        // Types 13 to 17 and TYPE_IF clear the queue first, so they land right after the fresh
        // menu, at slot 2.
        if ((type >= TYPE_TIMER && type <= TYPE_BYTE) || type == TYPE_IF) {
            reset();
        }
        queuedIndex++;
        types[queuedIndex] = type;
        levels[queuedIndex] = 0;
        times[queuedIndex] = -1;
        texts[queuedIndex] = new String[0];
    }


    public synchronized void reset() {
        types = new byte[CAPACITY];
        times = new long[CAPACITY];
        levels = new byte[CAPACITY];
        texts = new String[CAPACITY][1];
        for (int i = 0; i < CAPACITY; i++) {
            texts[i][0] = "";
        }
        currentIndex = 0;
        queuedIndex = 0;
        // After this, slot 1 holds TYPE_MENU with time -1, so advanceTimed at once moves
        // currentIndex to 1 and reports TYPE_MENU to the controller, even when called from the
        // constructor. Slot 0 stays TYPE_NONE, which ends the backward walks of the add methods.
        addType(TYPE_MENU);
        advanceTimed();
        System.gc();
    }

    public synchronized String toString() {
        // Dumps the state list and both indexes to standard output and returns an empty string.
        String text = "";
        for (int index = 0; index <= queuedIndex; index++) {
            System.out.println("State " + index + " = " + typeAt(index));
        }
        System.out.println("CurrIndex = " + currentIndex);
        System.out.println("QueuedIndex = " + queuedIndex);
        return text;
    }

    public void shiftFrom(int index) {
        // The last entry is dropped and slots from index onward move up one, leaving index free to
        // overwrite. Text arrays are copied so no slot shares its array with another.
        for (int count = CAPACITY - 1; count > index; count--) {
            types[count] = types[count - 1];
            times[count] = times[count - 1];
            levels[count] = levels[count - 1];
            texts[count] = new String[texts[count - 1].length];
            for (int i = 0; i < texts[count - 1].length; i++) {
                texts[count][i] = texts[count - 1][i];
            }
        }
    }

    public synchronized String[] currentTexts() {
        return  texts[currentIndex];
    }

    public synchronized byte selectedIndex() {
        return selected;
    }

    public synchronized String selectedText() {
        // Element 0 of an entry's texts is skipped here, so choices start at element 1.
        return currentTexts()[selected + 1];
    }

    public synchronized String currentText() {
        return texts[currentIndex][0];
    }

    public synchronized byte currentLevel() {
        return levels[ currentIndex];
    }

    public synchronized void back() {
        // Both indexes step back, so the next add overwrites the slot that was last queued.
        currentIndex--;
        queuedIndex--;
        if (currentType() == TYPE_PAUSE) {
            controller.canvas.setText(currentText());
        }
    }

    public synchronized void forward() {
        // The guard lets currentIndex reach 20, one past the last slot, where currentType reads
        // TYPE_NONE through typeAt.
        if (currentIndex < CAPACITY) {
            currentIndex++;
        }
        if (currentType() == TYPE_PAUSE) {
            controller.canvas.setText(currentText());
        }
    }

    public synchronized void advanceTimed() {
        if (currentIndex >= queuedIndex) {
            return;
            
        }
        // Only the entry right after the current one is checked, so at most one step happens per
        // call.
        if (times[(currentIndex + 1)] < System.currentTimeMillis()) {
            forward();
            controller.onEvent(currentType());
        }
    }

    public synchronized void nextChoice() {
        String[] currentTexts = currentTexts();
        selected++;
        // selected runs from 0 to length - 2. For a heading and three choices (length 4) it goes
        // 0, 1, 2 and wraps to 0, and previousChoice from 0 goes back to 2.
        if (selected == currentTexts.length - 1) {
            selected = 0;
        }
    }

    public synchronized void previousChoice() {
        String[] currentTexts = currentTexts();
        selected--;
        if (selected == -1) {
            selected = (byte) (currentTexts.length - 2);
        }
    }

    public synchronized void nextOption() {
        String[] currentTexts = currentTexts();
        selected++;
        if (selected == currentTexts.length - 1) {
            selected = 0;
        }
    }

    public synchronized void previousOption() {
        String[] currentTexts = currentTexts();
        selected--;
        if (selected == -1) {
            selected = (byte) (currentTexts.length - 2);
        }
    }

    public byte currentLevelOf() {
        return  levels[ currentIndex ];
    }
}
