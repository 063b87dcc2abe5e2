// Stand-in for the Ezviz open SDK (com.videogo.util): a view-rotation helper; the app only
// creates it, so it has no members.
package com.videogo.util;

public class RotateViewUtil {
}
