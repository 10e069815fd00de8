package app.http.conn;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.HttpResponseFactory;
import org.apache.http.StatusLine;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import org.apache.http.protocol.HttpContext;

import org.apache.http.util.Args;

import java.util.Locale;

/**
 * An HTTP response factory that creates responses with associated reason phrases.
 */
public class ReasonPhraseCatalog implements HttpResponseFactory {

    /**
     * Default instance, uses {@link EnglishReasonPhraseCatalog}.
     */
    public final static ReasonPhraseCatalog DEFAULT = new ReasonPhraseCatalog();

    protected final org.apache.http.ReasonPhraseCatalog phrases;

    public ReasonPhraseCatalog() {
        this(EnglishReasonPhraseCatalog.INSTANCE);
    }

    public ReasonPhraseCatalog(final org.apache.http.ReasonPhraseCatalog catalog) {
        // A catalog is required, so null is rejected at construction.
        this.phrases = Args.notNull(catalog, "Reason phrase catalog");
    }

    @Override
    public HttpResponse newHttpResponse(ProtocolVersion protoVersion, int statusCode, final HttpContext context) {

        Args.notNull(protoVersion, "HTTP version");

        final Locale locale = getLocale(context);

        // The status code is not range-checked here. The phrase for any value comes from the
        // catalog.
        final String reason = this.phrases.getReason(statusCode, locale);

        final StatusLine statusline = new BasicStatusLine(protoVersion, statusCode, reason);
        return new BasicHttpResponse(statusline, this.phrases, locale);
    }

    @Override
    public HttpResponse newHttpResponse(final StatusLine statusline, final HttpContext context) {
        Args.notNull(statusline, "Status line");
        return new BasicHttpResponse(statusline, this.phrases, getLocale(context));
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
