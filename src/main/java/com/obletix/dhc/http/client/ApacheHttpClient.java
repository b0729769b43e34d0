/*
 * Sends one HTTP request per send call over a freshly opened socket with Apache HttpCore and
 * returns a promise that is already settled. send turns the request URI into java.net.URI, builds
 * the entity from a text or form body, lets ensureHeaders add default, cookie, Host and user
 * headers, then execute runs the exchange, stores cookies and HSTS hosts, and may repeat a 302
 * over https. The response body is read fully into a ByteBackedBlob, gunzipped when marked gzip,
 * and wrapped with timestamps and sent headers; a non-null dao persists the result. The cookie
 * store and HSTS host set persist across calls.
 */
package com.obletix.dhc.http.client;

import com.obletix.dhc.dao.RepositoryDaoMem;
import com.obletix.dhc.http.ByteBackedBlob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.DefaultBHttpClientConnection;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.DefaultCookieSpec;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.sprintapi.dhc.async.Deferred;
import org.sprintapi.dhc.async.Promise;
import org.sprintapi.dhc.async.impl.DeferredImpl;
import org.sprintapi.dhc.html.form.FormItemTo;
import org.sprintapi.dhc.html.form.FormItemType;
import org.sprintapi.dhc.html.form.FormTo;
import org.sprintapi.dhc.net.MessageHeaderTo;
import org.sprintapi.dhc.net.http.HeaderUtils;
import org.sprintapi.dhc.net.http.HttpClient;
import org.sprintapi.dhc.net.http.HttpClientResultTo;
import org.sprintapi.dhc.net.http.impl.HttpClientResultToImpl;
import org.sprintapi.dhc.net.http.request.HttpMethodDefinition;
import org.sprintapi.dhc.net.http.request.HttpRequestTo;
import org.sprintapi.dhc.net.http.response.HttpResponseTo;
import org.sprintapi.dhc.net.http.response.HttpStatusTo;
import org.sprintapi.dhc.net.http.response.impl.HttpResponseToImpl;
import org.sprintapi.dhc.net.http.response.impl.HttpStatusToImpl;
import org.sprintapi.dhc.net.request.RequestBodyTo;
import org.sprintapi.dhc.net.request.RequestBodyType;
import org.sprintapi.dhc.net.request.RequestHeaderTo;
import org.sprintapi.dhc.net.request.impl.RequestHeaderToImpl;
import org.sprintapi.dhc.net.response.ResponseBodyTo;
import org.sprintapi.dhc.net.response.impl.ResponseBodyToImpl;
import org.sprintapi.dhc.net.uri.UriUtils;
import org.sprintapi.dhc.utils.Nullable;
import org.sprintapi.dhc.utils.StringUtils;

public class ApacheHttpClient implements HttpClient {

    /**
     * Sent only when xhrEnabled is true and the request carries no User-Agent header of its own.
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36";

    /**
     * Alphabet for generated multipart boundaries: dash, underscore, ten digits and both letter
     * cases, 64 characters.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    private final RepositoryDaoMem dao;

    /**
     * Lower-cased hosts that returned Strict-Transport-Security; grows for the life of the client
     * and is read by makeSecuredURI.
     */
    private Set<String> hstsDomains = new HashSet<>();

    /**
     * Cookies taken from Set-Cookie responses, kept across send calls and matched against each
     * later request URI in getCookieHeaders.
     */
    private BasicCookieStore basicCookieStore = new BasicCookieStore();

    /**
     * Parses Set-Cookie headers, matches stored cookies to an origin and formats them back into
     * Cookie headers.
     */
    private DefaultCookieSpec cookieSpec = new DefaultCookieSpec();

    /**
     * Read timeout in milliseconds set on every socket in makeSocket; 60000 is one minute, and 0
     * would make reads wait forever.
     */
    private int soTimeout = 60000;

    /**
     * Buffer size given to every DefaultBHttpClientConnection this client opens.
     */
    private int bufferSize = 8192;

    /**
     * When true the client behaves like a browser: default Accept, Accept-Encoding,
     * Accept-Language and User-Agent headers, sending and storing cookies, HSTS tracking, and the
     * boundary suffix on a multipart Content-Type.
     */
    private boolean xhrEnabled = true;

    /**
     * dao may be null, in which case results are not persisted.
     */
    public ApacheHttpClient(RepositoryDaoMem dao) {
        this.dao = dao;
    }

    @Override
    public boolean isPending() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean cancel() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Promise<HttpClientResultTo> send(HttpRequestTo request) {
        Deferred<HttpClientResultTo> deferred;

        // The whole exchange runs on the calling thread, so the deferred is resolved or rejected
        // before the promise is returned.
        deferred = new DeferredImpl<>();
        try {
            URI uri;

            // The connection closes when this block exits, which is after the response entity has
            // been read into memory below.
            try (DefaultBHttpClientConnection connection = new DefaultBHttpClientConnection(bufferSize)) {
                String uriAsString;

                uriAsString = UriUtils.printUri(request.getUri(),
                        UriUtils.SchemePrintOption.PRINT_SCHEME_DEFAULT_HTTP);
                // The DHC URI model is printed to text and reparsed, because socket creation, the
                // Host header and cookie origins all work on java.net.URI.
                uri = new URI(uriAsString);

                // Opens the TCP or TLS socket right away; an unsupported scheme throws here and
                // rejects the promise.
                connection.bind(makeSocket(uri));

                HttpMethodDefinition method = request.getMethod();

                BasicHttpEntityEnclosingRequest rawHttpRequest;

                rawHttpRequest = new BasicHttpEntityEnclosingRequest(
                        method.getName(), getRelativePathWithQuery(uri), getHttpVersion(request));

                // Stays null unless a multipart body is built; ensureHeaders then uses it to
                // complete the Content-Type value.
                String boundary = null;
                // Set the body, with form encoding where necessary
                if (method.isRequestBody()) {
                    // Main value of the user's Content-Type header, such as multipart/form-data;
                    // null when there is none, which picks URL encoding for forms.
                    String contentType = HeaderUtils.getContentTypeMainValue(HeaderUtils.toMessageHeaderTo(request.getHeaders())).orElse(null);
                    RequestBodyTo body = request.getBody();
                    if (body != null) {
                        RequestBodyType bodyType = body.getBodyType();
                        switch (bodyType) {
                            case Text:
                                String textBody = body.getTextBody();
                                // A blank text body is sent as an empty entity rather than as
                                // whitespace.
                                rawHttpRequest.setEntity(new StringEntity(StringUtils.isBlank(textBody) ? "" : textBody));
                                break;
                            case Form:
                                FormTo formBody = body.getFormBody();
                                List<FormItemTo> items = formBody.getItems();
                                // Any Content-Type not starting with multipart, or none at all,
                                // produces an application/x-www-form-urlencoded body.
                                if (contentType == null || !contentType.startsWith("multipart")) {
                                    // Simple encoded form (non multi-part)
                                    List<NameValuePair> pairs = new ArrayList<>();
                                    for (FormItemTo item : items) {
                                        // Disabled items are left out of both form encodings.
                                        if (!item.isEnabled())
                                            continue;

                                        BasicNameValuePair paramPair = new BasicNameValuePair(item.getName(), item.getValue());
                                        pairs.add(paramPair);
                                    }

                                    // The form's own encoding is the charset used when
                                    // percent-encoding names and values.
                                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, formBody.getEncoding());
                                    rawHttpRequest.setEntity(entity);
                                } else if (contentType.startsWith("multipart")) {
                                    // Multi part builder
                                    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                                    entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    // A boundary already present in the user's Content-Type is
                                    // reused so header and body agree; otherwise a random one is
                                    // generated.
                                    boundary = getOrCreateBoundary(contentType);
                                    entityBuilder.setBoundary(boundary);
                                    for (FormItemTo item : items) {
                                        if (!item.isEnabled()) {
                                            continue;
                                        }
                                        if (item.getType() == FormItemType.Text) {
                                            entityBuilder.addTextBody(item.getName(), item.getValue());
                                        } else if (item.getType() == FormItemType.File) {
                                            // A File item's blob is cast to ByteBackedBlob, so any
                                            // other Blob type throws and rejects the promise; a
                                            // null blob sends an empty part, and items of other
                                            // types are skipped.
                                            ByteBackedBlob byteBackedBlob = (ByteBackedBlob) item.getBlobValue();
                                            entityBuilder.addBinaryBody(item.getName(), byteBackedBlob != null ? byteBackedBlob.getData() : new byte[0]);
                                        }
                                    }

                                    rawHttpRequest.setEntity(entityBuilder.build());
                                }
                                break;
                        }
                    }
                }

                // Must follow setting the entity, since Content-Length is computed from it.
                ensureHeaders(uri, request, rawHttpRequest, boundary);

                Date beginDate;

                // beginDate and endDate bracket only execute: the first socket was opened earlier,
                // and the body is read after endDate.
                beginDate = new Date();

                HttpResponse rawResponse;

                rawResponse = execute(connection, rawHttpRequest, uri);

                Date endDate;

                endDate = new Date();

                ResponseBodyTo body;
                HttpResponseTo responseTo;

                responseTo = new HttpResponseToImpl();
                final HttpEntity entity = rawResponse.getEntity();

                StatusLine statusLine = rawResponse.getStatusLine();
                HttpStatusTo httpStatusTo = new HttpStatusToImpl();
                httpStatusTo.setCode(statusLine.getStatusCode());
                httpStatusTo.setMessage(statusLine.getReasonPhrase());
                responseTo.setStatus(httpStatusTo);

                body = new ResponseBodyToImpl();

                // Without an entity the response body is left with no blob.
                if (entity != null) {
                    InputStream content = entity.getContent();

                    Header encodingHeader = rawResponse.getFirstHeader("Content-Encoding");
                    // Only an exact gzip Content-Encoding is unwrapped; any other encoding is
                    // stored as received.
                    if (encodingHeader != null && "gzip".equals(encodingHeader.getValue())) {
                        content = new GZIPInputStream(content);
                    }

                    // Reads the stream to its end in 1024-byte chunks, holding the whole body in
                    // memory.
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = content.read(buffer)) != -1) {
                            baos.write(buffer, 0, read);
                        }

                        // The blob type is the full Content-Type value, parameters included, or
                        // null when the response has none.
                        Header contentTypeHeader = entity.getContentType();
                        final String type;
                        if (contentTypeHeader != null) {
                            type = contentTypeHeader.getValue();
                        } else {
                            type = null;
                        }
                        body.setBlob(new ByteBackedBlob(baos.toByteArray(), type));
                    }
                }

                responseTo.setBody(body);
                // Response headers are also wrapped as RequestHeaderToImpl, because adapt builds
                // that type for both directions.
                responseTo.setHeaders(adapt(Arrays.asList(rawResponse.getAllHeaders())));

                HttpClientResultToImpl responseWrapper;

                responseWrapper = new HttpClientResultToImpl();
                responseWrapper.setRequest(request);
                responseWrapper.setRequestSend(beginDate);
                responseWrapper.setResponseReceived(endDate);
                responseWrapper.setResponse(responseTo);
                responseWrapper.setUri(uri.toString());
                // Records the headers as built by ensureHeaders, so defaults, cookies and the
                // appended boundary appear alongside the user's own.
                responseWrapper.setRequestHeaders(adapt(Arrays.asList(rawHttpRequest.getAllHeaders())));


                // Persisting comes before resolve, so an exception from the dao rejects the
                // promise instead.
                if (dao != null) {
                    dao.persistResult(responseWrapper);
                }

                deferred.resolve(responseWrapper);
            }
        } catch (Throwable cause) {
            deferred.reject(cause);
        }

        return deferred.promise();
    }

    /**
     * Scans each ;-separated piece for boundary=, e.g. multipart/form-data; boundary=abc gives
     * abc; the match is case-sensitive and surrounding quotes are kept.
     */
    private String getOrCreateBoundary(String contentType) {
        String[] split = contentType.split(";");
        for (String s : split) {
            if (s.contains("boundary=")) {
                return s.replace("boundary=", "").trim();
            }
        }
        return generateBoundary();
    }


    private HttpResponse execute(
            final DefaultBHttpClientConnection connection,
            final BasicHttpEntityEnclosingRequest rawHttpRequest,
            URI requestUri) throws IOException, HttpException, URISyntaxException, NoSuchAlgorithmException {
        HttpResponse temporaryResponse;
        // A new executor, context and interceptor-free processor are made per call, so the library
        // adds no headers of its own and ensureHeaders supplies them all.
        HttpRequestExecutor httpExecutor = new HttpRequestExecutor();
        HttpContext context = new BasicHttpContext(null);
        final HttpProcessor httpProcessor = new ImmutableHttpProcessor(new HttpResponseInterceptor[0]);
        httpExecutor.preProcess(rawHttpRequest, httpProcessor, context);
        temporaryResponse = httpExecutor.execute(rawHttpRequest, connection, context);

        if (xhrEnabled) {
            // Only the first Set-Cookie header of the response is read.
            acceptCookie(requestUri, temporaryResponse.getFirstHeader(org.apache.http.cookie.SM.SET_COOKIE));
        }

        String requestProtocol = rawHttpRequest.getRequestLine().getProtocolVersion().getProtocol();
        // Hosts that send Strict-Transport-Security while xhrEnabled is true are remembered for
        // later upgrades in makeSecuredURI.
        if (xhrEnabled && temporaryResponse.containsHeader("Strict-Transport-Security") && "HTTP".equals(requestProtocol)) {
            this.hstsDomains.add(requestUri.getHost().toLowerCase());

            // A 302 is retried once over https on a new connection, reusing the original headers,
            // Host among them, and entity.
            if (temporaryResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                URI redirectionUri;

                redirectionUri = makeSecuredURI(requestUri.toString());

                Socket socket;

                socket = makeSocket(redirectionUri);

                DefaultBHttpClientConnection newConnection;

                newConnection = new DefaultBHttpClientConnection(bufferSize);

                newConnection.bind(socket);

                BasicHttpEntityEnclosingRequest newRequest;

                newRequest = new BasicHttpEntityEnclosingRequest(rawHttpRequest.getRequestLine().getMethod(), getRelativePathWithQuery(redirectionUri), rawHttpRequest.getProtocolVersion());
                newRequest.setHeaders(rawHttpRequest.getAllHeaders());
                if (!newRequest.containsHeader("Host")) {
                    addHostHeader(newRequest, redirectionUri);
                }
                newRequest.setEntity(rawHttpRequest.getEntity());

                httpExecutor.preProcess(newRequest, httpProcessor, context);
                temporaryResponse = httpExecutor.execute(newRequest, newConnection, context);
                // Cookies from the retried response are stored under the original URI's origin.
                acceptCookie(requestUri, temporaryResponse.getFirstHeader(org.apache.http.cookie.SM.SET_COOKIE));
            }
        }

        return temporaryResponse;
    }

    /**
     * Parses one Set-Cookie header against the origin of the given URI and stores each cookie,
     * replacing one with the same name, domain and path; a malformed header throws and rejects the
     * promise.
     */
    private void acceptCookie(URI uri, @Nullable Header setCookieHeader) throws MalformedCookieException {
        if (setCookieHeader == null) {
            return;
        }

        CookieOrigin origin;

        origin = getOrigin(uri);


        List<Cookie> cookies = cookieSpec.parse(setCookieHeader, origin);

        for (Cookie cookie : cookies) {
            basicCookieStore.addCookie(cookie);
        }
    }

    /**
     * Uses the effective port from getPort and marks https URIs secure, the same origin
     * getCookieHeaders builds for matching.
     */
    private CookieOrigin getOrigin(URI uri) {
        return new CookieOrigin(uri.getHost(), getPort(uri), uri.getPath(), isHttpSecured(uri));
    }

    private URI makeSecuredURI(String url) throws URISyntaxException {
        URI uri;

        uri = new URI(url);
        if (isHttpSecured(uri)) {
            return uri;
        }

        if (hstsDomains.contains(uri.getHost().toLowerCase())) {
            if (url.startsWith("http://")) {
                return new URI(url.replaceFirst("http://", "https://"));
            } else {
                return new URI("https", null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
            }
        }

        return uri;
    }

    /**
     * Copies each name and value in order; repeated names stay as separate entries.
     */
    private List<MessageHeaderTo> adapt(List<Header> headers) {
        List<MessageHeaderTo> returnValue;

        returnValue = new ArrayList<>();
        for (Header header : headers) {
            RequestHeaderTo requestHeaderTo;

            requestHeaderTo = new RequestHeaderToImpl();
            requestHeaderTo.setName(header.getName());
            requestHeaderTo.setValue(header.getValue());

            returnValue.add(requestHeaderTo);
        }
        return returnValue;
    }

    /**
     * Applies only to sockets opened by later send calls.
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Adds headers in a fixed order: browser-like defaults and cookies when xhrEnabled, then Host,
     * then every enabled user header. Each default is added only when HeaderUtils.hasHeader does
     * not report that name among the user's headers.
     */
    private void ensureHeaders(URI uri, HttpRequestTo request, BasicHttpEntityEnclosingRequest rawHttpRequest, String boundary) {
        // A null header list is treated as empty so the checks and loop below can iterate it.
        List<RequestHeaderTo> headers = request.getHeaders() != null ? request.getHeaders() : Collections.<RequestHeaderTo>emptyList();

        if (xhrEnabled) {
            if (!HeaderUtils.hasHeader(headers, "Accept", true)) {
                rawHttpRequest.addHeader("Accept", "*/*");
            }
            if (!HeaderUtils.hasHeader(headers, "Accept-Encoding", true)) {
                rawHttpRequest.addHeader("Accept-Encoding", "gzip");
            }
            if (!HeaderUtils.hasHeader(headers, "Accept-Language", true)) {
                rawHttpRequest.addHeader("Accept-Language", "en,en-US;q=0.8");
            }
            if (!HeaderUtils.hasHeader(headers, "User-Agent", true)) {
                rawHttpRequest.addHeader("User-Agent", DEFAULT_USER_AGENT);
            }
            if (rawHttpRequest.getEntity() != null && !HeaderUtils.hasHeader(headers, "Content-length", true)) {
                // The length comes from the entity built in send, e.g. a StringEntity of abc gives
                // 3.
                rawHttpRequest.addHeader("Content-Length", String.valueOf(rawHttpRequest.getEntity().getContentLength()));
            }

            // Stored cookies matching this URI's origin become Cookie headers, unless the user
            // supplied a header of the same name.
            List<Header> cookieHeaders = getCookieHeaders(uri);

            for (Header cookieHeader : cookieHeaders) {
                if (!HeaderUtils.hasHeader(headers, cookieHeader.getName(), true)) {
                    rawHttpRequest.addHeader(cookieHeader);
                }
            }
        }

        // Host is added from the URI whenever the user gave none, whatever xhrEnabled is.
        if (!HeaderUtils.hasHeader(request.getHeaders(), "Host", true)) {
            addHostHeader(rawHttpRequest, uri);
        }

        // Enabled user headers are appended last, in their given order; disabled ones are dropped.
        for (RequestHeaderTo header : headers) {
            if (!header.isEnabled()) {
                continue;
            }

            // Append the multipart boundary to the content type when it is missing
            if (xhrEnabled && HeaderUtils.isContentTypeHeader(header) && boundary != null && !header.getValue().contains("boundary")) {
                // E.g. multipart/form-data with boundary xyz is sent as
                // multipart/form-data;boundary=xyz.
                rawHttpRequest.addHeader(header.getName(), header.getValue() + ";boundary=" + boundary);
            } else {
                rawHttpRequest.addHeader(header.getName(), header.getValue());
            }
        }
    }


    /**
     * Includes the port only when the URI states one, e.g. h:8080, and the bare host otherwise,
     * even for https.
     */
    private void addHostHeader(BasicHttpEntityEnclosingRequest rawHttpRequest, URI uri) {
        if (uri.getPort() > -1) {
            rawHttpRequest.addHeader("Host", uri.getHost() + ":" + uri.getPort());
        } else {
            rawHttpRequest.addHeader("Host", uri.getHost());
        }
    }

    /**
     * Filters the whole store against the origin on each call, using the same spec that parsed the
     * cookies; no match yields no Cookie header.
     */
    private List<Header> getCookieHeaders(URI uri) {
        List<Cookie> cookiesToUse = new ArrayList<>();

        CookieOrigin origin;

        origin = new CookieOrigin(uri.getHost(), getPort(uri), uri.getPath(), isHttpSecured(uri));
        for (Cookie cookie : basicCookieStore.getCookies()) {
            if (cookieSpec.match(cookie, origin)) {
                cookiesToUse.add(cookie);
            }
        }
        if (cookiesToUse.isEmpty()) {
            return Collections.emptyList();
        }

        return cookieSpec.formatCookies(cookiesToUse);
    }

    /**
     * Only schemes starting with http pass; https gets a TLS socket from the default SSLContext
     * with HTTPS hostname verification, anything else a plain socket. Both connect immediately,
     * with keep-alive off and the configured read timeout.
     */
    private Socket makeSocket(URI uri) throws IOException, NoSuchAlgorithmException {
        int port;
        String host;
        Socket socket;

        if (!isHttpBased(uri)) {
            throw new IllegalStateException("Unsupported scheme: " + uri.getScheme());
        }

        port = getPort(uri);
        host = uri.getHost();

        if (isHttpSecured(uri)) {
            SSLContext sslContext;
            SocketFactory sf;

            sslContext = SSLContext.getInstance("Default");
            sf = sslContext.getSocketFactory();

            SSLSocket sslSocket = (SSLSocket) sf.createSocket(host, port);
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);

            socket = sslSocket;
        } else {
            socket = new Socket(host, port);
        }

        socket.setKeepAlive(false);
        socket.setSoTimeout(soTimeout);
        return socket;
    }

    private HttpVersion getHttpVersion(HttpRequestTo requestTo) {
        HttpVersion requestVersion = null;

        // A missing URI, scheme or version defaults to HTTP/1.1. Unknown versions throw, which
        // rejects the promise.
        if (requestTo.getUri() == null) {
            return HttpVersion.HTTP_1_1;
        } else if (requestTo.getUri().getScheme() == null) {
            return HttpVersion.HTTP_1_1;
        } else if (requestTo.getUri().getScheme().getVersion() == null) {
            return HttpVersion.HTTP_1_1;
        } else {
            String version = requestTo.getUri().getScheme().getVersion();
            // Version strings are compared exactly, e.g. V10 gives HTTP/1.0.
            switch (version) {
                case "V09":
                    requestVersion = HttpVersion.HTTP_0_9;
                    break;
                case "V10":
                    requestVersion = HttpVersion.HTTP_1_0;
                    break;
                case "V11":
                    requestVersion = HttpVersion.HTTP_1_1;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported http version: " + version);
            }
        }
        return requestVersion;
    }

    public void setXhrEnabled(boolean xhrEnabled) {
        this.xhrEnabled = xhrEnabled;
    }

    /**
     * Picks each character independently from MULTIPART_CHARS, using a new Random on every call.
     */
    private String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * An explicit port wins; otherwise 443 for https in any letter case and 80 for everything
     * else.
     */
    private static int getPort(URI uri) {
        int port;
        if (uri.getPort() > -1) {
            port = uri.getPort();
        } else if (isHttpSecured(uri)) {
            port = 443;
        } else {
            port = 80;
        }
        return port;
    }

    private static boolean isHttpSecured(URI uri) {
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * A null URI or a blank scheme gives false; the prefix test is case-sensitive.
     */
    private static boolean isHttpBased(URI uri) {
        return uri != null && !StringUtils.isBlank(uri.getScheme()) && uri.getScheme().startsWith("http");
    }

    private static String getRelativePathWithQuery(URI uri) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isBlank(uri.getRawPath())) {
            sb.append("/");
        } else {
            sb.append(uri.getRawPath());
        }
        if (!StringUtils.isBlank(uri.getRawQuery())) {
            sb.append("?").append(uri.getRawQuery());
        }
        return sb.toString();
    }

}
