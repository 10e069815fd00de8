/*
 * Keeps two running totals, requests and responses, each raised by one per increment call, beside
 * inbound and outbound transport metrics set once by the constructor.
 */
package app.http.conn;

import org.apache.http.io.HttpTransportMetrics;

/**
 * Class for accumulating request and response counts.
 */
public class ConnectionMetrics {

    /**
     * Both counts start at zero and are never reset here.
     */
    private long requestCount = 0;
    private long responseCount = 0;
    private final HttpTransportMetrics inboundCounter;
    private final HttpTransportMetrics outboundCounter;

    public ConnectionMetrics(final HttpTransportMetrics inboundCounter, final HttpTransportMetrics outboundCounter) {
        super();
        this.inboundCounter = inboundCounter;
        this.outboundCounter = outboundCounter;
    }

    public void incrementRequestCount() {
        this.requestCount++;
    }

    public void incrementResponseCount() {
        this.responseCount++;
    }
}
