/*
 * Stand-in for the printer maker's command class com.gprinter.command.EscCommand, which no
 * registry serves: written from the app's calls and the public ESC/POS command set, with only the
 * members the app calls. It collects the bytes of the commands added, in order.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    /** Text goes to the printer in the Chinese code page that receipt printers use. */
    private static final Charset TEXT = Charset.forName("GBK");

    public enum FONT { FONTA }

    public enum ENABLE { OFF, ON }

    public enum JUSTIFICATION { LEFT, CENTER, RIGHT }

    private final Vector<Byte> command = new Vector<Byte>();

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC d n: prints the buffer and feeds n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC ! n: font B (bit 0), emphasized (bit 3), double height (bit 4), double width (bit 5), underline (bit 7). */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = (font == FONT.FONTA ? 0 : 1) | on(emphasized, 0x08) | on(doubleHeight, 0x10) | on(doubleWidth, 0x20) | on(underline, 0x80);
        add(0x1B, 0x21, n);
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.ordinal());
    }

    public void addText(String text) {
        addUserCommand(text.getBytes(TEXT));
    }

    /** ESC p m t1 t2: a pulse on the cash drawer pin m, on for t1 x 2 ms and off for t2 x 2 ms. */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1B, 0x70, foot.ordinal(), t1, t2);
    }

    /** GS V 0: a full cut. */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x00);
    }

    public void addUserCommand(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private static int on(ENABLE e, int bit) {
        return e == ENABLE.ON ? bit : 0;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }
}
