// Stand-in for the Umeng share SDK, which can't be had: one button of the share board, as
// ShareAction.addButton describes it and the board listener receives it.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mShowWord;
    public String mKeyword;
}
