/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): a label's settings; those left unset are not sent. */
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.enumerate.PrintDirection;

public class CommonSetting {

    /** In mm; 0 is continuous media. */
    public Integer labelGap;
    public PrintDirection printDirection;
    public LableSizeBean lableSizeBean;

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    /** Returns the ZPL command that moves the label's origin to (x, y) dots. */
    public byte[] setPointXY(int x, int y) {
        return ("^LH" + x + "," + y).getBytes();
    }

    public void setPrintDirection(PrintDirection printDirection) {
        this.printDirection = printDirection;
    }

    public void setLableSizeBean(LableSizeBean lableSizeBean) {
        this.lableSizeBean = lableSizeBean;
    }
}
