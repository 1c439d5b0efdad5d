/*
 * Pins down TextUtils' parsing rules on small strings. It covers sections between name: and
 * nameEnd markers, key=value lookup, tables split on CR LF with a key separator and a cell
 * separator, comma lists, and numbered lines. It also reads a resource from a stream that gives
 * its bytes in short pieces. The tests share only FILE and run in any order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The text rules that every data file rests on. */
public class TextUtilsTest {
	/**
	 * Lines end in CR LF as the parsers expect; the empty section holds only a blank line.
	 */
	private static final String FILE = "game:\r\nid=7\r\nmoney=500\r\nmoneymultiple=2\r\nSOFT_L=6\r\ngameEnd\r\n"
			+ "npcs:\r\n0=2|176|144\r\nnpcsEnd\r\nempty:\r\n\r\nemptyEnd";

	@Test
	public void sectionIsTheTrimmedTextBetweenItsMarkersOrNull() {
		assertEquals("0=2|176|144", TextUtils.extractSection(FILE, "npcs"));
		assertNull(TextUtils.extractSection(FILE, "missing"));
		// A section of only whitespace trims to nothing and comes back null, like a missing one.
		assertNull(TextUtils.extractSection(FILE, "empty"));
		// the first hit wins: "cs:" and "csEnd" are found inside "npcs:" and "npcsEnd"
		assertEquals("0=2|176|144\r\nnp", TextUtils.extractSection(FILE, "cs"));
	}

	@Test
	public void keyLookUpTakesTheFirstSubstringHitThenOtherCases() {
		String game = TextUtils.extractSection(FILE, "game");
		assertEquals("7", TextUtils.findValue(game, "id"));
		assertEquals("500", TextUtils.findValue(game, "money"));
		assertEquals("2", TextUtils.findValue(game, "moneymultiple"));
		// soft_l finds SOFT_L, so another case is tried when the exact key is not found.
		assertEquals("6", TextUtils.findValue(game, "soft_l"));
		assertNull(TextUtils.findValue(game, "teams"));
		// a key that is the tail of an earlier one finds the earlier line
		assertEquals("500", TextUtils.findValue("money=500\r\nmoneyx=3", "money"));
	}

	@Test
	public void tableRowsAreSplitOnCrLfWithTheKeyAsColumnZero() {
		// Cells are trimmed, a trailing separator adds no cell, and a line without the key
		// separator is skipped.
		String[][] rows = TextUtils.parseTable("0=a | b|c|\r\n/ comment\r\n1=d", '=', '|');
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] { "0", "a", "b", "c" }, rows[0]);
		assertArrayEquals(new String[] { "1", "d" }, rows[1]);
		// LF alone does not end a row
		assertEquals(1, TextUtils.parseTable("0=a\n1=b", '=', '|').length);
	}

	@Test
	public void listsAndLinesKeepTheirItems() {
		assertArrayEquals(new String[] { "0", "7", "1" }, TextUtils.splitByChar("0, 7,1", ','));
		assertArrayEquals(new String[] { "-1" }, TextUtils.splitByChar("-1", ','));
		// splitLines drops each key and the comment line, keeping only the values.
		assertArrayEquals(new String[] { "载入中", "提示" }, TextUtils.splitLines("0=载入中\r\n// 注释\r\n1=提示"));
	}

	/**
	 * The timeout turns a parse that never ends on an empty cell into a failure rather than a hung
	 * run.
	 */
	@Test(timeout = 5000)
	public void anEmptyCellOrListItemIsKeptEmpty() {
		String[][] rows = TextUtils.parseTable("0=a||c\r\n1=d||f", '=', '|');
		assertArrayEquals(new String[] { "0", "a", "", "c" }, rows[0]);
		assertArrayEquals(new String[] { "1", "d", "", "f" }, rows[1]);
		assertArrayEquals(new String[] { "0", "", "7" }, TextUtils.splitByChar("0,,7", ','));
	}

	@Test
	public void aStreamThatGivesShortPiecesIsReadToItsEnd() throws Exception {
		final ClassLoader parent = TextUtilsTest.class.getClassLoader();
		// loads TextUtils itself, so that its resources come as a stream of unknown size in pieces of 100 bytes
		ClassLoader pieces = new ClassLoader(parent) {
			// Only TextUtils is defined by this loader, from the same class bytes, so its resource
			// reads reach the wrapper below; every other class comes from the parent.
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("unnamed.TextUtils")) {
					return super.loadClass(name, resolve);
				}
				try {
					byte[] code = Files.readAllBytes(Paths.get(parent.getResource("unnamed/TextUtils.class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					// An available() of 0 gives no size hint, and reads capped at 100 bytes force
					// many short pieces.
					public int available() {
						return 0;
					}

					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 100));
					}
				};
			}
		};
		Class utils = pieces.loadClass("unnamed.TextUtils");
		Object reader = utils.getMethod("getInstance").invoke(null);
		// The text read in pieces must equal the text read by the normally loaded class.
		assertEquals(TextUtils.getInstance().readResourceText("/a/1"), utils.getMethod("readResourceText", String.class).invoke(reader, "/a/1"));
	}
}
