/*
 * Stand-in for the app's backend, SoundCloud's API and the terms page (not the real services);
 * a small working in-memory server on NanoHTTPD for tests and the start command. It answers
 * backend.example (HTTP on 127.0.0.1:80, HTTPS on :443 for login, sign-up and the buyPlace POST), api.soundcloud.com
 * (/resolve, /users/{id}/tracks.json), site.example (/cgu.txt) and cdn.example (one PNG for any
 * image path). Seed data: /backend/data.json, terms: /backend/cgu.txt, image: /backend/cover.png.
 * Mails are not sent: the link is printed as "mail to X: <link>" and kept for lastPrintedLink().
 */
package backend;

import com.google.gson.*;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;

public class BackendServer {

    static final String JSON = "application/json; charset=utf-8";
    static final String CDN = "http://cdn.example/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    // Seed shapes, filled by Gson from data.json; the lists are the live state afterwards.
    static class User { String id, mail, pwd, nom, prenom, ageString, gcm; boolean confirmed, disconnected;
        int sexe; Integer city; List<String> songs = new ArrayList<String>(); }
    static class Party { int id, style, participants, amountBought; String nom, lieu, adress, description, orga, billeterie;
        double latitude, longitude, startHours, durationHours, prix; List<String> djs; transient Date start, end; }
    static class Track { long id, playback_count; String title, slug, monetization_model; }
    static class Dj { long id; int followers_count; String username, link; List<Track> tracks = new ArrayList<Track>(); }
    static class Like { String user, lien; int party; }
    static class Ticket { String user, nom, prenom, qrcode; int party; }
    static class Seed { int version; String SCID, playstore, appstore; JsonArray cities, styles, substyles;
        List<User> users; List<Party> parties; List<Dj> djs; List<Like> likes = new ArrayList<Like>(),
        artistLikes = new ArrayList<Like>(); List<Ticket> tickets = new ArrayList<Ticket>(); }

    private static boolean started;
    private static KeyPair keys;
    private static Seed db;
    private static final Map<Integer, Integer> parentStyle = new HashMap<Integer, Integer>();
    private static final Map<String, String> tokens = new HashMap<String, String>(); // token -> "confirm:uid" / "reset:uid"
    private static volatile int version;
    private static volatile boolean billingAccepts;
    private static volatile String lastLink;
    private static byte[] png, cgu;
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<String>()); // "https /user/login"

    /** One NanoHTTPD per port (80 plain, 443 TLS), both handing every request to handle(). */
    static class Http extends NanoHTTPD {
        Http(int port) { super("127.0.0.1", port); }
        @Override protected boolean useGzipWhenAccepted(Response r) { return false; }
        @Override public Response serve(IHTTPSession s) {
            asked.add((getListeningPort() == 443 ? "https " : "http ") + s.getUri().replaceAll("/+$", ""));
            return handle(s);
        }
    }

    public static synchronized void start() {
        if (started) return;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
            png = read("/backend/cover.png");
            cgu = read("/backend/cgu.txt");
            reset();
            new Http(80).start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            String ks = System.getProperty("backend.keystore");
            if (ks == null) {
                System.out.println("backend stand-in: no -Dbackend.keystore, HTTPS (:443) not started");
            } else {
                char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(ks);
                try { store.load(in, pw); } finally { in.close(); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                Http https = new Http(443);
                https.makeSecure(NanoHTTPD.makeSSLSocketFactory(store, kmf), null);
                https.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            }
            started = true;
            System.out.println("backend stand-in listening on 127.0.0.1:80" + (ks == null ? "" : " and :443"));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** Reloads data.json: users, likes, tickets, party dates (from now), version; billing back to unpaid. */
    public static synchronized void reset() {
        try {
            db = GSON.fromJson(new String(read("/backend/data.json"), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        version = db.version;
        billingAccepts = false;
        lastLink = null;
        asked.clear();
        tokens.clear();
        parentStyle.clear();
        for (JsonElement s : db.substyles) {
            JsonObject o = s.getAsJsonObject();
            parentStyle.put(o.get("id").getAsInt(), o.get("parentStyle").getAsInt());
        }
        long base = System.currentTimeMillis() / 60000 * 60000; // whole minutes, as the date format
        for (Party p : db.parties) {
            p.start = new Date(base + Math.round(p.startHours * 60) * 60000L);
            p.end = new Date(p.start.getTime() + Math.round(p.durationHours * 60) * 60000L);
        }
        Collections.sort(db.parties, new Comparator<Party>() { // earliest first everywhere
            public int compare(Party a, Party b) { return a.start.compareTo(b.start); }
        });
    }

    public static void setVersion(int v) { version = v; }

    public static void setBillingAccepts(boolean b) { billingAccepts = b; }

    public static String lastPrintedLink() { return lastLink; }

    /** How many requests came for a scheme and path since reset(), e.g. asked("https /user/login"). */
    public static int asked(String schemeAndPath) { return Collections.frequency(asked, schemeAndPath); }

    public static synchronized String gcmToken(String userId) {
        User u = user(userId);
        return u == null || u.disconnected ? null : u.gcm;
    }

    public static synchronized Integer city(String userId) {
        User u = user(userId);
        return u == null ? null : u.city;
    }

    public static synchronized List<String> likedSongs(String userId) {
        User u = user(userId);
        return u == null ? null : new ArrayList<String>(u.songs);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        while (true) Thread.sleep(Long.MAX_VALUE);
    }

    static Response handle(IHTTPSession s) {
        try {
            String body = "";
            if (s.getMethod() == Method.POST) {
                String len = s.getHeaders().get("content-length");
                byte[] b = new byte[len == null ? 0 : Integer.parseInt(len.trim())];
                new DataInputStream(s.getInputStream()).readFully(b);
                body = new String(b, StandardCharsets.UTF_8);
            }
            String host = s.getHeaders().get("host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            Map<String, String> q = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) // values may come "quoted"
                q.put(e.getKey(), e.getValue().isEmpty() || e.getValue().get(0) == null ? "" : e.getValue().get(0).replaceAll("^\"|\"$", ""));
            return route(host, s.getMethod(), s.getUri(), q, s.getHeaders().get("type"), body);
        } catch (Exception e) {
            e.printStackTrace();
            return json(Status.INTERNAL_ERROR, m("retour", 1));
        }
    }

    static synchronized Response route(String host, Method method, String path, Map<String, String> q,
                                       String type, String body) throws Exception {
        if (host.equals("cdn.example") || path.endsWith(".png"))
            return NanoHTTPD.newFixedLengthResponse(Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
        if (host.equals("api.soundcloud.com") || path.startsWith("/resolve") || path.startsWith("/users/"))
            return soundcloud(path, q);
        if (host.equals("site.example") || path.equals("/cgu.txt"))
            return path.equals("/cgu.txt") ? NanoHTTPD.newFixedLengthResponse(Status.OK, "text/plain; charset=utf-8",
                    new String(cgu, StandardCharsets.UTF_8)) : notFound();
        if (method == Method.POST)
            return "buyPlace".equals(type) ? json(buyPlace(body)) : notFound();
        String p = path.replaceAll("/+$", "");
        if (p.matches("/event/\\d+")) {
            Party party = party(Integer.parseInt(p.substring(7)));
            return party == null ? notFound() : json(m("soiree", soiree(party)));
        }
        String uid = q.containsKey("idFetard") ? q.get("idFetard") : q.get("id");
        User u = user(uid);
        if (p.equals("/infos"))
            return json(m("version", version, "cities", db.cities, "styles", db.styles, "substyles", db.substyles,
                    "playstore", db.playstore, "appstore", db.appstore, "SCID", db.SCID));
        if (p.equals("/user/signin")) {
            if (byMail(q.get("mail")) != null) return json(m("sexe", 0));
            User n = new User();
            n.id = "u" + (db.users.size() + 1);
            n.mail = str(q, "mail"); n.pwd = str(q, "pwd").toLowerCase(); n.nom = str(q, "nom");
            n.prenom = str(q, "prenom"); n.ageString = str(q, "ageString"); n.sexe = num(q, "sexe");
            db.users.add(n);
            mail(n, "http://backend.example/user/confirm/?token=" + token("confirm:" + n.id));
            return json(m("sexe", 3));
        }
        if (p.equals("/user/confirm") || p.equals("/user/resetPassword")) {
            String t = tokens.get(str(q, "token"));
            User tu = t == null ? null : user(t.substring(t.indexOf(':') + 1));
            if (tu == null || !t.startsWith(p.equals("/user/confirm") ? "confirm:" : "reset:"))
                return retour(3);
            if (t.startsWith("confirm:")) tu.confirmed = true;
            else if (!str(q, "pwd").isEmpty()) tu.pwd = str(q, "pwd").toLowerCase();
            return json(m("retour", 0, "mail", tu.mail));
        }
        if (p.equals("/user/login")) {
            User l = byMail(q.get("pseudo"));
            if (l == null || !l.pwd.equalsIgnoreCase(str(q, "password"))) return json(m("code", 3));
            if (!l.confirmed) return json(m("code", 99));
            RSAPublicKey k = (RSAPublicKey) keys.getPublic();
            return json(m("code", 4, "id", l.id, "modulus", k.getModulus().toString(),
                    "exponent", k.getPublicExponent().toString()));
        }
        if (p.equals("/retrievePassword")) {
            User r = byMail(q.get("mail"));
            if (r == null) return retour(3);
            mail(r, "http://backend.example/user/resetPassword/?token=" + token("reset:" + r.id));
            return retour(0);
        }
        if (p.equals("/user/likeSong") || p.equals("/user/likedSongs") || p.equals("/user/tickets")) {
            if (u == null) return retour(3);
            if (p.equals("/user/likeSong")) {
                String lien = str(q, "lien");
                if (!u.songs.remove(lien)) u.songs.add(lien);
                return retour(0);
            }
            if (p.equals("/user/likedSongs")) return json(m("idFetard", u.id, "sons", u.songs));
            List<Object> ts = new ArrayList<Object>();
            for (Ticket t : db.tickets)
                if (t.user.equals(u.id) && party(t.party) != null)
                    ts.add(m("nom", t.nom, "prenom", t.prenom, "qrcode", t.qrcode, "soiree", soiree(party(t.party))));
            return json(m("idFetard", u.id, "tickets", ts));
        }
        if (p.equals("/user/nextArtists")) return json(nextArtists(uid, q));
        if (p.equals("/user/likeEvent")) {
            setLike(db.likes, uid, num(q, "idParty"), null, num(q, "type") == 1);
            return retour(0);
        }
        if (p.equals("/user/likeArtist")) {
            setLike(db.artistLikes, uid, num(q, "idSoiree"), str(q, "lienArtiste"), num(q, "typeLike") == 1);
            return retour(0);
        }
        if (p.equals("/user/likedEvents")) {
            List<Party> ps = new ArrayList<Party>();
            for (Party x : db.parties) if (likes(uid, x.id, null) > 0) ps.add(x);
            return json(m("id", uid, "zone", num(q, "zone"), "soirees", light(ps, uid)));
        }
        if (p.equals("/user/setgcm")) {
            User g = user(q.get("idUser"));
            if (g == null) return retour(3);
            g.gcm = str(q, "id");
            g.disconnected = num(q, "disconect") == 1;
            return retour(0);
        }
        if (u == null) return notFound();
        if (p.equals("/user/city")) { u.city = num(q, "city"); return retour(0); }
        if (p.equals("/user/infos"))
            return json(m("id", u.id, "nom", u.nom, "prenom", u.prenom, "mail", u.mail, "alreadyNoted", 0));
        if (p.equals("/user/changeInfos")) {
            String pass = str(q, "pass");
            if (!pass.isEmpty() && !u.pwd.equalsIgnoreCase(str(q, "oldPass"))) return retour(3);
            if (!pass.isEmpty()) u.pwd = pass.toLowerCase();
            if (!str(q, "nom").isEmpty()) u.nom = str(q, "nom");
            if (!str(q, "prenom").isEmpty()) u.prenom = str(q, "prenom");
            if (!str(q, "mail").isEmpty()) u.mail = str(q, "mail");
            return retour(0);
        }
        return notFound();
    }

    static Map<String, Object> nextArtists(String uid, Map<String, String> q) throws java.text.ParseException {
        String lastDate = str(q, "lastDate");
        if (!lastDate.matches("\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{4}")) // ASCII digits only, as a server reads them
            throw new IllegalArgumentException("lastDate " + lastDate);
        Date now = new Date(), last = fmt().parse(lastDate);
        Set<Integer> styles = new HashSet<Integer>();
        for (String s : str(q, "styles").replaceAll("[\\[\\]\\s]", "").split(","))
            if (!s.isEmpty()) styles.add(Integer.parseInt(s));
        double lat = dbl(q, "latitude"), lng = dbl(q, "longitude");
        List<Party> ps = new ArrayList<Party>();
        for (Party p : db.parties) {
            boolean when = p.start.after(last) || (!p.start.after(now) && now.before(p.end) && !last.after(now));
            boolean style = styles.isEmpty() || styles.contains(p.style) || styles.contains(parentStyle.get(p.style));
            if (when && style && km(lat, lng, p.latitude, p.longitude) <= 50) ps.add(p);
        }
        int liked = 0;
        for (Like l : db.likes) if (l.user.equals(uid) && party(l.party) != null) liked++;
        return m("numberLiked", liked, "soirees", light(ps.subList(0, Math.min(3, ps.size())), uid));
    }

    static List<Object> light(List<Party> ps, String uid) {
        List<Object> out = new ArrayList<Object>();
        for (Party p : ps) {
            List<Object> djs = new ArrayList<Object>();
            for (String lien : p.djs)
                djs.add(m("lien", lien, "likes", likes(null, p.id, lien), "liked", likes(uid, p.id, lien) > 0));
            Map<String, Object> o = common(p);
            o.put("style", p.style);
            o.put("liked", likes(uid, p.id, null) > 0);
            o.put("djs", djs);
            out.add(o);
        }
        return out;
    }

    static Map<String, Object> soiree(Party p) {
        Map<String, Object> o = common(p);
        o.putAll(m("adress", p.adress, "description", p.description, "orga", p.orga, "prix", p.prix,
                "billeterie", p.billeterie, "participants", p.participants, "amountBought", p.amountBought,
                "styles", Collections.singletonList(p.style), "djs", p.djs));
        return o;
    }

    static Map<String, Object> common(Party p) {
        return m("id", p.id, "nom", p.nom, "lieu", p.lieu, "date", fmt().format(p.start), "dateFin", fmt().format(p.end),
                "latitude", p.latitude, "longitude", p.longitude, "image", 0, "type", 0,
                "imgUrl", CDN + "parties/party-" + p.id + "-large.png");
    }

    /** buyPlace: postData (urlencoded form field, or the raw JSON body) -> retour 0 ok, 1 unpaid, 2 full, 3 bad card. */
    static Map<String, Object> buyPlace(String body) throws Exception {
        String data = body.trim().startsWith("{") ? body : null;
        for (String kv : body.split("&"))
            if (kv.startsWith("postData=")) data = URLDecoder.decode(kv.substring(9), "UTF-8");
        JsonObject o;
        User u;
        Party p;
        JsonArray noms, prenoms;
        try {
            o = JsonParser.parseString(data).getAsJsonObject();
            u = user(o.get("idFetard").getAsString());
            p = party(o.get("idSoiree").getAsInt());
            noms = o.getAsJsonArray("noms");
            prenoms = o.has("prenoms") ? o.getAsJsonArray("prenoms") : new JsonArray();
        } catch (RuntimeException e) {
            return m("retour", 1);
        }
        if (u == null || p == null || noms == null || noms.size() == 0) return m("retour", 1);
        if (p.participants - p.amountBought < noms.size()) return m("retour", 2);
        if (p.prix > 0) {
            String card = null;
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                card = new String(c.doFinal(Base64.getMimeDecoder().decode(o.get("number").getAsString())),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                System.out.println("backend stand-in: card number does not decrypt: " + e);
            }
            if (card == null || !luhn(card)) return m("retour", 3);
            if (!billingAccepts) return m("retour", 1);
        }
        for (int i = 0; i < noms.size(); i++) {
            Ticket t = new Ticket();
            t.user = u.id; t.party = p.id; t.nom = text(noms, i); t.prenom = text(prenoms, i);
            t.qrcode = "VLV-" + p.id + "-" + UUID.randomUUID();
            db.tickets.add(t);
        }
        p.amountBought += noms.size();
        return m("retour", 0);
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static Response soundcloud(String path, Map<String, String> q) {
        if (!db.SCID.equals(q.get("client_id")))
            return scError(Status.UNAUTHORIZED);
        if (path.startsWith("/resolve")) {
            String url = str(q, "url").replaceAll("/+$", "").replaceFirst("^https:", "http:");
            for (Dj d : db.djs) {
                // This answers /resolve with the resource itself and status 200, whereas
                // SoundCloud answers 302 with the resource's API URL.
                if (d.link.equalsIgnoreCase(url))
                    return json(m("id", d.id, "username", d.username, "permalink_url", d.link,
                            "avatar_url", CDN + "avatars/dj-" + d.id + "-large.png", "followers_count", d.followers_count));
                for (Track t : d.tracks) if ((d.link + "/" + t.slug).equalsIgnoreCase(url)) return json(track(d, t));
            }
        } else if (path.matches("/users/\\d+/tracks(\\.json)?/?")) {
            for (Dj d : db.djs) {
                if (!path.startsWith("/users/" + d.id + "/")) continue;
                List<Object> ts = new ArrayList<Object>();
                for (Track t : d.tracks) ts.add(track(d, t));
                return json(ts);
            }
        }
        return scError(Status.NOT_FOUND);
    }

    static Map<String, Object> track(Dj d, Track t) {
        return m("id", t.id, "title", t.title, "user", m("id", d.id, "username", d.username, "permalink_url", d.link),
                "artwork_url", CDN + "artworks/track-" + t.id + "-large.png", "permalink_url", d.link + "/" + t.slug,
                "playback_count", t.playback_count, "monetization_model", t.monetization_model,
                "stream_url", "http://api.soundcloud.com/tracks/" + t.id + "/stream");
    }

    static User user(String id) {
        if (id != null) for (User u : db.users) if (u.id.equals(id)) return u;
        return null;
    }

    static User byMail(String mail) {
        if (mail != null) for (User u : db.users) // a raw '+' in a query decodes as a space
            if (u.mail.equalsIgnoreCase(mail.trim().replace(' ', '+'))) return u;
        return null;
    }

    static Party party(int id) {
        for (Party p : db.parties) if (p.id == id) return p;
        return null;
    }

    /** Likes matching user (null: anyone), party and artist link (null: a party like in db.likes). */
    static int likes(String uid, int pid, String lien) {
        int n = 0;
        for (Like l : lien == null ? db.likes : db.artistLikes) if (match(l, uid, pid, lien)) n++;
        return n;
    }

    static boolean match(Like l, String uid, int pid, String lien) {
        return (uid == null || l.user.equals(uid)) && l.party == pid && (lien == null || lien.equals(l.lien));
    }

    static void setLike(List<Like> ls, String uid, int pid, String lien, boolean on) {
        for (int i = ls.size() - 1; i >= 0; i--) if (match(ls.get(i), uid, pid, lien)) ls.remove(i);
        if (!on) return;
        Like l = new Like();
        l.user = uid; l.party = pid; l.lien = lien;
        ls.add(l);
    }

    static String token(String what) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, what);
        return t;
    }

    static void mail(User u, String link) {
        lastLink = link;
        System.out.println("mail to " + u.mail + ": " + link);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static SimpleDateFormat fmt() { return new SimpleDateFormat("mm-HH-dd-MM-yyyy", Locale.US); }

    static String str(Map<String, String> q, String k) { return q.containsKey(k) ? q.get(k).trim() : ""; }

    static int num(Map<String, String> q, String k) { return (int) dbl(q, k); }

    static double dbl(Map<String, String> q, String k) {
        try { return Double.parseDouble(str(q, k)); } catch (NumberFormatException e) { return 0; }
    }

    static String text(JsonArray a, int i) {
        return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString() : "";
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Response notFound() { return json(Status.NOT_FOUND, m("retour", 3)); }

    static Response retour(int r) { return json(m("retour", r)); }

    static Response scError(Status st) {
        return json(st, m("errors", Collections.singletonList(m("error_message", st.getDescription()))));
    }

    static Response json(Object o) { return json(Status.OK, o); }

    static Response json(Response.Status st, Object o) { return NanoHTTPD.newFixedLengthResponse(st, JSON, GSON.toJson(o)); }

    static byte[] read(String resource) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(resource);
        if (in == null) throw new IOException("missing resource " + resource);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
