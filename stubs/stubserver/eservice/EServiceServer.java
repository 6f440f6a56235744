// Stands in for the e-service platform server and the web-mall host that the app talks to:
// a small com.sun.net.httpserver server on loopback (port: system property eservice.port,
// default 18080; the web mall's fixed hosts also on eservice.mall.port, default 80, where the
// run's hosts file sends them), plain HTTP and TLS on the same port, since ConnectUtil's isHttps calls only
// swap "http://" for "https://" in the main_url_* address. The TLS certificate is made at run
// start with the JDK's keytool; setupTls() points javax.net.ssl.trustStore at a trust store
// holding it, so the app's own TLS code accepts it. The work of each call is in EServiceStore.
package stubserver.eservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solrolor.eservice.base.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EServiceServer {

	private static final char[] PASS = "changeit".toCharArray();
	private static final String[] SIGNED = {"token", "device_brand", "device_version", "version", "device_id", "mn", "ts", "imei"};

	private static Integer running;
	private static EServiceStore store;

	private EServiceServer() {
	}

	public static int port() {
		return Integer.getInteger("eservice.port", 18080);
	}

	/**
	 * The port where the web mall's URLs land (http://shop.example/…, no port named): system property
	 * eservice.mall.port, default 80. The run's hosts file (jdk.net.hosts.file) points their names here.
	 */
	public static int mallPort() {
		return Integer.getInteger("eservice.mall.port", 80);
	}

	/** The address the app's main_url_* strings hold. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** The store behind the running server (null before start() in this class loader). */
	static EServiceStore store() {
		return store;
	}

	/** The code of the last SMS sent to the mobile and not yet used (the phone's inbox); null when none. */
	public static String sentCode(String mobile) {
		return store == null ? null : store.smsCode(mobile);
	}

	/** What a payment's trade number stands for (oids, total, payType), as the pay platform keeps it; null when unknown. */
	public static JsonObject trade(String tradeNo) {
		return store == null ? null : store.trade(tradeNo);
	}

	/** Whether the token is a session the server holds (a login not yet ended). */
	public static boolean hasSession(String token) {
		return store != null && store.hasSession(token);
	}

	/** The member (account, access, name) the token was issued to, as a copy; null for an unknown token. */
	public static JsonObject memberOf(String token) {
		return store == null ? null : store.memberOf(token);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("e-service server on " + baseUrl() + " (http and https): " + start());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once (later calls give the port); its threads are daemons, so it ends
	 * with the run. When the port already answers (a server started by another class loader of
	 * the same run), that one is used.
	 */
	public static synchronized int start() {
		if (running != null) return running;
		setupTls();
		int port = port();
		try {
			Path data = Paths.get(System.getProperty("eservice.data", "stubs/data/eservice.json"));
			EServiceStore s = new EServiceStore(data);
			SSLContext ssl = SSLContext.getInstance("TLS");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("eservice.keystore"))) {
				ks.load(in, PASS);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS);
			ssl.init(kmf.getKeyManagers(), null, null);
			ServerSocket front;
			try {
				front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			} catch (BindException e) {
				if (!answers(port)) throw e;
				running = port;
				return port;
			}
			ServerSocket mall = new ServerSocket(mallPort(), 50, InetAddress.getLoopbackAddress());
			InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
			HttpServer http = HttpServer.create(any, 50);
			HttpsServer https = HttpsServer.create(any, 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer h : new HttpServer[] {http, https}) {
				h.createContext("/", EServiceServer::handle);
				h.setExecutor(Executors.newCachedThreadPool(EServiceServer::daemon));
			}
			// the servers' own dispatcher threads take the daemon flag of the thread that starts them
			Thread starter = daemon(() -> { http.start(); https.start(); });
			starter.start();
			starter.join();
			store = s;
			daemon(() -> accept(front, http.getAddress().getPort(), https.getAddress().getPort())).start();
			daemon(() -> accept(mall, http.getAddress().getPort(), https.getAddress().getPort())).start();
			running = port;
			return port;
		} catch (Exception e) {
			throw new IllegalStateException("e-service server did not start on port " + port, e);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "eservice-server");
		t.setDaemon(true);
		return t;
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.getOutputStream().write("GET /eservice-ping HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			byte[] b = new byte[12];
			return s.getInputStream().read(b) > 0 && new String(b, StandardCharsets.US_ASCII).startsWith("HTTP/1.");
		} catch (IOException e) {
			return false;
		}
	}

	/** One port for both: a TLS handshake starts with byte 0x16, anything else is plain HTTP. */
	private static void accept(ServerSocket front, int httpPort, int httpsPort) {
		while (true) {
			try {
				Socket client = front.accept();
				daemon(() -> {
					try (Socket c = client) {
						PushbackInputStream in = new PushbackInputStream(c.getInputStream(), 1);
						int first = in.read();
						if (first < 0) return;
						in.unread(first);
						try (Socket back = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? httpsPort : httpPort)) {
							Thread up = daemon(() -> pipe(in, back));
							up.start();
							pipe(back.getInputStream(), c);
							up.join(1000);
						}
					} catch (Exception ignored) {
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Makes the run's certificate (once per run, shared through system properties) and sets
	 * javax.net.ssl.trustStore to a trust store that holds it. Call before the app's first request
	 * (ConnectUtil builds its TLS factory when first loaded); start() calls it too.
	 */
	public static synchronized void setupTls() {
		String ks = System.getProperty("eservice.keystore");
		if (ks != null && new File(ks).isFile()) return;
		try {
			Path dir = Files.createTempDirectory("eservice-tls");
			File keystore = dir.resolve("server.p12").toFile(), truststore = dir.resolve("trust.p12").toFile();
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "eservice", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
			KeyStore server = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				server.load(in, PASS);
			}
			Certificate cert = server.getCertificate("eservice");
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("eservice", cert);
			try (OutputStream o = new FileOutputStream(truststore)) {
				trust.store(o, PASS);
			}
			for (File f : new File[] {keystore, truststore, dir.toFile()}) f.deleteOnExit();
			System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("eservice.keystore", keystore.getPath());
			forgetDefaultTrust();
		} catch (Exception e) {
			throw new IllegalStateException("could not make the e-service certificate", e);
		}
	}

	/**
	 * Conscrypt (Robolectric's TLS provider) keeps the default trust manager it first made in the
	 * run; when another test's TLS use came before setupTls(), that one lacks the certificate. Drop
	 * it, so the next TLS context reads the trust store set above.
	 */
	private static void forgetDefaultTrust() {
		try {
			Class<?> params = Class.forName("org.conscrypt.SSLParametersImpl");
			for (String name : new String[] {"defaultX509TrustManager", "defaultParameters"}) {
				java.lang.reflect.Field f = params.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException | RuntimeException notConscrypt) {
			// no Conscrypt in this run: the JDK's provider reads the trust store each time
		}
	}

	// ---- requests ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> form = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), form);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
			if (path.equals("eservice-ping")) {
				send(ex, 200, "text/plain", "ok");
			} else if (path.endsWith(".html") || path.startsWith("wxapp/")) {
				send(ex, 200, "text/html; charset=utf-8", page(path, form.getOrDefault("token", "")));
			} else if (path.equals("api/shop/payment.do")) {
				send(ex, 200, "application/json; charset=utf-8", payment(form).toString());
			} else if (path.startsWith("download/") && store.download(path.substring(9)) != null) {
				byte[] file = store.download(path.substring(9));
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, file.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(file);
				}
			} else if (path.startsWith("upload/img/") && store.image(path.substring(11)) != null) {
				byte[] img = store.image(path.substring(11));
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, img.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(img);
				}
			} else {
				send(ex, 200, "application/json; charset=utf-8", call(path, form).toString());
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** A ConnectUtil call: the sign is checked as ConnectUtil makes it, then the store does the work. */
	static JsonObject call(String path, Map<String, String> form) {
		if (!sign(form).equals(form.get("sign"))) return EServiceStore.envelope("1", "签名错误", null);
		Map<String, JsonElement> in = new LinkedHashMap<>();
		form.forEach((k, v) -> in.put(k, new JsonPrimitive(v)));
		String param = form.get("param");
		if (param != null && !param.isEmpty()) {
			try {
				JsonParser.parseString(param).getAsJsonObject().entrySet().forEach(e -> in.put(e.getKey(), e.getValue()));
			} catch (RuntimeException e) {
				return EServiceStore.envelope("1", "参数格式错误", null);
			}
		}
		return store.handle(path, in, form.getOrDefault("token", ""));
	}

	/**
	 * ConnectUtil.addExtra's sign (DetectTool.getSign): the device fields and, when sent, the
	 * "param" text up to its first "}", sorted by name as name=value&amp;…, then key=Config.APPID,
	 * MD5 in upper-case hex.
	 */
	static String sign(Map<String, String> form) {
		Map<String, String> signed = new TreeMap<>();
		for (String k : SIGNED) signed.put(k, form.getOrDefault(k, ""));
		String param = form.get("param");
		if (param != null && param.contains("{") && param.contains("}")) {
			signed.put("param", param.substring(param.indexOf('{'), param.indexOf('}') + 1));
		}
		StringBuilder sb = new StringBuilder();
		signed.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
		sb.append("key=").append(Config.APPID);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The web mall's payment call (orderid, or param {orderid, payType}), as WebMallAsyncCallBack reads
	 * it: for a mall order of the data that awaits payment, the WeChat request for that order in "result"
	 * (with its amount in fen as total_fee); data.tn holds it as text for WeChat (payType 2, or none sent),
	 * else the order's trade number (1 Alipay, 5 UnionPay). An unknown or settled order is refused.
	 */
	private static JsonObject payment(Map<String, String> form) {
		String order = form.getOrDefault("orderid", ""), payType = "";
		if (form.get("param") != null) {
			try {
				JsonObject param = JsonParser.parseString(form.get("param")).getAsJsonObject();
				if (order.isEmpty() && param.has("orderid")) order = param.get("orderid").getAsString();
				if (param.has("payType")) payType = param.get("payType").getAsString();
			} catch (RuntimeException ignored) {
			}
		}
		if (order.isEmpty()) return EServiceStore.envelope("1", "订单号为空", null);
		JsonObject o = null;
		for (JsonElement e : store.mallOrders()) if (order.equals(e.getAsJsonObject().get("id").getAsString())) o = e.getAsJsonObject();
		if (o == null) return EServiceStore.envelope("1", "订单不存在", null);
		if (!"待付款".equals(o.get("status").getAsString())) return EServiceStore.envelope("1", "订单无需支付", null);
		String trade = o.get("orderCode").getAsString(), amount = o.get("amount").getAsString();
		JsonObject wx = EServiceStore.wxRequest(trade), data = new JsonObject();
		wx.addProperty("total_fee", new java.math.BigDecimal(amount).movePointRight(2).intValueExact());
		data.addProperty("state", "0");
		data.addProperty("msg", "成功");
		data.addProperty("amount", amount);
		data.addProperty("tn", payType.isEmpty() || "2".equals(payType) ? wx.toString() : trade);
		JsonObject env = EServiceStore.envelope("0", "成功", data);
		env.add("result", wx);
		return env;
	}

	/** The plain pages on the main host (contact_us.html). */
	private static final String[][] PAGES = {
			{"contact_us.html", "联系我们", "<p>客服电话：0755-10000000</p><p>服务时间：工作日 9:00-18:00</p>"}};

	/** The web mall's pages (wxapp/…, the WebConstantValue addresses) and their titles. */
	private static final String[][] MALL = {
			{"index.html", "商城首页"}, {"sort.html", "商品分类"}, {"cart.html", "购物车"}, {"UserCenter.html", "个人中心"},
			{"ucenlogin!goCart.do", "购物车"}, {"ucenlogin!goSum.do", "我的e币"}, {"ucenlogin!goCoupon.do", "优惠券"},
			{"ucenlogin!goFavorite.do", "商品收藏"}, {"ucenlogin!goShowOrder.do", "待评论"}, {"ucenlogin!goSeller.do", "销售中心"},
			{"ucenlogin!goReturnRepair.do", "退货/维修"}, {"ucenlogin!goOrder.do", "全部订单"},
			{"ucenlogin!goOrderWaitPay.do", "待付款"}, {"ucenlogin!goWaitSend.do", "待发货"}, {"ucenlogin!goOrderWaitGet.do", "待收货"}};

	/**
	 * A page the WebViews load. A mall page names the page and the member whose token came, with that
	 * member's mall orders on the cart and order pages (an unpaid one pays through HostApp.doWxAppPay);
	 * with a missing or wrong token it is the login page, which logs in through the app's HostApp bridge
	 * and reloads with the token that appForward hands back.
	 */
	private static String page(String path, String token) {
		if (!path.startsWith("wxapp/")) {
			String title = "e服务", body = "<p>页面：" + esc(path) + "</p>";
			for (String[] p : PAGES) {
				if (path.endsWith(p[0])) {
					title = p[1];
					body = p[2];
				}
			}
			return html(title, body);
		}
		String name = path.substring(6), title = esc(name);
		for (String[] p : MALL) if (name.equals(p[0])) title = p[1];
		String js = "<script>function appForward(token,froze){location.replace(location.pathname+'?token='+token);}</script>";
		JsonObject m = store.memberOf(token);
		if (m == null) {
			String call = token.isEmpty() ? "loginUapp" : "tokenTimeOut";
			return html("请先登录", "<p>" + title + "：登录后查看</p><p><a href=\"javascript:HostApp." + call
					+ "(location.href)\">登录</a></p>" + js);
		}
		String mid = m.get("mid").getAsString(), q = "?token=" + token;
		StringBuilder body = new StringBuilder("<p>会员：" + esc(m.get("nickName").getAsString()) + "</p>");
		// the cart offers the member's unpaid orders; the order pages list the member's orders of their status
		String listed = title.equals("购物车") ? "待付款" : name.contains("Order") ? title : null;
		if (listed != null) {
			body.append("<ul>");
			for (JsonElement e : store.mallOrders()) {
				JsonObject o = e.getAsJsonObject();
				String status = o.get("status").getAsString();
				if (!mid.equals(o.get("mid").getAsString()) || !(listed.equals("全部订单") || listed.equals(status))) continue;
				body.append("<li>").append(o.get("orderCode").getAsString()).append(' ').append(esc(o.get("goods").getAsString()))
						.append(" ￥").append(o.get("amount").getAsString()).append(' ').append(status);
				if (status.equals("待付款")) body.append(" <a href=\"javascript:HostApp.doWxAppPay(").append(o.get("id").getAsString()).append(")\">去支付</a>");
				body.append("</li>");
			}
			body.append("</ul>");
		}
		body.append("<p><a href=\"index.html").append(q).append("\">首页</a> <a href=\"sort.html").append(q).append("\">分类</a> <a href=\"cart.html")
				.append(q).append("\">购物车</a> <a href=\"UserCenter.html").append(q).append("\">我的</a></p>").append(js);
		return html(title, body.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
