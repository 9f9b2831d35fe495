/*
 * Opens the stage menu for a rank 2 player, confirms the second listed stage and checks the hub
 * that opens. The test checks where the actor starts against the map's flagged start tiles. It
 * checks the actor's health against the catalog stats scaled by the rank's profile, and its weight
 * against the owned ships. It ends by backing out to the menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void confirmingAStageOpensItsHubWithThePlayersActor() {
        GameData player = new GameData();
        player.rank = 2;
        player.stageStates[0] = 2;
        player.stageStates[1] = 1;
        // Stage 2 keeps state 0, so only stages 0 and 1 are listed; stage 3 stays hidden even
        // though its state is 1.
        player.stageStates[3] = 1;
        player.ownedShips[0] = 1;
        player.ownedShips[2] = 1;
        Game.menu(player);
        assertEquals("stages after a locked one are not listed", 2, Game.getInt(CMainApp.scene, "itemCount"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // DOWN selects list index 1, and the two FIRE presses confirm it, so the hub should report
        // selectedIndex 1.
        Game.stepTo(HubScreen.class);

        HubScreen hub = (HubScreen) CMainApp.scene;
        assertEquals(1, hub.selectedIndex);
        Actor actor = hub.actor;
        TileMap map = hub.map;
        assertEquals(map.startX, actor.posX);
        assertEquals(map.startY, actor.posY);
        int flagged = 0;
        for (int y = 0; y < map.height; ++y) {
            for (int x = 0; x < map.width; ++x) {
                if (map.flags[y][x] == 8) {
                    ++flagged;
                    // With 16-pixel tiles and a position offset by 8, a posX of 40 gives (40 - 8)
                    // / 16 = column 2, so flagged tiles may only lie in column 2 or 3.
                    assertTrue((actor.posX - 8) / 16 == x || (actor.posX - 8) / 16 + 1 == x);
                    assertTrue((actor.posY - 8) / 16 == y || (actor.posY - 8) / 16 + 1 == y);
                }
            }
        }
        // Four flagged tiles, each in one of two columns and one of two rows, form the 2 by 2
        // block under the actor.
        assertEquals("the four start tiles", 4, flagged);
        Catalog catalog = CMainApp.instance.catalog;
        // Profile index 2 matches the player's rank; for example, maxHealth 10 with healthScale
        // 150 gives 10 * 100 * 150 / 100 = 1500.
        assertEquals(catalog.stats.maxHealth * 100 * catalog.profiles[2].healthScale / 100, actor.maxHealth);
        assertEquals(actor.maxHealth, actor.currentHealth);
        // Ships 0 and 2 are the ones owned, so their weights are added.
        assertEquals(catalog.ships[0].weight + catalog.ships[2].weight, actor.totalWeight);
        assertTrue(actor.hasSpecial);

        Game.press(Game.RIGHT_SOFT);
        Game.stepTo(MenuScreen.class);
    }
}
