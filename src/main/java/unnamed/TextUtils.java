/*
 * Loads text resources from the classpath and parses configuration text: sections marked "name:" …
 * "nameEnd", key = value lines, CRLF line lists and delimited tables. readResourceText yields one
 * trimmed string, and extractSection, findValue, splitLines and parseTable work on such strings,
 * splitting lines only at \r\n and logging through Log. The shared Random is created only by the
 * private constructor, so getRandom returns null until getInstance has run once. sortIndices is a
 * separate numeric helper that sorts its argument in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class TextUtils {

    /**
     * Created lazily by getInstance; creating it is also what assigns the static random.
     */
    private static TextUtils instance;

    private static Random random;

    private TextUtils() {
        random = new Random(System.currentTimeMillis());
    }

    /**
     * The first call builds the singleton, which seeds random from the current time; later calls
     * return the same object.
     */
    public static TextUtils getInstance() {
        if (instance == null) {
            instance = new TextUtils();
        }
        return instance;
    }

    /**
     * Reads the whole resource at resourcePath, undoes the byte transform when resources are
     * encrypted, and returns its UTF-8 text with leading and trailing whitespace trimmed.
     */
    public final String readResourceText(String resourcePath) throws IOException {

        Log.printLine(new StringBuffer().append("**********      LoadFile:").append(resourcePath).toString());

        InputStream fileStream = null;
        byte[] fileContent = null;
        Vector fileContentv = null;
        String fileName = resourcePath;
        fileStream = this.getClass().getResourceAsStream(fileName);
        System.gc();
        byte[] buffer = null;
        byte key = 0;

        // Encoded resources carry their key in the first byte
        if (GameConfig.resourcesEncrypted) {
            // The key byte is consumed here, so fileContent below never includes it.
            key = (byte) fileStream.read();
        }

        // When the stream reports a nonzero available count, exactly that many bytes are read in
        // one readFully call.
        if (fileStream.available() > 0) {
            fileContent = new byte[fileStream.available()];
            new DataInputStream(fileStream).readFully(fileContent);
        } else {
                // Size unknown: read in 1024-byte chunks, the last partial chunk stays in temp
                fileContentv = new Vector();
                int bufferLen = 0;
                int totalLen = 0;
                int n = 0;
                while (true) {
                        buffer = new byte[1024];
                        bufferLen = 0;
                        // Keeps reading into the same buffer until it holds 1024 bytes or read
                        // returns 0 or -1.
                        while (bufferLen < 1024 && (n = fileStream.read(buffer, bufferLen, 1024 - bufferLen)) > 0) {
                                bufferLen += n;
                        }
                        // Example: a 2500-byte stream stores two full chunks, the third buffer
                        // ends with bufferLen 452, and totalLen becomes 2500. For an exact
                        // multiple of 1024 the last buffer has bufferLen 0 and nothing extra is
                        // copied.
                        if (bufferLen == 1024) {
                                fileContentv.addElement(buffer);
                                totalLen += 1024;
                        } else {
                                break;
                        }
                }
                if (bufferLen > 0) {
                        totalLen += bufferLen;
                }
                // Full chunks go to offsets i * 1024, then the partial tail is placed directly
                // after them.
                fileContent = new byte[totalLen];
                for (byte i = 0; i < fileContentv.size(); i = (byte) (i + 1)) {
                        byte[] chunk = (byte[]) fileContentv.elementAt(i);
                        System.arraycopy(chunk, 0, fileContent, i * 1024, 1024);
                }
                if (bufferLen > 0) {
                        System.arraycopy(buffer, 0, fileContent, fileContentv.size() * 1024, bufferLen);
                }
        }

        // The transform runs on the raw bytes, after the key byte was removed and before UTF-8
        // decoding.
        if (GameConfig.resourcesEncrypted) {
            GameMap.transformBytes(key, fileContent);
        }
        fileStream.close();
        // Trimming removes a trailing CRLF, so the parsers below can treat the text after the last
        // \r\n as a nonempty final line.
        String fileContentStr = new String(fileContent, "UTF-8").trim();

        Log.printLine(new StringBuffer().append("--------------------      ").append(fileName).append(" 读取完毕!").toString());
        Log.newLine();
        System.gc();
        return fileContentStr;
    }

    /** Returns the trimmed text between "delimiter:" and "delimiterEnd", or null if missing or empty. */
    public static String extractSection(String superStr, String delimiter) {
        int startPos = 0;
        int endPos = 0;
        String startDelimiter = new StringBuffer(String.valueOf(delimiter)).append(":").toString();
        String endDelimiter = new StringBuffer(String.valueOf(delimiter)).append("End").toString();
        // Both searches take the first occurrence in the whole string, so the end marker has to
        // come after the start marker; if it appears earlier, substring below throws
        // StringIndexOutOfBoundsException.
        startPos = superStr.indexOf(startDelimiter);
        endPos = superStr.indexOf(endDelimiter);
        if (startPos < 0 || endPos < 0 || startPos == endPos) {
            Log.printLine("****************指定分割字符不正确****************");
            Log.printLine(new StringBuffer("找不到指定").append(startDelimiter).append("和").append(endDelimiter).append("之间包裹的内容请检查源文件").toString());
        } else {
            // Example: superStr "Map: 3 4 MapEnd" with delimiter "Map" takes the text between
            // "Map:" and "MapEnd" and trims it to "3 4".
            String subStr = superStr.substring(startPos + startDelimiter.length(), endPos).trim();
            if (subStr.length() > 0) {
                return subStr;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks for target as written, then in lower case, then in upper case, and returns the trimmed
     * rest of that line with one leading "=" removed, or null when no spelling occurs. The match
     * can sit anywhere in text, not only at a line start, and the first occurrence wins. Example:
     * text "hp = 30\r\nmp = 5" with target "HP": the exact search fails, "hp" is found at 0, start
     * becomes 2, " = 30" trims to "= 30" and the result is "30".
     */
    public static String findValue(String text, String target) {
        int start = 0;
        int end = 0;
        String originalTarget = target;
        String upperTarget = target.toUpperCase();
        String lowerTarget = target.toLowerCase();

        start = text.indexOf(originalTarget);

        if (start < 0) {
            start = text.indexOf(lowerTarget);
        }

        if (start < 0) {
            start = text.indexOf(upperTarget);
        }

        if (start >= 0) {
            // Skips past the key using the length of target as passed in.
            start += target.length();
            String result = null;
            end = text.indexOf("\r\n", start);
            if (end >= 0) {
                result = text.substring(start, end);
            } else {
                // Without a following CRLF the value runs to the end of text.
                result = text.substring(start);
            }
            result = result.trim();
            if (result.startsWith("=")) {
                result = result.substring(1).trim();
                String value = result;
                Log.printLine(new StringBuffer("该键 ").append(target).append(" 对应的值为:").append(value).toString());
                return value;
            }
            // A remainder without "=" is returned unchanged, so "speed 4" with target "speed"
            // yields "4".
            String value = result;
            Log.printLine(new StringBuffer("该键 ").append(originalTarget).append(" 对应的值为:").append(value).toString());
            return value;
        }
        Log.printLine(new StringBuffer("搜索不到指定键\"").append(target).append("\",原始拼写及全部大写或全部小写均尝试失败").toString());
        return null;
    }

    /**
     * Splits str at \r\n and keeps, for each line, the trimmed text after its first "=", or the
     * whole trimmed line when it has none, dropping results that start with "/". Example:
     * "a=1\r\nb = 2\r\n// note" gives {"1", "2"}.
     */
    public static String[] splitLines(String str) {
        Vector stringVector = null;
        int lineEnd = 0;
        int lineStart = 0;
        stringVector = new Vector();
        // After trimming, the loop never meets a CRLF at index 0. A blank str yields an array
        // holding one empty string.
        str = str.trim();
        String result = null;
        do {
            lineEnd = str.indexOf("\r\n", lineStart);
            if (lineEnd > 0) {
                // Lines of zero or one character are skipped without adding anything.
                if (lineEnd - lineStart > 1) {
                    // 61 is the code of '='. Only an '=' before this line's CRLF counts, so an '='
                    // on a later line is not used.
                    int eqPos = str.indexOf(61, lineStart);
                    if (eqPos > 0 && eqPos < lineEnd) {
                        result = str.substring(eqPos + 1, lineEnd).trim();
                        Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());

                        // The comment test runs on the text after '=', so a line such as "// a=b"
                        // still contributes "b".
                        if (!result.startsWith("//") && !result.startsWith("/")) {
                            stringVector.addElement(result);
                        }
                    } else {
                        result = str.substring(lineStart, lineEnd).trim();
                        Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());

                        if (!result.startsWith("//") && !result.startsWith("/")) {
                            stringVector.addElement(result);
                        }
                    }
                }
                lineStart = lineEnd + 2;
            }
        } while (lineEnd > 0);

        // The final line has no CRLF, so any '=' found from lineStart lies in it.
        int lastEqPos = str.indexOf(61, lineStart);

        if (lastEqPos > 0) {
            result = str.substring(lastEqPos + 1).trim();
            Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());
            if (!result.startsWith("//") && !result.startsWith("/")) {
                stringVector.addElement(result);
            }
        } else {
            result = str.substring(lineStart).trim();
            if (!result.startsWith("//") && !result.startsWith("/")) {
                stringVector.addElement(result);
            }
        }
        String[] strList = new String[stringVector.size()];

        stringVector.copyInto(strList);
        System.gc();
        return strList;
    }

    /**
     * Turns CRLF-separated lines into rows of trimmed cells. Text before the first keySep, when
     * that keySep is not at index 0, becomes the first cell, and the rest is split at colSep.
     * Blank input returns null. Comment lines starting with "/" and CRLF-terminated lines shorter
     * than two characters are skipped. Rows can differ in length, and maxColumns is only logged.
     * Example: "1:a,b,c" with ':' and ',' gives the row {"1", "a", "b", "c"}.
     */
    public static String[][] parseTable(String srcStr, char keySep, char colSep) {
        String[] dataList = null;
        Vector lineList = new Vector();
        Vector stringList = new Vector();
        srcStr = srcStr.trim();
        if (srcStr.length() < 1) {
            return null;
        }
        int maxColumns = 0;
        int start = 0;
        int found = 0;
        int lineEnd = 0;
        int lineStart = 0;
        int keyEnd = 0;
        do {
            lineEnd = srcStr.indexOf("\r\n", lineStart);
            if (lineEnd > 0) {
                if (lineEnd - lineStart > 1) {
                    String line = srcStr.substring(lineStart, lineEnd).trim();

                    if (!line.startsWith("//") && !line.startsWith("/")) {

                        keyEnd = line.indexOf(keySep);
                        if (keyEnd > 0) {
                            stringList.addElement(line.substring(0, keyEnd).trim());
                            line = line.substring(keyEnd + 1).trim();
                        }
                        start = 0;
                        do {
                            // A colSep at index 0 ends the split and leaves the whole line as one
                            // cell. A trailing colSep adds no empty cell, so "a,b," gives {"a",
                            // "b"}.
                            found = line.indexOf(colSep, start);
                            if (found > 0) {
                                stringList.addElement(line.substring(start, found).trim());
                                start = found + 1;
                            }
                        } while (found > 0 && start < line.length());
                        if (start < line.length()) {
                            stringList.addElement(line.substring(start).trim());
                        }
                        if (maxColumns < stringList.size()) {
                            maxColumns = stringList.size();
                        }
                        dataList = new String[stringList.size()];
                        stringList.copyInto(dataList);
                        // The shared stringList is emptied once the row has been copied out, so
                        // the next row starts empty.
                        stringList.removeAllElements();
                        lineList.addElement(dataList);
                    }
                }
                lineStart = lineEnd + 2;
            }
        } while (lineEnd > 0 && lineStart < srcStr.length());

        // The text after the last CRLF, or the whole string when there is none, is parsed here
        // with the same rules as the loop.
        String lastLine = srcStr.substring(lineStart).trim();

        if (!lastLine.startsWith("//") && !lastLine.startsWith("/")) {

            keyEnd = lastLine.indexOf(keySep);
            if (keyEnd > 0) {
                stringList.addElement(lastLine.substring(0, keyEnd).trim());
                lastLine = lastLine.substring(keyEnd + 1).trim();
            }
            start = 0;
            do {
                found = lastLine.indexOf(colSep, start);
                if (found > 0) {
                    stringList.addElement(lastLine.substring(start, found).trim());
                    start = found + 1;
                }
            } while (found > 0 && start < lastLine.length());
            if (start < lastLine.length()) {
                stringList.addElement(lastLine.substring(start).trim());
            }
            if (maxColumns < stringList.size()) {
                maxColumns = stringList.size();
            }
            dataList = new String[stringList.size()];
            stringList.copyInto(dataList);
            stringList.removeAllElements();
            lineList.addElement(dataList);
        }

        String[][] strDatas = new String[lineList.size()][];
        Log.printLine(new StringBuffer("数据总行数(元素数) =").append(strDatas.length).append("  数据最大列数(元素最高属性数)=").append(maxColumns).toString());

        lineList.copyInto(strDatas);
        return strDatas;
    }

    /**
     * Splits source at each delimiter into trimmed pieces; a null or empty source gives null.
     * Unlike parseTable, the piece after the last delimiter is always added, so "a,b," gives {"a",
     * "b", ""} and "a,,b" gives {"a", "", "b"}.
     */
    public static String[] splitByChar(String source, char delimiter) {
        Vector addList = null;
        String[] result = null;
        int start = 0;
        int found = 0;
        if (source != null && source.length() >= 1) {
            found = source.indexOf(delimiter);
            // With no delimiter, or with the first one at index 0, the untrimmed source is
            // returned as the only element.
            if (found < 1) {
                result = new String[1];
                result[0] = source;
                return result;
            }
            addList = new Vector();
            do {
                found = source.indexOf(delimiter, start);
                if (found > 0) {
                    addList.addElement(source.substring(start, found).trim());
                    start = found + 1;
                }
            } while (found > 0 && start < source.length());
            addList.addElement(source.substring(start).trim());

            result = new String[addList.size()];
            addList.copyInto(result);
            return result;
        }
        return null;
    }

    /**
     * Returns the shared generator, which stays null until getInstance has created the singleton.
     */
    public static final Random getRandom() {
        return random;
    }


    /**
     * Insertion-sorts sortArray in place and returns the original indices in sorted order,
     * or, if returnRank is set, the sorted position of each original index.
     */
    public static int[] sortIndices(long[] sortArray, boolean isAsc, boolean returnRank) {
        // Row 0 holds the original index for each sorted slot, and row 1 holds the sorted slot for
        // each original index. Only one of the two rows is returned.
        int[][] result = new int[2][sortArray.length];
        for (byte i = 0; i < result[0].length; i = (byte) (i + 1)) {
            result[0][i] = i;
        }
        // Each pass takes the value and index at slot i. It shifts elements that are greater or
        // equal (ascending) or smaller or equal (descending) one slot right, together with their
        // indices, and then drops the value into the gap. Among equal values, the later one ends
        // up first.
        for (int i = 1; i < sortArray.length; i++) {
            long value = sortArray[i];
            int index = result[0][i];
            if (isAsc) {
                for (int j = i - 1; j >= 0; j--) {
                    if (value > sortArray[j]) {
                        sortArray[j + 1] = value;
                        result[0][j + 1] = index;
                        break;
                    } else {
                        sortArray[j + 1] = sortArray[j];
                        result[0][j + 1] = result[0][j];
                        // When the scan reaches slot 0 without stopping, the value belongs at the
                        // front.
                        if (j == 0) {
                            sortArray[j] = value;
                            result[0][j] = index;
                        }
                    }
                }
            } else {
                for (int j = i - 1; j >= 0; j--) {
                    if (value < sortArray[j]) {
                        sortArray[j + 1] = value;
                        result[0][j + 1] = index;
                        break;
                    } else {
                        sortArray[j + 1] = sortArray[j];
                        result[0][j + 1] = result[0][j];
                        if (j == 0) {
                            sortArray[j] = value;
                            result[0][j] = index;
                        }
                    }
                }
            }
        }
        // Example, ascending on {30, 10, 20}: sortArray becomes {10, 20, 30}, row 0 is {1, 2, 0},
        // and the rank row is {2, 0, 1}, since original element 0 (30) ends up in slot 2.
        if (returnRank) {
            for (byte i = 0; i < result[0].length; i = (byte) (i + 1)) {
                result[1][result[0][i]] = i;
            }
            return result[1];
        }
        return result[0];
    }


}
