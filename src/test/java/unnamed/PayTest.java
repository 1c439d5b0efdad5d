/*
 * Drives the pay screen singleton through one ordered journey. It opens the screen from the map
 * and lets a payment fail through the game's own sending flow, then tries the story gate on map 1.
 * Next it grants each offer by calling setPayResult(1) directly, checks the goods and the saved
 * purchase record, then plays the pigeon game and passes the gate to map 13. state, text and
 * caption read private fields by reflection, and set writes one, static when given a Class.
 * Purchases made in test3 carry into test4 and test5, so the order is required.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pay screen from the map: the unpaid answer, the paid path by the test's own call, the gates. One journey, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {
	private static GameState game;
	private static PayScreen pay;

	@BeforeClass
	public static void start() throws Exception {
		game = Host.newGame();
		game.camera.randomEncounterEnabled = false;
		pay = PayScreen.getInstance();
	}

	private static int state() throws Exception {
		// The field is read as a Byte; a change of its type breaks this cast.
		return ((Byte) Host.get(pay, "state")).intValue();
	}

	private static String text() throws Exception {
		return (String) Host.get(pay, "text");
	}

	private static String caption(int offer) throws Exception {
		return (String) Host.get(((Label[]) Host.get(pay, "items"))[offer], "text");
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// A Class target means a static field, so null is passed as the instance.
		Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		field.set(target instanceof Class ? null : target, value);
	}

	/** Buy the offer under the hand: choose, confirm, and answer "paid" by the test's own call. */
	private static void buy() throws Exception {
		// FIRE picks the offer and SOFT_L confirms; state 2 is the wait for a result, where the
		// direct call applies.
		Host.press(Host.FIRE, Host.SOFT_L);
		assertEquals(2, state());
		pay.setPayResult(1);
		assertTrue(text(), text().startsWith("支付成功!"));
		Host.press(Host.SOFT_R);
	}

	@Test
	public void test1PayScreenListsTheOffersAndTheStandInAnswersUnpaid() throws Exception {
		Host.press(Host.SOFT_R);
		assertSame(pay, Host.subScreen());
		assertEquals("1.全剧情$D开启", caption(0));
		assertEquals("2.麻辣钱庄$D(兑换银两)", caption(1));
		assertEquals("3.有福同享$D(队伍升级)", caption(2));
		assertEquals("4.放鸽$D专家", caption(3));
		Host.screen();
		Label offer = ((Label[]) Host.get(pay, "items"))[0];
		// The delay is set to 150 ms and the scroll reset; 60 samples 50 ms apart cover 3 s, room
		// for about 20 steps, so 4 leaves a wide margin. The delay of 1 afterwards keeps later
		// captions from scrolling slowly.
		offer.delay = 150; // the selected offer steps every 150 ms
		offer.reset();
		int steps = 0;
		for (int i = 0, x = offer.scrollX; i < 60; i++, Host.pause(50)) {
			steps += offer.scrollX != x ? 1 : 0;
			x = offer.scrollX;
		}
		assertTrue("steps in 3 s: " + steps, steps >= 4);
		offer.delay = 1;
		int money = ActorRoster.getMoney();

		// DOWN and FIRE choose offer 2.
		Host.press(Host.DOWN, Host.FIRE);
		assertTrue(text(), text().startsWith("没钱不用愁"));
		Host.press(Host.SOFT_L);
		assertEquals("信息费2元,共需发送2条短信,1元/条,不含基本通信费.已发送0条,是否开始发送?", text());
		Host.press(Host.SOFT_L);
		assertTrue(text(), text().startsWith("正在发送第1条"));
		// Sending runs apart from the key presses, so the test waits for state 4, the result.
		Host.waitFor("the answer", () -> state() == 4);
		assertEquals("支付失败(未成功计费),请检查手机设置或联系客服.", text());
		Host.screen();
		// A failed payment changes neither the money nor the two of item 1.
		assertEquals(money, ActorRoster.getMoney());
		assertEquals(2, Host.count(5, 1));

		// The second try is cancelled during the sending prompt.
		Host.press(Host.SOFT_R, Host.FIRE, Host.SOFT_L, Host.SOFT_R);
		assertEquals("支付被取消(未成功计费),请注意保存!", text());
		Host.press(Host.SOFT_R, Host.SOFT_R);
		assertTrue(Host.onMap());
	}

	@Test
	public void test2UnpaidTheGateToMap13OpensThePayScreenOnTheFullStory() throws Exception {
		// Walks to the gate at x 124, y 144.
		Host.walk(Host.RIGHT, () -> game.party[0].x >= 124);
		Host.walk(Host.UP, () -> game.party[0].y <= 144);
		Host.press(Host.FIRE);
		Host.waitFor("the pay screen", () -> Host.shows(PayScreen.class));
		// The gate opens the screen in state 1 with offer 0, the full story, selected.
		assertEquals(1, state());
		assertEquals(0, ((Byte) Host.get(pay, "selected")).intValue());
		assertTrue(text(), text().startsWith("背哥最终能否"));
		Host.press(Host.SOFT_R, Host.SOFT_R);
		Host.waitFor("the map", Host::onMap);
		assertEquals(1, game.camera.mapId);
	}

	@Test
	public void test3PaidByTheTestEachOfferGrantsItsGoodsAndTheRecordKeepsThem() throws Exception {
		Host.press(Host.SOFT_R);
		buy();
		assertTrue(PayScreen.isPurchased(1));
		for (int bag = 0; bag < 5; bag++) {
			// Offer 1 gives two of each red set piece, one id in each of pockets 0 to 4.
			assertEquals("the red set", 2, Host.count(bag, new int[] { 7, 12, 18, 24, 30 }[bag]));
		}
		Host.press(Host.DOWN);
		buy();
		// Offer 2 adds 100000 to the 500 start, plus 5 of item 1 and 5 of item 4.
		assertEquals(500 + 100000, ActorRoster.getMoney());
		assertEquals(2 + 5, Host.count(5, 1));
		assertEquals(1 + 5, Host.count(5, 4));
		Host.press(Host.DOWN);
		buy();
		// Offer 3 raises both heroes to level 6 and adds 5 more of item 1, from 7 to 12.
		assertEquals(6, ActorRoster.actors[0].level);
		assertEquals(6, ActorRoster.actors[1].level);
		assertEquals(2 + 10, Host.count(5, 1));
		Host.press(Host.DOWN);
		buy();
		assertTrue(PayScreen.isPurchased(4));
		assertTrue(GameConfig.extraEnabled);
		Host.press(Host.SOFT_R);
		assertTrue(Host.onMap());

		// restart: forget what was bought, then make the pay screen as GameState does at start; it reads the record
		PayScreen.purchased = new boolean[2];
		set(PayScreen.class, "paidStatus", new byte[4]);
		GameConfig.extraEnabled = false;
		set(PayScreen.class, "instance", null);
		pay = PayScreen.getInstance();
		set(game, "saveState", pay);
		pay.game = game;
		assertTrue(PayScreen.isPurchased(1));
		assertTrue(PayScreen.isPurchased(4));
		assertTrue(GameConfig.extraEnabled);

		Host.press(Host.SOFT_R);
		assertEquals("1.全剧情$D开启(已购买)", caption(0));
		// Offer 2 is not marked as bought, so it can be bought again.
		assertEquals("2.麻辣钱庄$D(兑换银两)", caption(1));
		assertEquals("4.放鸽$D专家(已购买)", caption(3));
		// Choosing a bought offer is refused.
		Host.press(Host.UP, Host.FIRE);
		assertEquals("已成功购买,无需重复支付!", text());
		Host.press(Host.SOFT_R, Host.SOFT_R);
		assertTrue(Host.onMap());
	}

	@Test
	public void test4PaidThePigeonIsNotHurtAndReachesTheEnd() throws Exception {
		Runner pigeon = Host.pigeon();
		Host.waitFor("the flight", () -> (Boolean) Host.get(pigeon, "started") && !(Boolean) Host.get(pigeon, "hurt"));
		Host.waitFor("an arrow hit", () -> (Boolean) Host.get(pigeon, "hurt"));
		// After the hit the paid pigeon still has all 3 lives.
		assertEquals(3, Host.get(pigeon, "lives"));
		Host.waitFor("the landing", () -> ScrollingBackground.scrollState == 1);
		Host.screen();
		Object banner = Host.get(game.dialogBox, "optionView");
		// The camera as sub-screen with the banner in state 2 marks the branch taken after the
		// game.
		Host.waitFor("the win branch", () -> Host.subScreen() == game.camera && (Byte) Host.get(banner, "state") == 2);
		assertEquals("信已送到.", ((String[]) Host.get(banner, "lines"))[0]);
		Host.press(Host.FIRE);
		Host.waitFor("the map", Host::onMap);
	}

	@Test
	public void test5PaidTheGateLoadsMap13() throws Exception {
		Host.walk(Host.DOWN, () -> game.party[0].y >= 160);
		Host.walk(Host.RIGHT, () -> game.party[0].x >= 124);
		Host.walk(Host.UP, () -> game.party[0].y <= 144);
		Host.press(Host.FIRE);
		Host.waitFor("map 13", () -> Host.onMap() && game.camera.mapId == 13);
		// The gate places the leader at 104,160 on map 13.
		assertEquals(104, game.party[0].x);
		assertEquals(160, game.party[0].y);
	}
}
