package com.sytezo;

/**
 * Standard AC page opened from a NewRowStandAC row (extras int0 control, int1 floor, int2 room);
 * it is the AC detail page.
 */
public class StdAc extends DetailAcActivity {
}
