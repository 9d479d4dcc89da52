/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): a position in dots. */
package com.rt.printerlibrary.bean;

public class Position {

    public final int x;
    public final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
