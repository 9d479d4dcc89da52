/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): makes a printer of any command language. */
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

public class UniversalPrinterFactory implements PrinterFactory {

    @Override
    public RTPrinter create() {
        return new RTPrinter();
    }
}
