package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class TextUtils {

    private static TextUtils instance;

    private static Random random;

    private TextUtils() {
        random = new Random(System.currentTimeMillis());
    }

    public static TextUtils getInstance() {
        if (instance == null) {
            instance = new TextUtils();
        }
        return instance;
    }

    public final String readResourceText(String resourcePath) throws IOException {

        Log.printLine(new StringBuffer().append("**********      LoadFile:").append(resourcePath).toString());

        InputStream fileStream = null;
        byte[] fileContent = null;
        Vector fileContentv = null;
        String fileName = resourcePath;
        fileStream = this.getClass().getResourceAsStream(fileName);
        System.gc();
        byte[] temp = null;
        byte key = 0;

        // Encoded resources carry their key in the first byte
        if (GameConfig.resourcesEncrypted) {
            key = (byte) fileStream.read();
        }

        if (fileStream.available() > 0) {
            fileContent = new byte[fileStream.available()];
            new DataInputStream(fileStream).readFully(fileContent);
        } else {
                // Size unknown: read in 1024-byte chunks, the last partial chunk stays in temp
                fileContentv = new Vector();
                int tempLen = 0;
                int totalLen = 0;
                int n = 0;
                while (true) {
                        temp = new byte[1024];
                        tempLen = 0;
                        while (tempLen < 1024 && (n = fileStream.read(temp, tempLen, 1024 - tempLen)) > 0) {
                                tempLen += n;
                        }
                        if (tempLen == 1024) {
                                fileContentv.addElement(temp);
                                totalLen += 1024;
                        } else {
                                break;
                        }
                }
                if (tempLen > 0) {
                        totalLen += tempLen;
                }
                fileContent = new byte[totalLen];
                for (byte i = 0; i < fileContentv.size(); i = (byte) (i + 1)) {
                        byte[] chunk = (byte[]) fileContentv.elementAt(i);
                        System.arraycopy(chunk, 0, fileContent, i * 1024, 1024);
                }
                if (tempLen > 0) {
                        System.arraycopy(temp, 0, fileContent, fileContentv.size() * 1024, tempLen);
                }
        }

        if (GameConfig.resourcesEncrypted) {
            GameMap.transformBytes(key, fileContent);
        }
        fileStream.close();
        String fileContentStr = new String(fileContent, "UTF-8").trim();

        Log.printLine(new StringBuffer().append("--------------------      ").append(fileName).append(" 读取完毕!").toString());
        Log.newLine();
        System.gc();
        return fileContentStr;
    }

    /** Returns the trimmed text between "delimiter:" and "delimiterEnd", or null if missing or empty. */
    public static String extractSection(String superStr, String delimiter) {
        int superStrLen = 0;
        int delimiterLen = 0;
        String startDelimiter = new StringBuffer(String.valueOf(delimiter)).append(":").toString();
        String endDelimiter = new StringBuffer(String.valueOf(delimiter)).append("End").toString();
        superStrLen = superStr.indexOf(startDelimiter);
        delimiterLen = superStr.indexOf(endDelimiter);
        if (superStrLen < 0 || delimiterLen < 0 || superStrLen == delimiterLen) {
            Log.printLine("****************指定分割字符不正确****************");
            Log.printLine(new StringBuffer("找不到指定").append(startDelimiter).append("和").append(endDelimiter).append("之间包裹的内容请检查源文件").toString());
        } else {
            String subStr = superStr.substring(superStrLen + startDelimiter.length(), delimiterLen).trim();
            if (subStr.length() > 0) {
                return subStr;
            } else {
                return null;
            }
        }
        return null;
    }

    public static String findValue(String text, String target) {
        int posA = 0;
        int posB = 0;
        String originalTarget = target;
        String upperTarget = target.toUpperCase();
        String lowerTarget = target.toLowerCase();

        posA = text.indexOf(originalTarget);

        if (posA < 0) {
            posA = text.indexOf(lowerTarget);
        }

        if (posA < 0) {
            posA = text.indexOf(upperTarget);
        }

        if (posA >= 0) {
            posA += target.length();
            String result = null;
            posB = text.indexOf("\r\n", posA);
            if (posB >= 0) {
                result = text.substring(posA, posB);
            } else {
                result = text.substring(posA);
            }
            result = result.trim();
            if (result.startsWith("=")) {
                result = result.substring(1).trim();
                String str = result;
                Log.printLine(new StringBuffer("该键 ").append(target).append(" 对应的值为:").append(str).toString());
                return str;
            }
            String str2 = result;
            Log.printLine(new StringBuffer("该键 ").append(originalTarget).append(" 对应的值为:").append(str2).toString());
            return str2;
        }
        Log.printLine(new StringBuffer("搜索不到指定键\"").append(target).append("\",原始拼写及全部大写或全部小写均尝试失败").toString());
        return null;
    }

    public static String[] splitLines(String str) {
        Vector stringVector = null;
        int posA = 0;
        int posB = 0;
        stringVector = new Vector();
        str = str.trim();
        String result = null;
        do {
            posA = str.indexOf("\r\n", posB);
            if (posA > 0) {
                if (posA - posB > 1) {
                    int posE = str.indexOf(61, posB);
                    if (posE > 0 && posE < posA) {
                        result = str.substring(posE + 1, posA).trim();
                        Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());

                        if (!result.startsWith("//") && !result.startsWith("/")) {
                            stringVector.addElement(result);
                        }
                    } else {
                        result = str.substring(posB, posA).trim();
                        Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());

                        if (!result.startsWith("//") && !result.startsWith("/")) {
                            stringVector.addElement(result);
                        }
                    }
                }
                posB = posA + 2;
            }
        } while (posA > 0);

        int posC = str.indexOf(61, posB);

        if (posC > 0) {
            result = str.substring(posC + 1).trim();
            Log.printLine(new StringBuffer("去除\"=\"号和之前内容后,行内容为:**=>").append(result).append("<=**").toString());
            if (!result.startsWith("//") && !result.startsWith("/")) {
                stringVector.addElement(result);
            }
        } else {
            result = str.substring(posB).trim();
            if (!result.startsWith("//") && !result.startsWith("/")) {
                stringVector.addElement(result);
            }
        }
        String[] strList = new String[stringVector.size()];

        stringVector.copyInto(strList);
        System.gc();
        return strList;
    }

    public static String[][] parseTable(String srcStr, char rowSep, char colSep) {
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
        int posA = 0;
        int posB = 0;
        int posC = 0;
        do {
            posA = srcStr.indexOf("\r\n", posB);
            if (posA > 0) {
                if (posA - posB > 1) {
                    String tag = srcStr.substring(posB, posA).trim();

                    if (!tag.startsWith("//") && !tag.startsWith("/")) {

                        posC = tag.indexOf(rowSep);
                        if (posC > 0) {
                            stringList.addElement(tag.substring(0, posC).trim());
                            tag = tag.substring(posC + 1).trim();
                        }
                        start = 0;
                        do {
                            found = tag.indexOf(colSep, start);
                            if (found > 0) {
                                stringList.addElement(tag.substring(start, found).trim());
                                start = found + 1;
                            }
                        } while (found > 0 && start < tag.length());
                        if (start < tag.length()) {
                            stringList.addElement(tag.substring(start).trim());
                        }
                        if (maxColumns < stringList.size()) {
                            maxColumns = stringList.size();
                        }
                        dataList = new String[stringList.size()];
                        stringList.copyInto(dataList);
                        stringList.removeAllElements();
                        lineList.addElement(dataList);
                    }
                }
                posB = posA + 2;
            }
        } while (posA > 0 && posB < srcStr.length());

        String lastTag = srcStr.substring(posB).trim();

        if (!lastTag.startsWith("//") && !lastTag.startsWith("/")) {

            posC = lastTag.indexOf(rowSep);
            if (posC > 0) {
                stringList.addElement(lastTag.substring(0, posC).trim());
                lastTag = lastTag.substring(posC + 1).trim();
            }
            start = 0;
            do {
                found = lastTag.indexOf(colSep, start);
                if (found > 0) {
                    stringList.addElement(lastTag.substring(start, found).trim());
                    start = found + 1;
                }
            } while (found > 0 && start < lastTag.length());
            if (start < lastTag.length()) {
                stringList.addElement(lastTag.substring(start).trim());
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

    public static String[] splitByChar(String source, char delimiter) {
        Vector addList = null;
        String[] result = null;
        int pA = 0;
        int pB = 0;
        if (source != null && source.length() >= 1) {
            pB = source.indexOf(delimiter);
            if (pB < 1) {
                result = new String[1];
                result[0] = source;
                return result;
            }
            addList = new Vector();
            do {
                pB = source.indexOf(delimiter, pA);
                if (pB > 0) {
                    addList.addElement(source.substring(pA, pB).trim());
                    pA = pB + 1;
                }
            } while (pB > 0 && pA < source.length());
            addList.addElement(source.substring(pA).trim());

            result = new String[addList.size()];
            addList.copyInto(result);
            return result;
        }
        return null;
    }

    public static final Random getRandom() {
        return random;
    }


    /**
     * Insertion-sorts sortArray in place and returns the original indices in sorted order,
     * or, if returnRank is set, the sorted position of each original index.
     */
    public static int[] sortIndices(long[] sortArray, boolean isAsc, boolean returnRank) {
        int[][] result = new int[2][sortArray.length];
        for (byte i = 0; i < result[0].length; i = (byte) (i + 1)) {
            result[0][i] = i;
        }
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
        if (returnRank) {
            for (byte i = 0; i < result[0].length; i = (byte) (i + 1)) {
                result[1][result[0][i]] = i;
            }
            return result[1];
        }
        return result[0];
    }


}
