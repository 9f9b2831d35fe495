/*
 * Drives the title and the tabbed menu by key presses and reads private fields of each screen to
 * check the result. The tests cover tab numbers and how they wrap, starting a new game, loading a
 * save slot, the statistics ratio, buying upgrades and ships, saving to a slot, and the stored
 * music flag. Each outcome of a purchase or save is confirmed by the text of the message it opens,
 * which is then closed with FIRE. Each test starts from its own GameData, but SaveUtil storage
 * carries over between tests.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    /** Opens the menu, as the title does, for a rank 1 player who owns upgrades 0 and 1. */
    private static MenuScreen menu(int money) {
        // A fresh player has stage 0 open and the first two upgrades owned, so the buy tests start
        // with upgrades 0 and 1 already marked.
        GameData player = new GameData();
        player.used = true;
        player.rank = 1;
        player.money = money;
        player.stageStates[0] = 1;
        player.ownedUpgrades[0] = 1;
        player.ownedUpgrades[1] = 1;
        return Game.menu(player);
    }

    private static void tab(int key) {
        // Every tab change in these tests passes a count of 8 with the key.
        Game.press(key, 8);
    }

    private static void assertMessage(int id) {
        // Transition 2 is the state in which a message waits for its closing key; the TextTest
        // tests show FIRE closing it.
        assertEquals("a message is open", 2, CMainApp.scene.transition);
        // The panel's first line is the message text, taken by reflection and compared against the
        // stored string.
        short[] shown = (short[]) ((Object[]) Game.get(CMainApp.instance.messagePanel, "lines"))[0];
        assertTrue("message " + id, Arrays.equals(DataLoader.loadString(id), shown));
        Game.press(Game.FIRE);
    }

    @Test
    public void newGameOpensTheStagesTabForTheWheelsRank() {
        GameScene title = Game.title();
        Game.press(Game.FIRE, 12);
        // Starts a new game from title entry 0; a new player should land on tab 4 with only stage
        // 0 listed.
        Game.press(Game.RIGHT, 6);
        Game.press(Game.FIRE);
        Game.stepTo(MenuScreen.class);
        GameData player = CMainApp.instance.player;
        assertEquals(4, Game.getInt(CMainApp.scene, "mode"));
        assertTrue(player.used);
        assertEquals(1, player.rank);
        assertEquals(1, player.stageStates[0]);
        assertEquals(0, player.stageStates[1]);
        assertEquals(1, player.ownedUpgrades[0]);
        assertEquals(1, player.ownedUpgrades[1]);
        assertEquals(0, player.ownedUpgrades[2]);
        assertEquals(1, Game.getInt(CMainApp.scene, "itemCount"));
    }

    @Test
    public void continueLoadsAUsedSlotAndIgnoresAnEmptyOne() {
        CMainApp.instance.slots = SaveUtil.loadSlots();
        // Slot 2 is changed only in memory, so Continue must read it from CMainApp.instance.slots.
        GameData saved = CMainApp.instance.slots[2];
        saved.used = true;
        saved.rank = 3;
        saved.money = 700;
        saved.ownedShips[1] = 1;
        GameScene title = Game.title();
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE, 12);
        assertEquals("the slots slid in", 3, Game.getInt(title, "phase"));
        // RIGHT_SOFT moves the title from phase 3 back to phase 0.
        Game.press(Game.RIGHT_SOFT, 12);
        assertEquals("back slides out to the title", 0, Game.getInt(title, "phase"));

        Game.press(Game.FIRE, 12);
        // The second FIRE confirms slot 0, which is empty, so the scene stays on the title in
        // phase 3.
        Game.press(Game.FIRE, 12);
        assertSame("an empty slot does nothing", title, CMainApp.scene);
        assertEquals(3, Game.getInt(title, "phase"));
        Game.press(Game.DOWN, 3);
        Game.press(Game.DOWN, 3);
        Game.press(Game.FIRE);
        Game.stepTo(MenuScreen.class);
        GameData player = CMainApp.instance.player;
        assertEquals(3, player.rank);
        assertEquals(700, player.money);
        assertEquals(1, player.ownedShips[1]);
        // The loaded player is a separate object from the slot entry, not the same object.
        assertNotSame(saved, player);
    }

    @Test
    public void tabsSwitchAndWrapAndBackLeadsToTheTitle() {
        MenuScreen menu = menu(0);
        tab(Game.RIGHT);
        // Tabs run 0 to 5 and wrap: from tab 4, RIGHT gives 5 and then 0, and two LEFT presses
        // lead back to 4.
        assertEquals(5, Game.getInt(menu, "mode"));
        tab(Game.RIGHT);
        assertEquals(0, Game.getInt(menu, "mode"));
        tab(Game.LEFT);
        tab(Game.LEFT);
        assertEquals(4, Game.getInt(menu, "mode"));
        tab(Game.RIGHT_SOFT);
        // RIGHT_SOFT from a list tab goes to tab 5, and FIRE there returns to the title.
        assertEquals("back from a list goes to tab 5", 5, Game.getInt(menu, "mode"));
        Game.press(Game.FIRE);
        Game.stepTo(GameScene.class);
    }

    @Test
    public void statisticsShowTheClearRatio() {
        MenuScreen menu = menu(0);
        tab(Game.RIGHT);
        tab(Game.RIGHT);
        // One frame is drawn with no attempts; 4 attempts and 3 clears are then set, which should
        // change only what the ratio row draws.
        int[] none = Game.step(1);
        CMainApp.instance.player.attempts = 4;
        CMainApp.instance.player.clears = 3;
        int[] some = Game.step(1);
        int rowHeight = Draw.lineHeight() + 4;
        // The ratio sits in the sixth row: with a line height of 12, rows are 16 pixels tall, so
        // the row starts at y = 22 + 80 = 102.
        int ratioRow = (22 + rowHeight * 5) * Game.width;
        assertFalse(Arrays.equals(Arrays.copyOfRange(none, ratioRow, ratioRow + rowHeight * Game.width),
                Arrays.copyOfRange(some, ratioRow, ratioRow + rowHeight * Game.width)));
        Game.press(Game.DOWN);
        assertEquals("all seven fit: no scroll", 0, Game.getInt(menu, "scrollOffset"));
    }

    @Test
    public void upgradesAreBoughtAtTheRanksPriceOnlyWhenAffordableAndNew() {
        menu(0);
        tab(Game.LEFT);
        tab(Game.LEFT);
        // Three LEFT presses from tab 4 lead to the upgrades tab, tab 1.
        tab(Game.LEFT);
        int marker = Draw.lineHeight() - 4;
        // Each owned upgrade shows a yellow square whose side is the line height minus 4, so two
        // squares give 2 * side * side pixels.
        assertEquals("owned upgrades are marked", 2 * marker * marker, Game.count(Game.step(1), 0xFFFFFF00));
        Game.press(Game.FIRE);
        assertTrue(((Boolean) Game.get(CMainApp.scene, "inDetail")).booleanValue());
        Game.step(1);
        Game.press(Game.FIRE);
        // Buying upgrade 0, which is already owned, opens message 2601.
        assertMessage(2601);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE, 1);
        Game.press(Game.FIRE);
        // Upgrade 2 with no money opens message 2603 and stays unowned.
        assertMessage(2603);
        GameData player = CMainApp.instance.player;
        assertEquals(0, player.ownedUpgrades[2]);
        player.money = 5000;
        Game.press(Game.FIRE);
        assertMessage(2602);
        // The price 1500 at 125 percent is 1875, which leaves 3125 of the 5000.
        assertEquals(5000 - 1500 * 125 / 100, player.money);
        assertEquals(1, player.ownedUpgrades[2]);
    }

    @Test
    public void shipsPageAndAreBoughtOnce() {
        menu(0);
        tab(Game.LEFT);
        tab(Game.LEFT);
        Game.press(Game.UP);
        // Up from the first ship wraps to index 3, the last of four.
        assertEquals("up from the first ship wraps", 3, Game.getInt(CMainApp.scene, "selected"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertMessage(2603);
        GameData player = CMainApp.instance.player;
        player.money = 2000;
        Game.press(Game.FIRE);
        assertMessage(2602);
        // Ship 0 costs 1000 at 125 percent, which is 1250, so 750 of the 2000 remains.
        assertEquals(2000 - 1000 * 125 / 100, player.money);
        assertEquals(1, player.ownedShips[0]);
        Game.press(Game.FIRE);
        assertMessage(2601);
        // A second purchase opens message 2601 and takes no money.
        assertEquals(750, player.money);
    }

    @Test
    public void saveWritesThePlayerIntoTheChosenSlot() {
        menu(1234);
        CMainApp.instance.player.kills = 9;
        tab(Game.LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Tab 3 with DOWN selects slot 1; message 6 follows the save, and slot 1 is then read back
        // from storage.
        assertMessage(6);
        GameData stored = SaveUtil.loadSlots()[1];
        assertTrue(stored.used);
        assertEquals(1, stored.rank);
        assertEquals(1234, stored.money);
        assertEquals(9, stored.kills);
        assertEquals(1, stored.stageStates[0]);
        assertEquals(1, stored.ownedUpgrades[1]);
        assertFalse(SaveUtil.loadSlots()[0].used);
    }

    @Test
    public void settingsKeepTheMusicFlag() {
        // loadSettings returns true before anything has been stored.
        assertTrue("none stored yet", SaveUtil.loadSettings());
        assertTrue(CMainApp.setSoundEnabled(true));
        assertTrue(SaveUtil.loadSettings());
        assertTrue(SaveUtil.saveSettings(true, false));
        // The flag that loadSettings returns is the second argument given to saveSettings.
        assertFalse(SaveUtil.loadSettings());
    }
}
