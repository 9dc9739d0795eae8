/*
 * Stand-in for the printer maker's command class com.gprinter.command.LabelCommand, which no
 * registry serves, with only what the app uses: the cash drawer pin that EscCommand's pulse
 * names (F2 = pin 2, m = 0 in ESC p).
 */
package com.gprinter.command;

public class LabelCommand {
    public enum FOOT { F2 }
}
