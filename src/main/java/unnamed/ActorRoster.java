package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ActorRoster
{
  private static int value = 0; 
  private static int digitCount = 0; 
  private static byte[] actorIds = null; 
  private static short[] actorLevels = null;
  private static byte[][] actorData = null;
  public static byte activeCount;
  private static boolean paused = false; 
  public static Hero[] actors;

  private ActorRoster()
  {
  }

  public static void createActors()
  {
    activeCount = 0;
    actors = new Hero[actorIds.length];
    for (byte b = 0; b < actors.length; b = (byte) (b + 1))
    {
      if (actorIds[b] >= 0)
      {
        actors[b] = new Hero(actorIds[b], actorLevels[b], actorData[b]);
        activeCount = (byte) (activeCount + 1);
      }
    }
  }

  public static void loadActorTables(String[] lineIdTbl, String[] lineLevelTbl)
  {
    actorIds = new byte[lineIdTbl.length];
    actorLevels = new short[lineLevelTbl.length];
    actorData = new byte[actorIds.length][];
    for (byte b = 0; b < actorIds.length; b = (byte) (b + 1))
    {
      actorIds[b] = Byte.parseByte(lineIdTbl[b]);
      actorLevels[b] = Byte.parseByte(lineLevelTbl[b]);
    }
  }

  public static void loadActorData(int actorIndex, String[] lineActorData)
  {
    actorData[actorIndex] = new byte[lineActorData.length];
    for (byte b = 0; b < actorData[actorIndex].length; b = (byte) (b + 1))
    {
      actorData[actorIndex][b] = Byte.parseByte(lineActorData[b]);
    }
  }

  public static void enableActors()
  {
    for (byte b = 0; b < actors.length; b = (byte) (b + 1))
    {
      if (actors[b] != null)
      {
        actors[b].canAct = true;
        if (actors[b].hp <= 0)
        {
          actors[b].hp = 1;
        }
      }
    }
  }

  public static void upgradeActor(int actorIndex, int starBonus)
  {
    int newLevel2 = 0;
    if (actors[actorIndex] != null)
    {
      newLevel2 = actors[actorIndex].level + starBonus > 1 ? 
        actors[actorIndex].level + starBonus : 1;
      if (starBonus > 0)
      {
        actors[actorIndex].addStars(starBonus);
      }
      actors[actorIndex].setLevel(newLevel2);
      actors[actorIndex].restoreTimers();
    }
  }

  public static void updateActors()
  {
    for (byte b = 0; b < activeCount; b = (byte) (b + 1))
    {
      actors[b].restoreTimers();
    }
  }

  public static void spawnActor(byte actorId)
  {
    actorIds[1] = actorId;
    actors[1] = new Hero(actorIds[1], actorLevels[1], actorData[1]);
    actors[1].loadSprite();
    activeCount = (byte) (activeCount + 1);
  }

  public static void removeActor(byte actorIndex)
  {
    actorIds[actorIndex] = -1;
    actorLevels[actorIndex] = actors[actorIndex].level;
    actorData[actorIndex] = actors[actorIndex].gems;
    actors[actorIndex] = null;
    activeCount = (byte) (activeCount - 1);
  }

  public static void setValue(String intValue)
  {
    value = Integer.parseInt(intValue);
    digitCount = countDigits(value);
  }

  public static void addValue(int amount)
  {
    value = 
      value + amount > -1 && value + amount < Integer.MAX_VALUE ? 
      value + amount : 0;
    digitCount = countDigits(value);
  }

  public static int getValue()
  {
    return value;
  }

  private static byte countDigits(int intValue)
  {
    byte b = 1;
    int i = 10;
    while (intValue / i > 0)
    {
      b = (byte) (b + 1);
      i *= 10;
    }
    return b < 9 ? b : 9;
  }

  private static int power10(int exponent)
  {
    int i = 1;
    for (int j = 0; j < exponent - 1; j++)
    {
      i *= 10;
    }
    return i;
  }

  public static void drawValue(Graphics graphics, int xx, int yy)
  {
    graphics.drawImage(Assets.moneyImage, xx, yy, Graphics.BOTTOM | Graphics.RIGHT);
    if (value < 999999999)
    {
      for (int i = 0; i < digitCount; i++)
      {
        graphics.drawImage(Assets.moneyDigits[(value / power10(i + 1) % 10)], xx - i * Assets.moneyDigits[i].getWidth() - Assets.moneyImage.getWidth() - 4, yy, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
    else
    {
      for (int i = 0; i < digitCount; i++)
      {
        graphics.drawImage(Assets.moneyDigits[9], xx - i * Assets.moneyDigits[i].getWidth() - Assets.moneyImage.getWidth() - 4, yy, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
  }

  public static void load(DataInputStream dataStream)
    throws IOException
  {
    activeCount = 1;
    value = dataStream.readInt();
    digitCount = countDigits(value);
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
    for (byte b = 0; b < 5; b = (byte) (b + 1))
    {
      actorData[0][b] = dataStream.readByte();
      actorData[1][b] = dataStream.readByte();
    }
    actors[0].setGems(actorData[0]);
    actors[0].setLevel(actorLevels[0]);
    if (actorIds[1] > -1)
    {
      actors[1] = new Hero(actorIds[1], actorLevels[1], actorData[1]);
      activeCount = (byte) (activeCount + 1);
    }
    else
    {
      actors[1] = null;
    }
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

    for (byte b = 0; b < 6; b = (byte) (b + 1))
    {
      byte b1 = dataStream.readByte();
      actors[0].skillLevels[b] = b1;
      b1 = dataStream.readByte();
      if (actors[1] != null) actors[1].skillLevels[b] = b1;
    }
    dataShort = dataStream.readShort();
    if (actors[1] != null) actors[1].stars = (byte) (dataShort & 0xFF);
    actors[0].stars = (byte) (dataShort >>> 8);
    dataShort = dataStream.readShort();
    if (actors[1] != null) actors[1].level2 = (byte) (dataShort & 0xFF);
    actors[0].level2 = (byte) (dataShort >>> 8);
    Log.printLine(" ActorInfo has been loaded !");
  }

  public static String save(DataOutputStream dataStream)
    throws IOException
  {
    dataStream.writeInt(value);
    byte dataByte = (byte) (actorIds[0] << 4);
    if (actorIds[1] > 0) dataByte = (byte) (dataByte | actorIds[1]);
    Log.printLine(actorIds[0] + " : " + actorIds[1]);
    dataStream.writeByte(dataByte);
    dataStream.writeShort(actors[0].level);
    dataStream.writeShort(actors[1] != null ? actors[1].level : actorLevels[1]);

    Log.printLine(actorLevels[0] + "级 : " + actorLevels[1] + "级");
    for (byte b = 0; b < 5; b = (byte) (b + 1))
    {
      dataStream.writeByte(actors[0].gems[b]);
      dataStream.writeByte(actors[1] != null ? actors[1].gems[b] : actorData[1][b]);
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
    dataStream.writeInt(actors[1] != null ? actors[1].exp : -1);

    for (byte b = 0; b < 6; b = (byte) (b + 1))
    {
      dataStream.writeByte(actors[0].skillLevels[b]);
      dataStream.writeByte(actors[1] != null ? actors[1].skillLevels[b] : -1);
    }

    dataShort = (short) (actors[0].stars << 8);
    if (actors[1] != null) dataShort = (short) (dataShort | actors[1].stars);
    dataStream.writeShort(dataShort);

    dataShort = (short) (actors[0].level2 << 8);
    if (actors[1] != null) dataShort = (short) (dataShort | actors[1].level2);
    dataStream.writeShort(dataShort);

    Log.printLine(" ActorInfo has been saved!");
    return actors[0].level + "级\n";
  }

  public static boolean isPaused()
  {
    return paused;
  }

  public static void pause()
  {
    paused = true;
  }

  public static void resume()
  {
    paused = false;
  }
}
