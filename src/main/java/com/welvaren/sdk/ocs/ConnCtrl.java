/*
 * Keeps one TCP connection to a host and port and frames each message as a 4-byte big-endian
 * length followed by the payload. open() stores the address and listeners and calls conn(), which
 * closes any earlier link and starts a connect thread; on success that thread starts a sender that
 * drains a shared queue and a receiver that reads frames and hands them to the receive listener.
 * send() only queues data and wakes the sender. Worker threads pass state changes through
 * report(), which drops reports from threads that close() has already released. Data queued before
 * conn() runs is discarded, because conn() calls close(), which clears the queue.
 */
package com.welvaren.sdk.ocs;

import com.welvaren.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnCtrl {
    /**
     * These constants are the values written to mState and passed to
     * OnStatusChangedListener.onStatusChanged.
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_CONNECT_START = 2;
    public static final int STATE_CONNECT_SUCCESS = 3;
    public static final int STATE_CONNECT_FAILED = 4;
    public static final int STATE_CONNECT_BREAK = 5;
    public static final int STATE_CLOSE = 6;

    private String mIp = "";
    private int mPort = 80;
    /**
     * Shared by all worker threads: close(), conn() and report() write it under the object lock,
     * and ConnThread also writes it directly.
     */
    private int mState = STATE_CONNECT_START;
    private Socket mSocket = null;
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    private Thread mConnThread = null;
    private Thread mSendThread = null;
    private Thread mReceiveThread = null;
    private OnReceiveListener mOnReceiveListener;
    private OnStatusChangedListener mOnStatusChangedListener;

    /**
     * The listeners are stored before conn() starts any thread, so even the first report can reach
     * them.
     */
    public void open(String ip, int port, OnStatusChangedListener onStatusChangedListener
            , OnReceiveListener onReceiveListener) {
        this.mIp = ip;
        this.mPort = port;
        this.mOnReceiveListener = onReceiveListener;
        this.mOnStatusChangedListener = onStatusChangedListener;
        open();
    }

    private void open() {
        conn();
    }

    /**
     * Each resource is released in its own try block, so one failing close does not skip the rest.
     * Setting the thread fields to null makes report() ignore later reports from those threads.
     */
    public synchronized void close() {
        if (mState != STATE_CLOSE) {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSocket = null;
            }

            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mOutputStream = null;
            }

            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mInputStream = null;
            }

            try {
                // The interrupt wakes the sender from mSendLocker.wait(). A receiver blocked on a
                // read is ended by the socket close above, which makes the read throw.
                if (mConnThread != null && mConnThread.isAlive()) {
                    mConnThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mConnThread = null;
            }

            try {
                if (mSendThread != null && mSendThread.isAlive()) {
                    mSendThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSendThread = null;
            }

            try {
                if (mReceiveThread != null && mReceiveThread.isAlive()) {
                    mReceiveThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mReceiveThread = null;
            }
            mState = STATE_CLOSE;
        }
        // This runs even when the state is already STATE_CLOSE, so every conn() starts with an
        // empty queue.
        mSendQueue.clear();
    }

    /**
     * close() runs first so the old threads are released and their late reports are dropped.
     * STATE_OPEN is set before start() so that ConnThread's STATE_CLOSE check passes.
     */
    public synchronized void conn() {
        close();
        mState = STATE_OPEN;
        mConnThread = new ConnThread();
        mConnThread.start();
    }

    /**
     * The queue is unbounded, so send() never blocks; SendThread is the only consumer.
     */
    private LinkedBlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<byte[]>();
    private final Object mSendLocker = new Object();

    /**
     * Always returns 0 and does not check the state, so data sent while disconnected waits until a
     * sender drains it or a close() clears it.
     */
    public int send(byte[] buf) {
        mSendQueue.add(buf);
        synchronized (mSendLocker) {
            mSendLocker.notifyAll();
        }
        return 0;
    }

    /**
     * Example: STATE_CONNECT_FAILED returns true from the last line, and STATE_CONNECT_SUCCESS
     * with both workers alive returns false.
     */
    public boolean isNeedConn() {
        // 通信中，但发送收数线程异常
        if (mState == STATE_CONNECT_SUCCESS
                && (mSendThread == null || !mSendThread.isAlive()
                || mReceiveThread == null || !mReceiveThread.isAlive())) {
            return true;
        }
        return mState != STATE_CONNECT_SUCCESS;
    }

    private class ConnThread extends Thread {
        public void run() {
            // A close() that ran between start() and this point has set STATE_CLOSE, so no connect
            // is attempted.
            if (mState == STATE_CLOSE) {
                return;
            }

            LogUtil.dev("sdk", "conn start " + mIp + ":" + mPort);
            try {
                mState = STATE_CONNECT_START;
                report(this, mState, "conn start");

                mSocket = new Socket();
                // The connect waits at most 15000 ms; a timeout or refused connection goes to the
                // catch block and is reported as STATE_CONNECT_FAILED.
                mSocket.connect(new InetSocketAddress(mIp, mPort), 15000);
                mState = STATE_CONNECT_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                mState = STATE_CONNECT_FAILED;
                LogUtil.dev("sdk", "conn fail");
                report(this, mState, "conn fail: " + e.getMessage());
            }

            if (mState == STATE_CONNECT_SUCCESS) {
                try {
                    // The streams are stored before the workers start, because each worker stops
                    // at once when its stream is null.
                    mOutputStream = mSocket.getOutputStream();
                    mInputStream = mSocket.getInputStream();
                    mSendThread = new SendThread();
                    mReceiveThread = new ReceiveThread();
                    mSendThread.start();
                    mReceiveThread.start();
                    LogUtil.dev("sdk", "conn ok");
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.dev("sdk", "conn err");
                    mState = STATE_CONNECT_FAILED;
                }
                // Reports STATE_CONNECT_SUCCESS, or STATE_CONNECT_FAILED if getting a stream
                // threw. A failed connect has already been reported in the catch above and never
                // reaches this line.
                report(this, mState, "");
            }
        }
    }

    /**
     * Writes each queued buffer as a 4-byte length then the payload, flushing after each part,
     * until the state leaves STATE_CONNECT_SUCCESS or a write throws.
     */
    private class SendThread extends Thread {
        public void run() {
            LogUtil.dev("sdk", "send start");
            try {
                while (mState != STATE_CLOSE) {
                    if (mState != STATE_CONNECT_SUCCESS || mOutputStream == null) {
                        break;
                    }
                    while (true) {
                        byte[] buf = mSendQueue.poll();
                        if (buf == null) {
                            break;
                        }
                        LogUtil.dev("sdk", "send size: " + buf.length);
                        // Example: a 300-byte buffer gives the length bytes 00 00 01 2C.
                        byte[] size = intToByte(buf.length);
                        mOutputStream.write(size);
                        mOutputStream.flush();
                        mOutputStream.write(buf);
                        mOutputStream.flush();
                    }
                    try {
                        synchronized (mSendLocker) {
                            // Waits with no timeout, and only while the queue is still empty, so a
                            // send() that came after the drain is not missed. It wakes only on
                            // notifyAll from send() or an interrupt from close(); the exception is
                            // swallowed and the loop rechecks the state.
                            if (mSendQueue.isEmpty()) {
                                mSendLocker.wait();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                LogUtil.dev("sdk", "conn off line");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is dropped if close() has released this thread or if the other worker has
            // already reported the break.
            report(this, STATE_CONNECT_BREAK, "");
            LogUtil.dev("sdk", "send end");
        }
    }

    /**
     * Reads length-prefixed frames and passes each payload to the receive listener until the
     * stream ends or a read throws.
     */
    private class ReceiveThread extends Thread {
        public void run() {
            LogUtil.dev("sdk", "receive start");
            try {
                while (mState != STATE_CLOSE) {
                    if (mState != STATE_CONNECT_SUCCESS || mInputStream == null) {
                        break;
                    }
                    int retriesLeft = 3;
                    try {
                        byte[] buf; // 大小缓存
                        // Ends when the stream ends before a whole 4-byte length.
                        while ((buf = readFrame(mInputStream, 4)).length == 4) {
                            // The length is read as big-endian; a first byte of 0x80 or more makes
                            // it negative and ends the read.
                            int size = byteToInt(buf);
                            LogUtil.dev("sdk", "receive size: " + size);
                            if (size < 0) {
                                break;
                            }
                            // If the stream ends early this returns fewer bytes than size. relen
                            // is the count that actually arrived, and the next 4-byte read then
                            // comes back short and ends the loop.
                            byte[] data = readFrame(mInputStream, size);
                            int relen = data.length;
                            if (mOnReceiveListener != null) {
                                mOnReceiveListener.onReceive(data, 0, relen);
                            }
                        }
                        // Reaching the end of the stream or a negative size leaves the outer loop
                        // and reports STATE_CONNECT_BREAK.
                        break;
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        if (--retriesLeft <= 0) {
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            report(this, STATE_CONNECT_BREAK, "");
            LogUtil.dev("sdk", "client receive end");
        }
    }

    /**
     * Passes a state on for one of this connection's threads while close() has not let it go, so a
     * closed connection stays silent and cannot close the link that replaced it. Only the first worker
     * to stop reports the break.
     */
    private synchronized void report(Thread from, int state, String msg) {
        // Example: the sender reports a break and mState becomes 5; the receiver's later break
        // finds mState already 5 and is dropped.
        if (mOnStatusChangedListener != null && (from == mConnThread || from == mSendThread || from == mReceiveThread)
                && !(state == STATE_CONNECT_BREAK && mState == state)) {
            mState = state;
            mOnStatusChangedListener.onStatusChanged(state, msg);
        }
    }

    /**
     * Reads until size bytes have arrived or the stream ends, at most 8192 bytes per read.
     * Example: size 20000 takes reads of 8192, 8192 and 3616 when each read fills its request. A
     * size of 0 returns an empty array without reading.
     */
    private static byte[] readFrame(InputStream in, int size) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, chunk.length));
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Returns 0 for null or fewer than 4 bytes, otherwise the big-endian value. Example: 00 00 01
     * 2C gives 300.
     */
    private static int byteToInt(byte[] bt) {
        if (bt == null || bt.length < 4) {
            return 0;
        }
        return ((((bt[0] & 0xff) << 24) | ((bt[1] & 0xff) << 16)
                | ((bt[2] & 0xff) << 8) | ((bt[3] & 0xff) << 0)));
    }

    /**
     * This is the inverse of byteToInt, with the most significant byte first.
     */
    private static byte[] intToByte(int i) {
        byte[] buf = new byte[4];
        buf[3] = (byte) (i & 0xff);
        buf[2] = (byte) ((i >> 8) & 0xff);
        buf[1] = (byte) ((i >> 16) & 0xff);
        buf[0] = (byte) ((i >> 24) & 0xff);
        return buf;
    }

    /**
     * ReceiveThread always passes the whole payload array, a start of 0 and the array's length.
     */
    public interface OnReceiveListener {
        void onReceive(byte[] received, int start, int size);
    }

    /**
     * The state is one of the STATE_ constants. The message is "conn start", "conn fail: " plus
     * the exception text, or empty.
     */
    public interface OnStatusChangedListener {
        void onStatusChanged(int state, String msg);
    }
}
