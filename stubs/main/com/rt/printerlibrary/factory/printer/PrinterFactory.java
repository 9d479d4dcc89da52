/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): makes printers. */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public interface PrinterFactory {

    RTPrinter create();
}
