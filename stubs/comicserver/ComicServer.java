// Stand-in for the app's own comic server (www.comicserver.example:5108, AppSettings.serverPort),
// which cannot be had: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that does the
// real work on its data in stubs/comicserver/data: accounts, sessions, credits, pages from
// templates, search, a message board, and books encoded into the reader's clip format.
// State lives in memory: a fresh start is a fresh server. A cmwap-proxied request (sent to the
// proxy address with the header X-Online-Host) is answered the same as a direct one.
package comicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ComicServer {
  /** ReaderScreen.getPngSignature: the XOR pattern of the book file. */
  static final byte[] SIG = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
  static final String[][] CHANNELS = {{"首页", "Home.action"}, {"排行", "Rank.action"},
      {"搜索", "Search.action"}, {"留言", "Board.action"}, {"我的", "User.action"}};
  static final String HTML = "text/html; charset=UTF-8", XML = "text/xml; charset=UTF-8";

  static final class Account {
    String uid, pwd, nick;
    int credits, ads, pings;
    final Set<String> owned = new LinkedHashSet<>();
  }

  /** A book folder, encoded once: the key block, the index block, the clips and the book file. */
  static final class Book {
    String id, name, author, file, intro;
    int price, pages, reads, downloads;
    byte[] key, index, bytes;
    final Map<Integer, byte[]> clipAt = new HashMap<>(); // clip record offset -> clip as streamed

    Book(File dir) throws IOException {
      Properties p = load(new File(dir, "book.properties"));
      id = dir.getName();
      name = p.getProperty("name");
      author = p.getProperty("author");
      file = p.getProperty("file");
      intro = p.getProperty("intro", "");
      price = Integer.parseInt(p.getProperty("price", "0"));
      while (p.containsKey("page." + (pages + 1))) pages++;
      Random rnd = new Random(Long.parseLong(id));
      ByteArrayOutputStream keys = new ByteArrayOutputStream(), recs = new ByteArrayOutputStream();
      StringBuilder x = new StringBuilder("<comc n=\"" + pages + "\"><aut/><rem/><title/><chapter/>"
          + "<maker/><checker/><provider/><resolution/>");
      String vbr = " " + p.getProperty("vbr", "") + " ";
      int offset = 16;
      for (int n = 1; n <= pages; n++) {
        byte[] img = Files.readAllBytes(new File(dir, String.format("%02d.png", n)).toPath());
        byte[] d = new byte[8 + img.length], k16 = new byte[16];
        rnd.nextBytes(d); // the 8 filler bytes
        System.arraycopy(img, 0, d, 8, img.length);
        byte[] s = d.clone();
        List<Integer> used = new ArrayList<>();
        for (int r = 0; r < 4; r++) { // four key records: target < size-3, the original 4 bytes
          int t;
          do t = 8 + rnd.nextInt(d.length - 11); while (near(used, t));
          used.add(t);
          keys.write(le(t), 0, 4);
          keys.write(d, t, 4);
          System.arraycopy(d, t, k16, r * 4, 4);
          for (int k = 0; k < 4; k++) s[t + k] = (byte) rnd.nextInt(256);
        }
        clipAt.put(offset, s);
        byte[] h = cat(le(n), le(s.length));
        for (int k = 0; k < 8; k++) recs.write(h[7 - k] ^ SIG[7 - k]);
        for (int i = 0; i < s.length; i++) recs.write(s[i] ^ k16[i % 16]);
        x.append("<clp n=\"").append(n).append("\"><img k=\"").append(n).append("\" w=\"")
            .append(be(img, 16)).append("\" h=\"").append(be(img, 20)).append("\" s=\"")
            .append(s.length).append("\" o=\"").append(offset).append("\"/>");
        if (vbr.contains(" " + n + " ")) x.append("<vbr v=\"1\"/>");
        String[] parts = p.getProperty("page." + n).split(";");
        x.append("<ani n=\"").append(parts.length).append("\">");
        for (int i = 0; i < parts.length; i++) {
          String[] a = parts[i].trim().split("\\s+");
          x.append("<stp n=\"").append(i + 1).append("\"><act k=\"").append(a[0])
              .append("\"><dsc m=\"").append(a[1]).append("\" p=\"").append(a[2])
              .append("\" r=\"").append(a[3]).append("\" c=\"").append(a[4]).append("\"/></act></stp>");
        }
        x.append("</ani></clp>");
        offset += 8 + s.length;
      }
      key = keys.toByteArray();
      index = x.append("</comc>").toString().getBytes(StandardCharsets.UTF_8);
      byte[] idb = {(byte) (Integer.parseInt(id) >> 24), (byte) (Integer.parseInt(id) >> 16),
          (byte) (Integer.parseInt(id) >> 8), (byte) Integer.parseInt(id)};
      for (int j = 0; j < 4; j++) idb[j] ^= SIG[7 - j];
      byte[] head = cat(le(pages), le(key.length));
      for (int k = 0; k < 8; k++) head[k] ^= SIG[k];
      bytes = cat(cat(new byte[] {(byte) 0xCA, 0x1F, 0x03, 0x04}, idb), cat(head, recs.toByteArray()));
    }

    static boolean near(List<Integer> used, int t) {
      for (int u : used) if (Math.abs(u - t) < 4) return true;
      return false;
    }

    static int be(byte[] b, int i) { // PNG IHDR width / height
      return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | (b[i + 3] & 255);
    }
  }

  static final class Reply {
    byte[] body = new byte[0];
    String type = HTML, cookie;
    int xmlLength = -1;
  }

  private final HttpServer http;
  private final ExecutorService pool = Executors.newFixedThreadPool(8);
  private final File data = new File(System.getProperty("comicserver.data", "stubs/comicserver/data"));
  private final String base;
  private final Map<String, Account> accounts = new LinkedHashMap<>();
  private final Map<String, Account> sessions = new HashMap<>();
  private final Map<String, Book> books = new TreeMap<>();
  private final List<String[]> board = new ArrayList<>();
  private final Random random = new Random();
  private int nextUid = 20001;
  private boolean verbose;

  private ComicServer(int port) throws IOException {
    for (Map.Entry<Object, Object> e : load(new File(data, "accounts.properties")).entrySet()) {
      String[] v = e.getValue().toString().split(",");
      account((String) e.getKey(), v[0], v[1], Integer.parseInt(v[2].trim()));
    }
    for (String line : Files.readAllLines(new File(data, "board.txt").toPath(), StandardCharsets.UTF_8))
      if (line.contains("|")) board.add(line.split("\\|", 2));
    for (File dir : new File(data, "books").listFiles())
      if (new File(dir, "book.properties").exists()) books.put(dir.getName(), new Book(dir));
    // Another loopback address (comicserver.host) lets several runs share the machine.
    String host = System.getProperty("comicserver.host", "127.0.0.1");
    http = HttpServer.create(new InetSocketAddress(host, port), 0);
    base = "http://" + host + ":" + http.getAddress().getPort() + "/";
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  public static ComicServer start(int port) throws IOException {
    return new ComicServer(port);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) throws IOException {
    ComicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5108);
    s.verbose = true;
    System.out.println("comic server stand-in at " + s.base + " (data " + s.data.getAbsolutePath() + ")");
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> q = params(ex.getRequestURI().getRawQuery());
      byte[] body = ex.getRequestBody().readAllBytes();
      String ct = ex.getRequestHeaders().getFirst("Content-Type");
      if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
        q.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));
      String proxied = ex.getRequestHeaders().getFirst("X-Online-Host");
      if (verbose)
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (proxied == null ? "" : " (cmwap, for " + proxied + ")"));
      Matcher m = Pattern.compile("JSESSIONID=(\\w+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
      Reply r;
      synchronized (this) {
        try {
          r = route(path, q, new String(body, StandardCharsets.UTF_8), m.find() ? sessions.get(m.group(1)) : null);
        } catch (Exception e) {
          r = message("出错了", "服务器出错：" + e);
        }
      }
      ex.getResponseHeaders().set("Content-Type", r.type);
      if (r.cookie != null) ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + r.cookie + "; Path=/");
      if (r.xmlLength >= 0) ex.getResponseHeaders().set("XML-Length", String.valueOf(r.xmlLength));
      ex.sendResponseHeaders(200, r.body.length == 0 ? -1 : r.body.length); // -1: Content-Length 0
      ex.getResponseBody().write(r.body);
    } finally {
      ex.close();
    }
  }

  private Reply route(String path, Map<String, String> q, String body, Account me) throws IOException {
    Book book = books.get(q.getOrDefault("id", ""));
    switch (path) {
      case "/Init.action": {
        StringBuilder x = new StringBuilder("<rsp><server a=\"" + base + "\"/>");
        for (String[] c : CHANNELS) x.append("<channel n=\"").append(c[0]).append("\" a=\"").append(c[1]).append("\"/>");
        return xml(x.append("<ver p=\"Android_S\" ad=\"").append(System.getProperty("comicserver.admode", "0"))
            .append("\" up=\"0\" tap=\"3\" ping=\"5\"/></rsp>"));
      }
      case "/UserRegister.action": {
        Account a = account(String.valueOf(nextUid++), String.format("%06d", random.nextInt(1000000)), null, 5);
        a.nick = "漫友" + a.uid;
        return xml(new StringBuilder("<rsp><uid>" + a.uid + "</uid><pwd>" + a.pwd + "</pwd><msg>注册成功，账号"
            + a.uid + "，送5积分</msg></rsp>"));
      }
      case "/UserLogin.action": {
        Account a = accounts.get(q.getOrDefault("uid", ""));
        if (a == null || !a.pwd.equals(q.get("pwd")))
          return xml(new StringBuilder("<rsp><uid></uid><pwd></pwd><msg>" + (a == null ? "账号不存在" : "密码错误")
              + "</msg></rsp>"));
        Reply r = xml(new StringBuilder("<rsp><uid>" + esc(a.uid) + "</uid><pwd>" + esc(a.pwd) + "</pwd><nick>"
            + esc(a.nick) + "</nick><msg>欢迎，" + esc(a.nick) + "</msg></rsp>"));
        sessions.put(r.cookie = Long.toHexString(random.nextLong()), a);
        return r;
      }
      case "/UserLogout.action":
        sessions.values().removeIf(a -> a == me);
        return xml(new StringBuilder("<rsp><msg>已退出</msg></rsp>"));
      case "/UserCharge.action": { // ix 0: the online ping; ix > 0: a touch of ad network ix
        Matcher m = Pattern.compile("name=\"ix\">(-?\\d+)<").matcher(body);
        Account a = me != null ? me : sessions.get(String.valueOf(param(body, "id"))); // the body's id is the session
        if (a != null && m.find()) {
          if (Integer.parseInt(m.group(1)) > 0) { a.ads++; a.credits++; } else a.pings++;
        }
        return new Reply();
      }
      case "/Home.action": {
        StringBuilder li = new StringBuilder();
        for (Book b : books.values())
          li.append("<li>").append(link(b)).append(" <small>").append(b.price == 0 ? "免费" : b.price + "积分")
              .append(me != null && me.owned.contains(b.id) ? "，已购" : "").append("</small></li>");
        return page("home.html", me, "books", li, "count", books.size());
      }
      case "/Rank.action": {
        List<Book> list = new ArrayList<>(books.values());
        list.sort((a, b) -> (b.reads + b.downloads) - (a.reads + a.downloads));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.size(); i++)
          rows.append("<tr><td>").append(i + 1).append("</td><td>").append(link(list.get(i))).append("</td><td>")
              .append(list.get(i).reads).append("</td><td>").append(list.get(i).downloads).append("</td></tr>");
        return page("rank.html", me, "rows", rows);
      }
      case "/Search.action": {
        String text = q.getOrDefault("q", "").trim();
        StringBuilder li = new StringBuilder();
        int found = 0;
        for (Book b : books.values())
          if (!text.isEmpty() && b.name.toLowerCase().contains(text.toLowerCase())) {
            li.append("<li>").append(link(b)).append(" <i>").append(esc(b.author)).append("</i></li>");
            found++;
          }
        String summary = text.isEmpty() ? "输入漫画名的一部分，例如“猫”。" : found == 0 ? "没有找到“" + text + "”。"
            : "找到 " + found + " 本含“" + text + "”的漫画：";
        return page("search.html", me, "q", esc(text), "summary", esc(summary), "results", li);
      }
      case "/Board.action":
      case "/BoardGet.action": {
        String msg = q.getOrDefault("msg", "").trim();
        if (!msg.isEmpty())
          board.add(new String[] {me == null ? "游客" : me.nick, msg.length() > 100 ? msg.substring(0, 100) : msg});
        StringBuilder li = new StringBuilder();
        for (int i = board.size() - 1; i >= 0; i--)
          li.append("<li><b>").append(esc(board.get(i)[0])).append("</b>：").append(esc(board.get(i)[1])).append("</li>");
        return page("board.html", me, "messages", li, "count", board.size());
      }
      case "/User.action": {
        if (me == null) return message("我的账户", "请先登录。");
        StringBuilder owned = new StringBuilder();
        for (String id : me.owned) owned.append(owned.length() == 0 ? "" : "、").append(esc(books.get(id).name));
        Reply r = page("user.wml", me, "ads", me.ads, "pings", me.pings, "owned", owned.length() == 0 ? "无" : owned);
        r.type = "text/vnd.wap.wml; charset=UTF-8";
        return r;
      }
      case "/Go.action":
        return page("go.html", me);
      case "/Goto.action": {
        String p = q.getOrDefault("p", "");
        if (p.equals("book") && book != null)
          return page("book.html", me, "id", book.id, "name", esc(book.name), "author", esc(book.author), "pages",
              book.pages, "price", book.price == 0 ? "免费" : book.price + " 积分", "intro", esc(book.intro),
              "file", esc(book.file), "reads", book.reads, "downloads", book.downloads);
        if (p.matches("help|images|wait|about")) return page(p + ".html", me);
        return message("找不到页面", "没有这个页面：" + p);
      }
      case "/ComicSubscrible.action": { // empty: may read; else a page saying why
        if (book == null) return message("订阅", "没有这本漫画。");
        if (book.price > 0 && !(me != null && me.owned.contains(book.id))) {
          if (me == null) return message("订阅", "请先登录。");
          if (me.credits < book.price)
            return message("积分不足", "《" + book.name + "》要 " + book.price + " 积分，你只有 " + me.credits
                + " 积分。点屏幕上方的广告条可以赚积分。");
          me.credits -= book.price;
          me.owned.add(book.id);
        }
        book.reads++;
        return new Reply();
      }
      case "/ClipGet.action":
        return clips(body, me);
      case "/FileDownload.action": {
        Reply r = new Reply();
        r.type = "application/octet-stream";
        int os = q.getOrDefault("os", "").matches("\\d+") ? Integer.parseInt(q.get("os")) : 0;
        if (book != null && mayRead(book, me) && os < book.bytes.length)
          r.body = java.util.Arrays.copyOfRange(book.bytes, os, book.bytes.length);
        return r;
      }
      case "/StoreUpdate.action":
        if (book != null) book.downloads++;
        return new Reply();
      case "/ThemeGet.action": {
        String id = q.getOrDefault("id", "1");
        File f = new File(data, "theme/" + (id.matches("\\d+") && new File(data, "theme/" + id + ".png").exists() ? id : "1") + ".png");
        return file(f, "image/png");
      }
      default:
        if (path.matches("/img/\\w+\\.(gif|jpg|bmp|png)")) {
          File f = new File(data, path.substring(1));
          String ext = path.substring(path.length() - 3);
          if (f.exists()) return file(f, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        }
        if (path.startsWith("/cover/") && books.containsKey(path.substring(7)))
          return file(new File(data, "books/" + path.substring(7) + "/cover.png"), "image/png");
        return message("找不到页面", "没有这个页面：" + path);
    }
  }

  /** ClipGet.action: one ret a cmd (os -2 the key, -1 the index, else the clip at that offset). */
  private Reply clips(String body, Account me) {
    StringBuilder x = new StringBuilder("<rsp>");
    ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    Matcher m = Pattern.compile("<cmd id=\"(\\d+)\"[^>]*>(.*?)</cmd>").matcher(body);
    boolean ok = false;
    while (m.find()) {
      Book b = books.get(param(m.group(2), "bid"));
      String os = param(m.group(2), "os");
      byte[] block = b == null || !mayRead(b, me) || os == null ? null : os.equals("-2") ? b.key
          : os.equals("-1") ? b.index : os.matches("\\d+") ? b.clipAt.get(Integer.parseInt(os)) : null;
      if (block == null) { ok = false; break; }
      ok = true;
      x.append("<ret id=\"").append(m.group(1)).append("\"><b n=\"").append(block.length).append("\"/></ret>");
      blocks.write(block, 0, block.length);
    }
    if (!ok) { x = new StringBuilder("<rsp><ret id=\"0\"/>"); blocks.reset(); }
    byte[] head = x.append("</rsp>").toString().getBytes(StandardCharsets.UTF_8);
    Reply r = new Reply();
    r.type = "application/octet-stream";
    r.xmlLength = head.length;
    r.body = cat(head, blocks.toByteArray());
    return r;
  }

  private static boolean mayRead(Book b, Account me) {
    return b.price == 0 || me != null && me.owned.contains(b.id);
  }

  private Account account(String uid, String pwd, String nick, int credits) {
    Account a = new Account();
    a.uid = uid;
    a.pwd = pwd;
    a.nick = nick;
    a.credits = credits;
    accounts.put(uid, a);
    return a;
  }

  private String link(Book b) {
    return "<a href=\"" + base + "Goto.action?p=book&amp;id=" + b.id + "\">" + esc(b.name) + "</a>";
  }

  /** A page from a template in data/pages: ${name} values from kv (already markup), then compacted. */
  private Reply page(String template, Account me, Object... kv) throws IOException {
    String s = new String(Files.readAllBytes(new File(data, "pages/" + template).toPath()), StandardCharsets.UTF_8);
    Map<String, Object> v = new HashMap<>();
    v.put("base", base);
    v.put("nick", me == null ? "游客" : esc(me.nick));
    v.put("uid", me == null ? "" : esc(me.uid));
    v.put("credits", me == null ? 0 : me.credits);
    for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1]);
    for (Map.Entry<String, Object> e : v.entrySet()) s = s.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
    Reply r = new Reply();
    r.body = s.replaceAll(">\\s*\\n\\s*<", "><").trim().getBytes(StandardCharsets.UTF_8);
    return r;
  }

  private Reply message(String title, String msg) throws IOException {
    return page("msg.html", null, "title", esc(title), "msg", esc(msg));
  }

  private static Reply xml(StringBuilder x) {
    Reply r = new Reply();
    r.type = XML;
    r.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x).getBytes(StandardCharsets.UTF_8);
    return r;
  }

  private static Reply file(File f, String type) throws IOException {
    Reply r = new Reply();
    r.type = type;
    r.body = Files.readAllBytes(f.toPath());
    return r;
  }

  private static String param(String cmd, String name) {
    Matcher m = Pattern.compile("<param name=\"" + name + "\">(.*?)</param>").matcher(cmd);
    return m.find() ? m.group(1).trim() : null;
  }

  private static Map<String, String> params(String query) {
    Map<String, String> q = new HashMap<>();
    if (query != null)
      for (String kv : query.split("&")) {
        int i = kv.indexOf('=');
        if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
      }
    return q;
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static Properties load(File f) throws IOException {
    Properties p = new Properties();
    try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
      p.load(r);
    }
    return p;
  }

  static byte[] le(int v) {
    return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
  }

  static byte[] cat(byte[] a, byte[] b) {
    byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
}
