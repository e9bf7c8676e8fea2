/*
 * Stands in for the app's fleet server, which can't be had: the REST API the app's APIConnect
 * calls (sign-in and accounts, sync check, logs and locations, dispatches and their routes,
 * equipment, fleet addresses, photos, incidents), the geocoding the route search asks it for, the
 * photo host the app uploads to through its Cloudinary client (upload and delivery of images),
 * and, with ChatRelay, the chat WebSocket.
 * It keeps in memory what the app sends for later reads to return; its sign-in accepts only the
 * account it was started with (and accounts created through it). A dispatcher's additions
 * (dispatches, equipment, addresses, an account's ELD device and driver profile) go in through
 * addDispatch/addEquipment/addAddress/setEldDevice/setDriverProfile; the incidents drivers submit
 * are read through incidents().
 *
 * Started by tests, or on its own: java com.jalriren.server.FleetServer [email] [password] [port]
 * (port 5000 by default, the chat WebSocket on the next port); the app's settings point there.
 */
package com.jalriren.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class FleetServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final double AVERAGE_KMH = 80;
    // the cities the geocoder knows: the app's own city assets (run from the project's root)
    static final String CITIES = "src/main/assets/Address/";

    /** A driver account. */
    static class Person {
        String id = hexId(), email, password, name;
        String syncDeviceId;
        // the ELD device the fleet has set up for the account, if any
        String eldDeviceName;
        // the driver profile the fleet has set up for the account (ELD user name, licence, carrier,
        // the lock's number, ...), each field carried by the sign-in reply
        Map<String, Object> profile = new HashMap<>();
        long lastUpdated = System.currentTimeMillis();
        // the duty-time figures the app sends with its logs
        Map<String, Object> status = new HashMap<>();
        // log date (ms) -> log as sent
        Map<Long, Map<String, Object>> logs = new ConcurrentHashMap<>();

        Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("_id", id);
            map.put("email", email);
            map.put("name", name);
            map.putAll(status);
            return map;
        }
    }

    final Map<String, Person> people = new ConcurrentHashMap<>();       // by email
    final Map<String, Person> tokens = new ConcurrentHashMap<>();       // by token
    final Map<String, Map<String, Object>> dispatches = new ConcurrentHashMap<>();   // by uuid
    final Map<String, Map<String, Object>> routes = new ConcurrentHashMap<>();       // by id
    final Map<String, byte[]> images = new ConcurrentHashMap<>();                    // by public id
    final List<Map<String, Object>> equipment = new ArrayList<>();
    final List<Map<String, Object>> addresses = new ArrayList<>();
    final List<Map<String, Object>> incidents = new ArrayList<>();
    private List<Map<String, Object>> cities;

    private HttpServer http;
    private ExecutorService executor;
    private ChatRelay chat;
    private String baseURL;

    public FleetServer(String email, String password) {
        addPerson(email, password);
    }

    public static void main(String[] args) throws Exception {
        FleetServer server = new FleetServer(args.length > 0 ? args[0] : "driver@fleet.test",
                args.length > 1 ? args[1] : "driver");
        String url = server.start(args.length > 2 ? Integer.parseInt(args[2]) : 5000);
        System.out.println("Fleet server " + url + ", chat " + server.webSocketURL());
    }

    /**
     * Listens on 127.0.0.1 (port 0: a free one; the chat WebSocket takes the next port, or a free
     * one) and returns the API's base URL, ending in "/".
     */
    public String start(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor = Executors.newCachedThreadPool());
        http.start();
        int httpPort = http.getAddress().getPort();
        baseURL = "http://127.0.0.1:" + httpPort + "/";
        chat = new ChatRelay(this, new InetSocketAddress(local, port == 0 ? freePort() : httpPort + 1));
        chat.startAndWait();
        return baseURL;
    }

    /** The chat host as the app's setting takes it; the app adds "chat/" and its device id. */
    public String webSocketURL() {
        return "http://127.0.0.1:" + chat.getPort() + "/";
    }

    public void stop() throws InterruptedException {
        chat.stop(1000);
        http.stop(0);
        executor.shutdown();
    }

    public synchronized void addDispatch(Map<String, Object> dispatch) {
        saveDispatch(new HashMap<>(dispatch));
    }

    public synchronized void addEquipment(Map<String, Object> item) {
        equipment.add(new HashMap<>(item));
    }

    public synchronized void addAddress(Map<String, Object> address) {
        addresses.add(new HashMap<>(address));
    }

    /** Sets up an ELD device for the account (null: none); its sign-in reply carries the name. */
    public void setEldDevice(String email, String deviceName) {
        people.get(email.toLowerCase()).eldDeviceName = deviceName;
    }

    /** Sets up the account's driver profile: its sign-in reply carries each field as given. */
    public void setDriverProfile(String email, Map<String, Object> profile) {
        people.get(email.toLowerCase()).profile = new HashMap<>(profile);
    }

    public List<Map<String, Object>> incidents() {
        return list(incidents);
    }

    Person addPerson(String email, String password) {
        Person person = new Person();
        person.email = email;
        person.password = password;
        person.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        people.put(email.toLowerCase(), person);
        return person;
    }

    Person personByDevice(String deviceId) {
        for (Person person : people.values())
            if (deviceId.equals(person.syncDeviceId))
                return person;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    static Reply message(int code, String key, String text) {
        Map<String, Object> body = new HashMap<>();
        body.put(key, text);
        return new Reply(code, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = message(400, "message", String.valueOf(e));
        }
        byte[] out;
        if (reply.body instanceof byte[]) {
            out = (byte[]) reply.body;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            out = (reply.body instanceof String ? (String) reply.body : JSON.writeValueAsString(reply.body))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        byte[] body = readAll(exchange.getRequestBody());

        // the photo host: Cloudinary's upload API and its image delivery
        if (post && path.matches("/v1_1/[^/]+/image/upload"))
            return upload(path.split("/")[2], exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (path.matches("/[^/]+/image/upload/.+"))
            return image(path);

        Map<String, Object> in = post && body.length > 0 ? JSON.readValue(body, Map.class) : new HashMap<String, Object>();
        switch (path) {
            case "/maps/api/geocode/json":
                // This stub reads only the address parameter and never checks the key parameter,
                // so a request without a key still gets results, unlike Google's Geocoding API,
                // which answers REQUEST_DENIED.
                return geocode(query.get("address"));
            case "/signin":
                return signIn(in);
            case "/people":
                return createAccount(in);
            case "/people/forgot":
                return people.containsKey(String.valueOf(in.get("email")).toLowerCase())
                        ? message(200, "message", "Password reset instructions sent")
                        : message(404, "message", "No account with that email");
        }

        Person person = authorized(exchange, query);
        if (person == null)
            return message(401, "message", "Not authorized");
        switch (path) {
            case "/people/getCurrentUser":
                return new Reply(200, person.toMap());
            case "/sync-check":
                return syncCheck(person, query);
            case "/logs":
                return new Reply(200, logs(person, query.get("tzdate")));
            case "/logs/create":
                return new Reply(200, saveLogsAndLocations(person, in));
            case "/dispatch":
                return new Reply(200, list(dispatches.values()));
            case "/dispatch/create":
                return new Reply(200, saveDispatches((List<Map<String, Object>>) in.get("containers")));
            case "/dispatch/route":
                Map<String, Object> route = routes.get(String.valueOf(query.get("id")));
                return route == null ? message(404, "message", "No such route") : new Reply(200, route);
            case "/route/create":
                return createRoute(in);
            case "/equipment":
                Map<String, Object> reply = new HashMap<>();
                reply.put("equipment", list(equipment));
                return new Reply(200, reply);
            case "/addresses":
                return new Reply(200, list(addresses));
            case "/photos":
                return new Reply(200, savePhotos((List<Map<String, Object>>) in.get("photos")));
            case "/incidents/create":
                synchronized (this) {
                    in.put("person", person.id);
                    incidents.add(in);
                }
                return new Reply(200, in);
        }
        return message(404, "message", "Not found: " + path);
    }

    // the app sends its token as the authorization header, or the older one as access_token
    private Person authorized(HttpExchange exchange, Map<String, String> query) {
        String token = exchange.getRequestHeaders().getFirst("authorization");
        if (token == null)
            token = query.get("access_token");
        if (token == null)
            return null;
        token = token.replaceFirst("^(?i)(JWT|Bearer) ", "");
        return tokens.get(token);
    }

    private Reply signIn(Map<String, Object> in) {
        Person person = people.get(String.valueOf(in.get("email")).toLowerCase());
        if (person == null || !person.password.equals(in.get("password")))
            return message(401, "message", "Wrong email or password");
        return session(person, in);
    }

    private Reply createAccount(Map<String, Object> in) {
        String email = String.valueOf(in.get("email"));
        if (people.containsKey(email.toLowerCase()))
            return message(400, "message", "An account with that email exists");
        if (in.get("password") == null || String.valueOf(in.get("password")).isEmpty())
            return message(400, "message", "A password is needed");
        return session(addPerson(email, String.valueOf(in.get("password"))), in);
    }

    // the device signing in becomes the account's synced device; a version 2 client gets its
    // token as a JWT too, which it sends as the authorization header
    private Reply session(Person person, Map<String, Object> in) {
        String token = hexId();
        tokens.put(token, person);
        person.syncDeviceId = (String) in.get("deviceId");
        Map<String, Object> reply = new LinkedHashMap<>(person.profile);
        reply.put("token", token);
        if (in.get("version") instanceof Number && ((Number) in.get("version")).intValue() >= 2)
            reply.put("jwtToken", token);
        reply.put("personID", person.id);
        reply.put("name", person.name);
        reply.put("email", person.email);
        reply.put("fleetSubscribed", true);
        if (person.eldDeviceName != null)
            reply.put("eldDeviceName", person.eldDeviceName);
        return new Reply(200, reply);
    }

    private Reply syncCheck(Person person, Map<String, String> query) {
        if (person.syncDeviceId != null && !person.syncDeviceId.equals(query.get("deviceId"))) {
            Reply reply = message(400, "code", "SYNC_ID_MISMATCH");
            ((Map<String, Object>) reply.body).put("message", "Signed in on another device");
            return reply;
        }
        long personSince = millis(query.get("lastPersonUpdateISODate"));
        long dispatchSince = millis(query.get("lastDispatchUpdateISODate"));
        boolean dispatchUpdate = false;
        for (Map<String, Object> dispatch : dispatches.values())
            dispatchUpdate |= ((Number) dispatch.get("lastEditDate")).longValue() > dispatchSince;
        Map<String, Object> reply = new HashMap<>();
        reply.put("hasPersonUpdate", person.lastUpdated > personSince);
        reply.put("hasDispatchUpdate", dispatchUpdate);
        return new Reply(200, reply);
    }

    // the logs of the day starting at tzdate (all of them without it)
    private List<Map<String, Object>> logs(Person person, String tzdate) {
        long from = millis(tzdate);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> log : person.logs.values()) {
            long date = ((Number) log.get("date")).longValue();
            if (tzdate == null || (date >= from && date < from + 24 * 3600 * 1000L))
                found.add(log);
        }
        return found;
    }

    private synchronized Map<String, Object> saveLogsAndLocations(Person person, Map<String, Object> in) {
        List<Map<String, Object>> logs = (List<Map<String, Object>>) in.get("logs");
        List<Map<String, Object>> locations = (List<Map<String, Object>>) in.get("locations");
        if (logs != null) {
            for (Map<String, Object> log : logs)
                person.logs.put(((Number) log.get("date")).longValue(), log);
        }
        for (String key : new String[]{"remainingTimeString", "totalInSeconds", "lastTimeOnDuty", "appVersion", "appOS"}) {
            if (in.containsKey(key))
                person.status.put(key, in.get(key));
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("logs", logs == null ? 0 : logs.size());
        reply.put("locations", locations == null ? 0 : locations.size());
        return reply;
    }

    // a dispatch saved here gets the server's edit time, as any change by the dispatcher does
    private void saveDispatch(Map<String, Object> dispatch) {
        String uuid = (String) dispatch.get("uuid");
        if (uuid == null)
            dispatch.put("uuid", uuid = hexId());
        Map<String, Object> saved = dispatches.containsKey(uuid) ? dispatches.get(uuid) : new HashMap<String, Object>();
        saved.putAll(dispatch);
        saved.remove("needsToSync");
        saved.remove("_id");
        saved.remove("_rev");
        long now = System.currentTimeMillis();
        saved.put("lastEditDate", Math.max(now, dispatch.get("lastEditDate") instanceof Number
                ? ((Number) dispatch.get("lastEditDate")).longValue() + 1 : 0));
        if (!saved.containsKey("creationDate"))
            saved.put("creationDate", now);
        dispatches.put(uuid, saved);
    }

    private synchronized Map<String, Object> saveDispatches(List<Map<String, Object>> containers) {
        for (Map<String, Object> container : containers)
            saveDispatch(container);
        Map<String, Object> reply = new HashMap<>();
        reply.put("containers", containers.size());
        return reply;
    }

    /**
     * The route between the start and end locations: the straight line (the stand-in has no road
     * network), with its length and a travel time at an average truck speed, in the form the
     * app's RouteContainer reads.
     */
    private Reply createRoute(Map<String, Object> in) {
        Map<String, Object> locations = (Map<String, Object>) in.get("locations");
        if (locations == null || locations.get("start") == null || locations.get("end") == null)
            return message(400, "error", "A start and an end location are needed");
        Map<String, Object> start = (Map<String, Object>) locations.get("start");
        Map<String, Object> end = (Map<String, Object>) locations.get("end");
        double lat1 = number(start.get("latitude")), lng1 = number(start.get("longitude"));
        double lat2 = number(end.get("latitude")), lng2 = number(end.get("longitude"));
        double km = EarthCalc.getDistance(new Point(new DegreeCoordinate(lat1), new DegreeCoordinate(lng1)),
                new Point(new DegreeCoordinate(lat2), new DegreeCoordinate(lng2))) / 1000;

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Total_Kilometers", km);
        attributes.put("Total_Miles", km / 1.609344);
        attributes.put("Total_TruckTravelTime", km / AVERAGE_KMH * 60);
        Map<String, Object> geometry = new HashMap<>();
        List<Object> path = new ArrayList<>();
        path.add(new double[]{lng1, lat1});
        path.add(new double[]{lng2, lat2});
        List<Object> paths = new ArrayList<>();
        paths.add(path);
        geometry.put("paths", paths);
        Map<String, Object> feature = new HashMap<>();
        feature.put("geometry", geometry);
        feature.put("attributes", attributes);
        List<Object> features = new ArrayList<>();
        features.add(feature);
        Map<String, Object> routesMap = new HashMap<>();
        routesMap.put("features", features);
        Map<String, Object> data = new HashMap<>();
        data.put("routes", routesMap);

        Map<String, Object> route = new LinkedHashMap<>();
        route.put("_id", in.get("routeId") == null ? hexId() : in.get("routeId"));
        route.put("uuid", in.get("uuid"));
        route.put("creationDate", Instant.now().toString());
        if (in.get("restrictions") != null)
            route.put("restrictions", in.get("restrictions"));
        route.put("data", data);
        routes.put((String) route.get("_id"), route);
        return new Reply(200, route);
    }

    /**
     * Geocodes an address by the city named in it, in a geocoding service's JSON form (status,
     * results with geometry.location lat/lng, best first: a city whose state or province is named
     * too); ZERO_RESULTS when it names no city known here.
     */
    private synchronized Reply geocode(String address) throws IOException {
        if (cities == null)
            cities = readCities();
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> city : cities) {
            // A request with no address gives ZERO_RESULTS in this stub, unlike Google's Geocoding
            // API, which answers INVALID_REQUEST.
            if (address == null || !named((String) city.get("city"), address))
                continue;
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", city.get("latitude"));
            location.put("lng", city.get("longitude"));
            Map<String, Object> geometry = new HashMap<>();
            geometry.put("location", location);
            Map<String, Object> result = new LinkedHashMap<>();
            // Each result carries only formatted_address and geometry.location, unlike Google's
            // Geocoding API, whose results also carry address_components, place_id and types, and
            // whose geometry also carries location_type and a viewport.
            result.put("formatted_address", city.get("city") + ", " + city.get("state") + ", " + city.get("country"));
            result.put("geometry", geometry);
            results.add(named((String) city.get("state"), address) ? 0 : results.size(), result);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("results", results);
        reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return new Reply(200, reply);
    }

    static boolean named(String name, String address) {
        return Pattern.compile("\\b" + Pattern.quote(name) + "\\b", Pattern.CASE_INSENSITIVE).matcher(address).find();
    }

    // US cities (JSON: cities[] of city, state, latitude, longitude) and Canadian ones (CSV with
    // a header naming the province, city, latitude and longitude columns)
    static List<Map<String, Object>> readCities() throws IOException {
        List<Map<String, Object>> cities = new ArrayList<>();
        java.io.File usa = new java.io.File(CITIES, "cities_usa.json"), ca = new java.io.File(CITIES, "cities_ca.csv");
        if (usa.exists()) {
            for (Map<String, Object> city : (List<Map<String, Object>>) JSON.readValue(usa, Map.class).get("cities")) {
                city.put("country", "USA");
                cities.add(city);
            }
        }
        if (ca.exists()) {
            List<String> lines = java.nio.file.Files.readAllLines(ca.toPath(), StandardCharsets.UTF_8);
            List<String> header = java.util.Arrays.asList(lines.get(0).split(",", -1));
            for (String line : lines.subList(1, lines.size())) {
                String[] fields = line.split(",", -1);
                if (fields.length < header.size())
                    continue;
                Map<String, Object> city = new HashMap<>();
                city.put("city", fields[header.indexOf("city")]);
                city.put("state", fields[header.indexOf("province")]);
                city.put("country", "Canada");
                city.put("latitude", Double.parseDouble(fields[header.indexOf("latitude")]));
                city.put("longitude", Double.parseDouble(fields[header.indexOf("longitude")]));
                cities.add(city);
            }
        }
        return cities;
    }

    private Map<String, Object> savePhotos(List<Map<String, Object>> sent) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("photos", sent.size());
        return reply;
    }

    // ---------------------------------------------------------------- photo host

    private Reply upload(String cloud, String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        // Only the multipart form this code splits on the boundary is accepted here. Signed fields
        // such as api_key, timestamp and signature, and any upload preset, are never checked, so
        // any upload succeeds, unlike Cloudinary, which rejects an upload that is neither signed
        // nor given an unsigned preset.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            // The file part's bytes are stored as they come. Cloudinary also takes a remote URL or
            // a base64 data URI in this field and fetches or decodes it, but here such text would
            // itself be stored as the image.
            if (name.group(1).equals("file"))
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            else
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        if (file == null)
            return message(400, "error", "Missing required parameter - file");

        String folder = fields.get("folder");
        // The id is always the folder plus 20 random hex characters, and a public_id field sent
        // with the upload is ignored, unlike Cloudinary, which uses the public_id it is given.
        String publicId = (folder == null || folder.isEmpty() ? "" : folder + "/") + hexId().substring(0, 20);
        long version = System.currentTimeMillis() / 1000;
        // Only a PNG signature is recognised here, and every other file is called jpg, unlike
        // Cloudinary, which detects the real format (GIF, WebP and others) from the content.
        String format = file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' ? "png" : "jpg";
        images.put(publicId, file);

        // The reply has no width, height, etag, signature or asset_id, which Cloudinary's upload
        // reply includes.
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("public_id", publicId);
        reply.put("version", version);
        reply.put("format", format);
        reply.put("resource_type", "image");
        reply.put("type", "upload");
        reply.put("bytes", file.length);
        reply.put("created_at", Instant.ofEpochSecond(version).toString());
        reply.put("url", baseURL + cloud + "/image/upload/v" + version + "/" + publicId + "." + format);
        reply.put("secure_url", reply.get("url"));
        return new Reply(200, reply);
    }

    // <cloud>/image/upload/[v<version>/]<public id>.<format>
    private Reply image(String path) {
        // Everything after the optional version is taken as the public id. A delivery URL with
        // transformation segments (such as w_100/) therefore finds nothing and gets a 404, unlike
        // Cloudinary, which applies the transformation. The extension is dropped, so the stored
        // bytes come back as they were uploaded whatever format is asked for, where Cloudinary
        // converts to it.
        String id = path.replaceFirst("^/[^/]+/image/upload/(v\\d+/)?", "");
        if (id.contains("."))
            id = id.substring(0, id.lastIndexOf('.'));
        byte[] image = images.get(id);
        // The image goes out as application/octet-stream (see handle), and a missing one gets a
        // JSON 404 body, unlike Cloudinary's delivery, which sends an image content type and
        // reports a missing resource in an x-cld-error header rather than in JSON.
        return image == null ? message(404, "error", "Resource not found - " + id) : new Reply(200, image);
    }

    // ---------------------------------------------------------------- helpers

    synchronized List<Map<String, Object>> list(java.util.Collection<Map<String, Object>> items) {
        return new ArrayList<>(items);
    }

    static String hexId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    // an ISO date as the app sends it; none (or empty) is the beginning of time
    static long millis(String iso) {
        return iso == null || iso.isEmpty() ? Long.MIN_VALUE : Instant.parse(iso).toEpochMilli();
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
