/*
 * Builds MPEG transport streams byte by byte. Static methods make PAT, PMT, DII and DDB sections
 * and the BIOP file and directory objects that modules carry, and add splits each section into
 * 188-byte packets appended to ts. A test concatenates objects into module bytes, cuts them into
 * blocks with ddbs, describes the modules with dii, and adds every section on its PID in the order
 * it wants them sent.
 */
package net.pelbetro.mhegepg;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Builds the test's transport streams: PAT, PMT and the DSM-CC sections of an object carousel
 * (DII, DDB and the BIOP objects inside modules), packetized into 188-byte packets.
 */
public class TsBuilder {
	public final ByteArrayOutputStream ts = new ByteArrayOutputStream();

	/**
	 * Keeps only the low 8 bits of each value, so callers may pass shifted ints without masking.
	 */
	public static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	/**
	 * Writes value big-endian in size bytes and drops higher bits, so put(out, 0xE101, 2) gives E1
	 * 01.
	 */
	static void put(ByteArrayOutputStream out, long value, int size) {
		for (int i = size - 1; i >= 0; i--)
			out.write((int) (value >> (8 * i)));
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	/** A long-form section: header, body and a CRC_32 place. */
	public static byte[] section(int tableId, int extension, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tableId);
		// 0xB000 sets the syntax indicator and reserved bits above the 12-bit section_length,
		// which counts the five header bytes after it, the body and the four CRC bytes.
		put(out, 0xB000 | (5 + body.length + 4), 2);
		put(out, extension, 2);
		// Version 0 with current_next set, then section number 0 and last section number 0, so
		// each section stands alone.
		out.write(0xC1);
		out.write(0);
		out.write(0);
		out.write(body, 0, body.length);
		// Four zero bytes fill the CRC_32 place.
		put(out, 0, 4);
		return out.toByteArray();
	}

	public static byte[] pat(int program, int pmtPid) {
		return section(0, 1, bytes(program >> 8, program, 0xE0 | (pmtPid >> 8), pmtPid));
	}

	/** A PMT with a video stream and, where carousel is above 0, a DSM-CC stream carrying it. */
	public static byte[] pmt(int program, int dsmccPid, int carousel) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		put(body, 0xE101, 2); // PCR PID
		put(body, 0xF000, 2); // program_info_length
		// Stream type 0x02 on PID 0x101 with no ES descriptors.
		body.write(0x02);
		put(body, 0xE101, 2);
		put(body, 0xF000, 2);
		if (carousel > 0) {
			// With a carousel, a type 0x0B stream on dsmccPid whose 7 bytes of ES info are one
			// descriptor: tag 0x13, length 5, the 4-byte carousel id and a zero FormatID.
			body.write(0x0B);
			put(body, 0xE000 | dsmccPid, 2);
			put(body, 0xF000 | 7, 2);
			body.write(0x13);
			body.write(5);
			put(body, carousel, 4);
			body.write(0);
		}
		return section(2, program, body.toByteArray());
	}

	/** A DSM-CC message section: DII (0x3B, message 0x1002) or DDB (0x3C, message 0x1003). */
	public static byte[] dsmcc(int tableId, int messageId, int extension, byte[] message) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The DSM-CC header: protocol discriminator, type, message id, transaction id, reserved
		// 0xFF, adaptation length 0, then the message length.
		body.write(0x11);
		body.write(0x03);
		put(body, messageId, 2);
		put(body, 0x80000001L, 4);
		body.write(0xFF);
		body.write(0);
		put(body, message.length, 2);
		body.write(message, 0, message.length);
		return section(tableId, extension, body.toByteArray());
	}

	/** A DII listing modules as {id, size, version, compressedSize or 0}. */
	public static byte[] dii(int[]... modules) {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		put(m, 0x80000001L, 4);
		put(m, 4066, 2);
		put(m, 0, 2);
		put(m, 0, 8);
		put(m, 0, 2);
		put(m, modules.length, 2);
		for (int[] mod : modules) {
			put(m, mod[0], 2);
			// A compressed module is announced at its compressed size, with its plain size in the
			// user info below; carouselStream's module 2 gives mod2z.length here and mod2.length
			// there.
			put(m, mod[3] > 0 ? mod[3] : mod[1], 4);
			m.write(mod[2]);
			// The length covers 20 fixed bytes, the user-info length byte and, when compressed, 7
			// user-info bytes, giving 21 or 28.
			m.write(mod[3] > 0 ? 28 : 21);
			put(m, 0, 12);
			m.write(1);
			put(m, 0, 6);
			m.write(0);
			if (mod[3] > 0) {
				m.write(7);
				m.write(0x09);
				m.write(5);
				m.write(0xF8);
				put(m, mod[1], 4);
			} else {
				m.write(0);
			}
		}
		return dsmcc(0x3B, 0x1002, 0, m.toByteArray());
	}

	/** The DDB sections of a module, blockSize bytes each. */
	public static byte[][] ddbs(int module, int version, byte[] data, int blockSize) {
		// Rounds up: 40 bytes in 16-byte blocks give 3 blocks, the last holding 8 bytes.
		int n = (data.length + blockSize - 1) / blockSize;
		byte[][] out = new byte[n][];
		for (int b = 0; b < n; b++) {
			ByteArrayOutputStream m = new ByteArrayOutputStream();
			// Module id, version, reserved 0xFF and block number come before the block's bytes,
			// and the section's extension is the module id.
			put(m, module, 2);
			m.write(version);
			m.write(0xFF);
			put(m, b, 2);
			m.write(data, b * blockSize, Math.min(blockSize, data.length - b * blockSize));
			out[b] = dsmcc(0x3C, 0x1003, module, m.toByteArray());
		}
		return out;
	}

	public static byte[] zlib(byte[] data) {
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		byte[] buf = new byte[data.length + 64];
		// One deflate call into a buffer 64 bytes longer than the input; the result is trimmed to
		// the bytes written.
		int n = d.deflate(buf);
		byte[] out = new byte[n];
		System.arraycopy(buf, 0, out, 0, n);
		return out;
	}

	/** A BIOP message: magic, header, key, kind, one service context and body. */
	static byte[] biop(String kind, String key, byte[] body) {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		// Magic, version 1.0, byte order 0 and message type 0, then a message size left at 0.
		m.write('B'); m.write('I'); m.write('O'); m.write('P');
		m.write(1); m.write(0); m.write(0); m.write(0);
		put(m, 0, 4);
		m.write(key.length());
		m.write(key.getBytes(), 0, key.length());
		put(m, 4, 4);
		// The kind goes as its first three letters and a zero, after a kind length of 4.
		m.write(kind.charAt(0)); m.write(kind.charAt(1)); m.write(kind.charAt(2)); m.write(0);
		put(m, 0, 2);
		m.write(1);
		put(m, 0x1234, 4);
		put(m, 3, 2);
		put(m, 0x414243, 3);
		put(m, body.length, 4);
		m.write(body, 0, body.length);
		return m.toByteArray();
	}

	public static byte[] file(String key, String content) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		put(b, content.length(), 4);
		b.write(content.getBytes(), 0, content.length());
		return biop("fil", key, b.toByteArray());
	}

	/** A directory (kind dir or srg) binding names as {name, kind, module, key}. */
	public static byte[] dir(String kind, String key, int carousel, String[]... bindings) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		put(b, bindings.length, 2);
		// Each binding has one name component with id and kind zero-terminated, binding type 1,
		// then an IOR whose type id repeats the kind's first three letters, with one profile.
		for (String[] bind : bindings) {
			b.write(1);
			b.write(bind[0].length() + 1);
			b.write(bind[0].getBytes(), 0, bind[0].length());
			b.write(0);
			b.write(bind[1].length() + 1);
			b.write(bind[1].getBytes(), 0, bind[1].length());
			b.write(0);
			b.write(1);
			put(b, 4, 4);
			b.write(bind[1].getBytes(), 0, 3);
			b.write(0);
			put(b, 1, 4);
			put(b, 0x49534F06, 4);
			// The profile is built apart because its length has to be written before it.
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			p.write(0);
			p.write(2);
			put(p, 0x49534F50, 4);
			p.write(10 + bind[3].length());
			put(p, carousel, 4);
			// The module id comes from bind[2], so "1" and "2" point into modules 1 and 2.
			put(p, Integer.parseInt(bind[2]), 2);
			put(p, 0x0100, 2);
			p.write(bind[3].length());
			p.write(bind[3].getBytes(), 0, bind[3].length());
			put(p, 0x49534F40, 4);
			p.write(1);
			p.write(0);
			put(b, p.size(), 4);
			b.write(p.toByteArray(), 0, p.size());
			put(b, 0, 2);
		}
		return biop(kind, key, b.toByteArray());
	}

	/** Adds the section to the stream on the PID, in as many packets as it takes. */
	public TsBuilder add(int pid, byte[] section) {
		int off = 0;
		boolean first = true;
		// The counter restarts at 0 on each call and wraps after 15.
		int cc = 0;
		while (off < section.length) {
			byte[] p = new byte[188];
			// Bytes after the section's end stay 0xFF as stuffing.
			java.util.Arrays.fill(p, (byte) 0xFF);
			p[0] = 0x47;
			// The first packet sets payload_unit_start and a zero pointer field, so the section
			// begins at once; later packets carry 184 continuing bytes.
			p[1] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
			p[2] = (byte) pid;
			p[3] = (byte) (0x10 | (cc++ & 0x0F));
			int i = 4;
			if (first)
				p[i++] = 0;
			int n = Math.min(188 - i, section.length - off);
			System.arraycopy(section, off, p, i, n);
			off += n;
			first = false;
			ts.write(p, 0, 188);
		}
		return this;
	}

	public byte[] toByteArray() {
		return ts.toByteArray();
	}
}
