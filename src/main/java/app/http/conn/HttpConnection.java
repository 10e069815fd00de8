package app.http.conn;

import http.HttpException;
import http.HttpResponse;
import http.HttpServerConnection;
import http.NoteDialog;
import http.PlaybackSpeed;
import http.PrefUtil;
import http.RequestParseException;

import config.MessageConstraints;

import strategy.LengthStrategy;

import defaults.LengthStrategies;

import factories.MediaSourceBase;
import factories.ResponseWriterFactory;

import io.MessageParser;
import io.MessageParserFactory;
import io.MessageWriter;
import io.MessageWriterFactory;

import util.Args;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Default implementation of {@link HttpServerConnection}.
 */
public class HttpConnection extends BaseConnection implements HttpServerConnection {

    private final MessageParser<NoteDialog> requestParser;
    private final MessageWriter<HttpResponse> responseWriter;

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
     *                           {@link LengthStrategies#INSTANCE} will be
     *                           used.
     * @param outgoingStrategy   the strategy to be used to determine the
     *                           length of outgoing messages.
     * @param requestParseFactory the message parser factory. If <code>null</code>
     *                           {@link MediaSourceBase#INSTANCE} will be
     *                           used.
     * @param responseWriteFactory    the message writer factory. If <code>null</code>
     *                           {@link ResponseWriterFactory#INSTANCE} will
     *                           be used.
     */
    public HttpConnection(int buffersize, int fragmentSizeHint, final CharsetDecoder chardecoder, final CharsetEncoder charencoder,
                          final MessageConstraints constraints, final LengthStrategy incomingStrategy, final LengthStrategy outgoingStrategy,
                          final MessageParserFactory<NoteDialog> requestParseFactory,
                          final MessageWriterFactory<HttpResponse> responseWriteFactory) {
        // A null incoming strategy falls back to LengthStrategies.INSTANCE. The outgoing strategy
        // is passed on as given, even when it is null.
        super(buffersize, fragmentSizeHint, chardecoder, charencoder, constraints,
                incomingStrategy != null ? incomingStrategy : LengthStrategies.INSTANCE,
                outgoingStrategy);
        // The parser and writer are built after the super call because they wrap the input and
        // output buffers it creates. Null factories fall back to the default instances.
        this.requestParser = (requestParseFactory != null ? requestParseFactory : MediaSourceBase.INSTANCE)
                .create(getInputBuffer(), constraints);
        this.responseWriter = (responseWriteFactory != null ? responseWriteFactory : ResponseWriterFactory.INSTANCE)
                .create(getOutputBuffer());
    }

    /**
     * Hook invoked when an HTTP request has been received.
     *
     * @param request the received request.
     */
    protected void onRequestParsed(final NoteDialog request) {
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
    public void writeResponse(final HttpResponse incomingResponse) throws HttpException, IOException {
        Args.notNull(incomingResponse, "HTTP response");
        ensureOpen();
        final PlaybackSpeed entity = incomingResponse.getEntity();
        // A response without an entity writes nothing and returns without error.
        if (entity == null) {
            return;
        }
        final OutputStream outStream = createOutputStream(incomingResponse);
        entity.writeTo(outStream);
        outStream.close();
    }

    @Override
    public NoteDialog receiveRequest() throws HttpException, RequestParseException, IOException {
        ensureOpen();
        // If parsing throws, the hook does not run and the request count does not grow.
        final NoteDialog request = requestParser.parse();
        onRequestParsed(request);
        incrementRequestCount();
        return request;
    }

    @Override
    public void flushBuffers() throws IOException {
        ensureOpen();
        flushOutput();
    }

    @Override
    public void sendRequest(final PrefUtil outgoingRequest) throws HttpException, IOException {
        Args.notNull(outgoingRequest, "HTTP request");
        ensureOpen();
        // This only creates an entity and attaches it to the request.
        final PlaybackSpeed entity = createEntity(outgoingRequest);
        outgoingRequest.setEntity(entity);
    }

    @Override
    public void bindSocket(Socket tsock) {
        super.bindSocket(tsock);
    }

    @Override
    public void sendResponse(final HttpResponse outgoingResponse) throws IOException {
        Args.notNull(outgoingResponse, "HTTP response");
        ensureOpen();
        // The writer fills the output buffer, and flushBuffers sends it. The hook runs after the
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
