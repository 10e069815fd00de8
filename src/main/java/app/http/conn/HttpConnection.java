package app.http.conn;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.ParseException;

import org.apache.http.config.MessageConstraints;

import org.apache.http.entity.ContentLengthStrategy;

import org.apache.http.impl.entity.DisallowIdentityContentLengthStrategy;

import org.apache.http.impl.io.DefaultHttpRequestParserFactory;
import org.apache.http.impl.io.DefaultHttpResponseWriterFactory;
import org.apache.http.impl.BHttpConnectionBase;

import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.HttpMessageParserFactory;
import org.apache.http.io.HttpMessageWriter;
import org.apache.http.io.HttpMessageWriterFactory;

import org.apache.http.util.Args;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Default implementation of {@link HttpServerConnection}.
 */
public class HttpConnection extends BHttpConnectionBase implements HttpServerConnection {

    private final HttpMessageParser<HttpRequest> requestParser;
    private final HttpMessageWriter<HttpResponse> responseWriter;

    /**
     * Creates an instance of this class using the given buffer sizes, character decoder, character encoder, message
     * constraints, the strategies used to determine the length of incoming and outgoing messages and
     * the factories used to create the request parser and the response writer.
     *
     * @param buffersize         size of the input and output buffers to be used to batch data.
     * @param fragmentSizeHint   size hint for the read buffer.
     * @param chardecoder        the character decoder.
     * @param charencoder        the character encoder.
     * @param constraints        message constraints.
     * @param incomingStrategy   the strategy to be used to determine the
     *                           length of incoming messages. If <code>null</code>
     *                           {@link DisallowIdentityContentLengthStrategy#INSTANCE} will be
     *                           used.
     * @param outgoingStrategy   the strategy to be used to determine the
     *                           length of outgoing messages.
     * @param requestParseFactory the message parser factory. If <code>null</code>
     *                           {@link DefaultHttpRequestParserFactory#INSTANCE} will be
     *                           used.
     * @param responseWriteFactory    the message writer factory. If <code>null</code>
     *                           {@link DefaultHttpResponseWriterFactory#INSTANCE} will
     *                           be used.
     */
    public HttpConnection(int buffersize, int fragmentSizeHint, final CharsetDecoder chardecoder, final CharsetEncoder charencoder,
                          final MessageConstraints constraints, final ContentLengthStrategy incomingStrategy, final ContentLengthStrategy outgoingStrategy,
                          final HttpMessageParserFactory<HttpRequest> requestParseFactory,
                          final HttpMessageWriterFactory<HttpResponse> responseWriteFactory) {
        // A null incoming strategy falls back to DisallowIdentityContentLengthStrategy.INSTANCE. The outgoing strategy
        // is passed on as given, even when it is null.
        super(buffersize, fragmentSizeHint, chardecoder, charencoder, constraints,
                incomingStrategy != null ? incomingStrategy : DisallowIdentityContentLengthStrategy.INSTANCE,
                outgoingStrategy);
        // The parser and writer are built after the super call because they wrap the input and
        // output buffers it creates. Null factories fall back to the default instances.
        this.requestParser = (requestParseFactory != null ? requestParseFactory : DefaultHttpRequestParserFactory.INSTANCE)
                .create(getSessionInputBuffer(), constraints);
        this.responseWriter = (responseWriteFactory != null ? responseWriteFactory : DefaultHttpResponseWriterFactory.INSTANCE)
                .create(getSessionOutputBuffer());
    }

    /**
     * Hook invoked when an HTTP request has been received.
     *
     * @param request the received request.
     */
    protected void onRequestParsed(final HttpRequest request) {
    }

    /**
     * Hook invoked after an HTTP response has been written out.
     *
     * @param response the response that was sent.
     */
    protected void onResponseSending(final HttpResponse response) {
    }

    /**
     * Creates an instance of this class using the given buffer size.
     *
     * @param buffersize buffer size
     */
    public HttpConnection(final int buffersize) {
        // The buffer size doubles as the fragment size hint. Every other argument is null, so the
        // default incoming strategy and factories are used.
        this(buffersize, buffersize, null, null, null, null, null, null, null);
    }

    @Override
    public void sendResponseEntity(final HttpResponse incomingResponse) throws HttpException, IOException {
        Args.notNull(incomingResponse, "HTTP response");
        ensureOpen();
        final HttpEntity entity = incomingResponse.getEntity();
        // A response without an entity writes nothing and returns without error.
        if (entity == null) {
            return;
        }
        final OutputStream outStream = prepareOutput(incomingResponse);
        entity.writeTo(outStream);
        outStream.close();
    }

    @Override
    public HttpRequest receiveRequestHeader() throws HttpException, ParseException, IOException {
        ensureOpen();
        // If parsing throws, the hook does not run and the request count does not grow.
        final HttpRequest request = requestParser.parse();
        onRequestParsed(request);
        incrementRequestCount();
        return request;
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();
        doFlush();
    }

    @Override
    public void receiveRequestEntity(final HttpEntityEnclosingRequest outgoingRequest) throws HttpException, IOException {
        Args.notNull(outgoingRequest, "HTTP request");
        ensureOpen();
        // This only creates an entity and attaches it to the request.
        final HttpEntity entity = prepareInput(outgoingRequest);
        outgoingRequest.setEntity(entity);
    }

    @Override
    public void bind(Socket tsock) throws IOException {
        super.bind(tsock);
    }

    @Override
    public void sendResponseHeader(final HttpResponse outgoingResponse) throws HttpException, IOException {
        Args.notNull(outgoingResponse, "HTTP response");
        ensureOpen();
        // The writer fills the output buffer, and flush sends it. The hook runs after the
        // write for every status.
        this.responseWriter.write(outgoingResponse);
        onResponseSending(outgoingResponse);
        final int status = outgoingResponse.getStatusLine().getStatusCode();
        // Only final responses are counted. 1xx interim responses leave the response count
        // unchanged.
        if (status >= 200) {
            incrementResponseCount();
        }
    }
}
