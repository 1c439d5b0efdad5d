package unnamed;

////////////////////////////////////////////////////////////////
// Hero class - stores specific info about a player's hero,
// inherits from Unit class:
////////////////////////////////////////////////////////////////

public final class Hero extends Unit
{
	public boolean dirty = false;

	public int exp;

	public int maxExp;

	public byte[] gems;

	public byte[] gemsBackup;

	public byte level2 = 0;

	public byte stars;

	//////////////////////////////////////////////////////////////////////

	public Hero(byte charId, short level, byte[] gems)
	{
		super(charId, level);

		if (level < 1)
		{
			level = 1;
		}

		this.level2 = (byte) (level > 40 ? 40 : level);

		this.stars = (byte) (level > 40 ? 40 : level);

		maxExp = GameData.calcExp(charId, level);

		//存在口袋的数值
		if (gems != null)
		{
			this.gems = gems;
			gemsBackup = new byte[gems.length];
			System.arraycopy(this.gems, 0, gemsBackup, 0, gems.length);

			this.dirty = Hero.isUniform(gems);
		}

		// base stats
		hp = hpMax = Hero.sumHp(type, level, gems, dirty);
		mp = mpMax = Hero.sumAttack(type, level, gems, dirty);
		attack = Hero.sumDefense(type, level, gems, dirty);
		defense = Hero.sumSpeed(type, level, gems, dirty);

		critRate = Hero.sumCrit(type, level, gems, dirty);
		speed = Hero.sumDodge(type, level, gems, dirty);
	}

	//////////////////////////////////////////////////////////////////////
	// hero manipulation methods
	//////////////////////////////////////////////////////////////////////
	//设置口袋中的数据
	public final void setGems(byte[] gems)
	{
		this.gems = gems;
		gemsBackup = new byte[gems.length];
	}

	public final void setLevel(int level)
	{
		this.level = (short) (level > 0 ? level : 1);
		maxExp = GameData.calcExp(type, this.level);

		if (gems != null)
		{
			System.arraycopy(this.gems, 0, gemsBackup, 0, gems.length);
			this.dirty = Hero.isUniform(gems);
		}

		// recompute stats for the new level
		hpMax = Hero.sumHp(type, this.level, gems, dirty);
		if (hp > hpMax)
		{
			hp = hpMax;
		}

		mpMax = Hero.sumAttack(type, this.level, gems, dirty);
		if (mp > mpMax)
		{
			mp = mpMax;
		}

		attack = Hero.sumDefense(type, this.level, gems, dirty);
		defense = Hero.sumSpeed(type, this.level, gems, dirty);

		critRate = Hero.sumCrit(type, this.level, gems, dirty);
		speed = Hero.sumDodge(type, this.level, gems, dirty);

		System.gc();
	}

	// fill hp and mp meters
	public final void restoreTimers()
	{
		hp = hpMax;
		mp = mpMax;

		canAct = true;
	}

	// give hero experience points
	public final void addExp(int exp)
	{
		if (this.exp + exp < maxExp)
		{
			this.exp += exp;
		}
		else
		{
			int extra = (this.exp + exp) - maxExp;

			// reset experience only if level is incremented
			this.exp = 0;

			setLevel(level + 1);

			restoreTimers();

			addStars(1);
			addExp(extra);
		}
	}

	public final void addStars(int count)
	{
		if (level2 >= 40)
			return;

		if (this.level2 + count > 40)
		{
			stars += 40 - this.level2;
			level2 = 40;
		}
		else
		{
			this.level2 += count;
			stars += count;
		}
	}

	// copy of this hero at the given level
	public final Object copy(byte level2)
	{
		Hero temp = new Hero(type, level2, gems);

		temp.loadSprite();

		return temp;
	}

	// checks if gems are uniformly assigned
	public static boolean isUniform(byte[] gems)
	{
		byte attr5 = -1;

		for (byte i = 0; i < gems.length; i++)
		{
			if (gems[i] < 0)
				return false;

			if (attr5 < 0)
			{
				attr5 = EquipmentTable.getByteAttr5(gems[i]);
			}
			else if (attr5 != EquipmentTable.getByteAttr5(gems[i]))
			{
				return false;
			}
		}

		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// static gem-boosted statistics
	//////////////////////////////////////////////////////////////////////
	//获取人物的HP
	public static int sumHp(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
					{
						val += EquipmentTable.getShortAttr15(gems[i]);
					}
					val += EquipmentTable.getShortAttr9(gems[i]);
				}
			}
		}

		val += GameData.calcHp(type, level);
		return val;
	}

	//获取人物的伤害
	public static int sumAttack(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
					{
						val += EquipmentTable.getShortAttr16(gems[i]);
					}
					val += EquipmentTable.getShortAttr10(gems[i]);
				}
			}
		}

		val += GameData.calcMp(type, level);
		return val;
	}

	//获取人物的防御
	public static int sumDefense(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
					{
						val += EquipmentTable.getShortAttr13(gems[i]);
					}
					val += EquipmentTable.getShortAttr7(gems[i]);

				}
			}
		}

		val += GameData.calcDamage(type, level);
		return val;
	}

	//获取人物的速度
	public static int sumSpeed(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
					{
						val += EquipmentTable.getShortAttr14(gems[i]);
					}
					val += EquipmentTable.getShortAttr8(gems[i]);
				}
			}
		}

		val += GameData.calcDefense(type, level);
		return val;
	}

	//获取人物的暴击
	public static int sumCrit(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
					{
						val += EquipmentTable.getByteAttr17(gems[i]);
					}
					val += EquipmentTable.getByteAttr11(gems[i]);
				}
			}
		}

		val += GameData.calcHpGrowth(type, level);

		return val;
	}

	//获取人物的闪避
	public static int sumDodge(byte type, short level, byte[] gems, boolean dirty)
	{
		int val = 0;

		if (gems != null)
		{
			for (byte i = 0; i < gems.length; i++)
			{
				if (gems[i] > -1)
				{
					if (dirty)
						val += EquipmentTable.getByteAttr18(gems[i]);
					val += EquipmentTable.getByteAttr12(gems[i]);
				}
			}
		}

		val += GameData.calcMpGrowth(type, level);
		return val;
	}
}
