/*
 * Static pass-throughs to android.system.Os that duplicate, seek and close a file descriptor. Each
 * ErrnoException reaches the caller unchanged, and seek returns the offset that lseek reports.
 */
package unnamed;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public abstract class PosixFiles {

  public static FileDescriptor duplicate(FileDescriptor fd) throws ErrnoException {
    return Os.dup(fd);
  }

  public static long seek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
    return Os.lseek(fd, offset, whence);
  }

  public static void close(FileDescriptor fd) throws ErrnoException {
    Os.close(fd);
  }
}
