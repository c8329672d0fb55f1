/*
 * Builds the bytes the server returns as downloads, entirely in memory. Each image is an 8x8 PNG
 * of a single colour. Each APK is a zip that holds only a compiled AndroidManifest.xml, with no
 * code, resources or signature, so only the manifest's package, version and label can be read from
 * it. The manifest's string pool is completed while its element chunks are written, so it is
 * assembled after the body.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files the stand-in server hands out: a placeholder PNG for every image URL, and for every game
 * an APK built at run time, a zip holding a binary AndroidManifest.xml (Android's compiled XML format)
 * with the package name, version code and version name of the game's record.
 */
final class Files {

	private Files() {
	}

	/** A solid 8x8 PNG of the given colour (0xRRGGBB). */
	static byte[] png(int rgb) {
		try {
			int size = 8;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			z.write(raw.toByteArray());
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteBuffer ihdr = ByteBuffer.allocate(13);
			ihdr.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
			pngChunk(out, "IHDR", ihdr.array());
			pngChunk(out, "IDAT", idat.toByteArray());
			pngChunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** An APK that a package manager reads as the given package, version and label. */
	static byte[] apk(String packageName, int versionCode, String versionName, String label) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.setLevel(Deflater.BEST_COMPRESSION);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest(packageName, versionCode, versionName, label));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Android's compiled XML: chunk types and the framework ids of the attributes used.
	private static final int RES_XML = 0x0003, STRING_POOL = 0x0001, RESOURCE_MAP = 0x0180;
	private static final int START_NS = 0x0100, END_NS = 0x0101, START_ELEMENT = 0x0102, END_ELEMENT = 0x0103;
	private static final int TYPE_STRING = 0x03, TYPE_INT_DEC = 0x10, TYPE_INT_BOOLEAN = 0x12;
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/** Attribute names in the order of their ids (the pool's first strings, matched by the resource map). */
	private static final String[] ATTRS = { "label", "hasCode", "minSdkVersion", "versionCode", "versionName",
			"targetSdkVersion" };
	private static final int[] ATTR_IDS = { 0x01010001, 0x0101000c, 0x0101020c, 0x0101021b, 0x0101021c, 0x01010270 };

	/**
	 * &lt;manifest package versionCode versionName&gt; &lt;uses-sdk min 14 target 28/&gt; &lt;application
	 * label hasCode=false/&gt; &lt;/manifest&gt; in the binary form.
	 */
	static byte[] manifest(String packageName, int versionCode, String versionName, String label) {
		List<String> pool = new ArrayList<String>();
		for (String a : ATTRS) {
			pool.add(a);
		}
		Body body = new Body(pool);
		int android = body.str("android"), ns = body.str(ANDROID_NS);
		body.chunk(START_NS, 16, body.ints(1, -1, android, ns));
		body.startElement("manifest", new int[][] { body.attr(-1, body.str("package"), TYPE_STRING, packageName),
				body.attr(ns, 3, TYPE_INT_DEC, versionCode), body.attr(ns, 4, TYPE_STRING, versionName) });
		// Every manifest gets SDK levels 14 and 28, and the application is declared with hasCode
		// false, because the archive carries no dex file.
		body.startElement("uses-sdk", new int[][] { body.attr(ns, 2, TYPE_INT_DEC, 14), body.attr(ns, 5, TYPE_INT_DEC, 28) });
		body.endElement("uses-sdk");
		body.startElement("application", new int[][] { body.attr(ns, 0, TYPE_STRING, label),
				body.attr(ns, 1, TYPE_INT_BOOLEAN, 0) });
		body.endElement("application");
		body.endElement("manifest");
		body.chunk(END_NS, 16, body.ints(1, -1, android, ns));

		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		ByteBuffer offsets = le(4 * pool.size());
		for (String s : pool) {
			offsets.putInt(strings.size());
			ByteBuffer b = le(2 + 2 * s.length() + 2);
			b.putShort((short) s.length());
			for (char c : s.toCharArray()) {
				b.putChar(c);
			}
			b.putShort((short) 0);
			strings.write(b.array(), 0, b.capacity());
		}
		while (strings.size() % 4 != 0) {
			strings.write(0);
		}
		int poolSize = 28 + offsets.capacity() + strings.size();
		ByteBuffer poolHeader = le(28);
		poolHeader.putShort((short) STRING_POOL).putShort((short) 28).putInt(poolSize).putInt(pool.size()).putInt(0)
				.putInt(0).putInt(28 + offsets.capacity()).putInt(0);
		ByteBuffer map = le(8 + 4 * ATTR_IDS.length);
		map.putShort((short) RESOURCE_MAP).putShort((short) 8).putInt(map.capacity());
		for (int id : ATTR_IDS) {
			map.putInt(id);
		}
		byte[] chunks = body.out.toByteArray();
		int total = 8 + poolSize + map.capacity() + chunks.length;
		ByteBuffer all = le(total);
		all.putShort((short) RES_XML).putShort((short) 8).putInt(total);
		all.put(poolHeader.array()).put(offsets.array()).put(strings.toByteArray()).put(map.array()).put(chunks);
		return all.array();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The element chunks of the manifest, collecting their strings into the pool. */
	private static final class Body {
		final List<String> pool;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Body(List<String> pool) {
			this.pool = pool;
		}

		int str(String s) {
			int i = pool.indexOf(s);
			if (i < 0) {
				pool.add(s);
				i = pool.size() - 1;
			}
			return i;
		}

		byte[] ints(int... values) {
			ByteBuffer b = le(4 * values.length);
			for (int v : values) {
				b.putInt(v);
			}
			return b.array();
		}

		/** {namespace, name, raw value, type, data} of one attribute. */
		int[] attr(int ns, int name, int type, Object value) {
			int raw = type == TYPE_STRING ? str((String) value) : -1;
			int data = type == TYPE_STRING ? raw : type == TYPE_INT_BOOLEAN ? ((Integer) value != 0 ? -1 : 0) : (Integer) value;
			return new int[] { ns, name, raw, type, data };
		}

		void chunk(int type, int headerSize, byte[] payload) {
			ByteBuffer b = le(8 + payload.length);
			b.putShort((short) type).putShort((short) headerSize).putInt(8 + payload.length).put(payload);
			out.write(b.array(), 0, b.capacity());
		}

		void startElement(String name, int[][] attrs) {
			ByteBuffer b = le(8 + 20 + 20 * attrs.length);
			b.putInt(1).putInt(-1).putInt(-1).putInt(str(name));
			b.putShort((short) 20).putShort((short) 20).putShort((short) attrs.length);
			b.putShort((short) 0).putShort((short) 0).putShort((short) 0);
			for (int[] a : attrs) {
				b.putInt(a[0]).putInt(a[1]).putInt(a[2]);
				b.putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
			}
			chunk(START_ELEMENT, 16, b.array());
		}

		void endElement(String name) {
			chunk(END_ELEMENT, 16, ints(1, -1, -1, str(name)));
		}
	}
}
