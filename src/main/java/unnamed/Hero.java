/*
 * Builds a hero's combat stats from level-based values plus equipment bonuses and tracks
 * experience and a capped star count. The constructor and setLevel both feed the level, the
 * equipment slots and the fullSet flag into the six static sum methods, and addExp drives
 * setLevel, refill and addStars on each level-up. isUniform decides fullSet, which makes every
 * equipped piece also add its set bonus.
 */
package unnamed;

////////////////////////////////////////////////////////////////
// Hero class - stores specific info about a player's hero,
// inherits from Unit class:
////////////////////////////////////////////////////////////////

public final class Hero extends Unit
{
	public boolean fullSet = false;

	public int exp;

	public int maxExp;

	public byte[] equipment;

	public byte[] equipmentBackup;

	public byte starsEarned = 0;

	public byte stars;

	//////////////////////////////////////////////////////////////////////

	public Hero(byte charId, short level, byte[] equipment)
	{
		// The superclass gets the level as passed; the clamp below only affects the local used for
		// stars and stats.
		super(charId, level);

		if (level < 1)
		{
			level = 1;
		}

		// Both counters start at the level capped at 40, so level 55 gives 40.
		this.starsEarned = (byte) (level > 40 ? 40 : level);

		this.stars = (byte) (level > 40 ? 40 : level);

		maxExp = GameData.calcExp(charId, level);

		//存在口袋的数值
		if (equipment != null)
		{
			this.equipment = equipment;
			// The backup is a separate array, so later changes to the caller's array do not reach
			// it until setLevel copies again.
			equipmentBackup = new byte[equipment.length];
			System.arraycopy(this.equipment, 0, equipmentBackup, 0, equipment.length);

			this.fullSet = Hero.isUniform(equipment);
		}

		// base stats
		hp = hpMax = Hero.sumHp(type, level, equipment, fullSet);
		mp = mpMax = Hero.sumMp(type, level, equipment, fullSet);
		attack = Hero.sumAttack(type, level, equipment, fullSet);
		defense = Hero.sumDefense(type, level, equipment, fullSet);

		critRate = Hero.sumCrit(type, level, equipment, fullSet);
		speed = Hero.sumSpeed(type, level, equipment, fullSet);
	}

	//////////////////////////////////////////////////////////////////////
	// hero manipulation methods
	//////////////////////////////////////////////////////////////////////
	//设置口袋中的数据
	public final void setEquipment(byte[] equipment)
	{
		// The array is kept by reference; the backup gets a fresh array of matching length whose
		// contents, like fullSet, are refreshed only by the next setLevel call.
		this.equipment = equipment;
		equipmentBackup = new byte[equipment.length];
	}

	public final void setLevel(int level)
	{
		this.level = (short) (level > 0 ? level : 1);
		maxExp = GameData.calcExp(type, this.level);

		if (equipment != null)
		{
			System.arraycopy(this.equipment, 0, equipmentBackup, 0, equipment.length);
			this.fullSet = Hero.isUniform(equipment);
		}

		// recompute stats for the new level
		hpMax = Hero.sumHp(type, this.level, equipment, fullSet);
		// Current hp and mp are only lowered to fit the new maximum, never raised; refill does
		// that.
		if (hp > hpMax)
		{
			hp = hpMax;
		}

		mpMax = Hero.sumMp(type, this.level, equipment, fullSet);
		if (mp > mpMax)
		{
			mp = mpMax;
		}

		attack = Hero.sumAttack(type, this.level, equipment, fullSet);
		defense = Hero.sumDefense(type, this.level, equipment, fullSet);

		critRate = Hero.sumCrit(type, this.level, equipment, fullSet);
		speed = Hero.sumSpeed(type, this.level, equipment, fullSet);

		System.gc();
	}

	// fill hp and mp meters
	public final void refill()
	{
		hp = hpMax;
		mp = mpMax;

		canAct = true;
	}

	// give hero experience points
	public final void addExp(int exp)
	{
		// Reaching exactly maxExp counts as a level-up because the test is strict.
		if (this.exp + exp < maxExp)
		{
			this.exp += exp;
		}
		else
		{
			// Overflow carries over recursively: with exp 90, maxExp 100 and a gain of 250, extra
			// is 240, the hero levels once, then addExp(240) is checked against the new maxExp and
			// may level again.
			int extra = (this.exp + exp) - maxExp;

			// reset experience only if level is incremented
			this.exp = 0;

			setLevel(level + 1);

			refill();

			addStars(1);
			addExp(extra);
		}
	}

	public final void addStars(int count)
	{
		if (starsEarned >= 40)
			return;

		// With starsEarned 38 and count 5, stars grows by 2 and starsEarned stops at 40.
		if (this.starsEarned + count > 40)
		{
			stars += 40 - this.starsEarned;
			starsEarned = 40;
		}
		else
		{
			this.starsEarned += count;
			stars += count;
		}
	}

	// copy of this hero at the given level
	public final Object copy(byte newLevel)
	{
		Hero hero = new Hero(type, newLevel, equipment);

		hero.loadSprite();

		return hero;
	}

	// checks if all the equipment belongs to one set
	public static boolean isUniform(byte[] equipment)
	{
		byte setId = -1;

		for (byte i = 0; i < equipment.length; i++)
		{
			// Any negative slot means no full set; an empty array counts as uniform.
			if (equipment[i] < 0)
				return false;

			// While the remembered set id is negative, each item's set id is adopted as the
			// reference; after that any differing id fails.
			if (setId < 0)
			{
				setId = EquipmentTable.getSetId(equipment[i]);
			}
			else if (setId != EquipmentTable.getSetId(equipment[i]))
			{
				return false;
			}
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// static equipment-boosted statistics
	//////////////////////////////////////////////////////////////////////
	//获取人物的HP
	public static int sumHp(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		// Null equipment or negative slots add nothing; each equipped piece adds its own bonus
		// and, with fullSet, its set bonus too, so two pieces of 10 hp with a set bonus of 5 add
		// 30 before the level base.
		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					if (fullSet)
					{
						val += EquipmentTable.getSetMaxHp(equipment[i]);
					}
					val += EquipmentTable.getMaxHp(equipment[i]);
				}
			}
		}

		val += GameData.calcHp(type, level);
		return val;
	}

	//获取人物的内力
	public static int sumMp(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					if (fullSet)
					{
						val += EquipmentTable.getSetMaxMp(equipment[i]);
					}
					val += EquipmentTable.getMaxMp(equipment[i]);
				}
			}
		}

		val += GameData.calcMp(type, level);
		return val;
	}

	//获取人物的伤害
	public static int sumAttack(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					if (fullSet)
					{
						val += EquipmentTable.getSetAttack(equipment[i]);
					}
					val += EquipmentTable.getAttack(equipment[i]);

				}
			}
		}

		val += GameData.calcDamage(type, level);
		return val;
	}

	//获取人物的防御
	public static int sumDefense(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					if (fullSet)
					{
						val += EquipmentTable.getSetDefense(equipment[i]);
					}
					val += EquipmentTable.getDefense(equipment[i]);
				}
			}
		}

		val += GameData.calcDefense(type, level);
		return val;
	}

	//获取人物的暴击
	public static int sumCrit(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					if (fullSet)
					{
						val += EquipmentTable.getSetCritRate(equipment[i]);
					}
					val += EquipmentTable.getCritRate(equipment[i]);
				}
			}
		}

		val += GameData.calcCrit(type, level);

		return val;
	}

	//获取人物的速度
	public static int sumSpeed(byte type, short level, byte[] equipment, boolean fullSet)
	{
		int val = 0;

		if (equipment != null)
		{
			for (byte i = 0; i < equipment.length; i++)
			{
				if (equipment[i] > -1)
				{
					// Same per-piece rule as sumHp; without braces only the set bonus line is
					// conditional.
					if (fullSet)
						val += EquipmentTable.getSetSpeed(equipment[i]);
					val += EquipmentTable.getSpeed(equipment[i]);
				}
			}
		}

		val += GameData.calcSpeed(type, level);
		return val;
	}
}
