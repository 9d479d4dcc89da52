/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): a label's size in mm. */
package com.rt.printerlibrary.bean;

public class LableSizeBean {

    public final int width;
    public final int height;

    public LableSizeBean(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
