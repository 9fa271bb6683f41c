/*
 * Runs a local HttpServer on a free port. It logs each request's method, URI and Cookie header
 * into seen, and for /login it also sets three cookies. The tests drive Cookie, HttpClient and
 * ServerApi against it. AppSettings holds static state, so serve() sets network type 2 and clears
 * the stored cookie before every test, and stop() shuts the server after. until() waits for
 * requests, which are handled on the server's own threads.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cookies, requests and the login request, against a small server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
  HttpServer server;
  String base;
  /**
   * Synchronized because server threads add entries while the test thread reads them.
   */
  final List<String> seen = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void serve() throws Exception {
    // Port 0 lets the system choose a free port; the comicserver.host property can change the
    // bound host.
    server = HttpServer.create(new InetSocketAddress(System.getProperty("comicserver.host", "127.0.0.1"), 0), 0);
    server.createContext("/", ex -> {
      seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Cookie"));
      // Only /login sets cookies: a session cookie, a theme cookie and a bare name without a
      // value.
      if (ex.getRequestURI().getPath().equals("/login"))
        for (String c : new String[] {"JSESSIONID=abc; Path=/", "theme=dark; Path=/", "flag"})
          ex.getResponseHeaders().add("Set-Cookie", c);
      byte[] page = "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, page.length);
      ex.getResponseBody().write(page);
      ex.close();
    });
    server.start();
    // Built from the bound address, so it carries the port the system actually chose.
    base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    AppSettings.setNetworkType(2);
    AppSettings.setCookie(null);
  }

  @After
  public void stop() {
    server.stop(0);
  }

  void until(int requests) throws InterruptedException {
    // Waits up to about 5 s (100 sleeps of 50 ms) and then requires exactly that many requests.
    for (int i = 0; i < 100 && seen.size() < requests; i++) Thread.sleep(50);
    assertEquals(seen.toString(), requests, seen.size());
  }

  @Test
  public void cookiesKeepToTheirHostAndReadTheirAttributes() {
    // Without a domain attribute, a cookie matches only the host that set it, not another host
    // under the same parent.
    Cookie plain = new Cookie("a=1", "www.shop.example.com");
    assertTrue(plain.matches("www.shop.example.com", "/"));
    assertFalse(plain.matches("mail.example.com", "/"));
    // A domain attribute naming a different site must not make the cookie match that site's hosts.
    assertFalse(new Cookie("a=1; domain=other.org", "www.example.com").matches("www.other.org", "/"));
    Cookie parent = new Cookie("a=1; domain=example.com", "www.example.com");
    assertTrue(parent.matches("mail.example.com", "/"));
    // badexample.com ends with example.com as text but is not a subdomain, so it must not match.
    assertFalse(parent.matches("badexample.com", "/"));
    assertTrue(new Cookie("a=1; Path=/; secure", "www.example.com").isSecure());
  }

  @Test
  public void theSessionIsTheJsessionidCookieAndALaterRequestSendsIt() throws Exception {
    HttpClient client = new HttpClient(new Marker());
    // Of the three cookies set on /login, only the JSESSIONID value becomes the stored AppSettings
    // cookie.
    client.sendRequest(base + "/login", "GET", null, null, false);
    assertEquals("abc", AppSettings.getCookie());
    assertTrue(client.sendRequest(base + "/next", "GET", null, null, false) != null);
    // seen.get(1) is the /next request, and its logged Cookie header must end with the session
    // cookie.
    assertTrue(seen.toString(), seen.get(1).endsWith(" JSESSIONID=abc"));
  }

  @Test
  public void aNetworkTypeOtherThanOneOrTwoConnectsDirectly() throws Exception {
    AppSettings.setNetworkType(0);
    assertTrue(new HttpClient(new Marker()).sendRequest(base + "/page", "GET", null, null, false) != null);
  }

  @Test
  public void aRelativeUrlWithNoPageKeepsTheScheme() {
    HttpClient client = new HttpClient(new Marker());
    // The first call sets the current page URL. A path starting with / then keeps its scheme, host
    // and port and replaces the whole path.
    client.resolveUrl("http://host:5108/dir/a.action");
    assertEquals("http://host:5108/b.action", client.resolveUrl("/b.action"));
  }

  @Test
  public void theLoginSendsThePasswordWhole() throws Exception {
    // The password holds & and +. Sent raw in a query, these would split the pair or turn into a
    // space, so decoding pwd must give the text back whole.
    AppSettings.userId = "demo";
    AppSettings.password = "a&b+c";
    ServerApi.baseUrl = base + "/";
    ServerApi.sendLogin(new PageLoader(), "1");
    until(1);
    // Each logged line is method, URI and cookie separated by spaces; the query is the part of the
    // URI after ?.
    String query = seen.get(0).split(" ")[1].split("\\?")[1];
    String pwd = null;
    for (String kv : query.split("&"))
      if (kv.startsWith("pwd=")) pwd = URLDecoder.decode(kv.substring(4), StandardCharsets.UTF_8);
    assertEquals("a&b+c", pwd);
  }
}
