/*
 * Decompresses a response body only when its first two bytes are the gzip magic number, and
 * otherwise returns the raw bytes. getContent reads two bytes ahead and pushes them back, so the
 * caller always reads from the start. It keeps the streams it opens so consumeContent can close
 * them before the wrapped entity is consumed.
 */
package com.norsarix.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipEntityWrapper extends HttpEntityWrapper
{
	  private InputStream sourceStream;
	  private PushbackInputStream pushbackStream;
	  private GZIPInputStream gzipStream;

	  public GzipEntityWrapper(HttpEntity entity)
	  {
	    super(entity);
	  }

	  @Override
	  public final void consumeContent() throws IOException
	  {
	    AsyncHttpClient.closeQuietly(this.sourceStream);
	    AsyncHttpClient.closeQuietly(this.pushbackStream);
	    AsyncHttpClient.closeQuietly(this.gzipStream);
	    super.consumeContent();
	  }

	  @Override
	  public final InputStream getContent() throws IOException {
	    InputStream content;
	    // Each call opens a fresh stream from the wrapped entity and overwrites the three fields.
	    // consumeContent then closes only the streams from the last call.
	    this.sourceStream = this.wrappedEntity.getContent();
	    // The pushback buffer of 2 matches the two bytes read ahead and unread below.
	    this.pushbackStream = new PushbackInputStream(this.sourceStream, 2);
	    boolean gzipped = false;
	    if (this.pushbackStream != null)
	    {
	      // 预读前两个字节，判断是否为 gzip 魔数
	      byte[] header = new byte[2];
	      int read = this.pushbackStream.read(header);
	      // A read may stop after the first byte; the second is then read on its own.
	      if (read == 1)
	      {
	        int next = this.pushbackStream.read();
	        if (next != -1)
	          header[read++] = (byte) next;
	      }
	      // Unread puts back only the bytes actually read, so a body shorter than two bytes is
	      // still returned whole. It is then treated as not gzipped.
	      if (read > 0)
	        this.pushbackStream.unread(header, 0, read);
	      int low = 0xFF & header[0];
	      // The masks undo the byte sign extension. Bytes 0x1f and 0x8b give low 0x1f and high
	      // 0x8b00, so magic is 0x8b1f, the little-endian gzip magic GZIPInputStream.GZIP_MAGIC.
	      int magic = header[1] << 8 & 0xFF00 | low;
	      gzipped = (read == 2) && (GZIPInputStream.GZIP_MAGIC == magic);
	    }
	    if (gzipped)
	    {
	      this.gzipStream = new GZIPInputStream(this.pushbackStream);
	      content = this.gzipStream;
	    }
	    else
	    {
	      content = this.pushbackStream;
	    }
	    return content;
	  }

	  @Override
	  public final long getContentLength()
	  {
	    // Returns -1 because the decompressed length is not known in advance; the header length of
	    // the wrapped entity would describe compressed bytes.
	    return -1L;
	  }
	}
