// Stand-in for the SMS provider's HTTP gateway, which can't be reached from here; not the provider's code.
// Reached as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the gateway URLs stay as they are.
// Start: java stubs/SmsGatewayStandIn.java PORT REG PWD BALANCE

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SmsGatewayStandIn {

	record Held(Date at, String[] phones, String source, String text) {
	}

	static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	static final List<Held> held = new ArrayList<>();
	static String reg, pwd;
	static int balance, total, waiting, succeeded, failed;

	public static void main(String[] args) throws IOException {
		reg = args[1];
		pwd = args[2];
		balance = Integer.parseInt(args[3]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sdkhttp/", SmsGatewayStandIn::answer);
		server.start();
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(SmsGatewayStandIn::sendDue, 1, 1, TimeUnit.SECONDS);
		out.println("SMS gateway stand-in on 127.0.0.1:" + args[0] + ", account " + reg + ", balance " + balance);
	}

	static synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (!reg.equals(form.get("reg")) || !pwd.equals(form.get("pwd"))) {
			answer = "result=-1&message=wrong reg or pwd";
		} else if (path.endsWith("/sendsms.aspx")) {
			answer = send(form, null);
		} else if (path.endsWith("/sendschsms.aspx")) {
			answer = send(form, form.getOrDefault("tim", ""));
		} else if (path.endsWith("/getbalance.aspx")) {
			answer = "result=0&balance=" + balance;
		} else if (path.endsWith("/getmtreport.aspx")) {
			answer = "result=0&total=" + total + "&waitnum=" + waiting + "&sendingnum=0&sucessnum=" + succeeded
					+ "&failnum=" + failed;
		} else {
			answer = "result=-9&message=unknown address";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String send(Map<String, String> form, String tim) {
		String phone = form.getOrDefault("phone", ""), text = form.get("content");
		if (phone.isEmpty() || text == null) {
			return "result=-2&message=phone and content are needed";
		}
		Date at = new Date();
		if (tim != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setLenient(false);
			try {
				at = format.parse(tim);
			} catch (ParseException e) {
				return "result=-4&message=tim is not yyyy-MM-dd HH:mm:ss";
			}
		}
		String[] phones = phone.split(",");
		if (phones.length > balance) {
			return "result=-3&message=balance too low";
		}
		balance -= phones.length;
		total += phones.length;
		waiting += phones.length;
		held.add(new Held(at, phones, form.getOrDefault("sourceadd", ""), text));
		sendDue();
		return "result=0&message=accepted";
	}

	static synchronized void sendDue() {
		Date now = new Date();
		for (Held sms : new ArrayList<>(held)) {
			if (sms.at().after(now)) {
				continue;
			}
			held.remove(sms);
			waiting -= sms.phones().length;
			for (String phone : sms.phones()) {
				if (phone.matches("1\\d{10}")) {
					succeeded++;
					out.println("sent to " + phone + " from [" + sms.source() + "]: " + sms.text());
				} else {
					failed++;
					out.println("failed, not an 11-digit mobile number: " + phone);
				}
			}
		}
	}
}
