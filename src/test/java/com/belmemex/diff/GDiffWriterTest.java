/*
 * A writer's output is checked by decoding it with patch and comparing the result with a target
 * built alongside from the same data and copy calls. The opcodes patch records show which
 * encodings the writer chose.
 */
package com.belmemex.diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class GDiffWriterTest {

	/** Applies a GDIFF stream to the source, as the format describes it; records the opcodes seen. */
	static byte[] patch(byte[] source, byte[] diff, Set opcodes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(diff));
		assertEquals(0xD1FFD1FF, in.readInt());
		assertEquals(4, in.readUnsignedByte());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int op = in.readUnsignedByte(); op != 0; op = in.readUnsignedByte()) {
			opcodes.add(Integer.valueOf(op));
			if (op <= 248) {
				// Opcodes up to 246 carry that many data bytes; 247 and 248 read the length first,
				// as an unsigned short or an int.
				byte[] data = new byte[op <= 246 ? op : op == 247 ? in.readUnsignedShort() : in.readInt()];
				in.readFully(data);
				out.write(data);
			} else {
				int offset = op <= 251 ? in.readUnsignedShort() : in.readInt();
				// Copy opcodes 249 to 251 take a short offset, later ones an int offset; kind
				// picks a byte, short or int length.
				int kind = (op - 249) % 3;
				int len = kind == 0 ? in.readUnsignedByte() : kind == 1 ? in.readUnsignedShort() : in.readInt();
				out.write(source, offset, len);
			}
		}
		assertEquals("nothing after EOF", -1, in.read());
		return out.toByteArray();
	}

	@Test
	public void streamRebuildsTargetFromSource() throws IOException {
		byte[] source = new byte[200000];
		new Random(1).nextBytes(source);
		int[][] copies = { { 10, 100 }, { 100, 300 }, { 0, 70000 }, { 70000, 50 }, { 70000, 1000 }, { 66000, 100000 } };
		byte[] data = new byte[500];
		new Random(2).nextBytes(data);

		ByteArrayOutputStream target = new ByteArrayOutputStream();
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		GDiffWriter writer = new GDiffWriter(new DataOutputStream(diff));
		for (int i = 0; i < copies.length; i++) {
			writer.addData(data[i]);
			target.write(data[i]);
			writer.addCopy(copies[i][0], copies[i][1]);
			target.write(source, copies[i][0], copies[i][1]);
		}
		for (int i = 0; i < data.length; i++) {
			writer.addData(data[i]);
		}
		target.write(data);
		writer.close();

		Set opcodes = new TreeSet();
		assertArrayEquals(target.toByteArray(), patch(source, diff.toByteArray(), opcodes));
		// Each single byte gives opcode 1, and the last 500 split into 246, 246 and 8; the copies
		// need 249 to 254 in order, as {70000, 50} needs an int offset and a byte length, which is
		// 252.
		assertEquals("[1, 8, 246, 249, 250, 251, 252, 253, 254]", opcodes.toString());
	}
}
