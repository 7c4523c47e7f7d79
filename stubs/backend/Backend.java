/*
 * Serves each request under one lock: handle, lastCode and student are all synchronized, so a
 * test's reads never run in the middle of a request. Fields come from a JSON or form body and then
 * the query, which overwrites a body field of the same name. A RuntimeException while answering,
 * such as an unknown studentId, still gets status 200 with a JSON error. An unknown endpoint gets
 * 404, and a /banners/ path is sent back as a file from stubs.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the app's own backend (PHP endpoints on several hosts), which can't be had here:
 * an HTTP server on 127.0.0.1 at a free port that answers by the endpoint's file name, whatever
 * host or folder the URL names. It reads form fields, JSON bodies and the query alike, and keeps
 * students in memory, seeded from stubs/students.json; ids are 1, 2, ... in that order. Every
 * reply is computed from the request and the stored students. The SMS sign-in service is a plain
 * stand-in: it prints "code for NUMBER: CODE" instead of sending an SMS. The chat answerer
 * (deepTETA.php) is a plain stand-in too. The app reaches it through the system property
 * "backend" = url().
 */
public class Backend {
	
	/** Points a session costs, the price BuyTicketActivity shows. */
	public static final int SESSION_PRICE = 50;
	
	private final HttpServer server;
	private final HashMap<Integer, Map<String, Object>> students = new HashMap<>();
	private final HashMap<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new Gson();
	
	public Backend() throws IOException {
		ArrayList<Map<String, Object>> seed = gson.fromJson(new FileReader("stubs/students.json", StandardCharsets.UTF_8), new TypeToken<ArrayList<Map<String, Object>>>(){}.getType());
		for (Map<String, Object> student : seed) {
			student.put("TotalScore", ((Number) student.get("TotalScore")).intValue());
			students.put(students.size() + 1, student);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}
	
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	/** The code last sent to a number: what the SMS would carry. */
	public synchronized String lastCode(String number) {
		return codes.get(number);
	}
	
	public synchronized Map<String, Object> student(int id) {
		return students.get(id);
	}
	
	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/banners/")) {
			send(exchange, 200, "image/png", Files.readAllBytes(new File("stubs" + path).toPath()));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		HashMap<String, String> in = new HashMap<>();
		if (body.startsWith("{")) {
			Map<String, Object> json = gson.fromJson(body, new TypeToken<Map<String, Object>>(){}.getType());
			json.forEach((key, value) -> in.put(key, String.valueOf(value)));
		}
		else {
			fields(body, in);
		}
		fields(exchange.getRequestURI().getRawQuery(), in);
		Map<String, Object> out;
		try {
			out = answer(endpoint, in, exchange.getRequestHeaders().getFirst("Host"));
		} catch (RuntimeException e) {
			out = Map.of("status", "error", "message", "bad request: " + e.getMessage());
		}
		if (out == null) {
			send(exchange, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
	}
	
	private Map<String, Object> answer(String endpoint, HashMap<String, String> in, String host) {
		switch (endpoint) {
			case "SendCode.php": {
				String number = in.get("number");
				if ("send".equals(in.get("method"))) {
					if (number == null || !number.matches("0[0-9]{10}")) {
						return Map.of("status", "error", "message", "invalid number", "error", "شماره نامعتبر");
					}
					String code = String.format("%06d", random.nextInt(1000000));
					codes.put(number, code);
					System.out.println("code for " + number + ": " + code);
					return Map.of("status", "success", "message", "code sent");
				}
				if (codes.get(number) != null && codes.get(number).equals(in.get("code"))) {
					return Map.of("status", "success", "message", "کد تایید شد");
				}
				return Map.of("status", "error", "message", "کد اشتباه است");
			}
			case "find_student_by_number.php": {
				Integer id = idOf(in.get("number"));
				if (id == null) {
					return Map.of("status", "error", "message", "number error");
				}
				return Map.of("status", "success", "studentId", id, "message", "خوش آمدید");
			}
			case "addStudent.php": {
				if (idOf(in.get("StdNumber")) != null) {
					return Map.of("message", "Student with this number already exists.");
				}
				HashMap<String, Object> student = new HashMap<>();
				student.put("StdName", in.get("StdName"));
				student.put("StdFatherName", in.get("StdFatherName"));
				student.put("StdNumber", in.get("StdNumber"));
				student.put("TotalScore", 0);
				students.put(students.size() + 1, student);
				return Map.of("message", "Student added successfully.");
			}
			case "get_student_complete_info.php": {
				Map<String, Object> student = find(in.get("studentId"));
				HashMap<String, Object> out = new HashMap<>();
				out.put("StdName", student.get("StdName"));
				out.put("StdFatherName", student.get("StdFatherName"));
				out.put("StdNumber", student.get("StdNumber"));
				return out;
			}
			case "updateStudent.php": {
				Map<String, Object> student = find(in.get("studentId"));
				student.put("StdName", in.get("studentFullName"));
				student.put("StdFatherName", in.get("fatherName"));
				student.put("StdNumber", in.get("number"));
				return Map.of("message", "Student updated successfully.");
			}
			case "getTotalScore.php":
				return Map.of("TotalScore", String.valueOf(find(in.get("studentId")).get("TotalScore")));
			case "BuySans.php": {
				Map<String, Object> student = find(in.get("student_id"));
				int count = Integer.parseInt(in.get("sans_count"));
				int score = (Integer) student.get("TotalScore");
				if (count < 1 || count * SESSION_PRICE > score) {
					return Map.of("message", "امتیاز کافی نیست");
				}
				student.put("TotalScore", score - count * SESSION_PRICE);
				student.put("Sans", (Integer) student.getOrDefault("Sans", 0) + count);
				return Map.of("message", count + " جلسه خریداری شد");
			}
			case "menu.json": {
				ArrayList<Map<String, Object>> banners = new ArrayList<>();
				String[] files = new File("stubs/banners").list();
				Arrays.sort(files);
				for (String file : files) {
					String image = "http://" + host + "/banners/" + file;
					banners.add(Map.of("banner", image, "url", image));
				}
				return Map.of("banner", banners);
			}
			case "deepTETA.php":
				return Map.of("data", "پرسیدی: «" + in.get("text").replace("-", " ") + "». پاسخ این پرسش را در درس ها پیدا می کنی.");
			default:
				return null;
		}
	}
	
	/** Looks a student up by id as the app sends it back: "3", "3.0" or 3. */
	private Map<String, Object> find(String id) {
		Map<String, Object> student = students.get((int) Double.parseDouble(id));
		if (student == null) {
			throw new IllegalArgumentException("no student " + id);
		}
		return student;
	}
	
	private Integer idOf(String number) {
		for (Map.Entry<Integer, Map<String, Object>> student : students.entrySet()) {
			if (student.getValue().get("StdNumber").equals(number)) {
				return student.getKey();
			}
		}
		return null;
	}
	
	private static void fields(String encoded, HashMap<String, String> in) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}
	
	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
