package app.http.conn;

import http.HttpResponse;
import http.PhraseCatalog;
import http.ProtocolVersion;
import http.ResponseFactory;

import message.ResString;
import message.StatusLine;

import protocol.HttpContext;

import util.Args;

import java.util.Locale;

/**
 * An HTTP response factory that creates responses with associated reason phrases.
 */
public class ReasonPhraseCatalog implements ResponseFactory {

    /**
     * Default instance, uses {@link EnglishPhraseCatalog}.
     */
    public final static ReasonPhraseCatalog DEFAULT = new ReasonPhraseCatalog();

    protected final PhraseCatalog phrases;

    public ReasonPhraseCatalog() {
        this(EnglishPhraseCatalog.INSTANCE);
    }

    public ReasonPhraseCatalog(final PhraseCatalog catalog) {
        // A catalog is required, so null is rejected at construction.
        this.phrases = Args.notNull(catalog, "Reason phrase catalog");
    }

    @Override
    public HttpResponse createResponse(ProtocolVersion protoVersion, int statusCode, final HttpContext context) {

        Args.notNull(protoVersion, "HTTP version");

        final Locale locale = getLocale(context);

        // The status code is not range-checked here. The phrase for any value comes from the
        // catalog.
        final String reason = this.phrases.getReasonPhrase(statusCode, locale);

        final StatusLine statusline = new StatusLine(protoVersion, statusCode, reason);
        return new ResString(statusline, this.phrases, locale);
    }

    /**
     * Determines the locale of the response. This implementation returns the default locale.
     *
     * @param context the context of the response.
     * @return the locale for the response, never <code>null</code>
     */
    protected Locale getLocale(final HttpContext context) {
        // The context is ignored here and may be null. Override this to pick the locale from it.
        return Locale.getDefault();
    }
}
