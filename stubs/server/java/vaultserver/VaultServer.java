// Stand-in for the vault REST server, used by the tests and the start command only (see the class comment).
package vaultserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralrono.BuildConfig;
import com.ralrono.util.FileHelper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small stand-in for the vault REST server, for tests and for starting the app here only. The
 * real server can't be had, so this one answers the calls com.ralrono.rest.API makes (paths of
 * rest/V4 under the base path of BuildConfig._API_BASE) and listens on 127.0.0.1 only.
 * <p>
 * Every answer is worked out from the request and the state held in memory. Each start seeds that
 * state again from data.json beside this class; the files that data.json names (product images,
 * manuals, upload files) are kept beside it too and served under {base}/content/{file id}.
 */
public final class VaultServer {

    private static final String CLIENT_KEY = "android";
    private static final String BLANK_GUID = "00000000-0000-0000-0000-000000000000";
    private static final List<String> TYPES = Arrays.asList("product", "note", "upload");
    /**
     * Entry fields that only the server sets; a request body never changes them.
     */
    private static final Set<String> SERVER_FIELDS =
            new HashSet<String>(Arrays.asList("Id", "ViewCount", "Model", "Archive", "Files"));
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final String mBase;
    private final String mBasePath;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private JsonObject mTerms;
    private JsonObject mGenericModel;
    private final Map<String, JsonObject> mModels = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> mCodes = new HashMap<String, JsonObject>();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, Blob> mBlobs = new HashMap<String, Blob>();
    private long mTokenLifetime = 60 * 60 * 1000L;

    /**
     * Starts a server at the address of BuildConfig._API_BASE, which must name 127.0.0.1, with
     * state freshly seeded from data.json.
     */
    public static VaultServer start() {
        try {
            return new VaultServer(new URI(BuildConfig._API_BASE));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("vault server stand-in could not start", e);
        }
    }

    private VaultServer(URI base) throws IOException {
        if (!"127.0.0.1".equals(base.getHost())) {
            throw new IllegalStateException("_API_BASE must name 127.0.0.1: " + base);
        }
        int port = base.getPort() == -1 ? 80 : base.getPort();
        String path = base.getPath() == null ? "" : base.getPath();
        mBasePath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        mBase = "http://127.0.0.1:" + port + mBasePath;
        seed(JsonParser.parseString(new String(resource("data.json"), StandardCharsets.UTF_8)).getAsJsonObject());

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext(mBasePath.isEmpty() ? "/" : mBasePath, this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Tokens issued from now on expire this many milliseconds after they were issued.
     */
    public synchronized void setTokenLifetimeMillis(long millis) {
        mTokenLifetime = millis;
    }

    /**
     * A copy of the entries of one type (product, note or upload) the account holds now.
     */
    public synchronized JsonArray entries(String username, String type) {
        JsonArray copy = new JsonArray();
        for (JsonObject entry : mAccounts.get(username).entries.get(type)) {
            copy.add(entry.deepCopy());
        }
        return copy;
    }

    public synchronized int acceptedTermsVersion(String username) {
        return mAccounts.get(username).acceptedTerms;
    }

    /*
     * Seeding
     */

    private void seed(JsonObject data) {
        mTerms = data.getAsJsonObject("Terms");
        mGenericModel = data.getAsJsonObject("GenericModel");
        for (Map.Entry<String, JsonElement> m : data.getAsJsonObject("Models").entrySet()) {
            JsonObject model = m.getValue().getAsJsonObject().deepCopy();
            model.addProperty("Id", m.getKey());
            // Images and manuals are named by file in data.json; the answers carry the file objects.
            for (String list : Arrays.asList("Images", "Manuals")) {
                if (model.has(list)) {
                    JsonArray files = new JsonArray();
                    for (JsonElement ref : model.getAsJsonArray(list)) {
                        files.add(seedFile(ref));
                    }
                    model.add(list, files);
                }
            }
            mModels.put(m.getKey(), model);
        }
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("Codes").entrySet()) {
            mCodes.put(c.getKey(), c.getValue().getAsJsonObject());
        }
        for (JsonElement a : data.getAsJsonArray("Accounts")) {
            JsonObject seed = a.getAsJsonObject();
            Account account = new Account(seed.get("Username").getAsString(), seed.get("Password").getAsString(),
                    seed.get("AcceptedTermsVersion").getAsInt());
            mAccounts.put(account.username, account);
            JsonObject entries = seed.getAsJsonObject("Entries");
            for (String type : TYPES) {
                if (!entries.has(type)) {
                    continue;
                }
                for (JsonElement e : entries.getAsJsonArray(type)) {
                    // Seed entries go through the same path as POST /{type}, then keep their counts and files.
                    JsonObject body = e.getAsJsonObject().deepCopy();
                    JsonElement code = body.remove("ActivationCode");
                    JsonObject entry = create(account, type, code == null ? null : code.getAsString(), body);
                    if (body.has("ViewCount")) {
                        entry.add("ViewCount", body.get("ViewCount"));
                    }
                    if (body.has("Files")) {
                        for (JsonElement ref : body.getAsJsonArray("Files")) {
                            entry.getAsJsonArray("Files").add(seedFile(ref));
                        }
                    }
                }
            }
        }
    }

    /**
     * A file named in data.json, either by its name or as {File, other fields to copy}.
     */
    private JsonObject seedFile(JsonElement ref) {
        JsonObject extra = ref.isJsonObject() ? ref.getAsJsonObject().deepCopy() : new JsonObject();
        String name = ref.isJsonObject() ? extra.remove("File").getAsString() : ref.getAsString();
        JsonObject file = storeFile(name, FileHelper.getContentType(name), resource(name));
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            file.add(e.getKey(), e.getValue());
        }
        return file;
    }

    private static byte[] resource(String name) {
        InputStream in = VaultServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing resource vaultserver/" + name);
        }
        try {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("could not read vaultserver/" + name, e);
        }
    }

    /*
     * HTTP
     */

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String rest = exchange.getRequestURI().getPath().substring(mBasePath.length());
            if (!rest.isEmpty() && !rest.startsWith("/")) {
                throw new Failure(404, "No such resource");
            }
            List<String> segments = new ArrayList<String>();
            for (String s : rest.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), segments, query, exchange.getRequestHeaders(), body);
            }
        } catch (Failure f) {
            reply = error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, List<String> seg, Map<String, String> q, Headers headers, byte[] body) {
        String path = String.join("/", seg);
        String head = seg.isEmpty() ? "" : seg.get(0);
        int n = seg.size();

        if (path.equals("account/authenticate")) {
            expect(method, "POST");
            return json(authenticate(q, object(body)));
        }
        if (path.equals("termsofservice/html")) {
            expect(method, "GET");
            if (!CLIENT_KEY.equals(q.get("apikey"))) {
                throw new Failure(401, "Unknown client key");
            }
            return json(mTerms);
        }
        if (path.equals("termsofservice/accept")) {
            expect(method, "POST");
            Account account = account(q);
            JsonElement version = parse(body);
            if (!version.isJsonPrimitive() || !version.getAsJsonPrimitive().isNumber()) {
                throw new Failure(400, "The body must be the accepted terms version");
            }
            account.acceptedTerms = version.getAsInt();
            JsonObject answer = new JsonObject();
            answer.addProperty("Username", account.username);
            answer.addProperty("IsTermsOfServiceCurrent", account.termsCurrent());
            return json(answer);
        }
        if (head.equals("content") && n == 2) {
            // Image, manual and upload bytes: open to any caller, with or without the query.
            expect(method, "GET");
            Blob blob = mBlobs.get(seg.get(1));
            if (blob == null) {
                throw new Failure(404, "No such file");
            }
            return new Reply(200, blob.contentType, blob.bytes);
        }
        if (head.equals("file") && n == 3 && seg.get(1).equals("addtoupload")) {
            expect(method, "POST");
            JsonObject upload = find(account(q), "upload", seg.get(2));
            String disposition = headers.getFirst("Content-Disposition");
            Matcher m = FILENAME.matcher(disposition == null ? "" : disposition);
            if (!m.find()) {
                throw new Failure(400, "Content-Disposition must name the file");
            }
            String filename = m.group(1).trim();
            String contentType = headers.getFirst("Content-Type");
            if (contentType == null || contentType.trim().isEmpty()) {
                contentType = FileHelper.getContentType(filename);
            }
            JsonObject file = storeFile(filename, contentType, body);
            upload.getAsJsonArray("Files").add(file);
            return json(file);
        }
        if (head.equals("file") && n == 2) {
            Account account = account(q);
            for (JsonObject upload : account.entries.get("upload")) {
                JsonArray files = upload.getAsJsonArray("Files");
                for (JsonElement f : files) {
                    JsonObject file = f.getAsJsonObject();
                    if (seg.get(1).equals(file.get("Id").getAsString())) {
                        if (method.equals("DELETE")) {
                            files.remove(file);
                            mBlobs.remove(seg.get(1));
                        } else {
                            expect(method, "GET");
                        }
                        return json(file);
                    }
                }
            }
            throw new Failure(404, "No such file");
        }
        if (TYPES.contains(head) && n == 1) {
            Account account = account(q);
            if (method.equals("POST")) {
                return json(create(account, head, q.get("activationCode"), object(body)));
            }
            expect(method, "GET");
            return json(list(account, head, false));
        }
        if (TYPES.contains(head) && n == 2 && seg.get(1).equals("favorite") && method.equals("GET")) {
            return json(list(account(q), head, true));
        }
        if (head.equals("product") && n == 2 && seg.get(1).equals("generic") && method.equals("GET")) {
            account(q);
            JsonObject blank = new JsonObject();
            blank.addProperty("Id", BLANK_GUID);
            blank.addProperty("Name", "");
            blank.addProperty("Value", "");
            blank.addProperty("Labels", "");
            blank.addProperty("IsFavorite", false);
            blank.addProperty("ViewCount", 0);
            blank.addProperty("CustomModelNumber", "");
            blank.add("Model", mGenericModel);
            blank.add("ProductCodes", new JsonArray());
            return json(blank);
        }
        if (TYPES.contains(head) && n == 2) {
            Account account = account(q);
            JsonObject entry = find(account, head, seg.get(1));
            if (method.equals("GET")) {
                entry.addProperty("ViewCount", entry.get("ViewCount").getAsInt() + 1);
            } else if (method.equals("PUT")) {
                copyClientFields(object(body), entry);
            } else {
                expect(method, "DELETE");
                account.entries.get(head).remove(entry);
            }
            return json(entry);
        }
        throw new Failure(404, "No such resource");
    }

    /*
     * Accounts and entries
     */

    private JsonObject authenticate(Map<String, String> q, JsonObject credentials) {
        // 400, which EnterPasscode shows as the wrong-passcode message.
        if (!CLIENT_KEY.equals(q.get("apikey"))) {
            throw new Failure(400, "Unknown client key");
        }
        String username = credentials.has("Username") ? credentials.get("Username").getAsString() : null;
        String password = credentials.has("Password") ? credentials.get("Password").getAsString() : null;
        Account account = username == null ? null : mAccounts.get(username);
        if (account == null || !account.password.equals(password)) {
            throw new Failure(400, "Wrong username or passcode");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, new Session(username, System.currentTimeMillis() + mTokenLifetime));
        JsonObject user = new JsonObject();
        user.addProperty("Username", username);
        user.addProperty("Token", token);
        user.addProperty("IsTermsOfServiceCurrent", account.termsCurrent());
        return user;
    }

    /**
     * The account whose live token is the apikey parameter; the username parameter, when given,
     * must name that account.
     */
    private Account account(Map<String, String> q) {
        Session session = mSessions.get(q.get("apikey"));
        if (session == null || session.expires <= System.currentTimeMillis()) {
            throw new Failure(401, "Missing, unknown or expired token");
        }
        String username = q.get("username");
        if (username != null && !username.equals(session.username)) {
            throw new Failure(401, "The token belongs to another account");
        }
        return mAccounts.get(session.username);
    }

    /**
     * Adds a new entry: for a product with an activation code, the catalogue's product for it;
     * other products are custom ones and get the generic model. The body's own fields go on top.
     */
    private JsonObject create(Account account, String type, String code, JsonObject body) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Id", UUID.randomUUID().toString());
        entry.addProperty("ViewCount", 0);
        if (type.equals("product")) {
            if (code != null) {
                JsonObject product = mCodes.get(code.trim());
                if (product == null) {
                    throw new Failure(400, "Unknown activation code");
                }
                JsonObject model = mModels.get(product.get("Model").getAsString());
                JsonObject archive = new JsonObject();
                archive.add("MasterCode", product.get("MasterCode"));
                archive.add("PrimaryCode", product.get("PrimaryCode"));
                entry.add("Name", model.get("Name"));
                entry.add("Model", model);
                entry.add("Archive", archive);
            } else {
                entry.add("Model", mGenericModel);
            }
            entry.add("ProductCodes", new JsonArray());
        } else if (type.equals("upload")) {
            entry.add("Files", new JsonArray());
        }
        copyClientFields(body, entry);
        account.entries.get(type).add(entry);
        return entry;
    }

    private static void copyClientFields(JsonObject body, JsonObject entry) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!SERVER_FIELDS.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                entry.add(e.getKey(), e.getValue());
            }
        }
    }

    private static JsonArray list(Account account, String type, boolean favoritesOnly) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : account.entries.get(type)) {
            if (!favoritesOnly || (entry.has("IsFavorite") && entry.get("IsFavorite").getAsBoolean())) {
                list.add(entry);
            }
        }
        return list;
    }

    private static JsonObject find(Account account, String type, String id) {
        for (JsonObject entry : account.entries.get(type)) {
            if (entry.get("Id").getAsString().equals(id)) {
                return entry;
            }
        }
        throw new Failure(404, "No " + type + " with id " + id);
    }

    /*
     * Files
     */

    private JsonObject storeFile(String filename, String contentType, byte[] bytes) {
        String id = UUID.randomUUID().toString();
        mBlobs.put(id, new Blob(contentType, bytes));
        JsonObject file = new JsonObject();
        file.addProperty("Id", id);
        file.addProperty("Filename", filename);
        file.addProperty("ContentType", contentType);
        file.addProperty("Icon", "icon_generic");
        file.addProperty("Size", bytes.length);
        file.addProperty("SizeForDisplay", sizeForDisplay(bytes.length));
        file.addProperty("Url", mBase + "/content/" + id);
        return file;
    }

    private static String sizeForDisplay(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /*
     * Small helpers
     */

    private static void expect(String method, String wanted) {
        if (!method.equals(wanted)) {
            throw new Failure(405, method + " is not allowed here");
        }
    }

    private static JsonElement parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            throw new Failure(400, "The body is not JSON");
        }
    }

    /**
     * The body as a JSON object; an empty body counts as {}.
     */
    private static JsonObject object(byte[] body) {
        JsonElement element = parse(body);
        if (element.isJsonNull()) {
            return new JsonObject();
        }
        if (!element.isJsonObject()) {
            throw new Failure(400, "The body must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private final class Account {
        final String username;
        final String password;
        final Map<String, List<JsonObject>> entries = new HashMap<String, List<JsonObject>>();
        int acceptedTerms;

        Account(String username, String password, int acceptedTerms) {
            this.username = username;
            this.password = password;
            this.acceptedTerms = acceptedTerms;
            for (String type : TYPES) {
                entries.put(type, new ArrayList<JsonObject>());
            }
        }

        boolean termsCurrent() {
            return acceptedTerms == mTerms.get("Version").getAsInt();
        }
    }

    private static final class Session {
        final String username;
        final long expires;

        Session(String username, long expires) {
            this.username = username;
            this.expires = expires;
        }
    }

    private static final class Blob {
        final String contentType;
        final byte[] bytes;

        Blob(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * An HTTP error answer: its status and message.
     */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
