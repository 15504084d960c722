package com.quanetix.android.ubca.utility;

import android.content.Context;

import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;

import java.util.HashMap;

/**
 * Decompresses compressed text.
 */

public final class CompressedText {
    /**
     * Default tree 1 branches for decompression
     */
    private static int[] oneBranch = new int[]
            {
    1,60,63,91,95,97,98,10,101,4,103,3,105,107,30,2,58,7,57,28,
    113,114,74,81,59,55,15,5,118,53,90,39,120,24,40,42,47,22,124,45,
    21,125,37,75,126,128,129,41,16,8,132,52,35,25,134,136,138,140,13,142,
    144,14,147,12,87,149,151,153,71,155,157,158,160,77,85,72,164,165,166,167,
    169,83,171,79,173,73,84,176,177,179,181,0,184,186,188,0
    };

    /**
     * default tree 0 branches for decompression
     */
    private static int[] zeroBranch = new int[]
            {
    32,62,64,93,96,94,99,100,102,6,31,104,106,56,49,108,109,110,111,112,
    29,11,115,61,54,116,43,117,38,27,34,119,121,122,123,23,44,36,20,26,
    50,46,88,19,127,92,48,130,131,9,18,33,133,51,135,137,139,141,17,143,
    145,146,86,148,66,150,152,89,154,156,70,159,161,80,162,163,68,67,76,168,
    170,82,172,78,65,174,175,69,178,180,182,183,185,187,189,0
    };

    /**
     * Symbols for <g> markup
     */
    private static final String symbols[] =
    {
        "\u0391", "\u0392", "\u0393", "\u0394", "\u0395",

        "\u039c", "\u03A0", "\u03A3", "\u03A5", "\u03A7",

        "\u03A9", "\u03b1", "\u03b2", "\u03b3", "\u03b4",

        "\u03b5", "\u03bc", "\u03c0", "\u03c3", "\u03c5",

        "\u03c7", "\u03c9", "<img src='app:30:171.gif'/>", "<img src='app:30:135.gif'/>", "\u25cf",

        "<img src='app:30:58.gif'/>", "<img src='app:30:59.gif'/>",
        "<img src='app:30:60.gif'/>", "\u25cf", "\u2248",

        "\u2260", "<img src='app:30:64.gif'/>", "\u00f8", "\u2265", "\u2264",

        "\u00b1", "\u221a", "\u2194", "\u2190", "\u2192",

        "\u2191", "\u2193", "\u2026", "\u2013", "\u221a",

        "\u2642", "\u2640", "1/8", "\u215c", "\u215d",

        "\u215e", "1/5", "2/5", "4/5", "\u00bc",

        "\u00be", "1/3", "2/3", "\u00bd", " ", " ", " ", " ", " ",

        "<img src='app:30:97.gif'/>", "<img src='app:30:98.gif'/>", "<img src='app:30:99.gif'/>", "\u0101","\u0103",

        "\u0113", "\u0115", "\u012b", "\u012d", "\u014d",

        "\u014f", "\u016b", "\u016d", "\u2032", "\u2033", " ", " ", " ", " ", " ",

        " ", " ", " ", "<img src='app:30:120.gif'/>",

        "\u25ca", "<img src='app:30:122.gif'/>", "<img src='app:30:123.gif'/>", " ",
        "<img src='app:30:125.gif'/>",

        "\u203a", "<img src='app:30:127.gif'/>", "<img src='app:30:128.gif'/>", "<img src='app:30:129.gif'/>",
        "<img src='app:30:130.gif'/>",

        "<img src='app:30:131.gif'/>", "<img src='app:30:132.gif'/>", "<img src='app:30:133.gif'/>",
        "<img src='app:30:134.gif'/>", "<img src='app:30:135.gif'/>",

        "<img src='app:30:136.gif'/>", "<img src='app:30:137.gif'/>", "<img src='app:30:138.gif'/>",
        "I", "II",

        "III", "IV", "I", "II", "III",

        "IV", "I.", "II.", "III.", "IV.",

        "<img src='app:30:151.gif'/>", "<img src='app:30:152.gif'/>", "<img src='app:30:153.gif'/>",
        "<img src='app:30:154.gif'/>", "<img src='app:30:155.gif'/>",

        "<img src='app:30:156.gif'/>", " ", " ", " ", "\u200a",

        "\u200a", "\u2009", "\u2008", "\u2007", "\u2006",

        "\u2005", "\u2004", "\u2003", "\u2002", "\u2001",

        "<img src='app:30:171.gif'/>", "\u2122", " ", " ", "<img src='app:30:175.gif'/>",

        "&#918", "&#950", "&#919", "&#951", "&#920",

        "&#952", "&#921", "&#953", "&#923", "&#955",

        "&#926", "&#958", "&#929", "&#961", "&#932",

        "&#964", "&#934", "&#966", "<img src='app:30:194.gif'/>", "&#936",

        "&#968;", "<img src='app:30:197.gif'/>", "<img src='app:30:198.gif'/>",
        "<img src='app:30:199.gif'/>", "<img src='app:30:200.gif'/>",

        "<img src='app:30:201.gif'/>", "<img src='app:30:202.gif'/>", "<img src='app:30:203.gif'/>",
        "<img src='app:30:204.gif'/>", "&#8730",

        "<img src='app:30:206.gif'/>", "<img src='app:30:207.gif'/>", "&#8734", "<img src='app:30:209.gif'/>",
        "<img src='app:30:210.gif'/>",

        "<img src='app:30:211.gif'/>", "<img src='app:30:212.gif'/>", "<img src='app:30:213.gif'/>",

        "&#8733;"
    };

    /**
     * Instances of the class keyed by resource number
     */
    private static HashMap instances;

    /** Resource number for this compressed text set. */
    private int resourceId = -1;

    /**
     * Whether bytes 128-191 of the table are written as numeric character references
     */
    private boolean htmlEntities;

    /**
     * node numbers bigger than this - 1 represent a byte of
     * compressed data
     */
    private int symbolCount;

    /** phrases of the compression table */
    private String[] phrases;

    /** lookup tables for compression data */
    private int[] oneLinks;
    /**
     * Indexed by node number minus symbolCount; a value below symbolCount is a phrase index,
     * otherwise another node.
     */
    private int[] zeroLinks;

    /** Number of characters each phrase adds beyond its raw length */
    private int[] phraseLengths;

    /** Current status of the decompression */
    private DecompressStatus status;

    /**
     * Loads the compression table of the given resource; resource 0 uses
     * the built-in tree.
     */
    private CompressedText(Context context, int resourceId, boolean htmlEntities) {
        this.htmlEntities = htmlEntities;
        this.resourceId = resourceId;
        if (resourceId == 0) {
            // The built-in tree has 96 symbols, one per char from space (32) to 127.
            symbolCount = 96;
            status = DecompressStatus.SUCCESS;
        } else {
            ResourceDB resDB;
            ResourceEntry re;
            resDB = ResourceDB.getInstance(context);
            re = resDB.findById(context, resourceId);
            if (re == null) {
                status = DecompressStatus.DCP_RES_NOT_FOUND;
            } else {
                status = DecompressStatus.SUCCESS;
                loadTable(re.getData());
            }
        }
    }

    /**
     * Converts three digit numeric entities to the characters they stand for.
     *
     * @param data text with entities
     * @return text with any decoded entities converted to unicode values
     */
    private static String decodeNumericEntities(String data) {
        // Matches "&#" at start
        int len;
        int pos;
        int i;

        len = data.length();
        pos = data.indexOf("&#");
        StringBuffer result = new StringBuffer(len);
        i = 0;
        while (pos != -1) {
            result.append(data.substring(i, pos));
            // An entity too close to the end is copied through unchanged, along with the rest of
            // the text.
            if (pos + 5 < len) {
                int np;
                // Assumes exactly three digits after "&#" and skips one more char for the ';':
                // "&#945;" becomes U+03B1.
                result.append((char) Integer.parseInt(data.substring(pos + 2, pos + 5)));
                i = pos + 6;
                np = data.indexOf("&#", i);
                pos = np;
            } else {
                i = pos;
                break;
            }
        }
        result.append(data.substring(i, data.length()));
        return result.toString();
    }

    /**
     * This is how we obtain instances of the class.
     * - if the instances table hasn't yet been created, it will be.
     * Then if the resource number read from the data is not in the table, a new
     * instance will be created with the given parameters.  Otherwise, the existing
     * instance in the instances table will be returned.
     *
     * @param b byte[] containing data
     * @param start position in <b> array of the resource number
     * @param str_cvt true to write bytes 128-191 as numeric character references
     *
     * @return CompressedText
     */
    public static CompressedText getInstance(Context context, byte[] b, int start, boolean str_cvt) {
        int resource_id;
        CompressedText ct = null;

        // The resource number is the big-endian unsigned short at start and start+1.
        resource_id = (((b[start] & 0xff) << 8) | (b[start+1]&0xff))&0xffff;

        String sid = "" + resource_id;
        if (instances == null) {
            instances = new HashMap();
        }
        if (instances.containsKey(sid)) {
            ct = (CompressedText) instances.get(sid);
            // A cached instance takes the new flag, but its phrase table was built with the flag
            // from its first creation.
            ct.htmlEntities = str_cvt;
        } else {
            ct = new CompressedText(context, resource_id, str_cvt);
            instances.put(sid, ct);
        }
        return ct;
    }

    /**
     * Decompresses text with the phrase table of the resource.
     *
     * @param b byte[] containing the compressed text
     * @param start int - start position in <b>b
     * @param best_file - number of '|' separators after which decompression stops
     * @return String decompressed data
     */
    private String decompressText(byte[] b, int start, int best_file) {
        int i;
        int dpc, tSmall, tPos, tCount, pipes;    /* decompression counters */
        StringBuffer dpTemp;
        byte tByte;
        int test;

        pipes = 0;
        status = DecompressStatus.SUCCESS;
        // Decoding starts at node 2*symbolCount-2, the root of the tree.
        dpc = symbolCount - 1;
        tSmall = dpc << 1;
        if (start < 0 || start + 1 >= b.length) {
            status = DecompressStatus.OUT_OF_BOUNDS;
            return "$Error$:Problem Decompressing";
        }
        // First two bytes hold the expected output length; bit reading begins at the byte after
        // them.
        tCount = ((int) (b[start]&0xff) << 8) | ((int) (b[start + 1])&0xff);
        ++start;
        dpTemp = new StringBuffer(tCount);
        tPos = tCount;
        tByte = 0;
        test = 0;
        i = tSmall;
        while (true) {
            // test walks each byte from its high bit (0x80) to its low bit and then loads the next
            // byte.
            test >>= 1;
            if (test == 0) {
                test = 0x80;
                if (++start >= b.length) {
                    status = DecompressStatus.OUT_OF_BOUNDS;
                    return "$Error$:Problem Decompressing";
                }
                tByte = b[start];
            }

            dpc = i - symbolCount;
            // A node this far past the table ends decoding with the text cut to tPos.
            if (dpc > symbolCount) {
                dpTemp.setLength(tPos);
                break;
            }
            if (dpc < 0 || dpc >= symbolCount) {
                status = DecompressStatus.OUT_OF_BOUNDS;
                return "$Error$:Problem Decompressing";
            }
            if (0 == (tByte & test)) {
                i = zeroLinks[dpc];
            } else {
                i = oneLinks[dpc];
            }
            if (i >= symbolCount) {
                continue;
            }
            try {
                dpTemp.append(phrases[i]);
                // tPos grows by the extra length of entity phrases so the target length keeps up
                // with the appended text.
                tPos += phraseLengths[i];
                // Stop once the requested number of '|' separators has been reached
                int pipe = phrases[i].indexOf('|');
                while (pipe != -1) {
                    // Stops once best_file separators are seen; 0 or less never stops early.
                    if (++pipes == best_file) {
                        dpTemp.setLength(dpTemp.length() - phrases[i].length() + pipe + 1);
                        return dpTemp.toString();
                    }
                    pipe = phrases[i].indexOf('|', ++pipe);
                }
            } catch (Exception e) {
                status = DecompressStatus.OUT_OF_BOUNDS;
                return "$Error$:Problem Decompressing";
            }
            // Restarts from the root until the output reaches the expected length.
            if (dpTemp.length() < tPos) {
                i = tSmall;
            } else {
                dpTemp.setLength(tPos);
                break;
            }
        }
        return dpTemp.toString();
    }

    /**
     * Loads the symbol table for the compression resource
     */
    private void loadTable(byte[] baData) {

        int i;
        int start;
        int len;
        int tmpLength;
        String tmpPhrase;

        start = 1;

        if (baData.length < start + 2) {
            status = DecompressStatus.OUT_OF_BOUNDS;
            return;
        }
        // Byte 0 is skipped; bytes 1-2 hold the big-endian symbol count.
        symbolCount = baData[start] & 0xFF;
        symbolCount = (symbolCount << 8) | (baData[start+1]&0xFF);
        start += 2;
        // Only the link tables are bounds-checked here; phrase reading below stops at the end of
        // the data.
        if (baData.length < start + symbolCount * 4) {
            status = DecompressStatus.OUT_OF_BOUNDS;
            return;
        }
        phrases = new String[symbolCount];
        oneLinks = new int[symbolCount];
        phraseLengths = new int[symbolCount];
        zeroLinks = new int[symbolCount];

        for (i = 0; i < symbolCount; ++i) {
            oneLinks[i] = ((((int) baData[start]&0xff) << 8) | ((int) baData[start + 1])&0xff);
            start += 2;
        }
        for (i = 0; i < symbolCount; ++i) {
            zeroLinks[i] = ((((int) baData[start]&0xff) << 8) | ((int) baData[start + 1])&0xff);
            start += 2;
        }

        // Skips a further 2 bytes per symbol between the zero links and the phrases.
        start += (symbolCount * 2);  // Adjust for what should have been read by now...

        len = baData.length;
        for (i = 0; i < symbolCount; ++i) {
            tmpPhrase = "";
            phraseLengths[i] = 0;
            while (start < len) {
                // If using html_entities for invalid character range of data,
                // we'll convert them

                tmpLength = baData[start] & 0xff;
                // Each phrase ends with a zero byte.
                if (tmpLength == 0) {
                    break;   /* We got our string if not at eof */
                }
                if (htmlEntities && tmpLength > 127 && tmpLength < 0xC0 &&
                    tmpLength != 0xB4 && tmpLength != 0xB5 && tmpLength != 0x86 &&
                    tmpLength != 0x95 && tmpLength != 0x92 && tmpLength != 0x96 &&
                    tmpLength != 0x99 && tmpLength != 0xA9 && tmpLength != 0xAE) {
                    // Writes a byte in 128-191, except the excluded values, as "&#NNN;", which is
                    // 5 chars longer than one char.
                    tmpPhrase += ("&#" + tmpLength + ";");
                    phraseLengths[i] += 5;
                } else {
                    if (tmpLength == 0x96) {
                        tmpLength = 0x2013; // &ndash;
                    }
                    if (tmpLength == 0x99) {
                        tmpLength = 0x2122; // &trade;
                    }
                    if (tmpLength == 0x95) {
                        tmpLength = 0x2022; // &bull;
                    }
                    if (tmpLength == 0x86) {
                        tmpLength = 0x2020; // &dagger;
                    }
                    if (tmpLength == 0xff95) {
                        tmpLength = 0x002A; // &asterisk;
                    }
                    tmpPhrase += (char) tmpLength;
                }                               // Save the chars up until we get a zero byte
                ++start;
            }
            ++start;
            phrases[i] = tmpPhrase;
        }
    }


    /**
     * Replaces symbol markup with the symbols it stands for.
     * Expects the markup to be in <g>##</g> format
     *   where each character of ## indicates the symbol/image to be included.
     *
     * @param data - text containing g-markup references between <g> </g>
     * @return String of results - text with the markup replaced by symbols
     */
    public final String expandSymbols(String data) {
        int pos;
        int pdp;
        int dp;
        int i;

        pdp = 0;

        pos = data.indexOf("<g>"); // Find start of markup

        if (pos != -1) {            // If there's markup...
            int dpl2;
            String workData;
            dpl2 = symbols.length;
            // Each <g>...</g> span is replaced; text outside the spans is copied unchanged.
            StringBuffer dpTemp = new StringBuffer(data.length());
            while (pos != -1) {
                dpTemp.append(data.substring(pdp, pos));
                dp = data.indexOf("</g>", pos + 1);
                // An unclosed <g> is copied through as it is, with the rest of the text.
                if (dp == -1) {
                    dpTemp.append(data.substring(pos, data.length()));
                    return dpTemp.toString();
                }
                workData = data.substring(pos + 3, dp);
                // Only convert if we have html entity references
                if (workData.indexOf("&#") != -1) {
                    workData = decodeNumericEntities(workData);
                }

                for (i = 0; i < workData.length(); ++i) {
                    char ch = workData.charAt(i);
                    if (ch <= ' ') { /* skip space chars */
                        continue;
                    }
                    // '!' maps to index 0, '"' to index 1, and so on.
                    int index = ch - '!'; // symbol index is the character code minus 33

                    if (index < dpl2) {        // if we're within range
                        dpTemp.append(symbols[index]); // get it from the table
                    } else {
                        // A char past the table is written as its decimal code: 'z' becomes "122".
                        dpTemp.append((int)ch);
                    }
                }
                dp += 4;
                pdp = dp;
                pos = data.indexOf("<g>", pdp);
            }

            dpTemp.append(data.substring(pdp, data.length()));
            return dpTemp.toString();
        }
        return data;
    }

    /**
     * Decompresses the text stored in b, begining at start position.
     *
     * @param b byte[] Compressed text
     * @param start int - start position
     * @param best_file int - number of '|' separators after which decoding stops
     * @return the decompressed text at the start position
     */
    public final String decode(byte[] b, int start, int best_file) {
        int i;
        int dpc, tSmall, tCount, tPos;
        StringBuffer dpTemp;
        byte tByte;
        int count;

        if (resourceId == 0) {

            dpc = symbolCount - 1;
            tSmall = dpc << 1;

            // The built-in format begins with a 4-byte output length.
            if (start < 0 || start + 3 >= b.length) {
                return "$Error$:Problem Decompressing";
            }
            tCount = HttpUtil.bytesToInt(b[start],b[start + 1], b[start + 2], b[start + 3]);
            dpTemp = new StringBuffer(tCount + 1);

            i = tSmall;
            tByte = 0;
            count = 0;
            tPos = 0;
            dpc = 0; // count of '|' separators
            // Leaves start on the last length byte so the loop's pre-increment reads the first
            // data byte.
            start += 3;
            while (true) {
                count >>= 1;
                if (count == 0) {
                    count = 0x80;
                    if (++start >= b.length) {
                        return "$Error$:Problem Decompressing";
                    }
                    tByte = b[start];
                }
                if (0 == (tByte & count)) {
                    i = zeroBranch[i - symbolCount];
                } else {
                    i = oneBranch[i - symbolCount];
                }
                if (i < symbolCount) {
                    // Symbol 95 (0x7f) is written as a newline.
                    if ((char) (i + ' ') == 0x7f) {
                        dpTemp.append('\n');
                    } else if ((char) (i + ' ') == 0x7c) {
                        dpTemp.append((char) (i + ' '));
                        ++dpc;
                        if (dpc == best_file) {
                            return dpTemp.toString();
                        }
                    } else {
                        dpTemp.append((char) (i + ' '));
                    }
                    ++tPos;
                    if (tPos < tCount) {
                        i = tSmall;
                    } else {
                        return dpTemp.toString();
                    }
                }
            }

        } else {
            if (phrases == null) {
                return "$Error$:Problem Decompressing";
            }
            // Skips the 2-byte resource number that getInstance read.
            return decompressText(b, start + 2, best_file);
        }
    }

    /**
     * Returns the current status of the decompression
     * @return DecompressStatus
     */
    public final DecompressStatus getStatus() {
        return status;
    }
}
