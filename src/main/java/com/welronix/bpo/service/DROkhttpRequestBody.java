/*
 * Wraps an OkHttp request body to report upload progress. Type and length come from the wrapped
 * body. When OkHttp writes the request, writeTo routes the bytes through a CountingSink that
 * forwards each chunk and then reports the running percentage to the listener.
 */
package com.welronix.bpo.service;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class DROkhttpRequestBody extends RequestBody {

  private RequestBody body;
  private UploadProgressListener listener;
  private CountingSink countingSink;

  public DROkhttpRequestBody(final RequestBody body, final UploadProgressListener listener) {
    this.body = body;
    this.listener = listener;
  }

  @Override
  public MediaType contentType() {
    return body.contentType();
  }

  @Override
  public long contentLength() throws IOException {
    return body.contentLength();
  }

  @Override
  public void writeTo(final BufferedSink sink) throws IOException {
    // A new counting sink for each write means a repeated write starts its count at zero again.
    countingSink = new CountingSink(sink, listener);
    BufferedSink bs = Okio.buffer(countingSink);
    body.writeTo(bs);
    // Flushing pushes bytes still held in the buffer through the counting sink, so the last chunk
    // is counted too.
    bs.flush();
  }

  public final class CountingSink extends ForwardingSink {

    private long bytesWritten = 0;
    private UploadProgressListener listener;

    public CountingSink(final Sink delegate, final UploadProgressListener listener) {
      super(delegate);
      this.listener = listener;
    }

    @Override
    public void write(final Buffer source, final long byteCount) throws IOException {
      super.write(source, byteCount);
      bytesWritten += byteCount;
      if (null != listener) {
        // contentLength() resolves to the outer body's length; for example, 500 of 2000 bytes
        // gives 100F * 500 / 2000 = 25.
        listener.onProgress((int) (100F * bytesWritten / contentLength()));
      }
    }
  }

  public interface UploadProgressListener {
    void onProgress(int percents);
  }
}
