// Stand-in for the photo portal's web server and its FTP server, which cannot be had here.
// The web server (JDK's com.sun.net.httpserver, port 80) answers the uploader's requests in plain text from
// the data in stubs/portal.txt, with umlauts as HTML entities, and keeps created themes in memory.
// The FTP server (Apache FtpServer, port 21) takes the account that load uses and writes into the folder given at start.
package portal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Portal {
	static String version;
	// userHash -> {login, password}
	static final Map<String, String[]> users = new LinkedHashMap<>();
	// code -> {name, view, upload, userHash of the owner}
	static final Map<String, String[]> themes = new LinkedHashMap<>();
	// "/<code>/<name>/<file>" -> comment, as setMediaUpload.php recorded it
	public static final Map<String, String> comments = new HashMap<>();
	static File root;

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "target/ftp"));
		System.out.println("Portal-Attrappe l\u00e4uft, FTP-Ordner " + root.getAbsolutePath());
	}

	public static synchronized void start(File ftpRoot) throws Exception {
		if (root != null) {
			return;
		}
		root = ftpRoot;
		for (String line : Files.readAllLines(Paths.get("stubs/portal.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split(";");
			if (f[0].equals("version")) {
				version = f[1];
			} else if (f[0].equals("user")) {
				users.put(f[3], new String[] { f[1], f[2] });
			} else if (f[0].equals("thema")) {
				addThema(f[1], f[2], f[3], f[4], f[5]);
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", Portal::handle);
		http.start();

		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		ftp.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		ftp.getUserManager().save(user);
		ftp.createServer().start();
	}

	// every theme has its folder on the FTP server; uploads go below it
	static void addThema(String code, String name, String view, String upload, String userHash) {
		themes.put(code, new String[] { name, view, upload, userHash });
		new File(root, code).mkdirs();
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		// the uploader sends some values unencoded: their UTF-8 bytes arrive read as ISO-8859-1
		for (String pair : raw == null ? new String[0]
				: new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String page = exchange.getRequestURI().getPath().substring(1);
		byte[] body = answer(page, query).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized String answer(String page, Map<String, String> q) {
		String[] thema = themes.get(q.get("f"));
		switch (page) {
		case "getVersion.php":
			return version;
		case "getLogin.php":
			for (Map.Entry<String, String[]> user : users.entrySet()) {
				if (user.getValue()[0].equals(q.get("name")) && user.getValue()[1].equals(q.get("pw"))) {
					return "OK>>>" + user.getKey();
				}
			}
			return "Login-Kennung oder Passwort falsch>>>";
		case "getThemes.php":
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String[]> t : themes.entrySet()) {
				String[] v = t.getValue();
				if (v[3].equals(q.get("userHash"))) {
					list.append(list.length() > 0 ? "--EOL--" : "").append(t.getKey() + "," + html(v[0]) + "," + v[1] + "," + v[2]);
				}
			}
			return list.toString();
		case "createThema.php":
			if (!users.containsKey(q.get("userHash"))) {
				return "Unbekannter Benutzer - bitte erst einloggen";
			}
			String name = q.get("themaName").trim();
			if (name.isEmpty()) {
				return "Bitte gib einen Namen fuer das Thema an";
			}
			List<String> options = Arrays.asList("Public", "Versteckt", "Passwortgesch\u00fctzt");
			int view = options.indexOf(q.get("optionView"));
			int upload = options.indexOf(q.get("optionUpload"));
			if (view < 0 || upload < 0) {
				return "Unbekannte Sichtbarkeit oder Upload-Erlaubnis";
			}
			List<String> values = Arrays.asList("public", "hidden", "protected");
			int code = 0;
			for (String c : themes.keySet()) {
				code = Math.max(code, Integer.parseInt(c));
			}
			addThema(String.valueOf(code + 1), name, values.get(view), values.get(upload), q.get("userHash"));
			return "OK";
		case "getThema.php":
			if (thema == null) {
				return "Kein Thema mit diesem Code gefunden>>>NOTOK";
			}
			return html(thema[0]) + ">>>" + (uploadAllowed(thema, q.get("pw")) ? "OK" : "NOTOK");
		case "checkUploadPassword.php":
			return thema != null && uploadAllowed(thema, q.get("pw")) ? "OK" : "NOTOK";
		case "setMediaUpload.php":
			String path = "/" + q.get("f") + "/" + q.get("name") + "/" + q.get("file");
			if (!new File(root, path).isFile()) {
				return "Datei " + path + " nicht gefunden";
			}
			comments.put(path, q.get("comment"));
			System.out.println("Kommentar zu " + path + ": " + q.get("comment"));
			return "OK";
		default:
			return "Unbekannte Anfrage " + page;
		}
	}

	// a protected upload needs the owner's password
	static boolean uploadAllowed(String[] thema, String pw) {
		return thema[2].equals("public") || users.get(thema[3])[1].equals(pw);
	}

	static String html(String name) {
		String[][] entities = { { "\u00fc", "&uuml;" }, { "\u00f6", "&ouml;" }, { "\u00e4", "&auml;" },
				{ "\u00dc", "&Uuml;" }, { "\u00d6", "&Ouml;" }, { "\u00c4", "&Auml;" }, { "\u00df", "&szlig;" } };
		for (String[] e : entities) {
			name = name.replace(e[0], e[1]);
		}
		return name;
	}
}
