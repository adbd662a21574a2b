package standin;

import com.google.protobuf.ByteString;
import com.welvaren.sdk.ocs.ChatProto.Chat;
import com.welvaren.sdk.ocs.ChatProto.Chat.CmdType;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the customer-service (ocs) servers. The chat: TCP on 127.0.0.1:OCS_PORT, frames of a
 * 4-byte big-endian length and an ocs.Chat both ways. A handshake opens the user's session (or takes
 * up the open one); each client message gets a MESSAGE_ACK with its msg_id, heartbeats are answered,
 * and an agent answers each user message a second later with one made from it (text quoted back, an
 * image sent back); a goodbye ends the session with a rating prompt. Answers for a user with no link
 * wait for the next handshake. HTTP beside it: the image upload (multipart), the uploaded images and
 * their thumbnails (url~WxH), and the session score, signed with the client's ocs key as NetOcs signs.
 */
public class OcsStandIn {
	static final String[] AGENTS = { "Anna", "Bruno", "Chen" };
	static final Map<Integer, Session> open = new ConcurrentHashMap<>();
	static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** The file part of the multipart request this thread is handling. */
	static final ThreadLocal<byte[]> file = new ThreadLocal<>();
	static final ScheduledExecutorService agent = Executors.newSingleThreadScheduledExecutor();
	static final AtomicInteger seq = new AtomicInteger((int) (StandInServer.STARTED % 100000) * 100);
	static final AtomicInteger msgIds = new AtomicInteger(2_000_000_000);

	static class Session {
		final String id, key;
		final int user, kf;
		final List<Chat> held = new ArrayList<>();
		volatile Link link;
		volatile boolean ended;
		int mark;

		Session(int user, String key) {
			this.user = user;
			this.key = key;
			int n = seq.incrementAndGet();
			id = "" + n;
			kf = 101 + n % AGENTS.length;
		}

		Chat.Builder chat(CmdType cmd, int type, String content) {
			return Chat.newBuilder().setVer(1).setCmd(cmd).setSender(Chat.MsgSender.SERVER).setUserId(user)
					.setSessionId(ByteString.copyFromUtf8(id)).setTimestamp((int) (System.currentTimeMillis() / 1000))
					.setContentType(type).setContent(ByteString.copyFromUtf8(content));
		}

		/** The agent's message: on the user's link, or held for the next handshake. */
		synchronized void say(int type, String content) {
			Chat c = kv(chat(CmdType.MESSAGE_ANS, type, content).setMsgId(msgIds.incrementAndGet()), "kfid", "" + kf, "kfname",
					AGENTS[kf - 101]).build();
			Link l = link;
			try {
				if (l == null) {
					throw new IOException("no link");
				}
				l.send(c);
				log(c, "sent");
			} catch (IOException e) {
				held.add(c);
				log(c, "held");
			}
		}
	}

	/** Starts the chat's listener: one thread a link. */
	static void listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					daemon(() -> new Link(s).run());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		System.out.println("OcsStandIn: chat on 127.0.0.1:" + port);
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static class Link {
		final Socket s;
		Session ses;

		Link(Socket s) {
			this.s = s;
		}

		void run() {
			try (Socket s = this.s) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					Chat c = Chat.parseFrom(b);
					log(c, answer(c));
				}
			} catch (IOException e) {
				// the client closed the link (or sent what is no ocs.Chat)
			} finally {
				if (ses != null && ses.link == this) {
					ses.link = null;
				}
			}
		}

		synchronized void send(Chat c) throws IOException {
			byte[] b = c.toByteArray();
			s.getOutputStream().write(ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array());
		}

		String answer(Chat c) throws IOException {
			Map<String, String> kv = kv(c);
			int user = c.getUserId();
			switch (c.getCmd()) {
			case HANDSHAKE_REQ:
				String cid = kv.get("client_id"), key = StandInServer.key(String.valueOf(cid), "ocs");
				String lack = user <= 0 || !("" + user).equals(kv.get("user_id")) ? "user_id"
						: StandInServer.empty(cid) || !key.equals(kv.get("ocs_key")) ? "ocs_key"
								: StandInServer.empty(kv.get("token")) ? "token" : null;
				if (lack != null) {
					send(kv(reply(CmdType.HANDSHAKE_NAK, user, 0).toBuilder(), "errcode", "2").build());
					return "HANDSHAKE_NAK errcode=2 (" + lack + ")";
				}
				Session was = open.get(user);
				ses = was != null && !was.ended && was.key.equals(key) ? was : new Session(user, key);
				open.put(user, ses);
				sessions.put(ses.id, ses);
				synchronized (ses) {
					ses.link = this;
					send(kv(ses.chat(CmdType.HANDSHAKE_ACK, 0, ""), "sessionid", ses.id, "kfid", "" + ses.kf, "kfname",
							AGENTS[ses.kf - 101], "server_time", "" + System.currentTimeMillis() / 1000).build());
					for (Chat h : ses.held) {
						send(h);
						log(h, "sent");
					}
					ses.held.clear();
				}
				return "HANDSHAKE_ACK sessionid=" + ses.id;
			case HEART_BEAT_REQ:
				send(reply(CmdType.HEART_BEAT_RES, user, 0));
				return "HEART_BEAT_RES";
			case MESSAGE_ASK:
				if (ses == null || ses.ended) {
					send(kv(reply(CmdType.HANDSHAKE_NAK, user, 0).toBuilder(), "errcode", "3").build());
					return "HANDSHAKE_NAK errcode=3 (no session)";
				}
				send(reply(CmdType.MESSAGE_ACK, user, c.getMsgId()));
				Session s = ses;
				String text = c.getContent().toStringUtf8();
				int type = c.getContentType();
				boolean bye = type == 1 && text.matches("(?is).*\\b(bye|goodbye)\\b.*|.*再见.*");
				if (type == 1 || type == 2) {
					agent.schedule(() -> {
						s.say(type, type == 2 ? text : bye ? "Thank you, goodbye!" : "You wrote: " + StandInServer.esc(text));
						if (bye) { // the agent ends the session and asks for a rating
							s.ended = true;
							open.remove(user, s);
							s.say(4, "");
						}
					}, 1, TimeUnit.SECONDS);
				}
				return "MESSAGE_ACK msg_id=" + c.getMsgId();
			default: // HEART_BEAT_RES, and MESSAGE_ACK confirming an agent's message
				return "";
			}
		}

		Chat reply(CmdType cmd, int user, int msgId) {
			return Chat.newBuilder().setVer(1).setCmd(cmd).setSender(Chat.MsgSender.SERVER).setUserId(user)
					.setSessionId(ByteString.copyFromUtf8(ses != null ? ses.id : "0")).setMsgId(msgId)
					.setTimestamp((int) (System.currentTimeMillis() / 1000)).build();
		}
	}

	static Chat.Builder kv(Chat.Builder b, String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			b.addKvPair(Chat.Parameter.newBuilder().setKey(ByteString.copyFromUtf8(kv[i])).setVal(ByteString.copyFromUtf8(kv[i + 1])));
		}
		return b;
	}

	static Map<String, String> kv(Chat c) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Chat.Parameter p : c.getKvPairList()) {
			m.put(p.getKey().toStringUtf8(), p.getVal().toStringUtf8());
		}
		return m;
	}

	/** One request-log line a frame: "TCP ocs/<cmd> {fields} -> what came of it". */
	static void log(Chat c, String result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", c.getUserId());
		m.put("session_id", c.getSessionId().toStringUtf8());
		m.put("msg_id", c.getMsgId());
		m.put("content_type", c.getContentType());
		m.put("content", c.getContent().toStringUtf8());
		m.putAll(kv(c));
		StandInServer.log.println("TCP ocs/" + c.getCmd() + " " + m + " -> " + result);
	}

	/** Puts a multipart/form-data body's fields into p; a file part gives its file name there, its bytes to file. */
	static void multipart(String type, byte[] body, Map<String, String> p) {
		file.remove();
		Matcher b = Pattern.compile("^multipart/.*boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) {
			return;
		}
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(h < 0 ? "" : part.substring(0, h));
			if (n.find()) {
				byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				if (n.group(3) != null) {
					file.set(v);
				}
				p.put(n.group(1), n.group(3) != null ? n.group(3) : new String(v, StandardCharsets.UTF_8));
			}
		}
	}

	static Object answer(String host, String path, Map<String, String> p) throws IOException {
		switch (host + path) {
		case "api.example/api/work/upload/":
			return upload(p);
		case "sdk-vendor.example/api/work/session_mark/":
			return mark(p);
		}
		return host.equals("api.example") && path.startsWith("/ocs/image/") ? image(path) : null;
	}

	static boolean signed(Session s, Map<String, String> p, String... parts) {
		return s != null && StandInServer.md5((String.join("", parts) + s.key).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(p.get("sign"));
	}

	static String upload(Map<String, String> p) throws IOException {
		Session s = sessions.get(String.valueOf(p.get("session_id")));
		byte[] f = file.get();
		file.remove();
		String why = s == null ? "unknown session_id" : !signed(s, p, s.id, p.get("ts")) ? "bad sign" : s.ended ? "session ended"
				: f == null ? "image_name required" : ImageIO.read(new ByteArrayInputStream(f)) == null ? "not an image" : null;
		if (why != null) {
			return StandInServer.json(StandInServer.map("code", 0, "msg", why));
		}
		String name = "/ocs/image/" + seq.incrementAndGet() + (p.get("image_name").toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		uploads.put(name, f);
		return StandInServer.json(StandInServer.map("code", 1, "msg", "http://api.example" + name));
	}

	static String mark(Map<String, String> p) {
		Session s = sessions.get(String.valueOf(p.get("session_id")));
		String m = String.valueOf(p.get("mark"));
		String why = s == null ? "unknown session_id" : !m.matches("[1-5]") ? "mark must be 1-5"
				: !signed(s, p, s.id, p.get("ts"), m) ? "bad sign" : null;
		if (why != null) {
			return StandInServer.json(StandInServer.map("code", 0, "msg", why));
		}
		s.mark = Integer.parseInt(m);
		return StandInServer.json(StandInServer.map("code", 1, "msg", "session " + s.id + " marked " + m));
	}

	/** An uploaded image, or with "~WxH" its thumbnail: scaled to fit that box, in the same format. */
	static byte[] image(String path) throws IOException {
		int t = path.indexOf('~');
		byte[] b = uploads.get(t < 0 ? path : path.substring(0, t));
		Matcher wh = Pattern.compile("~(\\d+)x(\\d+)$").matcher(path);
		if (b == null || t < 0 || !wh.find()) {
			return t < 0 ? b : null;
		}
		BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
		double k = Math.min(1, Math.min(Double.parseDouble(wh.group(1)) / im.getWidth(), Double.parseDouble(wh.group(2)) / im.getHeight()));
		int w = Math.max(1, (int) (im.getWidth() * k)), h = Math.max(1, (int) (im.getHeight() * k));
		BufferedImage th = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		th.getGraphics().drawImage(im.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(th, path.substring(0, t).endsWith(".png") ? "png" : "jpg", o);
		return o.toByteArray();
	}
}
