/*
 * Robolectric tests for three helpers. They cover KMFile access under the storage roots and
 * DealJson key lookup and parsing. The last one runs a NetMessage GET round trip against the test
 * Server, with a handler that records which callback ran.
 */
package com.sellalor.common;

import static org.junit.Assert.*;

import android.os.Environment;

import com.sellalor.net.NetHandler;
import com.sellalor.net.NetMessage;
import com.sellalor.testing.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {

	/** KMFile: 路径名, 写(建父目录, 在偏移处覆盖不截断), 读, 大小, .hmag 列表, 删除 */
	@Test
	public void kmFile() throws Exception {
		// Card paths sit under external storage and mobile paths under the data directory, both
		// inside a CST folder with a subfolder for the kind.
		String card = KMFile.GetFullPathFileName(KMFile.CARD_PATH, KMFile.PIC, "a.png");
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/CST/pic/a.png", card);
		assertEquals(Environment.getDataDirectory().getPath() + "/CST/xml/b.xml",
				KMFile.GetFullPathFileName(KMFile.MOBILE_PATH, KMFile.XML, "b.xml"));

		String f = KMFile.GetFullPathFileName(KMFile.CARD_PATH, KMFile.DATA, "x.hmag");
		// A file that does not exist yet reads as size 0, null contents and 0 bytes read.
		assertEquals(0, KMFile.getSize(f));
		assertNull(KMFile.readAll(f));
		assertEquals(0, KMFile.read(f, new byte[4], 0, 4, 0));
		assertTrue(KMFile.write(f, bytes("0123456789"), 0, 10, 0));
		// Copies 2 bytes from source offset 2 ("ab") to file position 3, overwriting "34" and
		// keeping the length at 10.
		assertTrue(KMFile.write(f, bytes("..ab.."), 2, 2, 3));
		assertEquals("012ab56789", new String(KMFile.readAll(f), StandardCharsets.UTF_8));
		assertEquals(10, KMFile.getSize(f));
		byte[] buf = new byte[6];
		// Reads 4 bytes from file position 2 into buf starting at index 1, giving "2ab5".
		assertEquals(4, KMFile.read(f, buf, 1, 4, 2));
		assertEquals("2ab5", new String(buf, 1, 4, StandardCharsets.UTF_8));

		String dir = new File(f).getParent();
		KMFile.write(dir + "/Y.HMAG", bytes("y"), 0, 1, 0);
		KMFile.write(dir + "/z.txt", bytes("z"), 0, 1, 0);
		String[] names = KMFile.getFilesPath(dir);
		Arrays.sort(names);
		// Only names ending in .hmag are listed, in either case and without the directory.
		assertArrayEquals(new String[] { "Y.HMAG", "x.hmag" }, names);
		assertTrue(KMFile.delFile(f));
		assertFalse(new File(f).exists());
		assertFalse(KMFile.delFile(f));
	}

	/** DealJson: 有的键取值, 文本里没有的键为 "", 只在值里出现的键为 null; 空白或坏的文本无对象 */
	@Test
	public void dealJson() {
		String text = "{\"code\":\"2000\",\"message\":\"name\"}";
		assertEquals("2000", DealJson.getJsonValue("code", text));
		assertEquals("", DealJson.getJsonValue("userId", text));
		// "name" occurs in the text only as a value and gives null, unlike the absent key
		// "userId", which gives "".
		assertNull(DealJson.getJsonValue("name", text));
		JSONObject o = DealJson.getJSONObject(text);
		assertEquals("name", o.optString("message"));
		assertNull(DealJson.getJSONObject(" "));
		assertNull(DealJson.getJSONObject(null));
		assertNull(DealJson.getJSONObject("{code:"));
		assertNull(DealJson.getJsonValue("code", "{code:"));
	}

	/** NetMessage: GET 请求的应答交给 netResponse, 不算错误 */
	@Test
	public void getReply() {
		NetMessage get = new NetMessage() {
			public void handleMessage() {
				super.handleMessage();
				// After send, rev and handleMessage run in that order on this thread, the
				// handler's netResponse must have run rather than netError.
				netReResult(this);
			}
		};
		get.sendGetData = Server.url() + "version";
		String[] got = new String[1];
		get.handler = new NetHandler() {
			public void netResponse(Object obj) {
				got[0] = "response";
			}

			public void netError(Object obj, int errorcode) {
				got[0] = "error";
			}
		};
		assertTrue(get.send());
		get.rev();
		get.handleMessage();
		assertEquals("response", got[0]);
		assertTrue(get.revJsonString.contains("verNum"));
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
