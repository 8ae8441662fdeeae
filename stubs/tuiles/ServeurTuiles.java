package tuiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN for the map tile servers (OpenStreetMap tiles, the WMS plan, ortho, mowing and patrol
 * statistics servers, not reachable here): a small HTTP server on the JDK's
 * com.sun.net.httpserver answering every GET with a plain PNG tile, drawn here: a WMS GetMap
 * gets an image of its WIDTH x HEIGHT, half transparent when TRANSPARENT=TRUE, coloured after its
 * LAYERS; an OpenStreetMap-style /z/x/y.png gets an opaque 256 x 256 tile. Each tile has a darker
 * border. Every query is kept (path and parameters) for reading back.
 * <p>
 * Start: java -cp &lt;stub classes&gt; tuiles.ServeurTuiles [port] (default 8089), then set the
 * configuration keys "mce.carte.tuiles.port" to that port and "mce.carte.osm",
 * "mce.carte.wms.plan", "mce.carte.wms.ortho", "mce.carte.wms.fauchage" (and the "serveurWMSPrism"
 * setting) to localhost.
 */
public class ServeurTuiles {

	private final HttpServer serveur;

	/** requêtes reçues : chemin et paramètres */
	private final List<Map<String, String>> requetes = new ArrayList<Map<String, String>>();

	public ServeurTuiles(int port) throws IOException {
		serveur = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		serveur.createContext("/", this::tuile);
		serveur.start();
	}

	public static void main(String[] args) throws Exception {
		ServeurTuiles serveur = new ServeurTuiles(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Serveur de tuiles : http://localhost:" + serveur.getPort());
	}

	public int getPort() {
		return serveur.getAddress().getPort();
	}

	public void arreter() {
		serveur.stop(0);
	}

	public synchronized List<Map<String, String>> getRequetes() {
		return new ArrayList<Map<String, String>>(requetes);
	}

	private void tuile(HttpExchange echange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = echange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8").toUpperCase(), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		// The z/x/y path is only recorded; an OpenStreetMap server returns that tile's map.
		p.put("chemin", echange.getRequestURI().getPath());
		synchronized (this) {
			requetes.add(p);
		}
		int largeur = p.containsKey("WIDTH") ? Integer.parseInt(p.get("WIDTH")) : 256;
		int hauteur = p.containsKey("HEIGHT") ? Integer.parseInt(p.get("HEIGHT")) : 256;
		String couche = p.containsKey("LAYERS") ? p.get("LAYERS") : "osm";
		int alpha = "TRUE".equalsIgnoreCase(p.get("TRANSPARENT")) ? 128 : 255;
		// BBOX, FORMAT and REQUEST are ignored: even GetCapabilities gets a plain PNG, unlike a
		// WMS server, which draws the BBOX area and answers GetCapabilities with XML.
		byte[] png = png(largeur, hauteur, 0xA0A0A0 | (couche.hashCode() & 0x5F5F5F), alpha);
		echange.getResponseHeaders().set("Content-Type", "image/png");
		echange.sendResponseHeaders(200, png.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(png);
		}
	}

	/**
	 * Image PNG RGBA de la couleur donnée, bordée d'un trait deux fois plus sombre
	 */
	static byte[] png(int largeur, int hauteur, int rgb, int alpha) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < hauteur; y++) {
				z.write(0);
				for (int x = 0; x < largeur; x++) {
					boolean bord = x == 0 || y == 0 || x == largeur - 1 || y == hauteur - 1;
					int c = bord ? (rgb >> 1) & 0x7F7F7F : rgb;
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
					z.write(bord ? 255 : alpha);
				}
			}
		}
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(largeur);
		d.writeInt(hauteur);
		d.write(new byte[] { 8, 6, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		bloc(out, "IHDR", ihdr.toByteArray());
		bloc(out, "IDAT", pixels.toByteArray());
		bloc(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void bloc(ByteArrayOutputStream out, String type, byte[] donnees) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(donnees.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(donnees);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(donnees);
		d.writeInt((int) crc.getValue());
	}
}
