/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): where a bitmap prints and how wide it may be, in dots. */
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;

public class BitmapSetting {

    public Position printPosition;
    public int limitWidth;

    public void setPrintPostion(Position printPosition) {
        this.printPosition = printPosition;
    }

    public void setBimtapLimitWidth(int limitWidth) {
        this.limitWidth = limitWidth;
    }
}
