/*
 * Runs the SMGP client against an SmgwStub listening on a free loopback port, started before each
 * test and closed after it, following a disconnect. Each test writes a temporary settings file
 * through settings(), picks the ServiceMode through connect(), then checks the client's return
 * codes and the lines the stub logs for logins, submits, deliveries and logouts. Tests that
 * restart the gateway replace the stub field, so the @After step closes the newest one.
 */
package com.ut.smgp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ut.smgp.api.logic.smgpLogic;
import com.ut.smgp.api.structure.deliverStruct;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.submitStruct;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import smgw.SmgwStub;

public class SMGPTest {

	private int port;
	private SmgwStub stub;
	private SMGP smgp = new SMGP();

	@Before
	public void startGateway() throws IOException {
		// Binding port 0 picks a free port; the socket is closed again so the stub can bind that
		// same port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		stub = new SmgwStub(port, "10690001", "secret");
	}

	@After
	public void stop() throws Exception {
		// Runs even when a test never connected.
		smgp.SMGPDisconnect();
		stub.close();
	}

	/**
	 * Caller lines come after the base ones, and tests rely on them winning: CpShareKey=wrong
	 * leads to login refusal 21.
	 */
	private String settings(String... lines) throws IOException {
		File file = File.createTempFile("smgpc", ".ini");
		file.deleteOnExit();
		try (FileWriter out = new FileWriter(file)) {
			out.write("ServerIP=127.0.0.1\nServerPort=" + port + "\nCpId=10690001\nCpShareKey=secret\n"
					+ "ClientIP=127.0.0.1\nRequestTimeout=5000\nActiveTestCycle=200\n");
			for (String line : lines) {
				out.write(line + "\n");
			}
		}
		return file.getPath();
	}

	/**
	 * ServiceMode goes first so the caller's lines follow it in the file.
	 */
	private SMGP connect(int serviceMode, String... lines) throws IOException {
		String[] all = new String[lines.length + 1];
		all[0] = "ServiceMode=" + serviceMode;
		System.arraycopy(lines, 0, all, 1, lines.length);
		assertEquals(0, smgp.initSMGPAPI(settings(all)));
		return smgp;
	}

	/**
	 * MsgLength is the char count and content uses the platform charset, which match only for
	 * single-byte text such as the ASCII used here.
	 */
	private static submitStruct message(String text, int needReport, String... numbers) {
		submitStruct submit = new submitStruct();
		submit.setNeedReport(needReport);
		submit.setMsgFormat(15);
		submit.setSrcTermId("10690001");
		submit.setDestTermIdCount(numbers.length);
		submit.setDestTermId(numbers);
		submit.setMsgContent(text.getBytes());
		submit.setMsgLength(text.length());
		return submit;
	}

	/**
	 * Prefix match, so "login 10690001" counts every accepted login whatever its mode but not
	 * "login refused 10690001".
	 */
	private int count(String prefix) {
		int n = 0;
		for (String line : stub.log()) {
			n += line.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void loadsSettingsAndRefusesIncompleteOnes() throws IOException {
		assertEquals(0, smgp.initSMGPAPI(settings("ServiceMode=1")));
		// A file that does not exist gives 1, as does one lacking ServerIP below.
		assertEquals(1, smgp.initSMGPAPI(settings() + ".missing"));
		File noServer = File.createTempFile("smgpc", ".ini");
		noServer.deleteOnExit();
		try (FileWriter out = new FileWriter(noServer)) {
			out.write("ServerPort=8890\nCpId=10690001\nClientIP=127.0.0.1\n");
		}
		assertEquals(1, smgp.initSMGPAPI(noServer.getPath()));
	}

	@Test
	public void initApiAppliesDefaultsAndKeepsLoginModes() throws IOException {
		// Out-of-range values fall back: SubmitRetry -3 gives 2, ActiveTestCycle -1 gives 1000,
		// RequestTimeout -1 gives 30, LoginMode 7 gives 0, while LoginMode 1 and 2 are kept.
		initStruct init = new smgpLogic().initApi(settings("SubmitRetry=-3", "ActiveTestCycle=-1", "LoginMode=1"));
		assertEquals(2, init.getSubmitRetry());
		assertEquals(1000, init.getActiveTestCycle());
		assertEquals(1, init.getLoginMode());
		assertEquals(30, new smgpLogic().initApi(settings("RequestTimeout=-1")).getRequestTimeOut());
		assertEquals(2, new smgpLogic().initApi(settings("LoginMode=2")).getLoginMode());
		assertEquals(0, new smgpLogic().initApi(settings("LoginMode=7")).getLoginMode());
	}

	private void sendsOne(int serviceMode) throws IOException {
		submitStruct submit = message("hello", 0, "13800000001");
		assertEquals(0, connect(serviceMode).SMGPSendSingle(submit));
		assertTrue(stub.log().contains("submit " + submit.getMsgId() + " from 10690001 to 13800000001: hello"));
	}

	@Test
	public void sendsOneInServiceMode1() throws IOException {
		sendsOne(1);
		// ServiceMode 1 logs in with mode 2, whereas ServiceMode 2 sends over a mode 0 link.
		assertTrue(stub.log().contains("login 10690001 mode 2"));
	}

	@Test
	public void sendsOneInServiceMode2() throws IOException {
		sendsOne(2);
		assertTrue(stub.log().contains("login 10690001 mode 0"));
	}

	@Test
	public void sendsBatch() throws IOException {
		submitStruct[] batch = { message("one", 0, "13800000001"), message("two", 0, "13800000002") };
		assertArrayEquals(new int[] { 0, 0 }, connect(1).SMGPSendMulti(batch, 5000));
		// Each item of a batch gets its own MsgId.
		assertNotEquals(batch[0].getMsgId(), batch[1].getMsgId());
		assertTrue(stub.log().contains("submit " + batch[1].getMsgId() + " from 10690001 to 13800000002: two"));
	}

	private void receives(int serviceMode) throws Exception {
		submitStruct submit = message("hello", 1, "13800000001");
		assertEquals(0, connect(serviceMode).SMGPSendSingle(submit));
		// needReport 1 makes the stub queue a report as well, so two deliveries are expected; the
		// loop polls in one-second steps for up to 15 seconds.
		stub.deliver("13800000009", "10690001", "hi");
		List<deliverStruct> got = new ArrayList<deliverStruct>();
		long end = System.currentTimeMillis() + 15000;
		while (got.size() < 2 && System.currentTimeMillis() < end) {
			for (deliverStruct d : smgp.SMGPDeliver(1000).getDeliver()) {
				got.add(d);
			}
		}
		assertEquals(2, got.size());
		for (deliverStruct d : got) {
			String content = new String(d.getMsgContent(), "GBK");
			if (d.getIsReport() == 1) {
				assertTrue(content, content.startsWith("id:" + submit.getMsgId()) && content.contains("stat:DELIVRD"));
			} else {
				assertEquals("hi", content);
				assertEquals("13800000009", new String(d.getSrcTermId()).trim());
			}
		}
		assertTrue(stub.log().contains("deliver message from 13800000009 to 10690001: hi"));
	}

	@Test
	public void receivesInServiceMode1() throws Exception {
		receives(1);
	}

	@Test
	public void receivesInServiceMode2OnAReceivingLink() throws Exception {
		receives(2);
		// ServiceMode 2 receives over a separate link logged in with mode 1.
		assertTrue(stub.log().contains("login 10690001 mode 1"));
	}

	@Test
	public void deliverReturnsWithinItsTimeout() throws Exception {
		connect(2);
		for (int i = 0; i < 4; i++) {
			long start = System.currentTimeMillis();
			// With nothing to deliver, a 1500 ms poll returns result 0 after at least 1000 ms and
			// under 4000 ms.
			assertEquals(0, smgp.SMGPDeliver(1500).getResult());
			long took = System.currentTimeMillis() - start;
			assertTrue("took " + took + " ms", took >= 1000 && took < 4000);
		}
		// The gateway restarts, and the loop waits up to 10 s for the client to log in again with
		// mode 1 by itself.
		stub.close();
		stub = new SmgwStub(port, "10690001", "secret");
		long end = System.currentTimeMillis() + 10000;
		while (count("login 10690001 mode 1") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		smgp.SMGPDeliver(500);
		new Thread(() -> {
			try {
				Thread.sleep(300);
				stub.deliver("13800000009", "10690001", "hi");
			} catch (Exception e) {
			}
		}).start();
		long start = System.currentTimeMillis();
		// The message arrives about 300 ms into the wait, so the call must return with it well
		// before its 6000 ms timeout.
		assertEquals(1, smgp.SMGPDeliver(6000).getDeliver().length);
		long took = System.currentTimeMillis() - start;
		assertTrue("after the link came back, took " + took + " ms", took < 4000);
	}

	@Test
	public void activeTestNeedsALink() throws IOException {
		// Before any send there is no link, so the link test gives 1; after a send it gives 0.
		assertEquals(1, connect(1).SMGPActiveTest());
		smgp.SMGPSendSingle(message("hello", 0, "13800000001"));
		assertEquals(0, smgp.SMGPActiveTest());
	}

	@Test
	public void keepAliveLogsInAgainAfterTheGatewayRestarts() throws Exception {
		assertEquals(0, connect(2).SMGPSendSingle(message("one", 0, "13800000001")));
		stub.close();
		Thread.sleep(1000);
		stub = new SmgwStub(port, "10690001", "secret");
		long end = System.currentTimeMillis() + 10000;
		while (count("login 10690001") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, count("login 10690001"));
		Thread.sleep(300);
		assertEquals(0, smgp.SMGPSendSingle(message("two", 0, "13800000001")));
		assertEquals(1, count("login 10690001"));
		assertEquals(1, count("submit"));
	}

	@Test
	public void disconnectLogsOut() throws IOException {
		assertEquals(0, connect(1).SMGPSendSingle(message("hello", 0, "13800000001")));
		assertEquals(0, smgp.SMGPDisconnect());
		assertTrue(stub.log().contains("logout 10690001"));
	}

	@Test
	public void overLongContentIsNotSent() throws IOException {
		// 253 characters gives status 6 without a submit; in the batch only that item fails and
		// the other one is still sent.
		String text = new String(new char[253]).replace('\0', 'x');
		assertEquals(6, connect(1).SMGPSendSingle(message(text, 0, "13800000001")));
		submitStruct[] batch = { message(text, 0, "13800000001"), message("good", 0, "13800000002") };
		assertArrayEquals(new int[] { 6, 0 }, smgp.SMGPSendMulti(batch, 5000));
		assertTrue(stub.log().contains("submit " + batch[1].getMsgId() + " from 10690001 to 13800000002: good"));
		assertEquals(1, count("submit"));
	}

	@Test
	public void gatewayRefusalReturnsItsStatus() throws IOException {
		// Without destination numbers the stub refuses with status 10; the test expects five
		// refused attempts across the two calls, so refusals are retried.
		assertEquals(10, connect(1).SMGPSendSingle(message("hello", 0)));
		assertArrayEquals(new int[] { 10 }, smgp.SMGPSendMulti(new submitStruct[] { message("hello", 0) }, 1000));
		assertEquals(2 + 3, count("submit refused"));
	}

	@Test
	public void sendFailuresGiveTheirCodes() throws Exception {
		SMGP noMode = new SMGP();
		assertEquals(0, noMode.initSMGPAPI(settings()));
		// Without ServiceMode the send gives 1, a wrong share key gives 21, and a closed gateway
		// gives 20 with no submit reaching it.
		assertEquals(1, noMode.SMGPSendSingle(message("hello", 0, "13800000001")));
		SMGP wrongKey = new SMGP();
		assertEquals(0, wrongKey.initSMGPAPI(settings("ServiceMode=1", "CpShareKey=wrong")));
		assertEquals(21, wrongKey.SMGPSendSingle(message("hello", 0, "13800000001")));
		assertTrue(stub.log().contains("login refused 10690001"));
		stub.close();
		assertEquals(20, connect(2).SMGPSendSingle(message("hello", 0, "13800000001")));
		assertEquals(0, count("submit"));
	}
}
