/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): makes ZPL commands. */
package com.rt.printerlibrary.cmd;

public class ZplFactory {

    public Cmd create() {
        return new Cmd();
    }
}
