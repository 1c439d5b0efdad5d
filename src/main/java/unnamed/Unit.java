/*
 * Models one battle combatant: its stats, six skill slots, a state code that drives its sprite's
 * action, and the bars and floating numbers shown for it. loadSprite must run before any method
 * that touches the sprite. Each frame draw calls updateState, which returns finished hit, heal and
 * skill animations to idle and, while an effect is pending on this unit, waits for the shared
 * BattleScreen.battleState keyframe to apply damage or healing to this unit. isAtHitFrame is the
 * attacking side: at the attack frame it starts the skill and stores the attacker's attack and
 * crit rate in that shared state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit {
	// 角色类型ID
	public byte type;
	// 当前等级
	public short level;
	// 当前生命值
	public int hp;
	/**
	 * Caps hp in setHp; getHpPercent treats values above 99999 as 99999.
	 */
	public int hpMax;
	// 当前魔法
	public int mp;
	public int mpMax;
	// 当前攻击
	public int attack;
	// 当前防御
	public int defense;
	// 当前暴击
	public int critRate;
	// 当前速度
	public int speed;
	// 当前怒气
	public byte anger;
	// 六个技能的编号
	public byte[] skillIds;
	// 六个技能的等级
	public byte[] skillLevels;
	// 状态
	public byte state = 0;
	//角色动画精灵对象
	private PlayerSprite sprite = null;
	
	/**
	 * Floating numbers added by updateState for damage and healing, painted after the sprite each
	 * frame.
	 */
	public EffectList effects = new EffectList();
	//屏幕绘制坐标
	public int screenX;
	public int screenY;
	//起点坐标
	private int baseX;
	/**
	 * Home position set by moveTo or setBasePosition; a finished skill animation puts the sprite
	 * back here.
	 */
	private int baseY;
	//属性是根据当前执行的攻击状态
	private byte currentSkillId = 0;
	/**
	 * Skill slot chosen by setState for states 4 to 9, read by isAtHitFrame when it starts the
	 * skill.
	 */
	private byte currentSkillLevel = 0;
	//动画特效
	private boolean effectPending = false;
	
	public boolean canAct = true;
	
	/** 是否已激活 */
	public boolean active = false;

	//血条显示相关属性
	public int displayedHp = 0;
	/**
	 * displayedHp is the bar width currently drawn, on the 0 to 60 scale of getHpPercent; these
	 * counters pace its gradual drop.
	 */
	public int hpAnimTicks = 0;
	public boolean hpAnimDone = false;
	
	public Unit(byte type,short level){
		// Levels below 1 are raised to 1.
		if(level<1){
			level = 1;
		}
		this.type = type;
        this.level = level;
        this.skillIds = GameData.getSkillIds(type);
        this.skillLevels = GameData.getSkillLevels(type);
	}
	
	public final void setHp(int hp){
		// Values above hpMax are capped; only a negative value stores 0 and switches to state 3,
		// while exactly 0 is stored with no state change.
		if(hp > hpMax){
			hp = hpMax;
		}else if(hp < 0){
			this.hp = 0;
			setState((byte) 3);
			return;
		}
		this.hp = hp;
	}
	
	public final void setMp(int mp){
		if(mp > mpMax){
			mp = mpMax;
		}else if(mp < 0){
			mp = 0;
		}
		this.mp = mp;
	}
	
	public final void setAnger (int anger) {
		// Clamps to 0 to 100 before narrowing to a byte, so large inputs cannot wrap.
		anger = anger<0?0:anger;
		this.anger = (byte) (anger<100?anger:100);
	}

	public final void setState(byte state) {
		// States 4 to 9 also pick skill slots 0 to 5 as the current skill; 2 is stored as 0, and
		// an unknown code keeps the current state but still reapplies its action to the sprite.
		switch (state) {
		case 0:
		case 1:
			this.state = state;
			break;
		case 2:
			this.state = 0;
			break;
		case 3:
			this.state = 3;
			break;
		case 4:
			this.state = 4;
			currentSkillId = skillIds[0];
			currentSkillLevel = skillLevels[0];
			break;
		case 5:
			this.state = 5;
			currentSkillId = skillIds[1];
			currentSkillLevel = skillLevels[1];
			break;
		case 6:
			this.state = 6;
			currentSkillId = skillIds[2];
			currentSkillLevel = skillLevels[2];
			break;
		case 7:
			this.state = 7;
			currentSkillId = skillIds[3];
			currentSkillLevel = skillLevels[3];
			break;
		case 8:
			this.state = 8;
			currentSkillId = skillIds[4];
			currentSkillLevel = skillLevels[4];
			break;
		case 9:
			this.state = 9;
			currentSkillId = skillIds[5];
			currentSkillLevel = skillLevels[5];
			break;
		}

		sprite.setAction(this.state);
	}
	
	/**
	 * Sets home and screen position together and puts the sprite back in action 0 at that spot.
	 */
	public final void moveTo(int xp, int yp) {
		Log.printLine(" xp="+xp+" : yp="+yp);
		setBasePosition(xp, yp);
		sprite.setAction(0);
		sprite.posX = xp;
		sprite.posY = yp;
	}
	
	public final void activate() {
		this.active = true;
	}
	
	/**
	 * Loads this type's tiles before building the sprite from them; releaseSprite drops the sprite
	 * before releasing the tiles.
	 */
	public final void loadSprite() {
		Assets.loadPlayerTiles(type);
		sprite = Assets.createPlayerSprite(type);
	}
	
	public final void releaseSprite() {
		sprite = null;
		Assets.releasePlayerTiles(type);
	}
	
	public final void setBasePosition(int xb, int yb) {
		this.baseX = xb;
		this.screenX = baseX;
		this.baseY = yb;
		this.screenY = baseY;
	}
	
	public final void setPosition(int xp, int yp) {
		this.screenX = xp;
		this.screenY = yp;
		sprite.posX = xp;
		sprite.posY = yp;
	}
	
	/**
	 * The debug view prints name, level and HP 90 and 75 pixels above the unit's screen position.
	 */
	public final void draw(Graphics g) {
		if(GameConfig.debugView){
			g.setFont(Globals.smallFont);
		    g.setColor(0xFFFF);
		    g.drawString(GameData.getName(type) + " Lv:" + level , screenX, screenY -90, Graphics.HCENTER | Graphics.TOP);
		    
		    g.setColor(0xFF0000);
		    g.drawString("HP: "+ hp, screenX, screenY -75, Graphics.HCENTER | Graphics.TOP);
		}

	    this.updateState(g);
	    this.effects.paintAll(g);   
		
		//效果动画
		if(effectPending){
			// Draws the shared battle effect on this unit; once it reports ready the pending flag
			// clears and a new startEffect can take hold.
			BattleScreen.battleState.paint(g,screenX,screenY);
			if (BattleScreen.battleState.isReady()){
				effectPending = false;
			}
		}
	}
	
	private void updateState(Graphics g) {
	    switch (state) {
		    case 1:
			    // A hit reaction ends on its last frame, going to idle, or to state 3 if hp is no
			    // longer positive.
			    if (sprite.frameIndex == (sprite.getFrameCount() - 1)) {
				    this.state = (byte) (hp>0?0:3);
				    sprite.setAction(state);
			    }
			    break;
		
		    case 2:
			    if (sprite.frameIndex == (sprite.getFrameCount() - 1)) {
				    this.state = 0;
				    sprite.setAction(state);
			    }
	        break;

	        case 4:
		    case 5:
		    case 6:
		    case 7:
		    case 8:
		    case 9:
			    // The end of a skill animation resets to the home position, undoing any
			    // setPosition made while it played.
			    if (sprite.frameIndex == (sprite.getFrameCount() - 1)) {
				    this.state = 0;
				    sprite.setAction(state);
				    setPosition(baseX, baseY);
			    }
			    break;
	    }


		if(effectPending){
			// At each keyframe of the pending effect the skill type decides the outcome: types 0,
			// 2, 3 and 4 deal damage, 1 heals, anything else returns to idle.
			if (BattleScreen.battleState.checkKeyframe()){
				switch(Skills.getSkillType(BattleScreen.battleState.skillId)){
					case 0:
					case 2:
					case 3:
					case 4:
						//玩家主动攻击方伤害＝基础伤害×技能伤害系数/100
						Log.printLine(" 技能ID:"+BattleScreen.battleState.skillId);
                        // Damage is split evenly over the keyframes of the skill's animation, so
                        // each keyframe applies one share. Example: power 200, hit percent 150,
                        // defense 100, 2 keyframes gives hit 300 and finalHit (300-100)/2 = 100,
                        // doubled to 200 when the crit roll is below the crit rate.
                        int hit = (BattleScreen.battleState.power*Skills.getLevelHitPercent(BattleScreen.battleState.skillId,BattleScreen.battleState.skillLevel))/100;
						Log.printLine("伤害:"+hit+ " = "+BattleScreen.battleState.power+" * "+Skills.getLevelHitPercent(BattleScreen.battleState.skillId,BattleScreen.battleState.skillLevel)+" / 100 ");
                        //实际伤害=(基础伤害×技能伤害系数/100 - 防御)/技能攻击次数
                        int finalHit = (hit - defense)/Skills.getKeyFrames(Skills.getLevelAnimationId(BattleScreen.battleState.skillId,BattleScreen.battleState.skillLevel)).length;
						Log.printLine(" FinalHit=(hit - defense):"+(hit - defense)+"/技能攻击次数:"+Skills.getKeyFrames(Skills.getLevelAnimationId(BattleScreen.battleState.skillId,BattleScreen.battleState.skillLevel)).length);
						Log.printLine("Defense="+ defense + " FinalHit="+ finalHit);
                        if (TextUtils.getRandom().nextInt(100) < BattleScreen.battleState.crit)
                        {
                        	finalHit *= 2;
                        	Log.printLine("Crital:"+hit);
                        }

                        // Types below 2 take this branch; non-positive damage here is replaced by
                        // a random 1 to 10.
                        if (type < 2)
                        {
                            //如果是NPC攻击玩家
							if(finalHit<=0){
								finalHit = ((TextUtils.getRandom().nextInt() >>> 1)%10)+1;
								Log.printLine(" NPC攻击玩家----伤害小于0,将伤害增加到10点内~! ");
							}
                            effects.add((byte) 2, (byte) 1, finalHit, screenX, screenY);
                            // 实际上触发掉血事件
                            setHp(hp - finalHit);
							// Anger grows by the damage as a percent of hpMax plus 1, capped at
							// 100: 200 damage on 1000 hpMax adds 21. No anger is added once hp is
							// 0.
							if(hp>0){
								// 计算怒气
								int angerCount = finalHit*100/hpMax;
								Log.printLine("finalHit="+finalHit+"  hpMax="+hpMax);
								Log.printLine("angercount= "+angerCount);
								//保底增加1点怒气
								angerCount = angerCount+1;
								anger = (byte) ((anger+angerCount) < 100 ? (anger + angerCount) : 100);
							}
                        }
                        else
                        {
							// Non-positive damage on other types changes no hp and shows banner 4
							// instead.
							if(finalHit<=0){
								Log.printLine(" 玩家攻击NPC----伤害小于0,绝对防御~! ");
								BattleScreen.showBanner(4);
							}else{
								//如果是玩家攻击NPC
	                            //随机增加1%~10%伤害
	                            int boostedHit = finalHit + ((finalHit * (TextUtils.getRandom().nextInt(10) + 1)) / 100);
	                            effects.add((byte) 2, (byte) 0, boostedHit, screenX, screenY);
	                            // 实际上触发掉血事件
	                            setHp(hp - boostedHit);
							}
                        }

                        // Puts the unit into hit reaction state 1.
                        this.state = 1;
						setState(state);
						break;
					// Heals a percent of hpMax: 25 percent of 800 restores 200, capped at hpMax by
					// setHp.
					case 1:
						//回复	玩家回复量 ＝ 玩家最大HP×回复力数值%
                        int curehp = (hpMax*Skills.getLevelHealHpPercent(BattleScreen.battleState.skillId,BattleScreen.battleState.skillLevel))/100;
                    	effects.add((byte) 0, (byte) 0, curehp, screenX, screenY);
                        setHp(hp + curehp);
                        // setState maps 2 to idle 0.
                        state = 2;
						setState(state);
						break;
					default:
						state = 0;
						setState(state);
						break;
				}
			}
		}
		// The sprite is drawn before it advances, so the frame checked above is the one shown this
		// tick.
		sprite.draw(g);
		sprite.update();
	}
	
	public final int getHpPercent(){
		// Returns a bar width out of 60: hp 500 of hpMax 1000 gives 30, and hp above 99999 shows a
		// full bar.
		if(hp > 99999)
			return 60;
		return hp * 60 / (hpMax > 99999 ? 99999 : hpMax);
	}
	
	public final int getMpPercent(){
		if(mp > 99999)
			return 60;
		return mp * 60 / (mpMax > 99999 ? 99999 : mpMax);
	}
	
	public final int getDisplayedHp() {
	    // While the shown bar is above the real one it holds for 20 calls, then drops by 1 on
	    // frames where the frame counter is a multiple of 4; otherwise it snaps to the real width,
	    // so rises appear at once.
	    if (displayedHp > getHpPercent()) {
	        if (hpAnimTicks < 20) {//延迟一段时间后再减少
	            hpAnimTicks++;
	        } else {
	            hpAnimDone = true;
	        }

	        if (hpAnimDone && (GameCanvas.frameCounter % 4) == 0) {
	            displayedHp--;
	        }
	    } else {
	    	displayedHp = getHpPercent();
	        if (hpAnimDone) {
	            hpAnimDone = false;
	            hpAnimTicks = 0;
	        }
	    }
	    return displayedHp;
	}

	public final void startEffect(boolean effectPending) {
		// A pending effect can be neither replaced nor cleared here; only draw clears it.
		if(!this.effectPending){
			this.effectPending = effectPending;
		}
	}

	public final boolean isAtHitFrame() {
		if (!effectPending) {

			// Fires when the sprite reaches this type's attack frame for the current state and no
			// effect is pending, handing the current skill, attack and crit rate to the shared
			// battle state.
			if (GameData.getFrameIndex(type, state) == sprite.frameIndex) {
				BattleScreen.battleState.playSkill(currentSkillId, currentSkillLevel);

				BattleScreen.battleState.power = this.attack;
				BattleScreen.battleState.crit = this.critRate;
				Log.printLine("spx.getFrame()="+sprite.frameIndex);
				return true;
			}
		}
		return false;
	}

	/** 如果单位在空闲位或死亡位，则返回True */
	public final boolean isIdle() {
		switch (state) {
		case 0:
		case 3:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Maps skill states 4 to 9 to slots 0 to 5; any other code returns 0.
	 */
	public final byte getSkillLevel(byte index){
		byte skillLevel = 0;
		switch(index){
		case 4:
			skillLevel = this.skillLevels[0];
			break;
		case 5:
			skillLevel = this.skillLevels[1];
			break;
		case 6:
			skillLevel = this.skillLevels[2];
			break;
		case 7:
			skillLevel = this.skillLevels[3];
			break;
		case 8:
			skillLevel = this.skillLevels[4];
			break;
		case 9:
			skillLevel = this.skillLevels[5];
			break;
		}
		return skillLevel;
	}
	
	/**
	 * Same state-to-slot mapping as getSkillLevel, returning the skill id, or 0 for other codes.
	 */
	public final byte getSkillId(byte index){
		byte skillId = 0;
		switch(index){
		case 4:
			skillId = this.skillIds[0];
			break;
		case 5:
			skillId = this.skillIds[1];
			break;
		case 6:
			skillId = this.skillIds[2];
			break;
		case 7:
			skillId = this.skillIds[3];
			break;
		case 8:
			skillId = this.skillIds[4];
			break;
		case 9:
			skillId = this.skillIds[5];
			break;
		}
		return skillId;
	}
}
