/*
 * Opens a UDP socket bound to a port, receives datagrams on one background thread, and passes each
 * non-empty datagram as text to an OnUdpReceiveListener. sendMessage broadcasts text to the same
 * port from a thread pool. startUDPSocket must run first: before it, or after stopUDPSocket, sends
 * are dropped. stopUDPSocket clears the running flag and the packet and closes the socket, which
 * makes the blocking receive throw and so ends the thread. setIp and setPort change the target of
 * later sends, and setPort also changes the port a later start binds.
 */
package com.quateria.smartsocket.util;

import android.content.Context;
import android.util.Log;

import com.quateria.smartsocket.interfaces.OnUdpReceiveListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**<p>
 * UDP广播收发
 */
public class UDPSocket {
    private static final String TAG = "UDPSocket";

    //服务器发送heartbeat的时间间隔
    private static final long HEARTBEAT_MESSAGE_DURATION = 10000;
    //heartbeat的超时时间，设为2分钟
    private static final long TIME_OUT = HEARTBEAT_MESSAGE_DURATION * 12;

    /**
     * The send pool has processors times this many threads; for example, 4 cores give 20 threads.
     */
    private static final int POOL_SIZE = 5;

    private static final int BUFFER_LENGTH = 1024;//以字节为单位

    private Context mContext;

    private DatagramSocket client;//UDP数据包socket
    /**
     * Shared receive buffer. Each datagram overwrites it, and any datagram longer than 1024 bytes
     * is cut off.
     */
    private byte[] receiveByte = new byte[BUFFER_LENGTH];
    private DatagramPacket receivePacket;

    private String broadcastIp = "255.255.255.255";//广播地址
    private int clientPort = 48899;//端口

    /**
     * Loop condition of the receive thread. startSocketThread sets it and stopUDPSocket clears it.
     */
    private boolean isThreadRunning = false;//判断线程是否正在执行

    private ExecutorService mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * POOL_SIZE);
    private Thread clientThread;

    /**
     * Set at construction and again after each receive pass.
     */
    private long lastReceiveTime = 0L;//初始化时间为0


    public void startUDPSocket() {

        // A start while a socket is already open does nothing.
        if (client != null) return;
        try {
            //Socket初始化
            client = new DatagramSocket(clientPort);

            // stopUDPSocket nulls the packet, so a restart builds a new packet over the same
            // buffer.
            if (receivePacket == null) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }

            // The thread starts only if binding succeeded. A bind failure is only printed, and
            // client stays null.
            startSocketThread();

        } catch (SocketException e) {

            e.printStackTrace();
        }
    }

    private void startSocketThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clientThread is running...");
                receiveMessage();
            }
        });
        // The flag is set before start so the loop's first check already passes.
        isThreadRunning = true;
        clientThread.start();
    }

    /**
     * 接收消息
     */
    @SuppressWarnings("unused")
    private void receiveMessage() {
        // This thread keeps to the socket and packet it started with, so a stop or a restart on
        // another thread cannot null them between a check and their use.
        DatagramSocket socket = client;
        while (isThreadRunning) {
            DatagramPacket packet = receivePacket;
            try {

                if (socket != null && packet != null)
                    socket.receive(packet);
                lastReceiveTime = System.currentTimeMillis();
                Log.d(TAG, "receive packet success...");
            } catch (IOException e) {
                Log.e(TAG, "UDP数据包接收失败！线程停止");
                // A socket that a restart has already replaced is not stopped again.
                if (socket == client) stopUDPSocket();
                e.printStackTrace();
                return;
            }

            // A null packet (after a stop) or an empty datagram is skipped, and the loop then
            // rechecks the running flag.
            if (packet == null || packet.getLength() == 0) {
                Log.e(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
                continue;
            }


            // Decoded with the platform default charset, using only the received length, not the
            // whole buffer.
            String strReceive = new String(packet.getData(), 0, packet.getLength());
            Log.d(TAG, strReceive + " from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());

            // Called on the receive thread, not the UI thread.
            if (listener != null)
                listener.onReceive(strReceive);


            //每次接收完UDP数据后，重置长度。否则可能会导致下次收到数据包被截断。
            if (packet != null) {

                // For example, after a 20-byte datagram the packet length is 20. Without this
                // reset, a following 100-byte datagram would be cut to 20 bytes.
                packet.setLength(BUFFER_LENGTH);
            }
        }
    }

    /**
     * 停止UDP Socket
     */
    public void stopUDPSocket() {
        isThreadRunning = false;
        // Set to null first, so a loop pass that has not yet taken the packet skips it.
        receivePacket = null;


        if (clientThread != null) {
            // Interrupting alone does not end a blocking DatagramSocket.receive; closing the
            // socket below does, by making receive throw.
            clientThread.interrupt();
        }
        if (client != null) {
            client.close();
            // A null client lets a later startUDPSocket bind again. It also makes the receive
            // thread's socket == client check false, so that thread does not stop a second time.
            client = null;
        }
    }


    /**
     * UDP Client发送数据
     */
    public void sendMessage(final String message) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // No socket is open before a start, after a stop or after a failed bind.
                    DatagramSocket socket = client;
                    if (socket == null) return;
                    InetAddress targetAddress = InetAddress.getByName(broadcastIp);
                    // getBytes uses the platform default charset, the same one receiveMessage uses
                    // to decode.
                    byte[] bytes = message.getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(
                            bytes, bytes.length,
                            targetAddress, clientPort);
                    socket.send(sendPacket);
                    Log.d(TAG, "数据发送成功");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private OnUdpReceiveListener listener;


    public void setListener(OnUdpReceiveListener listener) {
        // Replaceable at any time; the receive thread reads the field again for each packet.
        this.listener = listener;
    }

    public UDPSocket() {
        lastReceiveTime = System.currentTimeMillis();
    }

    public void setIp(String ip) {
        broadcastIp = ip;
    }

    public void setPort(int port) {
        clientPort = port;
    }
}
