package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.ixrerex.depot.activity.OutboundListQueryActivity;
import com.ixrerex.depot.activity.bluetooth.BluetoothDeviceList;
import com.ixrerex.depot.activity.bluetooth.DeviceConnFactoryManager;
import com.ixrerex.depot.pop.OutboundListDetailActivity;
import com.ixrerex.depot.utils.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** Robolectric's Bluetooth shadows play the receipt printer, paired as GP-58. */
public class PrintReceiptTest extends DepotTestBase {
    private BluetoothDevice printer;

    @Before
    public void pairPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("GP-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void disconnect() {
        DeviceConnFactoryManager m = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
        if (m != null) {
            m.closePort(0);
        }
    }

    /** Opens the first (newest) document of the outbound list. */
    static Activity openDocument() {
        login("100100", "admin");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        await(() -> StockOutTest.rows(q, R.id.rv_outbound_list) == 15);
        StockOutTest.row(q, R.id.rv_outbound_list, 0).performClick();
        Activity d = start(OutboundListDetailActivity.class, shadowOf(q).getNextStartedActivityForResult().intent);
        await(() -> StockOutTest.rows(d, R.id.rv_outbound_detail) == 1);
        return d;
    }

    /** Taps print, which opens the paired-device list for want of a printer; returns that list. */
    static ShadowActivity.IntentForResult printWithoutPrinter(Activity d) {
        click(d, R.id.tv_print);
        ShadowActivity.IntentForResult[] list = {null};
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(d).getNextStartedActivityForResult()) != null; ) {
                list[0] = BluetoothDeviceList.class.getName().equals(r.intent.getComponent().getClassName()) ? r : list[0];
            }
            return list[0] != null;
        });
        assertEquals(1, list[0].requestCode);
        return list[0];
    }

    @Test
    public void printsTheReceiptOnThePrinterChosenFromThePairedDevices() throws Exception {
        service.db().createStatement().execute("UPDATE OutboundList SET Remark = '送货上门' WHERE OutboundListID = 1");
        Activity d = openDocument();
        ShadowActivity.IntentForResult request = printWithoutPrinter(d);
        await(() -> "请先连接打印机".equals(ShadowToast.getTextOfLatestToast()));
        Activity list = start(BluetoothDeviceList.class, request.intent);
        ListView devices = (ListView) list.findViewById(R.id.lv_paired_devices);
        assertEquals("GP-58\n00:11:22:33:44:55", devices.getItemAtPosition(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(d).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await(() -> DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] != null
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());

        click(d, R.id.tv_print);
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] end = {0x0A, 0x0A, 0x1B, 0x64, 0x02, 0x1B, 0x70, 0x00, (byte) 0xFF, (byte) 0xFF, 0x1D, 0x56, 0x00, 0x1D, 0x72, 0x01};
        await(() -> {
            try {
                while (sink.available() > 0) {
                    got.write(sink.read());
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            byte[] b = got.toByteArray();
            return b.length > end.length && Arrays.equals(end, Arrays.copyOfRange(b, b.length - end.length, b.length));
        });
        String receipt = new String(got.toByteArray(), Charset.forName("GBK"));
        String today = StringUtil.getCurrDate("yyyy-MM-dd");
        assertEquals("\u001b@\u001bd\u0001\u001b!0\u001ba\u0001出库单\n\u001b!\u0000\u001ba\u0002NO:CK0001\n\u001ba\u0000客户名称：客户2商行\n\u001ba\u0000出库日期："
                + today + "\n\u001ba\u00001.P002 纯净水 1.5L\n\u001ba\u0002数量：2.00 单价：3.50 金额：7.00 \n\u001ba\u0000数量合计：2.00\n"
                + "\u001ba\u0000金额合计：7.00\n\u001ba\u0000备注：送货上门\n\u001ba\u0002打印时间:" + today,
                receipt.substring(0, receipt.indexOf("打印时间:") + 15));
    }

    @Test
    public void backingOutOfTheDeviceListLeavesThePrinterUnchosen() {
        Activity d = openDocument();
        ShadowActivity.IntentForResult request = printWithoutPrinter(d);
        Activity list = start(BluetoothDeviceList.class, request.intent);
        list.onBackPressed();
        shadowOf(d).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await(() -> true);
        assertNull(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]);
        printWithoutPrinter(d);
    }
}
