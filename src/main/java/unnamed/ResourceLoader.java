/*
 * Loads bundled resources: openStream wraps a resource stream, readAll drains it into an
 * exact-size byte array, and loadImage decodes those bytes. Any failure makes readAll return null,
 * and loadImage then returns null too.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
   public static byte[] readAll(String path) {
      byte[] result = null;

      try {
         DataInputStream in = openStream(path);

         try {
            // full 1024-byte chunks are collected in the vector, the last partial one stays in buffer
            Vector chunks = new Vector();
            byte[] buffer = new byte[1024];
            int filled = 0;
            int count = 0;

            do {
               // Each read count is added before the full-buffer check. For a 2500-byte resource,
               // two full chunks go into the vector and 452 bytes stay in buffer, giving 2048 +
               // 452 = 2500.
               if ((filled += count) == 1024) {
                  chunks.addElement(buffer);
                  buffer = new byte[1024];
                  filled = 0;
               }
            } while((count = in.read(buffer, filled, 1024 - filled)) > 0);

            int chunkCount;
            byte[] data = new byte[((chunkCount = chunks.size()) << 10) + filled];

            for(int i = 0; i < chunkCount; ++i) {
               System.arraycopy((byte[])chunks.elementAt(i), 0, data, i << 10, 1024);
            }

            if (filled > 0) {
               System.arraycopy(buffer, 0, data, chunkCount << 10, filled);
            }

            result = data;
         } finally {
            in.close();
         }
      } catch (Exception e) {
      }

      return result;
   }

   public static Image loadImage(String path) {
      try {
         byte[] data = readAll(path);
         System.gc();
         return Image.createImage(data, 0, data.length);
      } catch (Exception e) {
         return null;
      }
   }

   public static final DataInputStream openStream(String path) {
      // The lookup goes through the String class, so absolute paths such as /menubg.png resolve
      // from the archive root.
      InputStream stream = path.getClass().getResourceAsStream(path);
      return new DataInputStream(stream);
   }
}
