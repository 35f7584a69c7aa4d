/*
 * Keeps one Bluetooth serial link to the OBD adapter in static fields shared by every caller.
 * SetActivity must come first, since Connect, Send, Recv and RecvFlush each assert a non-null
 * activity. Connect picks the first bonded device whose name starts with RN42 or RNBT, opens an
 * RFCOMM socket on the SPP UUID and stores it. The I/O methods then use that socket and do nothing
 * while it is null. Connect reports failure through GetLastErrorMsg, while Send and Recv show at
 * most one alert per run of failures.
 */
package com.braranex.dynoscan.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.braranex.dynoscan.Alert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

import junit.framework.Assert;

public class ObdBtAdapter {
    private final static int REQUEST_ENABLE_BT = 1;

    private static BluetoothDevice m_btDevice = null;
    private static Activity m_activity = null;
    /**
     * Emptied when Connect starts and again after a successful connect; each failure path in
     * Connect sets a user-facing message.
     */
    private static String mLastErrorMsg = "";
    private static BluetoothSocket m_btSocket = null;
    /**
     * Latch for Recv: after one read alert, further read failures stay silent until a Recv
     * finishes without IOException.
     */
    private static boolean m_recvAlertShow = false;
    private static boolean m_sendAlertShow = false;

    // Well known SPP UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static String GetLastErrorMsg() {
        return mLastErrorMsg;
    }

    public static void SetActivity(Activity a) {
        m_activity = a;
    }

    public static boolean Connect() {
        boolean result = true;

        // check if the user has turned Bluetooth on
        Assert.assertNotNull(m_activity);
        mLastErrorMsg = "";
        // In demo mode the socket is left alone, and Connect returns true with an empty message.
        if (!SIO.GetDemoMode()) {
            // Any earlier socket is closed before reconnecting; if close throws, only a trace is
            // printed and the field is not cleared here.
            if (m_btSocket != null) {
                try {
                    m_btSocket.close();
                    m_btSocket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            BluetoothAdapter mBluetoothAdapter = null;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // bluetooth not supported
                mLastErrorMsg = "Your Android device does not support Bluetooth.";
                result = false;
            } else if (!mBluetoothAdapter.isEnabled()) {
                // bluetooth is off
                mLastErrorMsg = "Your Android device has Bluetooth turned off. Turn on Bluetooth in your Android settings.";
                result = false;
            } else {
                // Starts the system enable request; startActivityForResult returns at once, so the
                // device search below runs without waiting for its result.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                m_activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                // find RN42 device and create Bluetooth socket
                m_btDevice = null;
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // The loop stops at the first name match, so when several devices match, the pick
                // follows the bonded set's iteration order.
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // find RN42 device
                        if (device.getName() != null && (device.getName().startsWith("RN42") || device.getName().startsWith("RNBT"))) {
                            m_btDevice = device;
                            break;
                        }
                    }
                }
                if (m_btDevice == null) {
                    // RN42/RNBT device not found
                    mLastErrorMsg = "RN42 or RNBT Bluetooth device not paired with your Android device. Pair the Bluetooth OBD II adapter.";
                    result = false;
                } else {
                    // attempt to connect to the device

                    try {
                        m_btSocket = m_btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                        m_btSocket.connect();
                    }
                    catch (IOException e) {
                        mLastErrorMsg = "RN42 or RNBT Bluetooth device not paired with your Android device. Pair the Bluetooth OBD II adapter.";
                        // The unconnected socket is closed and dropped, so Send and Recv find none.
                        try {
                            if (m_btSocket != null) {
                                m_btSocket.close();
                            }
                        } catch (IOException ce) {
                        }
                        m_btSocket = null;
                        return false;
                    }

                    mLastErrorMsg = "";
                }
            }
        }
        // True in demo mode or after a successful connect; false with mLastErrorMsg set otherwise.
        return result;
    }

    /**
     * Does nothing when there is no socket. A write failure shows one alert, and later failures
     * stay silent until a write succeeds. Returns the count written, 0 when nothing was sent.
     */
    public static int Send(byte[] sendBuf, int sizeBytes) {
        int ret = 0;
        Assert.assertNotNull(m_activity);
        if (m_btSocket != null) {
            try {
                OutputStream outStream = m_btSocket.getOutputStream();
                if (outStream != null) {
                    outStream.write(sendBuf, 0, sizeBytes);
                    ret = sizeBytes;
                    m_sendAlertShow = false;
                }
            } catch (IOException e) {
                if (!m_sendAlertShow) {
                    m_sendAlertShow = true;
                    Alert.Show(m_activity, "Bluetooth Send Error", "An unexpected Bluetooth send error occurred. Ensure the adapter is connected to the vehicle.");
                }
            }
        }

        return ret;
    }

    /**
     * One-byte scratch buffer shared by Recv and RecvFlush; only element 0 is used.
     */
    private static byte[] m_tempData = new byte[2];
    /**
     * Returns how many bytes were stored, up to size, reading one byte at a time. The deadline
     * starts timeoutMs ahead and moves 50 ms later after each byte that leaves recvBuf short.
     * Example: with size 4 and timeoutMs 100, bytes arriving at 10 and 20 ms push the deadline to
     * 200 ms. If nothing more comes, the loop stops then and returns 2.
     */
    public static int Recv(byte[] recvBuf, int size, int timeoutMs) {
        int ret = 0;
        Assert.assertNotNull(m_activity);
        if (m_btSocket != null) {
            try {
                InputStream inStream = m_btSocket.getInputStream();
                int timeout_ms = timeoutMs;
                Calendar expire = Calendar.getInstance();
                expire.add(Calendar.MILLISECOND, timeout_ms);

                while (true) {
                    // available() is polled instead of blocking in read, so this loop alone
                    // enforces the deadline.
                    if (inStream.available() != 0) {
                        ret += inStream.read(m_tempData, 0, 1);
                        // ret counts the bytes stored, so ret - 1 is the slot for the byte just
                        // read.
                        recvBuf[ret - 1] = m_tempData[0];
                        if (ret < size) {
                            // more bytes wanted: extend the deadline and keep reading
                            expire.add(Calendar.MILLISECOND, 50);
                            continue;
                        }
                    }

                    // Reached at once after the last wanted byte, so the loop ends without
                    // sleeping; otherwise it ends on the deadline.
                    if ((ret >= size) || Calendar.getInstance().after(expire)) {
                        break;
                    }
                    Thread.sleep(1);
                }
                // Any run that ends without IOException re-arms the read alert, even a timeout
                // with 0 bytes.
                m_recvAlertShow = false;
            } catch(IOException e) {
                if (!m_recvAlertShow) {
                    m_recvAlertShow = true;
                    Alert.Show(m_activity, "Bluetooth Recv Error", "An unexpected Bluetooth read error occurred. Ensure the adapter is connected to the vehicle.");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Unlike Recv, the deadline never moves. A steady stream still keeps the loop going past it,
     * because the deadline is checked only when available() is 0. Read and interrupt failures end
     * the flush silently with no alert, and with no socket the method returns at once.
     */
    public static void RecvFlush(int timeoutMs) {
        Assert.assertNotNull(m_activity);
        if (m_btSocket != null) {
            try {
                InputStream inStream;
                inStream = m_btSocket.getInputStream();
                int timeout_ms = timeoutMs;
                Calendar expire = Calendar.getInstance();
                expire.add(Calendar.MILLISECOND, timeout_ms);

                // discard incoming bytes; stop once nothing is pending and the deadline passed
                while (true) {
                    if (inStream.available() == 0) {
                        if (Calendar.getInstance().after(expire)) {
                            break;
                        }
                        Thread.sleep(1);
                    } else {
                        inStream.read(m_tempData, 0, 1);
                    }
                }
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }
        }
    }
}
