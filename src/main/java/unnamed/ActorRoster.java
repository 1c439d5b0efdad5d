/*
 * Keeps the party's static state: parsed roster tables (ids, levels, equipment per slot), the live
 * Hero objects built from them, and the money total with a cached digit count used for drawing.
 * Tables must be filled by loadActorTables and loadActorEquipment before createActors turns them
 * into heroes. Later calls such as removeActor and save write hero state back into the same
 * tables. load and save read and write a fixed binary layout for two slots, with slot 0 required
 * and slot 1 optional.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ActorRoster
{
  private static int money = 0; 
  /**
   * Cached by setMoney, addMoney and load so that drawMoney does not recount the digits each
   * frame.
   */
  private static int digitCount = 0; 
  /**
   * A negative id marks an empty slot; createActors leaves that hero null.
   */
  private static byte[] actorIds = null; 
  private static short[] actorLevels = null;
  private static byte[][] actorEquipment = null;
  public static byte activeCount;
  private static boolean partyLoaded = false; 
  public static Hero[] actors;

  private ActorRoster()
  {
  }

  public static void createActors()
  {
    activeCount = 0;
    // Runs only after loadActorTables and loadActorEquipment have filled every slot the heroes
    // read.
    actors = new Hero[actorIds.length];
    for (byte i = 0; i < actors.length; i = (byte) (i + 1))
    {
      if (actorIds[i] >= 0)
      {
        actors[i] = new Hero(actorIds[i], actorLevels[i], actorEquipment[i]);
        activeCount = (byte) (activeCount + 1);
      }
    }
  }

  public static void loadActorTables(String[] lineIdTbl, String[] lineLevelTbl)
  {
    actorIds = new byte[lineIdTbl.length];
    actorLevels = new short[lineLevelTbl.length];
    actorEquipment = new byte[actorIds.length][];
    for (byte i = 0; i < actorIds.length; i = (byte) (i + 1))
    {
      actorIds[i] = Byte.parseByte(lineIdTbl[i]);
      // Levels are parsed as bytes, so table values must lie in -128..127 even though they are
      // stored as shorts.
      actorLevels[i] = Byte.parseByte(lineLevelTbl[i]);
    }
  }

  public static void loadActorEquipment(int actorIndex, String[] lineEquipment)
  {
    actorEquipment[actorIndex] = new byte[lineEquipment.length];
    for (byte i = 0; i < actorEquipment[actorIndex].length; i = (byte) (i + 1))
    {
      actorEquipment[actorIndex][i] = Byte.parseByte(lineEquipment[i]);
    }
  }

  public static void enableActors()
  {
    for (byte i = 0; i < actors.length; i = (byte) (i + 1))
    {
      if (actors[i] != null)
      {
        actors[i].canAct = true;
        if (actors[i].hp <= 0)
        {
          actors[i].hp = 1;
        }
      }
    }
  }

  /**
   * Level never drops below 1: level 3 with delta -5 gives -2, clamped to 1. Stars are added only
   * when the delta is positive. The hero is refilled after its level changes.
   */
  public static void upgradeActor(int actorIndex, int levelDelta)
  {
    int newLevel = 0;
    if (actors[actorIndex] != null)
    {
      newLevel = actors[actorIndex].level + levelDelta > 1 ? 
        actors[actorIndex].level + levelDelta : 1;
      if (levelDelta > 0)
      {
        actors[actorIndex].addStars(levelDelta);
      }
      actors[actorIndex].setLevel(newLevel);
      actors[actorIndex].refill();
    }
  }

  public static void refillActors()
  {
    // Walks indexes 0 to activeCount-1, so it relies on the live heroes filling the lowest slots
    // with no gaps.
    for (byte i = 0; i < activeCount; i = (byte) (i + 1))
    {
      actors[i].refill();
    }
  }

  /**
   * Always fills slot 1 and reuses the level and equipment kept there, for example by removeActor.
   */
  public static void spawnActor(byte actorId)
  {
    actorIds[1] = actorId;
    actors[1] = new Hero(actorIds[1], actorLevels[1], actorEquipment[1]);
    actors[1].loadSprite();
    activeCount = (byte) (activeCount + 1);
  }

  public static void removeActor(byte actorIndex)
  {
    actorIds[actorIndex] = -1;
    // Keeps the hero's level and equipment in the tables so a later spawn into this slot continues
    // from them.
    actorLevels[actorIndex] = actors[actorIndex].level;
    actorEquipment[actorIndex] = actors[actorIndex].equipment;
    actors[actorIndex] = null;
    activeCount = (byte) (activeCount - 1);
  }

  public static void setMoney(String text)
  {
    money = Integer.parseInt(text);
    digitCount = countDigits(money);
  }

  public static void addMoney(int amount)
  {
    // Any result outside 0..Integer.MAX_VALUE-1 resets to 0. Money 10 plus -20 gives -10, which
    // becomes 0; an overflowing sum wraps negative and also becomes 0.
    money = 
      money + amount > -1 && money + amount < Integer.MAX_VALUE ? 
      money + amount : 0;
    digitCount = countDigits(money);
  }

  public static int getMoney()
  {
    return money;
  }

  private static byte countDigits(int intValue)
  {
    byte digits = 1;
    int i = 10;
    while (intValue / i > 0)
    {
      digits = (byte) (digits + 1);
      i *= 10;
    }
    // Capped at 9 digits, which matches the all-nines display in drawMoney.
    return digits < 9 ? digits : 9;
  }

  /**
   * Returns 10 to the power exponent-1: power10(1) is 1 and power10(3) is 100.
   */
  private static int power10(int exponent)
  {
    int i = 1;
    for (int j = 0; j < exponent - 1; j++)
    {
      i *= 10;
    }
    return i;
  }

  public static void drawMoney(Graphics graphics, int x, int y)
  {
    graphics.drawImage(Assets.moneyImage, x, y, Graphics.BOTTOM | Graphics.RIGHT);
    if (money < 999999999)
    {
      // Digits are drawn right to left, left of the money icon. For 305 with three digits: i=0
      // draws 305/1%10=5, i=1 draws 0, i=2 draws 3.
      for (int i = 0; i < digitCount; i++)
      {
        graphics.drawImage(Assets.moneyDigits[(money / power10(i + 1) % 10)], x - i * Assets.moneyDigits[i].getWidth() - Assets.moneyImage.getWidth() - 4, y, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
    else
    {
      for (int i = 0; i < digitCount; i++)
      {
        graphics.drawImage(Assets.moneyDigits[9], x - i * Assets.moneyDigits[i].getWidth() - Assets.moneyImage.getWidth() - 4, y, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
  }

  public static void load(DataInputStream dataStream)
    throws IOException
  {
    // Slot 0 is assumed to hold a hero already, so the count starts at 1. Both equipment rows must
    // hold at least five entries.
    activeCount = 1;
    money = dataStream.readInt();
    digitCount = countDigits(money);
    // High nibble holds the first actor's id, low nibble the second's (0 means none)
    byte dataByte = dataStream.readByte();
    actorIds[0] = (byte) ((dataByte & 0xFF) >>> 4);
    actorIds[1] = 
      (byte) ((dataByte & 0xF) > 0 ? dataByte & 0xF : -1);
    Log.printLine(actorIds[0] + " : " + actorIds[1]);
    short dataShort = dataStream.readShort();
    actorLevels[0] = dataShort;
    dataShort = dataStream.readShort();
    actorLevels[1] = dataShort;
    Log.printLine(actorLevels[0] + "级 : " + actorLevels[1] + "级");
    // Equipment bytes for the two slots are interleaved, five pairs in all.
    for (byte i = 0; i < 5; i = (byte) (i + 1))
    {
      actorEquipment[0][i] = dataStream.readByte();
      actorEquipment[1][i] = dataStream.readByte();
    }
    actors[0].setEquipment(actorEquipment[0]);
    actors[0].setLevel(actorLevels[0]);
    if (actorIds[1] > -1)
    {
      actors[1] = new Hero(actorIds[1], actorLevels[1], actorEquipment[1]);
      activeCount = (byte) (activeCount + 1);
    }
    else
    {
      actors[1] = null;
    }
    // Paired values pack slot 0 in the high half and slot 1 in the low half; the low half is
    // ignored when slot 1 is empty.
    int dataInt = dataStream.readInt();
    if (actors[1] != null) actors[1].hp = (short) (dataInt & 0xFFFF);
    actors[0].hp = (short) (dataInt >>> 16);

    dataInt = dataStream.readInt();
    if (actors[1] != null) actors[1].mp = (short) (dataInt & 0xFFFF);
    actors[0].mp = (short) (dataInt >>> 16);

    dataShort = dataStream.readShort();
    if (actors[1] != null) actors[1].anger = (byte) (dataShort & 0xFF);
    actors[0].anger = (byte) (dataShort >>> 8);

    actors[0].exp = dataStream.readInt();
    dataInt = dataStream.readInt();
    if (actors[1] != null) actors[1].exp = dataInt;

    // Six skill levels, interleaved slot 0 then slot 1.
    for (byte i = 0; i < 6; i = (byte) (i + 1))
    {
      byte skillLevel = dataStream.readByte();
      actors[0].skillLevels[i] = skillLevel;
      skillLevel = dataStream.readByte();
      if (actors[1] != null) actors[1].skillLevels[i] = skillLevel;
    }
    dataShort = dataStream.readShort();
    if (actors[1] != null) actors[1].stars = (byte) (dataShort & 0xFF);
    actors[0].stars = (byte) (dataShort >>> 8);
    dataShort = dataStream.readShort();
    if (actors[1] != null) actors[1].starsEarned = (byte) (dataShort & 0xFF);
    actors[0].starsEarned = (byte) (dataShort >>> 8);
    Log.printLine(" ActorInfo has been loaded !");
  }

  public static String save(DataOutputStream dataStream)
    throws IOException
  {
    dataStream.writeInt(money);
    // The write order must match load exactly. An id of 0 or less in slot 1 leaves the low nibble
    // 0, which load reads back as no second actor.
    byte dataByte = (byte) (actorIds[0] << 4);
    if (actorIds[1] > 0) dataByte = (byte) (dataByte | actorIds[1]);
    Log.printLine(actorIds[0] + " : " + actorIds[1]);
    dataStream.writeByte(dataByte);
    dataStream.writeShort(actors[0].level);
    // When slot 1 is empty, the level and equipment kept in the tables are written so they survive
    // a reload.
    dataStream.writeShort(actors[1] != null ? actors[1].level : actorLevels[1]);

    Log.printLine(actorLevels[0] + "级 : " + actorLevels[1] + "级");
    for (byte i = 0; i < 5; i = (byte) (i + 1))
    {
      dataStream.writeByte(actors[0].equipment[i]);
      dataStream.writeByte(actors[1] != null ? actors[1].equipment[i] : actorEquipment[1][i]);
    }
    int dataInt = actors[0].hp << 16;
    if (actors[1] != null) dataInt |= actors[1].hp & 0xFFFF;
    dataStream.writeInt(dataInt);

    dataInt = actors[0].mp << 16;
    if (actors[1] != null) dataInt |= actors[1].mp;
    dataStream.writeInt(dataInt);

    short dataShort = (short) (actors[0].anger << 8);
    if (actors[1] != null) dataShort = (short) (dataShort | actors[1].anger);
    dataStream.writeShort(dataShort);

    dataStream.writeInt(actors[0].exp);
    // -1 fills the exp and skill fields of an empty slot 1 so the record keeps its fixed length.
    dataStream.writeInt(actors[1] != null ? actors[1].exp : -1);

    for (byte i = 0; i < 6; i = (byte) (i + 1))
    {
      dataStream.writeByte(actors[0].skillLevels[i]);
      dataStream.writeByte(actors[1] != null ? actors[1].skillLevels[i] : -1);
    }

    dataShort = (short) (actors[0].stars << 8);
    if (actors[1] != null) dataShort = (short) (dataShort | actors[1].stars);
    dataStream.writeShort(dataShort);

    dataShort = (short) (actors[0].starsEarned << 8);
    if (actors[1] != null) dataShort = (short) (dataShort | actors[1].starsEarned);
    dataStream.writeShort(dataShort);

    Log.printLine(" ActorInfo has been saved!");
    // The returned text shows slot 0's level followed by a newline.
    return actors[0].level + "级\n";
  }

  public static boolean isPartyLoaded()
  {
    return partyLoaded;
  }

  public static void setPartyLoaded()
  {
    partyLoaded = true;
  }

  public static void clearPartyLoaded()
  {
    partyLoaded = false;
  }
}
