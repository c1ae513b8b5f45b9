package itm.nr.parse;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * random-access reading of a stream too long to keep in memory: the
 * whole stream goes to a temporary file, read back one block at a
 * time. */
public class StreamSource extends CharSource
    implements ParserConstants {

  private File file;
  private RandomAccessFile in;
  private int pos, size;
  private byte[] block = new byte[BLOCK_SIZE];
  private int blockStart, blockLength;

  public StreamSource(InputStream stream)
      throws IOException {
    className = getClass().getName();
    file = File.createTempFile("nrpage", ".tmp");

    FileOutputStream out = new FileOutputStream(file);
    try {
      int n;
      while ((n = stream.read(block)) != -1) {
        out.write(block, 0, n);
        size += n;
      }
    }
    catch (IOException e) {
      out.close();
      file.delete();
      throw e;
    }
    out.close();

    in = new RandomAccessFile(file, "r");
  }

  public char read()
      throws IOException {
    if (pos == size) {
      throw new EOFException();
    }

    if (pos < blockStart || pos >= blockStart + blockLength) {
      blockStart = pos;
      in.seek(pos);
      blockLength = in.read(block);
    }

    return (char) (block[pos++ - blockStart] & 0xFF);
  }

  public void seek(int offset) {
    pos = Math.min(offset, size);
  }

  public int position() {
    return pos;
  }

  /** bytes read from the stream. */
  public int length() {
    return size;
  }

  /** removes the temporary file. */
  public void close() {
    try {
      in.close();
    }
    catch (IOException e) {}
    file.delete();
  }
}
