package com.bravalio.platform.android.utility;

import android.text.TextUtils;

import com.bravalio.platform.android.model.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * Measures TCP connect time, not ICMP. results, port and tempIpAddress are static and rewritten by
 * every ping(ip, port) call, so calls must not overlap.
 */
public class Ping {


    static ArrayList<Long> results;
    // The port we'll connect to for DAYTIME, if a port isn't specified.
    static int DAYTIME_PORT = 13;
    static int port = DAYTIME_PORT;

    /**
     * Returns "" for a null or unresolvable host. This may block on a DNS lookup.
     */
    public static String getTargetIP(String ip) {
        String result = "";
        if (ip != null) {
            try {
                InetAddress address = InetAddress.getByName(ip);
                result = address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static PingResult ping(String ip, int count) {
        // A port in the URL replaces the one passed in, see ping(ip, port).
        return ping(ip, "80", count);
    }

    public static PingResult ping(String ip, String port, int count) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        ArrayList<Long> dates = new ArrayList<Long>();
        try {
            // Each round adds one sample and sleeps 2 s, so a call takes at least 2*count seconds.
            for (int i = 0; i < count; i++) {
                dates.addAll(ping(ip, port));
            }

            long totalDate = 0;
            int errorDate = 0;
            int size = dates.size();
            for (long date : dates) {
                if (date == -1) {
                    errorDate++;
                } else {
                    totalDate += date;
                }
            }

            // When every sample fails, loss is 1 and delay is -1. With count <= 0 there are no
            // samples, the division below throws ArithmeticException, and the catch returns null.
            if (errorDate == size && errorDate != 0) {
                return new PingResult(1, -1,tempIpAddress);
            }

            int value = size - errorDate;
            // Failed samples are excluded from the average. For example, samples 40, -1 and 60
            // give an average of 50 and a loss of 1/3.
            long avg = totalDate / value;
            XinydUtils.logE("avgDelay:" + avg + ",success:" + value + ",failed:" + errorDate);
            return new PingResult((double) errorDate / (double) size, (int) avg, tempIpAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The resolved address of the last call, or the raw input when resolution failed.
     */
    private static String tempIpAddress = "";

    public static ArrayList<Long> ping(String ip, String port) throws InterruptedException, IOException {
        String url = ip;
        URL urlInfo = null;
        try {
            urlInfo = new URL(url);
        } catch (MalformedURLException t) {
            urlInfo = new URL("http://" + url);
        }
        String host = urlInfo.getHost();
        String cp = String.valueOf(urlInfo.getPort());
        host = getTargetIP(host);
        tempIpAddress = TextUtils.isEmpty(host) ? ip : host;
        // The URL's port, else the caller's, else 80.
        port = (TextUtils.isEmpty(cp) || cp.equals("-1")) ? (TextUtils.isEmpty(port) ? "80" : port) : cp;
        ip = TextUtils.isEmpty(host) ? ip : host;
        String[] args = new String[]{port, ip};
        // Reset per call; Target.show appends here from both the printer thread and this thread.
        results = new ArrayList<Long>();
        if (args.length < 1) {
            XinydUtils.logE("Usage: " +
                    "java Ping [port] host...");
            return null;
        }
        // Was a port specified?  If so, use it, otherwise, use DAYTIME_PORT.
        int firstTarget = 0;
        // args[0] is always digits here, so Ping.port is set before the Target reads it, and only
        // args[1] becomes a target.
        if (Pattern.matches("[0-9]+", args[0])) {
            Ping.port = Integer.parseInt(args[0]);
            firstTarget = 1;
        }
        // Start the printer
        Printer printer = new Printer();
        printer.start();
        // Start the connector
        Connector connector = new Connector(printer);
        connector.start();
        // Add targets to a list, and submit them to the connector to ping.
        LinkedList<Target> targets = new LinkedList<Target>();
        for (int i = firstTarget; i < args.length; i++) {
            Target t = new Target(args[i]);
            targets.add(t);
            connector.add(t);
        }
        // Wait for a couple of seconds
        Thread.sleep(2000);
        // Shutdown and join the connector thread
        connector.shutdown();
        // The 2 s sleep is the whole timeout. Targets not finished by then get -1 below as "Timed
        // out".
        connector.join();
        // Let the printer drain its queue and exit before the remaining targets are shown here.
        printer.interrupt();
        printer.join();
        // Clean up any pending pings
        for (Target t : targets) {
            if (t.shown == false) {
                t.show();
            }
        }
        return results;
    }

    /**
     * This thread takes targets, starts non-blocking connections to them,
     * and puts them into the printer's queue once they complete or fail.
     */
    static class Connector extends Thread {
        Selector sel;
        LinkedList<Target> pending = new LinkedList<Target>();
        Printer printer;
        /**
         * Written by the calling thread and read by the connector thread.
         */
        volatile boolean shutdown = false;

        Connector(Printer printer) throws IOException {
            this.printer = printer;
            sel = Selector.open();
            setName("Connector");
        }

        // Add a target's socket to wait for connection
        void add(Target t) {
            if (t.address == null) {
                printer.add(t);
                return;
            }
            SocketChannel sc = null;
            try {
                // Open a non-blocking socket channel
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                // Kick off connection establishment
                boolean connected = sc.connect(t.address);
                // Remember what time it was when we started
                t.channel = sc;
                // When connect completes at once, finish equals start, so the sample is 0 ms.
                t.connectStart = System.currentTimeMillis();
                if (connected) {
                    t.connectFinish = t.connectStart;
                    sc.close();
                    printer.add(t);
                    return;
                }
                // Put ourselves into the queue so we can register it from the
                // connector thread.
                synchronized (pending) {
                    pending.add(t);
                }
                // Force the connector's select() to return
                sel.wakeup();
            } catch (IOException x) {
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (IOException xx) {
                    }
                }
                t.failure = x;
                printer.add(t);
            }
        }

        // Process the pending targets, registering them with the selector
        void processPendingTargets() throws IOException {
            // Registering from another thread can block while select() holds the selector. New
            // channels are therefore queued and registered here after the wakeup.
            synchronized (pending) {
                while (pending.size() > 0) {
                    Target t = pending.removeFirst();
                    try {
                        // Register the channel with the selector, indicating
                        // interest in connection completion and attaching the
                        // target object so that we can get the target back
                        // after the key is added to the selector's
                        // selected-key set
                        t.channel.register(sel, SelectionKey.OP_CONNECT, t);
                    } catch (IOException x) {
                        // Something went wrong, so close the channel and
                        // record the failure
                        t.channel.close();
                        t.failure = x;
                        printer.add(t);
                    }
                }
            }
        }

        // Process keys that have become selected
        void processSelectedKeys() throws IOException {
            for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i.hasNext();) {
                // Retrieve the next key and remove it from the set
                SelectionKey sk = i.next();
                i.remove();
                // Retrieve the target and the channel
                Target t = (Target) sk.attachment();
                SocketChannel sc = (SocketChannel) sk.channel();
                // Attempt to complete the connection
                try {
                    // false means the connection is still pending; the key stays registered and is
                    // selected again.
                    if (sc.finishConnect()) {
                        sk.cancel();
                        t.connectFinish = System.currentTimeMillis();
                        sc.close();
                        printer.add(t);
                    }
                } catch (IOException x) {
                    // Something went wrong, so close the channel and record the
                    // failure
                    sc.close();
                    t.failure = x;
                    printer.add(t);
                }
            }
        }

        // Invoked by the main thread when it wants us to shut down
        void shutdown() {
            shutdown = true;
            sel.wakeup();
        }

        // The body of the connector thread: Loop looking for connectable
        // channels, remove them from the set, and enqueue them to the printer
        public void run() {
            // Pending targets are registered after every select, including one ended by a wakeup.
            // Shutdown is checked only after that pass. An IOException is printed and the loop
            // continues.
            for (; ; ) {
                try {
                    int n = sel.select();
                    if (n > 0) {
                        processSelectedKeys();
                    }
                    processPendingTargets();
                    if (shutdown) {
                        for (SelectionKey k : new ArrayList<SelectionKey>(sel.keys())) {
                            k.channel().close();
                        }
                        sel.close();
                        return;
                    }
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * This thread prints out targets
     */
    static class Printer extends Thread {
        LinkedList<Target> pending = new LinkedList<Target>();

        Printer() {
            setName("Printer");
            // It is interrupted at the end of each call, and as a daemon it does not keep the process alive.
            setDaemon(true);
        }

        // Add a newly-connected target to the printer's queue
        void add(Target t) {
            synchronized (pending) {
                pending.add(t);
                // There is one consumer thread, so notify is enough.
                pending.notify();
            }
        }

        // The body of the printer thread: Take the next target from the list
        // and print it, or wait for a notification if the list is empty
        public void run() {
            try {
                for (; ; ) {
                    Target t;
                    synchronized (pending) {
                        // The loop re-checks after each wakeup, including spurious ones.
                        while (pending.size() == 0) {
                            pending.wait();
                        }
                        t = pending.removeFirst();
                    }
                    t.show();
                }
            } catch (InterruptedException x) {
                // Fall thru and exit
            }
        }
    }

    /**
     * An active target: host -> socketaddress -> socketchannel
     */
    static class Target {
        InetSocketAddress address;
        SocketChannel channel;
        Exception failure;
        long connectStart;
        long connectFinish = 0;
        boolean shown = false;

        Target(String host) {
            try {
                // Reads the static Ping.port, so the port must be set before targets are built. An
                // unresolvable host leaves address null and records the failure.
                this.address = new InetSocketAddress(InetAddress.getByName(host), port);
            } catch (IOException x) {
                failure = x;
            }
        }

        // Print the target's results
        void show() {
            String result;
            // A finish time of 0 means not completed. Failures and timeouts are both recorded as
            // -1.
            if (connectFinish != 0) {
                long date = connectFinish - connectStart;
                result = Long.toString(date) + "ms";
                results.add(date);
            } else if (failure != null) {
                result = failure.toString();
                results.add(Long.valueOf(-1));
            } else {
                results.add(Long.valueOf(-1));
                result = "Timed out";
            }
            shown = true;
            XinydUtils.logE("ping result:" + result);
        }

    }
}
