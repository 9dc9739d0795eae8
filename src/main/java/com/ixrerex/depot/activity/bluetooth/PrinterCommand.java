package com.ixrerex.depot.activity.bluetooth;

/**
 * The command set a connected printer takes: the receipts here are printed in ESC/POS.
 */
public enum PrinterCommand {
    ESC
}
