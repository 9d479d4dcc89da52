/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): the print direction. */
package com.rt.printerlibrary.enumerate;

public enum PrintDirection {
    NORMAL, REVERSE
}
