/*
 * Stand-in for the printer maker's command class com.gprinter.command.FactoryCommand, which no
 * registry serves, with only the member the app calls. Switching a printer's command set is a
 * maker's own command outside the public ESC/POS set, so this stand-in builds no bytes for it
 * (the app does not send what the call returns).
 */
package com.gprinter.command;

import java.util.Vector;

public class FactoryCommand {
    public enum printerMode { ESC }

    public static Vector<Byte> changPrinterMode(printerMode mode) {
        return new Vector<Byte>();
    }
}
