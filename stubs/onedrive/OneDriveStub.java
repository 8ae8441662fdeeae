/*
 * Serves a token endpoint and two Graph drive-item reads from a local folder; tokens from the POST
 * are kept in jetons, which the listing and content GETs check.
 */
package onedrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for Microsoft Graph / OneDrive (a sign-in service): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the calls OneDriveUtils makes, from a local folder.
 * POST /{tenant}/oauth2/v2.0/token (client_credentials) checks the client id and secret and
 * issues a token; GET /v1.0/sites/{site}/drives/{drive}/items/{item}/children, with that token,
 * lists the folder {root}/{drive}/{item} in Graph's shape ({"value":[{"id","name","folder"|"file"}]}),
 * and GET .../items/{item}/content answers the file's bytes.
 * An item id is the path of the file or folder under {root}/{drive}, "root" being the drive folder.
 * <p>
 * Start: java -cp &lt;stub classes&gt; onedrive.OneDriveStub port root-folder client-id client-secret,
 * then set the server configuration keys mce.onedrive.login.url and mce.onedrive.graph.url to
 * http://localhost:port.
 */
public class OneDriveStub {

	private final HttpServer serveur;
	private final File racine;
	private final String clientId;
	private final String clientSecret;
	private final Set<String> jetons = new HashSet<String>();

	public OneDriveStub(int port, File racine, String clientId, String clientSecret) throws IOException {
		this.racine = racine;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		serveur = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		serveur.createContext("/", echange -> {
			try {
				traiter(echange);
			} catch (Exception e) {
				repondre(echange, 500, "{\"error\":\"" + e + "\"}");
			}
		});
	}

	public void start() {
		serveur.start();
	}

	public void stop() {
		serveur.stop(0);
	}

	public int getPort() {
		return serveur.getAddress().getPort();
	}

	private void traiter(HttpExchange echange) throws IOException {
		String[] chemin = echange.getRequestURI().getRawPath().substring(1).split("/");
		if ("POST".equals(echange.getRequestMethod()) && chemin.length == 4 && "token".equals(chemin[3])) {
			Map<String, String> formulaire = formulaire(lire(echange.getRequestBody()));
			if (!"client_credentials".equals(formulaire.get("grant_type")) || !clientId.equals(formulaire.get("client_id"))
					|| !clientSecret.equals(formulaire.get("client_secret"))) {
				repondre(echange, 401, "{\"error\":\"invalid_client\"}");
				return;
			}
			// Tokens here never expire, unlike Microsoft identity platform tokens, which lapse
			// after expires_in; the scope field the real client_credentials grant requires is not
			// checked.
			String jeton = UUID.randomUUID().toString();
			synchronized (jetons) {
				jetons.add(jeton);
			}
			repondre(echange, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"" + jeton + "\"}");
		} else if ("GET".equals(echange.getRequestMethod()) && chemin.length == 8 && ("children".equals(chemin[7]) || "content".equals(chemin[7]))) {
			String autorisation = echange.getRequestHeaders().getFirst("Authorization");
			synchronized (jetons) {
				if (autorisation == null || !jetons.contains(autorisation.replaceFirst("^Bearer ", ""))) {
					repondre(echange, 401, "{\"error\":\"InvalidAuthenticationToken\"}");
					return;
				}
			}
			String drive = URLDecoder.decode(chemin[4], "UTF-8");
			String item = URLDecoder.decode(chemin[6], "UTF-8");
			File dossier = "root".equals(item) ? new File(racine, drive) : new File(new File(racine, drive), item);
			if ("content".equals(chemin[7])) {
				if (!dossier.isFile()) {
					repondre(echange, 404, "{\"error\":\"itemNotFound\"}");
					return;
				}
				// Graph answers /content with a 302 redirect to a download URL; this stub sends
				// the bytes itself with 200.
				echange.sendResponseHeaders(200, dossier.length());
				try (OutputStream out = echange.getResponseBody()) {
					Files.copy(dossier.toPath(), out);
				}
				return;
			}
			File[] enfants = dossier.listFiles();
			if (enfants == null) {
				repondre(echange, 404, "{\"error\":\"itemNotFound\"}");
				return;
			}
			// All children come in one response, without the @odata.nextLink paging Graph uses for
			// large folders.
			StringBuilder json = new StringBuilder("{\"value\":[");
			for (int i = 0; i < enfants.length; i++) {
				String id = ("root".equals(item) ? "" : item + "/") + enfants[i].getName();
				json.append(i > 0 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"").append(enfants[i].getName())
						.append(enfants[i].isDirectory() ? "\",\"folder\":{}}" : "\",\"file\":{}}");
			}
			repondre(echange, 200, json.append("]}").toString());
		} else {
			repondre(echange, 404, "{\"error\":\"notFound\"}");
		}
	}

	private static Map<String, String> formulaire(String corps) throws IOException {
		Map<String, String> champs = new HashMap<String, String>();
		for (String paire : corps.split("&")) {
			int egal = paire.indexOf('=');
			if (egal > 0) {
				champs.put(URLDecoder.decode(paire.substring(0, egal), "UTF-8"), URLDecoder.decode(paire.substring(egal + 1), "UTF-8"));
			}
		}
		return champs;
	}

	private static String lire(InputStream in) throws IOException {
		ByteArrayOutputStream contenu = new ByteArrayOutputStream();
		byte[] tampon = new byte[4096];
		for (int n; (n = in.read(tampon)) > 0;) {
			contenu.write(tampon, 0, n);
		}
		return contenu.toString("UTF-8");
	}

	private static void repondre(HttpExchange echange, int code, String json) throws IOException {
		byte[] octets = json.getBytes(StandardCharsets.UTF_8);
		echange.getResponseHeaders().set("Content-Type", "application/json");
		echange.sendResponseHeaders(code, octets.length);
		OutputStream out = echange.getResponseBody();
		out.write(octets);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		OneDriveStub stub = new OneDriveStub(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		stub.start();
		System.out.println("OneDrive stand-in on http://localhost:" + stub.getPort());
	}
}
