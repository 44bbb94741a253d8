/*
 * Drives crafting and stamping through the character menu with key presses, then checks what they
 * change in the bags, plus two direct checks of GameData's craft count and recipe learning. Each
 * menu test starts from openTab, which resets the game data, returns to the map and opens one menu
 * tab. The state numbers asserted along the way follow the screens from list to choice to amount.
 * Bag rows hold the count first and the item or material id last.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Crafting from the learned recipes and stamping equipment, from the character menu.
public class CraftTest
{
    // A fresh new game on the map, then the character menu's tab opened with confirm.
    static void openTab(int tab) throws Exception
    {
        if(GameData.actors==null)
        {
            MapTest.newGame();
        }
        // The data is reset before every test, so bag, money and recipes start fresh even when the
        // map from an earlier test is reused.
        new GameData().initNewGame();
        GameCanvas.enterState((byte)7);
        Phone.frames(20);
        // Key -6 on the map opens the character menu, state 32; tab 3 leads to crafting (49), tab
        // 4 to stamping (50).
        Phone.press(-6);
        assertTrue(Phone.reach(32,50));
        Phone.canvas.menuTab=(byte)tab;
        Phone.press(-5);
    }

    @Test
    public void craftingTakesTheMaterialsAndPutsTheItemInTheBag() throws Exception
    {
        openTab(3);
        assertEquals(49,GameCanvas.screenState);
        GameData.primaryRecipeIds=new byte[]{0};
        GameData.materialBag[0]=new byte[]{5,2,0};
        Phone.press(-5);
        assertEquals(54,GameCanvas.screenState);
        Phone.press(-5);
        assertEquals(55,GameCanvas.screenState);
        // One piece uses two of material 0 (5 drops to 3 below), so five allow two pieces and the
        // amount starts at 2; key -3 lowers it to 1.
        assertEquals(2,Phone.canvas.amount);
        Phone.press(-3);
        Phone.press(-5);
        assertEquals(54,GameCanvas.screenState);
        assertEquals(3,GameData.materialBag[0][0]);
        assertEquals(1,GameData.itemBag[GameData.findSlot(GameData.itemBag,0)][0]);
    }

    @Test
    public void craftingNeedsAFreeRowAndAFullStackTakesIt() throws Exception
    {
        openTab(3);
        GameData.primaryRecipeIds=new byte[]{0};
        GameData.materialBag[0]=new byte[]{4,2,0};
        // Every row holds item 5, so the made pieces have nowhere to go and the materials are
        // kept.
        for(int i=0;i<GameData.bagSize;i++)
        {
            GameData.itemBag[i]=new byte[]{1,1,5};
        }
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals("包裹已经满了",GameCanvas.scrollLines[0]);
        assertEquals(4,GameData.materialBag[0][0]);
        // 98 made before: the two made now go onto the free row
        GameData.itemBag[0]=new byte[]{98,1,0};
        GameData.itemBag[1]=new byte[3];
        // The full-bag message holds the keys while it slides by.
        Phone.frames(20);
        Phone.press(-5);
        assertEquals(0,GameData.materialBag[0][0]);
        assertEquals(98,GameData.itemBag[0][0]);
        assertEquals(2,GameData.itemBag[1][0]);
    }

    @Test
    public void stampingStacksThenReplacesAndTakesOneStampItem() throws Exception
    {
        openTab(4);
        assertEquals(50,GameCanvas.screenState);
        GameData.equipBag[0]=new byte[]{1,0,0,0,0,0,0,0,-1,0,-1,0};
        GameData.itemBag[0]=new byte[]{2,1,32};
        GameData.itemBag[1]=new byte[]{1,1,33};
        Phone.press(-5);
        assertEquals(56,GameCanvas.screenState);
        Phone.press(-5);
        assertEquals(57,GameCanvas.screenState);
        // Each pass picks item 32 and stamps with it; the same stamp stacks, so its count in field
        // 7 reaches 2 and both pieces are used.
        for(int i=0;i<2;i++)
        {
            Phone.press(-5);
            Phone.press(-5);
            assertEquals(59,GameCanvas.screenState);
            Phone.press(-5);
            assertEquals(57,GameCanvas.screenState);
        }
        assertEquals(32,GameData.equipBag[0][6]);
        assertEquals(2,GameData.equipBag[0][7]);
        assertEquals(0,GameData.itemBag[0][0]);
        // A different stamp, 33, replaces 32 and starts its count again at 1.
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(33,GameData.equipBag[0][6]);
        assertEquals(1,GameData.equipBag[0][7]);
        assertEquals(0,GameData.itemBag[1][0]);
    }

    @Test
    public void maxCraftableCountsMoneyAndTheExtraItem() throws Exception
    {
        Phone.start();
        new GameData().initNewGame();
        // 回春丹: 人参x1, 当归x2 and 300 money a piece
        GameData.materialBag[0]=new byte[]{3,2,2};
        GameData.materialBag[1]=new byte[]{9,2,1};
        GameData.money=700;
        // At 300 a piece, 700 money allows 2 and 299 allows none, whatever the materials allow.
        assertEquals(2,GameData.maxCraftable(3));
        GameData.money=299;
        assertEquals(0,GameData.maxCraftable(3));
        // 续骨膏: 当归x2, 兽骨x2 and one 止血散
        GameData.materialBag[2]=new byte[]{8,2,8};
        // With none of the extra item nothing can be made; three of item 1 then allow 3.
        assertEquals(0,GameData.maxCraftable(2));
        GameData.itemBag[0]=new byte[]{3,1,1};
        assertEquals(3,GameData.maxCraftable(2));
    }

    @Test
    public void aRecipeBookTeachesItsRecipeOnceAndLeavesTheBag() throws Exception
    {
        Phone.start();
        new GameData().initNewGame();
        GameData.itemBag[0]=new byte[]{2,1,62};
        GameData.itemBag[1]=new byte[]{1,1,84};
        Phone.canvas.gameData.learnRecipe((byte)0,(byte)0,GameData.items[62]);
        // Learning the same recipe twice lists it once and uses one book, so 2 books drop to 1;
        // the secondary book's single copy is used up.
        Phone.canvas.gameData.learnRecipe((byte)0,(byte)0,GameData.items[62]);
        Phone.canvas.gameData.learnRecipe((byte)1,(byte)22,GameData.items[84]);
        assertArrayEquals(new byte[]{0},GameData.primaryRecipeIds);
        assertArrayEquals(new byte[]{22},GameData.secondaryRecipeIds);
        assertEquals(1,GameData.itemBag[0][0]);
        assertEquals(0,GameData.itemBag[1][0]);
    }
}
