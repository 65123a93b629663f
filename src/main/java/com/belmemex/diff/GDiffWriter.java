/*
 * Encodes a binary difference as a stream of commands: a five-byte header from the constructor,
 * literal runs collected by addData, copy commands from addCopy and an end marker from close.
 * Pending literals are written out before the next copy or the end marker, so commands appear in
 * call order.
 */
package com.belmemex.diff;

import java.io.DataOutputStream;
import java.io.IOException;

public class GDiffWriter {
	byte[] buf = new byte[256];
	/**
	 * Count of literal bytes waiting in buf; zero means no data command is pending.
	 */
	int buflen = 0;
	DataOutputStream output = null;

	public GDiffWriter(DataOutputStream os) throws IOException {
		output = os;
		output.writeByte(0xD1);
		output.writeByte(0xFF);
		output.writeByte(0xD1);
		output.writeByte(0xFF);
		output.writeByte(4);
	}
	
	public void addCopy(int offset, int len) throws IOException {
		if (buflen > 0) writeBuf();
		if (offset > Integer.MAX_VALUE) {
			output.writeByte(0xFF);
		} else
			if (offset < 65536) {
				if (len < 256) {
					output.writeByte(0xF9);
					output.writeShort(offset);
					output.writeByte(len);
				} else
					if (len > 65535) {
						output.writeByte(0xFB);
						output.writeShort(offset);
						output.writeInt(len);
					} else {
						output.writeByte(0xFA);
						output.writeShort(offset);
						output.writeShort(len);
					}
			} else {
				if (len < 256) {
					output.writeByte(0xFC);
					output.writeInt(offset);
					output.writeByte(len);
				} else
					if (len > 65535) {
						output.writeByte(0xFE);
						output.writeInt(offset);
						output.writeInt(len);
					} else {
						output.writeByte(0xFD);
						output.writeInt(offset);
						output.writeShort(len);
					}
			}
    }
	
	public void addData(byte data) throws IOException {
		// Flushing at 246 keeps each run's length byte between 1 and 246, below the copy opcodes
		// from 0xF9 up and never the zero end marker.
		if (buflen >= 246) writeBuf();
		buf[buflen++] = data;
	}
	
	private void writeBuf() throws IOException {
		if (buflen > 0) {
			output.writeByte(buflen);
			output.write(buf, 0, buflen);
		}
		buflen = 0;
	}
	
	public void close() throws IOException {
		if (buflen > 0) {
			writeBuf();
		}
		// Flushes buffered data, ends the stream with the EOF command (0), then closes the wrapped stream.
		output.writeByte(0);
		output.close();
	}
}
