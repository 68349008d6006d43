/*
 * Callback pair for TraceRoute: each output line as it is produced, then the full text once at the
 * end.
 */
package com.jaltelio.QDReader.core.network.traceroute;

/**
 * Receives a trace's output line by line and then the whole output, on the main thread.
 */
public interface TraceListener {

    void onTraceOutput(String result);

    void onTraceFinished(String result);
}
