/*
 * Runs the whole diagnosis as one task on a pool thread: the network type, then for each host a
 * DNS lookup, one ping and, optionally, a hop-by-hop trace. Every line is appended to one
 * StringBuilder and also posted to the listener, and at the end the whole text is posted once.
 * stopTrace only sets a flag. The loops check it between steps and the posted callbacks check it
 * before calling the listener, so a running ping still finishes and lines already queued are
 * dropped.
 */
package com.jaltelio.QDReader.core.network.traceroute;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network diagnosis for a list of hosts: the network type, then for each host its address, a ping and,
 * when tracing is enabled, the route hop by hop (ping with a growing ttl, the system ping binary).
 * Output goes to the listener on the main thread.
 */
public class TraceRoute {

    private static final int MAX_HOPS = 30;
    /**
     * Takes the text after "From" or "from" up to a space or colon, which is the sender of a ping
     * reply or of a time-exceeded message.
     */
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^ :]+)");

    private final Context context;
    private final String[] hosts;
    private final TraceListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set on the caller's thread and read on the pool thread and in
     * main-thread callbacks.
     */
    private volatile boolean stopped;
    private boolean traceEnabled;

    public TraceRoute(Context context, String[] hosts, TraceListener listener) {
        this.context = context;
        this.hosts = hosts;
        this.listener = listener;
    }

    public void setTraceEnabled(boolean enabled) {
        this.traceEnabled = enabled;
    }

    /** starts the diagnosis of the hosts given at construction followed by extraHosts */
    public void startTrace(String[] extraHosts) {
        // Reset so that a TraceRoute stopped earlier can be started again.
        stopped = false;
        // The hosts are copied into this list on the caller's thread, so the task sees them as
        // they were at this call.
        final List<String> all = new ArrayList<>();
        if (hosts != null) {
            all.addAll(Arrays.asList(hosts));
        }
        if (extraHosts != null) {
            all.addAll(Arrays.asList(extraHosts));
        }
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                output(result, "network: " + NetworkTypeUtil.getNetworkType(context) + "\n");
                for (String host : all) {
                    if (stopped) {
                        break;
                    }
                    // a host whose name does not resolve has no route to trace
                    try {
                        output(result, "dns " + host + ": " + InetAddress.getByName(host).getHostAddress() + "\n");
                    } catch (UnknownHostException e) {
                        output(result, "dns " + host + ": unknown host\n");
                        continue;
                    }
                    // A normal ping with ttl 64; its output only decides between ok and failed.
                    output(result, "ping " + host + ": " + (ping(host, 64) != null ? "ok" : "failed") + "\n");
                    if (traceEnabled) {
                        trace(result, host);
                    }
                }
                final String text = result.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped && listener != null) {
                            listener.onTraceFinished(text);
                        }
                    }
                });
            }
        });
    }

    public void stopTrace() {
        stopped = true;
    }

    private void trace(StringBuilder result, String host) {
        output(result, "traceroute " + host + "\n");
        // With ttl n, the n-th router on the path answers with a time-exceeded message that names
        // it; at most 30 hops are tried.
        for (int ttl = 1; ttl <= MAX_HOPS && !stopped; ttl++) {
            String reply = ping(host, ttl);
            if (reply == null) {
                // No answer within the one-second wait is shown as a star, and the next hop is
                // tried.
                output(result, ttl + "\t*\n");
                continue;
            }
            Matcher matcher = FROM.matcher(reply);
            // A "From" line without "bytes from" is a router's reply, and an echo reply ends the
            // trace. Example: ttl 3 yields a router address and ttl 4 an echo reply, so the output
            // lists hops 1 to 4 and stops.
            if (matcher.find() && !reply.contains("bytes from")) {
                output(result, ttl + "\t" + matcher.group(1) + "\n");
            } else {
                // an echo reply means the host itself answered
                output(result, ttl + "\t" + host + "\n");
                break;
            }
        }
    }

    /** runs one ping with the given ttl and returns its output, or null when nothing answered */
    private String ping(String host, int ttl) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
            String text = out.toString();
            // "rom " matches both "From " and "from ", so either a router's reply or the host's
            // reply counts; output with neither gives null.
            return text.contains("rom ") ? text : null;
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        } finally {
            if (process != null) {
                // destroy ends the ping process even when reading failed partway.
                process.destroy();
            }
        }
    }

    private void output(StringBuilder result, final String line) {
        result.append(line);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && listener != null) {
                    listener.onTraceOutput(line);
                }
            }
        });
    }
}
