/*
 * Holds the player's state: static money, weapons indexed by type and upgrade tables shared by the
 * whole game, plus per-instance owned and storage item tables keyed by the item code as a string.
 * update copies the queued action from CGame into pendingAction, and the overridden onIdle and
 * onWalk turn it into walking (state 1) or attacking (state 5). On hit frames onAttacking calls
 * scanTargets, which calls hitBy on actors under a small random aim box. tryFire paces shots,
 * bursts and reloads through CGame timers. Equipping and using items shift values through slotMap,
 * and writeState and readState must keep one field order.
 */
package com.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * 主角类，抽象地描述了主角的各种属情况 ，以及定义主角的各种行为
 */
public class Player extends Actor {
	public static boolean ready = false;
	public static int money = 2400;
	/**
	 * Indexed by Unit.getType through registerWeapon; initState reads weapons[0] and takeHit reads
	 * weapons[3], so both must be registered before those run.
	 */
	public static Unit weapons[] = new Unit[4];
	public static int spareCount = 0;
	public static int score = 0;
	public static int speedX, speedY, speedH;
	/**
	 * Maps item slot index k to the values index it adjusts: slot 2 to values[5], 4 to values[7],
	 * 5 to values[8] and 6 to values[9]; slots marked -1 are ignored by equipById, unequipById and
	 * takeFromStorage alike.
	 */
	private static final short[] slotMap = { -1, -1, 5, -1, 7, 8, 9, -1, -1, -1, -1 };
	private short queuedDir;
	public static boolean paused;
	public static short frameTable[][];

	public static final int[] maxDistances = { 32, 64, 256, 512 };
	public static int[] upgrades = new int[4];
	public static int[] tierIds = { 0, 1, 2, 3 };
	public static final int[][] costTable = { { 1, 1, 1, 0 }, { 1, 2, 3, 3 } };

	private short pendingAction;
	public Unit weapon;
	public int recoil;
	public int hitCount;
	public int shotCount;
	public int tickCount;
	public boolean reloading;
	public static boolean isHeadshot;
	public int[] counters = new int[5];
	public int[] slotTimers = new int[4];
	public short[] limitsLow = new short[2];
	public short[] limitsHigh = new short[2];
	private short[] spanBuffer = new short[2];
	private boolean locked = false;
	public boolean wantsBurst = false;
	public static byte hitReaction = 0;
	private short[] stats = new short[15];
	private int[] cooldowns = new int[4];
	public Hashtable owned = new Hashtable();
	public Hashtable storage = new Hashtable();
	/**
	 * One frame per state index; only state 5 uses frame 1, all others frame 0.
	 */
	public static final short[][] stateFrames = {
		new short[1],
		new short[1],
		new short[1],
		new short[1],
		new short[1],
		{
			1
		},
		new short[1],
		new short[1],
		new short[1],
		new short[1]
	};
	public Skill slots[] = new Skill[3];

	/**
	 * 按武器编号登记武器
	 */
	public static void registerWeapon(Unit unit) {
		weapons[unit.getType()] = unit;
	}

	/**
	 * 增减金钱，结果限制在 0 到 999999 之间
	 */
	public static boolean addMoney(int amount) {
		int total = getMoney() + amount;
		// Example: money 999500 plus 1000 gives 999999, and money 300 minus 1000 gives 0; the call
		// returns true whatever the result.
		money = total <= 999999 ? total < 0 ? 0 : total : 999999;
		return true;
	}

	/**
	 * 购买武器
	 */
	public static boolean buyWeapon(Unit unit) {
		int price = unit.getPrice();
		boolean bought;
		// The full price is checked before it is deducted, so a purchase never takes money below
		// zero and a refused one changes nothing.
		if (canAfford(price)) {
			unit.unlock();
			registerWeapon(unit);
			money -= price;
			bought = true;
		} else {
			bought = false;
		}
		return bought;
	}

	public static boolean canAfford(int price) {
		return money >= price;
	}

	public static int getMoney() {
		return money;
	}

	/**
	 * 加载状态（保存功能）
	 */
	@Override
	public void readState(DataInputStream dis) throws IOException {
		// The read order must match writeState exactly. Owned items carry attr and ets, stored
		// items carry attr only, and both tables are re-keyed by item code.
		props = GameUtil.readShorts(dis);
		values = GameUtil.readInts(dis);
		tickCount = dis.readInt();
		int i = dis.readInt();
		owned = new Hashtable();
		for (int j = 0; j < i; j++) {
			Item item = new Item();
			item.attr = GameUtil.readShorts(dis);
			item.ets = GameUtil.readShorts(dis);
			owned.put(String.valueOf(item.getCode()), item);
		}

		i = dis.readInt();
		storage = new Hashtable();
		for (int k = 0; k < i; k++) {
			Item item = new Item();
			item.attr = GameUtil.readShorts(dis);
			storage.put(String.valueOf(item.getCode()), item);
		}

		if (dis.readByte() >= 0) {
			extra = GameUtil.readShorts(dis);
		}
		Skill.skill = GameUtil.readShortArrays(dis);
	}

	/**
	 * 保存状态
	 */
	@Override
	public void writeState(DataOutputStream dos) throws IOException {
		GameUtil.writeShorts(props, dos);
		GameUtil.writeInts(values, dos);
		dos.writeInt(tickCount);

		// Enumerates the tables of CGame.player, not of this instance; readState restores owned
		// items with both attr and ets but storage items with attr alone.
		Enumeration enumeration = CGame.player.owned.keys();
		dos.writeInt(CGame.player.owned.size());
		while (enumeration.hasMoreElements()) {
			Item item = (Item) CGame.player.owned.get(enumeration.nextElement());
			GameUtil.writeShorts(item.attr, dos);
			GameUtil.writeShorts(item.ets, dos);

		}

		Enumeration enumeration1 = CGame.player.storage.keys();
		dos.writeInt(CGame.player.storage.size());
		while (enumeration1.hasMoreElements()) {
			Item s_i = (Item) CGame.player.storage.get(enumeration1.nextElement());
			GameUtil.writeShorts(s_i.attr, dos);

		}

		// The marker byte 1 or -1 is what readState tests with >= 0 to decide whether extra
		// follows.
		if (extra != null) {
			dos.writeByte(1);
			GameUtil.writeShorts(extra, dos);
		} else {
			dos.writeByte(-1);
		}

		GameUtil.writeShortArrays(Skill.skill, dos);
	}

	/**
	 * 绘制玩家动画
	 */
	@Override
	public void draw(javax.microedition.lcdui.Graphics g, int pX, int pY) {
		super.draw(g, pX, pY);
	}

	/**
	 * 设置玩家状态
	 */
	@Override
	public void setState(short newState) {
		// Entering state 5 resets recoil; every state change also clears wantsBurst, so a restart
		// of state 5 in onAttacking consumes one burst request.
		if (newState == 5)
			recoil = 0;
		super.setState(newState);
		wantsBurst = false;
		stateChanged = true;
	}

	/**
	 * 回溯物体上一个点
	 */
	public void rollback(boolean save) {
		// In states 3 and 4 no rollback happens; otherwise props[6] becomes 1 and the speed step
		// added by tryStep is taken back.
		if (props[3] == 4 || props[3] == 3)
			return;
		if (save) {
			props[6] = 1;
			values[8] -= speedX;
			values[9] -= speedY;
			values[2] -= speedH;
			setState((short) 0);
			return;
		} else {
			return;
		}
	}

	public boolean consumeOwned(int code, int num) {
		if (code < 0) {
			return false;
		} else {

			Item sp = (Item) owned.get(String.valueOf(code));

			if (sp != null) {
				// Removes the entry once the count reaches zero or below and still returns true,
				// even when num exceeds the held count; only an unknown or negative code gives
				// false.
				int tmp = sp.attr[2] - num;
				if (tmp > 0)
					sp.attr[2] = (short) tmp;
				else
					owned.remove(String.valueOf(code));
				return true;
			} else {
				return false;
			}

		}

	}

	/**
	 * 玩家受到攻击
	 */
	@Override
	public boolean hitBy(Actor attacker) {
		switch (props[3]) {
		default:
			return false;

		case 0: // '\0'
		case 1: // '\001'
		case 5:
			// While props[2] has bit 0x1000 set, no damage is taken, but true is still returned.
			// Otherwise the damage taken is shown as "$" followed by its negated value, and if
			// health is gone (flag 128) the player enters dying state 8.
			if ((props[2] & 0x1000) != 0x1000) {
				int hp = takeHit(attacker.values[8]);
				if (hp > 0)
					addDamageText(0, (new StringBuilder("$")).append(-hp).toString());
				if (hasFlag(128))
					setState((short) 8);
			}
			return true;
		}
	}

	/**
	 * 添加物品（打怪掉落）
	 */
	public boolean addOwned(Item sp) {
		for (Enumeration enumeration = owned.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			Item value = (Item) owned.get(key);
			// Matches by name, not by key, so a second drop of the same kind only raises the held
			// count; a new item is stored under its own code with its count raised by one.
			if (Item.sameName(value, sp)) {
				value.attr[2]++;
				return true;
			}
		}
		sp.attr[2]++;
		owned.put(String.valueOf(sp.getCode()), sp);
		return true;
	}

	/**
	 * 消耗物品
	 */
	public boolean consumeOwnedItem(Item item, int quantity) {
		return item == null ? false : consumeOwned(item.getCode(), quantity);
	}

	@Override
	public void initState() {
		values = new int[13];
		weapon = weapons[0];
		values[2] = 10;
		values[8] = weapon.stat[0];
		// Health values[4] and its cap values[5] both start at 100; values[12] = -1 marks no
		// special-0 item worn, and equipById depends on that.
		values[5] = values[4] = 100;
		values[12] = -1;
	}

	public void selectWeapon(int n) {
		weapon = weapons[n];
	}

	public void loadWeaponData(DataInputStream ds) throws IOException {
		initExtra();
		tierIds = GameUtil.readInts(ds);
		for (int i = 0; i < upgrades.length; i++) {
			short wid = ds.readShort();
			// A negative id in the stream keeps the current upgrade for that index.
			if (wid < 0)
				continue;
			upgrades[i] = wid;
		}

	}

	public void saveWeaponData(DataOutputStream ds) throws IOException {
		GameUtil.writeInts(tierIds, ds);
		for (int i = 0; i < upgrades.length; i++)
			if (upgrades[i] != -1)
				ds.writeShort(upgrades[i]);
			else
				ds.writeShort(-1);

	}

	public void tryStep(short n) {
		// props[6] toggles between 1 and 2: from 1 the speeds are added and it becomes 2; from any
		// other value rollback(true) subtracts them and sets 1; asking for the current value does
		// nothing.
		if (props[6] == n)
			return;
		if (props[6] == 1) {
			props[6] = 2;
			values[2] += speedH;
			values[8] += speedX;
			values[9] += speedY;
			setState((short) 0);
		} else {
			rollback(true);
		}
	}

	/**
	 * 消耗仓库物品
	 */
	public boolean consumeStorage(int code, int num) {
		Item sp = (Item) storage.get(String.valueOf(code));
		if (sp == null)
			return false;
		// As in consumeOwned, over-consuming still returns true; the entry is removed once its
		// count is zero or below.
		int tmp = sp.attr[2] - num;
		if (tmp > 0)
			sp.attr[2] = (short) tmp;
		else {
			sp.attr[2] = (short) tmp;
			storage.remove(String.valueOf(code));
		}
		return true;
	}

	/**
	 * 消耗仓库物品
	 */
	public boolean consumeStorageItem(Item item, int quantity) {
		return consumeStorage(item.getCode(), quantity);
	}

	/**
	 * 比较装备属性差异
	 */
	public short[] diffStats(Item item) {
		int side;
		// Only special 0 compares against the worn item in values[12]; every other special, or no
		// worn item, returns a plain copy of the new slots. Example: new slots {5,2} against worn
		// {3,4} give {2,-2}.
		switch (item.getSpecial()) {
		case 0: // '\0'
			side = 12;
			break;

		default:
			side = -1;
			break;
		case 2: // '\002'
			side = -1;
			break;
		case 3: // '\003'
			side = -1;
			break;
		}
		short newStats[] = item.getSlots();
		short diff[] = new short[newStats.length];
		if (side != -1) {
			Item sp = (Item) owned.get(String.valueOf(values[side]));
			if (sp != null) {
				short oldStats[] = sp.getSlots();
				diff = new short[newStats.length];
				for (int i = 0; i < oldStats.length; i++) {
					diff[i] = (short) (newStats[i] - oldStats[i]);
				}
				newStats = diff;
			}
		} else {
			System.arraycopy(newStats, 0, diff, 0, newStats.length);
			newStats = diff;
		}
		return newStats;
	}

	/**
	 * 移动位置的控制
	 */
	public final void clampPosition(int pX, int pY) {
		// pX 是X轴的距离， pY是Y轴的距离

		if (weapon.getSlot() == 3 || weapon.getSlot() == 9) {
			// Slots 3 and 9 use the narrower box x 120..520, y 40..280; other weapons allow x
			// 80..560, y 5..315. Example: slot 3 with pX 600 stores 520.
			if (pX < 120)
				pX = 120;
			else if (pX > 520)
				pX = 520;

			if (pY < 40)
				pY = 40;
			else if (pY > 280)
				pY = 280;
		} else {
			if (pX < 80)
				pX = 80;
			else if (pX > 560)
				pX = 560;
			if (pY < 5)
				pY = 5;
			else if (pY > 315)
				pY = 315;
		}

		props[8] = (short) pX;
		props[9] = (short) pY;
	}

	public short[] copyStats(Item item) {
		short newStats[] = item.getSlots();
		short oldStats[] = new short[newStats.length];
		System.arraycopy(newStats, 0, oldStats, 0, newStats.length);
		return oldStats;
	}

	public void setVerticalPos(int y) {
		values[9] = y;
	}

	/**
	 * 包里装备装备
	 */
	public boolean tryEquipItem(Item item) {
		return item == null ? false : equipById(item.getCode());
	}

	@Override
	public void onApproach() {
		updateTarget();
	}

	public void setFacing(int n) {
	}

	public boolean canUse(Item item) {
		return true;
	}

	/**
	 * 攻击状态下的动作
	 */
	@Override
	public void onAttacking() {
		stateTime++;
		if (!stateChanged && getStepSize() > 0) {
			motion[1] += getStepSize();
		}
		if (isEventPart()) {
			SoundManager.playEffect(weapon.getSlot());
			if (isHitPart() && weapon.getSlot() != 12) {
				ShotFlash.show(props[8], props[9]);
				stateChanged = scanTargets();
				if (stateChanged) {
					recordHit();
				}
			}
		}
		if (props[3] == 5) {
			if (wantsBurst) {
				if (isIdle()) {
					setState((short) 5);
				}
			} else if (isIdle()) {
				stateChanged = true;
				if (reloading) {
					reloading = false;
				}
				setState((short) 0);
			}
			super.onAttacking();
		}
	}

	/**
	 * No frame skip: a skip leaves motion[1] off the frame start, so a missed shot's animation
	 * would never end (isIdle) and the player could not fire again.
	 */
	public int getStepSize() {
		return 0;
	}

	/**
	 * 计算受到的伤害，护甲吸收一部分
	 */
	public int takeHit(int attack) {
		int absorbed = 0;
		// Armour is weapons[3]. Its stat[5] adds to defence only while it is not dead. Defence
		// above the attack is floored at 0, and 10% of the attack always lands. Example: attack
		// 50, values[9] 10, stat[5] 10, absorb 25 gives 27 + 5 = 32, absorbed 8, taken 24.
		int excess = (attack - (weapons[3].isDead() ? values[9] : values[9] + weapons[3].stat[5])) * 90 / 100;
		int damage = (excess < 0 ? 0 : excess) + attack * 10 / 100;
		if (!weapons[3].isDead()) {
			absorbed = weapons[3].getAbsorbPercent() * damage / 100;
		}
		weapons[3].addHp(-absorbed);
		int taken = damage - absorbed;
		addHealth(-taken);
		return taken;
	}

	public boolean isWorn(Item item) {
		return item.getCode() == values[12];
	}

	@Override
	public void updateFrame() {
		short state_g = props[3];
		if (props[3] == 5) {
			System.out.println((new StringBuilder("--攻击-->武器攻击力：")).append(weapon.stat[0]).toString());
		}
		// While paused the frame is left unchanged.
		if (!paused)
			super.setFrame(stateFrames[props[3]][0]);
	}

	/**
	 * 装备id
	 */
	public boolean equipById(int id) {
		// The level reached (CGame.levelReached) must reach the item's stat 2. Only special 0
		// equips, into values[12]. The old item is removed first so its bonuses are subtracted
		// before the new ones are added.
		boolean tmp_b = false;
		Item item = (Item) owned.get(String.valueOf(id));
		if (CGame.levelReached < item.getStat(2))
			return false;
		int side;
		switch (item.getSpecial()) {
		case 0: // '\0'
			side = 12;
			break;

		default:
			side = -1;
			break;

		case 2: // '\002'
			side = -1;
			break;

		case 3: // '\003'
			side = -1;
			break;
		}
		if (side != -1) {
			// Unequipping first keeps values[12] holding one item and stops its bonuses from being
			// counted twice.
			if (values[side] != -1)
				unequipById(values[side]);
			values[side] = (short) id;
			short newStats[] = item.getSlots();
			for (int k = 0; k < newStats.length; k++) {
				// Slots whose slotMap entry is -1 or whose value is 0 add nothing. unequipById
				// subtracts the same mapping, so both must stay in step.
				if (newStats[k] != 0 && slotMap[k] != -1)
					values[slotMap[k]] += newStats[k];
			}

			// Called after every stat change from items.
			clampStats();
			return true;
		} else {
			return tmp_b;
		}
	}

	/**
	 * 包里装备卸下
	 */
	public boolean unequipItem(Item item) {
		return item == null ? false : unequipById(item.getCode());
	}

	/**
	 * 更新
	 */
	@Override
	public boolean update() {
		boolean isDraw = false;
		// Each cooldown drops by one per update and stops at zero.
		for (int i = 0; i < cooldowns.length; i++)
			if (cooldowns[i] > 0)
				cooldowns[i]--;

		// Input is read only while the player is neither dying (128) nor finished (256), props[2]
		// lacks bit 0x2000 and effect 2 is inactive; otherwise pendingAction stays -1.
		if (!hasFlag(128) && !hasFlag(256)) {
			advanceTick();
			pendingAction = -1;
			if ((props[2] & 0x2000) != 8192) {
				boolean effectOn = effectActive[2];
				if (!effectOn) {
					pendingAction = CGame.playerAction;
					queuedDir = CGame.playerSlot;
				}
			}
		}

		// Health gone by any hit (a shot, a grenade, a rocket, a civilian's cost) starts dying.
		if (hasFlag(128) && props[3] != 8)
			setState((short) 8);
		if (super.update()) {
			isDraw = true;
		} else {
			short state = props[3];
		}

		return isDraw;
	}

	/**
	 * 包里装备卸下
	 */
	public boolean unequipById(int id) {
		boolean tmp_b = false;
		Item item = (Item) owned.get(String.valueOf(id));
		if (item != null) {

			int side;
			switch (item.getSpecial()) {
			case 0: // '\0'
				side = 12;
				break;

			default:
				side = -1;
				break;

			case 2: // '\002'
				side = -1;
				break;

			case 3: // '\003'
				side = -1;
				break;
			}
			if (side == -1)
				return false;

			// Clears the worn slot before subtracting, using the same slotMap pairs that equipById
			// added, so the values return to their level before equipping.
			values[side] = -1;
			short oldStats[] = item.getSlots();
			for (int k = 0; k < oldStats.length; k++) {
				if (oldStats[k] != 0 && slotMap[k] != -1)
					values[slotMap[k]] -= oldStats[k];

			}

			clampStats();
			return true;
		} else {
			return tmp_b;
		}
	}

	/**
	 * 添加物品到仓库
	 */
	public boolean addToStorage(Item item) {
		for (Enumeration enumeration = storage.keys(); enumeration.hasMoreElements();) {
			String key = (String) enumeration.nextElement();
			Item value = (Item) storage.get(key);
			if (!Item.sameName(value, item))
				continue;
			value.attr[2]++;
			// Existing stacks are capped at 999; a first entry is added with its count raised by
			// one.
			if (value.attr[2] > 999)
				value.attr[2] = 999;
			return true;
		}
		item.attr[2]++;
		storage.put(String.valueOf(item.getCode()), item);
		return true;
	}

	/**
	 * 动作状态
	 */
	@Override
	public void onIdle() {
		if (queuedDir != -1) {
			short tmp_i = props[15];
		}

		// While paused, only action 1 (walk) gets through, because action 3 is also refused in its
		// case below.
		if (paused && pendingAction != 1 && pendingAction != 3) {
			pendingAction = -1;
		}
		switch (pendingAction) {
		case -1:
		default:
			break;

		case 1:
			setState((short) 1);
			break;

		// 攻击状态
		case 5:
			if (hasFlag(0x4000) || paused) {
				break;
			} else {
				// Action 5 attacks with mode 5 and action 3 with mode 0; getShotDamage adds a
				// skill bonus only when mode is at least 5. Flag 0x4000 blocks both.
				mode = 5;
				setState((short) 5);
				break;
			}

		case 3:
			if (hasFlag(0x4000) || paused) {
				break;
			}
			mode = 0;
			setState((short) 5);
			break;
		}
	}

	/**
	 * 使用仓库物品
	 */
	public boolean takeFromStorage(int code) {
		Item sp = (Item) storage.get(String.valueOf(code));
		if (sp == null || sp.attr[2] <= 0) {
			return false;
		}
		sp.attr[2]--;
		short newStats[] = sp.getSlots();
		// Unlike equipping, the slot values are added with no matching subtraction, so using an
		// item changes the stats for good.
		for (int k = 0; k < newStats.length; k++)
			if (newStats[k] != 0 && slotMap[k] != -1)
				values[slotMap[k]] += newStats[k];

		clampStats();
		if (sp.attr[2] <= 0)
			storage.remove(String.valueOf(code));
		return true;
	}

	/**
	 * 使用仓库物品
	 */
	public boolean takeFromStorageItem(Item item) {
		return takeFromStorage(item.getCode());
	}

	/**
	 * 攻击三种模式（状态）
	 */
	@Override
	public void onWalk() {
		// With no action the walk ends in state 0; action 3 fires from the walk, and any other
		// action keeps walking.
		switch (pendingAction) {
		case -1:
			setState((short) 0);
			break;

		case 3:
			if (hasFlag(0x4000)) {
				break;
			}
			mode = 0;
			setState((short) 5);
			break;

		default:
			break;
		}

		if (props[3] == 1) {
			if (queuedDir != -1 && props[15] != queuedDir) {
				setFacing(queuedDir);
			}

			tryMove(props[15]);
		}
	}

	/**
	 * 玩家运动的时间
	 */
	public void advanceTick() {
		tickCount++;

		int tmp_i = tickCount % 125;
	}

	/**
	 * 玩家死亡状态，过度效果
	 */
	@Override
	public void onDying() {
		// Once the animation ends after more than one tick, flag 128 is swapped for 256, which
		// stops input in update.
		stateTime++;
		if (isIdle() && stateTime > 1) {

			clearFlag(128);
			addFlag(256);

			clearFlag(8);
			clearFlag(16);

		}
	}

	public int getLevel() {
		return CGame.levelReached;
	}

	public void recordHit() {
		hitCount++;
		System.out.println((new StringBuilder("击中目标数：")).append(hitCount).toString());
	}

	/**
	 * 玩家受击状态
	 */
	@Override
	public void onHurt() {
		switch (hitReaction) {
		case 2:
			moveByDistance();
			break;

		default:
			knockBack();
			break;
		}
		// hitMode 0 returns to standing when the reaction animation ends; in every case hitMode
		// and mode are reset.
		if (isIdle()) {
			if (hitMode == 0)
				setState((short) 0);
			hitMode = 0;
			mode = 0;
		}
	}

	public short[] computeAimArea() {
		// The aim jitter grows as range falls. Example: range 60 gives i = 8, so each offset is
		// randomInt(8) minus 4, around a 1x1 aim box.
		int i = (100 - weapon.getRange()) / 5;
		int j = GameUtil.randomInt(i) - i / 2;
		int k = GameUtil.randomInt(i) - i / 2;
		short aimArea[] = {
			(short) (getX() + j), (short) (getY() + k), (short) ((getX() + j) + 1), (short) ((getY() + k) + 1)
		};
		return aimArea;
	}

	public final boolean scanTargets() {
		boolean stopped = true;
		short aimArea[] = computeAimArea();
		Vector actors = Engine.getActorList();
		// Scans from the second-to-last actor downward, so the last actor in the list is never
		// tested.
		int _tmp = actors.size() - 2;
		boolean has_bullet = false;
		int hits = 0;
		for (int i = _tmp; i >= 0; i--) {
			short targetBounds[] = (short[]) null;
			boolean hit = false;
			Actor target = (Actor) actors.elementAt(i);
			// Only live actors that have flag 16 and whose type has bit 1 in CGame.typeFlags can
			// be hit.
			if (target != null && !target.hasFlag(128) && target.hasFlag(16)
					&& (CGame.typeFlags[target.props[0]] & 1) == 1) {
				byte d_type = -1;
				// Effect flag 2 checks the draw box first and scores a headshot; flag 8 hits by
				// world box only; flag 4 (type 1) blocks the shot.
				if (target.hasEffectFlag(2)) {
					targetBounds = target.getDrawBox();
					d_type = 0;
				} else if (target.hasEffectFlag(8)) {
					d_type = 0;
				} else if (target.hasEffectFlag(4)) {
					d_type = 1;
				}
				boolean isHittable = targetBounds == null ? false : targetBounds[0] != targetBounds[2]
						&& targetBounds[1] != targetBounds[3];
				if (isHittable && GameUtil.rectsOverlap(aimArea, targetBounds)) {
					switch (d_type) {
					default:
						if (!has_bullet)
							stopped = false;
						return stopped;

					case 0: // '\0'
						isHeadshot = true;
						hit = target.hitBy(CGame.player);
						if (hit) {

							CGame.hitEffect.restart();
							CGame.hitEffect.setAction(0);

							if (weapon.getSlot() == 9 || weapon.getSlot() == 3) {
								CGame.hitEffect.setPosition(aimArea[2], aimArea[3] - 50);
							} else {
								CGame.hitEffect.setPosition(aimArea[2] - 40, aimArea[3] - 30);
							}
							if (target.hasEffectFlag(2))
								BulletEffect.spawn(0, aimArea[0], aimArea[1], target.getDepth() + 1);
							has_bullet = true;
							hits = 1;
						}
						isHeadshot = false;
						// A headshot skips the world-box test, so one actor is hit at most once
						// per scan.
						continue;
					}
				}

				targetBounds = target.getWorldBox();
				isHittable = targetBounds[0] != targetBounds[2] && targetBounds[1] != targetBounds[3];
				if (isHittable && GameUtil.rectsOverlap(aimArea, targetBounds))
					switch (d_type) {
					default:
						break;

					case 0: // '\0'
						hit = target.hitBy(CGame.player);
						if (hit) {
							if (target.hasEffectFlag(2)) {
								BulletEffect.spawn(0, aimArea[0], aimArea[1], target.getDepth() + 1);
							}
							has_bullet = true;
							hits = 1;
						}
						break;

					case 1: // '\001'
						// A blocking actor ends the scan; it shows an impact and returns false
						// unless an earlier actor was already hit.
						if (!has_bullet) {
							if (target.getFlip() == 1) {
								BulletEffect.spawn(1, aimArea[0], aimArea[1], target.getDepth() + 1);
							} else {
								BulletEffect.spawn(2, aimArea[0], aimArea[1], target.getDepth() + 1);
							}
							stopped = false;
						}
						return stopped;
					}
			}
		}

		if (hits == 0) {
			// With no hit, a ground impact is placed by height. Example: getY() 200 gives height
			// 120, |729 - 480| = 249, integer root 15, j1 = 40, drawn at depth 40 because y is at
			// least 140.
			int height = 320 - getY();
			int height2 = Math.abs(729 - height * 4);
			int base = GameUtil.isqrt(height2);
			int j1 = base * 5 - 35;

			if (j1 >= 0 && j1 < 100 && getY() >= 140) {
				BulletEffect.spawn(2, aimArea[0], aimArea[1] - 10, j1);
			}
		}
		stopped = has_bullet;
		return stopped;
	}

	public boolean tryFire() {
		boolean flag_g = false;
		// Fire mode 1 blocks shooting; with no rounds in the clip or reserve, the game switches to
		// state 3 to replenish kind 2.
		if (CGame.fireMode != 1) {
			if (weapon.isChargeEmpty() && weapon.isDead()) {
				CGame.setGameState(3);
				CGame.setReplenishKind(2);
				CGame.reloadTimer = 1;
			} else if (CGame.reloadTimer == 0 && CGame.fireDelay == 0 && weapon.tickCharge()) {
				shotCount++;
				System.out.println((new StringBuilder("使用子弹数：")).append(shotCount).toString());

				// Example: stat[1] 4 gives a delay of 3 ticks, and any value above 12 gives 0.
				// Rates above 6 select mode 2 and request a burst, which onAttacking chains.
				CGame.fireDelay = 12 / weapon.stat[1];
				if (weapon.stat[1] > 6) {
					CGame.fireMode = 2;
					wantsBurst = true;
				} else {
					CGame.fireMode = 1;
				}
				// 武器发射导弹
				if (weapon.getSlot() == 12) {

					Rocket.spawn((short) 0, props[8], props[9], props[4],

					weapon.getPower());
				}
				flag_g = true;
			}
			// An empty clip with rounds in reserve reloads: after the last shot, or on a pull once
			// the reserve was bought or picked up.
			if (CGame.reloadTimer == 0 && weapon.isChargeEmpty() && !weapon.isDead()) {
				// 18 ticks of reload; the effect action is 18 / 8 - 1 = 1.
				CGame.reloadTimer = 18;
				CGame.reloadEffect.restart();
				CGame.reloadEffect.setAction(CGame.reloadTimer / 8 - 1);
				SoundManager.playEffect(22);
			}
		}
		return flag_g;
	}

	/**
	 * 是否站立状态
	 */
	public boolean isIdleState() {
		boolean tmp_b = false;
		// Standing covers states 0, 1, 3 and 4.
		switch (props[3]) {
		case 0: // '\0'
		case 1: // '\001'
		case 3: // '\003'
		case 4: // '\004'
			tmp_b = true;
			break;
		}
		return tmp_b;
	}

	public int getShotDamage() {
		// In mode 5 and above, the skill at index mode - 5 adds its level value 5 to the base
		// damage in values[8].
		return mode < 5 ? values[8] : values[8] + Skill.getLevelValue((byte) (mode - 5), 5);
	}

	public void initExtra() {
	}

	/** 给人物动作加帧 */
	public static void initFrameTable() {
		// Rows 0..3 take tile rectangles 4..7 of tile set 10.
		frameTable = new short[4][4];
		for (int i = 0; i < frameTable.length; i++)
			frameTable[i] = TileMap.getTileRect(10, i + 4);

	}

}
