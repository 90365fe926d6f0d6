/*
 * Splits editor JSON into bounded frames for sending and reassembles them on receipt.
 */
package vellenix.aspect.editor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class EditorUpload {public static final int CHUNK=24_000,LIMIT=4*1024*1024;
	/**
	 * 50000 bytes yields chunks of 24000, 24000 and 2000; empty text or text over the limit
	 * throws.
	 */
	public static List<byte[]> frames(String json){byte[] bytes=json.getBytes(StandardCharsets.UTF_8);if(bytes.length==0||bytes.length>LIMIT)throw new IllegalArgumentException("编辑内容超过 4 MiB");ArrayList<byte[]> result=new ArrayList<>();for(int at=0;at<bytes.length;at+=CHUNK)result.add(Arrays.copyOfRange(bytes,at,Math.min(at+CHUNK,bytes.length)));return result;}
	public static class Receiver {
		private final ByteArrayOutputStream bytes=new ByteArrayOutputStream();private int next,total;
		/**
		 * Frames must arrive in order starting at 0, and every frame must carry the same count.
		 * 175 frames of 24000 bytes cover the 4 MiB limit, because 4194304/24000 rounds up to 175.
		 */
		public Optional<String> accept(int index,int count,byte[] chunk){if(index!=next||count<1||count>175||index>=count||chunk.length>CHUNK||(index>0&&total!=count)||bytes.size()+chunk.length>LIMIT)throw new IllegalArgumentException("Invalid editor frame sequence");total=count;next++;bytes.writeBytes(chunk);return next==total?Optional.of(bytes.toString(StandardCharsets.UTF_8)):Optional.empty();}}
}
