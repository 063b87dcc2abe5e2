/*
 * Swaps an icon code for the on or off member of its pair. initAllStrings must run before getIcon
 * so that the 20 pairs are filled.
 */
package com.d3a.defs;

public class IconOnoff {
    /**
     * Fixes both the array length and the search bound; initAllStrings writes exactly this many
     * pairs, so a 21st line would throw ArrayIndexOutOfBoundsException.
     */
    public static final int cnt_pair = 20;
    public static int[] PAIR_OFF = new int[cnt_pair];
    public static int[] PAIR_ON = new int[cnt_pair];
    /**
     * Matches either member of a pair and returns the member chosen by isonresult; for example,
     * 0xe60f with true gives 0xe60e. The first matching pair wins, and a code in no pair is
     * returned unchanged.
     */
    public static int getIcon(int inicon, boolean isonresult)
    {
        int outicon = inicon;
        for (int i=0;i<cnt_pair;i++) {
            if(inicon==PAIR_OFF[i]||inicon==PAIR_ON[i]) {
                outicon = isonresult?PAIR_ON[i]:PAIR_OFF[i];
                break;
            }
        }
        return outicon;
    }
    public static void initAllStrings() {
        // cnt advances only after each ON write, so both entries on a line share the same index.
        int cnt = 0;
        // off/on icon pairs
        PAIR_OFF[cnt]=0xe60f; PAIR_ON[cnt++]=0xe60e;
        PAIR_OFF[cnt]=0xe64f; PAIR_ON[cnt++]=0xe64e;
        PAIR_OFF[cnt]=0xe67d; PAIR_ON[cnt++]=0xe67c;
        PAIR_OFF[cnt]=0xe685; PAIR_ON[cnt++]=0xe684;
        PAIR_OFF[cnt]=0xe605; PAIR_ON[cnt++]=0xe604;
        PAIR_OFF[cnt]=0xe691; PAIR_ON[cnt++]=0xe690;
        PAIR_OFF[cnt]=0xe639; PAIR_ON[cnt++]=0xe638;
        PAIR_OFF[cnt]=0xe66d; PAIR_ON[cnt++]=0xe66c;
        PAIR_OFF[cnt]=0xe699; PAIR_ON[cnt++]=0xe698;
        PAIR_OFF[cnt]=0xe682; PAIR_ON[cnt++]=0xe681;
        PAIR_OFF[cnt]=0xe660; PAIR_ON[cnt++]=0xe65f;
        PAIR_OFF[cnt]=0xe6c3; PAIR_ON[cnt++]=0xe6c2;
        PAIR_OFF[cnt]=0xe6d4; PAIR_ON[cnt++]=0xe6c1;
        PAIR_OFF[cnt]=0xe63b; PAIR_ON[cnt++]=0xe63a;
        PAIR_OFF[cnt]=0xe6dc; PAIR_ON[cnt++]=0xe6d9;
        PAIR_OFF[cnt]=0xe6b2; PAIR_ON[cnt++]=0xe6b4;
        PAIR_OFF[cnt]=0xe6d2; PAIR_ON[cnt++]=0xe6d1;
        PAIR_OFF[cnt]=0xe6b9; PAIR_ON[cnt++]=0xe6b8;
        PAIR_OFF[cnt]=0xe6e1; PAIR_ON[cnt++]=0xe6e0;
        PAIR_OFF[cnt]=0xe6c8; PAIR_ON[cnt++]=0xe6c7;
    }
}
