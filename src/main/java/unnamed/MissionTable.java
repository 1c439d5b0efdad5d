/*
 * Loads mission records from the text resource /b/5 into four parallel static arrays and serves
 * them by index. loadMissions must run before any getter, since the arrays are null until then; it
 * pulls the missions section, splits it into rows and fields, logs the table and copies fields 1
 * to 4 of each row.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class MissionTable
{
	private static String[] names; // 节点名字

	private static String[] descriptions; // 节点描述

	private static String[] relatedItems; // 相关道具

	private static String[] rewards; // 任务奖励

	private MissionTable()
	{
	}

	// load all mission info from file
	public static void loadMissions()
	{
		// open data file
		TextUtils parser = TextUtils.getInstance();
		String data = null;
		try
		{
			data = parser.readResourceText("/b/5");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.printObject(e);
			// A read failure shows an error alert that stays until dismissed; parsing then
			// continues with null data.
			Alert a;
			a = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
			a.setTimeout(Alert.FOREVER);
			SpicyRedCliff.getInstance().display.setCurrent(a);
		}
		// extract mission list
		data = TextUtils.extractSection(data, "missions");

		// parse data into a matrix of Strings [i][j]
		String[][] tbl = TextUtils.parseTable(data, '=', '|');
		Log.printLine(tbl.length + "个条目   :    " + tbl[0].length + "  个元素属性");
		for (int i = 0; i < tbl.length; i++)
		{
			for (int j = 0; j < tbl[i].length; j++)
			{
				if (tbl[i][j] != null)
				{
					Log.print(tbl[i][j] + "\t|\t");
				}
			}
			Log.newLine();
		}

		names = new String[tbl.length];
		descriptions = new String[names.length];
		relatedItems = new String[names.length];
		rewards = new String[names.length];

		// Field 0 of each row is skipped, so every row needs at least five fields.
		for (byte i = 0; i < tbl.length; i++)
		{
			Log.printLine("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
			names[i] = tbl[i][1];
			Log.print(names[i] + "\t|\t");

			descriptions[i] = tbl[i][2];
			Log.print(descriptions[i] + "\t|\t");

			relatedItems[i] = tbl[i][3];
			Log.print(relatedItems[i] + "\t|\t");

			rewards[i] = tbl[i][4];
			Log.print(rewards[i] + "\t|\t");

			Log.newLine();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// 节点名字

	public static String getName(int id)
	{
		// Ids at or past the count return null; the other getters follow the same rule.
		if (id < names.length)
		{
			return names[id];
		}
		else
		{
			return null;
		}
	}

	// get description of mission
	public static String getDescription(int id)
	{
		if (id < descriptions.length)
		{
			return descriptions[id];
		}
		else
		{
			return null;
		}
	}

	public static String getRelatedItems(int id)
	{
		if (id < relatedItems.length)
		{
			return relatedItems[id];
		}
		else
		{
			return null;
		}
	}

	public static String getReward(int id)
	{
		if (id < rewards.length)
		{
			return rewards[id];
		}
		else
		{
			return null;
		}
	}

	public static int getCount()
	{
		// Row count of the parsed section, shared by all four arrays.
		return names.length;
	}
}
