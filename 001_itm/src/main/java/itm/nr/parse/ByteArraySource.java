package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * random-access reading of a byte array (converted to
 * character array) */
public class ByteArraySource extends CharSource
    implements ParserConstants {

  private int pos, size;
  private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

  public ByteArraySource(InputStream in, int size)
      throws IOException {
    int n;
    int offset = 0;
    int required = size;

    className = getClass().getName();
    if (size < 0) {
      throw new IOException("Invalid content size: " + size);
    }
    this.size = size;

    // Each source has its own buffer, grown to the document's size when the default is too small.
    if (size > buffer.length) {
      buffer = new byte[size];
    }

    // read bytes into buffer
    do {
      // Stops at end of stream or once size bytes are in; a zero-byte read just loops again.
      n = in.read(buffer, offset, required);
      if (n > 0) {
        offset += n;
        required -= n;
      }
    } while (n != -1 && required > 0);

    // A stream that ends early leaves only the bytes it delivered.
    this.size = offset;
  }

  public char read()
      throws EOFException {
    if (pos == size) {
      throw new EOFException();
    }

    // Masking maps each byte to 0..255, so byte -1 becomes char 255 rather than a negative char.
    return (char) (buffer[pos++] & 0xFF);
  }

  public void seek(int offset) {
    pos = offset;
    // Offsets past the end clamp to size, so the next read throws EOFException.
    if (pos > size) {
      pos = size;
    }
  }

  public int position() {
    return pos;
  }
}
