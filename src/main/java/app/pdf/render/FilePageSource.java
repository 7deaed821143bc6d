/*
 * Serves one page as three back-to-back streams: the header bytes, the file's contents, then the
 * data bytes. The phase advances each time LazyInputSource asks for the next stream.
 */
package app.pdf.render;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class FilePageSource extends LazyInputSource {
  private byte[] headerBytes;
  private byte[] dataBytes;
  private File file;
  private ChunkPhase phase;
  
  public FilePageSource(byte[] header, byte[] data, File file) {
    headerBytes = header;
    dataBytes = data;
    this.file = file;
    phase = ChunkPhase.PageStart;
  }

  @Override
  protected InputStream openStream() {
    // Resetting the phase here means a fresh open always starts from the header.
    phase = ChunkPhase.PageStart;
    return new ByteArrayInputStream(headerBytes);
  }

  @Override
  protected InputStream nextStream() {
    // A missing file yields null here, which ends the sequence early and leaves the data bytes
    // unread.
    if (phase == ChunkPhase.PageStart) {
      // 페이지 데이터 읽기
      InputStream in = null;
      phase = ChunkPhase.PageData;
      try {
        in = new FileInputStream(file);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      return in;
    } else if (phase == ChunkPhase.PageData) {
      // 트레일러 읽기 
      phase = ChunkPhase.PageEnd;
      return new ByteArrayInputStream(dataBytes);
    }   
    return null;
  }
  
  @Override
  public int length() {
    // The file length is a long; the sum is cast to int, so combined sizes beyond the int range
    // wrap.
    return (int)(headerBytes.length + file.length()) + dataBytes.length;
  }

}
