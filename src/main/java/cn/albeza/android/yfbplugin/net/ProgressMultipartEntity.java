/*
 * Extends MultipartEntity so that writing the body reports progress. writeTo wraps the target
 * stream in a ProgressOutputStream, which forwards each write and then passes the running byte
 * total to the listener.
 */
package cn.albeza.android.yfbplugin.net;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ProgressMultipartEntity extends MultipartEntity{

	/**
	 * Called on every write, so it must be non-null before the entity is written.
	 */
	private final ProgressListener listener;
	
	public static interface ProgressListener{
		void onProgress(long bytesWritten);
	}
	
	public ProgressMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public ProgressMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// A new counter starts at 0 on each writeTo call, so writing the entity twice restarts the
		// count.
		super.writeTo(new ProgressOutputStream(out, listener));
	}
	
	/** Reports the running count of written bytes to the listener. */
	public static class ProgressOutputStream extends FilterOutputStream{

		private final ProgressListener listener;
		private long bytesWritten;
		public ProgressOutputStream(
				OutputStream out,
				ProgressListener listener) {
			super(out);
			this.listener = listener;
			bytesWritten = 0;
		}

		@Override
		public void write(int oneByte) throws IOException {
			this.out.write(oneByte);
			bytesWritten++;
			listener.onProgress(bytesWritten);
		}

		/**
		 * FilterOutputStream's write(byte[]) calls this method, so whole-array writes are counted
		 * once here, and the block goes out in one call instead of byte by byte.
		 */
		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException{
			this.out.write(buffer, offset, length);
			bytesWritten += length;
			listener.onProgress(bytesWritten);
		}

	}

}
