/*
 * Stand-in for the price-control server that the app syncs its item lists from and sends its surveys
 * to; the real server can't be had here. JDK only. It serves the two paths the app posts to, reads its
 * districts, bazars, items and registered devices from a JSON data file, and keeps each accepted
 * survey as one JSON line in a file it names at start, with the survey's pictures beside it.
 *
 * Start: java stubs/pricecontrol/PriceControlServer.java PORT DATA_FILE
 */
package pricecontrol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PriceControlServer {

	static final String API = "/RamzanPriceControl/APIs/";

	private final HttpServer server;
	private final Map<String, Object> data;
	/** IMEI to District_ID, from the data file and from each sync that names a district. */
	private final Map<String, String> devices = new ConcurrentHashMap<>();
	private final Path surveys;
	private int surveyCount = 0;

	@SuppressWarnings("unchecked")
	public PriceControlServer(int port, Path dataFile) throws IOException {
		data = (Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).value();
		for (Map.Entry<String, Object> device : ((Map<String, Object>) data.get("devices")).entrySet())
			devices.put(device.getKey(), String.valueOf(device.getValue()));
		surveys = Files.createTempDirectory("price-control").resolve("surveys.jsonl");
		Files.createFile(surveys);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(API + "GetItemsInfoAPI.aspx", exchange -> answer(exchange, itemsInfo(Multipart.parse(exchange))));
		server.createContext(API + "InsertActivityAPI.aspx", exchange -> answer(exchange, insertActivity(Multipart.parse(exchange))));
		server.start();
	}

	/** The file that holds one JSON line per accepted survey. */
	public Path surveys() {
		return surveys;
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, Object> status(boolean ok, String message) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("Status", String.valueOf(ok));
		body.put("Message", message);
		return body;
	}

	/** The entry of the data file's list whose key field has the given value. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> find(String list, String key, String value) {
		for (Object entry : (List<Object>) data.get(list))
			if (String.valueOf(((Map<String, Object>) entry).get(key)).equals(value))
				return (Map<String, Object>) entry;
		return null;
	}

	/** A District_ID that the data knows registers the IMEI to it; otherwise the IMEI's own district. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> itemsInfo(Map<String, Multipart.Part> form) {
		String imei = Multipart.text(form, "IMEI_No");
		String districtId = Multipart.text(form, "District_ID");
		if (districtId.isEmpty())
			districtId = devices.getOrDefault(imei, "");
		Map<String, Object> district = find("districts", "District_ID", districtId);
		if (district == null)
			return status(false, "District not found");
		devices.put(imei, districtId);
		List<Object> bazarNames = (List<Object>) district.get("Bazars"), itemIds = (List<Object>) district.get("Items");
		if (itemIds.isEmpty())
			return status(false, "No record found");

		Map<String, Object> body = status(true, "Items synced for " + district.get("District_Name"));
		body.put("District_ID", districtId);
		body.put("Department_ID", String.valueOf(district.get("Department_ID")));
		body.put("Department_Name", district.get("Department_Name"));
		List<Object> bazars = new ArrayList<>();
		for (Object name : bazarNames)
			bazars.add(Map.of("Bazar_Name", name));
		body.put("Bazars", bazars);
		List<Object> items = new ArrayList<>();
		for (Object id : itemIds) {
			Map<String, Object> item = find("items", "Item_ID", String.valueOf(id));
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("Item_ID", String.valueOf(id));
			entry.put("Item_Name", item.containsKey("Unit") ? item.get("Name") + " (" + item.get("Unit") + ")" : item.get("Name"));
			if (item.containsKey("Price"))
				entry.put("Item_Price", String.valueOf(item.get("Price")));
			items.add(entry);
		}
		body.put("Items", items);
		return body;
	}

	/** Checks a survey and, when it holds together, keeps it with its pictures. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> insertActivity(Map<String, Multipart.Part> form) throws IOException {
		String type = Multipart.text(form, "activity_type");
		if (!devices.containsKey(Multipart.text(form, "imei_number")))
			return status(false, "Device not registered");
		if (!type.matches("[1-4]"))
			return status(false, "Unknown activity type " + type);
		if (Multipart.text(form, "gps_location").isEmpty())
			return status(false, "Location missing");
		if (Multipart.text(form, "bazar").isEmpty())
			return status(false, "Bazar missing");

		Map<String, Object> survey = new LinkedHashMap<>();
		for (String field : new String[] { "imei_number", "activity_type", "gps_location", "bazar", "is_operational", "picture_count" })
			if (form.containsKey(field))
				survey.put(field, Multipart.text(form, field));
		if (!type.equals("3")) {
			List<Object> items;
			try {
				items = (List<Object>) new Json(Multipart.text(form, "Items")).value();
			} catch (RuntimeException e) {
				return status(false, "Items unreadable");
			}
			for (Object item : items) {
				String id = String.valueOf(((Map<String, Object>) item).get("commodity_id"));
				if (find("items", "Item_ID", id) == null)
					return status(false, "Unknown item " + id);
			}
			survey.put("Items", items);
		} else {
			int count = 0;
			while (form.containsKey("picture_" + (count + 1)))
				count++;
			if (!String.valueOf(count).equals(Multipart.text(form, "picture_count")))
				return status(false, "Expected " + Multipart.text(form, "picture_count") + " pictures, got " + count);
		}

		int number = ++surveyCount;
		List<Object> pictures = new ArrayList<>();
		for (Multipart.Part part : form.values()) {
			if (part.fileName == null)
				continue;
			String name = number + "-" + part.name + ".jpg";
			Files.write(surveys.resolveSibling(name), part.content);
			pictures.add(name);
		}
		survey.put("pictures", pictures);
		Files.write(surveys, (Json.write(survey) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		return status(true, "Activity received");
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/pricecontrol/PriceControlServer.java PORT DATA_FILE");
			System.exit(2);
		}
		PriceControlServer server = new PriceControlServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Price-control server on 127.0.0.1:" + args[0] + ", surveys kept in " + server.surveys());
	}

	/** The parts of a multipart/form-data request, by field name. */
	static class Multipart {
		static class Part {
			String name, fileName;
			byte[] content;
		}

		static String text(Map<String, Part> form, String name) {
			Part part = form.get(name);
			return part == null ? "" : new String(part.content, StandardCharsets.UTF_8).trim();
		}

		static Map<String, Part> parse(HttpExchange exchange) throws IOException {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, Part> form = new LinkedHashMap<>();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			int at = type.indexOf("boundary=");
			if (at < 0)
				return form;
			byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headersFrom = start + boundary.length + 2;
				int end = indexOf(body, boundary, headersFrom);
				if (end < 0)
					break;
				int headersTo = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
				String headers = new String(body, headersFrom, headersTo - headersFrom, StandardCharsets.UTF_8);
				Part part = new Part();
				part.name = attribute(headers, "name");
				part.fileName = attribute(headers, "filename");
				part.content = java.util.Arrays.copyOfRange(body, headersTo + 4, end - 2);
				form.put(part.name, part);
				start = end;
			}
			return form;
		}

		private static String attribute(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++)
					if (data[i + j] != pattern[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	/** Reads and writes the JSON that the data file, the Items field and the answers use. */
	static class Json {
		private final String text;
		private int at = 0;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				for (skip(); text.charAt(at) != '}'; skip()) {
					String key = (String) value();
					skip();
					expect(':');
					map.put(key, value());
					skip();
					if (text.charAt(at) == ',')
						at++;
				}
				at++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				for (skip(); text.charAt(at) != ']'; skip()) {
					list.add(value());
					skip();
					if (text.charAt(at) == ',')
						at++;
				}
				at++;
				return list;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (at++; text.charAt(at) != '"'; at++) {
					char ch = text.charAt(at);
					if (ch == '\\') {
						ch = text.charAt(++at);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else if ("bfnrt".indexOf(ch) >= 0)
							ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
					}
					sb.append(ch);
				}
				at++;
				return sb.toString();
			}
			int from = at;
			while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0)
				at++;
			String word = text.substring(from, at);
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.equals("null"))
				return null;
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private void skip() {
			while (Character.isWhitespace(text.charAt(at)))
				at++;
		}

		private void expect(char c) {
			if (text.charAt(at++) != c)
				throw new IllegalArgumentException("'" + c + "' expected at " + (at - 1));
		}

		@SuppressWarnings("unchecked")
		static String write(Object value) {
			if (value instanceof Map) {
				StringBuilder sb = new StringBuilder("{");
				for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
					sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
				return sb.append('}').toString();
			}
			if (value instanceof List) {
				StringBuilder sb = new StringBuilder("[");
				for (Object item : (List<Object>) value)
					sb.append(sb.length() > 1 ? "," : "").append(write(item));
				return sb.append(']').toString();
			}
			if (value instanceof String) {
				StringBuilder sb = new StringBuilder("\"");
				for (char c : ((String) value).toCharArray())
					sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				return sb.append('"').toString();
			}
			return String.valueOf(value);
		}
	}
}
