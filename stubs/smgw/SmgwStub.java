/*
 * Stand-in for the carrier's SMGP 3.0 gateway (SMGW), so that the library can be tried and tested
 * without one. It checks logins, takes submits, answers link tests and logouts, and delivers the
 * messages typed on its standard input and the status reports that submits ask for.
 *
 *   java stubs/smgw/SmgwStub.java config/smgpc.ini
 *
 * then type SRC DEST TEXT lines to deliver TEXT from SRC to DEST.
 */
package smgw;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class SmgwStub {

	private final String cpId;
	private final String shareKey;
	private final ServerSocket server;
	private final Thread acceptor = new Thread(this::accept);
	private final List<Link> links = new ArrayList<Link>();
	private final LinkedList<Delivery> waiting = new LinkedList<Delivery>();
	private final List<String> log = new ArrayList<String>();
	private long lastMsgId;
	private int seq;

	/** One client link; loginMode stays -1 until a login is accepted. */
	private static class Link {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		volatile int loginMode = -1;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void send(int requestId, int sequenceId, byte[] body) throws IOException {
			out.writeInt(12 + body.length);
			out.writeInt(requestId);
			out.writeInt(sequenceId);
			out.write(body);
			out.flush();
		}
	}

	/** A Deliver body waiting for a receiving link, with the line printed when it goes. */
	private static class Delivery {
		final byte[] body;
		final String line;

		Delivery(byte[] body, String line) {
			this.body = body;
			this.line = line;
		}
	}

	/** Listens on 127.0.0.1 at port for the account cpId with its shared secret. */
	public SmgwStub(int port, String cpId, String shareKey) throws IOException {
		this.cpId = cpId;
		this.shareKey = shareKey;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptor.start();
	}

	/** Hands in a message from src to dest, as a line typed on standard input does. */
	public void deliver(String src, String dest, String text) throws IOException {
		queue(src, dest, 0, text.getBytes("GBK"));
	}

	/** The lines printed so far: logins, submits (the accepted ones with MsgID, numbers and text), deliveries and logouts. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** Stops listening and drops every link; the port is free again on return. */
	public void close() throws IOException, InterruptedException {
		server.close();
		acceptor.join();
		synchronized (this) {
			for (Link link : links) {
				link.socket.close();
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				final Link link = new Link(server.accept());
				synchronized (this) {
					links.add(link);
				}
				new Thread(() -> serve(link)).start();
			}
		} catch (IOException e) {
			// close() stopped listening
		}
	}

	private void serve(Link link) {
		try {
			while (true) {
				int length = link.in.readInt();
				int requestId = link.in.readInt();
				int sequenceId = link.in.readInt();
				byte[] body = new byte[length - 12];
				link.in.readFully(body);
				if (requestId == 1) {
					login(link, sequenceId, body);
				} else if (requestId == 2) {
					submit(link, sequenceId, body);
				} else if (requestId == 4) {
					link.send(0x80000004, sequenceId, new byte[0]);
				} else if (requestId == 6) {
					print("logout " + cpId);
					link.send(0x80000006, sequenceId, new byte[0]);
				}
				// a Deliver_Resp (0x80000003) needs no answer
			}
		} catch (Exception e) {
			// the client closed the link, or close() dropped it
		}
		synchronized (this) {
			links.remove(link);
		}
		try {
			link.socket.close();
		} catch (IOException e) {
		}
	}

	private void login(Link link, int sequenceId, byte[] body) throws Exception {
		String clientId = text(body, 0, 8);
		byte[] authenticator = Arrays.copyOfRange(body, 8, 24);
		String timestamp = String.format("%010d", ByteBuffer.wrap(body, 25, 4).getInt());
		byte[] expected = md5(cpId.getBytes(), new byte[7], shareKey.getBytes(), timestamp.getBytes());
		int status = clientId.equals(cpId) && Arrays.equals(authenticator, expected) ? 0 : 21;
		byte[] statusBytes = ByteBuffer.allocate(4).putInt(status).array();
		byte[] reply = ByteBuffer.allocate(21).put(statusBytes)
				.put(md5(statusBytes, authenticator, shareKey.getBytes())).put((byte) 0x30).array();
		link.send(0x80000001, sequenceId, reply);
		if (status != 0) {
			print("login refused " + clientId);
			link.socket.close();
			return;
		}
		link.loginMode = body[24];
		print("login " + clientId + " mode " + link.loginMode);
		pump();
	}

	private void submit(Link link, int sequenceId, byte[] body) throws IOException {
		int count = body.length > 104 ? body[104] & 0xff : 0;
		int at = 105 + 21 * count;
		int msgLength = body.length > at ? body[at] & 0xff : -1;
		if (count == 0 || body.length != at + 1 + msgLength + 8) {
			print("submit refused, status 10");
			link.send(0x80000002, sequenceId, ByteBuffer.allocate(14).put(new byte[10]).putInt(10).array());
			return;
		}
		byte[] msgId = nextMsgId();
		String src = text(body, 62, 21);
		String[] dests = new String[count];
		for (int i = 0; i < count; i++) {
			dests[i] = text(body, 105 + 21 * i, 21);
		}
		String text = new String(body, at + 1, msgLength, body[27] == 8 ? "UTF-16BE" : "GBK");
		print("submit " + new String(msgId) + " from " + src + " to " + String.join(",", dests) + ": " + text);
		link.send(0x80000002, sequenceId, ByteBuffer.allocate(14).put(msgId).putInt(0).array());
		if (body[1] == 1) {
			String time = new SimpleDateFormat("yyMMddHHmm").format(new Date());
			for (String dest : dests) {
				queue(dest, src, 1, ("id:" + new String(msgId) + " sub:001 dlvrd:001 submit date:" + time
						+ " done date:" + time + " stat:DELIVRD err:000").getBytes());
			}
		}
	}

	private void queue(String src, String dest, int isReport, byte[] content) throws IOException {
		byte[] body = ByteBuffer.allocate(77 + content.length).put(nextMsgId()).put((byte) isReport)
				.put((byte) (isReport == 1 ? 0 : 15))
				.put(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes())
				.put(Arrays.copyOf(src.getBytes(), 21)).put(Arrays.copyOf(dest.getBytes(), 21))
				.put((byte) content.length).put(content).array();
		String line = "deliver " + (isReport == 1 ? "report" : "message") + " from " + src + " to " + dest + ": "
				+ new String(content, "GBK");
		synchronized (this) {
			waiting.add(new Delivery(body, line));
		}
		pump();
	}

	/** Sends what waits to the first link logged in to receive (LoginMode 1 or 2). */
	private synchronized void pump() {
		for (Link link : links) {
			if (link.loginMode != 1 && link.loginMode != 2) {
				continue;
			}
			try {
				while (!waiting.isEmpty()) {
					link.send(3, ++seq, waiting.peek().body);
					print(waiting.remove().line);
				}
			} catch (IOException e) {
				System.out.println("deliver failed: " + e);
			}
			return;
		}
	}

	private synchronized byte[] nextMsgId() {
		return String.format("%010d", ++lastMsgId).getBytes();
	}

	private void print(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println(line);
	}

	private static String text(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off);
	}

	private static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md.update(part);
		}
		return md.digest();
	}

	/** Reads ServerPort, CpId and CpShareKey from the settings file, then delivers each SRC DEST TEXT line typed. */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		settings.load(new FileReader(args.length > 0 ? args[0] : "config/smgpc.ini"));
		int port = Integer.parseInt(settings.getProperty("ServerPort").trim());
		SmgwStub stub = new SmgwStub(port, settings.getProperty("CpId").trim(), settings.getProperty("CpShareKey").trim());
		System.out.println("SMGW stand-in listening on 127.0.0.1:" + port + "; type SRC DEST TEXT to deliver");
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null) {
			String[] parts = line.trim().split(" +", 3);
			if (parts.length == 3) {
				stub.deliver(parts[0], parts[1], parts[2]);
			} else {
				System.out.println("type SRC DEST TEXT");
			}
		}
	}
}
